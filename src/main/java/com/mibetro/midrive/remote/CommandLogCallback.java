/*
 * Turns ffmpeg log output for one running command into progress reports. Chunks are gathered in
 * the runnable's logBuffer until one ends a line. The whole line is then logged, scanned once for
 * the input's duration and on every line for the current encode time, and the ratio is sent to the
 * listener as a percentage.
 */
package com.mibetro.midrive.remote;

import android.os.RemoteException;
import android.util.Log;

import io.reactivex.functions.Consumer;

import java.util.regex.Matcher;

class CommandLogCallback implements Consumer<String> {
    final CommandRunnable runnable;

    CommandLogCallback(CommandRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void accept(String s) throws Exception {
        if (s != null && s.length() > 0) {
            if (s.endsWith("\n") || s.endsWith("\r") || s.endsWith("\r\n")) {
                // Line breaks are stripped, so the logged and matched text is a single line.
                runnable.logBuffer.append(s.replace("\n", "").replace("\r", ""));
                String log = runnable.logBuffer.toString().replace("\n", "").replace("\r", "");
                runnable.logBuffer = new StringBuilder();
                Log.d(FFmpegCMDService.TAG, log);
                String logTrim = log.trim();

                // Duration stays -1 until a Duration line parses; until then no progress is sent.
                if (runnable.duration < 0) {
                    Matcher m = FFmpegCMDService.DURATION_PATTERN.matcher(logTrim);
                    if (m.find()) {
                        runnable.duration = FFmpegCMDService.parseDuration(m.group(1));
                    }
                }

                long time = -1;

                Matcher matcher = FFmpegCMDService.FRAME_PATTERN.matcher(logTrim);
                if (matcher.find()) {
                    time = FFmpegCMDService.parseDuration(matcher.group(3));
                }

                if (runnable.duration > 0 && time >= 0) {
                    // Clamping keeps progress at 100 or below. For example, 77190 ms of 154390 ms
                    // gives 7719000 / 154390 = 49.
                    time = time > runnable.duration ? runnable.duration : time;
                    long x = time * 100;
                    int progress = (int) (x / runnable.duration);
                    try {
                        runnable.listener.onProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                runnable.logBuffer.append(s.replace("\n", "").replace("\r", ""));
            }
        }
    }
}
