package jex.resource.net.socket.async.type1;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.IJexASyncSocketListener;

/**
 * 비동기 소켓 데이터 전송부.
 */
public class JexASync1DataSender implements Closeable {
    public static int SOCKET_STATE_INIT = 0; /// 초기상태
    public static int SOCKET_STATE_CONNECTION = 1; /// 연결상태
    public static int SOCKET_STATE_DISCONNECTION = 2; /// 비연결상태
    /**
     * The name is spelled this way in code and must stay as it is; callers compare against these
     * ints.
     */
    public static int SOCKET_STATE_DESTORY = 3; /// 파기상태
    public static int SOCKET_STATE_ERROR = 4; /// 에러상태

    private JexHostInfo _hostInfo; /// 호스트정보.
    private JexSocketReader _reader = null; /// 실제 소켓객체.
    private IJexASyncSocketListener _listener = null; /// 비동기 소켓 리스너.
    /**
     * Written by connect and close and read without a lock by the receiver thread, which uses it
     * only to choose its retry delay.
     */
    private int _nSocketState = SOCKET_STATE_INIT; /// 소켓상태.

    /// 생성자
    /**
     * @param info
     *            호스트정보.
     * @param listener
     *            비동기 소켓 리스너.
     */
    public JexASync1DataSender(JexHostInfo info,
            IJexASyncSocketListener listener) {
        _hostInfo = info;
        _listener = listener;
    }

    /**
     * 소켓 리스너 반환
     * 
     * @return 소켓 리스너
     */
    public IJexASyncSocketListener getJexASyncSocketListener() {
        return _listener;
    }

    /// 호스트 정보 반환.
    /**
     * @return 본객체가 참조하고 있는 호스팅 정보 반환
     */
    public JexHostInfo getHostInfo() {
        return _hostInfo;
    }

    /**
     * 데이터 전송. 실패시 소켓을 닫는다.
     * 
     * @param buff
     *            데이터.
     * @throws IOException
     */
    public synchronized void sendData(byte[] buff) throws IOException {
        // Any write or flush failure drops the connection, so the next call to
        // getJexSocketReader() opens a new one.
        try {
            getOutputStream().write(buff);
            getOutputStream().flush();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * 소켓상태 반환.
     * 
     * @return 소켓상태 입력값
     */
    public int getSocketState() {
        return _nSocketState;
    }

    /**
     * 소켓상태 변경
     * 
     * @param stat
     */
    private void setSocketState(int stat) {
        _nSocketState = stat;
    }

    /**
     * 소켓 inputStream 을 반환한다.
     * 
     * @return inputStream
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        return getJexSocketReader().getInputStream();
    }

    /**
     * 소켓 OutputStream 을 반환한다
     * 
     * @return OutputStream
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException {
        return getJexSocketReader().getOutputStream();
    }

    /**
     * 실제 소켓객체 반환
     * 
     * @return 실제 소켓객체
     * @throws IOException
     */
    public synchronized JexSocketReader getJexSocketReader() throws IOException {
        // Connects lazily and under the object lock, so concurrent senders share one connection.
        // Until then the state stays INIT or whatever close() last set.
        if (_reader == null) {
            _reader = new JexSocketReader(new Socket(_hostInfo.getHostIP(),
                    _hostInfo.getHostPort()));
            if (getJexASyncSocketListener() != null
                    && !getJexASyncSocketListener().handshake(_reader)) {
                // close() sets DISCONNECTION, so ERROR has to be set after it or it would be
                // overwritten.
                close();
                setSocketState(SOCKET_STATE_ERROR);
                throw new IOException("handshake faild!");
            }
            // Reached only when there is no listener or its handshake returned true.
            setSocketState(SOCKET_STATE_CONNECTION);
        }
        return _reader;
    }

    /**
     * 실제 소켓닫기
     * 
     * @see java.io.Closeable#close()
     */
    public void close() {
        // Does nothing when no connection exists. Otherwise the state becomes DISCONNECTION and
        // the next stream request reconnects.
        if (_reader != null) {
            setSocketState(SOCKET_STATE_DISCONNECTION);
            if (_reader != null) {
                try {
                    _reader.close();
                } catch (Throwable t) {
                }
            }
            _reader = null;
        }
    }
}
