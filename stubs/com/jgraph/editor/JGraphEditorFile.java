/*
 * Stand-in for com.jgraph.editor.JGraphEditorFile of the JGraphpad editor program: a file node
 * named by its filename, holding its diagrams as children.
 */
package com.jgraph.editor;

import javax.swing.tree.DefaultMutableTreeNode;

public class JGraphEditorFile extends DefaultMutableTreeNode {
	protected boolean isNew = false;

	public JGraphEditorFile(String filename) {
		super(filename);
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
