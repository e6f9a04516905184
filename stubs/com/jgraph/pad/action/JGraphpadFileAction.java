/*
 * Stand-in for com.jgraph.pad.action.JGraphpadFileAction of the JGraphpad editor program: opens a
 * flow's saved diagram (FLOW_CATALOG.viewfile, XMLDecoder's format of a JGraphpadDiagram) and its
 * phases into the editor, as a file named by the flow number.
 */
package com.jgraph.pad.action;

import com.jgraph.JGraphEditor;
import com.jgraph.pad.JGraphpadDiagram;
import com.jgraph.pad.JGraphpadFile;
import com.valrorel.FlowCatalogInfo;
import com.valrorel.Phases;

public class JGraphpadFileAction {

	public static void doOpenFileFromDB(String flowNo, String filename, JGraphEditor editor, String phaseNo) throws Exception {
		FlowCatalogInfo info = new FlowCatalogInfo(flowNo);
		if (info.getViewFile() == null)
			throw new Exception("流程" + flowNo + "没有保存的流程图");
		JGraphpadDiagram diagram = (JGraphpadDiagram) info.readFile();
		// 解码时没有JGraph监听模型，按模型重建视图
		diagram.getGraphLayoutCache().setModel(diagram.getGraphLayoutCache().getModel());
		Phases.initPhases(flowNo);
		JGraphpadFile file = new JGraphpadFile(flowNo);
		editor.getModel().addRoot(file);
		editor.getModel().addChild(diagram, file);
	}
}
