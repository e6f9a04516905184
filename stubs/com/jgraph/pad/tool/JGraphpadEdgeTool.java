/*
 * Stand-in for com.jgraph.pad.tool.JGraphpadEdgeTool of the JGraphpad editor program: creates
 * edges carrying a JGraphpadBusinessObject, with an arrow at their end.
 */
package com.jgraph.pad.tool;

import com.jgraph.pad.graph.JGraphpadBusinessObject;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

public class JGraphpadEdgeTool {
	private Object value;

	public JGraphpadEdgeTool(Object value) {
		this.value = value;
	}

	public Object createCell(GraphModel model) {
		DefaultEdge edge = new DefaultEdge(new JGraphpadBusinessObject(value));
		GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(edge.getAttributes(), true);
		return edge;
	}
}
