/*
 * Wraps the input stream of a pooled socket. Every call except mark and markSupported first checks
 * that the socket is in use (RUNNABLE or CHECK). Any IOException flags the socket through
 * processException, so a later close destroys it instead of returning it to the pool.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.io.InputStream;

/**
 * JexSocket에서 사용되는 InputStream을 감싸는 Adapter
 *
 */
public class JexSyncPoolInputStream extends InputStream {

	private JexSyncPoolSocket _socket;
	private InputStream _input;

	public JexSyncPoolInputStream(JexSyncPoolSocket socket, InputStream input) {
		_input = input;
		_socket = socket;
	}

	protected InputStream getInputStream() {
		return _input;
	}

	@Override
	public int read() throws IOException {
		try {
			// A state failure throws inside the try block, so it also reaches exceptionCheck and
			// flags the socket.
			_socket.checkState();

			return _input.read();
		} catch (IOException e) {
			exceptionCheck(e);
			throw e;
		}
	}

	@Override
	public int read(byte[] b) throws IOException {
		// Delegates to the three-argument read, so the state check and error flagging happen there
		// once.
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			_socket.checkState();

			return _input.read(b, off, len);
		} catch (IOException e) {
			exceptionCheck(e);
			throw e;
		}
	}

	@Override
	public long skip(long n) throws IOException {
		try {
			_socket.checkState();

			return _input.skip(n);
		} catch (IOException e) {
			exceptionCheck(e);
			throw e;
		}
	}

	@Override
	public int available() throws IOException {
		try {
			_socket.checkState();

			return _input.available();
		} catch (IOException e) {
			exceptionCheck(e);
			throw e;
		}
	}

	@Override
	public void mark(int readlimit) {
		// mark is not state-checked and does not flag errors.
		_input.mark(readlimit);
	}

	@Override
	public void reset() throws IOException {
		try {
			_socket.checkState();

			_input.reset();
		} catch (IOException e) {
			exceptionCheck(e);
			throw e;
		}
	}

	@Override
	public boolean markSupported() {
		return _input.markSupported();
	}

	protected void exceptionCheck(Exception e) {
		_socket.processException(e);
	}

	/**
	 * Closes the real stream. Only the socket's destroy path should call this.
	 */
	public void destroy() throws IOException {
		if (_input != null) {
			_input.close();
		}
	}

	@Override
	public void close() throws IOException {
		// Does not close the stream. It hands the socket back to the pool, or destroys it, through
		// JexSyncPoolSocket.close.
		_socket.close();
	}

}
