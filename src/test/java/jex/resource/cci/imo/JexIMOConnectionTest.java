package jex.resource.cci.imo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.JexTestWebApp;
import jex.biz.net.NetIn;
import jex.biz.net.NetOut;
import jex.util.JexDomainUtil;

/** Messages to a host through the specs of net.xml, answered by the web app's own front doors. */
class JexIMOConnectionTest {

	@BeforeAll
	static void web() throws Exception {
		JexTestWebApp.start();
	}

	@AfterEach
	void tearDown() {
		JexContext.closeJexContext();
	}

	static NetOut call(String spec, String data) throws Exception {
		NetIn in = NetIn.of(spec, "NET_ECHO", data);
		NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(in);
		assertFalse(JexDomainUtil.isError(out), () -> JexDomainUtil.getErrorCode(out) + " " + out.getAttribute("_ERROR_MSG_"));
		assertEquals(in.get("UUID"), out.get("UUID"));
		return out;
	}

	/** Sync socket to the TCP front door TCP1 (JexHttpServletServerSocket), which runs NET_ECHO. */
	@Test
	void socket() throws Exception {
		assertEquals("OK:hello", call("NET_SOCK", "hello").get("DATA"));
	}

	/** HTTP POST of the same frame to the stream servlet (/jex/stream). */
	@Test
	void http() throws Exception {
		assertEquals("OK:over http", call("NET_HTTP", "over http").get("DATA"));
	}

	/** Echo mode: the reply comes from echo/ECHO.NET_IN.json, no host is asked. */
	@Test
	void echo() throws Exception {
		NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(NetIn.of("NET_ECHO", "NET_ECHO", "x"));
		assertEquals("FROM ECHO FILE", out.get("DATA"));
	}
}
