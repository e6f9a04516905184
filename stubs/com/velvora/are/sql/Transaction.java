/*
 * Stand-in for com.velvora.are.sql.Transaction of the maker's ARE runtime: queries over a JDBC connection.
 */
package com.velvora.are.sql;

import java.sql.Connection;
import java.sql.ResultSet;

public class Transaction {
	public static int iChange = 0;
	public static int iDebugMode = 0;
	public Connection conn;

	public Transaction(Connection conn) {
		this.conn = conn;
	}

	public Connection getConnection() {
		return conn;
	}

	public ASResultSet getASResultSet(String sql) throws Exception {
		return new ASResultSet(conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql));
	}
}
