/*
 * Base for DOM-built nodes; the constructor calls subclass parseNode before subclass field
 * initializers run, skipping null nodes.
 */
package com.mibetro.dashcam.model;

import org.w3c.dom.Node;

public abstract class FileBrowserNode {
    protected FileBrowserNode(Node node) throws FileBrowserModel.ModelException {
        if (node != null) {
            this.parseNode(node);
        }

    }

    protected abstract void parseNode(Node node) throws FileBrowserModel.ModelException;
}
