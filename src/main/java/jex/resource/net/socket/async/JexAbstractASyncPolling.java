/*
 * Keeps an async adapter's send connection alive by polling on a background thread. initiation
 * reads the poll request and reply bytes and the two intervals from the attribute map, then starts
 * a thread running run(). run reads _adapter, so setJexASyncSocketAdapter must come before
 * initiation. About once a second the loop checks whether the adapter is connected and idle for
 * the send interval; it then calls checkSendPolling and closes the send reader on false or on an
 * error. stopPolling ends the loop.
 */
package jex.resource.net.socket.async;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;

public abstract class JexAbstractASyncPolling implements IJexASyncSocketPolling, Runnable{

	protected JexLogger LOG = JexLogFactory.getLogger(JexAbstractASyncPolling.class);
	
	protected Map<?, ?> _att = null;
	protected IJexASyncSocketAdapter _adapter = null;
	
	protected byte[] _buffSendData = null;
	protected byte[] _buffRecieveData = null;
	
	protected int _nSendPollingTime = 0;
	protected int _nReceivePollingTime = 0;
	
	protected Thread _thread = null;
	
	protected boolean _bStart = true;
	
	public void setAttribute(Map<?, ?> att) {
		_att = att;
	}

	public Map<?, ?> getAttribute() {
		return _att;
	}

	public void setJexASyncSocketAdapter(IJexASyncSocketAdapter adapter) {
		_adapter = adapter;
		// Links the adapter back to this poller, so the adapter's receive reader can take the
		// receive polling time as its read timeout.
		_adapter.setJexASyncSocketPolling(this);
	}

	public IJexASyncSocketAdapter getJexASyncSocketAdapter() {
		return _adapter;
	}
	
	public int getSendPollingTime(){
		return _nSendPollingTime;
	}
	
	public int getReceivePollingTime(){
		return _nReceivePollingTime;
	}

	public void initiation() {
		if(getAttribute()!=null){
			// The attribute strings become bytes through the platform default charset.
			String strTmp = (String)getAttribute().get("polling_send_data");
			if(strTmp!=null){
				_buffSendData = strTmp.getBytes();
			}
			
			strTmp = (String)getAttribute().get("polling_receive_data");
			if(strTmp!=null){
				_buffRecieveData = strTmp.getBytes();
			}
			
			// -1 is the default passed in; it is turned into 5000, so without send_polling_time a
			// poll follows 5 seconds without a send.
			_nSendPollingTime = JexUtil.toInt((String)getAttribute().get("send_polling_time"), -1);
			if(_nSendPollingTime==-1){
				_nSendPollingTime = 5000;
			}
			
			// -1 is kept here, and the adapter then sets no read timeout on its receive reader.
			_nReceivePollingTime = JexUtil.toInt((String)getAttribute().get("receive_polling_time"), -1);
			
			// The thread starts only when an attribute map is set; with no map nothing polls.
			initThread();
		}
	}

	protected void initThread(){
		_thread = new Thread(this);
		_thread.start();
	}

	public boolean isPollingData(byte[] buff) throws IOException {
		// Returns true only when the bytes equal polling_send_data exactly; the caller answers the
		// poll on the reader it came from (sendRecivePollingResult(reader, buff)).
		if(getSendPollingData()!=null && Arrays.equals(getSendPollingData(), buff)){
			return true;
		}else{
			return false;
		}
	}
	
	protected Thread getThread(){
		return _thread;
	}
	
	public byte[] getRecievePollingData(){
		return _buffRecieveData;
	}
	
	public byte[] getSendPollingData(){
		return _buffSendData;
	}
	
	public boolean isStart(){
		return _bStart;
	}
	
	public Thread getPollingThread(){
		return _thread;
	}
	
	public void run() {
		// stopPolling clears _thread, so a null thread ends the loop as surely as the flag or an
		// interrupt.
		while(isStart() && getPollingThread()!=null && !getPollingThread().isInterrupted()){
			// 상태 1 : 연결된 상태
			if(_adapter.getState()==IJexASyncSocketAdapter.SOCKET_STATE_CONNECTION && System.currentTimeMillis() - _adapter.getLastSendTime() >= getSendPollingTime()){
				try{
					if(!checkSendPolling()){
						// Dropping the send reader makes the adapter's next getSendJexSocketReader
						// open a new connection.
						_adapter.closeSendJexSocketReader();
					}else{
						_adapter.updateLastSendTime();
					}
				}catch(Throwable t){
					if(LOG.isError()){
						LOG.error("Polling Error :: ", t);
					}
					try{
						_adapter.closeSendJexSocketReader();
					}catch(Throwable e){
					}
				}
			}
			
			synchronized(this){
				try{
					// The wait sets the check rate, so a poll can fire up to about a second after
					// its interval ends.
					this.wait(999);
				}catch(Throwable t){}
			}
		}
	}

	/**
	 * The second call does nothing because _thread is already null; the loop exits after its
	 * current wait.
	 */
	public void stopPolling(){
		if(_thread!=null){
			_bStart = false;
			_thread.interrupt();
			_thread = null;
		}
	}
}
