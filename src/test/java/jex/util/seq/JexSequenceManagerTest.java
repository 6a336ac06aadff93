/*
 * Exercises the sequences configured in db.xml. The schema is created once before all tests, and
 * the JexContext is closed after each test. Each of four sequence types must count up by one and
 * format its sub-sequence to the configured length. Two vendor ids must resolve to their
 * vendor-specific classes.
 */
package jex.util.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.biz.db.DBT;
import jex.util.seq.impl.JexDBInfoMixSEQ;
import jex.util.seq.impl.JexDBNotFunctionDB2Seq;

/** The sequences of db.xml; db and dbnf run on the shipped sequence.sql through the system connection. */
class JexSequenceManagerTest {

	@BeforeAll
	static void schema() throws Exception {
		DBT.schema();
	}

	@AfterEach
	void tearDown() {
		// Closes the context after each test so the next test does not reuse it.
		JexContext.closeJexContext();
	}

	@Test
	void eachTypeCountsUp() {
		for (String id : new String[] { "DBT_MEM", "DBT_FILE", "DBT_FUNC", "DBT_NF" }) {
			JexSequence seq = JexSequenceManager.getSeq(id);
			int first = seq.getSeq();
			assertEquals(first + 1, seq.getSeq(), id);
			String sub = seq.getSeqFormat("A");
			assertEquals(seq.getLength(), sub.length(), id);
			// The formatted value is zero-padded to getLength. If getSeqFormat("A") returns
			// "0007", parseInt gives 7, so the next getSeq("A") must return 8.
			assertEquals(Integer.parseInt(sub) + 1, seq.getSeq("A"), id);
		}
	}

	@Test
	void vendorPicksTheVariant() {
		assertTrue(JexSequenceManager.getSeq("DBT_IFX") instanceof JexDBInfoMixSEQ);
		assertTrue(JexSequenceManager.getSeq("DBT_DB2") instanceof JexDBNotFunctionDB2Seq);
	}
}
