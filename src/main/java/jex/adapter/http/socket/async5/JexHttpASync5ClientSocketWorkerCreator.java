/*
 * Factory handed to a JexExecuter that builds socket workers, each given the socket config passed
 * to this creator.
 */
package jex.adapter.http.socket.async5;

import jex.resource.net.socket.JexSocketConfig;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

@Deprecated
public class JexHttpASync5ClientSocketWorkerCreator implements IJexWorkerCreator {
    /**
     * 설정 클래스
     */
    private JexSocketConfig _attribute = null;
    
    public JexHttpASync5ClientSocketWorkerCreator(JexSocketConfig attribute) {
        _attribute = attribute;
    }
    
    @Override
    public IJexWorker createWorker() {
        // A new worker per call; all of them share the one config reference.
        return new JexHttpASync5ClientSocketWorker(_attribute);
    }
}
