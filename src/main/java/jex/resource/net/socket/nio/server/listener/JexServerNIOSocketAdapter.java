/*
 * Dispatches the five server socket events (accept, error, read, timeout, close) to separately
 * settable listeners. Each listener can be another adapter or any single-interface implementation,
 * and setting one replaces the previous one; a null listener turns its event into a no-op. A
 * subclass can instead override the event methods directly. The adapter also keeps a string-keyed
 * attribute map that callers merge into and read back.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Map;

public class JexServerNIOSocketAdapter implements IJexAcceptListener,IJexErrorListener,IJexReadListener,IJexTimeoutListener,IJexCloseListener {

	private Map<String,Object> _attribute=new HashMap<String,Object>();
	
	private IJexAcceptListener _acceptListener=null;
	private IJexErrorListener _errorListener=null;
	private IJexReadListener _readListener=null;
	private IJexTimeoutListener _timeoutListener=null;
	private IJexCloseListener _closeListener=null;
	
	/**
	 * Adds att's entries on top of the existing ones: equal keys are overwritten, nothing is
	 * removed, and null leaves the map unchanged.
	 */
	public void setAttribute(Map<String,Object> att){
		if(att!=null)
			_attribute.putAll(att);
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it are seen by every holder
	 * of this adapter.
	 */
	public Map<String,Object> getAttribute(){
		return _attribute;
	}
	
	public void setAcceptListener(IJexAcceptListener listener){
		_acceptListener=listener;
	}
	
	public void setErrorListener(IJexErrorListener listener){
		_errorListener=listener;
	}
	
	public void setReadListener(IJexReadListener listener){
		_readListener=listener;
	}
	
	public void setTimeoutListener(IJexTimeoutListener listener){
		_timeoutListener=listener;
	}
	
	public void setCloseListener(IJexCloseListener listener){
		_closeListener=listener;
	}
	
	/**
	 * One adapter takes all five events of this one; null clears them.
	 */
	public void setNIOSocketAdapter(JexServerNIOSocketAdapter adapter){
		setAcceptListener(adapter);
		setErrorListener(adapter);
		setReadListener(adapter);
		setTimeoutListener(adapter);
		setCloseListener(adapter);
	}
	
	// Each event is passed on to the listener set for it; with none set it is ignored.
	@Override
	public void accept(ByteChannel channel) throws IOException {
		if(_acceptListener!=null)
			_acceptListener.accept(channel);
	}

	@Override
	public void error(ByteChannel channel, Throwable t) {
		if(_errorListener!=null)
			_errorListener.error(channel, t);
	}

	@Override
	public void read(ByteChannel channel) throws IOException {
		if(_readListener!=null)
			_readListener.read(channel);
	}

	@Override
	public void checkTimeout() {
		if(_timeoutListener!=null)
			_timeoutListener.checkTimeout();
	}

	@Override
	public void close(ByteChannel channel) {
		if(_closeListener!=null)
			_closeListener.close(channel);
	}

}
