/*
 * Polling strategy that probes only the send connection: it writes the send polling data and
 * expects the receive polling data back within a three second read timeout. Incoming data is never
 * treated as a poll, and the receive side always reports healthy. Replies to a peer's poll always
 * send the receive polling data.
 */
package jex.resource.net.socket.async.type1.polling;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexAbstractASyncPolling;
import jex.util.StringUtil;

public class JexASyncType1DefaultPolling extends JexAbstractASyncPolling {
	/**
	 * processListener에서 받은 데이터를 호출한다.
	 * 이 polling은 사용하지 않기때문에 무조껀 false를 리턴한다.
	 */
	public boolean isPollingData(byte[] buff) throws IOException {
		return false;
	}
	/**
	 * polling할때 sendJexSocketReader를 이용한다.
	 */
	public boolean checkSendPolling() {
		try {
			// Anything thrown while fetching the reader is logged and counted as a failed poll.
			return checkPolling(getJexASyncSocketAdapter().getSendJexSocketReader());
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("Polling Error :: ", t);
			}
		}		
		return false;
	}
	/**
	 * receive JexSocketReader를 이용하지 않기때문에 그냥 true를 리턴한다.
	 */
	public boolean checkReceivePolling() {
		return true;
	}
	
	protected boolean checkPolling(JexSocketReader reader) {
		// -1 marks that the original timeout was never read, so finally leaves the socket
		// untouched; a read value of 0, meaning no timeout, is still restored.
		int nTimeOut = -1;		
		try {
			nTimeOut = reader.getSocket().getSoTimeout();
			reader.getSocket().setSoTimeout(3000);
			if(LOG.isDebug()) {
				LOG.debug(StringUtil.setMessageDump("PollingSend::" + getThread().getId() + "::" + reader.getSocket(), getSendPollingData(), new Date())); 
			}
			reader.send(getSendPollingData());
			// Reads exactly the expected reply's length, so a different reply fails the comparison
			// and a short one ends in the timeout.
			byte[] buffReceive = reader.read(getRecievePollingData().length);
			if(LOG.isDebug()) {
				LOG.debug(StringUtil.setMessageDump("PollingResult::" + getThread().getId() + "::" + Arrays.equals(buffReceive, getRecievePollingData()) + "::" + reader.getSocket(), buffReceive, new Date())); 
			}			
			return Arrays.equals(buffReceive, getRecievePollingData());			
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("Polling Error :: ", t);
			}
			return false;
		} finally {
			if(nTimeOut != -1) {
				try { reader.getSocket().setSoTimeout(nTimeOut); } catch(Throwable e) {}
			}
		}
	}
	
	public void sendRecivePollingResult() throws IOException {
		sendRecivePollingResult(getJexASyncSocketAdapter().getReceiverJexSocketReader());
	}
	
	public void sendRecivePollingResult(JexSocketReader reader) throws IOException {
		sendRecivePollingResult(reader, null);
	}
	
	/**
	 * input is not used: the reply is always the receive polling data, and send failures are
	 * logged, not thrown.
	 */
	public void sendRecivePollingResult(JexSocketReader reader, byte[] input) throws IOException {
		try {
			reader.send(getRecievePollingData());			
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("Polling Error :: ", t);
			}
		}		
	}	
}
