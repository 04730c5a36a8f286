/*
 * Supplies Universal Image Loader with image streams fetched through one shared Apache HttpClient
 * instead of the base downloader's own network code. executeRequest escapes the URI, applies the
 * base class's connect and read timeouts and runs a GET. getStreamFromNetwork accepts only status
 * 200, returning the body wrapped in a 32 KB buffer with its declared length; otherwise it closes
 * the body and throws an IOException carrying the status code.
 */
package com.mibetro.midrive.base.service.proxy;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpImageDownloader extends BaseImageDownloader {


    private HttpClient client;

    /**
     * The first client only lends its parameters and scheme registry; the kept client uses a
     * ThreadSafeClientConnManager so that several loader threads can share it.
     */
    private void createClient() {
        DefaultHttpClient base = new DefaultHttpClient();
        ClientConnectionManager mgr = base.getConnectionManager();
        HttpParams params = base.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
    }

    public HttpImageDownloader(Context context) {
        super(context);
        createClient();

    }

    public HttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        createClient();
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpResponse resp = executeRequest(imageUri, extra);
        InputStream is;
        try {
            is = resp.getEntity().getContent();
        } catch (IOException e) {
            throw e;
        }

        // Any status other than 200, including other 2xx codes, is treated as a failure.
        if (isSuccessful(resp)) {
            return new ContentLengthInputStream(new BufferedInputStream(is, 32 * 1024),
                    (int) resp.getEntity().getContentLength());
        } else {
            IoUtils.closeSilently(is);
            throw new IOException("Image request failed with response code " + resp.getStatusLine().getStatusCode());
        }
    }

    protected boolean isSuccessful(HttpResponse resp) throws IOException {
        return resp != null && resp.getStatusLine() != null && resp.getStatusLine().getStatusCode() == 200;
    }

    protected HttpResponse executeRequest(String imageUri, Object extra) throws IOException {
        // Characters in the allowed set, among them "/", ":", "?", "&", "=" and "%", are left
        // alone, so URL structure and existing escapes survive, while a space becomes "%20".
        String filteredUri = Uri.encode(imageUri, "@#&=*+-_.,:!?()/~'%");
        HttpGet httpGet = new HttpGet(filteredUri);
        HttpParams httpParameters = httpGet.getParams();
        // Timeouts are set per request on the HttpGet, from the fields the base class constructor
        // filled in.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        return client.execute(httpGet);
    }
}
