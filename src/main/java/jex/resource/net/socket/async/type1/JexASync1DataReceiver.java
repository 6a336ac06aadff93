/*
 * Keeps calling the adapter's read in a loop until stopped. After a read that throws, it waits up
 * to 999 ms while the adapter's sender reports a connected socket, otherwise up to 10000 ms. close
 * ends the loop through isRun.
 */
package jex.resource.net.socket.async.type1;

/**
 * 비동기 소켓 수신처리 쓰레드.
 */
public class JexASync1DataReceiver extends Thread {
    private JexASync1SocketAdapter _adapter = null;
    private boolean _bRun = true;

    /// 생성자
    /**
     * @param adapter
     *            데이터수신처리부 어댑터(메인) 객체.
     */
    public JexASync1DataReceiver(JexASync1SocketAdapter adapter) {
        _adapter = adapter;
    }

    /// Thread 수행
    public void run() {
        boolean bWait = false;
        while (isRun()) {
            try {
                // bWait stays true only when read throws, so a read that returns loops again at
                // once without waiting.
                bWait = true;
                _adapter.read();
                bWait = false;
            } catch (Throwable t) {
            }
            if (!bWait)
                continue;

            try {
                synchronized (this) {
                    if (_adapter.getDataSender().getSocketState() == JexASync1DataSender.SOCKET_STATE_CONNECTION) {
                        try {
                            wait(999);
                        } catch (Throwable t) {
                        }
                    } else {
                        try {
                            wait(10000);
                        } catch (Throwable t) {
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 구동상태 여부
     * 
     * @return 구동상태일경우 true(수신대기중) 아닌 경우 false(중지중 or 중지)
     */
    public boolean isRun() {
        if (_adapter != null && !isInterrupted() && _bRun)
            return true;
        return false;
    }

    /// 구동 중지
    /**
     * Thread 를 중지한다.
     */
    public void close() {
        // Clearing the adapter and the flag makes isRun false, even when interrupt does not wake a
        // waiting thread.
        _adapter = null;
        _bRun = false;
        interrupt();
    }
}
