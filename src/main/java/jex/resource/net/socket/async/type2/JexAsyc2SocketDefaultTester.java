/*
 * Manual test harness that starts a type-2 creator on two local ports and then runs two plain
 * socket clients against it. One client sits on the send port and echoes back polling frames. The
 * other reads console lines and pushes them as framed messages into the receive port. The data
 * listener accepts every handshake and passes any unregistered received data back through
 * adapter.send.
 */
package jex.resource.net.socket.async.type2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.IJexASyncSocketDataListener;
import jex.resource.net.socket.async.JexASyncSocket;
import jex.resource.net.socket.async.type2.polling.JexASyncType2DefaultPolling;
import jex.util.JexTRUtil;

public class JexAsyc2SocketDefaultTester {
	/**
	 * Starts with '0', so the sender thread transmits it without the KEY_LENGTH prefix.
	 */
	public static final String KEY_POLLING = "0007POLLING";
	public static final String KEY_LENGTH = "0000";	//부가적인 데이터 길이
	
	public static void main(String[] args) {		
		new JexAsyc2SocketDefaultTester().run();
	}
	
	private void run() {
		loadJexSocket();
	}
	
	
	private void loadJexSocket() {		
		/**
		 * Send port : 9999
		 * Receive port : 9998
		 */		
		Map<String, Object> att = new HashMap<String, Object>();
		// A listener instance is passed here, not a class name.
		att.put("listener", new TestDataListener());
		att.put("length_mask", "0000");
		att.put("length_plus", "false");

		//폴링사용 정의부분
		att.put("polling", JexASyncType2DefaultPolling.class.getName());
		att.put("polling_send_data", KEY_POLLING);
		att.put("polling_receive_data", KEY_POLLING);
		
		JexSocketCreator creater = new JexASync2SocketCreator("TEST", new JexHostInfo[]{new JexHostInfo("localhost", 9999), new JexHostInfo("localhost", 9998)}, att);
		// The creator is initialized before the client threads start, so they connect to ports it
		// has set up.
		creater.initiation();
		new Thread(new TestDataRecevier()).start();
		new Thread(new TestDataSender()).start();
	}
	
	class TestDataRecevier implements Runnable {		
		public void run() {
			Socket socket = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// Connects to the creator's send port, acting as the peer that outgoing data goes
				// to.
				socket = new Socket("localhost", 9999);
				in = socket.getInputStream();
				out = socket.getOutputStream();
				String s = null;				
				byte[] buff = null;
				while(true) {
					// Uses the same header arguments as the sender thread, so both frame messages
					// alike; the loop runs until an exception ends the thread.
					buff = JexTRUtil.loadStreamHeader(4, 0, false, in);
					s = new String(buff);					
					if(KEY_POLLING.equals(s)) {
						// Only polling frames get a reply, with the same bytes; other frames are
						// read and dropped.
						JexTRUtil.sendStreamDataHeader(4, 0, false, out, buff);
					}
				}
			} catch(Throwable t) {
				t.printStackTrace();
			} finally {
				try { in.close(); } catch(Throwable e) {}
				try { out.close(); } catch(Throwable e) {}
				try { socket.close(); } catch(Throwable e) {}
			}
		}
	}
	
	class TestDataSender implements Runnable {
		public void run() {
			Socket socket = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				socket = new Socket("localhost", 9998);
				in = socket.getInputStream();
				out = socket.getOutputStream();
				String s = null;
				byte[] buff = null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
				while((s = reader.readLine()) != null) {
					// Lines not starting with '0' get KEY_LENGTH prepended; for example, typing
					// hello sends 0000hello, while 0007POLLING is sent as typed.
					if(s.charAt(0) != '0') {
						s = KEY_LENGTH + s;
					}
					JexTRUtil.sendStreamDataHeader(4, 0, false, out, s.getBytes());
					if(KEY_POLLING.equals(s)) {
						// A polling line waits for one reply frame before the next console line is
						// read.
						buff = JexTRUtil.loadStreamHeader(4, 0, false, in);
						s = new String(buff);						
					}
				}
			} catch(Throwable t) {
				t.printStackTrace();
			} finally {
				try { in.close(); } catch(Throwable e) {}
				try { out.close(); } catch(Throwable e) {}
				try { socket.close(); } catch(Throwable e) {}
			}
		}
	}
	
	class TestDataListener implements IJexASyncSocketDataListener {
		public boolean handshake(JexSocketReader reader, boolean send) throws IOException {
			// Every handshake passes, on both send and receive connections.
			return true;
		}

		public void setJexSocketConfig(JexSocketConfig config) {}

		public void processRegisteData(IJexASyncSocketAdapter adapter, JexASyncSocket socket, byte[] receiveByte) {
		}

		public void processUnregisteData(IJexASyncSocketAdapter adapter,
				byte[] receiveByte) {
			try {
				// Data with no registered socket is sent back out through the adapter.
				adapter.send(receiveByte, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
}
