/*
 * Writes each log record synchronously to the database as an IDO data object over a lazily created
 * system connection. A record either carries a prepared IDO or names one whose items are filled
 * from the record's attributes by item id. When execution fails, the data with its error is
 * written as JSON to an optional backup logger named by the backupHandler attribute. The
 * connection is then closed so the next record opens a new one.
 */
package jex.log.handler.db;

import java.util.Map;
import java.util.logging.LogRecord;

import jex.data.JexData;
import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogHandler;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

public class JexSyncDBHandler extends JexLogHandler {

	private JexLogger _backupLogger = null;

	private JexConnection _con = null;

	private Map<String, String> _attribute = null;

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		_attribute = attribute;
		String strBackupHandler = attribute.get("backupHandler");
		// Without backupHandler, failed records are only printed to standard error.
		if (strBackupHandler != null) {
			_backupLogger = JexLogFactory.getLogger(strBackupHandler, this);
		}
	}

	protected Map<String, String> getAttribute() {
		return _attribute;
	}

	private JexConnection getConnectin() {
		if (_con == null) {
			_con = JexSystemConnectionManager.createSystemConnection();
		}
		return _con;
	}

	@Override
	public void close() throws SecurityException {
		try {
			_con.close();
		} catch (Exception e) {
		}
		// Cleared even if closing failed, so getConnectin creates a new connection afterwards.
		_con = null;
	}

	@Override
	public void flush() {

	}

	@Override
	public void publish(LogRecord record) {
		JexIDOData data = toJexData((JexDBLogRecord) record);
		try {
			JexData result = getConnectin().execute(data);
			// The connection hands a failure back as error data, which takes the same path.
			if (JexDomainUtil.isError(result)) {
				Throwable t = JexDomainUtil.getErrorTrace(result);
				throw t != null ? t : new JexException(JexDomainUtil.getErrorCode(result));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (_backupLogger != null) {
				JexDomainUtil.setErrorData(data, null, null, t);
				String json = JexDomainUtil.toJSONString(data);
				_backupLogger.info(json);
			}
			close();
		}
	}

	protected JexIDOData toJexData(LogRecord record) {
		if (!(record instanceof JexDBLogRecord)) {
			return null;
		}
		JexDBLogRecord logRecord = (JexDBLogRecord) record;
		// A prebuilt IDO is used as is, without copying attributes.
		if (logRecord.getIDO() != null) {
			return (logRecord).getIDO();
		}
		JexIDOData data = (JexIDOData) JexSystem.createJexData(logRecord.getIDOName());
		for (JexIDODataItem item : data.get_JexDataItems()) {
			Object obj = logRecord.getAttribute(item.getId());
			// Null attributes leave the item at the value it has from createJexData.
			if (!JexUtil.isNull(obj)) {
				JexDomainUtil.setValue(data, item, obj);
			}
		}
		return data;
	}
}
