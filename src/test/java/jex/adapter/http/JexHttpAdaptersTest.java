/*
 * Drives the web app's HTTP servlets through JexTestWebApp.call, which starts the embedded app
 * once per JVM and returns status, body and header map. Each test posts to one servlet path and
 * then either parses the body as JSON or compares the raw text, so the tests share only the
 * running server and the upload directory under target/.
 */
package jex.adapter.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.JexTestWebApp;
import jex.json.JSONObject;

/** The servlets of web.xml (and the checker/maker servlet of src/test/webapp/override-web.xml). */
class JexHttpAdaptersTest {
	/**
	 * The JEX_ID header picks the service WEB_ECHO, and the content type makes the gateway read
	 * the body as form fields.
	 */
	static final Map<String, String> FORM = Map.of("Content-Type", "application/x-www-form-urlencoded", "JEX_ID", "WEB_ECHO");

	static Map<?, ?> post(String path, Map<String, String> headers, String body) throws Exception {
		// Element 1 of the call result is the body text, parsed here as a JSON object.
		return JSONObject.fromObject((String) JexTestWebApp.call("POST", path, headers, body.getBytes("UTF-8"))[1]);
	}

	@Test
	void gatewayTakesFormFieldsAndJson() throws Exception {
		// The test expects fields named REC__A and REC__B to be folded into the list REC by order
		// of occurrence: the first A=1 pairs with B=b and the second A=2 stands alone.
		Map<?, ?> r = post("/jex/gateway", FORM, "IN=x&REC__A=1&REC__A=2&REC__B=b");
		assertEquals("echo:x", r.get("OUT"));
		assertEquals(List.of(Map.of("A", "1", "B", "b"), Map.of("A", "2")), r.get("REC"));
		// On success the gateway adds COMMON_HEAD with ERROR false and empty CODE and MESSAGE.
		assertEquals(Map.of("ERROR", false, "CODE", "", "MESSAGE", ""), r.get("COMMON_HEAD"));
		// The _JSON_ field carries the whole input as URL-encoded JSON, and the Korean text checks
		// that UTF-8 survives both ways.
		r = post("/jex/gateway", FORM, "_JSON_=" + URLEncoder.encode("{\"IN\":\"한글\"}", "UTF-8"));
		assertEquals("echo:한글", r.get("OUT"));
		// the health probe
		r = JSONObject.fromObject((String) JexTestWebApp.call("GET", "/jex/gateway?JEX_ID=JEX_ID", null, null)[1]);
		// A GET with JEX_ID=JEX_ID answers CODE "0000" with no service body.
		assertEquals("0000", ((Map<?, ?>) r.get("COMMON_HEAD")).get("CODE"));
	}

	@Test
	void streamAnswersAFrameWithAFrame() throws Exception {
		// The stream frame is an 8-digit length and then the body: "WEB_FRAME " (10) plus "hello
		// " (10) gives 20, and the reply body "WEB_FRAME " plus "echo:hello" padded to 20 gives
		// 30.
		Object[] r = JexTestWebApp.call("POST", "/jex/stream", null, "00000020WEB_FRAME hello     ".getBytes("UTF-8"));
		assertEquals("00000030WEB_FRAME echo:hello          ", r[1]);
		// an unknown service id has no frame to answer with
		r = JexTestWebApp.call("POST", "/jex/stream", null, "00000020NO_SUCH_ID hello     ".getBytes("UTF-8"));
		// An unknown id has no reply frame, so the servlet answers status 500.
		assertEquals(500, r[0]);
	}

	@Test
	void uploadStaysUnderItsPath() throws Exception {
		File file = new File("target/jex-upload/web.txt");
		// Deleting first makes the later read prove that this run wrote the file.
		file.delete();
		Object[] r = JexTestWebApp.call("POST", "/jex/upload", Map.of("FName", "web.txt"), "data".getBytes("UTF-8"));
		assertEquals("web.txt", r[1]);
		assertEquals("data", Files.readString(file.toPath()));
		// FPath ".." would put the file at target/web.txt, so the test expects status 500 and
		// checks that no file exists there.
		r = JexTestWebApp.call("POST", "/jex/upload", Map.of("FName", "web.txt", "FPath", ".."), "out".getBytes("UTF-8"));
		assertEquals(500, r[0]);
		assertFalse(new File("target/web.txt").exists());
	}

	@Test
	void checkerRefusesAndMakerShapes() throws Exception {
		Map<String, String> h = Map.of("JEX_ID", "WEB_ECHO");
		// The /jex/test/json servlet runs WebChecker and WebMaker: OUT gets the tag "[T]" prefix,
		// and IN "bad" is refused, so the maker's exception result carries code JEXU3000006.
		assertEquals("[T]echo:x", ((Map<?, ?>) post("/jex/test/json", h, "{\"IN\":\"x\"}").get("WEB_ECHO")).get("OUT"));
		assertEquals("[T]refused:JEXU3000006", ((Map<?, ?>) post("/jex/test/json", h, "{\"IN\":\"bad\"}").get("WEB_ECHO")).get("OUT"));
	}
}
