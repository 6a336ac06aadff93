/*
 * Base class for the log handlers the factory builds by class name through the no-argument
 * constructor. The constructor reads the JEX_NAMESPACE system property and turns its separators
 * into the platform's. The id may be set only once, and subclasses configure themselves in
 * initiation from the merged attribute map.
 */
package jex.log;

import java.io.Closeable;
import java.io.File;
import java.util.Map;
import java.util.logging.Handler;

import jex.exception.JexException;
import jex.util.StringUtil;

public abstract class JexLogHandler extends Handler implements Closeable{

    public static final String KEY_JEX_LOG_NAMESPACE = "JEX_NAMESPACE";

    /**
     * Log의 네임스페이스.<br>
     * 하나의 컴퓨터에서 다수의 JEX를 실행할 때에 서로 다른값을 주어야 Log 충돌이 일어나지 않는다.<br>
     */
    private String _strLogNameSpace = null;

	private String 	_strId = null;

	
	public JexLogHandler(){
        _strLogNameSpace = System.getProperty(KEY_JEX_LOG_NAMESPACE);
        if (!StringUtil.isBlank(_strLogNameSpace)) {
        	_strLogNameSpace = _strLogNameSpace.replace('\\', '/');
        	_strLogNameSpace = _strLogNameSpace.replace('/', File.separatorChar);
        }else{
            _strLogNameSpace = null;
        }
	}
	
	/**
	 * A second call throws IllegalStateException, even when it passes the same id.
	 */
	public void setId(String id){
		if(_strId != null){
			throw new IllegalStateException();
		}
		_strId = id;
	}

	public String getId(){
		return _strId;
	}
	
	
	public String getLogNameSpace(){
		return _strLogNameSpace;
	}
    
	public abstract void initiation(Map<String, String> attribute) throws JexException;
}
