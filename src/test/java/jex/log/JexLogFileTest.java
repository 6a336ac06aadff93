package jex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.sys.info.service.JexServiceInfo;
import jex.util.config.impl.JexXMLConfig;

/** File logs from the logs/rule entries of util.xml (log files under target/util/log). */
class JexLogFileTest {
	private static final File DIR = new File(System.getProperty("JEX_HOME"), "../../../target/util/log");

	/** Waits (bounded) until a line holding token shows up in the file; returns that line. */
	private static String line(File f, String token) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (f.exists())
				for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
					if (s.contains(token))
						return s;
			Thread.sleep(100);
		}
		throw new AssertionError(token + " not in " + f);
	}

	@Test
	void patternFieldsReachTheFiles() throws Exception {
		String token = "line-" + System.nanoTime();
		JexContext context = JexContext.getJexContext();
		try {
			context.setAttribute("UTIL_ATT", "att1");
			// %C %M %F %L name the first caller frame outside the jex packages: here Optional.ifPresent
			Optional.of(token).ifPresent(JexLogFactory.getLogger("utilline", JexLogFileTest.class)::debug);
			assertTrue(line(new File(DIR, "line.log"), token).matches("\\d{8}\\|att1\\|DEBUG\\|Optional\\.ifPresent\\(Optional\\.java:\\d+\\)\\|"
					+ Thread.currentThread().getName() + "\\|\\d{1,3}\\|" + token), "pattern line");

			// the asynchronous handler formats on the caller thread and writes that text once
			JexLogFactory.getLogger("utilasync", JexLogFileTest.class).info(token);
			assertEquals("[INFO] " + token, line(new File(DIR, "async.log"), token));

			// a file per service of the current context
			JexContext.getJexContext(new JexServiceInfo(null, new JexXMLConfig("<jex id=\"UTILSVC\"/>")), null);
			JexLogFactory.getLogger("utilsvc", JexLogFileTest.class).info(token);
			assertEquals(token, line(new File(DIR, "svc/UTILSVC.log"), token));
		} finally {
			JexContext.closeJexContext();
		}
	}

	/** A record logged through a pattern that names the caller keeps its own exception and parameters. */
	@Test
	void callerPatternKeepsTheRecordsExceptionAndParameters() {
		LogRecord record = new LogRecord(Level.FINER, "record-" + System.nanoTime());
		IllegalStateException real = new IllegalStateException("real");
		Object[] params = { "p" };
		record.setThrown(real);
		record.setParameters(params);
		JexLogFactory.getLogger("utilline", JexLogFileTest.class).debug(record);
		assertSame(real, record.getThrown());
		assertSame(params, record.getParameters());
	}

	@Test
	void ruleWithoutAHandlerLogsNothing() {
		// utilnohandler names a parent but no handler: it gets no logger, and start-up still links the other rules
		assertFalse(JexLogFactory.getLogger("utilnohandler", JexLogFileTest.class).isInfo());
	}

	@Test
	void rollsAtTheSizeLimit() throws Exception {
		for (String s : new String[] { "roll.0.log", "roll.1.log" })
			new File(DIR, s).delete();
		JexLogger log = JexLogFactory.getLogger("utilroll", JexLogFileTest.class);
		String text = "x".repeat(1000);
		for (int i = 0; i < 1100; i++)
			log.info(text);
		log.info("last");
		// logSize="1" is 1 MB, logCount="2" keeps two generations
		assertTrue(new File(DIR, "roll.1.log").length() >= 1000 * 1000);
		assertTrue(new File(DIR, "roll.0.log").length() < 1024 * 1024);
		assertEquals("last", line(new File(DIR, "roll.0.log"), "last"));
	}

	@Test
	void dynamicFileRaisesTheLevel() throws Exception {
		File dynamic = new File(System.getProperty("JEX_HOME"), "config/jex.log.dynamic.xml");
		JexLogger log = JexLogFactory.getLogger("utildyn", JexLogFileTest.class);
		JexContext context = JexContext.getJexContext();
		try {
			context.setAttribute("_BIZ_USR_ID_", "utiluser");
			assertFalse(log.isDebug());
			Files.writeString(dynamic.toPath(), "<jex><logs><dynamic><user><utiluser>DEBUG</utiluser></user></dynamic></logs></jex>");
			// JexFileMonitor sees a new file within a second, a changed one within 30 s
			for (int i = 0; i < 400 && !log.isDebug(); i++)
				Thread.sleep(100);
			assertTrue(log.isDebug());
			String token = "dyn-" + System.nanoTime();
			log.debug(token);
			assertEquals("DEBUG " + token, line(new File(DIR, "dyn.log"), token));
		} finally {
			dynamic.delete();
			JexContext.closeJexContext();
		}
	}
}
