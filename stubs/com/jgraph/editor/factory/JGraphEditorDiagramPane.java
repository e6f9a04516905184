/*
 * Stand-in for com.jgraph.editor.factory.JGraphEditorDiagramPane of the JGraphpad editor program:
 * a scroll pane showing a JGraph over the diagram, with its undo manager and image export.
 */
package com.jgraph.editor.factory;

import com.jgraph.pad.JGraphpadDiagram;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphUndoManager;

public class JGraphEditorDiagramPane extends JScrollPane {
	private JGraph graph;
	private GraphUndoManager graphUndoManager = new GraphUndoManager();

	public JGraphEditorDiagramPane(JGraphpadDiagram diagram) {
		graph = new JGraph(diagram.getGraphLayoutCache());
		graph.getModel().addUndoableEditListener(graphUndoManager);
		setViewportView(graph);
	}

	public JGraph getGraph() {
		return graph;
	}

	public GraphUndoManager getGraphUndoManager() {
		return graphUndoManager;
	}

	/**
	 * 输出图形为图片（JGraph只在自身大小以内绘制）
	 */
	public BufferedImage getImage(Color background, int inset) {
		graph.setSize(graph.getPreferredSize());
		return graph.getImage(background, inset);
	}
}
