package jex.adapter.http.socket.async5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async5.JexASync5SocketAdapter;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

/**
 * ASync5 방식으로 구현한 HTTP Client Socket Adapter
 */
@Deprecated
public class JexHttpASync5ClientSocketAdapter extends JexASync5SocketAdapter {

    /**
     * 실행기
     */
    private JexExecuter _executer = null;
    
    /**
     * HTTP Client Socket Adapter 클래스의 출력 스트림
     */
    class JexHttpAsyncClientSocketAdapterOutputStream extends OutputStream {

        ByteArrayOutputStream outPut = new ByteArrayOutputStream();

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write(int b) {
            outPut.write(b);
        }
        
        @Override
        public synchronized void flush() throws IOException {
            if (outPut.size() < 1) {
                return;
            }
            byte[] buff = outPut.toByteArray();
            outPut.reset();
            getDataSender().sendData(buff);
        }
    }
    
    @Override
    public String getUUId(byte[] buff) {
        return null;
    }

    @Override
    public void initiation() {
        super.initiation();
        _executer = new JexExecuter(new JexHttpASync5ClientSocketWorkerCreator(getJexSocketConfig()), 1, 1, Math.max(JexUtil.toInt(getJexSocketConfig().getConfig().get("max"), 50), 50), 10 * 1000);
    }

    /**
     * 수신데이터 처리<br>
     * 쓰레드 처리를 위해 jex.util.executer 패키지에서 기능을 사용<br>
     * 소켓 데이터를 수신하면 실제 처리를 위한 별도의 쓰레드를 사용한다.<br>
     * @param receiveByte 수신 데이터
     */
    @Override
    public void processUnregisteData(byte[] receiveByte) {
        _executer.execute(new JexSocketReader(new ByteArrayInputStream(receiveByte), new JexHttpAsyncClientSocketAdapterOutputStream()));
    }
}
