/*
 * Stand-in for com.jgraph.pad.JGraphpadFile of the JGraphpad editor program: a file in the editor.
 */
package com.jgraph.pad;

import com.jgraph.editor.JGraphEditorFile;

public class JGraphpadFile extends JGraphEditorFile {

	public JGraphpadFile(String filename) {
		super(filename);
	}
}
