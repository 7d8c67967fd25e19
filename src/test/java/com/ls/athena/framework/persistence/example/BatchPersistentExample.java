/*
 * Demo that creates a CUSTOMER table in an H2 in-memory database, sends five single-row inserts
 * through a BatchPersistentProcessor with queue count 3 and a 500 ms interval, stops it, then
 * polls until four rows exist and prints them.
 */
package com.ls.athena.framework.persistence.example;

import com.ls.athena.core.MessageContext;
import com.ls.athena.framework.persistence.api.PersistentObject;
import com.ls.athena.framework.persistence.processor.BatchPersistentProcessor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class BatchPersistentExample {

	private static final String INSERT = "INSERT INTO CUSTOMER VALUES(?, ?)";

	public static void main(String[] args) throws Exception {
		// Only fills in the URL when none was given; DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive after connections close, so other connections see this table.
		if (System.getProperty("athena.jdbc.url") == null) {
			System.setProperty("athena.jdbc.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
		}
		Connection connection = DriverManager.getConnection(System.getProperty("athena.jdbc.url"));
		connection.createStatement().execute("CREATE TABLE CUSTOMER(ID INT, NAME VARCHAR(20))");

		BatchPersistentProcessor processor = new BatchPersistentProcessor();
		processor.setPoolName("example");
		processor.setQueueCount(3);
		processor.setInterval(500);
		processor.start();
		process(processor, null, 1, "Ann");
		process(processor, null, 2, "Bob");
		process(processor, "c3", 3, "Cid");
		process(processor, "d4", 4, "Dee");
		// Repeats key c3; keyed rows for the same SQL held in one batch keep only the last, hence
		// the wait for four rows.
		process(processor, "c3", 3, "Cy");
		processor.stop();

		// Writes may finish after stop returns, so this polls for up to 10 seconds.
		long deadline = System.currentTimeMillis() + 10000;
		while (count(connection) < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM CUSTOMER ORDER BY ID");
		while (rows.next()) {
			System.out.println(rows.getInt(1) + " " + rows.getString(2));
		}
		connection.close();
	}

	private static void process(BatchPersistentProcessor processor, String key, int id, String name) throws Exception {
		PersistentObject obj = new PersistentObject("athena", INSERT, new Object[] {id, name});
		obj.setKey(key);
		MessageContext context = new MessageContext();
		context.setContent(obj);
		processor.process(context);
	}

	private static int count(Connection connection) throws Exception {
		ResultSet result = connection.createStatement().executeQuery("SELECT COUNT(*) FROM CUSTOMER");
		result.next();
		return result.getInt(1);
	}
}
