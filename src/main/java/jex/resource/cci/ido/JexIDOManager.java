package jex.resource.cci.ido;

import jex.JexContext;
import jex.resource.cci.JexConnection;

/**
 * <p>Title: JexIDOManager</p>
 * <p>Description: JexIDOManager class for create ido connection.</p>
 */
public class JexIDOManager {

    /**
     * get jex ido connection
     * @return JexConnection or ido connection
     */
    public static JexConnection createIDOConnection() {
        // Each call asks the current context's resource manager, so the connection depends on the
        // context active on the calling thread.
        return JexContext.getJexContext().getJexResourceManager().getIDOConnection();
    }
    
    
    /**
     * Same lookup as createIDOConnection, but for the BCS connection.
     */
    public static JexConnection createBCSIDOConnection(){
    	return JexContext.getJexContext().getJexResourceManager().getBCSIDOConnection();
    }
    
    public static JexConnection createCCSIDOConnection(){
    	return JexContext.getJexContext().getJexResourceManager().getCCSIDOConnection();
    }
}
