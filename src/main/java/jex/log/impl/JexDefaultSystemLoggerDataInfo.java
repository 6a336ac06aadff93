/*
 * Holds the switches that choose which log entries are written (start, end, start image, end image
 * and error), plus a size limit for mass data on the start side and on the end side. Values are
 * set only by the constructors and read through getters, with no setter shown, and toString
 * reports the five flags but leaves out both size limits.
 */
package jex.log.impl;

public class JexDefaultSystemLoggerDataInfo {
	private boolean _bStartImageLog = false;
	private boolean _bEndImageLog   = false;
	private boolean _bStartLog      = false;
	private boolean _bEndLog        = false;
	/**
	 * Defaults to true, but both constructors overwrite it with their argument.
	 */
	private boolean _bErrorLog      = true;
	
	/**
	 * -1 is what the five-argument constructor passes when no size limit is given.
	 */
	private int _nStartMaxMassSize = -1;
	private int _nEndMaxMassSize = -1;

	public JexDefaultSystemLoggerDataInfo(
			boolean bStartLog, 
			boolean bEndLog,
			boolean bStartImageLog,
			boolean bEndImageLog,
			boolean bErrorLog
			) {
		// Chains to the full constructor with -1 for both mass-size limits.
		this(bStartLog, bEndLog, bStartImageLog, bEndImageLog, bErrorLog, -1, -1);
	}

	public JexDefaultSystemLoggerDataInfo(
			boolean bStartLog, 
			boolean bEndLog,
			boolean bStartImageLog,
			boolean bEndImageLog,
			boolean bErrorLog,
			int startMaxMassSize,
			int endMaxMassSize
			) {
		_bStartLog      = bStartLog;
		_bEndLog        = bEndLog;

		_bStartImageLog = bStartImageLog;
		_bEndImageLog   = bEndImageLog;
		_bErrorLog      = bErrorLog;
		
		_nStartMaxMassSize = startMaxMassSize;
		_nEndMaxMassSize = endMaxMassSize;
	}
	
	public int getStartMaxMassSize() {
		return _nStartMaxMassSize;
	}
	
	public int getEndMaxMassSize() {
		return _nEndMaxMassSize;
	}
	
	public boolean isStartImageLog() {
		return _bStartImageLog;
	}
	
	public boolean isEndImageLog() {
		return _bEndImageLog;
	}
	
	public boolean isStartLog() {
		return _bStartLog;
	}
	
	public boolean isEndLog() {
		return _bEndLog;
	}
	
	public boolean isErrorLog() {
		return _bErrorLog;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("start log : ").append(_bStartLog).append(",")
		.append("end   log : ").append(_bEndLog).append(",")
		.append("start Image log : ").append(_bStartImageLog).append(",")
		.append("end Image log : ").append(_bEndImageLog).append(",")
		.append("error log : ").append(_bErrorLog);
		
		return sb.toString();
	}
}
