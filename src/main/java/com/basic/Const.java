/*
 * Holds database settings read from the properties file once, when the class initialises, plus
 * fixed group layout sizes in pixels-like integers.
 */
package com.basic;

/**
 * 系统常量控制
 */
public class Const {
	//系统DBServer地址
	public static String DBServer=Config.readValue("DBServer");
	//系统DBPort端口
	public static String DBPort=Config.readValue("DBPort");
	
	public static String DBDatabase=Config.readValue("DBDatabase");
	
	public static String DBUser=Config.readValue("DBUser");
	
	public static String DBPass=Config.readValue("DBPass");
	
	public static String FlagPath=Config.readValue("FlagPath");
	
	public static int GroupTitleWidth=30;
	
	public static int GoupTitleHeight=200;
	
	public static int GroupBodyWidth=770;
}
