/*
 * Sends one IMO request over a socket and turns the reply into either a single result object or a
 * list of them. Both execute paths run the same steps: mark the request INIT, bind the socket to
 * it, serialize it with the parser from createParser, apply the timeout, push the request on the
 * context call stack, send, and receive unless it is a push transaction. They then parse the reply
 * and pop the stack in a finally block. The socket is created on first use by getSocket and reused
 * until close(). A timeout set on the connection overrides one carried by the request.
 */
package jex.resource.cci.imo.socket;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Set;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.enums.JexRunType;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.JexIMOConnection;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketFactory;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexIMODefaultSocketConnection extends JexIMOConnection{

	private static final JexLogger LOG = JexLogFactory.getLogger(JexIMOConnection.class);
	
	/**
	 * -1 means no connection-level timeout, so setSocketTimout falls back to the request's own
	 * value.
	 */
	private int _nTimeOut = -1;

	/**
	 * Created lazily by getSocket, shared by every later execute call on this connection, and
	 * cleared by close so the next call builds a new one.
	 */
	private JexSocket _socket;
	
	@Override
	protected void initJexIMOConnection(JexResourceSpec jexResourceSpec) {
		super.initJexIMOConnection(jexResourceSpec);
	}

	@Override
	public JexData executeImpl(JexData jexData) throws Throwable {
		return executeImpl((JexIMOData)jexData);
	}

	protected JexIMOData executeImpl(JexIMOData jexData) throws Throwable {
		JexIMOData outRet = null;
		jexData.set_JexState(JexState.INIT);
		getSocket().init(jexData);
		
		// The result object's class comes from the request's reverse class and is instantiated by
		// name through JexSystem, before anything is sent.
		outRet = (JexIMOData)JexSystem.createJexData(jexData.get_ReverseClass().getName());
		IJexParser serializer = null;
		byte[] sendMsg = (byte[])null;
		byte[] recvMsg = (byte[])null;
		
		serializer = createParser();
		sendMsg = serializer.makeBytes(jexData);
		
		setSocketTimout(jexData);
		
		try{
			// The push happens only when a context exists, and the finally block pops under the
			// same test, so pushes and pops stay paired even when sending or parsing throws.
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().pushCallStackData(jexData);
			}
			jexData.set_JexState(JexState.RUNNABLE);
			// After this the request carries the exact bytes that were sent rather than what it
			// held before.
			if(sendMsg != null){
				jexData.set_Data(sendMsg);
			}
			getSocket().sendTransaction(sendMsg, getJexResourceSpec().getJexConnectionEncrypt());
			// Push transactions are send-only: recvMsg stays null, so the returned object has no
			// data, but the state still reaches TERMINATED.
			if(!jexData.isPushTransaction()){
				recvMsg = getSocket().receiveTransaction(getJexResourceSpec().getJexConnectionEncrypt());
			}
			// The state moves INIT, RUNNABLE, SHUTDOWN, TERMINATED; if send, receive or parse
			// throws, the request keeps the last state it reached.
			jexData.set_JexState(JexState.SHUTDOWN);
			if(recvMsg != null){
				outRet.set_Data(recvMsg);
				
				serializer.makeJexData(outRet, recvMsg);
			}
			jexData.set_JexState(JexState.TERMINATED);
		}finally{
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().popCallStackData();
			}
		}
		if(LOG.isDebug()) {
			LOG.debug(new StringBuilder().append("Receive JSon : ").append(JexDomainUtil.toJSONString(outRet)).toString());
		}
		
		return outRet;
	}
	
	@Override
	public JexDataList executeListImpl(JexData jexData) throws Throwable {
		return executeListImpl((JexIMOData)jexData);
	}
	
	public JexDataList executeListImpl(JexIMOData jexData) throws Throwable {
		jexData.set_JexState(JexState.INIT);
		getSocket().init(jexData);
		// The list path serializes the request through the JexData overload of makeBytes and,
		// unlike the single path, does not store the sent bytes back on the request.
		JexData imoData = (jexData);
		JexDataList recvList = new JexDataLinkedList();
		IJexParser serializer = null;
		byte[] recvMsg =  (byte[])null;
		byte[] sendMsg =  (byte[])null;
		
		serializer = createParser();
		sendMsg = serializer.makeBytes(imoData);
		if(LOG.isDebug()) {
			LOG.debug(StringUtil.setMessageDump(new StringBuilder().append("Send : ").append(jexData.get_Id()).toString(), sendMsg, new Date()));
		}
		setSocketTimout(jexData);
		
		try{
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().pushCallStackData(jexData);
			}
			jexData.set_JexState(JexState.RUNNABLE);
			getSocket().sendTransaction(sendMsg, getJexResourceSpec().getJexConnectionEncrypt());
			if(!jexData.isPushTransaction()){
				recvMsg = getSocket().receiveTransaction(getJexResourceSpec().getJexConnectionEncrypt());
			}
			jexData.set_JexState(JexState.SHUTDOWN);
			if(LOG.isDebug()) {
				LOG.debug(StringUtil.setMessageDump(new StringBuilder().append("Receive : ").append(jexData.get_Id()).toString(), recvMsg, new Date()));
				// The decoded text is logged only when the parser config names a server charset;
				// otherwise only the byte dump above appears.
				if(recvMsg != null && serializer.getJexParserConfig() != null && serializer.getJexParserConfig().getServerCharset() != null) {
					LOG.debug(new StringBuilder().append("Receive : ").append(new String(recvMsg, serializer.getJexParserConfig().getServerCharset())).toString());
				}				
			}
			// With no reply, for example on a push transaction, an empty list is returned rather
			// than null.
			if(recvMsg != null){
				serializer.makeJexDataList(recvList, jexData.get_ReverseClass(),recvMsg);
			}
			jexData.set_JexState(JexState.TERMINATED);
		}finally{
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().popCallStackData();
			}
		}
		return recvList;
	}

	
	protected void setSocketTimout(JexData  jexData) throws Exception {
		// Example: connection timeout 5000 and request timeout 3000 gives 5000; connection -1 and
		// request 3000 gives 3000; both -1 leaves the socket's timeout unchanged.
		if(getSoTimeout() > -1) {
			getSocket().setSoTimeout(getSoTimeout());
		} else if(jexData instanceof JexIMOData && ((JexIMOData)jexData).getSoTimeout() > -1){
			getSocket().setSoTimeout(((JexIMOData)jexData).getSoTimeout());
		}
	}
	
	public Object getAttribute(String key) {
		return getJexResourceSpec().getAttribute(key);
	}

	public Set<String> getAttributeKeys() {
		return getJexResourceSpec().getAttributeKeys();
	}

	/**
	 * Socket creation is bracketed by the interceptor chain's start and end calls when a chain
	 * exists. On failure the chain's end receives the exception, which is logged and replaced by a
	 * ConnectException with a fixed message.
	 */
	protected JexSocket getSocket() throws UnknownHostException,
			ConnectException {
		if (_socket == null) {
			try {
				
				if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
					JexContext.getJexContext().getJexInterceptorChain().start(JexRunType.IMO,getJexResourceSpec().getResourceId());
				}
					
				_socket = JexSocketFactory.getCreator(getJexResourceSpec().getResourceId()).getSocket();
				
				if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
					JexContext.getJexContext().getJexInterceptorChain().end(JexRunType.IMO,getJexResourceSpec().getResourceId(),_socket);
				}
				
				return _socket;
			} catch(Exception e) {
				if(LOG.isError()){
					LOG.error(e);
				}
				
				if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
					JexContext.getJexContext().getJexInterceptorChain().end(JexRunType.IMO,getJexResourceSpec().getResourceId(),e);
				}
				
				throw new ConnectException("Host ConnectError");
			}
		}
		return _socket;
	}

	@Override
	public void close() {
		if(_socket != null) {
			try {
				// Close errors are ignored, and the field is cleared either way so a failed close
				// does not keep the old socket in use.
				_socket.close();
			} catch(Exception e) {}
		}
		_socket = null;
		
	}
    
    /* TIMEOUT BLOCK */
    
    public void setSoTimeout(int nTimeOut) {
    	// The value is read by setSocketTimout at the next execute call; it is not pushed to an
    	// already open socket here.
    	_nTimeOut = nTimeOut;
    }
    
    public int getSoTimeout() {
    	return _nTimeOut;
    }

}
