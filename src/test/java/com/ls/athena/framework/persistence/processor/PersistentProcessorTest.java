/*
 * Tests the synchronous PersistentProcessor: each object's rows go in one transaction kept whole
 * or not at all, objects without SQL are skipped, other content returns false, refresh keys reach
 * the refresh processor after commit, and the object's alias picks the database.
 */
package com.ls.athena.framework.persistence.processor;

import static com.ls.athena.framework.persistence.processor.TestDatabase.awaitRows;
import static com.ls.athena.framework.persistence.processor.TestDatabase.context;
import static com.ls.athena.framework.persistence.processor.TestDatabase.open;
import static com.ls.athena.framework.persistence.processor.TestDatabase.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ls.athena.framework.persistence.api.PersistentObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersistentProcessorTest {

	private static final String URL = "jdbc:h2:mem:persistent;DB_CLOSE_DELAY=-1";
	/**
	 * ID is a primary key, so a repeated ID makes a statement fail.
	 */
	private static final String TABLE = "CREATE TABLE T(ID INT PRIMARY KEY, NAME VARCHAR(20))";
	private static final String INSERT = "INSERT INTO T VALUES(?, ?)";
	private static final String SELECT = "SELECT * FROM T ORDER BY ID";

	private Connection connection;

	@Before
	public void setUp() throws Exception {
		System.setProperty("athena.jdbc.url", URL);
		connection = open(URL, TABLE);
	}

	@After
	public void tearDown() throws Exception {
		connection.close();
	}

	@Test
	public void persistsTheRowsOfEachObject() throws Exception {
		PersistentProcessor processor = new PersistentProcessor(null);
		// An Object[][] gives several rows in one object; an Object[] gives one.
		assertTrue(processor.process(context(new PersistentObject("athena", INSERT, new Object[][] {{1, "a"}, {2, "b"}}))));
		// The object with null SQL writes nothing, yet process still returns true and the next
		// object is written.
		assertTrue(processor.process(context(new Object[] {new PersistentObject("athena", null, new Object[] {3, "c"}),
				new PersistentObject("athena", INSERT, new Object[] {4, "d"})})));
		assertFalse(processor.process(context("text")));
		assertEquals("[[1, a], [2, b], [4, d]]", rows(connection, SELECT));
	}

	@Test
	public void failedStatementKeepsNothingOfTheObjectAndThrows() throws Exception {
		try {
			// The second row repeats ID 1; the SQLException reaches the caller and row (1, a) is
			// gone too, so the whole object was rolled back.
			new PersistentProcessor(null).process(context(new PersistentObject("athena", INSERT, new Object[][] {{1, "a"}, {1, "b"}})));
			fail();
		} catch (SQLException expected) {
		}
		assertEquals("[]", rows(connection, SELECT));
	}

	@Test
	public void refreshProcessorReceivesTheKeysAfterCommit() throws Exception {
		final List<Object> refreshed = new ArrayList<Object>();
		PersistentProcessor processor = new PersistentProcessor(context -> refreshed.add(context.getContent()));
		PersistentObject unkeyed = new PersistentObject("athena", INSERT, new Object[] {1, "a"});
		// A refresh key array holding only null is not passed on; the keyed object's array arrives
		// as the same instance, straight after process returns.
		unkeyed.setRefreshKey(new Object[] {null});
		PersistentObject keyed = new PersistentObject("athena", INSERT, new Object[] {2, "b"});
		Object[] keys = {"k2"};
		keyed.setRefreshKey(keys);
		processor.process(context(new Object[] {unkeyed, keyed}));
		assertEquals(1, refreshed.size());
		assertSame(keys, refreshed.get(0));
	}

	@Test
	public void objectAliasChoosesTheDatabase() throws Exception {
		String otherUrl = "jdbc:h2:mem:other;DB_CLOSE_DELAY=-1";
		System.setProperty("other.jdbc.url", otherUrl);
		try (Connection other = open(otherUrl, TABLE)) {
			// The test sets other.jdbc.url and expects the alias other to write there, for both
			// the direct and the batch processor.
			new PersistentProcessor(null).process(context(new PersistentObject("other", INSERT, new Object[] {1, "a"})));
			BatchPersistentProcessor batch = new BatchPersistentProcessor();
			batch.start();
			batch.process(context(new Object[] {new PersistentObject("athena", INSERT, new Object[] {2, "b"}),
					new PersistentObject("other", INSERT, new Object[] {3, "c"})}));
			batch.stop();
			awaitRows(other, SELECT, "[[1, a], [3, c]]");
			awaitRows(connection, SELECT, "[[2, b]]");
		}
	}
}
