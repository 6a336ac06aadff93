package jex.util.crypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.BASE64;
import jex.util.StringUtil;
import jex.util.crypto.algorithm.SeedAlg;

/**
 * <PRE>
 * Description : 공통  Cipher 생성 클래스 
 * </PRE>
 */
public class JexCryptoUtil {

    /** Default Key 파일을 지정을 위한 System Property */
    private static final String KEY_KEY_FILE = "JexCryptoUtil.key";

    /** Default key 파일명 */
    private static final String KEY_FILE = "jex.key";

    /** DES Algorism Name */
    private static final String KEY_ALGORISM_DES = "DES/CBC/PKCS5Padding";
    
    /** 3DES Algorism Name */
    private static final String KEY_ALGORISM_DESede = "DESede/CBC/PKCS5Padding";

    /** AES Algorism Name */
    private static final String KEY_ALGORISM_AES = "AES/CBC/PKCS5Padding";
    
    /** SEED Algorism Name */
    private static final String KEY_ALGORISM_SEED = "SEED";

    /** 파일 시작 KEY값 */
    private static final String KEY_BEGIN_CERT = "-----BEGIN CERTIFICATE-----";

    /** 파일 끝 KEY값 */
    private static final String KEY_END_CERT = "-----END CERTIFICATE-----";

    /** Jex Default Key가 저장되는 Property의 DES Key Name */
    private static final String KEY_NAME_DES = "DES";

    /** Jex Default Key가 저장되는 Property의 SEED Key Name */
    private static final String KEY_NAME_SEED = "SEED";    
    
    /** Jex Default Key가 저장되는 Property의 DESedeName Key Name */
    private static final String KEY_NAME_DESede = "DESEDE";

    /** Jex Default Key가 저장되는 Property의 AES Key Name */
    private static final String KEY_NAME_AES = "AES";
        
    /** Default Instance */
    private static JexCryptoUtil _instance = new JexCryptoUtil((byte[])null); 
    
    /** Jex Key */
    private byte[] _baJexKey = null;

    /** DES 알고리즘을 통해 Encryption시 적용되는 Initial Key */
    private byte[] _baIvKey8  = new byte[8];

    /** AES 알고리즘을 통해 Encryption시 적용되는 Initial Key */
    private byte[] _baIvKey16 = new byte[16];

    private Properties _propKeys = null;
    
    private Map<String, byte[]> _mapCryptoKey = new HashMap<String, byte[]>();

    /** 
     * 생성자
     */
    private JexCryptoUtil(byte[] encryptKey) {
    	if (encryptKey != null) {
    		if (encryptKey.length < 24) {
    			JexExceptionManager.toJexRuntimeException("", "입력받은 암호화 키 길이가 24byte 보다 짧습니다.");
    		}
    		_mapCryptoKey.put(KEY_NAME_AES, encryptKey);
    		_mapCryptoKey.put(KEY_NAME_SEED, encryptKey);
    		_mapCryptoKey.put(KEY_NAME_DESede, encryptKey);
    		_mapCryptoKey.put(KEY_NAME_DES, encryptKey);
    	}
    }

	/**
	 * CryptoUtil Instance 생성<br>
	 * - 암호화 KEY 값에 따라 Instance를 생성한다.
	 * 
	 * @param key
	 * @return
	 */
	public static JexCryptoUtil createInstance(String key) {
		if(StringUtil.isBlank(key)) return getInstance();
		return createInstance(key.getBytes());
	}

	/**
	 * CryptoUtil Instance 생성<br>
	 * - 암호화 KEY 값에 따라 Instance를 생성한다.
	 * 
	 * @param key
	 * @return
	 */
	public static JexCryptoUtil createInstance(byte[] key) {
		if(key == null) return getInstance();
		return new JexCryptoUtil(key);
	}

	/**
	 * CryptoUtil Instance 생성<br>
	 * - jex 키를 사용하여 인스턴스를 생성한다.
	 * @return
	 */
	public static JexCryptoUtil createJexInstance() {
		return new JexCryptoUtil(_instance.getJexKey());
	}
	
    /**
     * Initialize시 생성된 Instance 반환
     *
     *
     * @return _instance
     */
    public static JexCryptoUtil getInstance() {
        return _instance;
    }
    
    /**
     * byte 형태 DES 암호화 적용
     *
     * @param plain 암호화 대상 값
     * @return 암호화된 값
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] encryptDES(byte[] plain)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return encrypt(KEY_ALGORISM_DES, plain);
    }

    /**
     * String 형태 DES 암호화 적용
     *
     * @param plain 암호화 대상 값(byte type)
     * @return 암호화된 값(String type)
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String encryptDESString(byte[] plain)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return BASE64.encodeBuffer(encryptDES(plain));
    }

	/**
	 * byte 형태 3DES 암호화 적용
	 * 
	 * @param plain
	 *            암호화 대상 값
	 * @return 암호화된 값
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] encryptDESede(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException,
			InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return encrypt(KEY_ALGORISM_DESede, plain);
	}

	/**
	 * String 형태 3DES 암호화 적용
	 * 
	 * @param plain
	 *            암호화 대상 값(byte type)
	 * @return 암호화된 값(String type)
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public String encryptDESedeString(byte[] plain) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException,
			InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return BASE64.encodeBuffer(encryptDESede(plain));
	}

    /**
     * byte 형태 AES 암호화 적용
     *
     * @param plain 암호화 대상 값
     * @return 암호화된 값
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] encryptAES(byte[] plain)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return encrypt(KEY_ALGORISM_AES, plain);
    }

    /**
     * String 형태 AES 암호화 적용
     *
     * @param plain 암호화 대상 값(byte type)
     * @return 암호화된 값(String type)
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public String encryptAESString(byte[] plain)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return BASE64.encodeBuffer(encryptAES(plain));
    }
    
    /**
     * byte 형태 SEED 암호화 적용
     *
     * @param plain 암호화 대상 값
     * @return 암호화된 값
     */
    public byte[] encryptSEED(byte[] plain) {
    	SeedAlg seed = new SeedAlg(getKey(KEY_NAME_SEED));
        return seed.encrypt(plain);
    }

    /**
     * String 형태 SEED 암호화 적용
     *
     * @param plain 암호화 대상 값(byte type)
     * @return 암호화된 값(String type)
     */
    public String encryptSEEDString(byte[] plain) {
        return BASE64.encodeBuffer(encryptSEED(plain));
    }

    /**
     * 정의된 암호화 방식을 적용하여 최종 암호화를 처리한다.
     * @param code
     * @param buff
     * @return
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    private byte[] encrypt(String code, byte[] buff)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        // 알고리즘에 대한 Key값 생성
        Key key = generateKey(code);

        IvParameterSpec ivParameterSpec = null;
        // 알고리즘에 따른 IVKey값 생성  
        if (code.equals(KEY_ALGORISM_AES)) {
            ivParameterSpec = new IvParameterSpec(_baIvKey16);
        } else {
            ivParameterSpec = new IvParameterSpec(_baIvKey8);
        }

        Cipher cipher = Cipher.getInstance(code);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

        return cipher.doFinal(buff); // 평문을 암호화한다.
    }

    /**
	 * JEX xml에서 사용되는 설정 값에 대한 복호화 처리
	 * 
	 * @param encString
	 *            xml에서 사용되는 설정 값
	 * @return 복호화된 값
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
    public String decryptConfig(String encString) throws InvalidKeyException, NumberFormatException,
            NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException,
            BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        StringTokenizer st = new StringTokenizer(encString, ":");
        if (!"ENC".equals(st.nextToken())) return encString;

        String strType = st.nextToken();
        String strValue = st.nextToken();

        if (strType.equalsIgnoreCase(KEY_NAME_DES)) return new String(decryptDESString(strValue));
        if (strType.equalsIgnoreCase(KEY_NAME_DESede)) return new String(decryptDESedeString(strValue));
        if (strType.equalsIgnoreCase(KEY_NAME_AES)) return new String(decryptAESString(strValue));
        if (strType.equalsIgnoreCase(KEY_NAME_SEED)) return new String(decryptSEEDString(strValue));
        
        return encString;
    }

	/**
	 * byte 형태 DES 복호화 적용
	 * 
	 * @param encrypt
	 *            복호화 대상 값
	 * @return 복호화된 값
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] decryptDES(byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException,
			InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return decrypt(KEY_ALGORISM_DES, encrypt);
	}

    /**
     * String 형태 DES 복호화 적용
     *
     * @param encrypt 복호화 대상 값
     * @return 복호화된 값
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptDESString(String encrypt)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return decryptDES(BASE64.decodeBuffer(encrypt));
    }

	/**
	 * byte 형태 3DES 복호화 적용
	 * 
	 * @param encrypt
	 *            복호화 대상 값
	 * @return 복호화된 값
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] decryptDESede(byte[] encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException,
			InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return decrypt(KEY_ALGORISM_DESede, encrypt);
	}

	/**
	 * String 형태 3DES 복호화 적용
	 * 
	 * @param encrypt
	 *            복호화 대상 값
	 * @return 복호화된 값
	 * @throws InvalidKeyException
	 * @throws NumberFormatException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalArgumentException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public byte[] decryptDESedeString(String encrypt) throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException,
			InvalidKeySpecException, IllegalArgumentException, IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return decryptDESede(BASE64.decodeBuffer(encrypt));
	}

    /**
     * byte 형태 AES 복호화 적용
     *
     * @param encrypt 복호화 대상 값
     * @return 복호화된 값
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptAES(byte[] encrypt)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return decrypt(KEY_ALGORISM_AES, encrypt);
    }

    /**
     * String 형태 AES 복호화 적용
     *
     * @param encrypt 복호화 대상 값
     * @return 복호화된 값
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public byte[] decryptAESString(String encrypt)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        return decryptAES(BASE64.decodeBuffer(encrypt));
    }

    /**
     * byte 형태 SEED 복호화 적용
     *
     * @param encrypt 복호화 대상 값
     * @return 복호화된 값
     */
    public byte[] decryptSEED(byte[] encrypt) {
    	SeedAlg seed = new SeedAlg(getKey(KEY_NAME_SEED));
        return seed.decrypt(encrypt);
    }

    /**
     * String 형태 SEED 복호화 적용
     *
     * @param encrypt 복호화 대상 값
     * @return 복호화된 값
     */
    public byte[] decryptSEEDString(String encrypt) {
        return decryptSEED(BASE64.decodeBuffer(encrypt));
    }
    
    /**
     * 요청받은 방식에 따라 최종 적으로 복호화 수행
     *
     * @param code
     * @param buff
     * @throws InvalidKeyException
     * @throws NumberFormatException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @return 복화화된 값
     * @throws IllegalArgumentException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    private byte[] decrypt(String code, byte[] buff)
            throws InvalidKeyException, NumberFormatException, NoSuchAlgorithmException, InvalidKeySpecException,
            IllegalArgumentException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        Key key = generateKey(code);

        IvParameterSpec ivParameterSpec = null;

        if (code.equals(KEY_ALGORISM_AES)) {
            ivParameterSpec = new IvParameterSpec(_baIvKey16);
        } else {
            ivParameterSpec = new IvParameterSpec(_baIvKey8);
        }

        Cipher cipher = Cipher.getInstance(code);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        return cipher.doFinal(buff); // 암호문을 복호화한다.
    }

    /**
     * 암호화 KEY 값 생성
     *
     * @param algorithm
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     */
    private Key generateKey(String algorithm) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
    	String upper = algorithm;

    	if (KEY_ALGORISM_DES.equals(upper)) {
            KeySpec keySpec = new DESKeySpec(getKey(algorithm));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KEY_NAME_DES);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            return secretKey;
    	} else if (KEY_ALGORISM_DESede.equals(upper)) {
            KeySpec keySpec = new DESedeKeySpec(getKey(algorithm));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            return secretKey;
    	} else {
            SecretKeySpec keySpec = new SecretKeySpec(toAesKey(getKey(algorithm)), "AES");
            return keySpec;
    	}
    }

    /**
     * 알고리즘에 해당하는 암호화 키 반환
     *
     * @param algorithm
     * @return
     */
    private synchronized byte[] getKey(String algorithm) {
        byte[] result = (byte[])null;
    	if (KEY_ALGORISM_DES.equals(algorithm)) {
        	result = _mapCryptoKey.get(KEY_NAME_DES);
        	if (result == null) {
                result = BASE64.decodeBuffer(getProperties().getProperty(KEY_NAME_DES));
                if (result != null) _mapCryptoKey.put(KEY_NAME_DES, result);
        	}
    	} else if (KEY_ALGORISM_DESede.equals(algorithm)) {
        	result = _mapCryptoKey.get(KEY_NAME_DESede);
        	if (result == null) {
                result = BASE64.decodeBuffer(getProperties().getProperty(KEY_NAME_DESede));
                if (result != null) _mapCryptoKey.put(KEY_NAME_DESede, result);
        	}    		
    	} else if (KEY_ALGORISM_AES.equals(algorithm)) {
        	result = _mapCryptoKey.get(KEY_NAME_AES);
        	if (result == null) {
        		result = BASE64.decodeBuffer(getProperties().getProperty(KEY_NAME_AES));
        		if (result != null) _mapCryptoKey.put(KEY_NAME_AES, result);
        	}
    	} else if (KEY_ALGORISM_SEED.equals(algorithm)) {
        	result = _mapCryptoKey.get(KEY_NAME_SEED);
        	if (result == null) {
        		result = BASE64.decodeBuffer(getProperties().getProperty(KEY_NAME_SEED));
        		if (result != null) _mapCryptoKey.put(KEY_NAME_SEED, result);
        	}
    	}
        return result;
    }

    private static byte[] toAesKey(byte[] key) {
        if (key == null) return key;
        int len = key.length >= 32 ? 32 : key.length >= 24 ? 24 : key.length >= 16 ? 16 : key.length;
        if (len == key.length) return key;
        byte[] result = new byte[len];
        System.arraycopy(key, 0, result, 0, len);
        return result;
    }

    private Properties getProperties() {
        if (_propKeys == null) {
            BufferedReader read = null;
            ByteArrayInputStream bIn = null;
            try {
                if (StringUtil.isBlank(System.getProperty(KEY_KEY_FILE))) {
                    read = new BufferedReader(new InputStreamReader(new FileInputStream(new File(JexSystem.getJexHome() + File.separator + "key", KEY_FILE))));
                } else {
                    read = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty(KEY_KEY_FILE))));
                }

                boolean bBegin = false;
                StringBuilder sbBuff = new StringBuilder();
                String strTmp;

                while ((strTmp = read.readLine()) != null) {
                    strTmp = strTmp.trim();

                    if (!bBegin) {
                        if (strTmp.equals(KEY_BEGIN_CERT)) {
                            bBegin = true;
                        } else {
                            continue;
                        }
                    } else {
                        if (strTmp.equals(KEY_END_CERT)) {
                            SeedAlg seedAlg = new SeedAlg(getJexKey());
                            bIn = new ByteArrayInputStream(seedAlg.decrypt(BASE64.decodeBuffer(sbBuff.toString())));
                            Properties prop = new Properties();
                            prop.load(bIn);
                            _propKeys = prop;
                            break;
                        }
                        sbBuff.append(strTmp);
                    }
                }
            } catch (Throwable t) {
                throw new IllegalStateException("암호화 키 파일을 읽을 수 없습니다.", t);
            } finally {
                if (read != null) try { read.close(); } catch (Exception e){}
                if (bIn != null) try { bIn.close(); } catch (Exception e) {}
            }
        }
        return _propKeys;
    }

    private byte[] getJexKey() {
        if (_baJexKey == null) {
            InputStream input = null;
            try {
                input = JexCryptoUtil.class.getResourceAsStream("jex.cert");
                _baJexKey = JexMessageDigest.getHash(JexMessageDigest.Algorithm.SHA_512, input);

                System.arraycopy(_baJexKey, 0, _baIvKey8 , 0, _baIvKey8.length);
                System.arraycopy(_baJexKey, 0, _baIvKey16, 0, _baIvKey16.length);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try { input.close(); } catch (Exception e1) {}
            }
        }
        return _baJexKey;
    }

    public static void makeKeyFile(Map<String, String> map) throws IOException {
        Properties prop = new Properties();
        ByteArrayOutputStream out = null;
        PrintWriter fileOut = null;
        try {
            out = new ByteArrayOutputStream();
            prop.putAll(map);
            prop.store(out, "");
            SeedAlg seedAlg = new SeedAlg(JexCryptoUtil.getInstance().getJexKey());
            String strEncString = BASE64.encodeBuffer(seedAlg.encrypt(out.toByteArray()));

            File keyFile = null;
            if (StringUtil.isBlank(System.getProperty(KEY_KEY_FILE))) {
                keyFile = new File(JexSystem.getJexHome() + File.separator + "key", KEY_FILE);
            } else {
                keyFile = new File(System.getProperty(KEY_KEY_FILE));
            }
            keyFile.getAbsoluteFile().getParentFile().mkdirs();

            fileOut = new PrintWriter(keyFile);
            fileOut.println(KEY_BEGIN_CERT);

            while (strEncString.length() > 0) {
                if (strEncString.length() <= 79) {
                    fileOut.println(strEncString);
                    break;
                }
                String strTmp = strEncString.substring(0,80);
                strEncString = strEncString.substring(80);
                fileOut.println(strTmp);
            }
            fileOut.println(KEY_END_CERT);
            fileOut.flush();
        } finally {
            if (fileOut != null) try { fileOut.close(); } catch (Exception e1) {}
        }
    }

    public static void main(String[] args) throws Throwable {
        JexCryptoUtil cryptoUtil = JexCryptoUtil.getInstance();
        if (args != null) {
            if (args.length >= 1) {
                if ("M".equals(args[0])) {
                    Map<String, String> map = new HashMap<String, String>();
                    String[] straKeys = { KEY_NAME_DES, KEY_NAME_DESede, KEY_NAME_AES, KEY_NAME_SEED }; 
                    int[] nKeySize    = { 8, 24, 16, 20 };
                    for (int i = 1; i < args.length; i++) {
                        String strTmp = args[i];
                        if (!StringUtil.isBlank(strTmp) && strTmp.indexOf("=") != -1) {
                            StringTokenizer st = new StringTokenizer(strTmp, "=");
                            while (st.hasMoreTokens()) {
                                String strKey = st.nextToken().trim().toUpperCase();
                                String strValue = st.nextToken().trim();
                                for (int j = 0; j < straKeys.length; j++) {
                                    if (strKey.equalsIgnoreCase(straKeys[j])) {
                                        byte[] buff = strValue.getBytes();
                                        if (buff.length < nKeySize[j]) {
                                            System.out.println("알고리즘 " + straKeys[j] + " 는 Key 값이 최소 " + nKeySize[j] + " 이 어야 합니다.");
                                            // SEED 는 짧은 키도 16 byte 로 채워 쓰므로 경고만 한다.
                                            if (!KEY_NAME_SEED.equals(straKeys[j])) return;
                                        }
                                        map.put(strKey, BASE64.encodeBuffer(buff));
                                    }
                                }
                            }
                        }
                    }

                    for (String key : straKeys) {
                        if (map.get(key) == null) {
                            System.out.println("알고리즘 " + key + " 에 대한 key 값이 없습니다.");
                            return;
                        }
                    }

                    makeKeyFile(map);
                    System.out.println("키가 생성되었 습니다.");
                } else if ("C".equals(args[0])) {
                    String strKey = "";
                    if (args[1].equalsIgnoreCase(KEY_NAME_DES)) {
                        strKey = new String(cryptoUtil.decryptDESString(args[2]));
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_DESede)) {
                        strKey = new String(cryptoUtil.decryptDESedeString(args[2]));
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_AES)) {
                        strKey = new String(cryptoUtil.decryptAESString(args[2]));
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_SEED)) {
                        strKey = new String(cryptoUtil.decryptSEEDString(args[2]));
                    }
                    if (strKey.equals(args[3].trim())) {
                        System.out.println("값이 일치 합니다." + strKey);
                    } else {
                        System.out.println("값이 일치 하지 않습니다.[" + strKey + "][" + args[3] + "]");
                    }
                } else if ("E".equals(args[0])) {
                    String strEncValue = null;
                    if (args[1].equalsIgnoreCase(KEY_NAME_DES)) {
                        strEncValue = cryptoUtil.encryptDESString(args[2].trim().getBytes());
                        System.out.println("일반적 암호화 [" + strEncValue + "]");
                        System.out.println("Config XML 에 사용할경우 ${ENC:DES:" + strEncValue + "}");
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_DESede)) {
                        strEncValue = cryptoUtil.encryptDESedeString(args[2].trim().getBytes());
                        System.out.println("일반적 암호화 [" + strEncValue + "]");
                        System.out.println("Config XML 에 사용할경우 ${ENC:DESede:" + strEncValue + "}");
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_AES)) {
                        strEncValue = cryptoUtil.encryptAESString(args[2].trim().getBytes());
                        System.out.println("일반적 암호화 [" + strEncValue + "]");
                        System.out.println("Config XML 에 사용할경우 ${ENC:AES:" + strEncValue + "}");
                    } else if (args[1].equalsIgnoreCase(KEY_NAME_SEED)) {
                        strEncValue = cryptoUtil.encryptSEEDString(args[2].getBytes());
                        System.out.println("일반적 암호화 [" + strEncValue + "]");
                        System.out.println("Config XML 에 사용할경우 ${ENC:SEED:" + strEncValue + "}");
                    }
                } else {
                    printUsing();
                }
            } else {
                printUsing();
            }
        } else {
            printUsing();
        }
    }

    private static void printUsing() {
        System.out.println("java jex.util.crypto.JexCryptoUtil option param");
        System.out.println("option :: M : 새로운 키 파일을 생성 합니다.");
        System.out.println("            param DES=암호값  DESede=암호값 AES=암호값 SEED=암호값");
        System.out.println("          C : 암호화된 값을 검증 합니다.");
        System.out.println("            param 알고리즘 암호화된값 비교값 (알고리즘:DES, DESede, AES, SEED)");
        System.out.println("          E : 값을 암호화 합니다..");
        System.out.println("            param 알고리즘 암호화대상값  (알고리즘:DES, DESede, AES, SEED)");
    }
}
