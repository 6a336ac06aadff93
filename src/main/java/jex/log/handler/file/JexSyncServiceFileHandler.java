/*
 * Routes each log record to a separate file per service, keyed by the service id from the current
 * JexContext, or to itself under "default.service" when there is none. Per-service handlers are
 * plain JexSyncFileHandlers built on demand from the same attributes and copied settings, and kept
 * in a concurrent pool until close.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.exception.JexException;

public class JexSyncServiceFileHandler extends JexSyncFileHandler {

	public static final String KEY_LOG_DEFAULT = "default.service";

	private Map<String, String> _attribute = null;

	private Map<String, JexSyncFileHandler> _pool = new ConcurrentHashMap<String, JexSyncFileHandler>();

	public JexSyncServiceFileHandler() throws IOException, SecurityException {
		// The default key maps to this instance, so records without a service go to its own file.
		_pool.put(KEY_LOG_DEFAULT, this);
	}

	@Override
	public void publish(LogRecord record) {
		JexContext context = JexContext.getJexContext(false);
		JexSyncFileHandler handler = null;
		if (context != null && context.getJexServiceInfo() != null) {
			handler = getHandler(context.getJexServiceInfo().getId());
		} else {
			handler = getHandler(null);
		}
		if (handler != null) {
			// Its own publish would dispatch again, so it reaches the inherited file writing
			// through publishImpl.
			if (handler instanceof JexSyncServiceFileHandler) {
				((JexSyncServiceFileHandler) handler).publishImpl(record);
			} else {
				handler.publish(record);
			}
		}
	}

	protected void publishImpl(LogRecord record) {
		super.publish(record);
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		super.initiation(attribute);
		_attribute = attribute;
	}

	protected synchronized JexSyncFileHandler getHandler(String id) {
		try {
			String strFileName = KEY_LOG_DEFAULT;
			if (id != null) {
				strFileName = id;
			}
			// Runs under the method's lock, so two threads asking for a new id create one handler.
			JexSyncFileHandler handler = _pool.get(strFileName);
			if (handler == null) {
				handler = new JexSyncFileHandler();
				_pool.put(strFileName, handler);
				// The configured fileName is replaced below by the service id, with a trailing dot
				// when a dateFormat is set so the date follows it.
				handler.initiation(_attribute);
				if (handler.isDateFormat()) {
					handler.setFileName(new StringBuilder(strFileName).append(".").toString());
				} else {
					handler.setFileName(strFileName);
				}
				if (this.getEncoding() != null) {
					handler.setEncoding(this.getEncoding());
				}
				if (this.getErrorManager() != null) {
					handler.setErrorManager(this.getErrorManager());
				}
				if (this.getFilter() != null) {
					handler.setFilter(this.getFilter());
				}
				if (this.getFormatter() != null) {
					handler.setFormatter(this.getFormatter());
				}
				if (this.getLevel() != null) {
					handler.setLevel(this.getLevel());
				}
			}
			return handler;
		}catch(Throwable t) {
			t.printStackTrace();
			return null;
		}
		
	}

	@Override
	public void close() throws SecurityException {
		super.close();
		Iterator<JexSyncFileHandler> ite = _pool.values().iterator();
		JexSyncFileHandler fileHandler = null;
		while (ite != null && ite.hasNext()) {
			fileHandler = ite.next();
			// Skips itself, already closed through super.close(), and ignores failures of the
			// others.
			if (this != fileHandler) {
				try {
					fileHandler.close();
				} catch (Exception e) {
				}
			}
		}
		_pool.clear();
	}

}
