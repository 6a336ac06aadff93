/*
 * Worker run by a JexExecuter. Each process call takes a JexSocketReader handed in as the work
 * object and passes it, with the socket config given at construction, to
 * JexAdapterPerform.performAdapter. The initiation, processWhiteObject and destroy hooks do
 * nothing. A worker therefore holds no state beyond that config, which is the same object for
 * every worker built by one creator.
 */
package jex.adapter.http.socket.async5;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.util.executer.IJexWorker;

/**
 * ASync5 방식의 Worker 클래스
 */
@Deprecated
public class JexHttpASync5ClientSocketWorker implements IJexWorker {

    /**
     * 로거
     */
    private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpASync5ClientSocketAdapter.class);
    
    /**
     * 소켓 구성 클래스
     */
    private JexSocketConfig _config = null;
    
    public JexHttpASync5ClientSocketWorker(JexSocketConfig step) {
        LOG.info("SocketConfig :: " + step);
        // Kept for every later process call; a null config is stored as is.
        _config = step;
    }

    /* (non-Javadoc)
     * @see jex.util.executer.IJexWorker#initiation()
     */
    @Override
    public void initiation() {
    }

    /* (non-Javadoc)
     * @see jex.util.executer.IJexWorker#process(java.lang.Object)
     */
    @Override
    public void process(Object obj) throws Throwable {
        // Any object that is not a JexSocketReader, including null, is ignored without logging.
        if (obj instanceof JexSocketReader == false) {
            return;
        }
        JexSocketReader reader = (JexSocketReader)obj;
        try {
            // Failures from the adapter, Errors included, are caught and only logged, so process
            // returns normally despite its throws clause.
            JexAdapterPerform.performAdapter(reader, _config);
        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error("응답 전송중 오류", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see jex.util.executer.IJexWorker#processWhiteObject(boolean)
     */
    @Override
    public void processWhiteObject(boolean isOver) {
    }

    /* (non-Javadoc)
     * @see jex.util.executer.IJexWorker#destroy()
     */
    @Override
    public void destroy() {
    }
    
    /**
     * 소켓 환경 구성 클래스 반환
     * @return 소켓 환경 구성 클래스
     */
    protected JexSocketConfig getConfig() {
        // Returns the same config instance the constructor received, for use by subclasses.
        return _config;
    }
}
