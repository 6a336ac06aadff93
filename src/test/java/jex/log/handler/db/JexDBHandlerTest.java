/*
 * Exercises the database log handlers. DBT_SYNC writes error-log rows into JEX_TRSC_ERR_LOG or
 * passes them to its backup logger, whose Capture handler keeps the messages. DBT_ASYNC writes a
 * backup file under target/dbt-async while the table is gone and replays it later. Rows are read
 * back by UUID.
 */
package jex.log.handler.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.biz.db.DBT;
import jex.log.JexLogFactory;
import jex.log.JexLogHandler;
import jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In;

/** The database log handlers of db.xml (loggers DBT_SYNC and DBT_ASYNC) on the shipped log.sql tables. */
class JexDBHandlerTest {

	/** Handler of the backup logger DBT_BACKUP: keeps the messages. */
	public static class Capture extends JexLogHandler {
		/**
		 * Static so the configured handler instance and the test see one list. It is never
		 * cleared, so assertions look for a unique uuid.
		 */
		static final List<String> LINES = new CopyOnWriteArrayList<String>();

		public void initiation(Map<String, String> attribute) {
		}

		public void publish(LogRecord record) {
			LINES.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	}

	@BeforeAll
	static void schema() throws Exception {
		DBT.schema();
	}

	@AfterEach
	void tearDown() {
		JexContext.closeJexContext();
	}

	private static JexDBLogRecord record(String uuid, String target) {
		// The constructor argument names the target resource; "NOPE" makes the write fail.
		DJEX_TRSC_ERR_LOG_C01In in = new DJEX_TRSC_ERR_LOG_C01In(target);
		in.setUuid(uuid);
		in.setTrscKindCd("SVC");
		in.setImgLog("image " + uuid);
		return new JexDBLogRecord(null, in);
	}

	private static List<String> images(String uuid) throws Exception {
		return DBT.column("select IMG_LOG from JEX_TRSC_ERR_LOG where UUID = ?", uuid);
	}

	@Test
	void syncHandlerWritesOrHandsTheRowToItsBackupLogger() throws Exception {
		// nanoTime keeps uuids distinct, since rows stay in the table between runs.
		String uuid = "S" + System.nanoTime();
		JexLogFactory.getLogger("DBT_SYNC", getClass()).info(record(uuid, "DBT"));
		assertEquals("[image " + uuid + "]", images(uuid).toString());
		// no resource NOPE_SYSTEM: the row goes to DBT_BACKUP as JSON
		JexLogFactory.getLogger("DBT_SYNC", getClass()).info(record(uuid + "X", "NOPE"));
		assertTrue(Capture.LINES.stream().anyMatch(l -> l.contains("image " + uuid + "X")), Capture.LINES.toString());
	}

	@Test
	void asyncHandlerRequeuesItsBackupFileOnceTheTableIsBack() throws Exception {
		// Without the table, the async inserts fail and the handler falls back to a backup file;
		// lock_timeout bounds the wait for the drop.
		DBT.run("set lock_timeout = '10s'; drop table JEX_TRSC_ERR_LOG");
		String uuid = "A" + System.nanoTime();
		JexLogFactory.getLogger("DBT_ASYNC", getClass()).info(record(uuid, "DBT"));
		Path backup = null;
		// Polls every 100 ms, up to 30 s.
		for (int i = 0; i < 300 && backup == null; i++, Thread.sleep(100))
			backup = backupFile(uuid);
		assertTrue(backup != null, "no backup file");
		// Recreates the tables; the row must then appear and the backup file be deleted.
		DBT.run("log.sql");
		for (int i = 0; i < 300 && images(uuid).isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("[image " + uuid + "]", images(uuid).toString());
		assertTrue(!Files.exists(backup));
	}

	private static Path backupFile(String uuid) throws Exception {
		File root = new File("target/dbt-async");
		if (!root.exists())
			return null;
		try (Stream<Path> files = Files.walk(root.toPath())) {
			return files.filter(p -> {
				try {
					return Files.isRegularFile(p) && new String(Files.readAllBytes(p)).contains(uuid);
				} catch (Exception e) {
					// A file that vanishes or can't be read during the walk counts as no match
					// instead of aborting the search.
					return false;
				}
			}).findFirst().orElse(null);
		}
	}
}
