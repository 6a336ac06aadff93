/*
 * Handles replies that have no waiting socket by running them through adapter processing: the
 * reply is wrapped as the input of a socket reader whose output, on flush, goes back out through
 * the adapter without a socket. Any failure is logged and not passed on.
 */
package jex.resource.net.socket.async;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;

/**
 * 응답 데이터를 처리하기 구현된 Service Unregister Async Call 인터페이스 구현클래스<br>
 * 
 */
public class JexASyncSocketServiceCallDataListener extends JexASyncSocketDefaultDataListener
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASyncSocketServiceCallDataListener.class);

	public void processUnregisteData(IJexASyncSocketAdapter adapter, byte[] buff)
	{
		try
		{
			// 처리된 값을 날린다.
			JexAdapterPerform.performAdapter(new JexSocketReader(new ByteArrayInputStream(buff), new JexASyncSocketServiceCallDataListenerOutputStream(adapter)), getJexSocketConfig());

		} catch (Throwable t)
		{
			// Errors are only logged, so the sender of the unregistered reply gets no answer when
			// processing fails.
			if (LOG.isError())
			{
				LOG.error("응답 전송중 오류", t);
			}
		}
	}

	class JexASyncSocketServiceCallDataListenerOutputStream extends OutputStream
	{
		// 내부 버터 조합
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();
		IJexASyncSocketAdapter _adapter = null;

		JexASyncSocketServiceCallDataListenerOutputStream(IJexASyncSocketAdapter adapter)
		{
			super();
			_adapter = adapter;
		}

		public void write(int b)
		{
			outPut.write(b);
		}

		public synchronized void flush() throws IOException
		{
			// Every flush sends at most one message made of all bytes written since the last
			// flush; the adapter must be a JexAbstractASyncSocketAdapter, or the cast fails.
			if (outPut.size() < 1)
			{
				return;
			}
			// byte array stream 초기화
			byte[] buff = outPut.toByteArray();
			outPut.reset();

			// custom 처리된 응답 전송
			((JexAbstractASyncSocketAdapter) _adapter).send(buff, null);

		}
	}
}
