/*
 * Accepts TCP connections on a configured address and hands each one to a thread pool, where a
 * robot reads length-prefixed text frames in a loop. Each frame goes to the worker as a
 * JexMatrixASyncPacket that shares the connection's output stream. initiation must run first,
 * since it builds the pool and opens the server socket that executeListen and changeConfig use.
 * The packet's close does nothing, so the robot alone closes the streams and socket when its loop
 * ends.
 */
package jex.matrix.standard.listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jex.matrix.listener.JexMatrixListener;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexMatrixASyncListener extends JexMatrixListener {
	public static final String KEY_MAX_CLIENT = "max_client";
	public static final String KEY_BUIND_IP   = "buind_ip";
	public static final String KEY_BUIND_PORT = "buind_port";
	
	private ThreadPoolExecutor _executer = null;
	private ServerSocket       _ssocket	 = null;
	private String             _strIP    = null;
	private int                _nPort    = 0;

	/**
	 * Serves one accepted connection until the socket is closed, a length below one arrives, or a
	 * read fails.
	 */
	class JexMatrixAsyncRobot implements Runnable {
		private Socket  _socket  = null;

		JexMatrixAsyncRobot(Socket socket) {
			_socket = socket;
		}

		public void run() {
		    if( _socket == null ) return;

		    int          nLength   = 0;
		    byte[]       buff      = (byte[])null;
		    InputStream  input 	   = null;
		    OutputStream output	   = null;
		    String       strLength = null;
		   
		    try {
		    	input  = _socket.getInputStream();
		    	output = _socket.getOutputStream();
		    	
		    	while( !_socket.isClosed() ) {
		    		// Each frame starts with a fixed-width text length parsed here; a length below
		    		// one returns, and the finally block closes the connection.
		    		buff     = JexUtil.loadStream(input, JexMatrixASyncPacket.VALUE_LENGTH_MASK_LENGTH);
			    	strLength = new String(buff);
			    	nLength   = StringUtil.toInt(strLength);
			    	if( nLength < 1 ) return;
			    	
				    buff    = JexUtil.loadStream(input, nLength);
				    String strPacket = new String(buff);
				    // The packet writes replies to this connection's own output stream.
				    callWorker( new JexMatrixASyncPacket(strPacket, output) );
		     	}
		    } catch(Throwable e) {
		    	e.printStackTrace();
		    }
		    finally {
			    if( output 	  != null ) try{ output.close(); }  catch(Exception e) { }
			    if( input     != null ) try { input.close(); }    catch(Exception e) { }
		    	if( _socket   != null ) try { _socket.close(); }  catch(Exception e) { }
		    }
		   
		} // end method 
	}

	
	
	@Override
	public void changeConfig(Map<String, String> config) {
		int nMax = StringUtil.toInt(config.get(KEY_MAX_CLIENT), 0);
		// A missing or non-positive limit means no limit, as in initiation.
		if( nMax < 1 ) nMax = Integer.MAX_VALUE;
		// core 는 max 를 넘을 수 없으므로 줄일 때는 core 를 먼저, 늘릴 때는 max 를 먼저 바꾼다.
		if( nMax < _executer.getCorePoolSize() ) _executer.setCorePoolSize(nMax);
		_executer.setMaximumPoolSize(nMax);
		_executer.setCorePoolSize(nMax);
	}
		
	@Override
	public void destory() {
		if( _ssocket != null ) {
			try      { _ssocket.close();  } 
			catch(Exception e) { }
			_ssocket = null;
		}
	}
		
	/**
	 * Closes the server socket as well, so a thread blocked in accept ends and the port is freed.
	 */
	@Override
	public void stopListener() {
		super.stopListener();
		destory();
	}

	@Override
	public Object executeListen() {
		Socket    socket    = null;
		try {
			// Blocks until a client connects, then hands the connection to the pool; null is
			// returned because the robot does the work.
			socket = _ssocket.accept();
			if(socket != null) _executer.execute( new JexMatrixAsyncRobot(socket) );
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public long getSleepTime() { return 0; }

	@Override
	public boolean initiation(Map<String, String> config) {
		_strIP    = config.get(KEY_BUIND_IP);
		// A missing port becomes -1, which the ServerSocket constructor rejects, so initiation
		// returns false.
		_nPort    = StringUtil.toInt(config.get(KEY_BUIND_PORT), -1);
		int nMax  = StringUtil.toInt(config.get(KEY_MAX_CLIENT), 0);

		// Core and max are equal, and the queue is unbounded, so at most nMax robots run; with
		// max_client 4, a fifth connection waits in the queue until a robot finishes.
		if( nMax < 1 )
			_executer = new ThreadPoolExecutor(Integer.MAX_VALUE, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		else        
			_executer = new ThreadPoolExecutor(nMax, nMax, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// 대기열에 제한이 없으면 core 수 이상은 실행되지 않으므로 core 를 최대값으로 두고 유휴 스레드는 끝나게 한다.
		_executer.allowCoreThreadTimeOut(true);

		try {
			if( !StringUtil.isBlank(_strIP) )   // 지정된 IP로 서버를 오픈한다.
				 _ssocket = new ServerSocket(_nPort, 50, InetAddress.getByName(_strIP));
		    else _ssocket = new ServerSocket(_nPort);
		    
		}
		catch(Exception e) {
			e.printStackTrace();
 		    return false;
		}
		return true;
	}
}
