/*
 * Contract for a connector that sends JexData, or an action name with a parameter map, to a remote
 * side and returns the reply. It also carries an id, an adapter id, a socket timeout, init config
 * and connection-state checks.
 */
package jex.sys.perform;

import java.io.Closeable;
import java.util.Map;

import jex.data.JexData;

public interface IJexPerform extends Closeable {

    public void setSoTimeout(int nSo);

    public int getSoTimeout();

    public String getId();

    public void setId(String strId);

    public String getAdapter();

    public void setAdapter(String strId);

    /**
     * Kept beside performService; JexEJBPerfrom routes it to the remote performTask, and
     * JexHTTPPerfrom sends it the same way as performService.
     */
    @Deprecated
    public JexData performTask(JexData jexData);
    
    public JexData performService(JexData jexData);

    public Map<String, Object> performService(String strAction, Map<String, Object> mapParam);

    public void setInitConfig(Map<String, String> config);

    public void close();
    
    public boolean isConnection();

    public boolean checkConnection();
}
