package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ByteChannel;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;

public class JexTRUtil {

    private static final JexLogger LOG = JexLogFactory.getLogger(JexTRUtil.class);	
	
    private static final String ZERO_DATA = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

    private static Map<Integer, DecimalFormat> _format = new ConcurrentHashMap<Integer, DecimalFormat>();
	
	/**
	 * Format대로 받은 형태의 Header Length값을 Header 포함 reuqest내용을 읽어옴
	 * @param headerSize Format길이
	 * @param in SocketInputStream
	 * @return byte[] Reuqest 내용 
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, InputStream in) throws IOException{
		return loadStreamHeader(headerSize, false, in);
	}
	
    public static byte[] loadStreamHeader(int headerSize, boolean lengthPlus, InputStream in) throws IOException {
		return loadStreamHeader(headerSize, lengthPlus, false, in);
	}
    
    public static byte[] loadReaderHeader(int headerSize, boolean lengthPlus, boolean getlength, JexSocketReader reader) throws IOException {
		return loadHeader(headerSize, lengthPlus, getlength, reader);
	}

    public static byte[] loadReaderHeader(int headerSize, int headerPosition, boolean lengthPlus, JexSocketReader reader) throws IOException {
        return loadHeader(headerSize, headerPosition, 0, lengthPlus, reader);
    }

	/**
	 * Format대로 받은 형태의 Header Length값을 Header 포함 reuqest내용을 읽어옴
	 * @param headerSize Format길이
	 * @param lengthPlus Header길이값에 headerSize가 포함되어 있는지 여부
	 * @param getlength Header길이값을 결과에 포함할지 여부
	 * @param in SocketInputStream
	 * @return byte[] Reuqest 내용 
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, boolean lengthPlus, boolean getlength, InputStream in) throws IOException{
		return loadHeader(headerSize, lengthPlus, getlength, in);
	}

    public static byte[] loadStreamHeader(int headerSize, int headerPosition, boolean lengthPlus, InputStream in) throws IOException {
        return loadHeader(headerSize, headerPosition, 0, lengthPlus, in);
    }

    public static byte[] loadStreamHeader(int headerSize, int headerPosition, int lengthCount, boolean lengthPlus, InputStream in) throws IOException {
        return loadHeader(headerSize, headerPosition, lengthCount, lengthPlus, in);
    }
    
    public static void sendStreamDataHeader(int headerSize, int headerPosition, boolean lengthPlus, OutputStream out, byte[] data) throws IOException {
        sendHeaderData(headerSize, headerPosition, lengthPlus, true, null, out, data);
    }

    public static void sendStreamDataHeader2(int headerSize, int headerPosition, boolean lengthPlus, OutputStream out, byte[] data) throws IOException {
        sendHeaderData(headerSize, headerPosition, lengthPlus, false, null, out, data);
    }

    public static byte[] loadChannelHeader(int headerSize, ByteChannel channel) throws IOException {
        return loadChannelHeader(headerSize, false, channel);
    }
    
    public static byte[] loadChannelHeader(int headerSize, boolean lengthPlus, ByteChannel channel) throws IOException {
        return loadChannelHeader(headerSize, lengthPlus, false, channel);
    }
    
    public static byte[] loadChannelHeader(int headerSize, boolean lengthPlus, boolean getlength, ByteChannel channel) throws IOException {
        return loadHeader(headerSize, lengthPlus, getlength, channel);
    }

    public static byte[] loadChannelHeader(int headerSize, int headerPosition, boolean lengthPlus, ByteChannel channel) throws IOException {
        return loadHeader(headerSize, headerPosition, 0, lengthPlus, channel);
    }

    public static byte[] loadChannelHeader(int headerSize, int headerPosition, int lengthCount, boolean lengthPlus, ByteChannel channel) throws IOException {
        return loadHeader(headerSize, headerPosition, lengthCount, lengthPlus, channel);
    }

    /**
     * Format대로 받은 형태의 Header Length값을 Header 포함 reuqest내용을 obj로부터 읽어옴
     * @param headerSize Format길이
     * @param headerPosition Header길이 위치 
     * @param headerCount Header 길이에 더할 값들
     * @param lengthPlus Header길이값에 headerSize가 포함되어 있는지 여부
     * @param obj C/S객체
     * @return byte[] Reuqest 내용 
     * @throws IOException
     */
    private static byte[] loadHeader(int headerSize, int headerPosition, int headerCount, boolean lengthPlus, Object obj) throws IOException {
        if(headerSize < 1) {
            return JexUtil.loadByte(obj, -1);
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        if(headerPosition > 0) {
            result.write(JexUtil.loadByte(obj, headerPosition));
        }
        byte[] buffLength = JexUtil.loadByte(obj, headerSize);
        String strLength = new String(buffLength);
        int nLength = 0;
        if(lengthPlus) {
            nLength = StringUtil.toInt(strLength) - headerSize;
        } else {
            nLength = StringUtil.toInt(strLength);
        }
        nLength += headerCount;
        if(headerPosition != -1) {
            result.write(buffLength);
        }
        buffLength = null;
        if (nLength < 0) {
            throw new IOException("read error header size ("+nLength+") ["+strLength+"]");
        }
        if (nLength != 0) {
            result.write(JexUtil.loadByte(obj, nLength));
        }
        return result.toByteArray();
    }
	
	/**
	 * Format대로 받은 형태의 Header Length값을 Header 포함 reuqest내용을 obj로부터 읽어옴 
	 * @param headerSize Format길이
	 * @param lengthPlus Header길이값에 headerSize가 포함되어 있는지 여부
	 * @param getlength Header길이값을 결과에 포함할지 여부
	 * @param obj C/S객체
	 * @return byte[] Reuqest 내용 
	 * @throws IOException
	 */
	private static byte[] loadHeader(int headerSize, boolean lengthPlus, boolean getlength, Object obj) throws IOException{
		byte[] buff = JexUtil.loadByte(obj, headerSize);
		String strLength = new String(buff);
		int nLength = 0;
		if(lengthPlus) {
            nLength = StringUtil.toInt(strLength) - headerSize;
		} else {
            nLength = StringUtil.toInt(strLength);
		}
		if (nLength < 0) {
			throw new IOException("read error header size ("+nLength+") ["+strLength+"]");
		}
		if (nLength != 0) {
			if(getlength) {
				buff = ByteUtil.appendByte(buff, JexUtil.loadByte(obj, nLength));
			} else {
				buff = JexUtil.loadByte(obj, nLength);
			}
		} else {
			if(!getlength) {
				buff = new byte[0];
			}
		}
		return buff;
	}
	
    /**
     * ByteChannel Data 전송시에 Header Length값을 format대로 변경하면서 전송
     * @param headerSize header전체 길이
     * @param headerPosition Header길이 위치 (0부터 시작)
     * @param lengthPlus : Header길이값에 headerSize만큼 차감해서 수집하기때문에 여기다 해당값을 다시 더하는 방식 
     * @param channel 전송할 ByteChannel
     * @param data 송신할 데이타
     * @throws IOException 
     */
    public static void sendChannelDataHeader(int headerSize, int headerPosition, boolean lengthPlus, ByteChannel channel, byte[] data) throws IOException {
        sendHeaderData(headerSize, headerPosition, lengthPlus, true, channel, null, data);
    }
    
    /**
     * ByteChannel Data 전송시에 Header Length값을 format대로 변경하면서 전송
     * @param headerSize header전체 길이
     * @param headerPosition Header길이 위치 (0부터 시작)
     * @param lengthPlus : Header길이값에 headerSize만큼 차감해서 수집하기때문에 여기다 해당값을 다시 더하는 방식 
     * @param channel 전송할 ByteChannel
     * @param data 송신할 데이타
     * @throws IOException 
     */
    public static void sendChannelDataHeader2(int headerSize, int headerPosition, boolean lengthPlus, ByteChannel channel, byte[] data) throws IOException {
        sendHeaderData(headerSize, headerPosition, lengthPlus, false, channel, null, data);
    }

    protected static void sendHeaderData(int headerSize, int headerPosition, boolean lengthPlus, boolean addPreHeaderLength, ByteChannel channel, OutputStream out, byte[] data) throws IOException {
        int nHeaderSize = Math.max(0, headerSize);
        int nHeaderPosition = Math.max(0, headerPosition);
        if(nHeaderSize > 0) {
            int nDataLength = data.length;
            byte[] buffLength = null;
            if(!lengthPlus) {
                nDataLength -= nHeaderSize;
            }
            if(nHeaderPosition > 0 && !addPreHeaderLength) {
                nDataLength -= nHeaderPosition;
            }
            // 헤더길이 위치에 데이타 길이를 format에 따라 변경
            DecimalFormat formater = getFormater(nHeaderSize);
            synchronized (formater) {
                buffLength = formater.format(nDataLength).getBytes();
            }
            System.arraycopy(buffLength, 0, data, nHeaderPosition, buffLength.length);
            if(LOG.isDebug()) {
                LOG.debug("Send Data "+StringUtil.setMessageDump("Send Data ["+out+"]", data, new Date()));
            }
        }
        if(channel != null) {
            JexUtil.writeChannel(channel, data);
        }
        if(out != null) {
            JexUtil.writeStream(out, data);
        }
    }

    private static synchronized DecimalFormat getFormater(int size) {
        DecimalFormat format = _format.get(size);
        if(format == null) {
            format = new DecimalFormat(ZERO_DATA.substring(0, size));
            _format.put(size, format);
        }
        return format;
    }
}
