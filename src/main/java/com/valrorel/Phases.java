/*
 * Keeps a static cache of phases for every flow, filled one flow at a time from the flow_model
 * table. Loading parses each phase's postScript into its children list. Graph edits add or remove
 * a child and then regenerate postScript from that list, so the script text and the list are
 * inverse forms of each other. Graph cells supply phase numbers through their business object's
 * flow number, cut at the first colon.
 */
package com.valrorel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.basic.StringMatch;
import com.database.SQLConnector;
import com.jgraph.pad.graph.JGraphpadBusinessObject;

import java.util.ArrayList;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

public class Phases {
	/**
	 * Shared by all flows; entries are told apart by flowNo together with phaseNo.
	 */
	public static ArrayList<Phase> phases = new ArrayList<Phase>();
	
	/** 
	 * 根据Phaseno得到相应的阶段，如果阶段列表为空，则从数据库中初始化
	 * @param FlowNo : 流程编号
	 * @param Phaseno : 阶段编号
	 */
	static public Phase getPhase(String FlowNo,String Phaseno){
		if(FlowNo == null) FlowNo = "";
		if(Phaseno == null) Phaseno = "";
		// Loading from the database happens here only when the list field itself is null;
		// otherwise the search runs on whatever is cached.
		if(phases == null){
			try {
				initPhases(FlowNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Linear search; the first phase matching both the flow number and the phase number is
		// returned, else null.
		for(int i=0;i<phases.size();i++){
			if(FlowNo.equals(phases.get(i).flowNo) && Phaseno.equals(phases.get(i).phaseNo)) return phases.get(i);
		}		
		return null;
	}

	/** 
	 * 向阶段列表中添加一个阶段
	 * @param phase : 阶段对象
	 */
	static public void addPhase(Phase phase){
		phases.add(phase);
	}
	
	/** 
	 * 从数据库的流程阶段模型中初始化阶段列表
	 * @param FlowNo : 流程编号
	 */
	static public void initPhases(String FlowNo){
		ASResultSet rs = null;
		try{
			Transaction Sqlca = SQLConnector.getConn();
			String sql = "select phaseno,nvl(phasename,'') as phasename,"
						+ "nvl(phasedescribe,'') as phasedescribe,"
						+ "nvl(initscript,'') as initscript,"
						+ "nvl(actionscript,'') as actionscript,"
						+ "nvl(prescript,'') as prescript,"
						+ "nvl(postscript,'') as postscript "
						+ "from flow_model "
						+ "where flowno = '"+String.valueOf(FlowNo).replace("'", "''") +"' "
						+ "order by phaseno";
			
			rs = Sqlca.getASResultSet(sql);
			// Old entries for this flow are dropped only after the query has returned, so a
			// failing query leaves the earlier cache in place.
			removePhases(FlowNo);
			while(rs.next()){
				Phase p = new Phase();
				p.flowNo = FlowNo;
				p.phaseNo		= rs.getString("phaseno") == null ? "" : rs.getString("phaseno");
				p.phaseName		= rs.getString("phasename") == null ? "" : rs.getString("phasename");
				p.phaseDesc		= rs.getString("phasedescribe") == null ? "" : rs.getString("phasedescribe");
				p.initScript	= rs.getString("initscript") == null ? "" : rs.getString("initscript");
				p.actionScript	= rs.getString("actionscript") == null ? "" : rs.getString("actionscript");
				p.preScript		= rs.getString("prescript") == null ? "" : rs.getString("prescript");
				p.postScript	= rs.getString("postscript") == null ? "" : rs.getString("postscript");
				// An empty postScript yields null children, not an empty list.
				p.children = AnalysePostScript(p.postScript);
				phases.add(p);	
			}
			rs.getStatement().close();
		}catch(Exception e){
			System.out.println("com.valrorel.Phases#initPhases(String FlowNo):初始化phases错误！");
			e.printStackTrace();
		}finally{
			// The statement is closed again here so it is also released on the error path; errors
			// from this second close are ignored.
			try{ if(rs != null) rs.getStatement().close(); }catch(Exception e){}
		}
		
	}
	
	/** 
	 * 解析后置阶段，将解析后的后置阶段列表返回
	 * @param sPostScript : 后置阶段脚本
	 */
	private static ArrayList<PostScript> AnalysePostScript(String sPostScript) throws Exception{
		ArrayList<PostScript> pslist = new ArrayList<PostScript>();
		// Empty input returns null, not the list created above.
		if(sPostScript == null || sPostScript.length() <= 0) return null;
		sPostScript = sPostScript.trim();
		// Without IF( the whole script is one unconditional target with every single quote removed
		// and sort number 1.
		if(sPostScript.toUpperCase().indexOf("IF(") == -1){
			PostScript ps = new PostScript();
			ps.action = "";
			ps.postphaseno = StringMatch.replace(sPostScript, "'", "");
			ps.sortno = "1";
			pslist.add(ps);
			return pslist;
		}
		ArrayList<String> list = new ArrayList<String>();		
		String sLeav = "";
		String sMatch = "";
		// Cuts off the leading IF( and the final ) to leave the arguments of the outer IF.
		sLeav = sPostScript.substring(3, sPostScript.length()-1);
		// Each pass splits off one nesting level: the text outside the inner IF(...) match, such
		// as a,'2', is stored, and the match's own arguments become the new remainder.
		while(sLeav.toUpperCase().indexOf("IF(") > -1){
			sMatch = StringMatch.getContent(sLeav, "[iI][fF]\\([\\w\\W]+\\)");
			list.add(StringMatch.replace(sLeav, sMatch, ""));
			sLeav = sMatch.substring(3,sMatch.length()-1);
		}
		list.add(sLeav);
		// Each element but the last holds condition,'target', and the last element holds
		// condition,'target','else-target', so it yields two entries.
		for(int i=0;i<list.size();i++){
			String sCur = list.get(i);
			int iLength = sCur.length();
			int splitIndex = sCur.indexOf(",");
			if(i < list.size() - 1){
				PostScript ps = new PostScript();
				ps.action = sCur.substring(0, splitIndex);
				// For a,'2', the first comma is at index 1, so the action is a and the target is
				// '2', which becomes 2 once the quotes are stripped.
				ps.postphaseno = sCur.substring(splitIndex + 1, iLength - 1);
				if("'".equals(ps.postphaseno.substring(0, 1)))
					ps.postphaseno = ps.postphaseno.substring(1, ps.postphaseno.length()-1);
				ps.sortno = String.valueOf(i+1);
				pslist.add(ps);
			}else{
				PostScript ps = new PostScript();
				ps.action = sCur.substring(0, splitIndex);
				int splitIndex2 = -1;
				// If the text contains ), the comma that ends the target is searched for after the
				// first closing parenthesis instead of after the first comma.
				if(sCur.indexOf("),") > -1)
					splitIndex2 = sCur.indexOf(",", sCur.indexOf(")") + 1);
				else
					splitIndex2 = sCur.indexOf(",", splitIndex + 1);
					
				// For b,'3','4' the commas sit at 1 and 5, giving target 3 with sort number 2 here
				// and an else target 4 with sort number 3 below.
				ps.postphaseno = sCur.substring(splitIndex + 1, splitIndex2);
				if("'".equals(ps.postphaseno.substring(0, 1)))
					ps.postphaseno = ps.postphaseno.substring(1, ps.postphaseno.length()-1);
				ps.sortno = String.valueOf(i+1);
				pslist.add(ps);
				
				ps = new PostScript();
				ps.action = "";
				ps.postphaseno = sCur.substring(splitIndex2 + 1, iLength);
				if("'".equals(ps.postphaseno.substring(0, 1)))
					ps.postphaseno = ps.postphaseno.substring(1, ps.postphaseno.length()-1);
				ps.sortno = String.valueOf(i+2);
				pslist.add(ps);
			}
		}
		return pslist;
	}

	/** 
	 * 从阶段列表中移除指定流程编号对应的阶段
	 * @param FlowNo : 流程编号
	 */
	static public void removePhases(String FlowNo){
		if(phases == null) return;
		// Walks backward so that removing an element does not shift the elements still to be
		// checked.
		for(int i=phases.size()-1;i>=0;i--){
			if(FlowNo.equals(phases.get(i).flowNo)) phases.remove(i);
		}	
	}
	
	//根据图元得到相应的阶段编号
	static public String getPhaseNoByCell(DefaultGraphCell cell){
		try{
			JGraphpadBusinessObject obj = (JGraphpadBusinessObject) cell.getUserObject();
			String sPhaseNo = obj.getFlowNo();
			// Any exception, including a user object of another type, yields an empty string; a
			// value such as X:Y gives X.
			if(sPhaseNo == null || sPhaseNo.length() <= 0)
				return "";
			else
				return sPhaseNo.split("\\:")[0];
		}catch(Exception e){
			return "";
		}
		
	}
	
	//根据图元得到相应的阶段名称
	static public String getPhaseNameByCell(DefaultGraphCell cell){
		JGraphpadBusinessObject obj = (JGraphpadBusinessObject) cell.getUserObject();
		String sPhaseName = obj.getValue().toString();
		if(sPhaseName == null || sPhaseName.length() <= 0)
			return "";
		else
			return sPhaseName;
	}
	
	static public void RemovePhasePostScript(String FlowNo,String SourceNo, String TargetNo){
		Phase p = getPhase(FlowNo,SourceNo);
		if(p == null || p.children == null) return;
		// Every child whose stored target equals TargetNo is removed, duplicates included, before
		// the script is rebuilt.
		for(int k=p.children.size()-1; k>=0; k--){
			if(p.children.get(k).postphaseno.equals(TargetNo)){
				p.children.remove(k);
			}
		}
		ResetPhasePostScript(p);
	}
	
	//根据子阶段列表重新生成后置脚本，有条件的子阶段排在前面
	static public void ResetPhasePostScript(Phase p){
		if(p.children == null) {
			p.postScript = "";
			return;
		}
		if(p.children.size() == 0)
			p.postScript = "";
		else if(p.children.size() == 1){
			// A single target starting with ! is written without quotes; any other is quoted, so
			// P2 becomes 'P2'.
			if(p.children.get(0).postphaseno.startsWith("!"))
				p.postScript = p.children.get(0).postphaseno;
			else
				p.postScript = "'"+p.children.get(0).postphaseno+"'";
		}else{

			// Works on a copy so children can be cleared and refilled with conditional entries
			// first and unconditional ones after, each group in its old order.
			ArrayList<PostScript> pslist = (ArrayList) p.children.clone();
			ArrayList<PostScript> HaveCondition = new ArrayList<PostScript>();
			ArrayList<PostScript> NoCondition = new ArrayList<PostScript>();
			p.children.clear();
			for(int i=0;i<pslist.size();i++){
				if(pslist.get(i) != null
					&& pslist.get(i).action !=null 
					&& !pslist.get(i).action.equals("")){
					HaveCondition.add(pslist.get(i));
				}else{
					NoCondition.add(pslist.get(i));
				}
			}
			for(int i=0;i<HaveCondition.size();i++){
				p.children.add(HaveCondition.get(i));
			}
			for(int i=0;i<NoCondition.size();i++){
				p.children.add(NoCondition.get(i));
			}
			
			// The last child becomes the innermost else target and each earlier child wraps the
			// text in IF(action,'target',...). Children a→2, b→3 and an unconditional 4 give
			// IF(a,'2',IF(b,'3','4')).
			String sPostScript = "'"+p.children.get(p.children.size() - 1).postphaseno+"'";
			for(int t=p.children.size() - 2;t>=0;t--){
				sPostScript = "IF("+p.children.get(t).action+",'"+p.children.get(t).postphaseno+"',"+sPostScript+")";
			}
			p.postScript = sPostScript; 
		}
		// A lone empty target would leave two bare quotes, so it is stored as an empty script
		// instead.
		if(p.postScript.equals("''")) p.postScript = "";
	}
	
	static public void AddPhasePostScript(DefaultEdge edge, DefaultGraphCell source, DefaultGraphCell target,String flowno){
		if(source == null || target == null){
			return;
		}
		String sSourceValue = getPhaseNoByCell(source);
		String sTargetValue = getPhaseNoByCell(target);
		// Edges that touch a cell without a phase number are ignored.
		if(sSourceValue.equals("") || sTargetValue.equals("")){
			return;
		}
		
		Phase p = getPhase(flowno,sSourceValue);
		// A source phase that is not cached yet is created with empty scripts and added to the
		// cache.
		if(p == null) {
			p = new Phase();
			p.flowNo = flowno;
			p.phaseNo = sSourceValue;
			phases.add(p);
		}

		PostScript ps = new PostScript();
		ps.action = "";
		// A leading @ on the target number is dropped before the target is stored.
		if(sTargetValue.substring(0, 1).equals("@")){
			ps.postphaseno = sTargetValue.substring(1);
		}else ps.postphaseno = sTargetValue;
		ps.sortno = getMaxSortNo(p.children);
		if(p.children == null){
			p.children = new ArrayList<PostScript>();
		}
		p.children.add(ps);
		//reset postscript
		ResetPhasePostScript(p);
	}
	
	static public String getSerialNoByCell(DefaultGraphCell cell){
		JGraphpadBusinessObject obj = (JGraphpadBusinessObject) cell.getUserObject();
		String sSerialno = obj.getProperty("serialno") == null?"":obj.getProperty("serialno").toString(); 
		return sSerialno;
	}
	
	/**
	 * Returns one more than the highest numeric sort number, with null or empty counted as 0, so
	 * sort numbers 1 and 3 give 4 and a null list gives 1.
	 */
	static private String getMaxSortNo(ArrayList<PostScript> pslist){
		int max = 0;
		if(pslist == null) return "1";
		for(int i=0;i<pslist.size();i++){
			String sCurSortNo = pslist.get(i).sortno == null ? "" : pslist.get(i).sortno;
			sCurSortNo = sCurSortNo.equals("")?"0":sCurSortNo;
			int iCurSortNo = Integer.parseInt(sCurSortNo);
			if(iCurSortNo > max) max = iCurSortNo;
		}
		return String.valueOf(max + 1);

	}
	
	/**
	 * Parses a sample script without IF( and prints the resulting single entry.
	 */
	public static void main(String args[]){
		ArrayList<PostScript> list = new ArrayList<PostScript>();
		String str = "!审批流程.发回阶段(#ObjectNo,#SerialNo)";
		try {
			list = AnalysePostScript(str);
			for(int i=0;i<list.size();i++){
				PostScript po = list.get(i);
				System.out.println("po"+i+".sortno:"+po.sortno);
				System.out.println("po"+i+".action:"+po.action);
				System.out.println("po"+i+".postphaseno:"+po.postphaseno);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

}
