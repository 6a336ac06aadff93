/*
 * Abstract base for socket factories: it stores an id, host infos and an attribute map, and it
 * parses a JexSocketConfig from the attributes when constructed. getSocket is the only entry point
 * that both creates a socket through the subclass's createSocket and initializes it with that
 * config, so subclasses should not hand out raw createSocket results.
 */
package jex.resource.net.socket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class JexSocketCreator {
	
	private Map<String, Object> _attribute = null;
    
    private JexHostInfo[] _infos = null;
    
    private JexSocketConfig _config = null;

    private String _strId;

    public JexSocketCreator(String id, JexHostInfo[] infos, Map<String, Object> attr){
    	_strId = id;
        _infos = infos;
        _attribute = attr;
        _config = JexSocketConfig.parserConfig(id, attr);

    }
    
    public JexSocketCreator(String id, JexHostInfo[] infos, JexHostInfo[] infoExts, Map<String, Object> attr){
    	_strId = id;
    	_infos = infos;
    	_attribute = attr;
    	_config = JexSocketConfig.parserConfig(id, attr);
    	
    }
    
    public String getId(){
    	return _strId;
    }
    
    public JexHostInfo[] getHostInfos(){
        return _infos;
    }
    
    public Object getAttribute(String key){
        if(_attribute == null){
            return null;
        }
        return _attribute.get(key);
        
    }
    
    /**
     * Returns null, not an empty iterator, when no attributes were supplied.
     */
    public Iterator<String> getAttributes(){
	    if(_attribute == null){
	        return null;
	    }
	    
	    return _attribute.keySet().iterator();
    }
    
    /**
     * Replaces the attribute map, but the config parsed in the constructor is not rebuilt from the
     * new map.
     */
    protected void getAttribute(Map<String, Object> map){
        _attribute = map;
    }
    
    /**
     * Returns a new HashMap with the entries copied in, so changes to the result leave the stored
     * attributes alone; with no attributes it is empty.
     */
    public Map<String, Object> getAttribute(){
	    	Map<String, Object> result = new HashMap<String, Object>();
    	
    	if(_attribute != null){
    		result.putAll(_attribute);
    	}
    	
    	return result;
    }
    
    public JexSocketConfig getJexSocketConfig(){
        return _config;
    }
    
    public final JexSocket getSocket() throws Exception {
        JexSocket socket = createSocket();
        socket.initSocket(getJexSocketConfig());
        return socket;
    }
    
    public abstract JexSocket createSocket() throws Exception ;
    
    public abstract void initiation();
    
    public abstract void destory();
}
