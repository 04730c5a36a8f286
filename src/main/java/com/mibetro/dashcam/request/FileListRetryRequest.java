/*
 * Requests a camera directory listing with an unsigned query and, when enabled, falls back to the
 * signed FileListRequest if the camera answers with status 799. requestDirectory saves every
 * listing argument in fields, so parseResponse knows the directory and requestFallback can repeat
 * the same request; a second call before the reply overwrites them. Fallback results go straight
 * to this object's listener, while fallback errors pass through this object's onError, so the
 * inactive check and the default message still apply. Camera id 0 uses action dir and any other id
 * uses reardir.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.FileBrowserModel;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileListRetryRequest extends BaseRequest<FileBrowserResult> {
    /**
     * The page size used by the load methods, and also the full-page mark checked in
     * parseResponse.
     */
    public static final int DEFAULT_COUNT = 30;
    /**
     * Off unless set through the three-argument constructor; when on, a 799 reply is answered with
     * the result of the signed request.
     */
    private boolean retryOnFallback = false;

    private int cameraId;
    private String directory;
    private FileNode.Format format;
    private int count;
    private int from;

    public FileListRetryRequest(Context context, ResponseListener<FileBrowserResult> listener) {
        super(context, listener);
    }

    public FileListRetryRequest(Context context, boolean retryOnFallback, ResponseListener<FileBrowserResult> listener) {
        super(context, listener);
        this.retryOnFallback = retryOnFallback;
    }

    private void requestFallback() {
        // The fallback is a separate request object that parses its own reply with its own
        // directory and hands over the finished result, so this object's parseResponse is not used
        // for it.
        new FileListRequest(context, new ResponseListener<FileBrowserResult>() {
            @Override
            public void onResponse(FileBrowserResult response) {
                if (FileListRetryRequest.this.listener != null) {
                    FileListRetryRequest.this.listener.onResponse(response);
                }
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                FileListRetryRequest.this.onError(errorType, errorMessage);
            }
        }).requestDirectory(cameraId, directory, format, count, from);
    }

    public void loadDirectoryByPath(String property, FileNode.Format format, int from) {
        requestDirectory(0, property, format, DEFAULT_COUNT, from);
    }

    public void loadDirectory(MeidaSourcesNode node, FileNode.Format format, int from) {
        requestDirectory(node.mCameraId, node.mDirectory, format, DEFAULT_COUNT, from);
    }

    @Override
    public FileBrowserResult parseResponse(String response) {
        // Anything after the last '>' is dropped before parsing. A body with no '>' becomes empty
        // and fails to parse.
        response = response.substring(0, response.lastIndexOf(">") + 1);

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Not every parser knows these features
        }

        Document document = null;
        DocumentBuilder builder;
        try {
            InputStream inputStream = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
            builder = domFactory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A parse failure still yields a result, marked incomplete and without a file list, and
        // the listener receives it as a normal response.
        FileBrowserResult result = new FileBrowserResult();
        result.setCompleted(false);

        if (document != null) {
            result.setFileList(new ArrayList<>());
            try {
                int size = FileBrowserModel.parseDirectoryModel(document, directory, result.getFileList());
                // The result counts as completed unless exactly DEFAULT_COUNT entries came back,
                // even when loadDirectoryFrom asked for a different count. For example, asking for
                // 50 and getting 30 reads as incomplete.
                result.setCompleted(size != DEFAULT_COUNT);
                result.setAmount(size);
            } catch (FileBrowserModel.ModelException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void loadDirectoryFrom(MeidaSourcesNode node, FileNode.Format format, int count, int from) {
        requestDirectory(node.mCameraId, node.mDirectory, format, count, from);
    }

    public void requestDirectory(int cameraId, String directory, FileNode.Format format, int count, int from) {
        this.cameraId = cameraId;
        this.directory = directory;
        this.format = format;
        this.count = count;
        this.from = from;

        String host = CameraUrls.getHost(context);

        String url = "";
        if (host != null) {
            // HashMap iteration, not the order of the put calls, decides the parameter order in
            // the URL. The first entry gets '?' and each later one '&'.
            Map<String, String> param = new HashMap<>();
            param.put("action", cameraId == 0 ? "dir" : "reardir");
            param.put("property", directory);
            param.put("format", format.name());
            param.put("count", Integer.toString(count));
            param.put("from", Integer.toString(from));
            param.put("backward", Integer.toString(1));

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (sb.length() <= 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(entry.getKey() + "=" + entry.getValue());
            }
            // No timestamp or signature is added here, unlike in the signed request used as the
            // fallback.
            url = "http://" + host + CameraUrls.path + sb.toString();
        }
        // When no host is known, an empty URL is still queued.
        getRequestQueue().getWithCache(url, this, false, false, false);
    }

    @Override
    public void onResponse(String response) {
        if (isInactive()) {
            return;
        }
        AppLog.logDebug(response);
        // 701 is tested before the fallback check, so it is always reported as error type -3 even
        // when fallback is enabled.
        if (response != null && response.startsWith("701\n")) {
            onError(-3, errorMessage);
            return;
        }
        // On "799" the signed listing request is tried instead, if enabled
        if (response != null && response.startsWith("799\n") && retryOnFallback) {
            requestFallback();
            return;
        }
        // A 799 reply is parsed like any other body when fallback is off.
        if (response != null) {
            if (listener != null) {
                listener.onResponse(parseResponse(response));
            }
            return;
        }
        onError(-4, errorMessage);
    }
}
