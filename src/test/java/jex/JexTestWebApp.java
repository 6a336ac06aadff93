package jex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the project's own web app (src/main/webapp with its web.xml) in an embedded Jetty on
 * 127.0.0.1 and a free port, started once per JVM. JEX_HOME is the test home given by surefire.
 * src/test/webapp/override-web.xml adds the test servlets and moves the uploads under target/.
 */
public class JexTestWebApp {
	private static Server _server = null;
	private static int _nPort = 0;

	public static synchronized int start() throws Exception {
		if (_server != null)
			return _nPort;
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.getInteger("jex.test.port4", 0));
		server.addConnector(connector);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase(new File("src/main/webapp").getAbsolutePath());
		ctx.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
		ctx.addOverrideDescriptor(new File("src/test/webapp/override-web.xml").getAbsolutePath());
		ctx.setParentLoaderPriority(true);
		ctx.setThrowUnavailableOnStartupException(true);
		server.setHandler(ctx);
		server.start();
		_server = server;
		_nPort = connector.getLocalPort();
		return _nPort;
	}

	/** One request; returns {status, body}; headers may be null. */
	public static Object[] call(String method, String path, Map<String, String> headers, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + start() + path).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		if (headers != null)
			for (Map.Entry<String, String> e : headers.entrySet())
				conn.setRequestProperty(e.getKey(), e.getValue());
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		byte[] buff = in == null ? new byte[0] : in.readAllBytes();
		Object[] result = new Object[] { status, new String(buff, "UTF-8"), conn.getHeaderFields() };
		conn.disconnect();
		return result;
	}
}
