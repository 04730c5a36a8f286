package com.mibetro.dashcam.model;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.util.List;

/**
 * Reads the XML file list of a v1 camera: a root element holding one &lt;file&gt; element per
 * file.
 */
public class FileBrowserModel {

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }

    /**
     * Adds the listed files to list and returns how many the page held (directory is the folder
     * that was asked for).
     */
    public static int parseDirectoryModel(Document document, String directory, List<FileNode> list) throws ModelException {
        NodeList files = document.getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            FileNode node = new FileNode(files.item(i));
            list.add(node);
        }
        return files.getLength();
    }
}
