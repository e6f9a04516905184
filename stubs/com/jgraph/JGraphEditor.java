/*
 * Stand-in for com.jgraph.JGraphEditor of the JGraphpad editor program: holds the editor's
 * document model and makes the diagram panes (it is its own factory).
 */
package com.jgraph;

import com.jgraph.editor.JGraphEditorModel;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.JGraphpadDiagram;

public class JGraphEditor {
	private JGraphEditorModel model = new JGraphEditorModel();

	public JGraphEditorModel getModel() {
		return model;
	}

	public JGraphEditor getFactory() {
		return this;
	}

	public JGraphEditorDiagramPane createDiagramPane(JGraphpadDiagram diagram) {
		return new JGraphEditorDiagramPane(diagram);
	}
}
