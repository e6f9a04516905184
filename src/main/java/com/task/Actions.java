/*
 * Runs one editor action and reports success as a boolean, leaving the exception text in
 * getError(); only "open" is accepted, which builds a view file for the OBJECTNO object from the
 * FLOWNO flow and records it against the editor.
 */
package com.task;

import com.jgraph.JGraphEditor;
import com.valrorel.AutoGenerator;
import com.valrorel.FlowCatalogInfo;
import com.valrorel.ToolBoxConfig;

import java.util.Hashtable;

/**
 * 编辑器动作："open" 按对象的任务生成流程图，并登记为该编辑器的输出文件
 */
public class Actions {
	private String action;
	private Hashtable data;
	private String error = "";

	public Actions(String action, Hashtable data) {
		this.action = action;
		this.data = data;
	}

	public String getError() {
		return error;
	}

	public boolean run() {
		try {
			if (!"open".equals(action))
				throw new Exception("不支持的动作：" + action);
			JGraphEditor editor = (JGraphEditor) data.get("EDITOR");
			FlowCatalogInfo flowcataloginfo = new FlowCatalogInfo((String) data.get("FLOWNO"));
			ToolBoxConfig.fileForOut.put(editor, AutoGenerator.GenViewFile(flowcataloginfo, (String) data.get("OBJECTNO"), editor));
			return true;
		} catch (Exception e) {
			// Any failure ends here, including a wrongly typed entry in data; error keeps only the
			// latest message.
			error = e.toString();
			return false;
		}
	}
}
