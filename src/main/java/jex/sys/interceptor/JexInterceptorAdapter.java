/*
 * Supplies an empty body for every IJexInterceptor callback, so a subclass overrides only the
 * hooks it needs and silently ignores the rest. The class is abstract although it declares no
 * abstract method, so it has to be subclassed before use.
 */
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;

public abstract class JexInterceptorAdapter implements IJexInterceptor {

    /**
     * Ignores prop; a subclass that reads configuration overrides this.
     */
    @Override
    public void init(Map<String, String> prop) {
        
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public void startService(JexServiceInfo service, JexData input, Object... obj) {
        
    }

    @Override
    public void endService(JexServiceInfo service, JexData input, JexData output, Object... obj) {
        
    }

    /**
     * Empty like the other end callbacks, so a failed service goes unobserved unless a subclass
     * overrides this overload as well as the success one.
     */
    @Override
    public void endService(JexServiceInfo service, JexData input, Throwable t, Object ... obj) {
        
    }

    @Override
    public void startBCS(JexBCSTaskInfo info, JexData input) {
        
    }

    @Override
    public void endBCS(JexBCSTaskInfo info, JexData input, JexData output) {
        
    }

    @Override
    public void endBCS(JexBCSTaskInfo info, JexData input, Throwable t, Object ... obj) {
        
    }

    @Override
    public void startCCS(JexCCSTaskInfo info, JexData input) {
        
    }

    @Override
    public void endCCS(JexCCSTaskInfo info, JexData input, JexData output) {
        
    }

    @Override
    public void endCCS(JexCCSTaskInfo info, JexData input, Throwable t,Object ... obj) {
        
    }

    @Override
    public void startIMO(JexData input) {
        
    }

    @Override
    public void endIMO(JexData input, JexData output) {
        
    }

    public void endBCS(JexData input, Throwable t, Object ... obj) {
        
    }

    /**
     * Overriding one endIMO overload leaves the others empty, so list output or a failure still
     * has no effect in that subclass.
     */
    @Override
    public void endIMO(JexData input, JexDataList output) {
        
    }

    @Override
    public void startIDO(JexData input) {
        
    }

    @Override
    public void startIDO(JexDataList input) {
        
    }

    @Override
    public void endIDO(JexData input, JexData output) {
        
    }

    @Override
    public void endIDO(JexData input, JexDataList output) {
        
    }

    @Override
    public void endIDO(JexDataList input, JexDataList output) {
        
    }

    @Override
    public void endIDO(JexData input, Throwable t, Object ... output) {
        
    }

    @Override
    public void endIDO(JexDataList input, Throwable t, Object ... output) {
        
    }

    /**
     * startSend and endSend take only varargs, so the meaning of each element is decided by
     * whoever raises the event.
     */
    @Override
    public void startSend(Object ... obj) {
    }

    @Override
    public void endSend(Object ... obj) {
    }


    /**
     * start and end receive a JexRunType to tell phases apart; here they do nothing.
     */
    @Override
    public void start(JexRunType type, Object ... obj) {
        
    }

    @Override
    public void end(JexRunType type, Object ... obj) {
        
    }

 
    @Override
    public void endIMO(JexData input, Throwable t, Object ... obj) {
        
    }
    
}
