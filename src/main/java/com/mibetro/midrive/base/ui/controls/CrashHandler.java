/*
 * Records uncaught exceptions to trace files and then hands them on. init stores the context and
 * installs the singleton as the default handler, keeping the handler that was there before. On a
 * crash, saveCrashLog prunes older traces and then writes a timestamp, app and device details and
 * the stack trace under log/crash in FileUtil's files root. passToDefaultHandler then gives the
 * exception to the previous handler, or kills the process if there was none.
 */
package com.mibetro.midrive.base.ui.controls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.mibetro.midrive.base.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * After a save at most this many traces remain, because pruning keeps only the newest
     * MAX_LOG_FILES - 1 before the new file is added.
     */
    private static final int MAX_LOG_FILES = 3;

    private Context context;

    private String logDirName = "crash";

    /**
     * This is the handler installed before init. It stays null until init runs, and then crashes
     * end by killing the process.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance;


    /**
     * Created lazily on first use, and later calls share the same instance.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Returns "" if the package lookup fails, so the trace is still written without the version
     * and device lines.
     */
    private String buildDeviceInfo(Context context) {
        StringBuilder deviceInfo = new StringBuilder();

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        deviceInfo.append("APP Version:").append(packageInfo.versionName).append("_").append(packageInfo.versionCode);
        deviceInfo.append("\nOS Version:").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT);
        deviceInfo.append("\nVendor:").append(Build.MANUFACTURER);
        deviceInfo.append("\nModel:").append(Build.MODEL);
        deviceInfo.append("\nCUP ABI:").append(Build.CPU_ABI).append("\n");

        return deviceInfo.toString();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // With a null thread or throwable there is nothing to record, but the exception is still
        // forwarded.
        if (t == null || e == null) {
            passToDefaultHandler(t, e);
        } else {
            saveCrashLog(e);
            passToDefaultHandler(t, e);
        }
    }

    /**
     * Must run before any crash, because it sets the context that buildDeviceInfo reads.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void passToDefaultHandler(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashLog(Throwable throwable) {
        try {
            long timestamp = System.currentTimeMillis();
            // The name has one-second precision. Two crashes in the same second share a file, and
            // FileWriter truncates it.
            String timestampString = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault()).format(new Date(timestamp));
            String traceFileName = timestampString + ".trace";

            String filesRoot = FileUtil.getFilesRootDir() + File.separator + "log";
            File filesDir = new File(filesRoot);
            // If the directories cannot be created the log is skipped. The caller still forwards
            // the crash.
            if (!filesDir.exists() && !filesDir.mkdirs()) {
                return;
            }
            File crashDir = new File(filesDir, logDirName);
            if (!crashDir.exists()) {
                if (!crashDir.mkdirs()) {
                    return;
                }
            } else {
                // Pruning happens only when the crash directory already existed.
                deleteOldLogs(crashDir.listFiles());
            }
            File traceFile = new File(crashDir, traceFileName);
            if (!traceFile.exists()) {
                traceFile.createNewFile();
            }
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(traceFile)));
            printWriter.println(timestampString);
            printWriter.println(buildDeviceInfo(context));
            throwable.printStackTrace(printWriter);

            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with 5 traces they are sorted newest first and entries 2 to 4 are deleted. The 2
     * newest stay, and the new trace makes 3. With fewer than 3 files nothing is removed.
     */
    private void deleteOldLogs(File[] files) {
        if (files != null && files.length >= MAX_LOG_FILES) {
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return -1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            for (File file : fileList.subList(MAX_LOG_FILES - 1, fileList.size())) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void logMessage(String msg) {
    }
}
