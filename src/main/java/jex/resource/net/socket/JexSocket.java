/*
 * A Socket subclass that frames each message with a decimal length header, can encrypt and decrypt
 * the payload, and dumps traffic to the "imo" logger. initSocket must be given a JexSocketConfig
 * before any send or receive, because makeSendData, receiveTransaction and receiveDataImpl all
 * read it. Sending goes sendTransaction → makeSendData → optional encrypt → sendTransactionImpl.
 * Receiving goes receiveTransaction → receiveDataImpl (repeated for continuation packets) →
 * optional decrypt. Streams are fetched once and cached for close(), and length formatters are
 * pooled statically across all sockets.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.util.ByteUtil;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 연동 부분 관리<br>
 * <pre>
 *  길이 헤더를 붙여 전송하고, 길이 헤더 기준으로 수신한다.
 *  암복호화 객체가 주어지면 전송 전 암호화, 수신 후 복호화 한다.
 * </pre>
 */
public abstract class JexSocket extends Socket {

    /** 로그 객체 */
    protected final static JexLogger LOG = JexLogFactory.getLogger(JexSocket.class);
    /**
     * Logger category name for raw send and receive dumps, kept apart from the class logger LOG.
     */
    public final static String KEY_LOG_IMO_DATA = "imo";
    protected final static JexLogger LOG_IMO = JexLogFactory.getLogger(KEY_LOG_IMO_DATA, JexSocket.class);

    /**
     * One static pool keyed by mask pattern and shared by every socket. Hashtable synchronizes
     * each get and put on its own.
     */
    private static Map<String, DecimalFormat> _formatPool = new Hashtable<String, DecimalFormat>();
    /**
     * Stays null until initSocket runs. The send and receive paths dereference it.
     */
    private JexSocketConfig _config = null;

    /**
     * Cached by getInputStream and getOutputStream so close() can close the exact stream instances
     * it handed out.
     */
    private InputStream _input;
    private OutputStream _output;

    public JexSocket() {
        super();
    }

    public JexSocket(String host, int port) throws UnknownHostException, IOException {
        super(host, port);
    }

    public JexSocket(InetAddress addr, int port) throws IOException {
        super(addr, port);
    }

    public JexSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        super(host, port, localAddr, localPort);
    }

    public JexSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        super(address, port, localAddr, localPort);
    }

    public JexSocket(Proxy pProxy) {
        super(pProxy);
    }

    /**
     * A timeout of 0 still passes the > -1 check and is applied. For Socket.setSoTimeout that
     * means an infinite wait. A negative value leaves the socket's timeout unchanged.
     */
    public void initSocket(JexSocketConfig config) throws SocketException {
        _config = config;

        if (_config != null && _config.getTimeout() > -1) {
            setSoTimeout(_config.getTimeout());
        }
    }
    
    public JexSocketConfig getSocketConfig() {
    	return _config;
    }

    /**
     * Empty hook that subclasses can override for setup from JexData.
     */
    public void init(JexData data) throws JexException {}
    /**
     * The length header is added before encryption, so the header bytes are encrypted together
     * with the payload. The debug dumps therefore show the framed plaintext, not what goes on the
     * wire.
     */
    public void sendTransaction(byte[] buff, IJexConnectionEncrypt encrypt) throws IOException {
    	byte[] buffSend = makeSendData(buff);
    	if(LOG_IMO.isDebug()) {
			if(getSocketConfig().isHexaDump()) {
				LOG_IMO.debug(StringUtil.setMessageDump("Send to "+this+"", buffSend, new Date(), false));
			}
			if(getSocketConfig().isDataLog()) {
				LOG_IMO.debug("["+new String(buffSend)+"]");
			}
		}		
    	if(encrypt != null) {
    		buffSend = encrypt.encrypt(buffSend);
	    	if(LOG.isDebug()) {
	    		LOG.debug("data 암호화 완료 size :: "+buffSend.length);
	    	}
    	}
    	sendTransactionImpl(buffSend);
    }
    
    protected void sendTransactionImpl(byte[] buff) throws IOException {    	
    	getOutputStream().write(buff);
    	getOutputStream().flush();    	
    }

    /**
     * With continuation enabled, frames are read and appended until JexSocketContPacket reports
     * the last packet. Decryption then runs once on the combined buffer, not per frame.
     */
    public byte[] receiveTransaction(IJexConnectionEncrypt encrypt) throws IOException {
    	byte[] result = null;
        if (_config.isContSocket() == true) {
            // 연속 패킷: 마지막 패킷이 올 때까지 계속 수신
            JexSocketContPacket packet = new JexSocketContPacket(_config.getContinueCheckValue(),
				            		_config.getContinueCheckStart(),
				            		_config.getCutOffSet(),
				            		_config.getContinueCheckEnd());
            // do-while guarantees at least one frame is read before the end check.
            do {
            	packet.appendByte(receiveDataImpl());
            } while (packet.isEndPacket() == false);
            result = packet.getBuffer();
        } else {
        	result = receiveDataImpl();
        }
        
        if(encrypt != null) {
        	result = encrypt.decrypt(result);
        	if(LOG.isDebug()) {
        		LOG.debug("data 복호화 완료 ");
        	}
        }
        return result;
    }

    /**
     * A clone is returned because DecimalFormat is not synchronized. Each caller gets its own
     * copy, and the pooled instance is never used directly.
     */
    protected DecimalFormat getDecimalFormat(String pFormatMask) {
        DecimalFormat format = _formatPool.get(pFormatMask);

        if (format == null) {
            format = new DecimalFormat(pFormatMask);
            _formatPool.put(pFormatMask, format);
        }
        return (DecimalFormat) format.clone();
    }
    
    /**
     * Builds the framed message from the config's mask, mask size, plus flag, position and send
     * count. With a null mask it logs an error and returns the data unframed.
     */
    public byte[] makeSendData(byte[] pData) throws IOException {
    	byte[] sendData = null;
        if (getSocketConfig().getLengthMask() != null) {
            String strLength = null;
            int nLength = 0;

            // Worked cases for 100 bytes of data and a 4-byte mask. Plus flag with a prepended
            // header (position < 0) gives 104. Plus flag with an embedded header gives 100. No
            // plus flag with a prepended header gives 100. No plus flag with the header at
            // position 10 gives 100 - 4 - 10 = 86.
            if (getSocketConfig().isLengthPlus()) {
                if (getSocketConfig().getLengthPosition() < 0) {
                    nLength = pData.length + getSocketConfig().getLengthMaskSize();
                } else {
                    nLength = pData.length;
                }
            } else {
                if (getSocketConfig().getLengthPosition() < 0) {
                    nLength = pData.length;
                } else {
                    // 길이 필드가 데이터 안에 있는 경우 길이 필드와 그 앞부분을 pData 길이에서 빼준다.
                    nLength = pData.length - getSocketConfig().getLengthMaskSize() - getSocketConfig().getLengthPosition();
                }
            }
            // The configured send count is added on top in every case.
            nLength += getSocketConfig().getLengthSendCount();

            // For example, mask "0000" and length 104 give "0104".
            strLength = getDecimalFormat(getSocketConfig().getLengthMask()).format(nLength);

            // A prepended header produces a new array. An embedded header is written in place into
            // pData at the length position, so the caller's array is changed and returned.
            if (getSocketConfig().getLengthPosition() < 0) {
                sendData = ByteUtil.mergeByte(strLength.getBytes(), pData);
            } else {
                byte[] buffLength = strLength.getBytes();
                System.arraycopy(buffLength, 0, pData, getSocketConfig().getLengthPosition(), buffLength.length);
                sendData = pData;
            }
        } else {
        	LOG.error("LengthMask Null !! > "+getSocketConfig().getConfig());
        	sendData = pData;
        }
        
        return sendData;
    }  
    
    /**
     * <pre>
     * input stream 에서 데이터를 loading 한다.
     * 구현 하류 Layer 에서 하기위한 Method
     * </pre>
     * @return 수신 데이터
     */
    protected byte[] receiveDataImpl() throws UnknownHostException, ConnectException, InterruptedIOException, IOException {
    	byte[] receiveByte = null;
        // Receive framing depends only on mask size > 0. makeSendData instead checks whether a
        // mask string is set.
        if (getSocketConfig().getLengthMaskSize() > 0) {
        	receiveByte = JexTRUtil.loadStreamHeader(getSocketConfig().getLengthMaskSize(),
        											 getSocketConfig().getLengthPosition(),
        											 getSocketConfig().getLengthReceiveCount(), 
                            						 getSocketConfig().isLengthPlus(), 
                            						 getInputStream());
        } else {
        	receiveByte = JexUtil.loadStream(getInputStream(), -1);
        }
        if(LOG_IMO.isDebug()) {
			if(getSocketConfig().isHexaDump()) {
				LOG_IMO.debug("\n"+StringUtil.setMessageDump("Receive From "+this+"", receiveByte, new Date(), false));					
			}
			if(getSocketConfig().isDataLog()) {
				LOG_IMO.debug("["+new String(receiveByte)+"]");
			}
		}
        
        return receiveByte;
    }
    
    /**
     * Returns this socket itself.
     */
    protected Socket getSocket() throws UnknownHostException, ConnectException {
        return this;
    }
    
    /**
     * Lazily caches the superclass stream so every call returns the same instance.
     */
    @Override
	public OutputStream getOutputStream() throws UnknownHostException, ConnectException, IOException {
    	if(_output == null) {
    		_output = super.getOutputStream();
    	}
    	return _output;
	}
    
    @Override
	public InputStream getInputStream() throws UnknownHostException, ConnectException, IOException {
    	if(_input == null) {
    		_input = super.getInputStream();
    	}
		return _input;
	}

    public void destroy() {
        close();        
    }
    
    /**
     * Closes output, then input, then the socket. Each step swallows its own exception, so a
     * failure in one does not skip the rest.
     */
    @Override
    public void close() {
    	OutputStream output = _output;
    	InputStream input = _input;
    	// Cleared first: on JDK 17 the socket streams' close() calls this close() again.
    	_output = null;
    	_input = null;
    	if(output != null) {
			try {output.close();}catch(Exception e){}
		}
		if(input != null) {
			try {input.close();}catch(Exception e){}
		}		
		try {super.close();}catch(Exception e){}
		// After close both caches are null, so the next stream request asks Socket again instead
		// of reusing a closed stream.
		_output = null;
		_input = null;
    }
}
