/*
 * Splits a sample nested IF(condition,value,else) script into rows of condition and result and
 * prints them. Each pass keeps the text before the inner IF as one level and then descends into
 * that inner IF.
 */
package com.basic;

import java.util.ArrayList;

public class test_2{
	public static void main(String[] args){
		try {
			String PostScript="IF(#PhaseAction=\"提交审批分发员\",!CBBusinessManage.CBFlowCheck(#SerialNo,#ObjectNo,#ObjectType,0060,3),IF(#PhaseAction=\"退回OPS\",\"0020\",IF(#PhaseAction=\"提交修改\",\"2000\",IF(#PhaseAction=\"提交审批员\",!CBBusinessManage.CBFlowCheck(#SerialNo,#ObjectNo,#ObjectType,0070,3),IF(#PhaseAction=\"退回CB内勤补充\",\"0015\",IF(#PhaseAction=\"提交审批经理审批\",!CBBusinessManage.CBFlowCheck(#SerialNo,#ObjectNo,#ObjectType,0071,3),IF(#PhaseAction=\"提交外勤分析分发员\",\"0053\",\"0055\")))))))";
			ArrayList<String> list=new ArrayList<String>();
			// Drops the leading "IF(" and the final ")".
			String sLeav=PostScript.substring(3,PostScript.length()-1);
			while(sLeav.toUpperCase().indexOf("IF(") > -1){
				// The greedy pattern runs from the first IF( to the last ), so it captures the
				// whole nested tail.
				String sMatch=StringMatch.getContent(sLeav, "[iI][fF]\\([\\w\\W]+\\)");
				list.add(StringMatch.replace(sLeav, sMatch, ""));
				sLeav=sMatch.substring(3,sMatch.length()-1);
			}
			list.add(sLeav);
			// One extra row holds the final else value with an empty condition.
			String[][] arr=new String[list.size()+1][2];
			for(int i=0;i<list.size();i++){
				String sCur=list.get(i);
				int iLength=sCur.length();
				int splitIndex=sCur.indexOf("\",");
				if(i<list.size()-1){
					// The condition keeps its closing quote; the value drops the trailing comma
					// left where the inner IF was removed.
					arr[i][0]=sCur.substring(0,splitIndex+1);
					arr[i][1]=sCur.substring(splitIndex+2,iLength-1);
				}else{
					arr[i][0]=sCur.substring(0,splitIndex+1);
					int splitIndex2=sCur.indexOf("\",",splitIndex+2);
					// For the innermost text #PhaseAction="...","0053","0055", the value is "0053"
					// with quotes and the next row gets 0055 once its quotes are stripped.
					arr[i][1]=sCur.substring(splitIndex+2,splitIndex2+1);
					arr[i+1][0]="";
					arr[i+1][1]=sCur.substring(splitIndex2+2,iLength);
					
					arr[i+1][1]=StringMatch.replace(arr[i+1][1], "\"", "");
				}
			}
			for(int i=0;i<arr.length;i++){
				System.out.println(arr[i][0]+","+arr[i][1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
