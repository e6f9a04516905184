/*
 * Stand-in for com.jgraph.editor.factory.JGraphEditorToolbox of the JGraphpad editor program (only named by the project).
 */
package com.jgraph.editor.factory;

public class JGraphEditorToolbox {
}
