/*
 * Stand-in for com.jgraph.pad.graph.JGraphpadBusinessObject of the JGraphpad editor program: the
 * user object of a cell, with its value, its properties and flowNo (the phase number).
 */
package com.jgraph.pad.graph;

import java.util.HashMap;
import java.util.Map;

public class JGraphpadBusinessObject {
	private Object value = "";
	private Map properties = new HashMap();
	private String flowNo;

	public JGraphpadBusinessObject() {
	}

	public JGraphpadBusinessObject(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Map getProperties() {
		return properties;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
