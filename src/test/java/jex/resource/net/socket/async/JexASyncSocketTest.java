package jex.resource.net.socket.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.biz.net.NetIn;
import jex.biz.net.NetOut;
import jex.resource.cci.imo.JexIMOManager;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketFactory;
import jex.resource.net.socket.async.type2.JexASync2SocketCreator;
import jex.util.JexDomainUtil;

/**
 * Async sockets of net.xml, each paired on 127.0.0.1 with its counterpart, whose listener runs the
 * request as service NET_ECHO; the reply is matched to the waiting call by its UUID.
 */
class JexASyncSocketTest {

	@AfterEach
	void tearDown() {
		JexContext.closeJexContext();
	}

	static void call(String spec, String data) throws Exception {
		NetIn in = NetIn.of(spec, "NET_ECHO", data);
		NetOut out = (NetOut) JexIMOManager.createIMOConnection().execute(in);
		assertFalse(JexDomainUtil.isError(out), () -> spec + " " + JexDomainUtil.getErrorCode(out) + " " + out.getAttribute("_ERROR_MSG_"));
		assertEquals(in.get("UUID"), out.get("UUID"));
		assertEquals("OK:" + data, out.get("DATA"));
	}

	/** type4 (two outgoing lines) to ASYNC1 of jex.xml, a type2 listening on both lines. */
	@Test
	void type4ToType2() throws Exception {
		call("NET_A4", "type4");
	}

	/**
	 * type3 (send out, receive in) to a mirrored type3; between two calls the idle send line is
	 * polled (JexASyncType3DefaultPolling, answered by the peer's polling) without breaking the framing.
	 */
	@Test
	void type3ToType3WithPolling() throws Exception {
		call("NET_A3", "type3");
		IJexASyncSocketAdapter adapter = ((JexAbstractASyncSocketCreator) JexSocketFactory.getCreator("NETA3")).getJexASyncSocketAdapter()[0];
		long lSend = adapter.getLastSendTime();
		for (int i = 0; i < 50 && adapter.getLastSendTime() == lSend; i++)
			Thread.sleep(100);
		assertNotEquals(lSend, adapter.getLastSendTime());
		call("NET_A3", "type3 again");
	}

	/** type1 (one outgoing line both ways) to a type2 whose two ports are the same. */
	@Test
	void type1ToType2() throws Exception {
		call("NET_A1", "type1");
	}

	/** async5 (send out, receive in) to a mirrored type3. */
	@Test
	void async5ToType3() throws Exception {
		call("NET_A5", "async5");
	}

	/** type3 to async5 with the HTTP bridge adapter, which runs every received frame as a service. */
	@Test
	void type3ToAsync5Bridge() throws Exception {
		call("NET_H5", "async5 bridge");
	}

	/** A NET_ECHO frame with a new UUID; the length header is written by the socket. */
	static byte[] frame(String data) {
		return String.format("%8s%-10s%-12d%-30s", "", "NET_ECHO", System.nanoTime() % 1000000000000L, data).getBytes();
	}

	/**
	 * A request that fails leaves no entry in its adapter's data pool: a type2 with no peer on its
	 * send port fails the send with an IOException, and a type1 call whose reply comes after the
	 * read timeout (NET_ECHO waits 3 s on "SLEEP") fails the receive.
	 */
	@Test
	void failedRequestLeavesDataPoolEmpty() throws Exception {
		int port;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = ss.getLocalPort();
		}
		Map<String, Object> att = new HashMap<String, Object>();
		att.put("length_mask", "00000000");
		att.put("uuid_start", "18");
		att.put("uuid_length", "12");
		att.put("time_out", "2000");
		JexASync2SocketCreator noPeer = new JexASync2SocketCreator("T2NOPEER", JexHostInfo.toJexHostInfo("127.0.0.1:" + port + ",127.0.0.1:" + port), att);
		noPeer.initiation();
		try {
			JexSocket socket = noPeer.getSocket();
			assertThrows(IOException.class, () -> socket.sendTransaction(frame("no peer"), null));
			assertEquals("{}", noPeer.getJexASyncSocketAdapter()[0].getSocketDataPool().toString());
		} finally {
			noPeer.destory();
		}

		JexAbstractASyncSocketCreator creator = (JexAbstractASyncSocketCreator) JexSocketFactory.getCreator("NETA1");
		JexSocket socket = creator.getSocket();
		socket.setSoTimeout(300);
		socket.sendTransaction(frame("SLEEP"), null);
		assertThrows(SocketTimeoutException.class, () -> socket.receiveTransaction(null));
		assertEquals("{}", creator.getJexASyncSocketAdapter()[0].getSocketDataPool().toString());
	}
}
