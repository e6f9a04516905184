/*
 * Stand-in for com.jgraph.editor.JGraphEditorTool of the JGraphpad editor program (only named by the project).
 */
package com.jgraph.editor;

public class JGraphEditorTool {
}
