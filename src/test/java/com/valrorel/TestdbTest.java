/*
 * Runs test.testdb's main on freshly loaded data and checks that Fields0 holds the first column as
 * quoted, comma-joined values, here 'P2','P1'.
 */
package com.valrorel;

import static org.junit.Assert.*;

import org.junit.Test;

import test.testdb;

/**
 * test.testdb：产品与机构的查询，收集第一列
 */
public class TestdbTest {

	@Test
	public void collectsTheIdsOfTheQuery() throws Exception {
		TestData.load();
		testdb.main(new String[0]);
		assertEquals("'P2','P1'", testdb.Fields0);
	}
}
