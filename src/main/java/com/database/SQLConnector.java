/*
 * Keeps one shared Transaction in a static field. getConn opens it lazily on first use, and
 * reopens it when its JDBC connection is found closed, after making sure ARE is initialised.
 * open() turns auto-commit off, so callers must commit or roll back themselves. setConn swaps in
 * another transaction, and the next getConn after CloseConn reopens.
 */
package com.database;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

/**
 * SQLConnector.java
 */
public class SQLConnector {
	
	//数据库连接相关信息

	private static Transaction Sqlca = null;


	/**
	 * 打开数据库连接
	 */
	private static void open() throws Exception {
		if (!ARE.isInitOk())
			ARE.init();
		
		String sDBChange = "2";
		// 定义SQL操作运行模式
		String sTransDebugMode = "0";
		// 定义初始SQL连接
		Transaction.iChange = Integer.valueOf(sDBChange).intValue();
		Transaction.iDebugMode = Integer.valueOf(sTransDebugMode).intValue();
		// 创建连接
		Sqlca = new Transaction(ARE.getDBConnection("als"));
		// Turning auto-commit off means no statement run through this transaction takes effect
		// until the caller commits.
		Sqlca.getConnection().setAutoCommit(false);

	}
	
	/**
	 * 获得数据库连接
	 */
	public static Transaction getConn() throws Exception {
		if (Sqlca == null)
			open();
		else {
			// A closed connection is replaced, not reused, so a CloseConn call never leaves later
			// getConn callers without a connection.
			if (Sqlca.getConnection().isClosed()) {
				System.out.println ("======");
				open();
			}
		}
		return Sqlca;

	}
	
	/**
	 * 设置数据库连接
	 */
	public static void setConn(Transaction Sqlca_) throws Exception {
		Sqlca = Sqlca_;

	}

	/**
	 * 关闭数据库连接
	 */
	public static void CloseConn() throws Exception {
		Sqlca.getConnection().close();
	}


}
