/*
 * Base for an asynchronous channel that sends requests through one outgoing connection and
 * receives replies on a server-side channel, matching the two by an id that subclasses extract
 * from the message bytes. send registers the calling JexASync5Socket in the data pool under that
 * id and writes through the data sender; read frames an incoming message from the channel, lets an
 * optional polling handler consume it, and otherwise hands it to the registered socket or, when
 * none is waiting, to processUnregisteData. initiation starts polling, and close stops it and
 * releases both connections.
 */
package jex.resource.net.socket.async5;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;
import jex.sys.JexSystemClassManager;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public abstract class JexASync5SocketAdapter extends JexServerNIOSocketAdapter {
  
  protected static final JexLogger LOG = JexLogFactory
      .getLogger(JexASync5SocketAdapter.class);
  
  public static final String ATTRIBUTE_POLLING_CLASS = "polling";
  
	private JexASync5DataSender _dataSender = null;
	private JexServerSocket _ssocket = null;
	private JexASync5SocketDataPool _dataPool = null;
	private JexSocketConfig _config = null;
	/**
	 * Both timestamps stay -1 until the first successful send or the first received frame.
	 */
	private long _lLastSendTime = -1;
	private long _lLastReciveTime = -1;
	private IJexASync5SocketPolling _polling = null;
	
	/**
	 * Returns the correlation id of a message; null means the message is neither registered on
	 * send nor matched on receipt.
	 */
	public abstract String getUUId(byte[] buff);
	public abstract void processUnregisteData(byte[] buff);
	
	public void updateReciveTime() {
	  _lLastReciveTime = System.currentTimeMillis();
	}
	public void updateSendTime() {
    _lLastSendTime = System.currentTimeMillis();
  }
  
	public void initiation() {
		
		if(LOG.isInfo()) {
      LOG.info(getClass().getName() + "::init");
    }
		
	  // The attribute holds a class name resolved through JexSystemClassManager; a blank value
	  // disables polling, and a load or start failure is logged without stopping initiation.
	  if(!StringUtil.isBlank((String)getAttribute().get(ATTRIBUTE_POLLING_CLASS))) {
      if(LOG.isInfo()) {
        LOG.info(getClass().getName() + "::polling class :: " + (String)getAttribute().get(ATTRIBUTE_POLLING_CLASS));
      }
      try {
        _polling = (IJexASync5SocketPolling)JexSystemClassManager.getClass((String)getAttribute().get(ATTRIBUTE_POLLING_CLASS)).newInstance();
        _polling.initiation(this,getAttribute());
        _polling.start();
      } catch (Throwable t) {
        if(LOG.isError()) {
          LOG.error("Polling 설정중 오류 ::",t);
        }
      }
    }
    
	}
	
	protected void setPolling(IJexASync5SocketPolling polling) {
	  _polling = polling;
	}
	protected IJexASync5SocketPolling getPolling() {
	  return _polling;
	}
	 
	public void send(byte[] buff,JexASync5Socket asyncSocket) throws IOException {
		
		// Registration happens before the write, so a reply that arrives quickly still finds the
		// socket in the pool. A null socket sends without waiting for any reply.
		if(asyncSocket != null) {
			register(buff,asyncSocket);
		}
		
		try {
			getDataSender().sendData(buff);
		} catch(IOException e) {
			// On a failed send the socket leaves the pool, so its registration does not stay.
			if(asyncSocket != null) {
				unregister(asyncSocket);
			}
			throw e;
		}

		// Only reached after a successful write, so the send time tracks delivered messages.
		updateSendTime();
		
	}

  public long getLastSendTime() {
    return _lLastSendTime;
  } 
  public long getLastRecieveSendTime() {
    return _lLastReciveTime;
  } 
  public void read(ByteChannel channel) throws java.io.IOException {
	  if(LOG.isDebug()) {
      LOG.debug("Socket Read");
    }
    
    byte[] buffRead = null;
    
	  // Configured leading bytes are discarded before the message is framed.
	  if(getJexSocketConfig().getSkipBytes() > 0) {
      if(LOG.isInfo()) {
        LOG.debug("Skip byte[" + getJexSocketConfig().getSkipBytes() + "]");
      }
      JexUtil.skipChannel(channel,getJexSocketConfig().getSkipBytes());
    }
    

    // With a length mask the frame size comes from the header at the configured position;
    // otherwise the channel is loaded with -1 as the length argument.
    if(getJexSocketConfig().getLengthMaskSize() > 0) {
      buffRead = JexTRUtil.loadChannelHeader(getJexSocketConfig().getLengthMaskSize(),getJexSocketConfig().getLengthPosition()
          ,getJexSocketConfig().isLengthPlus(),channel);
    } else {
      buffRead = JexUtil.loadChannel(channel,-1);
    }
    
    // A message the polling handler recognises is consumed here and never reaches a waiting
    // socket.
    if(getPolling() != null && getPolling().isPollingData(channel,buffRead)) {
      return;
    }
    setReciveData(buffRead);
  }

  protected void setReciveData(byte[] buff) {
    // The receive time is updated before the null check, so even an empty read counts as activity.
    updateReciveTime();
    
    if(buff != null) {
      // Delivery removes the socket from the pool, so a second reply with the same id goes to
      // processUnregisteData.
      JexASync5Socket socket = unregister(buff);
      
      if(socket != null) {
        socket.setReciveData(buff);
      } else {
        processUnregisteData(buff);
      }
    }
  }
	public JexSocketConfig getJexSocketConfig() {
    return _config;
  }
  protected void setJexSocketConfig(JexSocketConfig config) {
    _config = config;
  }
	protected void setDataSender(JexASync5DataSender sender) {
		_dataSender = sender;
	}
	/**
	 * Makes this adapter the server socket's event adapter; a null socket is stored without
	 * registration.
	 */
	protected void setServerSocket(JexServerSocket ssocket) {
		_ssocket = ssocket;
		if(_ssocket != null) {
			_ssocket.setEventAdapter(this);
		}
	}
	public JexServerSocket getServerSocket() {
		return _ssocket;
	}
	public JexASync5DataSender getDataSender() {
		return _dataSender;
	}
	
	protected JexASync5SocketDataPool getDataPool() {
		return _dataPool;
	}
	protected void setDataPool(JexASync5SocketDataPool pool) {
		_dataPool = pool;
	}
	protected  void register(byte[] buff,JexASync5Socket asyncSocket) {
		
    String strUUId = getUUId(buff);

    if (strUUId != null) {
      asyncSocket.setUUId(strUUId);
      getDataPool().register(strUUId, asyncSocket);
    }
	}
	
	protected void unregister(JexASync5Socket asyncSocket) {
		if(asyncSocket.getUUId() != null) {
			getDataPool().unregister(asyncSocket.getUUId());
		}
	}
	
	/**
	 * Returns null both when the message has no id and when no socket is registered under it.
	 */
	protected JexASync5Socket unregister(byte[] buff) {
	  
    String strUUId = getUUId(buff);

    if (strUUId != null) {
      JexASync5Socket result = getDataPool().unregister(strUUId);
      if(result != null) {
        return result;
      }

      return null;
    }

    return null;

  }
	
	public void accept(ByteChannel channel) throws java.io.IOException {
		if(LOG.isDebug()) {
      LOG.debug("Socket Accept : " + channel);
    }
	}
	public void checkTimeout() {
		
	}
	
	/**
	 * The failed channel is closed, and a failure while closing is ignored.
	 */
	public void error(ByteChannel channel,Throwable t) {
		if(LOG.isError()) {
      LOG.error("Socket Error " + channel,t);
    }
		try{channel.close();}catch(Exception ignore){}
	}
	public void close(ByteChannel channel) {
		if(LOG.isDebug()) {
      LOG.debug("Socket close " + channel);
    }
	}
	
	/**
	 * Unlike close, keeps the sender and server socket objects, so the sender reconnects lazily on
	 * its next send.
	 */
	public void closeClient() {
		if(_dataSender != null) {
			try{_dataSender.close();}catch(Throwable t){}
		}
		if(_ssocket != null) {
			try{_ssocket.closeAllClient();}catch(Throwable t){}	
		}
	}
	/**
	 * Polling is stopped first, then the sender and server socket are closed and dropped; each
	 * step ignores its own failure so the later steps still run.
	 */
	public void close() {
		if(_polling != null) {
		  try{_polling.stop();}catch(Throwable t){}
		  _polling = null;
		}
		
		if(_dataSender != null) {
			try{_dataSender.close();}catch(Throwable t){}
			_dataSender = null;
		}
		if(_ssocket != null) {
			try{_ssocket.close();}catch(Throwable t){}	
			_ssocket = null;
		}
		
		
	}
	
}
