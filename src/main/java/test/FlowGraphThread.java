/*
 * Thread whose run builds a local flow graph through FlowGraphService, passing fixed arguments and
 * its sn value.
 */
package test;

import com.velvora.workflow.graph.FlowGraphService;

public class FlowGraphThread extends Thread {

	private int sn;

	public FlowGraphThread(int sn) {
		this.sn = sn;
	}

	public void run() {
		FlowGraphService fs = new FlowGraphService(null);
		fs.genLocalFlowGraph("2009120100000004", "EvaluateFlow", "", sn);

	}

}
