package jex.resource.cci.imo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.JexTestWebApp;
import jex.data.JexDataList;
import jex.biz.net.NetIn;
import jex.biz.net.NetOut;
import jex.exception.JexResourceNotFoundException;
import jex.data.item.JexDataItem;
import jex.data.item.JexIMODataItem;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.resource.net.socket.JexSocketFactory;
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

	/** Sync socket to the TCP front door TCP1 (JexHttpServletServerSocket), which runs NET_ECHO; a push waits for no reply. */
	@Test
	void socket() throws Exception {
		assertEquals("OK:hello", call("NET_SOCK", "hello").get("DATA"));
		NetIn push = NetIn.of("NET_SOCK", "NET_ECHO", "push");
		push.setPushTransaction(true);
		NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(push);
		assertFalse(JexDomainUtil.isError(out));
		assertNull(out.get("DATA"));
	}

	/** HTTP POST of the same frame to the stream servlet (/jex/stream), as one reply and as a list of records. */
	@Test
	void http() throws Exception {
		assertEquals("OK:over http", call("NET_HTTP", "over http").get("DATA"));
		JexDataList list = JexIMOManager.createIMOConnection().executeList(NetIn.of("NET_HTTP", "NET_ECHO", "list"));
		assertTrue(list.next());
		assertEquals("OK:list", ((NetOut) list.get()).get("DATA"));
		assertFalse(list.next());
	}

	/**
	 * Framing rules: a reply with another UUID (JEXN3000003), no reply within time_out (2 s of
	 * NETSYNC against a 3 s service), and a frame shorter than its length header, which the front
	 * door drops by closing the connection.
	 */
	@Test
	void framingRules() throws Exception {
		assertEquals("JEXN3000003", JexDomainUtil.getErrorCode(JexIMOManager.createIMOConnection().execute(NetIn.of("NET_SOCK", "NET_ECHO", "BADUUID"))));
		assertEquals("JEXN3000001", JexDomainUtil.getErrorCode(JexIMOManager.createIMOConnection().execute(NetIn.of("NET_SOCK", "NET_ECHO", "SLEEP"))));
		try (Socket s = new Socket("127.0.0.1", Integer.getInteger("jex.test.port1"))) {
			s.setSoTimeout(10000);
			s.getOutputStream().write("00000050NET_ECHO  short".getBytes());
			s.shutdownOutput();
			assertEquals(-1, s.getInputStream().read());
		}
	}

	/** A host replying in two continuation packets (NETCONT: flag at byte 8, 9 bytes cut from each); the parts are joined. */
	@Test
	void continuationPackets() throws Exception {
		NetIn in = NetIn.of("NET_CONT", "NET_ECHO", "parts");
		String reply = String.format("%08d%-10s%-12s%-30s%-30s", 0, "NET_ECHO", in.get("UUID"), "OK:parts", "host");
		try (ServerSocket ss = new ServerSocket(Integer.getInteger("jex.test.port12"), 1, InetAddress.getByName("127.0.0.1"))) {
			Thread host = new Thread(() -> {
				try (Socket s = ss.accept()) {
					DataInputStream din = new DataInputStream(s.getInputStream());
					byte[] head = new byte[8];
					din.readFully(head);
					din.readFully(new byte[Integer.parseInt(new String(head))]);
					s.getOutputStream().write(("00000046Y" + reply.substring(0, 45) + "00000046N" + reply.substring(45)).getBytes());
				} catch (IOException e) {
				}
			});
			host.start();
			NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(in);
			host.join(5000);
			assertEquals("OK:parts", out.get("DATA"));
		}
	}

	/** NetIn with two fields A and B of no fixed length, each ended by "|". */
	static class Piped extends NetIn {
		private static final long serialVersionUID = 1L;

		Piped() {
			JexIMODataItem[] items = { field("A"), field("B") };
			set_JexDataItems(items);
			set_JexMethodINfo(JexDomainUtil.loadMethodInfo(items, getClass()));
		}

		static JexIMODataItem field(String id) {
			JexIMODataItem item = JexDomainUtil.parseIMODataItem("{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":\"String\",\"length\":0}");
			item.setFixData(JexIMODataItem.KEY_ATT_FIX_FIELD_SUF, "|".getBytes());
			return item;
		}
	}

	/** The parser of these connections (JexIMOParser) on its own: fields ended by a token round-trip. */
	@Test
	void tokenEndedFields() throws Exception {
		Piped in = new Piped();
		in.put("A", "ab");
		in.put("B", "cd");
		JexIMOParser parser = new JexIMOParser(JexParserConfig.parserConfig(new HashMap<String, String>()));
		byte[] bytes = parser.makeBytes(in);
		assertEquals("ab|cd|", new String(bytes));
		Piped out = new Piped();
		parser.makeJexData(out, bytes);
		assertEquals("ab", out.get("A"));
		assertEquals("cd", out.get("B"));
	}

	/** A field with a 4-digit length header and a "|" suffix reads back what makeBytes wrote. */
	@Test
	void lengthHeaderFieldsWithASuffix() throws Exception {
		Piped in = lengthHeaded(new Piped()), out = lengthHeaded(new Piped());
		in.put("A", "ab");
		in.put("B", "cd");
		JexIMOParser parser = new JexIMOParser(JexParserConfig.parserConfig(new HashMap<String, String>()));
		byte[] bytes = parser.makeBytes(in);
		assertEquals("0002ab|0002cd|", new String(bytes));
		parser.makeJexData(out, bytes);
		assertEquals("ab", out.get("A"));
		assertEquals("cd", out.get("B"));
	}

	private static Piped lengthHeaded(Piped data) {
		for (JexDataItem item : data.get_JexDataItems()) {
			((JexIMODataItem) item).setFixData(JexIMODataItem.KEY_ATT_FIX_LENGTH, "0000".getBytes());
			((JexIMODataItem) item).setAttribute(JexIMODataItem.KEY_ATT_FIX_LENGTH, "0000");
		}
		return data;
	}

	/** A socket entry without a host is left out, not registered as the entry before it. */
	@Test
	void socketEntryWithoutAHost() {
		assertThrows(JexResourceNotFoundException.class, () -> JexSocketFactory.getCreator("NETBARE"));
	}

	/** Echo mode: the reply comes from echo/ECHO.NET_IN.json, no host is asked. */
	@Test
	void echo() throws Exception {
		NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(NetIn.of("NET_ECHO", "NET_ECHO", "x"));
		assertEquals("FROM ECHO FILE", out.get("DATA"));
	}
}
