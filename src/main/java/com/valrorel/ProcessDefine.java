/*
 * Pairs a flow number with its name; toString returns only the name for display, and both fields
 * start empty rather than null.
 */
package com.valrorel;

/**
 * 流程定义（流程编号和流程名），在下拉框中显示流程名
 */
public class ProcessDefine {
	private String flowNo = "";
	private String flowName = "";

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String toString() {
		return flowName;
	}
}
