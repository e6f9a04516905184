/*
 * Holds one successor entry: its condition, target and order.
 */
package com.valrorel;

public class PostScript {
	
	public String action = ""; //如果是需要脚本解析的，action中是判断条件
	public String postphaseno = ""; //后阶段编号或后置脚本
	public String sortno = ""; //序号

}
