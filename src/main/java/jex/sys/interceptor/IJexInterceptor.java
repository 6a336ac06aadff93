/*
 * Declares the callbacks an interceptor receives around a service run, BCS and CCS task calls, IMO
 * and IDO steps, sends and generic run-type phases, plus init and destroy. Most phases pair a
 * start call with end overloads for a normal output and for a Throwable, and trailing varargs
 * carry extra context.
 */
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;

public interface IJexInterceptor {
    
    /**
     * Receives configuration as string keys and string values.
     */
    public void init(Map<String, String> prop);
    
    public void destroy();
    
    public void startService(JexServiceInfo service, JexData input, Object... obj);
    
    public void endService(JexServiceInfo service, JexData input, JexData output,Object ... obj);
    
    public void endService(JexServiceInfo service, JexData input, Throwable output, Object ... obj);
    
    public void startBCS(JexBCSTaskInfo info, JexData input);
    
    public void endBCS(JexBCSTaskInfo info, JexData input, JexData output);

    public void endBCS(JexBCSTaskInfo info, JexData input, Throwable t,Object ... obj);
    
    public void startCCS(JexCCSTaskInfo info, JexData input);
    
    public void endCCS(JexCCSTaskInfo info, JexData input, JexData output);

    public void endCCS(JexCCSTaskInfo info, JexData input, Throwable t, Object ... obj);
    
    public void startIMO(JexData input);
    
    public void endIMO(JexData input, JexData output);
    
    /**
     * The endIMO overloads differ only in whether the output is a single JexData or a JexDataList,
     * so the caller's static type picks the callback.
     */
    public void endIMO(JexData input, JexDataList output);

    public void endIMO(JexData input, Throwable t,Object ... obj);
    
    public void startIDO(JexData input);
    
    public void startIDO(JexDataList input);
    
    public void endIDO(JexData input, JexData output);
    
    public void endIDO(JexData input, JexDataList output);

    public void endIDO(JexDataList input, JexDataList output);
    
    /**
     * The Throwable forms of endIDO exist for both single and list input, mirroring the two
     * startIDO overloads.
     */
    public void endIDO(JexData input, Throwable t,Object ... output);

    public void endIDO(JexDataList input, Throwable t,Object ... output);

    public void startSend(Object ... obj);
    
    public void endSend(Object ... obj);
    
    public void start(JexRunType type, Object ... obj);
    public void end(JexRunType type, Object ... obj);

}
