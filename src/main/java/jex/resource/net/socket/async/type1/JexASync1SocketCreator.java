/*
 * Builds one asynchronous adapter per configured host and wires each one before it is initiated.
 * Each adapter gets an id, its host as both send and receive target, the shared config, the shared
 * data pool, an optional polling object and a data listener. Send type becomes round-robin when
 * the attribute asks for it. Any failure tears down what was built and rethrows.
 */
package jex.resource.net.socket.async.type1;

import java.util.Map;

import jex.exception.JexRuntimeException;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.IJexASyncSocketPolling;
import jex.resource.net.socket.async.JexASyncSocket;
import jex.resource.net.socket.async.JexAbstractASyncSocketCreator;

public class JexASync1SocketCreator extends JexAbstractASyncSocketCreator {

    public JexASync1SocketCreator(String strId, JexHostInfo[] infos, Map<String, Object> mapAttribute) {
        super(strId, infos, mapAttribute);
    }

    @Override
    public void initiation() {

        // Guard that makes the call idempotent: once the array exists, later calls do nothing.
        if (_serverAdapter != null) { return; }

        try {
            // Slot i is paired with host i, so an empty host array gives an empty adapter array
            // and no adapters at all.
            _serverAdapter = new IJexASyncSocketAdapter[getHostInfos().length];
            IJexASyncSocketPolling polling = null;
            for (int i = 0; i < _serverAdapter.length; i++) {
                // create
                _serverAdapter[i] = createASyncSocketAdapter();
                // The id is the creator id with the index appended, for example id "A" gives
                // "A[0]", "A[1]".
                _serverAdapter[i].setId(getId() + "[" + i + "]");

                // set send host
                _serverAdapter[i].setSendHostInfo(getHostInfos()[i]);

                // set receive host
                _serverAdapter[i].setReceiveHostInfo(getHostInfos()[i]);

                // set socket config
                _serverAdapter[i].setJexSocketConfig(getJexSocketConfig());

                // set data pool
                _serverAdapter[i].setSocketDataPool(_dataPool);

                // set polling
                polling = createPolling(_serverAdapter[i]);
                // When createPolling returns null, setJexASyncSocketPolling is not called for this
                // adapter.
                if (polling != null)
                    _serverAdapter[i].setJexASyncSocketPolling(polling);

                // set listener
                _serverAdapter[i].setJexASyncSocketDataListener(createDataListener());

                // init
                initiation(_serverAdapter[i]);

                if (LOG.isInfo()) {
                    LOG.info(getId() + " :: Adapter       :: " + _serverAdapter[i].getClass());
                    LOG.info(getId() + " :: Config        :: " + getJexSocketConfig());
                    LOG.info(getId() + " :: AdapterConfig :: " + _serverAdapter[i].getJexSocketConfig());
                    LOG.info(getId() + " :: SEND          :: " + _serverAdapter[i].getSendHostInfo());
                    LOG.info(getId() + " :: RECEIVE       :: " + _serverAdapter[i].getReceiveHostInfo());
                    LOG.info(getId() + " :: POLLING       :: " + polling);
                }
            }

            // check send type
            if ("roundrobin".equalsIgnoreCase((String) getAttribute("send_type"))) {
                // Only the text "roundrobin" in any letter case switches the mode; a missing or
                // different value leaves _nSendType unchanged.
                _nSendType = JexASyncSocket.TYPE_ROUND_ROBIN;
            }
        } catch (Exception e) {
            if (LOG.isError())
                LOG.error("JexASyncSocketCreator error", e);
            // Every failure, runtime ones included, is logged and rethrown with code JEXS0000000.
            // Adapters already built are destroyed, so a later call builds them again.
            if (_serverAdapter != null) {
                for (IJexASyncSocketAdapter adapter : _serverAdapter) {
                    try {
                        // Slots after the failing index are still null, because the loop stopped
                        // before filling them.
                        if (adapter != null)
                            adapter.destroy();
                    } catch (Exception ex) {}
                }
                _serverAdapter = null;
            }
            throw new JexRuntimeException("JEXS0000000", e);
        }
    }

    @Override
    public IJexASyncSocketAdapter createASyncSocketAdapter() {
        // Creates the type1 adapter, which uses one reader for both sending and receiving.
        return new JexASync1SocketAdapter();
    }
}
