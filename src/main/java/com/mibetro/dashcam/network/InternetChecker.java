/*
 * Checks connectivity off the UI thread by sending one HEAD request to a randomly chosen probe URL
 * and reporting the outcome through a Callback. startCheck creates and runs a ProbeTask. Its
 * doInBackground times the request into elapsedMillis, and onPostExecute, on the main thread,
 * calls onSuccess or onFailure with that time. Any response code that arrives counts as success;
 * only an exception makes it fail. The timeout comes from a static step shared by all instances.
 */
package com.mibetro.dashcam.network;

import android.os.AsyncTask;

import com.mibetro.midrive.base.util.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class InternetChecker {

    public static String[] PROBE_URLS = new String[]{"http://wwww.baidu.com",
            "http://www.sina.com.cn", "http://www.qq.com/"};

    private ProbeTask checkTask;
    private long      elapsedMillis;
    private        Callback callback;
    /**
     * Static, so the step advances across every checker and every task in the process.
     */
    private static int      retryStep = 0;

    /**
     * callback is set after execute(). Results reach it only in onPostExecute on the main thread,
     * so a call made from the main thread has the field set in time.
     */
    public void startCheck(Callback callback) {
        checkTask = new ProbeTask();
        checkTask.execute();
        this.callback = callback;
    }

    /**
     * Must follow startCheck, because checkTask is null before it. After cancel, AsyncTask skips
     * onPostExecute, so neither callback method runs.
     */
    public void cancelCheck() {
        checkTask.cancel(true);
    }

    public interface Callback {
        void onSuccess();

        void onFailure(long elapsedMillis);
    }

    public class ProbeTask extends AsyncTask<String, Long, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            long startTime = System.currentTimeMillis();

            Random indexer = new Random();
            // nextInt(length) picks index 0 to 2 with equal chance; an empty PROBE_URLS would make
            // nextInt throw.
            String full = PROBE_URLS[indexer.nextInt(PROBE_URLS.length)];
            AppLog.logDebug("ApiInternetCheck:" + full);

            URL url;
            try {
                url = new URL(full);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Timeout grows by 300 ms per attempt and wraps after four attempts
                if (retryStep > 3) {
                    retryStep = 0;
                }
                retryStep++;
                connection.setConnectTimeout(retryStep * 300);
                connection.setReadTimeout(retryStep * 300);
                connection.setRequestMethod("HEAD");
                connection.setUseCaches(false);
                connection.connect();
                AppLog.logDebug("ApiInternetCheck:" + connection.getResponseCode());

                // Measures the connect and the wait for the response code, not just the connect.
                elapsedMillis = System.currentTimeMillis() - startTime;
                return true;
            } catch (MalformedURLException e) {
                AppLog.logDebug("ApiInternetCheck error:", e);
            } catch (IOException e) {
                AppLog.logDebug("ApiInternetCheck error:", e);
            }
            AppLog.logDebug("ApiInternetCheck fail");
            elapsedMillis = System.currentTimeMillis() - startTime;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns only true or false, never null, so unboxing here cannot fail.
            if (result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFailure(elapsedMillis);
                }
            }
        }
    }

}
