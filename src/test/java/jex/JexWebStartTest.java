package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JexWebStartTest {
	@Test
	void getIsRefused() throws Exception {
		Object[] r = JexTestWebApp.call("GET", "/jex/json", null, null);
		assertEquals(405, r[0]);
	}
}
