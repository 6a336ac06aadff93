/*
 * Background loop that calls the adapter's read over and over until it is stopped. A read that
 * throws is swallowed, and the thread then pauses before trying again. The pause is short while
 * the adapter's sender reports a live connection and long otherwise.
 */
package jex.resource.net.socket.async.type1.old;

/**
 * 
 * Thread that keeps reading incoming data through the adapter
 * 
 */
public class JexASync1DataReceiver extends Thread {

    private JexASync1SocketAdapter _adapter = null;
    private boolean             _bRun   = true;

    /**
     * 
     * @param jexSocketAdapter
     */
    public JexASync1DataReceiver(JexASync1SocketAdapter jexSocketAdapter) {
        _adapter = jexSocketAdapter;
    }

    /*
     * (비 Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Set true before read and false after it, so it stays true only when read threw.
        boolean _firstAfter = false;

        while (isRun()) {

            try {
                _firstAfter = true;
                _adapter.read();
                _firstAfter = false;
            } catch (Throwable t) {

            }

            // wait only when the read failed
            if (_firstAfter) {
                try {
                    synchronized (this) {
                        // Waits 999 ms while connected and 10000 ms in any other state. The wait
                        // is held inside synchronized because Object.wait needs the monitor.
                        if ( _adapter.getDataSender().getSocketState() == JexASync1DataSender.SOCKET_STATE_CONNECTION) {
                            try {
                                this.wait(999);
                            } catch (Throwable t) {
                            }
                        } else {
                            try {
                                this.wait(10000);
                            } catch (Throwable t) {
                            }
                        }
                    }
                } catch (Throwable t) {

                }

            }
        }
    }

    /**
     * is run
     * 
     * @return
     */
    public boolean isRun() {

        // Stops once close has cleared the adapter or the flag, or once the thread is interrupted.
        if (_adapter == null || isInterrupted() || !_bRun) { return false; }

        return true;
    }

    /**
     * close
     */
    public void close() {
        // interrupt wakes a thread that is in wait, so it stops without sleeping out the remaining
        // time.
        _adapter = null;
        _bRun = false;
        interrupt();
    }

}
