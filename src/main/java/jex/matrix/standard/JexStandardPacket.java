package jex.matrix.standard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;

import jex.data.imo.JexIMOData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Packet 처리 Class standard template 에서 사용하는 packet의 형식은 아래와 같다. Packet 은
 * 8자리 길이 header 부분과 data(content) 부분으로 구분된다.
 * 
 * class interface
 * 
 * getPacket : packet data 를 반환 getOutputStream : data 전송에 사용될 OutputStream 객체 참조값
 * 반환 getInputStream : data 수신에 사용될 InputStream 객체 참조값 반환 getSocket : socket 연결에 참조값
 * 반환 sendData(JexIMOData header) : 길이 header 와 data packet 전송
 * sendData(byte[] buff) : data packet 전송 readData : header packet 내 data packet 의 길이를
 * 추출하여 data packet 을 읽어들인다. close : packet 작업에 사용된 reference release
 * 
 *
 */
public class JexStandardPacket
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexStandardPacket.class);

	public static final String VALUE_LENGTH_MASK = "00000000";
	public static final int VALUE_LENGTH_MASK_LENGTH = VALUE_LENGTH_MASK.length();

	// packet 값, 설정되지 않은 경우 최초 요청시 stream 에서 읽어들인다.
	private String _strPacket = null;

	// data 전송시 사용되는 outputstream
	private OutputStream _out = null;

	// socket 연결을 통해 data packet 을 전달 받을 경우 해당 socket 접속 reference 값을 갖는다.
	private Socket _socket;
	private InputStream _in;
	private boolean _bLoadPacket = false;

	public JexStandardPacket(Socket socket, InputStream input, OutputStream out)
	{
		this(null, socket, input, out);
	}

	public JexStandardPacket(String packet, Socket socket, InputStream input, OutputStream out)
	{
		_strPacket = packet;
		_socket = socket;
		_in = input;
		_out = out;
	}

	public String getPacket() throws IOException
	{
		if (!_bLoadPacket && _strPacket == null)
		{
			_strPacket = new String(readData());
		}

		return _strPacket;
	}

	public void sendData(JexIMOData header) throws IOException
	{
		String strHeaderValue = header.toJSONString();

		if (LOG.isDebug())
		{
			LOG.debug("Packet Result :: " + strHeaderValue);
		}

		byte[] buffHeader = strHeaderValue.getBytes();
		byte[] buffLength = new DecimalFormat(VALUE_LENGTH_MASK).format(buffHeader.length).getBytes();

		// async listener 의 packet 들은 같은 stream 을 공유하므로 길이와 data 를 함께 전송한다.
		synchronized (_out)
		{
			_out.write(buffLength);
			_out.write(buffHeader);
			_out.flush();
		}
	}

	public byte[] readData() throws IOException
	{
		byte[] buff = JexUtil.loadStream(getInputStream(), VALUE_LENGTH_MASK_LENGTH);
		String strLength = new String(buff);

		int nLength = StringUtil.toInt(strLength);
		if (nLength < 0)
		{
			throw new IOException("Invalid packet length : " + strLength);
		}
		return JexUtil.loadStream(getInputStream(), nLength);
	}

	public void sendData(byte[] bytes) throws IOException
	{
		_out.write(bytes);
		_out.flush();
	}

	public Socket getSocket()
	{
		return _socket;
	}

	public InputStream getInputStream()
	{
		return _in;
	}

	public OutputStream getOutputStream()
	{
		return _out;
	}

	public void close()
	{
		if (_in != null)
		{
			try
			{
				_in.close();
			}
			catch (Exception ex)
			{
			}
		}

		if (_out != null)
		{
			try
			{
				_out.close();
			}
			catch (Exception ex)
			{
			}
		}

		if (_socket != null)
		{
			try
			{
				_socket.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

}
