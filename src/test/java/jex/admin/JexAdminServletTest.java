/*
 * Posts a form field q holding JSON to /jex/admin and checks that a known command id runs, that an
 * unknown one is reported in a header, and that GET is refused.
 */
package jex.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.JexTestWebApp;

/** /jex/admin runs jex.admin.cmd.AdminCmd_<id> (the test brings AdminCmd_WEB_ECHO). */
class JexAdminServletTest {
	static Object[] admin(String q) throws Exception {
		// URL-encoding keeps the JSON's braces and quotes intact inside the form body.
		return JexTestWebApp.call("POST", "/jex/admin", Map.of("Content-Type", "application/x-www-form-urlencoded"),
				("q=" + URLEncoder.encode(q, "UTF-8")).getBytes("UTF-8"));
	}

	@Test
	void runsACommandById() throws Exception {
		assertEquals("admin:1", admin("{\"id\":\"WEB_ECHO\",\"v\":1}")[1]);
		// For an unknown id, element 2 (the header map) carries JEX_STATE 502.
		assertEquals(List.of("502"), ((Map<?, ?>) admin("{\"id\":\"WEB_NONE\"}")[2]).get("JEX_STATE"));
		// GET is answered 403.
		assertEquals(403, JexTestWebApp.call("GET", "/jex/admin", null, null)[0]);
	}
}
