/*
 * Tests BatchPersistentProcessor on a named H2 in-memory database: flushing at the queue count,
 * last keyed row per SQL and key, flushing on stop and by timer, back-off when the pool is behind,
 * interrupts, failed batches and refused content. The SQL function HOLD blocks a pool thread on a
 * latch to keep the pool busy on purpose.
 */
package com.ls.athena.framework.persistence.processor;

import static com.ls.athena.framework.persistence.processor.TestDatabase.awaitRows;
import static com.ls.athena.framework.persistence.processor.TestDatabase.context;
import static com.ls.athena.framework.persistence.processor.TestDatabase.open;
import static com.ls.athena.framework.persistence.processor.TestDatabase.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ls.athena.framework.persistence.api.PersistentObject;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BatchPersistentProcessorTest {

	private static final String URL = "jdbc:h2:mem:batch;DB_CLOSE_DELAY=-1";
	private static final String INSERT_A = "INSERT INTO A VALUES(?, ?)";
	private static final String INSERT_B = "INSERT INTO B VALUES(?)";
	/**
	 * HOLD calls hold below, so this insert stalls its pool thread until release is counted down
	 * or 10 seconds pass.
	 */
	private static final String INSERT_HELD = "INSERT INTO B VALUES(HOLD(?))";
	private static final String SELECT_A = "SELECT * FROM A ORDER BY ID";
	private static final String SELECT_B = "SELECT * FROM B ORDER BY ID";

	/**
	 * Static because H2 calls hold statically; tests using HOLD set a fresh latch before start.
	 */
	private static CountDownLatch release;

	private Connection connection;
	private BatchPersistentProcessor processor = new BatchPersistentProcessor();

	public static int hold(int value) throws InterruptedException {
		release.await(10, TimeUnit.SECONDS);
		return value;
	}

	@Before
	public void setUp() throws Exception {
		// Set before each test because system properties are shared with the other test class,
		// which points the same alias at its own database.
		System.setProperty("athena.jdbc.url", URL);
		connection = open(URL, "CREATE TABLE A(ID INT, NAME VARCHAR(20))", "CREATE TABLE B(ID INT)",
				"CREATE ALIAS HOLD FOR \"" + getClass().getName() + ".hold\"");
		// A one-minute timer can't fire during a test, so writes come only from the queue count or
		// stop.
		processor.setInterval(60000);
	}

	@After
	public void tearDown() throws Exception {
		connection.close();
	}

	private static PersistentObject row(String sql, String key, Object... values) {
		PersistentObject obj = new PersistentObject("athena", sql, values);
		obj.setKey(key);
		return obj;
	}

	@Test
	public void fullQueueIsWrittenWithoutWaitingForTheTimer() throws Exception {
		processor.setQueueCount(5);
		processor.start();
		processor.process(context(row(INSERT_A, null, 1, "a")));
		// One row plus 1, 2 and 1 more makes five, reaching the queue count of 5, so the rows are
		// written before stop.
		processor.process(context(new Object[] {row(INSERT_B, null, 10), new PersistentObject("athena", INSERT_A, new Object[][] {{2, "b"}, {3, "c"}}),
				row(INSERT_B, null, 11)}));
		awaitRows(connection, SELECT_A, "[[1, a], [2, b], [3, c]]");
		awaitRows(connection, SELECT_B, "[[10], [11]]");
		processor.stop();
	}

	@Test
	public void keyedRowsKeepTheLastRowPerSqlAndKey() throws Exception {
		processor.start();
		// k1 appears twice for INSERT_A, so only (1, c) survives; the same key under INSERT_B is a
		// separate entry.
		processor.process(context(new Object[] {row(INSERT_A, "k1", 1, "a"), row(INSERT_A, "k2", 2, "b"), row(INSERT_A, "k1", 1, "c"),
				row(INSERT_B, "k1", 5)}));
		processor.stop();
		awaitRows(connection, SELECT_A, "[[1, c], [2, b]]");
		awaitRows(connection, SELECT_B, "[[5]]");
	}

	@Test
	public void stopAndTimerWriteHeldRows() throws Exception {
		processor.start();
		processor.process(context(row(INSERT_B, null, 1)));
		assertEquals("[]", rows(connection, SELECT_B));
		processor.stop();
		awaitRows(connection, SELECT_B, "[[1]]");

		// A second processor with a 100 ms interval shows the timer writing without a stop call.
		BatchPersistentProcessor timed = new BatchPersistentProcessor();
		timed.setInterval(100);
		timed.start();
		timed.process(context(row(INSERT_B, null, 2)));
		awaitRows(connection, SELECT_B, "[[1], [2]]");
		timed.stop();
	}

	@Test
	public void disposingThreadBacksOffWhenThePoolIsBehind() throws Exception {
		release = new CountDownLatch(1);
		processor.setThreadCount(1);
		processor.setMultiple(1);
		processor.setQueueCount(1);
		processor.setSleepTime(1000);
		processor.start();
		// The single thread blocks in HOLD on this batch, so later batches wait in the pool queue;
		// the second hand-off must be quick and the third must sleep the 1000 ms back-off.
		processor.process(context(row(INSERT_HELD, null, 1)));
		long second = System.nanoTime();
		processor.process(context(row(INSERT_HELD, null, 2)));
		long third = System.nanoTime();
		processor.process(context(row(INSERT_HELD, null, 3)));
		long end = System.nanoTime();
		// Released only after the timings are taken, so the held insert can't drain the queue
		// early.
		release.countDown();
		assertTrue(TimeUnit.NANOSECONDS.toMillis(third - second) < 1000);
		assertTrue(TimeUnit.NANOSECONDS.toMillis(end - third) >= 1000);
		awaitRows(connection, SELECT_B, "[[1], [2], [3]]");
		processor.stop();
	}

	@Test
	public void interruptedBackOffStillHandsOnTheOtherBatches() throws Exception {
		release = new CountDownLatch(1);
		processor.setThreadCount(1);
		// Three SQL strings make three batches at stop; the held one keeps the single thread busy
		// so later hand-offs back off, and the interrupt set before stop cuts that short while
		// both other batches must still be written.
		processor.setMultiple(0);
		processor.start();
		processor.process(context(new Object[] {row(INSERT_HELD, null, 1), row(INSERT_A, null, 2, "b"), row(INSERT_B, null, 3)}));
		Thread.currentThread().interrupt();
		processor.stop();
		release.countDown();
		awaitRows(connection, SELECT_A, "[[2, b]]");
		awaitRows(connection, SELECT_B, "[[1], [3]]");
	}

	@Test
	public void failedBatchDoesNotStopThePool() throws Exception {
		processor.setThreadCount(1);
		processor.setQueueCount(1);
		processor.start();
		// Table MISSING doesn't exist, so this batch fails on the only pool thread, which must
		// still write the next one.
		processor.process(context(row("INSERT INTO MISSING VALUES(?)", null, 1)));
		processor.process(context(row(INSERT_B, null, 2)));
		awaitRows(connection, SELECT_B, "[[2]]");
		processor.stop();
	}

	@Test
	public void otherContentIsNotQueued() throws Exception {
		processor.start();
		// Content that isn't persistence objects is refused with false.
		assertFalse(processor.process(context("text")));
		processor.stop();
	}
}
