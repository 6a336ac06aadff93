package jex.matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import jex.matrix.command.JexMatrixAdminManager;
import jex.util.StringUtil;

/**
 * 	Socket을 통한 Administer Client의 접속을 관리하며 Client Command에 대하여 수행 처리하는 작업자 class<br><br>
 */
public class JexMatrixAdminRunner implements Runnable
{
	/**
	 * socket 객체.(@see java.net.Socket)
	 */
	private Socket		_socket;
	
	/**
	 * inputStream : admin client 입력 stream
	 */
	private InputStream	_input;
	
	/**
	 * outStream : admin client 출력 stream
	 */
	private OutputStream _output;
	
	/**
	 * 관리하게될 Matrix의 작업 정보
	 */
	private JexMatrix	_matirx = null;
	
	/**
	 * Client Command 처리 작업자
	 */
	private JexMatrixAdminManager _adminManager;
	
	
	/**
	 * @param matrix JexMatrix : 운영중인 Matrix 작업 객체
	 * @param socket Socket : Admin Client socket
	 * @throws IOException exception(input/output stream에 대한 errror)
	 */
	public JexMatrixAdminRunner(JexMatrix matrix, Socket socket)  throws  IOException
	{
		// The constructor runs on the accept thread, and registration happens here before run()
		// starts. If getting a stream fails, the runner is never registered.
		_socket = socket;
		
		_input  = socket.getInputStream();
		_output = socket.getOutputStream();
		
		_matirx = matrix;
		
		//관리 manager 생성.
		_adminManager = new JexMatrixAdminManager(_matirx, this);
		
		//관리하기 위하여 등록
		_matirx.addAdminRunner(this);
	}
	
	/**
	 * JexMatrix 객체 반환
	 * @return JexMatrix
	 * @see JexMatrix
	 */
	public JexMatrix getJexMatrix(){ return _matirx; }
	
	/**
	 * Socket의 입력 Stream 반환
	 * @return {@link java.io.InputStream}
	 */
	private InputStream getInputStream(){return _input;}
	
	/**
	 * Socket의 출력 Stream 반환
	 * @return {@link java.io.OutputStream}
	 */
	public OutputStream getOutputStream() { return _output; }
	
	/**
	 * Socket과 input/output stream을 명시적 close하고 관리 목록에서 삭제
	 */
	public void close()
	{
		//관리 목록에서 삭제
		_matirx.removeAdminRunner(this);
		
		if(_input != null)
		{
			try {
				_input.close();
			} catch(Exception ignore) { }
			_input = null;
		}
		
		if(_output != null)
		{
			try {
				_output.close();
			} catch(Exception e) { }
			_output = null;
		}
		
		if(_socket != null)
		{
			try{
				_socket.close();
			} catch(Exception ignore) { }
			_socket = null;
		}
	}
		
	/**
	 * Admin client에게 message를 송신한다.
	 * @param strMessage String
	 * @throws IOException exception(output stream 전송 오류)
	 */
	public void sendMessageImpl(String strMessage) throws IOException
	{
		// Uses the platform default charset and writes no newline or flush; callers must include
		// their own line endings.
		getOutputStream().write(strMessage.getBytes());
	}
	
	/**
	 * 아래의 command 처리 작업을 수행한다.<br><br>
	 * 순서) <br>
	 *  1) Socket 접속 확인.<br>
	 *  2) welcome message 전송<br>
	 *  3) 지속적인 read-loop 수행<br>
	 * 		3.1) command 문자열 수신 및 해석<br>
	 * 		3.2) 결과에 대한 처리.<br>
	 *  4) 종료.<br>
	 */
	public void run()
	{
		//1) Socket 접속 확인.
		BufferedReader reader = null;
		
		try
		{
			// Reads with the default charset, matching sendMessageImpl.
			reader = new BufferedReader(new InputStreamReader(getInputStream()));
			
			String buff = "";
			
			// The admin pool reuses threads, so the login state left by an earlier client is reset.
			JexMatrixContext.getJexMatrixContext().setUserInfo(JexMatrixContext.USER.NOTLOGIN);
					
			//2) welcome message 전송
			_adminManager.processCommand(null);
			
			//3) 지속적인 read-loop 수행
			while( (buff = reader.readLine()) != null)
			{
				//3.1) command 문자열 수신 및 해석
				if(StringUtil.isBlank(buff))
					continue;
					
				_adminManager.processCommand(buff);
			}
		}catch(IOException e)
		{	//4) 종료
			// close() nulls _socket, so an IOException raised after close() is not printed; other
			// I/O errors are.
			if(_socket != null)
				e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally	{
			 // This always unregisters the runner and releases the socket, whether the loop ends
			 // by EOF or by an error.
			 close();
		}
	}
}
