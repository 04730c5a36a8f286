package com.mibetro.midrive.download;

import android.content.Context;

import app.download.DownloadException;
import app.download.http.HttpClientProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A url read over HTTP GET, from a given offset by a Range request.
 */
public class HttpUrlSource implements Source {
    private final String url;
    private final OkHttpClient client;
    private Response response;
    private InputStream inputStream;
    private int length = -1;

    public HttpUrlSource(Context context, String url) {
        this(url, HttpClientProvider.getClient(context));
    }

    public HttpUrlSource(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    /**
     * length() is then the whole size of the resource, offset included, or -1 when the server
     * does not tell it.
     */
    @Override
    public void open(int offset) throws DownloadException {
        Request.Builder request = new Request.Builder().url(url);
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try {
            response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                response.close();
                throw new DownloadException("Error opening " + url + ": HTTP " + code);
            }
            long contentLength = response.body().contentLength();
            inputStream = response.body().byteStream();
            if (response.code() == 206) {
                length = contentLength < 0 ? -1 : (int) (contentLength + offset);
            } else {
                length = (int) contentLength;
                // The server sent the whole resource: skip what is already there.
                long skipped = 0;
                while (skipped < offset) {
                    long n = inputStream.skip(offset - skipped);
                    if (n <= 0) {
                        throw new DownloadException("Error skipping to " + offset + " of " + url);
                    }
                    skipped += n;
                }
            }
        } catch (InterruptedIOException e) {
            throw new InterruptedDownloadException("Opening " + url + " was interrupted", e);
        } catch (IOException e) {
            throw new DownloadException("Error opening " + url, e);
        }
    }

    @Override
    public int length() throws DownloadException {
        return length;
    }

    @Override
    public int read(byte[] buffer) throws DownloadException {
        if (inputStream == null) {
            throw new DownloadException("Error reading " + url + ": not opened");
        }
        try {
            return inputStream.read(buffer, 0, buffer.length);
        } catch (InterruptedIOException e) {
            throw new InterruptedDownloadException("Reading " + url + " was interrupted", e);
        } catch (IOException e) {
            throw new DownloadException("Error reading " + url, e);
        }
    }

    @Override
    public void close() throws DownloadException {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public String toString() {
        return "HttpUrlSource{url='" + url + "'}";
    }
}
