/*
 * Prints the system properties and a masked sample string, then with first argument M writes a
 * full-width form of a short string to a file in EUC-KR, and otherwise reads that file back, dumps
 * its bytes and decodes it. getBytePaddingValue builds a byte buffer of a given length filled with
 * one character.
 */
package test.v20;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import jex.sys.JexSystem;
import jex.util.StringUtil;

public class TestChar {

	public static void main(String[] args) throws Throwable {
		Properties prop = JexSystem.getProperties();
		Enumeration enu = prop.keys();
		Object objKey = null;
		System.out.println("===========================================================================");
		while(enu.hasMoreElements()) {
			objKey = enu.nextElement();
			System.out.println(objKey+":"+prop.getProperty(objKey.toString()));
		}
		System.out.println("===========================================================================");
		System.out.println(StringUtil.setMaskString("암호화및압축구분코드",20,' ','L'));
		getBytePaddingValue(true, ' ', 79);
		// At least one argument is required; M in any case selects writing, anything else reading.
		if("M".equalsIgnoreCase(args[0])) {
			make();
		} else {
			read();
		}
	}
	
	protected static byte[] getBytePaddingValue(boolean isFullChar, char c, int nLength) throws IOException {
		int nCount = 0;
		char char2Byte;
		if(isFullChar) {
			// When the full-width form takes two bytes in EUC-KR, half as many characters, rounded
			// up, cover nLength: 79 gives 40 characters, 80 bytes, of which the first 79 are
			// copied.
			nCount = (nLength+1)/2;
			char2Byte = StringUtil.toFullChar(c);
		} else {
			nCount = nLength;
			char2Byte = c;
		}
		StringBuffer sb = new StringBuffer();
		byte[] byteaRet = new byte[nLength];
		for(int i=0;i<nCount;i++) {
			sb.append(char2Byte);
		}
		// Copying exactly nLength bytes trims an odd extra byte; the encoded string must be at
		// least nLength bytes long or arraycopy throws.
		System.arraycopy(sb.toString().getBytes("euc-kr"), 0, byteaRet, 0, nLength);
		return byteaRet;
	}

	public static void read() throws IOException {
		InputStream in = null;
		try {
			byte[] buff = null;
			in = new FileInputStream("E:\\JexFrame\\euc_kr.txt");
			// The buffer is sized from available(), which for a file stream gives the bytes
			// remaining, and filled by a single read call.
			buff = new byte[in.available()];
			in.read(buff);
			System.out.println("["+StringUtil.setMessageDump("TEST", buff, new Date()));
			String s = new String(buff,"euc-kr");
			System.out.println(s);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {in.close();} catch (Throwable i) {}
		}
	}

	public static void make() throws IOException {
		String value = "A      ";
		System.out.println("["+StringUtil.setMessageDump("TEST", StringUtil.toFullChar(value).getBytes("euc-kr"), new Date()));

		OutputStream out = null;
		try {
			out = new FileOutputStream("E:\\JexFrame\\euc_kr.txt");
			out.write(StringUtil.toFullChar(value).getBytes("euc-kr"));
			out.flush();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {out.close();} catch (Throwable i) {}
		}
	}
}
