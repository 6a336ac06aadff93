package jex;

import java.io.File;

/**
 * Callback for JexFileMonitor; it is called from the monitor thread, not from the thread that
 * registered it.
 */
public interface JexFileMonitorListener {
    
    /**
     * 모니터할 파일이 바뀌었을때 호출된다.
     */
    public void changeFile(File file);

}
