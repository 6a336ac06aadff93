/*
 * Base type that reports the JexSystem debug flag and returns the resource manager of the current
 * JexContext, throwing JexRuntimeException when that manager is null.
 */
package jex.task;

import jex.JexContext;
import jex.exception.JexRuntimeException;
import jex.resource.JexResourceManager;
import jex.sys.JexSystem;

public abstract class AbstractCCS {
	public String getId() { return null; };

	public boolean isDebugMode() { return JexSystem.isDebugMode(); }
	
    public JexResourceManager getResourceManager(){

    	JexResourceManager ircm = JexContext.getJexContext().getJexResourceManager();
    	if(ircm == null){
    		throw new JexRuntimeException("", "ACSResouceManager null");
    	}
        return ircm;
    }

}
