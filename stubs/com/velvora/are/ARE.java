/*
 * Stand-in for the ARE runtime of com.velvora.are (the maker's database layer), which is not
 * served: it hands on to the H2 database (JDBC) named in database.properties (com.basic.Const)
 * and creates the tables of schema.sql where they are missing.
 */
package com.velvora.are;

import com.basic.Const;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;

public class ARE {
	private static boolean initOk = false;

	public static boolean isInitOk() {
		return initOk;
	}

	public static void init() {
		initOk = true;
	}

	/**
	 * 打开数据库连接（连接池名不区分，都指向database.properties中的数据库）
	 */
	public static Connection getDBConnection(String pool) throws Exception {
		Connection conn = DriverManager.getConnection(Const.DBDatabase, Const.DBUser, Const.DBPass);
		RunScript.execute(conn, new InputStreamReader(ARE.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
		return conn;
	}
}
