/*
 * Holds one flow phase's text fields and scripts as loaded by Phases, plus the parsed list of its
 * successor entries. It can look a successor up by list position, by target phase number or by
 * sort number.
 */
package com.valrorel;

import java.util.ArrayList;

public class Phase {

	public String flowNo 		= "";
	public String phaseNo		= "";
	public String phaseName		= "";
	public String phaseDesc		= "";
	public String initScript	= "";
	public String actionScript	= "";
	public String preScript		= "";
	public String postScript	= "";
	
	/**
	 * Successor entries in rule order; Phases parses this list from postScript and rebuilds
	 * postScript from it after edits.
	 */
	public ArrayList<PostScript> children = new ArrayList<PostScript>();

	/** 
	 * 根据索引得到子阶段后置脚本
	 * @param index : 索引号
	 */
	public PostScript getChild(int index) {
		if(children == null) return null;
		if(children.size() <= 0) return null;
		return children.get(index);
	}
	
	/** 
	 * 根据子阶段的PostPhaseNo属性得到该阶段后实子阶段
	 * @param PostPhaseNo : 子阶段后置阶段编号
	 */
	public PostScript getChild(String PostPhaseNo) {
		System.out.println("$children.get(i).PostPhaseNo:"+PostPhaseNo);
		if(PostPhaseNo == null) return null;
		if(children == null) return null;
		if(children.size() <= 0) return null;
		// A stored target wrapped in single quotes, such as 'P2', is compared as P2, so both
		// stored forms match the argument P2.
		for(int i=0;i<children.size();i++){
			String sCurPhaseNo = children.get(i).postphaseno;
			if(sCurPhaseNo.substring(0, 1).equals("'")
				&& sCurPhaseNo.substring(sCurPhaseNo.length()-1, sCurPhaseNo.length()).equals("'")){
				sCurPhaseNo = sCurPhaseNo.substring(1, sCurPhaseNo.length()-1);
			}
			if(PostPhaseNo.equals(sCurPhaseNo))
				return children.get(i);
		}
		return null;
	}
	
	/** 
	 * 根据子阶段的sortno属性得到该阶段后实子阶段
	 * @param SortNo : 子阶段序号
	 */
	public PostScript getChildBySortNo(String SortNo) {
		if(SortNo == null) return null;
		if(children == null) return null;
		if(children.size() <= 0) return null;
		for(int i=0;i<children.size();i++){
			// This is an exact string match, so the argument 01 does not find an entry with sort
			// number 1.
			if(SortNo.equals(children.get(i).sortno))
				return children.get(i);
		}
		return null;
	}
	
}
