package jex.enums;

import java.io.Serializable;

/**
 * job state
 */
public enum JexState implements Serializable {
	
	/**
	 * Plain job states; their order defines ordinal() and compareTo.
	 */
	ERROR,
	NOTRUN,
	NEW,
	INIT,				// job is initing
	INIT_ERROR,			// job init failed;
	RUN_INIT,			// job run initing
	RUNNABLE,
	RUN_ERROR,
	PAUSE,
	WAITING,
	CHECK,				// being checked (idle pool socket under polling)
	SHUTDOWN,
	TERMINATED;
	
}
