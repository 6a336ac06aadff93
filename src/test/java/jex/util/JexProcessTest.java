/*
 * Runs the configured process "utilecho" with MSG set to "hello", then checks its exit code and
 * its captured output.
 */
package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JexProcessTest {

	@Test
	void configuredCommandWithAParameter() throws Exception {
		// process/utilecho of util.xml: echo util %MSG%
		JexProcess process = JexProcess.getJexProcess("utilecho");
		process.setParameter("MSG", "hello");
		assertEquals(0, process.execute(10000));
		// The captured output keeps the newline that echo prints.
		assertEquals("util hello\n", process.getOutputString());
	}
}
