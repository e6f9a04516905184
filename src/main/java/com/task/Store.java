/*
 * Maps each editor to its open object number in one shared static map; setting it again for the
 * same editor replaces the old number.
 */
package com.task;

import com.jgraph.JGraphEditor;

import java.util.HashMap;

/**
 * 记录每个编辑器当前打开的对象编号
 */
public class Store {
	public static HashMap<JGraphEditor, String> objectNos = new HashMap<JGraphEditor, String>();

	public static void setObjectNo(JGraphEditor editor, String objectNo) {
		objectNos.put(editor, objectNo);
	}
}
