package jex.resource.net.socket.async.type1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocket;
import jex.util.JexLock;
import jex.util.StringUtil;

/**
 * 비동기 소켓 래퍼런스.
 */
public class JexASync1Socket extends JexSocket {
    private static final JexLogger LOG = JexLogFactory
            .getLogger(JexASync1Socket.class);
    public static final int TYPE_FAILOVER = 0;
    public static final int TYPE_ROUND_ROBIN = 1;

    private int _nSendType = TYPE_FAILOVER;
    /**
     * Round-robin counter shared by all sends through this socket object, kept in the range
     * 0..adapters-1 by getSenderNum().
     */
    private AtomicInteger _aInt = new AtomicInteger(0);

    /**
     * These streams do no I/O of their own; writes are buffered until flush(), and reads block
     * until an adapter delivers the matched response.
     */
    private InputStream _input = new JexASync5SocketInputStream(); /// Stream inputStream
    private OutputStream _output = new JexASync5SocketOutputStream(); /// Stream outputStream
    private JexLock _lock = new JexLock(); /// 수신 Lock.
    private byte[] _buffReciveData = null; /// 수신버퍼
    private String _strUUId = null; /// 수신 UUId
    private JexASync1SocketAdapter[] _adapters = null; /// 소켓 어댑터
    /**
     * Records the adapter that accepted the last send, so a read timeout can remove the pool entry
     * from that same adapter.
     */
    private JexASync1SocketAdapter _adapter = null; /// 소켓 어댑터
    private int _nTimeOut = -1; /// 소켓 타임아웃

    /// 생성자
    /**
     * @param adapter
     *            소켓 Adapter
     * @param timeOut
     *            소켓 타임아웃.
     * 
     * @throws UnknownHostException
     * @throws IOException
     */
    protected JexASync1Socket(JexASync1SocketAdapter[] adapter, int timeOut,
            int sendType) throws UnknownHostException, IOException {
        _adapters = adapter;
        _nSendType = sendType;
        setSoTimeout(timeOut);
    }

    /**
     * 소켓 OutputStream 구현부
     */
    class JexASync5SocketOutputStream extends OutputStream {
        ByteArrayOutputStream outPut = new ByteArrayOutputStream(); /// OutputStream

        /**
         * write.
         * 
         * @see java.io.OutputStream#write(int)
         */
        public void write(int b) {
            outPut.write(b);
        }

        /**
         * flush (실제 데이터 전송)
         * 
         * @see java.io.OutputStream#flush()
         */
        public synchronized void flush() throws IOException {
            // The lock is reset and the old response and input stream are dropped before sending,
            // so a reply that arrives fast cannot be lost or mixed with the previous one.
            _lock.initLock(); /// 데이터 전송시작(Lock 획득시작).
            _buffReciveData = null; /// 수신데이터 제거.
            _input.close(); /// InputStream Close(수신시작)

            /// 발신데이터가 없을때.
            if (outPut.size() < 1)
                return;

            byte[] buff = outPut.toByteArray();
            outPut.reset();

            sendData(buff); /// 실제발신
        }
    }

    /**
     * 소켓 InputStream 구현부
     */
    class JexASync5SocketInputStream extends InputStream {
        private ByteArrayInputStream _inPut; /// inputStream
        private byte[] _byteArrayData = null; /// 데이터

        /**
         * read()
         * 
         * @see java.io.InputStream#read()
         */
        public int read() throws IOException {
            return getInputStream().read();
        }

        /**
         * 수신데이터 반환(동기수신처리)
         * 
         * @return 수신데이터
         * @throws IOException
         */
        protected byte[] getByteArrayData() throws IOException {
            if (_byteArrayData == null) {
                _byteArrayData = getReceiveData(); /// 수신데이터 반환(동기수신처리)
                if (_byteArrayData == null) { /// 수신실패시.
                    // A null result means the lock wait ended with no delivery. The UUID entry is
                    // removed so a late reply goes to the listener's unregistered-data handler.
                    unregister(); /// 데이터 풀링제거.
                    throw new IOException("read timeout");
                }
            }

            return _byteArrayData; /// 수신데이터 반환
        }

        /**
         * InputStream 반환
         * 
         * @return inputStream
         * @throws IOException
         */
        private ByteArrayInputStream getInputStream() throws IOException {
            // Built once per response; flush() closes it, so the next request reads new data.
            if (_inPut == null) {
                _inPut = new ByteArrayInputStream(getByteArrayData());
            }
            return _inPut;
        }

        /**
         * inputStream 닫기.
         * 
         * @see java.io.InputStream#close()
         */
        public void close() {
            _byteArrayData = null;
            if (_inPut != null) {
                try {
                    // reset() goes back to the mark, which is offset 0 here. Any exception is
                    // ignored because the stream is discarded anyway.
                    _inPut.reset();
                    _inPut.close();
                } catch (Exception e) {
                }
                _inPut = null;
            }
        }
    };

    /**
     * 송신 타입을 구한다.
     * 
     * @return INT
     */
    public int getSendType() {
        return _nSendType;
    }

    /**
     * 발신부 실제 구현.
     * 
     * @param buff
     *            발신데이터.
     * @throws IOException
     */
    private void sendData(byte[] buff) throws IOException {
        IOException exception = null;
        // With zero adapters neither loop runs and no exception is set, so the send returns
        // silently without sending.
        final int nMax = getAdapters().length;

        // Failover 타입
        if (getSendType() == TYPE_FAILOVER) {
            // Failover always tries adapters in array order and stops at the first that accepts.
            // Only the last IOException is rethrown.
            for (int i = 0; i < nMax; i++) {
                try {
                    _adapter = getAdapters()[i];
                    _adapter.send(buff, this);
                    return;
                } catch (IOException ie) {
                    exception = ie;
                    _adapter = null;
                }
            }
        }
        // RoundRobin 타입
        else {
            // Each retry moves to the next index, so every adapter is tried at most once per send.
            for (int i = 0; i < nMax; i++) {
                try {
                    _adapter = getAdapters()[getSenderNum()];
                    _adapter.send(buff, this);
                    return;
                } catch (IOException ie) {
                    exception = ie;
                    _adapter = null;
                }
            }
        }

        // 모든 어댑터 발신 실패시
        if (exception != null) {
            throw exception;
        }
    };

    /**
     * 인덱스 생성기.
     * 
     * @return 인덱스
     */
    private int getSenderNum() {
        synchronized (this) {
            // Pre-increment, so with 3 adapters successive calls return 1, 2, 0, 1… and the first
            // send goes to index 1. The counter is reset under the object lock so that two threads
            // cannot both pass the length check.
            if (_aInt.incrementAndGet() >= getAdapters().length) {
                _aInt.set(0);
            }
            return _aInt.intValue();
        }
    }

    /**
     * 소켓원본 반환.
     * 
     * @return 소켓원본.
     */
    protected JexASync1SocketAdapter[] getAdapters() {
        return _adapters;
    }

    /**
     * 수신데이터 반환(동기수신처리)
     * 
     * @return 수신데이터
     */
    private byte[] getReceiveData() {
        // Blocks until setReciveData() releases the lock or the timeout passes. A null buffer
        // means no response arrived.
        _lock.getLock(getSoTimeout()); /// 수신 Lock 획득.
        return _buffReciveData; /// 수신데이터 반환
    }

    /**
     * 소켓 타임아웃 반환.
     * 
     * @return 소켓 타임아웃
     */
    public int getSoTimeout() {
        return _nTimeOut;
    }

    /**
     * 소켓 타임아웃 변경.
     * 
     * @param n
     *            타임아웃
     */
    public void setSoTimeout(int n) {
        _nTimeOut = n;
    }

    /**
     * UUId 로 등록된 수신 데이터 제거
     */
    private void unregister() {
        _adapter.unregister(this);
    }

    /**
     * UUID 반환.
     * 
     * @return UUID
     */
    public String getUUId() {
        return _strUUId;
    }

    /**
     * UUID 변경.
     * 
     * @param id
     *            UUID
     */
    protected void setUUId(String id) {
        _strUUId = id;
    }

    /**
     * 수신데이터 변경 및 Lock 해지.
     * 
     * @param buff
     *            수신데이터.
     */
    protected void setReciveData(byte[] buff) {
        // The buffer is set before the lock is released so that the waiting reader sees it.
        _buffReciveData = buff;
        _lock.destroy();
    }

    /**
     * 실제소켓 반환.
     * 
     * @return Socket
     * @throws UnknownHostException
     * @throws ConnectException
     * 
     * @see jex.resource.net.socket.JexSocket#getSocket()
     */
    protected Socket getSocket() throws UnknownHostException, ConnectException {
        // This object is itself the socket; the real connections belong to the adapters.
        return this;
    }

    /**
     * 소켓 OutputStream 반환.
     * 
     * @return OutputStream
     * @throws ConnectException
     * @throws UnknownHostException
     * @throws IOException
     * 
     * @see jex.resource.net.socket.JexSocket#getOutputStream()
     */
    public OutputStream getOutputStream() throws UnknownHostException,
            ConnectException, IOException {
        return _output;
    }

    /**
     * 소켓 InputStream 반환.
     * 
     * @return InputStream
     * @throws ConnectException
     * @throws UnknownHostException
     * @throws IOException
     * 
     * @see jex.resource.net.socket.JexSocket#getInputStream()
     */
    public InputStream getInputStream() throws UnknownHostException,
            ConnectException, IOException {
        return _input;
    }

    /// 소켓 닫기
    /**
     * 본 소켓객체를 닫는다. 실제 소켓은 어댑터가 관리하므로 Real Close 는 되지 않는다.
     */
    public void close() {
        // Closes only the wrappers. Adapter connections stay open for other sockets.
        if (_output != null) {
            try {
                _output.close();
            } catch (Exception e) {
            }
        }
        if (_input != null) {
            try {
                _input.close();
            } catch (Exception e) {
            }
        }
        try {
            super.close();
        } catch (Exception e) {
        }

        _output = null;
        _input = null;
    }

    /**
     * Exception 처리를 위핸 receiveData 구현.
     * 
     * @return 수신데이터
     * @throws ConnectException
     * @throws InterruptedIOException
     * @throws IOException
     */
    protected byte[] receiveDataImpl() throws UnknownHostException,
            ConnectException, InterruptedIOException, IOException {
        // May be null on timeout, and the debug dump is given that null.
        byte[] receiveByte = getReceiveData();
        if (LOG.isDebug()) {
            LOG.debug(new StringBuilder()
                    .append("\n")
                    .append(StringUtil.setMessageDump(
                            new StringBuilder().append("Receive From ")
                                    .append(this).toString(), receiveByte,
                            new Date(), false)).toString());
        }

        return receiveByte;
    }
}
