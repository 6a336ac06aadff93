/*
 * Writes log records to a file on a background daemon thread, on top of the synchronous file
 * handler. The publish method formats each record on the calling thread into a copy and queues it.
 * The worker polls the queue each second and hands records to the superclass publish. The close
 * method stops the loop and waits a bounded time for the queue to drain before closing the file.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jex.exception.JexException;
import jex.log.JexLogFormatter;

public class JexASyncFileHandler extends JexSyncFileHandler implements Runnable {

	private Formatter _formater = null;

	private Thread _thread = null;

	private volatile boolean _bRunThread = true;

	private BlockingQueue<LogRecord> _queue = new LinkedBlockingQueue<LogRecord>();

	/**
	 * The worker starts in the constructor, so it is already polling before initiation runs.
	 */
	public JexASyncFileHandler() throws IOException, SecurityException {
		_thread = new Thread(this);
		_thread.setDaemon(true);
		_thread.start();
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		super.initiation(attribute);
		// Goes to the superclass directly because this class overrides setFormatter to store the
		// formatter locally.
		super.setFormatter(new JexLogFormatter("%g"));
	}

	@Override
	public void close() throws SecurityException {
		_bRunThread = false;
		int nCount = 0;
		// Gives up after 60 waits of up to one second each, so close blocks for about a minute at
		// most.
		while (_queue.size() > 0 && nCount < 60) {
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (Throwable e) {
				}
				nCount++;
			}
		}
		// Any records the worker has not written by then are discarded.
		_queue.clear();
		this.getFileHandler().close();
	}

	@Override
	public void publish(LogRecord record) {
		// format on the caller thread; the writer thread only writes the message
		if (_formater != null) {
			record = copyWithMessage(record, _formater.format(record));
		}
		// Once the handler is stopping, records are written synchronously instead of being queued.
		if (!isRunHandler()) {
			super.publish(record);
			return;
		}
		_queue.add(record);
		// slow the caller down briefly when the queue backs up
		if (_queue.size() > 500) {
			// Waits on the caller's own thread object as a 100 ms pause, adding backpressure once
			// more than 500 records are queued.
			synchronized (Thread.currentThread()) {
				try {
					Thread.currentThread().wait(100);
				} catch (Exception e) {
				}
			}
		}
	}

	private boolean isRunHandler() {
		if (_bRunThread && !_thread.isInterrupted()) {
			return true;
		}
		return false;
	}

	public void run() {
		while (isRunHandler()) {
			try {
				LogRecord record = _queue.poll(1, TimeUnit.SECONDS);
				if (record != null) {
					publishImpl(record);
				}
			} catch (Exception e) {
			}
		}

		// Writes whatever is still queued after the loop ends.
		clearQueue();
	}

	private void clearQueue() {
		LogRecord record = null;
		while (_queue.size() > 0) {
			try {

				record = _queue.poll(1, TimeUnit.MILLISECONDS);
				if (record != null) {
					publishImpl(record);
				}
			} catch (Exception e) {
			}
		}

	}

	private void publishImpl(LogRecord record) {
		super.publish(record);
	}

	/**
	 * Keeps the original's metadata but replaces the message, so the queued copy already holds the
	 * text from this class's formatter.
	 */
	private static LogRecord copyWithMessage(LogRecord record, String message) {
		LogRecord copy = new LogRecord(record.getLevel(), message);
		copy.setLoggerName(record.getLoggerName());
		copy.setMillis(record.getMillis());
		copy.setSequenceNumber(record.getSequenceNumber());
		copy.setSourceClassName(record.getSourceClassName());
		copy.setSourceMethodName(record.getSourceMethodName());
		copy.setThreadID(record.getThreadID());
		copy.setThrown(record.getThrown());
		copy.setParameters(record.getParameters());
		copy.setResourceBundle(record.getResourceBundle());
		copy.setResourceBundleName(record.getResourceBundleName());
		return copy;
	}

	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		// The formatter is kept only here, so the superclass keeps the one set in initiation.
		_formater = newFormatter;
	}

	@Override
	public Formatter getFormatter() {
		return _formater;
	}
}
