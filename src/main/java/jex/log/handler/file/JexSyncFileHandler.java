/*
 * Writes log records to a java.util.logging FileHandler that is created on the first publish and
 * recreated when the date in the file name changes. Settings such as formatter, encoding, filter,
 * error manager and level are kept in fields so they survive recreation, and each setter also
 * pushes the value to the live handler. The file path comes from the filePath attribute plus the
 * log namespace, with slashes normalized. A positive logSize turns on size-based rotation, and a
 * dateFormat appends the current formatted date to the file name.
 */
package jex.log.handler.file;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.exception.JexException;
import jex.log.JexLogHandler;
import jex.util.DateTime;
import jex.util.StringUtil;

public class JexSyncFileHandler extends JexLogHandler {

	/**
	 * The trailing dot separates the name from the date appended when a dateFormat is set.
	 */
	public static String DEFAULT_FILE_NAME = "default.";

	protected FileHandler _handler = null;

	protected String _strFileName = DEFAULT_FILE_NAME;

	protected String _strDateFormat = null;

	/**
	 * Formatted date the current file was opened with; checkDate compares against it.
	 */
	protected String _strCreateDay = null;

	protected long _lCheckTime = System.currentTimeMillis();

	protected boolean _bDateFormat = false;

	protected int _nLogSize = 0;

	protected int _nLogCount = 0;

	protected String _strPath = null;

	protected Level _level = Level.ALL;

	protected Formatter _formatter = null;

	protected String _strEncoding = null;

	protected Filter _filter = null;

	protected ErrorManager _errorMessage = null;

	public JexSyncFileHandler() throws IOException, SecurityException {
	}

	/**
	 * Synchronized so concurrent first publishes create only one FileHandler.
	 */
	protected synchronized FileHandler getFileHandler() {
		if (_handler == null) {
			_handler = updateFileHandler(_handler);
		}
		return _handler;
	}

	/**
	 * Closes the previous handler first, since the new one may open a different file.
	 */
	private FileHandler updateFileHandler(FileHandler oldHandler) {
		if (oldHandler != null) {
			try {
				oldHandler.close();
			} catch (Exception e) {
			}
		}
		if (isDateFormat()) {
			// Remembers the date used, so checkDate can tell when the name would change; e.g. name
			// "app." plus the formatted date plus ".log".
			setCreateDay(DateTime.getInstance().getDate(System.currentTimeMillis(), getDateFormat()));
			return createHandler(new StringBuilder(String.valueOf(this.getFileName())).append(getCreateDay()).toString(),
				getFilePath(), getLogSize(), getLogCount());
		}
		return createHandler(getFileName(), getFilePath(), getLogSize(), getLogCount());
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
		initiation(attribute, true);
	}

	/**
	 * Only reads settings; the FileHandler itself is built lazily by getFileHandler on the first
	 * publish.
	 */
	public void initiation(Map<String, String> attribute, boolean createHandler) throws JexException {
		setCheckTime(System.currentTimeMillis());
		setLogSize(StringUtil.toInt(attribute.get("logSize")));
		setLogCount(StringUtil.toInt(attribute.get("logCount")));
		setFilePath(attribute.get("filePath"));
		setDateFormat(attribute.get("dateFormat"));
		setFileName(attribute.get("fileName"));
	}

	public void setFileName(String name) throws JexException {
		_strFileName = StringUtil.isBlank(name) ? DEFAULT_FILE_NAME : name;
	}

	public String getFileName() {
		return _strFileName;
	}

	public String getDateFormat() {
		return _strDateFormat;
	}

	protected void setDateFormat(String format) {
		_strDateFormat = format;
		// A blank or null format turns off date-based file names.
		_bDateFormat = !StringUtil.isBlank(format);
	}

	public boolean isDateFormat() {
		return _bDateFormat;
	}

	protected void setFilePath(String path) {
		_strPath = path;
	}

	public String getFilePath() {
		return _strPath;
	}

	protected void setLogCount(int count) {
		_nLogCount = count;
	}

	public int getLogCount() {
		return _nLogCount;
	}

	protected void setLogSize(int size) {
		_nLogSize = size;
	}

	public int getLogSize() {
		return _nLogSize;
	}

	public String getCreateDay() {
		return _strCreateDay;
	}

	protected void setCreateDay(String day) {
		_strCreateDay = day;
	}

	protected void setCheckTime(long time) {
		_lCheckTime = time;
	}

	public long getCheckTime() {
		return _lCheckTime;
	}

	private FileHandler createHandler(String fileName, String path, int logSize, int logCount) {
		try {
			String strFileName = new StringBuilder(String.valueOf(path)).append(File.separator).toString();
			if (!StringUtil.isBlank(getLogNameSpace())) {
				strFileName = new StringBuilder(strFileName).append(getLogNameSpace()).append(File.separator).toString();
			}
			// Both separators are mapped to the platform one, so configured paths work with either
			// kind.
			strFileName = strFileName.replace('\\', File.separatorChar);
			strFileName = strFileName.replace('/', File.separatorChar);
			File dir = new File(strFileName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileHandler handler = null;
			// logSize is in megabytes: 10 gives a limit of 10 * 1024 * 1024 = 10485760 bytes per
			// file, rotating over at least one file named with the %g generation number. 0 or less
			// writes a single, unlimited file, appended to.
			if (logSize > 0) {
				strFileName = new StringBuilder(strFileName).append(fileName).append(".%g.log").toString();
				handler = new FileHandler(strFileName, logSize * 1024 * 1024, Math.max(logCount, 1), true);
			} else {
				strFileName = new StringBuilder(strFileName).append(fileName).append(".log").toString();
				handler = new FileHandler(strFileName, true);
			}
			// The field, not getFormatter(): JexASyncFileHandler overrides the getter with the
			// caller-thread pattern and keeps its "%g" formatter here for the file.
			if (_formatter != null) {
				handler.setFormatter(_formatter);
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
			if (_level != null) {
				handler.setLevel(_level);
			}
			return handler;
		} catch (Exception e) {
			e.printStackTrace();
			// Creation failures reach publish as an unchecked exception.
			throw new RuntimeException("JEXS1000001", e);
		}
	}

	@Override
	public void close() throws SecurityException {
		if (_handler != null) {
			_handler.close();
		}
	}

	@Override
	public void flush() {
		if (_handler != null) {
			_handler.flush();
		}
	}

	@Override
	public void publish(LogRecord record) {
		// Rolls the file over first so the record lands in the file for the current date.
		checkDate();
		getFileHandler().publish(record);
	}

	protected void checkDate() {
		if (_handler == null) {
			// Before the first publish there is no handler; getFileHandler sets the date when it
			// creates one.
			return;
		}
		// The date is checked at most once every 350000 ms (5 min 50 s), so a day change is
		// noticed up to that long after it happens.
		if (this.isDateFormat() && (System.currentTimeMillis() - getCheckTime()) > 350000) {
			setCheckTime(System.currentTimeMillis());
			String strDate = DateTime.getInstance().getSysDate(getDateFormat());
			if (!strDate.equals(this.getCreateDay())) {
				// Re-checked under the lock so only one thread replaces the handler when several
				// see the new date.
				synchronized (this) {
					if (!strDate.equals(this.getCreateDay())) {
						_handler = updateFileHandler(_handler);
					}
				}
			}
		}
	}

	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		_formatter = newFormatter;
		if (_handler != null) {
			_handler.setFormatter(newFormatter);
		}
	}

	@Override
	public Formatter getFormatter() {
		return _formatter;
	}

	@Override
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		_strEncoding = encoding;
		if (_handler != null) {
			_handler.setEncoding(encoding);
		}
	}

	@Override
	public String getEncoding() {
		return _strEncoding;
	}

	@Override
	public void setFilter(Filter newFilter) throws SecurityException {
		_filter = newFilter;
		if (_handler != null) {
			_handler.setFilter(newFilter);
		}
	}

	@Override
	public Filter getFilter() {
		return _filter;
	}

	@Override
	public void setErrorManager(ErrorManager em) {
		_errorMessage = em;
		if (_handler != null) {
			_handler.setErrorManager(em);
		}
	}

	@Override
	public ErrorManager getErrorManager() {
		return _errorMessage;
	}

	@Override
	public void setLevel(Level newLevel) throws SecurityException {
		// A null level is kept here but not pushed to the live handler.
		_level = newLevel;
		if (_handler != null && newLevel != null) {
			_handler.setLevel(newLevel);
		}
	}

	@Override
	public Level getLevel() {
		return _level;
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// Always false until the inner handler exists. The level kept in _level is applied to
		// it.
		return _handler != null ? _handler.isLoggable(record) : false;
	}
}
