/*
 * Server-side TLS wrapper around a non-blocking SocketChannel, built on SSLEngine. Incoming
 * ciphertext gathers in _buffInNet and is unwrapped into _buffRequest, which read(dst) drains;
 * outgoing plaintext is wrapped into _buffOutNet and flushed to the socket. The handshake must
 * finish before read() or write() is used: doHandshake() repeats doHandshakeImpl() until done, and
 * read(dst) calls it itself. Instances come from getInstance(), which allocates _buffRequest after
 * the constructor runs.
 */
package jex.resource.net.socket.nio.server.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOCloseException;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;

public class JexNIOSSLChannel extends JexNIOChannel {
	
	/**
	 * Decrypted application data: unwrap fills it in write mode, then it is flipped, and between
	 * read(dst) calls it stays in read mode.
	 */
	protected ByteBuffer _buffRequest;

	private SSLEngine _sslEngine=null;
	
	private int _nAppBuffSize;
	
	private int _nNetBuffSize;
	
	private ByteBuffer _buffInNet;
	
	private ByteBuffer _buffOutNet;
	
	/**
	 * Zero-length source shared by all instances, so wrap() emits only handshake or close records,
	 * never application data.
	 */
	private static ByteBuffer _buffHs=ByteBuffer.allocate(0);
	
	private HandshakeStatus _initialHSStatus;
	
	private boolean _bInitialHSComplete;
	
	private boolean _bShutdown = false;
	
	private boolean _bClose=false;

	/**
	 * The private constructor leaves _buffRequest unset, and both the handshake and read(dst) use
	 * it, so instances are built here, sized from the session's application buffer size.
	 */
	public static JexNIOSSLChannel getInstance(SocketChannel sc,SSLContext sslc,IJexCloseListener closeListener) throws IOException{
		JexNIOSSLChannel cio=new JexNIOSSLChannel(sc,sslc,closeListener);
		cio._nAppBuffSize=cio._sslEngine.getSession().getApplicationBufferSize();
		cio._buffRequest=ByteBuffer.allocate(cio._nAppBuffSize);
		return cio;
	}
	
	@Override
	public SocketChannel getSocketChannel() {
		return _schannel;
	}


	/**
	 * Makes the socket non-blocking and the engine server-side; the status starts at NEED_UNWRAP
	 * because the server waits for the client first, and limit 0 means there is nothing to flush
	 * yet.
	 */
	private JexNIOSSLChannel(SocketChannel sc,SSLContext sslc,IJexCloseListener closeListener) throws IOException{
		super(sc,closeListener);
		sc.configureBlocking(false);
		_sslEngine=sslc.createSSLEngine();
		_sslEngine.setUseClientMode(false);
		_initialHSStatus=HandshakeStatus.NEED_UNWRAP;
		_bInitialHSComplete=false;
		_nNetBuffSize=_sslEngine.getSession().getPacketBufferSize();
		_buffInNet=ByteBuffer.allocate(_nNetBuffSize);
		_buffOutNet=ByteBuffer.allocate(_nNetBuffSize);
		_buffOutNet.position(0);
		_buffOutNet.limit(0);
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		doHandshake();
		int pos=dst.position();
		while(dst.hasRemaining()&&_buffRequest.hasRemaining()){
			dst.put(_buffRequest.get());
		}	
		// Refills only once buffered plaintext is used up. Example: dst has 100 free and 30 bytes
		// are left here; those 30 go in, read() decrypts 500, 70 are copied, 430 stay, and 100 is
		// returned.
		if(!_buffRequest.hasRemaining()){
			_buffRequest.clear();
			if(this.read()>0){
				_buffRequest.flip();
				while(dst.hasRemaining()&&_buffRequest.hasRemaining()){
					dst.put(_buffRequest.get());
				}
			}	
			else{
				// Flipping the cleared buffer leaves read mode with nothing remaining. End of
				// stream is not returned as -1 here; it shows as isOpen() becoming false.
				_buffRequest.flip();
			}
		}
		return dst.position()-pos;
	}

	@Override
	public void close() throws IOException{
		try{this.shutdown();}catch(Exception e){}
		super.close();
	}	
	
	@Override
	public boolean isOpen() {
		if(!_bClose&&_schannel!=null&&_schannel.isOpen()){
			return true;
		}
		else
			return false;
	}
	
	protected void resizeRequestBB(){
		resizeRequestBB(_nAppBuffSize);
	}
	
	private void resizeResponseBB(){
		ByteBuffer bb=ByteBuffer.allocate(_nNetBuffSize);
        _buffInNet.flip();
        bb.put(_buffInNet);
        _buffInNet=bb;
	}

    private boolean tryFlush(ByteBuffer bb) throws IOException {
    	if(!_schannel.isOpen()){
    		throw new java.io.IOException("socket close");
    	}
    	_schannel.write(bb);
    	return !bb.hasRemaining();
    }

    /**
     * Doubles the capacity when fewer than remaining bytes are free, keeping what was written;
     * expects write mode. Example: capacity 100, position 80, asked 50: 20 free, so a 200-byte
     * buffer holds the 80.
     */
    protected void resizeRequestBB(int remaining) {
        if (_buffRequest.remaining() < remaining) {
            ByteBuffer bb = ByteBuffer.allocate(_buffRequest.capacity() * 2);
            _buffRequest.flip();
            bb.put(_buffRequest);
            _buffRequest = bb;
        }
    }
    
    /**
     * Repeats doHandshakeImpl() until it reports completion, so the calling thread keeps polling
     * the non-blocking socket until the client's data arrives. The flip afterwards exposes
     * plaintext unwrapped during the handshake to read(dst).
     */
    protected void doHandshake() throws IOException{
    	if(!_bInitialHSComplete){
    		while(true){
    			boolean isComplete=this.doHandshakeImpl();
    			if(isComplete)
    				break;
    		}
    		_buffRequest.flip();
    	}
    }
    
	/**
	 * One handshake step, returning true only when the handshake is complete. Pending outbound
	 * bytes are flushed first, and FINISHED is accepted only after they are fully sent; otherwise
	 * the status chooses between reading and unwrapping or wrapping a reply.
	 */
	private boolean doHandshakeImpl() throws IOException{
		if(_bInitialHSComplete)
			return _bInitialHSComplete;
		if (_buffOutNet.hasRemaining()){
			if(!tryFlush(_buffOutNet))
				return false;
			else {
				switch (_initialHSStatus){
                case FINISHED:    	
                    _bInitialHSComplete=true;
                    break;
                case NOT_HANDSHAKING:
                case NEED_UNWRAP:
                case NEED_WRAP:
	          	default:
	           		break;
	           }
				return _bInitialHSComplete;
			}	
		}
		switch (_initialHSStatus){
			case NEED_UNWRAP:
	            if (_schannel.read(_buffInNet) == -1) {
	                _bClose = true;
	                _sslEngine.closeInbound();
	                throw new JexNIOCloseException();
	            }
	            read_loop:
		        while (_initialHSStatus == HandshakeStatus.NEED_UNWRAP) {
	                resizeRequestBB(_nAppBuffSize);
	                _buffInNet.flip();
	                SSLEngineResult res = _sslEngine.unwrap(_buffInNet, _buffRequest);
	                _buffInNet.compact();
	                _initialHSStatus=res.getHandshakeStatus();
	                switch(res.getStatus()){	
		                case OK:
		                	switch(_initialHSStatus){
		                    	case NOT_HANDSHAKING:
		                       		throw new IOException("Not handshaking during initial handshake");
		                        case FINISHED:
		                           	_bInitialHSComplete=true;
		                           	break read_loop;
		                        case NEED_TASK:
		                            _initialHSStatus = doTasks();
		                            break;
		                        default:
		                        	break;
		                        }
		               		break;
		                // More ciphertext is needed: grow _buffInNet if the session's packet size
		                // now exceeds it, then stop until the next socket read.
		                case BUFFER_UNDERFLOW:
		                	_nNetBuffSize=_sslEngine.getSession().getPacketBufferSize();
		                	if(_nNetBuffSize>_buffInNet.capacity()){
		                		resizeResponseBB();
		                	}
		                	break read_loop;
		                // The refreshed size lets resizeRequestBB() at the loop top grow
		                // _buffRequest before the retry.
		                case BUFFER_OVERFLOW:
		                	_nAppBuffSize=_sslEngine.getSession().getApplicationBufferSize();
		                	break;
		                default:
		                	throw new IOException("Received" + res.getStatus() +
              		    			"during initial handshaking");
	                }
		        }
		        // Only NEED_WRAP continues, falling into the next case without a break so the
		        // reply is built in this same call.
		        if(_initialHSStatus != HandshakeStatus.NEED_WRAP){
		        	return _bInitialHSComplete;
		        }
			case NEED_WRAP:
		        // The flipped record is flushed at the start of the next call, which is also where
		        // FINISHED gets recorded.
		        _buffOutNet.clear();
		        SSLEngineResult result = _sslEngine.wrap(_buffHs, _buffOutNet);
		        _buffOutNet.flip();
		        _initialHSStatus=result.getHandshakeStatus();
		        switch(result.getStatus()){
		        	case OK:
		        		if(_initialHSStatus==HandshakeStatus.NEED_TASK){
		        			_initialHSStatus = doTasks();
			            }
		        		break;
		            default:
		            	throw new IOException("Received" + result.getStatus() +
              		    		"during initial handshaking");
		            }
		        break;
	        default:
	            throw new RuntimeException("Invalid Handshaking State" +
	            		_initialHSStatus);
			}
		return _bInitialHSComplete;
	}

	
	private HandshakeStatus doTasks(){
        /* run the engine's delegated tasks on the current thread */
        Runnable runnable;
        while ((runnable = _sslEngine.getDelegatedTask()) != null) {
        	runnable.run();
        }
        return _sslEngine.getHandshakeStatus();
	}

	/**
	 * Requires a completed handshake. It unwraps every complete record just read into _buffRequest
	 * in write mode and returns the plaintext bytes added, or -1 at end of stream after closing
	 * the inbound side.
	 */
	int read() throws IOException {
        if (!_bInitialHSComplete) {
        	throw new IllegalStateException();
        }
        int pos=_buffRequest.position();
        if (_schannel.read(_buffInNet) == -1) {
           _bClose = true;
           _sslEngine.closeInbound();
           return -1;
   		
        }
        SSLEngineResult result;
        // Keeps unwrapping while ciphertext is left in _buffInNet, stopping on underflow when only
        // a partial record remains.
        do{
        	resizeRequestBB(_nAppBuffSize);
        	_buffInNet.flip();
        	result = _sslEngine.unwrap(_buffInNet, _buffRequest);
            _buffInNet.compact();
            // An underflow without a size change has no break, so it runs the OK case's task check
            // and then ends the loop.
            switch(result.getStatus()){
	            case BUFFER_UNDERFLOW:
            		_nNetBuffSize=_sslEngine.getSession().getPacketBufferSize();
	            	if(_nNetBuffSize>_buffInNet.capacity()){
	            		resizeResponseBB();
	            		break;
	            	}
            	case OK:
                    if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
	                	doTasks();
            		}
            		break;
            	case CLOSED:
            		_bClose=true;
            		throw new JexNIOCloseException();
            	case BUFFER_OVERFLOW:
            		_nAppBuffSize=_sslEngine.getSession().getApplicationBufferSize();
            		break;
            	default:
            		throw new IOException("_sslEngine error during data read: " +
            				result.getStatus());
            }
        }while((_buffInNet.position()!=0)&&result.getStatus()!=Status.BUFFER_UNDERFLOW);
        return _buffRequest.position()-pos;
	}

	@Override
	public int write(ByteBuffer src) throws IOException{
		if (!_bInitialHSComplete) {
			throw new IllegalStateException();
		}
		return doWrite(src);
	}
	
	/**
	 * Returns plaintext bytes taken from src, not bytes sent; one wrap can take fewer than
	 * src.remaining(), so callers repeat with the rest. If an earlier record cannot be flushed
	 * now, 0 is returned.
	 */
	private int doWrite(ByteBuffer src) throws IOException {
		int retValue = 0;
		
		if (_buffOutNet.hasRemaining() && !tryFlush(_buffOutNet)) {
			return retValue;
		}
		
		_buffOutNet.clear();
		SSLEngineResult result = _sslEngine.wrap(src, _buffOutNet);
		
		switch(result.getStatus()){
       	case OK:
       		if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
       			doTasks();
       		}
        	
           	retValue = result.bytesConsumed();
           	_buffOutNet.flip();
           	if(_buffOutNet.hasRemaining()){
           		while(!tryFlush(_buffOutNet)){}
           	}
       		break;
       	default:
	        throw new IOException("_sslEngine error during data write: " +
	        		result.getStatus());
       	}
		
		return retValue;
	}

	/**
	 * Sends close_notify, calling closeOutbound() only the first time. Returns true once the
	 * record is fully flushed and no further wrap is needed, otherwise false so it can be retried;
	 * a wrap status other than CLOSED raises SSLException.
	 */
	boolean shutdown() throws IOException {
		if (!_bShutdown) {
			_sslEngine.closeOutbound(); //only need to call close
			_bShutdown = true;
		}
		if (_buffOutNet.hasRemaining() && !tryFlush(_buffOutNet)) {
			return false;
		}
		
		_buffOutNet.clear();
		SSLEngineResult result = _sslEngine.wrap(_buffHs, _buffOutNet);
		if (result.getStatus() != Status.CLOSED) {
			throw new SSLException("Improper close state");
		}
		
		_buffOutNet.flip();
		if(_buffOutNet.hasRemaining()){
			tryFlush(_buffOutNet);
		}
		
		if(_buffOutNet.hasRemaining()||result.getHandshakeStatus()==HandshakeStatus.NEED_WRAP){
			return false;
		}
		else
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("JexNIOSSLChannel [").append(this.getSocketChannel()).append("]").toString();
	}

}
