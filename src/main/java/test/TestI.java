/*
 * Connects to localhost:9999 with a 10 ms read timeout, so the single read throws
 * SocketTimeoutException if no byte arrives in time. Try-with-resources closes the socket.
 */
package test;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class TestI {
	public static void main(String[] arg) throws IOException{
		try (Socket socket = new Socket("localhost", 9999)) {
			socket.setSoTimeout(10);
			InputStream in = socket.getInputStream();
			in.read();
		}
	}

}
