/*
 * Checks the test config: the service path is built on the JEX_HOME system property, the class
 * manager class is read, and logs/rule has a default key.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JexSystemConfigTest {
	@Test
	void readsTheTestConfigWithSubstitution() {
		assertEquals(System.getProperty("JEX_HOME") + "/service", JexSystemConfig.get("service", "path"));
		assertEquals("jex.sys.JexDefaultBIZClassManager", JexSystemConfig.get("classmanager", "class"));
		assertTrue(JexSystemConfig.keys("logs/rule").contains("default"));
	}
}
