/*
 * Starts the matrix server once from its main on a background thread and waits until the admin
 * console port accepts connections. Work frames are an 8-digit decimal byte length followed by
 * UTF-8 JSON in both directions: call writes one frame, and read takes one reply. The tests cover
 * the sync and async listeners, connection reuse, bursts and concurrent clients. They also cover
 * listener shutdown during accept and a scripted console session through Admin.
 */
package jex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.enums.JexState;
import jex.matrix.listener.JexMatrixListener;
import jex.matrix.standard.listener.JexMatrixASyncListener;
import jex.matrix.standard.listener.JexMatrixSyncListener;
import jex.matrix.standard.listener.JexMatrixSyncListener2;
import jex.sys.JexSystemConfig;

/**
 * JexMatrix started from its main with src/test/jex-home/config/matrix-works.xml (works mxsync,
 * mxsync2, mxasync on ports 13-15, admin console on port 16); password, sub-work MXECHO and
 * console texts come from the test matrix.xml of the system config.
 */
class JexMatrixTest {

	/**
	 * Ports come from system properties jex.test.portN, so the server config and the tests must
	 * agree. A missing property fails in parseInt with NumberFormatException.
	 */
	private static int port(int n) { return Integer.parseInt(System.getProperty("jex.test.port" + n)); }

	@BeforeAll
	static void startMatrix() throws Exception {
		Thread main = new Thread(() -> JexMatrix.main(new String[] { System.getProperty("JEX_HOME") + "/config/matrix-works.xml" }), "JexMatrix.main");
		// Daemon, so the server's main thread can't keep the JVM alive after the tests.
		main.setDaemon(true);
		main.start();
		// Retries every 200 ms. The first successful connect returns, and the last IOException is
		// rethrown once 60 s have passed.
		for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(200)) {
			try (Socket s = new Socket("127.0.0.1", port(16))) { return; }
			catch (IOException e) { if (System.currentTimeMillis() > end) throw e; }
		}
	}

	/** One frame: 8-digit length + JSON, and the 8-digit length + JSON reply. */
	private static String call(Socket s, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		// The prefix counts UTF-8 bytes of the body; for example, the MXECHO request req is 20
		// bytes, giving "00000020". The digits are ASCII, so encoding the whole string keeps the
		// count right.
		s.getOutputStream().write((String.format("%08d", body.length) + json).getBytes(StandardCharsets.UTF_8));
		return read(s);
	}

	private static String read(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] len = new byte[8];
		in.readFully(len);
		// readFully waits for the whole reply, so a reply split across TCP segments is still read
		// whole, up to the socket timeout.
		byte[] reply = new byte[Integer.parseInt(new String(len))];
		in.readFully(reply);
		return new String(reply, StandardCharsets.UTF_8);
	}

	private static Socket connect(int port) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		// A 10 s read timeout turns a missing reply into SocketTimeoutException instead of a hang.
		s.setSoTimeout(10000);
		return s;
	}

	/** A frame for sub-work MXECHO and its reply. */
	private static final String req = "{\"MXECHO\":{\"A\":\"1\"}}";
	/**
	 * The reply holds the request JSON inside a JSON string, so its quotes come back escaped after
	 * the configured prefix echo:.
	 */
	private static final String reply = "{\"ECHO\":\"echo:{\\\"MXECHO\\\":{\\\"A\\\":\\\"1\\\"}}\"}";

	@Test
	void eachListenerKindRunsTheSubWorkNamedByTheFirstKey() throws Exception {
		for (int port : new int[] { port(13), port(14) }) {
			try (Socket s = connect(port)) {
				assertEquals(reply, call(s, req));
				assertEquals(-1, s.getInputStream().read()); // sync: one request per connection
			}
		}
		try (Socket s = connect(port(15))) { // async: the connection stays open for the next frame
			assertEquals(reply, call(s, req));
			assertEquals(reply, call(s, req));
		}
		try (Socket s = connect(port(13))) { // unknown sub-work: no reply, connection closed
			// 11 is the byte length of {"NONE":{}}.
			s.getOutputStream().write("00000011{\"NONE\":{}}".getBytes());
			assertEquals(-1, s.getInputStream().read());
		}
	}

	@Test
	void asyncRepliesToABurstOnOneConnectionStayWhole() throws Exception {
		Set<String> expected = new HashSet<>(), got = new HashSet<>();
		try (Socket s = connect(port(15))) {
			ByteArrayOutputStream burst = new ByteArrayOutputStream();
			for (int i = 0; i < 300; i++) {
				String json = "{\"MXECHO\":{\"N\":\"" + i + "\"}}";
				// json.length() equals the byte count here because the text is ASCII.
				burst.write((String.format("%08d", json.length()) + json).getBytes(StandardCharsets.UTF_8));
				expected.add("{\"ECHO\":\"echo:" + json.replace("\"", "\\\"") + "\"}");
			}
			s.getOutputStream().write(burst.toByteArray());
			// Replies may come back in any order, so they are compared as sets. Any reply mixed
			// with another would fail the read or the match.
			for (int i = 0; i < 300; i++)
				got.add(read(s));
		}
		assertEquals(expected, got);
	}

	@Test
	void asyncServesTwoHeldConnectionsAtOnce() throws Exception { // mxasync: max_client="2"
		try (Socket a = connect(port(15)); Socket b = connect(port(15))) {
			assertEquals(reply, call(a, req));
			assertEquals(reply, call(b, req)); // a still holds its connection
			assertEquals(reply, call(a, req));
		}
	}

	/** Each socket listener, stopped while it waits in accept, frees its port though no client comes. */
	@Test
	void aStoppedListenerFreesItsPort() throws Exception {
		// The three listener kinds bind the same port in turn, which works only if each one
		// released it.
		for (JexMatrixListener listener : new JexMatrixListener[] { new JexMatrixSyncListener(), new JexMatrixSyncListener2(), new JexMatrixASyncListener() }) {
			Map<String, String> config = new HashMap<String, String>();
			config.put("buind_ip", "127.0.0.1");
			config.put("buind_port", String.valueOf(port(19)));
			assertTrue(listener.initiation(config));
			listener.startListener();
			Thread.sleep(200);
			listener.stopListener();
			// Waits up to 5 s for the listener to reach TERMINATED.
			for (int i = 0; i < 50 && listener.getState() != JexState.TERMINATED; i++)
				Thread.sleep(100);
			assertEquals(JexState.TERMINATED, listener.getState(), listener.getClass().getSimpleName());
			// Binding the port here throws if the listener still holds it.
			new ServerSocket(port(19), 50, InetAddress.getByName("127.0.0.1")).close();
		}
	}

	/** Line console client: send a line, read until a text shows up. */
	private static class Admin implements AutoCloseable {
		final Socket s = connect(port(16));
		final StringBuilder seen = new StringBuilder();

		Admin() throws IOException {}

		/**
		 * Clears the collected text first, so expect matches only output after this line.
		 */
		Admin send(String line) throws IOException {
			seen.setLength(0);
			s.getOutputStream().write((line + "\n").getBytes());
			return this;
		}

		String expect(String text) throws IOException {
			byte[] buff = new byte[4096];
			// Reads chunks until the text shows up; a read of n <= 0 means the server closed
			// before sending it.
			while (!seen.toString().contains(text)) {
				int n = s.getInputStream().read(buff);
				assertTrue(n > 0, "closed before \"" + text + "\", got: " + seen);
				seen.append(new String(buff, 0, n));
			}
			return seen.toString();
		}

		void expectClosed() throws IOException {
			// Drains to end of stream; a read timeout means the server kept the connection open.
			try { while (s.getInputStream().read() != -1) { } } catch (SocketTimeoutException e) { throw new AssertionError("still open", e); }
		}

		public void close() throws IOException { s.close(); }
	}

	@Test
	void passworldHashLogsInAndTheAdminListsResizesEditsViewsAndExits() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures stdout with autoflush and restores it in finally, so later output still reaches
		// the console.
		System.setOut(new PrintStream(printed, true));
		try { JexMatrix.main(new String[] { "passworld", "matrix-pw" }); } finally { System.setOut(out); }
		String hash = JexSystemConfig.get("matrix/administer", "password");
		// One printed line of the passworld run must equal the password value in the system
		// config. That is why logging in with matrix-pw works below.
		assertTrue(printed.toString().lines().anyMatch(hash::equals), printed::toString);

		try (Admin a = new Admin()) {
			a.expect("password : ");
			a.send("matrix-pw").expect("admin menu");
			String list = a.send("a").expect("[mxsync2]");
			// The works are numbered in sorted order: async, sync, sync2.
			assertTrue(list.contains("0. async") && list.contains("1. sync ") && list.contains("2. sync2"), list);
			a.send("1").expect("buind_port           : [" + port(13) + "]"); // picked as listed (sorted)
			// w2, then 5 and y, change Max size of the picked work from 2 to 5.
			a.send("w2").expect("Max size             : [2]");
			a.send("5").expect("apply? (y)");
			a.send("y").expect("Max size             : [5]");
			a.send("p").expect("[mxsync2]");
			a.send("0").expect("max_client");
			a.send("l4").expect("        4. max_client           : [2]");
			// Sent without an expect: its output stays unread in the socket, and the expect after
			// y reads it.
			a.send("SV:3");
			a.send("y").expect("listener changed");
			a.send("p").expect("max_client           : [2]");
			// c4, 4 and y then set max_client of the async work to 4.
			a.send("c4").expect("max_client");
			a.send("4").expect("apply? (y)");
			a.send("y").expect("max_client           : [4]");
			a.send("t").expect("admin menu");
			a.send("r").expect("mxasync Thread Count :: ");
			a.send("t").expect("admin menu");
			// x followed by a space still ends the session.
			a.send("x ");
			a.expectClosed();
		}
		// a client on the same pooled admin thread starts logged out again
		try (Admin a = new Admin()) {
			a.expect("password : ");
			a.send("wrong").expect("login failed");
			// While logged out, a menu key gets another login failure instead of a menu.
			a.send("a").expect("login failed");
			a.send("guest").expect("user menu");
			// guest reaches the user menu, where admin commands are refused.
			a.send("a").expect("admin only");
			a.send("x");
			a.expectClosed();
		}
	}
}
