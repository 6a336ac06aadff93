package jex.resource.net.socket.async.type1;

import java.io.IOException;
import java.util.Date;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.IJexASyncSocketListener;
import jex.util.StringUtil;

/**
 * 기본 비동기 소켓 리스너.
 */
public class JexASync1DefaultSocketListener implements IJexASyncSocketListener {
    private static final JexLogger LOG_ERR = JexLogFactory.getLogger("async_error", JexASync1DefaultSocketListener.class); /// 에러로거.
    private JexSocketConfig _config = null;

    /// 수신데이터에서 UUID 추출.
    /**
     * Primitive Byte[] 을 파싱해서 UUI 을 생성한다. UUID 설정에 따라 데이터는 유니크해야 한다. UUID 생성정책은
     * JexSocketConfig 에 의해 결정된다.
     * 
     * @param buff
     *            수신자료(byte[])
     * @return 추출된 UUID
     * 
     * @see jex.resource.net.socket.async.IJexASyncSocketListener#getUUId(byte[])
     */
    public String getUUId(byte[] buff) {
        // Needs setJexSocketConfig() to have been called first; the creator does this before the
        // listener is used. A null UUID means the message is not matched to any waiting socket.
        return getJexSocketConfig().toTRXUUId(buff);
    }

    /// 미등록 데이터 처리.
    /**
     * 발신이 없이 유입된 수신자료에 대한 처리
     * 
     * @see jex.resource.net.socket.async.IJexASyncSocketListener#processUnregisteData(byte[])
     * 
     *      파라미터 : 미등록 데이터.
     */
    public void processUnregisteData(byte[] receiveByte) {
        // Logged through the error logger at info level, with the full byte dump of the message
        // that had no waiting request.
        if (LOG_ERR.isInfo()) {
            LOG_ERR.info(StringUtil.setMessageDump(
                    new StringBuilder()
                            .append("processUnregisteData uuid : ")
                            .append(getUUId(receiveByte)).toString(),
                    receiveByte, new Date(), false));
        }
    }

    /**
     * JexSocketConfig 객체 변경
     * 
     * @param config
     *            JexSocketConfig 객체
     */
    public void setJexSocketConfig(JexSocketConfig config) {
        _config = config;
    }

    /**
     * JexSocketConfig 객체 반환
     * 
     * @return JexSocketConfig
     */
    public JexSocketConfig getJexSocketConfig() {
        return _config;
    }

    /// 초기 소켓연결시 연결확인.
    /**
     * 초기 소켓 연결시 핸드쉐이크를 한다.
     * 
     * @see jex.resource.net.socket.async.IJexASyncSocketListener#handshake(jex.resource.net.socket.JexSocketReader)
     * 
     * @return boolean - 이상시 reader.close()
     */
    public boolean handshake(JexSocketReader reader) {
        // Always accepts, so the sender marks every new connection CONNECTION without any
        // exchange.
        return true;
    }

    /**
     * 폴링데이터 여부 확인
     * 
     * @see jex.resource.net.socket.async.IJexASyncSocketListener#isPollingData(jex.resource.net.socket.JexSocketReader,
     *      byte[], boolean)
     */
    public boolean isPollingData(JexSocketReader reader, byte[] buff,
            boolean send) throws IOException {
        // Always false, so every frame read is treated as response data and never as polling
        // traffic.
        return false;
    }

    /**
     * 폴링실행
     * 
     * @see jex.resource.net.socket.async.IJexASyncSocketListener#polling(jex.resource.net.socket.JexSocketReader)
     * 
     * 
     * @return 정상적으로 polling 할 경우 true 아닌경우 false
     */
    public boolean polling(JexSocketReader reader) {
        // Returning true makes the adapter swallow the JEXS3000008 read error and keep the
        // connection open.
        return true;
    }
}
