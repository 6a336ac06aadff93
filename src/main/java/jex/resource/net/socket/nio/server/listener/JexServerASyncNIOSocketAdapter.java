/*
 * Implements all five listener roles of the asynchronous read flavour as empty methods, so a
 * subclass overrides only the events it needs. It also carries a string-keyed attribute map; every
 * event method here does nothing.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Map;

import jex.resource.net.socket.nio.server.ext.IJexNIOSocketReregister;

@Deprecated
public class JexServerASyncNIOSocketAdapter implements IJexAcceptListener,IJexErrorListener,IJexASyncReadListener,IJexTimeoutListener,IJexCloseListener {
	
	private Map<String,Object> _attribute=new HashMap<String,Object>();

	/**
	 * Merges att into the existing map, overwriting equal keys; a null argument is ignored.
	 */
	public void setAttribute(Map<String,Object> att){
		if(att!=null)
			_attribute.putAll(att);
	}
	
	public Map<String,Object> getAttribute(){
		return _attribute;
	}
	
	@Override
	public void accept(ByteChannel channel) throws IOException {
	}

	@Override
	public void error(ByteChannel channel, Throwable t) {
	}

	@Override
	public void read(ByteChannel channel, IJexNIOSocketReregister register) throws IOException {
	}

	@Override
	public void checkTimeout() {
	}

	@Override
	public void close(ByteChannel channel) {
	}

}
