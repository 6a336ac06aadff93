/*
 * Runs incoming data that matches no waiting request as a service call on a worker pool. Setting
 * the config builds an executer whose maximum size comes from the "mx" attribute. Each unmatched
 * buffer is wrapped in a JexSocketReader that reads the buffer and writes into a stream, which
 * sends through the adapter on flush. Workers pass each reader with the config to
 * JexAdapterPerform.performAdapter, so a flushed reply leaves on the adapter's send connection.
 * destory shuts the pool down.
 */
package jex.resource.net.socket.async;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.util.JexUtil;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

public class JexASyncSocketServiceCallDataListener2 extends
		JexASyncSocketDefaultDataListener implements
		IJexASyncSocketDataListener2 {
	private final static JexLogger LOG = JexLogFactory
			.getLogger(JexASyncSocketServiceCallDataListener2.class);

	private JexExecuter _executer = null;

	/**
	 * {@inheritDoc}
	 */
	public void setJexSocketConfig(JexSocketConfig config) {
		super.setJexSocketConfig(config);

		// 20 is the default passed to JexUtil.toInt for the "mx" attribute, which sets the
		// executer's maximum.
		int nMax = JexUtil.toInt(
				getJexSocketConfig().getAttribute("mx"), 20);

		// _executer stays null until this runs, so setJexSocketConfig must be called before
		// processUnregisteData.
		_executer = new JexExecuter(new JexASyncSocketServiceCallDataWorkerCreator(), 1, 1,
				nMax, 5000);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processUnregisteData(IJexASyncSocketAdapter adapter, byte[] buff) {
		try {
			// The reader takes the unmatched bytes as input and writes replies into a buffering
			// stream bound to this adapter; nothing goes out until that stream is flushed.
			JexSocketReader reader = new JexSocketReader(
					new ByteArrayInputStream(buff),
					new JexASyncSocketServiceCallDataListenerOutputStream(
							adapter));
			// Errors from building or queueing the reader are only logged, so the caller's receive
			// path carries on.
			_executer.execute(reader);
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error("응답 전송중 오류", t);
			}
		}
	}

	/**
	 * Sends everything written since the last flush as one message. The adapter is cast to
	 * JexAbstractASyncSocketAdapter, and send gets a null socket, so no reply is registered in the
	 * data pool.
	 */
	class JexASyncSocketServiceCallDataListenerOutputStream extends
			OutputStream {
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();
		IJexASyncSocketAdapter _adapter = null;

		JexASyncSocketServiceCallDataListenerOutputStream(
				IJexASyncSocketAdapter adapter) {
			_adapter = adapter;
		}

		@Override
		public void write(int b) {
			outPut.write(b);
		}

		@Override
		public synchronized void flush() throws IOException {
			// A flush with nothing written sends nothing.
			if (outPut.size() < 1) {
				return;
			}
			byte[] buff = outPut.toByteArray();
			// The buffer is cleared before the send, so bytes written after this flush start the
			// next message.
			outPut.reset();
			((JexAbstractASyncSocketAdapter) _adapter).send(buff, null);
		}
	}
	
	class JexASyncSocketServiceCallDataWorkerCreator implements IJexWorkerCreator {
		public IJexWorker createWorker() {
			return new JexASyncSocketServiceCallDataWorker();
		} 
	}
	
	class JexASyncSocketServiceCallDataWorker
	implements IJexWorker {
	    
	    public void initiation() {
	    }
	    
	    /**
	     * One queued reader is run through the service adapter with this listener's config;
	     * failures are logged so the worker keeps running.
	     */
	    public void process(Object obj) throws Throwable {
			JexSocketReader reader = (JexSocketReader)obj;
			try {
				JexAdapterPerform.performAdapter(reader,
						getJexSocketConfig());
			} catch (Throwable t) {
				if (LOG.isError()) {
					LOG.error("응답 전송중 오류", t);
				}
			}
		}
	    
	    public void destroy() {
	    }
	    
	    public void processWhiteObject(boolean scall) {
	    }
	}

	/**
	 * A second call does nothing because the field is cleared; the adapter's destroy calls this
	 * for IJexASyncSocketDataListener2 listeners.
	 */
	public void destory() {
		if (_executer != null) {
			_executer.shutdown();
			_executer = null;
		}
	}
}
