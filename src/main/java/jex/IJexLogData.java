package jex;

/**
 * Implemented by objects that can render themselves as a single log string.
 */
public interface IJexLogData {
	/***
	 * Log Data
	 */
	public String toLog();
}
