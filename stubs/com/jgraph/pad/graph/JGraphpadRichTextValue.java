/*
 * Stand-in for com.jgraph.pad.graph.JGraphpadRichTextValue of the JGraphpad editor program: a cell's label text.
 */
package com.jgraph.pad.graph;

public class JGraphpadRichTextValue {
	private String text;

	public JGraphpadRichTextValue(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
