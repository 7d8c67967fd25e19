// Stands in for the maker's platform library com.ls.pf.base, which no registry serves.
package com.ls.pf.base.common.persistence.engine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PersistentEngine {

	private final String url;
	private Connection connection;

	public PersistentEngine(String alias) {
		this.url = System.getProperty(alias + ".jdbc.url");
	}

	public void beginTransaction() throws SQLException {
		connection = DriverManager.getConnection(url);
		connection.setAutoCommit(false);
	}

	public void execute(String sql, Object[][] params) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (Object[] row : params) {
				for (int i = 0; i < row.length; i++) {
					statement.setObject(i + 1, row[i]);
				}
				statement.addBatch();
			}
			statement.executeBatch();
		}
	}

	public void commit() throws SQLException {
		try {
			connection.commit();
		} finally {
			connection.close();
		}
	}

	public void rollback() throws SQLException {
		try {
			connection.rollback();
		} finally {
			connection.close();
		}
	}
}
