package jex.matrix.standard.woker;

import java.io.IOException;
import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.matrix.standard.JexStandardPacket;

/**
 * Sub work selected by the id carried in the packet.
 */
public abstract class JexStandardSubWork 
{
	public abstract void initiation(Map<String, String> config);
	
	/**
	 * 작업 수행 단위를 처리한다. 
	 * @param packet
	 */
	public abstract void processWork(JexStandardPacket packet)  throws Throwable;
	
	public void send(JexIMOData response, JexStandardPacket packet) throws IOException {
		packet.sendData(response);
	}
} // end class
