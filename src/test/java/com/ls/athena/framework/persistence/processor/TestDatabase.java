/*
 * Shared JDBC helpers for the processor tests: open a wiped database and run setup statements,
 * render a query as text, poll until a query shows the expected rows, and wrap content in a
 * MessageContext.
 */
package com.ls.athena.framework.persistence.processor;

import static org.junit.Assert.assertEquals;

import com.ls.athena.core.MessageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

class TestDatabase {

	static Connection open(String url, String... statements) throws SQLException {
		Connection connection = DriverManager.getConnection(url);
		try (Statement statement = connection.createStatement()) {
			// Named in-memory databases outlive connections, so tables and aliases from an earlier
			// test are dropped first.
			statement.execute("DROP ALL OBJECTS");
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
		return connection;
	}

	static String rows(Connection connection, String sql) throws SQLException {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (ResultSet result = connection.createStatement().executeQuery(sql)) {
			while (result.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					row.add(result.getObject(i));
				}
				rows.add(row);
			}
		}
		// List.toString gives e.g. [[1, a], [2, b]] for two rows and [] for none, the form the
		// tests compare against.
		return rows.toString();
	}

	static void awaitRows(Connection connection, String sql, String expected) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!expected.equals(rows(connection, sql)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// Asserting once more after the 10-second deadline shows the actual rows on failure.
		assertEquals(expected, rows(connection, sql));
	}

	static MessageContext context(Object content) {
		MessageContext context = new MessageContext();
		context.setContent(content);
		return context;
	}
}
