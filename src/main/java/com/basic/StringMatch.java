/*
 * String helpers: first regex match, literal replace-all, and array membership by equals.
 */
package com.basic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMatch{
	public static String getContent(String Body,String ReguPattern) throws Exception{
		String sResult="";
		Pattern p = Pattern.compile(ReguPattern);
		Matcher m = p.matcher(Body);
		if(m.find()){
			// group(0) is the whole match; the result stays empty when nothing matches.
			sResult = m.group(0);
		}
		return sResult;
	}
	/**
	 * 字符替换
	 * @param strOriginal
	 * @param strOld
	 * @param strNew
	 * @return
	 */
	public static String replace(String strOriginal,String strOld,String strNew) {
	    StringBuffer strBuffer = new StringBuffer(strOriginal);
	    int i = 0;
	    while ((i = strOriginal.indexOf(strOld, i)) >= 0) {
	      strBuffer.delete(i, i+strOld.length()); 
	      strBuffer.insert(i, strNew);
	      // Searching resumes after the inserted text, so a replacement containing strOld is not
	      // replaced again: replace("a","a","aa") gives "aa".
	      i += strNew.length();
	      strOriginal = strBuffer.toString(); 
	    }
	    return strOriginal;
	  }
	/**
	 * 判断字符串数组中是否包含字符串
	 * @param arr
	 * @param str
	 * @return
	 */
	public static boolean isStrInArr(String[] arr,String str){
		if(arr==null)return false;
		for(int i=0;i<arr.length;i++){
			// A null str never matches, because equals(null) is false.
			if(arr[i].equals(str))
				return true;
		}
		return false;
	}
}
