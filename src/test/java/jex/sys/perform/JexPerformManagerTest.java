/*
 * Runs services through performers that JexPerformManager looks up by id. SVC_HTTP and SVC_HTTPC
 * call the in-process test web app, and SVC_EJB goes through the looked-up bean. The SVC_HTTPC
 * performer is also cast to JexAbstractPerform so its encryptJexData and decryptJexData can be
 * called directly, without any transport.
 */
package jex.sys.perform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.JexTestWebApp;
import jex.biz.svc.SvcData;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;

class JexPerformManagerTest {
	@Test
	void httpPerformersRunTheServiceInThePeerWebAppPlainAndEncrypted() throws Exception {
		// The HTTP performers need the peer web app running before performService is called.
		JexTestWebApp.start();
		for (String target : new String[] { "SVC_HTTP", "SVC_HTTPC" })
			assertTrue(((SvcData) JexTaskUtil.performService(target, SvcData.of(SvcData.SVC_ECHO.class, "x"))).out().startsWith("echo:x:127.0.0.1:"), target);
		// what SVC_HTTPC sends: the attributes and the encrypted items, no plain item
		String json = JexDomainUtil.toJSONString(((JexAbstractPerform) JexPerformManager.getJexPerform("SVC_HTTPC")).encryptJexData(SvcData.of(SvcData.SVC_ECHO.class, "secret")));
		assertTrue(json.contains("\"_ENC_ID_\":\"SVC_KEY\"") && json.contains("_ENC_DATA_"), json);
		// The plain item value must not appear anywhere in the encrypted JSON.
		assertFalse(json.contains("secret"), json);
	}

	/** A payload that fails to decrypt is an error; a reply sent plain comes back as it is. */
	@Test
	void decryptFailsOnABadPayloadOnly() throws Exception {
		JexAbstractPerform perform = (JexAbstractPerform) JexPerformManager.getJexPerform("SVC_HTTPC");
		SvcData bad = SvcData.of(SvcData.SVC_ECHO.class, "x");
		// Setting both encryption attributes by hand makes decryptJexData treat the data as
		// encrypted, so the unreadable payload makes it throw.
		bad.setAttribute(JexAbstractPerform.KEY_JEX_DATA_ENC_ID, "SVC_KEY");
		bad.setAttribute(JexAbstractPerform.KEY_JEX_DATA_ENC_DATA, "not a payload");
		assertThrows(RuntimeException.class, () -> perform.decryptJexData(bad));
		// Without those attributes, decryptJexData hands the data back with its item "x"
		// unchanged.
		SvcData plain = SvcData.of(SvcData.SVC_ECHO.class, "x");
		assertEquals("x", ((SvcData) perform.decryptJexData(plain)).in());
	}

	@Test
	void ejbPerformerRunsTheServiceThroughTheLookedUpBean() throws Exception {
		// The third field is null here, where the HTTP runs carry 127.0.0.1.
		assertEquals("echo:x:null", ((SvcData) JexTaskUtil.performService("SVC_EJB", SvcData.of(SvcData.SVC_ECHO.class, "x"))).out());
	}
}
