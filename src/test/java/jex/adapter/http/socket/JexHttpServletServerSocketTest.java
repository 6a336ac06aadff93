package jex.adapter.http.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.biz.net.NetIn;
import jex.biz.net.NetOut;
import jex.resource.cci.imo.JexIMOManager;
import jex.resource.net.socket.IJexSocketCrypto;
import jex.resource.net.socket.IJexSocketPolling;
import jex.resource.net.socket.JexSocketReader;
import jex.util.JexDomainUtil;

/**
 * The TCP front door servlet on the server sockets NETKA (Keep-Alive, socket_polling) and NETSSL
 * (ssl with a key store made here, socket_crypto) of net.xml, started as a container would.
 */
class JexHttpServletServerSocketTest {

	/** Answers a frame whose service id is POLLING with the frame itself; no service runs. */
	public static class Polling implements IJexSocketPolling {
		public boolean isPolling(byte[] buff, JexSocketReader reader) throws IOException {
			if (!new String(buff, 8, 10).trim().equals("POLLING"))
				return false;
			reader.send(buff);
			return true;
		}

		public void initiation(Map<?, ?> props) {
		}
	}

	/** Flips the low bit of every byte. */
	public static class Crypto implements IJexSocketCrypto {
		public byte[] encrypt(byte[] buff) {
			byte[] result = buff.clone();
			for (int i = 0; i < result.length; i++)
				result[i] ^= 1;
			return result;
		}

		public byte[] decrypt(byte[] buff) {
			return encrypt(buff);
		}
	}

	static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"), "jex-net-test.jks");
	static final Set<JexHttpServletServerSocket> SERVLETS = new HashSet<JexHttpServletServerSocket>();

	static void init(String name, String socketId) throws Exception {
		JexHttpServletServerSocket servlet = new JexHttpServletServerSocket();
		servlet.init(new ServletConfig() {
			public String getServletName() { return name; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter(String key) { return "socket_id".equals(key) ? socketId : null; }
			public Enumeration<String> getInitParameterNames() { return Collections.enumeration(Collections.singleton("socket_id")); }
		});
		SERVLETS.add(servlet);
	}

	@BeforeAll
	static void start() throws Exception {
		KEYSTORE.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "jex", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", KEYSTORE.getPath(),
				"-storepass", "jexnet", "-keypass", "jexnet").inheritIO().start();
		assertEquals(0, p.waitFor());
		init("NetKeepAlive", "NETKA");
		init("NetSSL", "NETSSL");
	}

	@AfterAll
	static void stop() {
		for (JexHttpServletServerSocket servlet : SERVLETS)
			servlet.destroy();
		KEYSTORE.delete();
	}

	@AfterEach
	void tearDown() {
		JexContext.closeJexContext();
	}

	static byte[] frame(String svc, String data) {
		String body = String.format("%-10s%-12s%-30s", svc, "U1", data);
		return (String.format("%08d", body.length()) + body).getBytes();
	}

	/** One reply frame; the body is read as it came (length header kept). */
	static byte[] reply(InputStream in) throws IOException {
		byte[] head = new byte[8];
		DataInputStream din = new DataInputStream(in);
		din.readFully(head);
		byte[] body = new byte[Integer.parseInt(new String(head))];
		din.readFully(body);
		return body;
	}

	/** Sends a NET_ECHO frame on the socket and checks its reply. */
	static void echo(Socket s, String data) throws IOException {
		s.getOutputStream().write(frame("NET_ECHO", data));
		assertEquals("OK:" + data, new String(reply(s.getInputStream()), 22, 30).trim());
	}

	static int port(int n) {
		return Integer.getInteger("jex.test.port" + n);
	}

	/** Keep-Alive: one connection carries a polling frame (answered by the polling class) and a service call. */
	@Test
	void keepAliveWithPolling() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port(10))) {
			s.setSoTimeout(10000);
			byte[] poll = frame("POLLING", "ping");
			s.getOutputStream().write(poll);
			assertEquals(new String(poll, 8, poll.length - 8), new String(reply(s.getInputStream())));
			echo(s, "kept");
		}
	}

	/** NETKA, named 127.0.0.1, listens on that address only: the port stays free on another loopback address. */
	@Test
	void namedHostBindsThatAddressOnly() throws Exception {
		new ServerSocket(port(10), 50, InetAddress.getByName("127.0.0.2")).close();
	}

	/** A held connection and a new one take turns; each frame is answered, also one that comes while the reader re-registers. */
	@Test
	void keepAliveAndNewConnectionsTakeTurns() throws Exception {
		try (Socket held = new Socket("127.0.0.1", port(10))) {
			held.setSoTimeout(3000);
			for (int i = 0; i < 50; i++) {
				echo(held, "held" + i);
				try (Socket once = new Socket("127.0.0.1", port(10))) {
					once.setSoTimeout(3000);
					echo(once, "once" + i);
				}
			}
		}
	}

	/** The sync pool (max 1) keeps its one NIO connection to NETKA for three calls. */
	@Test
	void poolReusesConnection() throws Exception {
		Set<Object> peers = new HashSet<Object>();
		for (int i = 0; i < 3; i++) {
			NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(NetIn.of("NET_POOL", "NET_ECHO", "pool" + i));
			assertFalse(JexDomainUtil.isError(out), () -> JexDomainUtil.getErrorCode(out) + " " + out.getAttribute("_ERROR_MSG_"));
			assertEquals("OK:pool" + i, out.get("DATA"));
			peers.add(out.get("PEER"));
		}
		assertEquals(1, peers.size(), peers::toString);
	}

	/**
	 * TLS with the test's key store; the body goes both ways through the configured socket crypto.
	 * A peer that connected and closed before the handshake does not stall the TLS listener.
	 */
	@Test
	void sslWithCrypto() throws Exception {
		new Socket("127.0.0.1", port(11)).close();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, "jexnet".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		Crypto crypto = new Crypto();
		try (Socket s = ctx.getSocketFactory().createSocket("127.0.0.1", port(11))) {
			s.setSoTimeout(10000);
			byte[] req = frame("NET_ECHO", "secret");
			byte[] enc = crypto.encrypt(req);
			System.arraycopy(req, 0, enc, 0, 8);
			s.getOutputStream().write(enc);
			assertEquals("OK:secret", new String(crypto.decrypt(reply(s.getInputStream())), 22, 30).trim());
		}
	}
}
