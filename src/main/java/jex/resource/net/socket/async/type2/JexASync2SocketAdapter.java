/*
 * Async adapter fed by two NIO server sockets instead of a client receiver. accept decides which
 * side a new connection belongs to by comparing its local port with the send port. Each accepted
 * connection gets a JexSocketReader attached to its channel. Send-side readers are kept in _vect
 * and published as the _sendReader snapshot used for outgoing data. Data arriving on receive
 * connections comes through read, where it is answered as a poll or handed to setReceiveData, and
 * close drops send-side readers from the list.
 */
package jex.resource.net.socket.async.type2;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Vector;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexASyncDefaultSocketDataReceiver;
import jex.resource.net.socket.async.JexAbstractASyncSocketAdapter;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;

/**
 * send/receive 서버소켓을 이용해서 통신하며, receive데이터는 listener를 호출해야 한다.
 * processRegisteData(adapter, asyncSocket, receiveByte) or processUnregisteData(adapter, receiveByte)
 */
public class JexASync2SocketAdapter extends JexAbstractASyncSocketAdapter implements IJexAcceptListener, IJexReadListener, IJexCloseListener {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync2SocketAdapter.class);
	private JexServerSocket _ssocketSend = null;
	private JexServerSocket _ssocketRec = null;
	/**
	 * Array copy of _vect, rebuilt under the _vect lock on every add or remove, so callers can
	 * iterate it without locking.
	 */
	private JexSocketReader[] _sendReader = null;
	private Vector<JexSocketReader> _vect = new Vector<JexSocketReader>();
	
	@Override
	protected void initReceiver() {
	}
	
	@Override
	public JexSocketReader createReceiverJexSocketReader() throws IOException {
		// No client-side receiver exists; incoming data arrives through read callbacks from the
		// receive server socket.
		return null;
	}
	
	@Override
	public JexSocketReader createSendJexSocketReader() throws IOException {
		if(_sendReader == null) {
			return null;
		}
		// Returns the first open reader in the snapshot; closed ones met along the way are closed
		// again, and null means no send connection is open.
		for(JexSocketReader reader : _sendReader) {
			if(reader.isClose() == false) {
				return reader;
			}
			try { reader.close(); } catch(Throwable e) {}
		}
		return null;
	}
	
	public JexSocketReader[] getSendSocketReader() {
		return _sendReader;
	}
	
	@Override
	protected JexASyncDefaultSocketDataReceiver getReceiver() {
		return null;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if(_ssocketSend != null) {
			try { _ssocketSend.close(); } catch(Throwable e) {}
			_ssocketSend = null;
		}
		if(_ssocketRec != null) {
			try { _ssocketRec.close(); } catch(Throwable e) {}
			_ssocketRec = null;
		}
	}
	
	public void setSendServerSocket(JexServerSocket ssocket) {
		_ssocketSend = ssocket;
		// The send side gets accept and close callbacks but no read callback, so only receive-side
		// connections reach read.
		if(_ssocketSend != null) {
			_ssocketSend.setAcceptListener(this);
			_ssocketSend.setCloseListener(this);
		}
	}
	
	public void setReceiveServerSocket(JexServerSocket ssocket) {
		_ssocketRec = ssocket;
		if(_ssocketRec != null) {
			_ssocketRec.setAcceptListener(this);
			_ssocketRec.setReadListener(this);
			_ssocketRec.setCloseListener(this);
		}
	}
	
	public JexServerSocket getSendServerSocket() {
		return _ssocketSend;
	}
	
	public JexServerSocket getReceiveServerSocket() {
		return _ssocketRec;
	}
	
	public void read(ByteChannel channel) throws IOException {
		read((JexNIOChannel)channel);
	}
	
	public void read(JexNIOChannel channel) throws IOException {
		try {
			// The reader was attached in accept; one transaction is read per callback using the
			// adapter's config.
			JexSocketReader reader = (JexSocketReader)channel.getObject();
			byte[] buff = reader.getTransactionData(getJexSocketConfig());
			// Poll frames are answered on the same connection and not passed on; without a polling
			// strategy every frame is delivered.
			if(getJexASyncSocketPolling() != null && getJexASyncSocketPolling().isPollingData(buff)) {
				if(getJexASyncSocketPolling().isPollingData(buff)) {
					getJexASyncSocketPolling().sendRecivePollingResult(reader, buff);
				}
			} else {
				setReceiveData(buff);
			}
		} catch(IOException t) {
			if(LOG.isError()) {
				LOG.error(t);
			}
			// A failed read closes the connection instead of propagating the error.
			try { channel.close(); } catch(Throwable e) {}
		}
	}

	public void accept(ByteChannel channel) throws IOException {
		SocketChannel socketChannel = null;
		if(channel instanceof JexNIOChannel) {
			JexNIOChannel jchannel = (JexNIOChannel)channel;
			socketChannel = jchannel.getSocketChannel();
		} else if(channel instanceof SocketChannel) {
			socketChannel = (SocketChannel)channel;
		}
		
		JexSocketReader reader = new JexSocketReader(socketChannel);
		//Handshake
		if(LOG.isDebug()) {
			LOG.debug("ServerPort :: " + socketChannel.socket().getLocalPort());
		}
		// A connection whose local port equals the send host port is a send connection. For
		// example, with send port 9999 a client on 9999 is handshaken as send and becomes usable
		// for outgoing data, while one on any other port is handshaken as receive.
		if(socketChannel.socket().getLocalPort() == getSendHostInfo().getHostPort()) {
			if(handshake(reader, true) == false) {
				channel.close();
				// A failed handshake closes the channel before any reader is stored or attached.
				throw new IOException("send handshake faild!");
			}
			synchronized(_vect) {
				_vect.add(reader);
				_sendReader = _vect.toArray(new JexSocketReader[_vect.size()]);
			}
		} else {
			if(handshake(reader, false) == false) {
				channel.close();
				throw new IOException("handshake faild!");
			}
		}		
		((JexNIOChannel)channel).setObject(reader);
	}

	public void close(ByteChannel channel) {
		if(channel instanceof JexNIOChannel) {
			try {
				JexSocketReader reader = (JexSocketReader)((JexNIOChannel)channel).getObject();
				// Only send-side readers are in _vect, so closing a receive connection changes
				// nothing.
				if(_vect.indexOf(reader) != -1) {
					synchronized(_vect) {
						_vect.remove(reader);
						_sendReader = _vect.toArray(new JexSocketReader[_vect.size()]);
					}
				}				
			} catch(Throwable t) {
				if(LOG.isError())
					LOG.error(t);
			}
		}
	}
	@Override
	public int getState() {
		// 1. 연결 되었을 경우 1
		// 2. 서버소켓이 없을경우	2
		// 3. 연결이 끊겼을 경우		0
		return (_ssocketRec != null && _vect != null) ? ((_ssocketRec.getAcceptCount() > 0 &&  _vect.size() > 0) ? 1 : 0) : 2;
	}
}
