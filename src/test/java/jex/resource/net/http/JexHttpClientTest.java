/*
 * Runs a JDK HttpServer whose /util/ context answers by path suffix, then drives the util HTTP
 * client adapter against it. The form path replies 302 with a cookie and a Location. The final
 * path echoes the method, the body, the X-Util and X-Call headers and the Cookie. The moved path
 * redirects to a 404, and encoded sends a UTF-8 body with an identity Content-Encoding. The upload
 * path reports whether the multipart request is well formed. Any other path answers linked, which
 * is what the config link values resolve to.
 */
package jex.resource.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jex.sys.JexSystemConfig;

/** resource/net/http/util of util.xml against a JDK HttpServer on 127.0.0.1:jex.test.port17. */
class JexHttpClientTest {

	/**
	 * Sends the UTF-8 bytes with their exact length as the Content-Length, then closes the
	 * exchange so the client sees the end of the response.
	 */
	private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
		byte[] buff = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, buff.length);
		ex.getResponseBody().write(buff);
		ex.close();
	}

	@Test
	void formHeaderCookieRedirectAndMultipart() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("jex.test.port17")), 0);
		// The request body is read on every path, so the final handler can echo the form that the
		// client carried over the redirect.
		server.createContext("/util/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/form")) {
				ex.getResponseHeaders().add("Set-Cookie", "UTILSID=s1; Path=/");
				ex.getResponseHeaders().add("Location", "/util/final");
				reply(ex, 302, "");
			} else if (path.endsWith("/final")) {
				reply(ex, 200, ex.getRequestMethod() + "|" + body + "|" + ex.getRequestHeaders().getFirst("X-Util") + "|"
						+ ex.getRequestHeaders().getFirst("X-Call") + "|" + ex.getRequestHeaders().getFirst("Cookie"));
			} else if (path.endsWith("/moved")) {
				ex.getResponseHeaders().add("Location", "/util/missing");
				reply(ex, 302, "");
			} else if (path.endsWith("/missing")) {
				reply(ex, 404, "missing");
			} else if (path.endsWith("/encoded")) {
				ex.getResponseHeaders().add("Content-Encoding", "identity");
				ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
				reply(ex, 200, "plain \uD55C");
			} else if (path.endsWith("/upload")) {
				// Each of the three checks prints true or false, so true|true|true means the
				// boundary, the part header for field f and the file content all arrived.
				reply(ex, 200, ex.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data; boundary=")
						+ "|" + body.contains("name=\"f\"; filename=\"up.txt\"") + "|" + body.contains("file-body"));
			} else {
				reply(ex, 200, "linked");
			}
		});
		server.start();
		try {
			// With no URL set, the first call goes to the adapter's configured address; the cookie
			// in the asserted result shows it passed through the form path.
			JexHttpClientAdapter adapter = JexHttpClientManager.getHttpClientAdapter("util");
			JexHttpParameter param = new JexHttpParameter();
			param.setParameter("a", "1");
			// The space in x y is form-encoded as a plus sign, which gives a=1&b=x+y in the echoed
			// body.
			param.setParameter("b", "x y");
			param.setHeader("X-Call", "c1");
			param.setCookieManager(HttpCookieManager.createCookieManager());
			JexHttpResult result = adapter.execute(param);
			// the 302 is followed with the same form, the configured header and the cookie it set
			assertEquals("POST|a=1&b=x+y|jex|c1|UTILSID=s1", result.getResultString());
			assertTrue(result.getCookieManager().toString().contains("UTILSID=s1"));
			// without exceptions, a redirect that ends in a 404 gives the 404
			param = new JexHttpParameter();
			param.setURL("http://127.0.0.1:" + Integer.getInteger("jex.test.port17") + "/util/moved");
			assertEquals(404, adapter.execute(param, false).getResponseCode());

			// the charset comes from Content-Type, not from Content-Encoding
			JexHttpData data = new JexHttpData();
			data.setURL("http://127.0.0.1:" + Integer.getInteger("jex.test.port17") + "/util/encoded");
			adapter.execute(data);
			assertEquals("plain \uD55C", data.getResultString());

			File file = File.createTempFile("util", ".txt");
			File up = new File(file.getParentFile(), "up.txt");
			Files.writeString(up.toPath(), "file-body");
			param = new JexHttpParameter();
			param.setURL("http://127.0.0.1:" + Integer.getInteger("jex.test.port17") + "/util/upload");
			param.setParameter("f", up);
			assertEquals("true|true|true", adapter.execute(param).getResultString());
			up.delete();
			file.delete();

			// config values of the form @link:http:// and @link:file://
			assertEquals("linked", JexSystemConfig.get("util/link", "http"));
			assertTrue(JexSystemConfig.get("util/link", "file").contains("<utilecho>"));
		} finally {
			server.stop(0);
		}
	}
}
