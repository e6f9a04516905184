/*
 * Stand-in for com.jgraph.JGraphpad, the diagram-editor program this code was written for (not
 * rebuilt): it creates the editor and the vertex and edge tools, on the real JGraph library.
 */
package com.jgraph;

import com.jgraph.pad.tool.JGraphpadEdgeTool;
import com.jgraph.pad.tool.JGraphpadVertexTool;

import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;

public class JGraphpad {

	public JGraphEditor createEditor(Map args) {
		return new JGraphEditor();
	}

	public JGraphpadVertexTool createVertexTool(String name, Object value, int shape, ImageIcon icon) {
		return new JGraphpadVertexTool(value, shape);
	}

	public JGraphpadEdgeTool createEdgeTool(String name, Object value, ImageIcon icon) {
		return new JGraphpadEdgeTool(value);
	}

	public static void center(Window window) {
		window.setLocationRelativeTo(null);
	}
}
