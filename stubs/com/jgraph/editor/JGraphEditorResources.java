/*
 * Stand-in for com.jgraph.editor.JGraphEditorResources of the JGraphpad editor program: reads the
 * editor settings that the project ships (jgraphpad.properties).
 */
package com.jgraph.editor;

import java.io.InputStream;
import java.util.Properties;

public class JGraphEditorResources {
	private static Properties resources;

	public static String getString(String key) {
		if (resources == null) {
			resources = new Properties();
			try (InputStream in = JGraphEditorResources.class.getResourceAsStream("/jgraphpad.properties")) {
				resources.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resources.getProperty(key);
	}
}
