package jex.data.crypt.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import jex.data.crypt.IJexDataCrypt;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

/**
 * Encrypts with SEED unless configured otherwise. Every public method converts any Throwable into
 * an IOException that carries it as the cause.
 */
public class JexDefaultDataCrypt implements IJexDataCrypt {
	private enum ENC_TYPE {
		SEED,
		DES
	}

	public static final String KEY_ENC_TYPE = "type";
	public static final String KEY_ENC_KEY = "key";
	
	private JexCryptoUtil _cryptoUtil = JexCryptoUtil.getInstance();
	private ENC_TYPE encType = ENC_TYPE.SEED;
	
	/**
	 * A type of "des" in any letter case switches to DESede; any other value keeps SEED. A
	 * non-blank key gives this instance its own JexCryptoUtil, while a missing or blank key uses
	 * the shared one.
	 */
	@Override
	public void initiation(Map<String, String> config) {
		if(config == null) return;
		
		String strTmp = config.get(KEY_ENC_TYPE);
		if(StringUtil.isBlank(strTmp) == false) {
			if("des".equalsIgnoreCase(strTmp)) {
				encType = ENC_TYPE.DES;
			}
		}
		
		strTmp = config.get(KEY_ENC_KEY);
		if(StringUtil.isBlank(strTmp) == false) {
			_cryptoUtil = JexCryptoUtil.createInstance(strTmp);
		}
		else {
			_cryptoUtil = JexCryptoUtil.getInstance();
		}
	}

	public byte[] encrypt(byte[] buff) throws IOException {
		try {
			if(isSeedEnc()) return getJexCryptoUtil().encryptSEED(buff);
			else return getJexCryptoUtil().encryptDESede(buff);
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se; 
		}
	}

	public byte[] decrypt(byte[] buff) throws IOException {
		try {
			if(buff == null) return buff;
			
			if(isSeedEnc()) return getJexCryptoUtil().decryptSEED(buff);
			else return getJexCryptoUtil().decryptDESede(buff);
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se; 
		}
	}

	/**
	 * The plain text is turned into bytes with the platform default charset, and decrypt(String)
	 * rebuilds it the same way, so a round trip relies on both sides sharing that charset.
	 */
	public String encrypt(String s) throws IOException {
		try {
			if(isSeedEnc()) return getJexCryptoUtil().encryptSEEDString(toBytes(s));
			else return getJexCryptoUtil().encryptDESedeString(toBytes(s));
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se;
		}
	}

	/**
	 * Blank input, null included, is returned unchanged rather than decrypted.
	 */
	public String decrypt(String s) throws IOException {
		try {
			if(StringUtil.isBlank(s)) return s;
			
			if(isSeedEnc()) return new String(getJexCryptoUtil().decryptSEEDString(s));
			else return new String(getJexCryptoUtil().decryptDESedeString(s));
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se;
		}
	}

	/**
	 * The result is the string form from the ...String crypto methods, so decrypt(Object) can
	 * reverse it when given that String.
	 */
	public Object encrypt(Object obj) throws IOException {
		try {
			if(obj == null) return obj;
			
			if(isSeedEnc()) return getJexCryptoUtil().encryptSEEDString(toBytes(obj));
			else return getJexCryptoUtil().encryptDESedeString(toBytes(obj));
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se;
		}
	}

	/**
	 * Always returns a String. A String input goes through the string decryption, and any other
	 * input is cast to byte[]; a different type makes the cast fail, and that failure reaches the
	 * caller as an IOException.
	 */
	public Object decrypt(Object obj) throws IOException {
		try {
			if(obj == null) return obj;
			
			if(isSeedEnc()) {
				if(obj instanceof String) {
					return new String(getJexCryptoUtil().decryptSEEDString((String) obj));
				}
				return new String(getJexCryptoUtil().decryptSEED((byte[]) obj));
			}
			else {
				if(obj instanceof String) {
					return new String(getJexCryptoUtil().decryptDESedeString((String) obj));
				}
				return new String(getJexCryptoUtil().decryptDESede((byte[]) obj));
			}
		}
		catch(Throwable t) {
			IOException se = new IOException();
			se.initCause(t);
			throw se;
		}
	}
	
	protected boolean isSeedEnc() {
		if(encType == ENC_TYPE.SEED) return true;
		return false;
	}
	
	protected JexCryptoUtil getJexCryptoUtil() {
		return _cryptoUtil;
	}
	
	/**
	 * An InputStream is read to its end, a byte array is returned as is, and a File is read and
	 * then closed. Anything else falls back to toString() encoded with the platform default
	 * charset.
	 */
	protected byte[] toBytes(Object obj) throws IOException {
		try {
			if(obj == null) return null;
			
			if(obj instanceof InputStream) {
				return JexUtil.loadStream((InputStream) obj, -1);
			}
			else if(obj instanceof byte[]) {
				return (byte[]) obj;
			}
			else if(obj instanceof File) {
				InputStream in = null;
				try {
					in = new FileInputStream((File) obj);
					
					return JexUtil.loadStream(in, -1);
				}
				finally {
					if(in != null) {
						try {
							in.close();
						}
						catch(Throwable t) {}
					}
				}
			}
			return obj.toString().getBytes();
		}
		catch(IOException e) {
			throw e;
		}
	}
}
