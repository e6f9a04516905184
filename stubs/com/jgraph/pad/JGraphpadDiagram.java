/*
 * Stand-in for com.jgraph.pad.JGraphpadDiagram of the JGraphpad editor program: a named diagram
 * holding a GraphLayoutCache. Its graph model keeps a cell's JGraphpadBusinessObject when the
 * cell's value changes and sets the object's value instead, so the phase number stays.
 */
package com.jgraph.pad;

import com.jgraph.pad.graph.JGraphpadBusinessObject;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

public class JGraphpadDiagram extends DefaultMutableTreeNode {
	private GraphLayoutCache graphLayoutCache = new GraphLayoutCache(new DefaultGraphModel() {
		public Object valueForCellChanged(Object cell, Object newValue) {
			Object userObject = ((DefaultMutableTreeNode) cell).getUserObject();
			if (userObject instanceof JGraphpadBusinessObject && !(newValue instanceof JGraphpadBusinessObject)) {
				JGraphpadBusinessObject obj = (JGraphpadBusinessObject) userObject;
				Object oldValue = obj.getValue();
				obj.setValue(newValue);
				return oldValue;
			}
			return super.valueForCellChanged(cell, newValue);
		}
	}, new DefaultCellViewFactory());

	public JGraphpadDiagram(String name) {
		super(name);
	}

	public GraphLayoutCache getGraphLayoutCache() {
		return graphLayoutCache;
	}
}
