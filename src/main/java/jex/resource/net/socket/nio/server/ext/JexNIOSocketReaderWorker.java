/*
 * Runs as the executer task for JexNIOSocketReader: it hands each readable channel to the reader's
 * read listener, then queues it back for registration while it is still open. Since the reader
 * cancelled the key, this re-registration makes the channel readable again; on any error the
 * channel is reported and closed.
 */
package jex.resource.net.socket.nio.server.ext;

import java.nio.channels.ByteChannel;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.executer.IJexWorker;

public class JexNIOSocketReaderWorker implements IJexWorker
{
    private static final JexLogger LOG = JexLogFactory.getLogger(JexNIOSocketReaderWorker.class);

    private JexNIOSocketReader _reader = null;

    public JexNIOSocketReaderWorker(JexNIOSocketReader reader)
    {
        _reader = reader;
    }

    public void destroy()
    {

    }

    public void initiation()
    {
    }

    public void process(Object obj) throws Throwable
    {
        if (!(obj instanceof ByteChannel))
        {
            return;
        }

        ByteChannel channel = null;

        try
        {
            // The listener runs on a pool thread while the key is cancelled, so no other read is
            // dispatched for this channel meanwhile.
            channel = (ByteChannel) obj;

            // 실행하여 처리
            _reader.getReadListener().read(channel);

            // 실행 처리되고 더이상 읽을 데이터 없다면 Selector 에 등록
            if (obj instanceof JexNIOChannel)
            {
                JexNIOChannel jexChannel = (JexNIOChannel) obj;
                // A JexNIOChannel with isRegister false stays out of the selector after this read.
                if (jexChannel.isOpen() && jexChannel.isRegister())
                {
                    // 등록한다.
                    _reader.registration(channel);
                }
            }
            else if (channel.isOpen())
            {
                // 등록한다.
                _reader.registration(channel);
            }
        }
        catch (Throwable t)
        {
            if (LOG.isError())
            {
                LOG.error(t);
            }

            // Failures of the error listener and of both closes are ignored; the reader's close
            // logs the channel again.
            if (channel != null)
            {
                try
                {
                    _reader.getErrorListener().error(channel, t);
                }
                catch (Exception ee)
                {
                }

                try
                {
                    channel.close();
                }
                catch (Exception ee)
                {
                }

                try
                {
                    // 종료처리
                    _reader.close(channel);
                }
                catch (Exception ee)
                {
                }
            }
        }
    }

    public void processWhiteObject(boolean coreWorker)
    {
    }
}
