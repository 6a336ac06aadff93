/*
 * Holds one resource's socket settings (length header, continuation packets, logging, timeout,
 * crypto and polling hooks) and pools each instance in a static map. parserConfig looks up the
 * pool by spec or by id. On a miss the constructor stores the id and raw map, creates a
 * JexSocketConfigFieldManager bound back to this config, and then lets JexSocketConfigParser fill
 * the package-private fields. JexSocket reads these values to frame, send and receive data.
 * Transaction id and UUID extraction is delegated to the field manager.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.adapter.IJexAdapterInputChecker;
import jex.adapter.IJexAdapterResultMaker;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexSocketConfig {
	
	protected final static JexLogger LOG = JexLogFactory.getLogger(JexSocketConfig.class);    
	    
	private static Map<Object, JexSocketConfig> _pool = new ConcurrentHashMap<Object, JexSocketConfig>(); 
	
	/**
	 * The pool key is the spec object itself, so lookup relies on the spec's equals and hashCode.
	 * The string-id overload shares the same map.
	 */
	public static JexSocketConfig parserConfig(JexResourceSpec pSpec) {
		JexSocketConfig result = _pool.get(pSpec);
		if(result == null) {
			result = new JexSocketConfig(pSpec);
			_pool.put(pSpec, result);
		}
		return result;
	}
	
	/**
	 * With a non-null id the first config built for that id is returned on every later call, and
	 * any later pConfig map is ignored. With a null id a new unpooled instance is built on each
	 * call.
	 */
	public static JexSocketConfig parserConfig(String pId, Map<?, ?> pConfig) {
		JexSocketConfig result = null;
		if(pId != null) {
			result = _pool.get(pId);
			if(result == null) {
				result = new JexSocketConfig(pId, pConfig);
				if(pId != null) {
					_pool.put(pId, result);
				}
			}
		} else {
			result = new JexSocketConfig(pId, pConfig);
			
		}
		return result;
	}
	
	/**
	 * Returns the live pool map, not a copy.
	 */
	protected static Map<Object, JexSocketConfig> getPool() {
		return _pool;
	}
	
	protected JexSocketConfig(JexResourceSpec pSpec) {
		// The instance's id is the spec's resource id, while parserConfig(JexResourceSpec) pools
		// it under the spec object.
		this(pSpec.getResourceId(), pSpec.getAttribute());
	}
	
	/**
	 * The field manager is created and bound before parseConfig runs, so it already exists when
	 * the parser fills the settings.
	 */
	protected JexSocketConfig(String pId, Map<?, ?> pConfig) {
		_strId = pId;
		_config = pConfig;
		_fieldManager = new JexSocketConfigFieldManager();
		_fieldManager.initiation(this);
		JexSocketConfigParser.parseConfig(this, pConfig);		
	}
	
	
	/** 길이(헤더길이) */
    String _strLengthMask;
    /**
     * Number of header bytes. A value > 0 turns on length-framed reading and getTransactionLength.
     */
    int _nLengthMaskSize;
    /**
     * When true, the length value also counts the header bytes. For example, 100 data bytes with a
     * 4-byte header give 104.
     */
    boolean _bLengthPlus;
	
	/** 연결(소켓)Property ID */
	String _strId;

    /** socket 연동 연속 채널 체크 사용 유무를 위한 Attr */
    int _nContinueCheckStart = -1;
    String _strContinueCheckValue = null;
    boolean _bContinueCheckEnd = true;
    int _nCutOffSet = -1;

    /** socket 연동 연속 채널 체크 사용 유무를 위한 Attr */
    boolean _bContSocket = false;

    /** hexa dump 유무 */
    boolean _bHexaDump = true;
    boolean _bDataLog = false;

    /** socket timeout time */
    int _nTimeout = 0;    

    /** 길이 필드 위치 */
    int _nLengthPosition = -1;
    
    /** 전문 전송시 위치 부분 처리 */
    int _nLengthSendCount = 0;
    
    /** 전문 수신시 위치 부분 처리 */
    int _nLengthReceiveCount = 0;
	
	/** Skip byte */
	int _nSkipBytes = -1;

	JexSocketConfigFieldManager _fieldManager = null;
	
	/** 길이(헤더길이) */
    DecimalFormat _format = null;
    
    IJexAdapterResultMaker _resultMaker = null;
    
    IJexAdapterInputChecker _inputChecker = null;
    
	/** 이기종 장비 파서 */
	String _strParser = null;
	
    /** 지속연결여부 */
	boolean _bKeepAlive = false;
	
	/**
	 * Raw settings map, which getAttribute reads directly. A null map makes getAttribute throw.
	 */
	Map<?, ?> _config = null;
	
	IJexSocketCrypto _crypto = null;
	IJexSocketPolling _polling = null;	
	
	public Object getAttribute(Object pKey) {
		return getConfig().get(pKey);
	}
	
	public Map<?, ?> getConfig() {
		return _config;
	}
	
	
	public String getId() {
		return _strId;
	}
	
	public String getParserClass() {
		return _strParser;
	}
	
	public int getSkipBytes() {
		return _nSkipBytes;
	}
	
    public boolean isKeepAlive() {
    	return _bKeepAlive;
    }
    
    /** hexa dump 유무 */
    @Deprecated
    public boolean isHexDump() {
        return _bHexaDump;
    }
    
    public boolean isHexaDump() {
        return _bHexaDump;
    }
    
    public boolean isDataLog() {
    	return _bDataLog;
    }
    
    public boolean isContSocket() {
    	return _bContSocket;
    }
    
    public boolean isLengthPlus() {
    	return _bLengthPlus;
    }

    /**
     * <pre>
     * 길이 필드 위치
     * </pre>
     * @return length position
     */
    public int getLengthPosition() {
        return _nLengthPosition;
    }

    /**
     * <pre>
     * mask size
     * </pre>
     * @return mask size
     */
    public int getLengthMaskSize() {
        return _nLengthMaskSize;
    }

    /**
     * <pre>
     * 전문 전송시 위치 부분 처리
     * </pre>
     * @return send count
     */
    public int getLengthSendCount() {
        return _nLengthSendCount;
    }

    public int getLengthReceiveCount() {
        return _nLengthReceiveCount;
    }

    
    public String getLengthMask() {
		return _strLengthMask;
	}
    
    public int getTimeout() {
    	return _nTimeout;
    }
    
    /**
     * <pre>
     * socket 연동 연속 채널 체크 사용 유무를 위한 Attr
     * </pre>
     * @return 시작 offset 값
     */

    public int getContinueCheckStart() {
        return _nContinueCheckStart;
    }

    /**
     * <pre>
     * socket 연동 연속 채널 체크 사용 유무를 위한 Attr
     * </pre>
     * @return 현재의 cutoff 값
     */

    public int getCutOffSet() {
        return _nCutOffSet;
    }

    /**
     * <pre>
     * socket 연동 연속 채널 체크 사용 유무를 위한 Attr
     * </pre>
     * @return 체크 값
     */

    public String getContinueCheckValue() {
        return _strContinueCheckValue;
    }

    /**
     * <pre>
     * socket 연동 연속 채널 체크 사용 유무를 위한 Attr
     * </pre>
     */

    public boolean getContinueCheckEnd() {
        return _bContinueCheckEnd;
    }

	/** TRSF, UUId */
    @Deprecated
    public int[] getIdPosition2() {
        return null;
	}

	/** TRSF, UUId */
    @Deprecated
    public int[] getIdLength2() {
        return null;
	}

	/** UUID */
    @Deprecated
    public int[] getUUIdPosition2() {
        return null;
	}

	/** UUID */
    @Deprecated
    public int[] getUUIdLength2() {
        return null;
	}

	public String toTRXId(byte[] pBuffer) {
		return _fieldManager.toTRXId(pBuffer);
	}

	public String toTRXUUId(byte[] pBuffer) {
		return _fieldManager.toTRXUUId(pBuffer);
	}

    /**
     * Returns the formatted header for a buffer, or null when no header is configured. With mask
     * size 4, the plus flag set and 100 bytes, 104 is formatted.
     */
    public byte[] getLengthFormat(byte[] pBuffer) {
        if (getLengthMaskSize() > 0) {
            int nLength = getTransactionLength(pBuffer);
			if(LOG.isInfo()) {
				LOG.info("ContentLength :: "+nLength);
			}
            return _format.format(nLength).getBytes();
        }
        return null;
    }

    /**
     * Returns -1 when there is no header. Otherwise it returns the buffer length, plus the mask
     * size if the plus flag is set.
     */
    public int getTransactionLength(byte[] pBuffer) {
    	if ( getLengthMaskSize() > 0 ) 
    		return  ( isLengthPlus() ) ? getLengthMaskSize() + pBuffer.length : pBuffer.length ;
        else 
        	return -1;
    }
    

	/**
	 * Inverse of the byte[] overload. It reads mask-size bytes from the stream and parses them as
	 * the length, then subtracts the header size when the plus flag is set. For header "0104" with
	 * size 4 and the plus flag set, it returns 100. With no header it reads nothing and returns
	 * -1.
	 */
	public int getTransactionLength(InputStream pInput) throws IOException {
        int result = -1;
        if (getLengthMaskSize() < 1)
            return -1;
        
        byte[] buffLength = JexUtil.loadStream(pInput, getLengthMaskSize());
        String strLength = new String(buffLength);
        result = isLengthPlus() ? StringUtil.toInt(strLength) - getLengthMaskSize() : StringUtil.toInt(strLength);
        return result;
    }

    public DecimalFormat getLengthFormat() {
        return _format;
    }
    
    
    public IJexAdapterResultMaker getResultMaker() {
		return _resultMaker;
	}
    
    public  IJexAdapterInputChecker getInputChecker() {
    	return _inputChecker;
    }

	public JexSocketConfigFieldManager getConfigFiledManager() {
		return _fieldManager;
	}

    public IJexSocketCrypto getJexSocketCrypt() {
    	return _crypto;
    }
    
    public IJexSocketPolling getJexSocketPolling() {
    	return _polling;
    }
    
    /**
     * Multi-line dump of the settings and of the field manager's id and UUID field positions,
     * ending with the raw map.
     */
    @Override
    public String toString() {
    	StringBuilder result = new StringBuilder();
    	result.append("============================== JexSocket Config ==============================").append("\n");
    	result.append("\t "+super.toString()).append("\n");
    	result.append("==============================================================================").append("\n");
    	result.append("\t Id                   | ").append(_strId).append("\n");
    	result.append("\t Length Mask          | ").append(_strLengthMask).append("\n");
    	result.append("\t DataLog              | ").append(_bDataLog).append("\n");
    	result.append("\t HaxaLog              | ").append(_bHexaDump).append("\n");
    	result.append("\t Keep-alive           | ").append(_bKeepAlive).append("\n");
    	result.append("\t Length Plus          | ").append(_bLengthPlus).append("\n");
    	result.append("\t Continue check start | ").append(_nContinueCheckStart).append("\n");
    	result.append("\t Continue check value | ").append(_strContinueCheckValue).append("\n");
    	result.append("\t Continue check end   | ").append(_bContinueCheckEnd).append("\n");
    	result.append("\t Continue cut off set | ").append(_nCutOffSet).append("\n");
    	result.append("\t Socket timeout       | ").append(_nTimeout).append("\n");
    	result.append("\t SocketCrypto         | ").append(_crypto).append("\n");
    	result.append("\t SocketPolling        | ").append(_polling).append("\n");
    	result.append("\t Length position      | ").append(_nLengthPosition).append("\n");
    	result.append("\t Field Manager        | ").append(_fieldManager.getClass()).append("\n");
    	result.append("\t Id delimt            | ").append(_fieldManager._strIdDelimit).append("\n");
    	result.append("\t Uuid delimt          | ").append(_fieldManager._strUUIdDelimit).append("\n");
    	result.append("\t Id prefix            | ").append(_fieldManager._strIdPrefix).append("\n");
    	result.append("\t Id suffix            | ").append(_fieldManager._strIdSuffix).append("\n");
    	result.append("\t Id suffix            | ").append(_fieldManager._strIdSuffix).append("\n");
    	if(_fieldManager.getTxIdInfos() != null) {
	    	result.append("==============================================================================").append("\n");
	    	result.append("\t Id Field Info").append(_fieldManager.toString()).append("\n");
	    	result.append("==============================================================================").append("\n");
	    	for(int i = 0; i<_fieldManager.getTxIdInfos().length;i++) {
	    		JexSocketFieldInfo info = _fieldManager.getTxIdInfos()[i];
	    		result.append("\t Id[").append(i).append("][").append(info.getPosition()).append(",").append(info.getLength()).append("]").append("\n");
	    	}
    	}
    	if(_fieldManager.getTxUUIdInfos() != null) {
	    	result.append("==============================================================================").append("\n");
	    	result.append("\t Uuid Field Info").append(_fieldManager.toString()).append("\n");
	    	result.append("==============================================================================").append("\n");
	    	for(int i = 0; i<_fieldManager.getTxUUIdInfos().length;i++) {
	    		JexSocketFieldInfo info = _fieldManager.getTxUUIdInfos()[i];
	    		result.append("\t, uuid[").append(i).append("][").append(info.getPosition()).append(",").append(info.getLength()).append("]").append("\n");
	    	}
    	}
    	result.append("==============================================================================").append("\n");
    	result.append("\t Config =").append(getConfig()).append("\n");
    	result.append("==============================================================================").append("\n");
 	   return result.toString();
    }
    
}
