/*
 * Gives the app one static logging front end with error, warn, info, debug and verbose-style
 * overloads. Each takes a bare message, a tag and message, or either of those with a Throwable.
 * Which backend a call reaches depends on two pieces of shared static state: the initialized flag
 * set by initLogging(String, boolean) and the logger field filled by initLog4j(). On the XLog side
 * the tag is folded into the message text and the level flags are ignored. On the log4j side the
 * message always goes to the file, and the per-level flags decide only whether it is also copied
 * to logcat.
 */
package com.mibetro.midrive.base.util;

import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Every method routes to XLog once initLogging(String, boolean) has run. Otherwise it routes to
 * logcat plus log4j once initLog4j has run, and before either, messages are dropped. initialized
 * wins, so after both inits the log4j file receives nothing more.
 */
public class AppLog {

    /**
     * Serves as the XLog tag, the base of the XLog file name, and the logcat tag for untagged
     * overloads on the log4j path. initLogging copies it into the file name once, so changing it
     * later does not rename the file.
     */
    public static String logTag = "MDApp";
    public static Logger logger = null;
    /**
     * Thresholds count down from 5: above 4 turns on verbose, above 3 debug, above 2 info and
     * above 1 warn. The default of 5 therefore starts every flag as true.
     */
    public static int logLevel = 5;

    /**
     * Set to true only by initLogging(String, boolean) and never cleared.
     */
    private static Boolean initialized = false;
    /**
     * These flags are computed once when the class loads. Assigning logLevel directly does not
     * refresh them; only setLogLevel does.
     */
    public static boolean verboseEnabled = logLevel > 4;
    public static boolean debugEnabled = logLevel > 3;
    public static boolean infoEnabled = logLevel > 2;
    public static boolean warnEnabled = logLevel > 1;
    public static boolean errorEnabled = true;

    /**
     * Only two levels are reachable. True gives 5 with all five flags on, and false gives 0 with
     * all of them off, errorEnabled included. The flags only gate logcat copies on the log4j path,
     * so with false the log4j file and the XLog output still receive every message.
     */
    public static void setLogLevel(boolean enabled) {
        logLevel = enabled ? 5 : 0;
        verboseEnabled = logLevel > 4;
        debugEnabled = logLevel > 3;
        infoEnabled = logLevel > 2;
        warnEnabled = logLevel > 1;
        errorEnabled = logLevel > 0;
    }

    /**
     * The tag argument fills the second column of each file line, while logTag is the XLog tag
     * that appears as the entry tag in the fourth column. A log level of Integer.MIN_VALUE lets
     * every XLog level through. Entries go both to logcat and to one file named after logTag in
     * FileUtil.getLogDir(), which is backed up once it passes 8 * 1048576 bytes (8 MiB).
     */
    public static void initLogging(String tag, boolean debug) {
        initialized = true;
        // Each file line reads timestamp|tag|short level name|entry tag|message. A new
        // SimpleDateFormat is built for every entry, so no formatter instance is shared between
        // logging threads.
        XLog.init(new LogConfiguration.Builder()
                .logLevel(Integer.MIN_VALUE)
                .tag(logTag)
                .build()
                ,
                new Printer[]{new AndroidPrinter(),
                new com.elvishew.xlog.printer.file.FilePrinter.Builder(FileUtil.getLogDir())
                        .fileNameGenerator(new com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator(String.format("%s.log", logTag)))
                        .backupStrategy(new com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy(8 * 1048576))
                        .logFlattener(((level, entryTag, message) -> String.format("%s|%s|%s|%s|%s",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SS").format(new Date()), tag, LogLevel.getShortLevelName(level), entryTag, message)))
                        .build()}
        );
    }
    
    /**
     * Only the first call configures log4j; later calls return at once because logger is already
     * set.
     */
    public static void initLog4j() {
        if (logger != null) {
            return;
        }
        LogConfigurator logConfigurator = new LogConfigurator();
        Date currentTime = new Date();
        File logDir = new File(FileUtil.getLogDir());
        // The log4j file sits in the same directory as the XLog file, under its own fixed name.
        logConfigurator.setFileName(new File(logDir, "midrive.log").getAbsolutePath());
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.DEBUG);
        // File lines hold the date, the level padded to five characters, the last two parts of the
        // logger name, the source line number and the message.
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setLogCatPattern("%m%n");
        // Each log4j file rolls over at 1 MiB, and up to three backups are kept.
        logConfigurator.setMaxFileSize(1024 * 1024);
        logConfigurator.setMaxBackupSize(3);
        logConfigurator.setImmediateFlush(true);
        // With the logcat appender off, logcat copies come only from the explicit Log calls in
        // each method. A message therefore reaches logcat at most once on this path.
        logConfigurator.setUseLogCatAppender(false);

        logConfigurator.setUseFileAppender(true);
        // Any earlier log4j configuration is cleared before this one is applied.
        logConfigurator.setResetConfiguration(true);
        logConfigurator.setInternalDebugging(false);
        logConfigurator.configure();

        // logger is assigned after configure(). The log methods test it for null, so they switch
        // to the log4j branch only once the file appender exists.
        logger = Logger.getLogger(AppLog.class);
    }

    /**
     * A null message becomes an empty string for logcat only; log4j is handed the original value.
     */
    public static void logError(String message, Throwable exception) {
        if (initialized) {
            XLog.e(
                    message, exception);
        } else if (logger != null) {
            if (AppLog.errorEnabled)
                Log.e(logTag, message == null ? "" : message, exception);
            logger.error(message, exception);
        }
    }

    public static void logError(String tag, String message) {
        if (initialized) {
            // XLog receives "tag|message", while the log4j branch joins with "--". For example,
            // "Net|timeout" versus "Net--timeout".
            XLog.e(String.format("%s|%s", tag, message));
        } else if (logger != null) {
            if (AppLog.errorEnabled)
                Log.e(tag, message == null ? "" : message);
            logger.error(tag + "--" + message);
        }
    }

    public static void logError(String tag, String message, Throwable exception) {
        if (initialized) {
            XLog.e(
                    String.format("%s|%s", tag, message), exception);
        } else if (logger != null) {
            if (AppLog.errorEnabled)
                Log.e(tag, message == null ? "" : message, exception);
            logger.error(tag + "--" + message, exception);
        }
    }

    /**
     * The logcat copy uses verbose priority and is gated by verboseEnabled, not infoEnabled. The
     * log4j entry is written at info level.
     */
    public static void logInfo(String message, Throwable exception) {
        if (initialized) {
            XLog.i(
                    message, exception);
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(logTag, message == null ? "" : message, exception);
            logger.info(message, exception);
        }
    }

    public static void logInfo(String tag, String message) {
        if (initialized) {
            XLog.i(String.format("%s|%s", tag, message));
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(tag, message == null ? "" : message);
            logger.info(tag + "--" + message);
        }
    }

    public static void logInfo(String tag, String message, Throwable exception) {
        if (initialized) {
            XLog.i(
                    String.format("%s|%s", tag, message), exception);
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(tag, message == null ? "" : message, exception);
            logger.info(tag + "--" + message, exception);
        }
    }

    /**
     * The logcat copy is written at error priority under the warnEnabled flag, while log4j and
     * XLog record a warning.
     */
    public static void logWarn(String message, Throwable exception) {
        if (initialized) {
            XLog.w(
                    message, exception);
        } else if (logger != null) {
            if (AppLog.warnEnabled)
                Log.e(logTag, message == null ? "" : message, exception);
            logger.warn(message, exception);
        }
    }

    public static void logWarn(String tag, String message) {
        if (initialized) {
            XLog.w(String.format("%s|%s", tag, message));
        } else if (logger != null) {
            if (AppLog.warnEnabled)
                Log.e(tag, message == null ? "" : message);
            logger.warn(tag + "--" + message);
        }
    }

    public static void logWarn(String tag, String message, Throwable exception) {
        if (initialized) {
            XLog.w(
                    String.format("%s|%s", tag, message), exception);
        } else if (logger != null) {
            if (AppLog.warnEnabled)
                Log.e(tag, message == null ? "" : message, exception);
            logger.warn(tag + "--" + message, exception);
        }
    }

    /**
     * Maps to XLog verbose but to log4j debug, with a verbose logcat copy gated by verboseEnabled.
     */
    public static void logDebug2(String message, Throwable exception) {
        if (initialized) {
            XLog.v(
                    message, exception);
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(logTag, message == null ? "" : message, exception);
            logger.debug(message, exception);
        }
    }

    public static void logDebug2(String tag, String message) {
        if (initialized) {
            XLog.v(String.format("%s|%s", tag, message));
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(tag, message == null ? "" : message);
            logger.debug(tag + "--" + message);
        }
    }

    public static void logDebug2(String tag, String message, Throwable exception) {
        if (initialized) {
            XLog.v(
                    String.format("%s|%s", tag, message), exception);
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(tag, message == null ? "" : message, exception);
            logger.debug(tag + "--" + message, exception);
        }
    }

    public static void logError(String info) {
        if (initialized) {
            XLog.e(info);
        } else if (logger != null) {
            if (AppLog.errorEnabled)
                Log.e(logTag, info == null ? "" : info);
            logger.error(info);
        }
    }

    public static void logInfo(String info) {
        if (initialized) {
            XLog.i(info);
        } else if (logger != null) {
            if (AppLog.verboseEnabled)
                Log.v(logTag, info == null ? "" : info);
            logger.info(info);
        }
    }

    public static void logDebug2(String info) {
        if (initialized) {
            XLog.v(info);
        } else if (logger != null) {
            if (AppLog.verboseEnabled) {
                Log.v(logTag, info == null ? "" : info);
            }
            logger.debug(info);
        }
    }

    // Written at error level, without logcat output
    public static void logDebug(String message, Throwable exception) {
        if (initialized) {
            XLog.e(message, exception);
        } else if (logger != null) {
            logger.error(message, exception);
        }
    }

    public static void logWarn(String info) {
        if (initialized) {
            XLog.w(info);
        } else if (logger != null) {
            if (AppLog.warnEnabled)
                Log.e(logTag, info == null ? "" : info);
            logger.warn(info);
        }
    }

    /**
     * This overload, the two after it and initLogging(String, Throwable) log a message at debug
     * level. On the log4j path they reach logcat through Log.d when debugEnabled.
     */
    public static void logDebug(String tag, String info) {
        if (initialized) {
            XLog.d(String.format("%s|%s", tag, info));
        } else if (logger != null) {
            if (AppLog.debugEnabled)
                Log.d(tag, info == null ? "" : info);
            logger.debug(tag + "--" + info);
        }
    }

    public static void logDebug(String tag, String info, Throwable exception) {
        if (initialized) {
            XLog.d(String.format("%s|%s", tag, info),
                    exception);
        } else if (logger != null) {
            if (AppLog.debugEnabled)
                Log.d(tag, info == null ? "" : info, exception);
            logger.debug(tag + "--" + info, exception);
        }
    }

    /**
     * This overload takes no tag, so logTag is used for logcat and the message goes unprefixed to
     * XLog and log4j.
     */
    public static void logDebug(String info) {
        if (initialized) {
            XLog.d(info);
        } else if (logger != null) {
            if (AppLog.debugEnabled)
                Log.d(logTag, info == null ? "" : info);
            logger.debug(info);
        }
    }

    /**
     * Despite its name, this sets up nothing. It neither changes initialized nor creates logger,
     * and before either init has run the message is dropped.
     */
    public static void initLogging(String info, Throwable exception) {
        if (initialized) {
            XLog.d(info, exception);
        } else if (logger != null) {
            if (AppLog.debugEnabled)
                Log.d(logTag, info == null ? "" : info, exception);
            logger.debug(info, exception);
        }
    }

}
