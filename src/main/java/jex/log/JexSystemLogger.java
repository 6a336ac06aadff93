/*
 * Keeps one JexSystemLogger per name in a static pool. The first request for a name creates the
 * logger, and later requests for that name get the same instance.
 */
package jex.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JexSystemLogger extends Logger {
    static Map<String , JexSystemLogger> _pool = new ConcurrentHashMap<String , JexSystemLogger>();
    protected JexSystemLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    } 
    /**
     * The method is synchronized so two threads asking for a new name cannot each create and store
     * a different instance. A null name fails at the ConcurrentHashMap lookup.
     */
    public synchronized static Logger getLogger(String name){
        JexSystemLogger result = _pool.get(name);
        if(result == null){
            result = new JexSystemLogger(name, null);
            _pool.put(name, result);
        }
        
        return result;
    }
    @Override
    public void setLevel(Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
    } 
}
