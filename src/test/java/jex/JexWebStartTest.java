package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.json.JSONObject;

/** The web app's start (web.xml → JexWASContextListener) and its JSON servlet /jex/json. */
class JexWebStartTest {
	static Object[] post(String path, String id, String body) throws Exception {
		return JexTestWebApp.call("POST", path, Map.of("JEX_ID", id), body.getBytes("UTF-8"));
	}

	static Map<?, ?> json(Object[] r, String key) {
		return (Map<?, ?>) JSONObject.fromObject((String) r[1]).get(key);
	}

	@Test
	void runsAServiceByIdOverJson() throws Exception {
		Object[] r = post("/jex/json", "WEB_ECHO", "{\"WEB_ECHO\":{\"IN\":\"x\"}}");
		assertEquals(200, r[0]);
		assertEquals("echo:x", json(r, "WEB_ECHO").get("OUT"));
	}

	@Test
	void unknownIdPollingAndGet() throws Exception {
		// the error data of the error manager, with the message of JexSystemErrorCode.xml (lang KR)
		Map<?, ?> error = json(post("/jex/json", "WEB_NONE", "{}"), "attribute");
		assertEquals("JEXS3000001", error.get("_ERROR_CODE_"));
		assertEquals("서비스 정보를 찾을 수 없습니다: ", error.get("_ERROR_MESSAGE_"));
		assertEquals("OK", post("/jex/json", "POLLING", "")[1]);
		assertEquals(405, JexTestWebApp.call("GET", "/jex/json", null, null)[0]);
	}
}
