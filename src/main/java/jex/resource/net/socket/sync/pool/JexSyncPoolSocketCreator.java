/*
 * Keeps a bounded pool of NIO-backed client sockets to the first configured host, handing each
 * caller a locked socket taken from an idle queue or newly connected. initiation reads the size,
 * wait, idle-expiry and polling settings from the attribute map, builds the NIO adapter and
 * reader, and pre-opens the minimum sockets; it has to run before createSocket, because socket
 * creation uses the reader and adapter it sets. createSocket tries the idle queue without waiting,
 * then a new connection, then waits for a returned socket, and discards closed or expired ones.
 * putConnection and removeConnection take sockets back, and startPolling/endPolling lift an idle
 * socket out for a health check and return it. The idle queue holds only idle sockets, while the
 * all-socket list holds every socket the pool counts against its maximum.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.nio.client.JexNIOSocket;
import jex.resource.net.socket.nio.client.ext.JexNIOClientSocketReader;
import jex.sys.JexSystemInfo;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * JexSocket Management Class
 */
public class JexSyncPoolSocketCreator extends JexSocketCreator {
    private static final JexLogger LOG = JexLogFactory.getLogger(JexSyncPoolSocketCreator.class);

    /** The Minimum Socket Count */
    public static final String KEY_MIN_SIZE              = "min";
    /** The Maximum Socket Count */    
    public static final String KEY_MAX_SIZE              = "max";
    /** Socket Connection Waiting Time */
    public static final String KEY_WAIT_TIME             = "waitTime";
    /** Idle Time before a non-core Socket is discarded */
    public static final String KEY_DURATION_TIME         = "durationTime";
    /** Polling Cycle Time  */
    public static final String KEY_POLLING_TIME          = "pollingTime";
    /** Polling Cycle Class  */
    public static final String KEY_POLLING_CLASS         = "pollingClass";

    /** Socket Pooling State  */
    protected JexState  _state = JexState.NEW;
    /** Idle Socket List  */
    protected BlockingQueue<JexSyncPoolSocket>  _queueIdl      = new LinkedBlockingQueue<JexSyncPoolSocket>();
    /** Current Socket List  */
    protected List<JexSyncPoolSocket>           _listAllSocket = new Vector<JexSyncPoolSocket>();
    /** Initial Socket Connection Count */
    protected int _nMinSocket             = 0;
    /** Socket Connection Limited Count */
    protected int _nMaxSocket             = 0;
    /** Idle Time (If This time has passed, it disconnects the Socket automatically. minSocket not included) */
    protected int _nDurationTime          = 60 * 1000;
    /** Pooling Actived Socket List Max Wait Time. */
    protected int _nConnectinWaitTime     = 10 * 1000;
    /** Polling Cycle Time  */
    protected int _nPollingTime           = 0;
    
    /** Polling Cycle Class  */
    protected IJexSyncPoolPolling _polling = null;
    /** NIO Network connection of Event Handler */
    protected JexSyncPoolNIOAdapter _adaAdapter = null;
    /** NIO Events of Multi Reader */
    protected JexNIOPoolSocketReader  _reader    = null;
    
    /** 
     * Socket Create
     */
    public JexSyncPoolSocketCreator(final String strId, final JexHostInfo[] arrayHostInfo, final Map<String, Object> config) {
        super(strId, arrayHostInfo, config);
        // The state is RUNNABLE from construction, but no socket is opened until initiation runs.
        this._state = JexState.RUNNABLE;
    }
    /** 
     * Initialization
     */
    public void initiation() {
        // The second argument of each conversion is the default used when the attribute map lacks
        // the key: min 0, max 100, wait 10000 ms, duration 60000 ms and polling 10000 ms.
        this._nMinSocket         = StringUtil.toInt(this.getAttribute().get(KEY_MIN_SIZE), 0);
        this._nMaxSocket         = StringUtil.toInt(this.getAttribute().get(KEY_MAX_SIZE), 100);
        this._nConnectinWaitTime = StringUtil.toInt(this.getAttribute().get(KEY_WAIT_TIME), 10 * 1000);
        this._nDurationTime    = StringUtil.toInt(this.getAttribute().get(KEY_DURATION_TIME), 60 * 1000);
        this._nPollingTime   = JexUtil.toInt(this.getAttribute().get(KEY_POLLING_TIME), 10 * 1000);

        // The polling setting may already be an IJexSyncPoolPolling instance, or a class name that
        // is trimmed and created through its no-argument constructor. A failure is only logged, so
        // _polling may stay null, or be set without having been initialised.
        if (this.getAttribute().get(KEY_POLLING_CLASS) != null) {
            try {
                Object obj = this.getAttribute().get(KEY_POLLING_CLASS);
                if (obj instanceof IJexSyncPoolPolling) {
                    this._polling = (IJexSyncPoolPolling)obj;
                } else {
                    this._polling = (IJexSyncPoolPolling)Class.forName(obj.toString().trim()).newInstance();
                }
                this._polling.initiation(this.getAttribute());
            } catch (Throwable e) {
                if (LOG.isError()) {LOG.error(e);}
            }
        }
        // The adapter is built after _polling is resolved, so it gets the chosen polling object or
        // null. The reader sends its timeouts to this adapter.
        this._adaAdapter = new JexSyncPoolNIOAdapter(this, this._polling);
        this._reader = new JexNIOPoolSocketReader();
        this._reader.setTimeoutListener(this._adaAdapter);
        try {
            // This runs last because new sockets need the reader and adapter set above. A failure
            // is only logged, so the pool can start with fewer than min sockets.
            this.createMinSocket();
        } catch (Throwable e) {
            if (LOG.isError()) {LOG.error(e);}
        }
        if (LOG.isInfo()) {LOG.info(this.toString());}
    }
    /** 
     * NIO Network connection of Event Handler  
     */
    protected JexSyncPoolNIOAdapter getNIOAdapter() {
        return this._adaAdapter;
    }
    /** 
     * NIO Events of Multi Reader 
     */
    protected JexNIOClientSocketReader getNIOReader() {
        return this._reader;
    }
    
    protected IJexSyncPoolPolling getPolling() {
        return this._polling;
    }

    /** System Attribute Returns. */
    public boolean isDebugMode() {
        return JexSystemInfo.getLocalJexSystemInfo().isDebugMode();
    }
    /** Returns Initial Socket Connection Count */
    public int getMin() {
        return this._nMinSocket;
    }
    /** Returns Limited Socket Connection Count */
    public int getMax() {
        return this._nMaxSocket;
    }
    /** Returns Socket Connection Count */
    public int getCurrent() {
        // Counts every pooled socket, whether idle, handed out or being polled, so this is the
        // figure compared against max.
        return this._listAllSocket.size();
    }
    /** Returns the Idle Time before a non-core Socket is discarded */
    public int getDurationTime() {
        return this._nDurationTime;
    }
    /** Returns Socket Connection Waiting time */
    public int getConnectinWaitTime() {
        return this._nConnectinWaitTime;
    }
    /** Returns Polling Cycle Time  */
    public int getPollingTime() {
        return this._nPollingTime;
    }
    /** Returns Socket Pooling State */
    public JexState getState() {
        return this._state;
    }
    /**
     * Metod Destroy
     */
    public void destory() {
        // TERMINATED is set first so that createSocket rejects requests while teardown runs. The
        // sockets are then destroyed from a snapshot array, so changes to the list during destroy
        // do not disturb the loop, and each socket's errors are swallowed.
        this._state = JexState.TERMINATED;
        if (this._reader != null) {
            this._reader.contextDestroyed();
            this._reader = null;
        }
        try {
            if (this._listAllSocket.size() > 0) {
                JexSyncPoolSocket[] arySocket = this._listAllSocket.toArray(new JexSyncPoolSocket[0]);
                if (arySocket != null) {
                    for (JexSyncPoolSocket socket : arySocket) {
                        try {
                            socket.destroy();
                        } catch (Throwable e) {}
                    }
                }
                this._listAllSocket.clear();
            }
        } catch (Exception e) {}
    }

    
    /**
     * Creates a new Socket connection or Socket takes from the Pool.
     */
    public JexSyncPoolSocket createSocket() throws Exception {
        // After destory, every request fails at once with a ConnectException.
        if (this.getState() == JexState.TERMINATED) {
            throw new ConnectException("HOST Connection failed.["+this.getId()+"] Terminated");
        }
        JexSyncPoolSocket socket = null;
        try {
            // The attempts run in order: an idle socket without waiting, then a new connection,
            // then a wait of up to the wait time. For example, with max 2 and both sockets in use,
            // the first step finds none and createSocketImpl returns null at the limit. The call
            // then blocks until putConnection requeues one.
            socket = getSocketImpl(0);
            if (socket == null) {
                socket = this.createSocketImpl(true, false);
                if (socket == null) {
                    socket = getSocketImpl(this.getConnectinWaitTime());
                }
            }
            //Is coreSokcet or Settlement it correct for time?
            if (socket != null && 
                    (socket.isClosed() || (socket.isCoreSocket() == false && System.currentTimeMillis() - socket.getLastAccessTime() > this.getDurationTime()))) {
                // A closed socket, or a non-core one last used longer ago than the duration, is
                // destroyed and the whole acquisition restarts. With duration 60000, a non-core
                // socket last accessed 70000 ms ago is dropped; core sockets never expire this
                // way.
                socket.destroy();
                return this.createSocket();
            }
            if (socket == null) {
                throw new ConnectException("HOST Connection failed.["+this.getId()+"]");
            } else {
                // init is called only on the socket actually handed to the caller.
                socket.init();
                return socket;
            }
        } catch (Exception e) {
            // Any exception after a socket was obtained, including one from init, destroys that
            // socket before rethrowing, so it is not left locked.
            if (socket != null) {
                try {
                    socket.destroy();
                } catch (Throwable t) {}
            }
            throw e;
        }
    }
    private JexSyncPoolSocket getSocketImpl(int timeOut) throws Exception {
        // nTimeOut is the remaining wait budget, reduced by each poll's elapsed time. From 10000
        // ms, a poll that returns a busy socket after 3000 ms leaves 7000 ms for the next. Once
        // the budget reaches zero, neither branch polls and the method returns null.
        int        nTimeOut = timeOut;
        long        lTime  = 0;
        JexSyncPoolSocket socket = null;
        while (true) {
            socket = null;
            // A timeout of zero or less means each pass does one non-blocking poll.
            if (timeOut <= 0) {
                socket = this.getIdlQueue().poll(0, TimeUnit.MILLISECONDS);
            } else if (nTimeOut > 0){
                try {
                    lTime  = System.currentTimeMillis();
                    socket = this.getIdlQueue().poll(nTimeOut, TimeUnit.MILLISECONDS);
                    nTimeOut -= (int)(System.currentTimeMillis() - lTime);
                } catch (Exception e) {
                    throw e;
                } finally {
                    // When a wait ends empty, the full pool state is logged.
                    if (socket == null && LOG.isInfo()) {LOG.info("\n", this.toString());}
                }
            }
            if (socket == null) {
                return null;
            } else {
                // Only an open socket that can be locked and reports idle is returned. Closed ones
                // are destroyed and the loop tries the next. An idle socket locked for a moment by
                // the reader's registration (JexNIOPoolSocketReader) goes back to the queue.
                if (socket.isClosed() == false) {
                    if (socket.getLock() == true) {
                        if (socket.isIde() == true) {
                            return socket;
                        }
                        // A socket that locks but is not idle is unlocked and left out of the
                        // queue; it stays in the all-socket list.
                        socket.unLock();
                    } else if (socket.isIde() == true) {
                        this.getIdlQueue().add(socket);
                    }
                } else {
                    try {
                        socket.destroy();
                    } catch (Throwable t) {}
                }
            }
        }
    }
    
    /**
     * Returns true when the idle queue and the all-socket list differ in size, which is the case
     * while any socket is handed out or being polled.
     */
    public boolean checkCount() {
        if (this._queueIdl.size() !=  this._listAllSocket.size()) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Synchronised so that the check against max and the add to the list happen together, and two
     * threads cannot both pass the check at max minus one. A max of zero or less means there is no
     * limit. With max 3 and current 3, no socket is created and null is returned.
     */
    private synchronized JexSyncPoolSocket createSocketImpl(final boolean getLock, final boolean coreSocket) throws IOException, InterruptedException {
        JexSyncPoolSocket socket = null;
        if (this.getMax() > 0) {
            if (this.getCurrent() < this.getMax()) {
                socket = createJexSyncPoolSocket(getLock, coreSocket);
            }
        } else {
            socket = createJexSyncPoolSocket(getLock, coreSocket);
        }
        if (socket != null) {
            this._listAllSocket.add(socket);
        }
        // In debug mode, a stack trace and the pool state are logged whenever the count is a
        // multiple of 5, including when no socket was created.
        if (this.isDebugMode() == true && LOG.isInfo() && this.getCurrent()%5 == 0) { 
            LOG.info(new Exception("SocketCreate Check"), "\n", this.toString());
        }
        return socket;
    }
    /**
     * JexSyncPoolSocket Create
     */
    private JexSyncPoolSocket createJexSyncPoolSocket(final boolean getLock, final boolean coreSocket) throws IOException, InterruptedException {
        // A socket is core when asked for, or when the pool holds fewer than min sockets before it
        // is added. With min 2, the sockets created at counts 0 and 1 are core and the third is
        // not.
        JexSyncPoolSocket result = new JexSyncPoolSocket(this, coreSocket ? coreSocket : this.getCurrent() < this.getMin());
        //Get Lock
        if (getLock) {
            // The lock is taken before connecting, so the new socket already belongs to the caller
            // when it is returned.
            result.getLock();
        }
        // Only the first host entry is ever used.
        JexNIOSocket nioSocket = new JexNIOSocket(this.getNIOReader(), this.getHostInfos()[0].getHostIP(), this.getHostInfos()[0].getHostPort());
        nioSocket.setNIOSocketAdapter(this.getNIOAdapter());
        // If connect throws, the exception propagates before the socket is added to the list, so
        // it is never counted.
        nioSocket.connect();
        result.setJexNIOSocket(nioSocket);
        return result;
    }
    

    /** 
     * Initial Socket Connection does. 
     */
    protected void createMinSocket() {
        // These sockets are created unlocked and go straight to the idle queue. If max is below
        // min, createSocketImpl returns null and LinkedBlockingQueue.add(null) throws
        // NullPointerException, which ends the loop through the catch.
        if (this.getMin() > 0) {
            try {
                while (this.getCurrent() < this.getMin()) {
                    this.getIdlQueue().add(this.createSocketImpl(false, false));
                }
            } catch (Throwable t) {
                if (LOG.isError()) {LOG.error(t);}
            }
        }
    }
    
    /** 
     * Idle Socket List Returns 
     */
    protected BlockingQueue<JexSyncPoolSocket> getIdlQueue() {
        return this._queueIdl;
    }
    
    /**
     *  Short time used in the Socket - Out of Socket Pool container is when used and an idle state to return to.
     */
    protected void putConnection(final JexSyncPoolSocket socket) {
        // Only a socket in the WAITING state is reused. It is unlocked before being queued so that
        // a taker can lock it, and its channel is registered with the reader again while it is
        // idle. Any other state sends it to removeConnection.
        if (socket.getSocketState() == JexState.WAITING) {
            socket.unLock();
            this.getIdlQueue().add(socket);
            this.getNIOReader().registration(socket.getJexNIOSocket().getJexChannel());
        } else {
            this.removeConnection(socket);
        }
    }
    
    /** 
     * Socket - Socket Container is created if this is impossible / not the underlying kill can be. 
     */
    protected void removeConnection(final JexSyncPoolSocket socket) {
        // Removing the socket from the list first lowers getCurrent, which frees a slot for a new
        // socket. An already terminated socket is not destroyed twice, and the socket is not taken
        // out of the idle queue here.
        this._listAllSocket.remove(socket);
        if (socket.getSocketState() != JexState.TERMINATED) {
            socket.destroy();
        }
    }
    
    /** 
     * Start Polling 
     */
    protected boolean startPolling(final JexSyncPoolSocket socket) throws IOException {
        // Succeeds only when the lock is taken and the socket is idle. The socket is then marked
        // CHECK and pulled from the idle queue so createSocket cannot hand it out. Otherwise any
        // lock taken here is released and false is returned.
        boolean bLock = socket.getLock();
        if (bLock == true && socket.isIde() == true) {
            //Polling State
            socket.setSocketState(JexState.CHECK);
            this.getIdlQueue().remove(socket);
            return true;
        } else {
            if (bLock == true) {
                socket.unLock();
            }
            return false;
        }
    }
    
    /** 
     * Polling End 
     */
    protected void endPolling(final JexSyncPoolSocket socket) {
        try {
            // After the socket's values are reset, marking it WAITING makes putConnection requeue
            // it. If any step throws, the socket is destroyed instead.
            socket.initSocketValue();
            //Idle State
            socket.setSocketState(JexState.WAITING);
            this.putConnection(socket);
        } catch (Throwable t) {
            if (LOG.isError()) {LOG.error(t);}
            socket.destroy();
        }
    }
    /**
     * Pooling List Return
     */
    protected List<JexSyncPoolSocket> getAllSocketList() {
        return this._listAllSocket;
    }
    @Override
    public String toString() {
        // Prints the settings, then one line per socket from a snapshot array, with creation and
        // last-access times.
        StringBuilder result = new StringBuilder();
        result.append("============================== JexSyncPoolSocket =============================\n");
        result.append("\t ").append(super.toString()).append("\n");
        result.append("==============================================================================\n");
        result.append("\t Id                   | ").append(this.getId()).append("\n");
        // Only the first host entry is shown.
        result.append("\t host                 | ").append(this.getHostInfos() != null ? this.getHostInfos()[0] : "").append("\n");
        result.append("\t debug                | ").append(this.isDebugMode()).append("\n");
        result.append("\t min                  | ").append(this.getMin()).append("\n");
        result.append("\t max                  | ").append(this.getMax()).append("\n");
        result.append("\t cur                  | ").append(this.getCurrent()).append("\n");
        result.append("\t waitTime             | ").append(this.getConnectinWaitTime()).append("\n");
        result.append("\t durationTime         | ").append(this.getDurationTime()).append("\n");
        result.append("\t pollingTime          | ").append(this.getPollingTime()).append("\n");
        result.append("\t pollingClass         | ").append(this.getPolling()).append("\n");
        result.append("\t config               | ").append(this.getAttribute()).append("\n");
        result.append("==============================================================================\n");
        if (this._listAllSocket.size() > 0) {
            JexSyncPoolSocket[] arySocket = this._listAllSocket.toArray(new JexSyncPoolSocket[0]);
            if (arySocket != null) {
                for (JexSyncPoolSocket socket : arySocket) {
                    result.append("\t ").append("local ").append(socket.getLocalSocketAddress()).append(", state : ")
                    .append(socket.getSocketState()).append(", crt ").append(DateTime.getInstance().getDate(socket.getCreateTime(), "HH24:MI:SS ms"))
                    .append(", lst ").append(DateTime.getInstance().getDate(socket.getLastAccessTime(), "HH24:MI:SS ms"))
                    .append(", cnt : ").append(socket.getCount())
                    .append(", ower : ").append(socket.getOwner())
                    .append("\n");
                }
            }
        }
        result.append("==============================================================================\n");
        return result.toString();
    }
}
