/*
 * Stand-in for com.velvora.are.sql.ASResultSet of the maker's ARE runtime: a scrollable JDBC result set.
 */
package com.velvora.are.sql;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ASResultSet {
	private ResultSet rs;

	public ASResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(int index) throws SQLException {
		return rs.getString(index);
	}

	public String getString(String name) throws SQLException {
		return rs.getString(name);
	}

	public int getInt(String name) throws SQLException {
		return rs.getInt(name);
	}

	public InputStream getBinaryStream(String name) throws SQLException {
		return rs.getBinaryStream(name);
	}

	public int getRow() throws SQLException {
		return rs.getRow();
	}

	/**
	 * 结果集的总行数，游标留在原处
	 */
	public int getRowCount() throws SQLException {
		int row = rs.getRow();
		rs.last();
		int count = rs.getRow();
		if (row == 0)
			rs.beforeFirst();
		else
			rs.absolute(row);
		return count;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}
}
