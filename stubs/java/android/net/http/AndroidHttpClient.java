/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android 15 (the android-all jar the app
 * runs on) no longer carries. Only newInstance(userAgent) is called: it gives an Apache
 * DefaultHttpClient (org.apache.httpcomponents:httpclient 4.0.x) that sends that User-Agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
