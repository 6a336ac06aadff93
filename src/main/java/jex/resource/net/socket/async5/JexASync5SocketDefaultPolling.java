/*
 * Keeps an adapter's outbound connection checked by sending a configured probe and comparing the
 * reply, and answers probes that arrive on the receive side. initiation reads the interval and the
 * send and expected-reply texts from the config map; start launches the loop on its own thread
 * only when both texts are set. The loop wakes every five seconds and probes only when nothing was
 * sent for longer than the interval; a wrong reply or any error closes the adapter's data sender.
 * stop clears the thread reference, which ends the loop.
 */
package jex.resource.net.socket.async5;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.Date;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 폴링을 생성하고 간단한 체크를 하는 class
 * 설정 정보는 아래와 같이 설정할수 있다.
 * <param name="polling_time" value="5000"/>
 * <param name="polling_data" value="*PING*"/>
 * 
 * 또는 polling class를 사용자가 직접 개발하여 만들수 있다.
 */
public class JexASync5SocketDefaultPolling implements IJexASync5SocketPolling, Runnable {
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketDefaultPolling.class);
	private static final String KEY_POLLING_TIME = "polling_time";
	private static final String KEY_POLLING_DATA = "polling_data";
	private static final String KEY_POLLING_SEND_DATA = "polling_send_data";
	private static final String KEY_POLLING_RECEIVE_DATA = "polling_receive_data";
	private int _nPollingTime = 0;
	private byte[] _buffSend = null;
	private byte[] _buffReceive = null;
	private String _strPollingReceive = null;
	private String _strPollingSend = null;
	private Thread _thread = null;
	private JexASync5SocketAdapter _adapter = null;
	
	JexASync5SocketDefaultPolling() {
		
	}

	public void initiation(JexASync5SocketAdapter adapter, Map<String, Object> config) {
		_adapter = adapter;
		// Interval in milliseconds, with 60000 as the default passed to JexUtil.toInt; the loop
		// compares it with the time since the adapter's last send.
		_nPollingTime = JexUtil.toInt((String)config.get(KEY_POLLING_TIME), 60000);
		
		// polling_data, when set, is used for both sending and the expected reply, so the peer
		// must answer with the same text.
		if(!StringUtil.isBlank((String)config.get(KEY_POLLING_DATA))) {
			_strPollingSend = (String)config.get(KEY_POLLING_DATA);
			_strPollingReceive = (String)config.get(KEY_POLLING_DATA);
		} else {
			if(!StringUtil.isBlank((String)config.get(KEY_POLLING_SEND_DATA))) {
				_strPollingSend = (String)config.get(KEY_POLLING_SEND_DATA);
			}
			if(!StringUtil.isBlank((String)config.get(KEY_POLLING_RECEIVE_DATA))) {
				_strPollingReceive = (String)config.get(KEY_POLLING_RECEIVE_DATA);
			}
		}
		
		// If either text is blank the byte buffers stay null, so start runs no thread and
		// isPollingData always returns false.
		if(StringUtil.isBlank(_strPollingSend) || StringUtil.isBlank(_strPollingReceive)) {
			if (LOG.isInfo()) {
				LOG.info("polling \uc815\ubcf4 \uc624\ub958 :: " + config);
			}
		} else {
			_buffSend = _strPollingSend.getBytes();
			_buffReceive = _strPollingReceive.getBytes();		
			if (LOG.isInfo()) {
				LOG.info("polling \uc815\ubcf4 \uc815\uc0c1:: " + config);
			}
		}
	}
	
	public void run() {
		
		final int nRecivePollingTime = _nPollingTime * 2;
		while (_thread != null && _adapter != null) {
			// Example: with an interval of 60000, a last send 61000 ms ago triggers a probe, while
			// one 30000 ms ago waits for a later cycle.
			if((System.currentTimeMillis() - _adapter.getLastSendTime()) > _nPollingTime) {
				// 요청을 날린다.
				try {
					
					// Limits each reply read to 10 seconds; a read timeout lands in the catch
					// block and closes the sender.
					_adapter.getDataSender().getSocket().setSoTimeout(10000);
					
					if (LOG.isDebug()) {
						LOG.debug(StringUtil.setMessageDump("PollingSend::" + _thread.getId() +"::" +_adapter.getDataSender().getHostInfo(), _buffSend, new Date()));
					}
					_adapter.getDataSender().sendData(_buffSend);
					// 기대 응답값을 덮어쓰지 않도록 별도 버퍼로 받는다.
					byte[] buffResult = new byte[_buffReceive.length];
					// Reads repeat until the expected length arrives. An early end of stream leaves
					// zeros that fail the comparison and close the sender.
					int nRead = 0;
					while (nRead < buffResult.length) {
						int n = _adapter.getDataSender().getInputStream().read(buffResult, nRead, buffResult.length - nRead);
						if (n < 0) {
							break;
						}
						nRead += n;
					}
					if (LOG.isDebug()) {
						LOG.debug(StringUtil.setMessageDump("PollingResult::" + _thread.getId() +"::" +_adapter.getDataSender().getHostInfo(), buffResult , new Date()));
					}
					
					// Both sides are built with the platform default charset, so the text
					// comparison matches the bytes configured.
					if(!_strPollingReceive.equals(new String(buffResult))) {
						// 데이타가 잘 못옴
						if (LOG.isDebug()) {
							LOG.debug("Close sender ::" + _adapter.getDataSender().getHostInfo());
						}
						_adapter.getDataSender().close();
					}
					
					// Zero removes the read timeout again, and the send time update makes the next
					// probe wait a full interval, even when the reply was wrong.
					_adapter.getDataSender().getSocket().setSoTimeout(0);
					_adapter.updateSendTime();
				} catch (Throwable t) {
					if(LOG.isError()) {
						LOG.error("Polling Error :: ", t);
					}
					if (LOG.isDebug()) {
						LOG.debug("Close sender ::" + _adapter.getDataSender().getHostInfo());
					}
					// The send time is not updated on failure, so the next cycle probes again.
					_adapter.getDataSender().close();
				}
			}
			
			// Sleeps five seconds between checks, so a probe can start up to five seconds after
			// the interval has passed; stop's interrupt ends the wait early.
			synchronized(this) {
				try {
					wait(5000);
				} catch(Throwable e) {}
			}
		}
	}
	
	public void start() {
		// A second start while the thread exists only logs and returns.
		if (_thread != null) {
			if (LOG.isInfo()) {
				LOG.info("ASync Polling start0 :: ");
			}
			return;
		}
		if(StringUtil.isBlank(_strPollingSend) || StringUtil.isBlank(_strPollingReceive)) {
			if (LOG.isInfo()) {
				LOG.info("ASync Polling \uc744 \ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. :: ");

			}
		}else{

			_thread = new Thread(this,  "ASyncSocket Polling :: " + _adapter.getDataSender().getHostInfo() + "::" + _adapter.getServerSocket());
			
			_thread.start();
			if (LOG.isInfo()) {
				LOG.info("ASync Polling start :: ");
				
			}
		}
	}
	
	public synchronized void stop() {
		if (_thread != null) {
			_thread.interrupt();
			_thread = null;
		}
	}

	/**
	 * Returns true when the received bytes are exactly the probe text, after writing the
	 * configured reply to the same channel; a failed write closes the channel but still returns
	 * true, so the probe is not passed on as ordinary data.
	 */
	public boolean isPollingData(ByteChannel channel, byte[] buff) {
		// 폴링 정보가 설정되지 않은 경우 폴링 데이타로 보지 않는다.
		if(buff == null || _buffSend == null) {
			return false;
		}
		// The length check rejects bytes of a different count before a String is built.
		if(buff.length == _buffSend.length && _strPollingSend.equals(new String(buff))) {
			if (LOG.isDebug()) {
				LOG.debug(StringUtil.setMessageDump("PollingReceive ::" + _thread.getId() +"::" +_adapter.getDataSender().getHostInfo(), buff, new Date()));
			}
			try {
				JexUtil.writeChannel(channel, _buffReceive);
				if (LOG.isDebug()) {
					LOG.debug(StringUtil.setMessageDump("PollingResult Send ::" + _thread.getId() +"::" +_adapter.getDataSender().getHostInfo(), _buffReceive, new Date()));
				}
				_adapter.updateReciveTime();
			} catch (IOException e) {
				if(LOG.isError()) {
					LOG.error("\ud3f4\ub9c1 \uc751\ub2f5\ucc98\ub9ac\uc911 \uc624\ub958 ", e);
				}
				try { channel.close(); } catch(IOException err) {}
			}
			return true;
		}
		return false;
	}
}
