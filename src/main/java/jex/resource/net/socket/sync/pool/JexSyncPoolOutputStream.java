/*
 * Wraps the output stream of a pooled socket. Each write and flush first checks that the socket is
 * in use. Any IOException, including a failed state check, flags the socket so that its later
 * close destroys it rather than pooling it.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.io.OutputStream;

/**
 * JexSocket에서 사용되는 OutputStream을 감싸는 Adapter
 * 
 * 
 */
public class JexSyncPoolOutputStream extends OutputStream {
	private JexSyncPoolSocket _socket;
	private OutputStream _output;

	protected JexSyncPoolOutputStream(JexSyncPoolSocket socket, OutputStream out) {
		_socket = socket;
		_output = out;
	}

	protected OutputStream getOutputStream() {
		return _output;
	}

	@Override
	public void write(int b) throws IOException {
		try {
			_socket.checkState();

			_output.write(b);
		} catch (IOException e) {
			// Flags the socket before rethrowing, so the caller still sees the original exception.
			processException(e);
			throw e;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			_socket.checkState();

			_output.write(b, off, len);
		} catch (IOException e) {
			processException(e);
			throw e;
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			_socket.checkState();

			_output.flush();
		} catch (IOException e) {
			processException(e);
			throw e;
		}
	}

	/**
	 * Really closes the underlying stream. It is called from the socket's destroy.
	 */
	public void destroy() throws IOException {
		if (_output != null) {
			_output.close();
		}
	}

	@Override
	public void close() throws IOException {
		// Returns the socket to the pool or destroys it, leaving the stream itself open.
		_socket.close();
	}

	protected void processException(Throwable t) {
		_socket.processException(t);
	}
}
