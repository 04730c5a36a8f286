/*
 * Requests one page of a camera directory listing through a signed URL and turns the XML reply
 * into a FileBrowserResult. All the load methods funnel into requestDirectory, which stores the
 * directory in property for parseResponse to use when the answer arrives. A second listing started
 * on the same instance before the reply overwrites that field. Camera id 0 uses action bydir and
 * any other id uses byreardir.
 */
package com.mibetro.dashcam.request;

import android.content.Context;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.FileBrowserModel;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileListRequest extends BaseRequest<FileBrowserResult> {
    private String property;

    public FileListRequest(Context context, ResponseListener<FileBrowserResult> listener) {
        super(context, listener);
    }

    public void loadDirectory(MeidaSourcesNode node, FileNode.Format format, int from) {
        requestDirectory(node.mCameraId, node.mDirectory, format, 30, from);
    }

    public void loadDirectoryFrom(MeidaSourcesNode node, FileNode.Format format, int count, int from) {
        requestDirectory(node.mCameraId, node.mDirectory, format, count, from);
    }

    @Override
    public FileBrowserResult parseResponse(String response) {
        // Anything after the last '>' is cut so trailing bytes do not break the XML parse. A body
        // with no '>' gives lastIndexOf -1 and becomes an empty string.
        response = response.substring(0, response.lastIndexOf(">") + 1);

        InputStream inputStream = null;

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
            // With external entities turned off, the parser does not fetch outside resources named
            // in the reply.
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Not every parser knows these features
        }

        Document document = null;
        DocumentBuilder builder;
        try {
            inputStream = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
            builder = domFactory.newDocumentBuilder();
            document = builder.parse(inputStream);
        } catch (SAXException | ParserConfigurationException | IOException e) {
            e.printStackTrace();
        }

        // If parsing failed, the result stays incomplete with no file list, and it still goes to
        // the listener as a normal response rather than as an error.
        FileBrowserResult result = new FileBrowserResult();
        result.setCompleted(false);

        if (document != null) {
            result.setFileList(new ArrayList<>());
            try {
                int size = FileBrowserModel.parseDirectoryModel(document, property, result.getFileList());
                // A full page of 30 entries means more may follow, so 30 parsed gives completed
                // false and 12 gives completed true. The comparison stays at 30 whatever count was
                // requested.
                result.setCompleted(size != 30);
                result.setAmount(size);
            } catch (FileBrowserModel.ModelException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void loadDirectoryByPath(String property, FileNode.Format format, int from) {
        requestDirectory(0, property, format, 30, from);
    }

    public void requestDirectory(int cameraId, String property, FileNode.Format format, int count, int from) {
        this.property = property;
        String host = CameraUrls.getHost(context);
        // When no camera host is known, the URL stays empty and is still handed to the queue.
        String url = "";
        if (host != null) {

            // The signature covers the query alone, without host and path
            StringBuilder key = new StringBuilder();
            StringBuilder sb = new StringBuilder();
            // key gets every query parameter in the same order as sb, so the signed text equals
            // the query after '?', e.g.
            // action=bydir&property=X&format=F&count=30&from=0&backward=1&timestamp=T.
            key.append("action=" + (cameraId == 0 ? "bydir" : "byreardir"));
            String action = "bydir";
            if (cameraId != 0) {
                action = "byreardir";
            }
            sb.append("http://" + host + CameraUrls.path + "?action=" + action);
            sb.append("&property=" + property);
            key.append("&property=" + property);
            sb.append("&format=" + format.name());
            key.append("&format=" + format.name());
            sb.append("&count=" + count);
            key.append("&count=" + count);
            sb.append("&from=" + from);
            key.append("&from=" + from);
            sb.append("&backward=1");
            key.append("&backward=1");
            // The timestamp is read once and written into both strings, so the signed text matches
            // the query that is sent.
            long timestamp = System.currentTimeMillis();
            key.append("&timestamp=").append(timestamp);
            sb.append("&timestamp=").append(timestamp);

            String signature = CameraUrls.sign(key.toString());
            // If sign returns null, the URL goes out without a signkey parameter.
            if (signature != null) {
                sb.append("&signkey=").append(signature);
            }

            url = sb.toString();
        }
        // This object is the callback, so the reply arrives in BaseRequest.onResponse and from
        // there reaches parseResponse.
        getRequestQueue().getWithCache(url, this, false, false, false);
    }

}
