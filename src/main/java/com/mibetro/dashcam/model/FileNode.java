package com.mibetro.dashcam.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One &lt;file&gt; entry of a v1 camera's XML file list: full name on the camera, format, size in
 * bytes and time ("yyyy-MM-dd HH:mm:ss").
 */
public class FileNode extends FileBrowserNode {

    public enum Format {
        all, mov, mp4, avi, jpeg
    }

    public String mName;
    public Format mFormat;
    public long mSize;
    public String mTime;

    public FileNode(Node node) throws FileBrowserModel.ModelException {
        super(node);
    }

    @Override
    protected void parseNode(Node node) throws FileBrowserModel.ModelException {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String value = child.getTextContent() == null ? "" : child.getTextContent().trim();
            switch (child.getNodeName()) {
                case "name":
                    mName = value;
                    break;
                case "format":
                    try {
                        mFormat = Format.valueOf(value.toLowerCase());
                    } catch (IllegalArgumentException e) {
                        throw new FileBrowserModel.ModelException("unknown format " + value);
                    }
                    break;
                case "size":
                    try {
                        mSize = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        throw new FileBrowserModel.ModelException("bad size " + value);
                    }
                    break;
                case "time":
                    mTime = value;
                    break;
                default:
                    break;
            }
        }
        if (mName == null) {
            throw new FileBrowserModel.ModelException("file without a name");
        }
    }
}
