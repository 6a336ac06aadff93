/*
 * Checks that the SVC_BIZ connection fails over from a dead target to a live one. The two-argument
 * execute with true must throw a JexBIZException with code JEXN0000001. The plain execute must
 * return the echo from 127.0.0.1.
 */
package jex.resource.cci.imo.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.JexTestWebApp;
import jex.biz.svc.SvcData;
import jex.exception.JexBIZException;
import jex.resource.cci.JexConnection;

class JexBIZConnectionTest {
	@Test
	void failsOverFromADeadTarget() throws Exception {
		JexTestWebApp.start();
		JexContext context = JexContext.getJexContext();
		try {
			// resource/spec/SVC_BIZ: http/SVC_DEAD,SVC_WEB, failover
			JexConnection biz = (JexConnection) context.getJexResourceManager().getResource("SVC_BIZ");
			JexBIZException e = assertThrows(JexBIZException.class, () -> biz.execute(SvcData.of(SvcData.SVC_ECHO.class, "x"), true));
			assertEquals("JEXN0000001", e.getCode());
			assertTrue(((SvcData) biz.execute(SvcData.of(SvcData.SVC_ECHO.class, "x"))).out().startsWith("echo:x:127.0.0.1:"));
		} finally {
			// Closing the context in finally releases it even when an assertion above fails.
			context.close();
		}
	}
}
