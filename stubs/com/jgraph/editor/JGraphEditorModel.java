/*
 * Stand-in for com.jgraph.editor.JGraphEditorModel of the JGraphpad editor program: the tree of
 * open files and their diagrams.
 */
package com.jgraph.editor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class JGraphEditorModel extends DefaultTreeModel {

	public JGraphEditorModel() {
		super(new DefaultMutableTreeNode());
	}

	public void addRoot(MutableTreeNode file) {
		addChild(file, (MutableTreeNode) getRoot());
	}

	public void addChild(MutableTreeNode child, MutableTreeNode parent) {
		insertNodeInto(child, parent, parent.getChildCount());
	}

	public OutputStream getOutputStream(String filename) throws IOException {
		return new FileOutputStream(filename);
	}
}
