/*
 * On construction, builds a registry of sub works from the matrix/subworks configuration. It then
 * routes each incoming object to the sub work named by the id inside its packet. processWork turns
 * a Socket, InputStream or existing JexStandardPacket into a packet, reads the id, runs the
 * matching sub work and closes the packet once dispatch has been tried. For a JexMatrixASyncPacket
 * that close does nothing, so the async connection stays open for its next frame.
 */
package jex.matrix.standard.woker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.standard.JexStandardPacket;
import jex.matrix.worker.JexMatrixWorker;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexStandardMatrixWorker extends JexMatrixWorker {
	public static final String KEY_SUBWORKS   = "matrix/subworks";
	public static final JexLogger LOG         = JexLogFactory.getLogger(JexStandardMatrixWorker.class);

	private Map<String, JexStandardSubWork> _pool = null;
	
	public JexStandardMatrixWorker() {
		loadWorks();
	}
	
	public void loadWorks()
	{
		List<String> list = JexSystemConfig.keys(KEY_SUBWORKS);
		// When no keys are configured, the early return keeps the previous registry.
		if( list == null ) return;
		Iterator<String>                 ite  = list.iterator();
		String                           strId, strClass;
		// The map is filled locally and assigned only when complete, so processWork sees either
		// the previous registry or the whole new one.
		Map<String, JexStandardSubWork>  pool = new ConcurrentHashMap<String, JexStandardSubWork>();
		Map<String, String>              config;
		JexStandardSubWork               work;
		
		while( ite.hasNext() ) {
			strId    = ite.next();
			if( StringUtil.isBlank(strId) ) continue;
			
			strClass = JexSystemConfig.get(KEY_SUBWORKS, strId);
			config   = JexSystemConfig.getAttributes(KEY_SUBWORKS + "/" + strId);
			// A class that cannot be loaded, cast or initialised is logged under its id and left
			// out; the other sub works still load.
			try { 
				work = (JexStandardSubWork)Class.forName(strClass).newInstance();
				work.initiation(config);
				pool.put(strId, work);
			}
			catch(Throwable t) {
				LOG.error(strId, t);
			}
		}
		_pool = pool;
		if( LOG.isInfo() ) LOG.info("sub works :: " + _pool);
	}

	@Override
	public void changeConfig(Map<String, String> config) {
	}

	@Override
	public boolean initiation(Map<String, String> config) {
		return true;
	}

	public void processWhiteObject(boolean coreWorker) {
	}

	@Override
	public void processWork(Object obj) throws Throwable {
		JexStandardPacket packet = null;
		
		if( obj instanceof Socket ) 
			packet = makeJexStandardPacket( (Socket)obj );
		
		else 
		if( obj instanceof InputStream )
			packet = makeJexStandardPacket( null, (InputStream)obj, null );
		
		else 
		if( obj instanceof JexStandardPacket )
			packet = (JexStandardPacket)obj;
		else {
			LOG.error("undefined type  ::: " + obj);
			return;
		}
		
		String                strId = null;
		JexStandardSubWork    work;
		
		try {
			strId = JexDomainUtil.getJSON2Id(packet.getPacket());
			work  = _pool.get(strId);
			
			// An unknown id is thrown here so the catch logs it with the id like any sub work
			// failure; nothing is sent back to the client.
			if( work == null ) throw new IOException("undefind id " + strId);
			work.processWork(packet);
		}
		catch(Throwable e) {
			LOG.error(strId,e);
		}
		finally {
			if( packet != null ) try { packet.close (); } catch(Exception e) { }
		}
		
	}

	@Override
	public void destroyWork() {
	}

	/**
	 * Wraps the socket and its streams in a packet.
	 */
	public JexStandardPacket makeJexStandardPacket(Socket socket) throws Throwable
	{
		return new JexStandardPacket(socket, socket.getInputStream(), socket.getOutputStream());
	}
	
	/**
	 * Wraps the given socket and streams in a packet.
	 */
	public JexStandardPacket makeJexStandardPacket(Socket socket, InputStream in, OutputStream out) throws Throwable
	{
		return new JexStandardPacket(socket, in, out);
	}
	
}
