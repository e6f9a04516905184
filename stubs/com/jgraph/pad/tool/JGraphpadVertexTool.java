/*
 * Stand-in for com.jgraph.pad.tool.JGraphpadVertexTool of the JGraphpad editor program: creates,
 * places and inserts vertices carrying a JGraphpadBusinessObject and their "vertexShape".
 */
package com.jgraph.pad.tool;

import com.jgraph.pad.graph.JGraphpadBusinessObject;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

public class JGraphpadVertexTool {
	private Object value;
	private int shape;

	public JGraphpadVertexTool(Object value, int shape) {
		this.value = value;
		this.shape = shape;
	}

	public Object createCell(GraphModel model) {
		DefaultGraphCell cell = new DefaultGraphCell(new JGraphpadBusinessObject(value));
		Map attributes = cell.getAttributes();
		attributes.put("vertexShape", Integer.valueOf(shape));
		GraphConstants.setBorderColor(attributes, Color.black);
		if (shape == 7) {// 结束阶段
			GraphConstants.setBackground(attributes, Color.lightGray);
			GraphConstants.setOpaque(attributes, true);
		}
		cell.addPort();
		return cell;
	}

	public static void setCellProperties(JGraph graph, Object cell, double x, double y) {
		setCellProperties(graph, cell, x, y, 120, 30);
	}

	public static void setCellProperties(JGraph graph, Object cell, double x, double y, double width, double height) {
		GraphConstants.setBounds(((DefaultGraphCell) cell).getAttributes(), new Rectangle2D.Double(x, y, width, height));
	}

	public void execute2(JGraph graph, Object cell) {
		graph.getGraphLayoutCache().insert(cell);
	}
}
