/*
 * Factory bound to one JexNIOSocketReader, where each createWorker call returns a new
 * JexNIOSocketReaderWorker built over that same reader instance.
 */
package jex.resource.net.socket.nio.server.ext;

import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

/**
 * JexNIOSocketReaderWorkerCreater<p>
 */
public class JexNIOSocketReaderWorkerCreater implements IJexWorkerCreator {
	
	/**
	 * Set once by the constructor and then shared by every worker this creator makes.
	 */
	private JexNIOSocketReader _reader = null;
	
	/**
	 * 
	 * @param reader - JexNIOSocketReader
	 */
	public JexNIOSocketReaderWorkerCreater(JexNIOSocketReader reader) {
		_reader = reader;
	}

	/* (non-Javadoc)
	 * @see jex.util.executer.IJexWorkerCreator#createWorker()
	 */
	public IJexWorker createWorker() {
		return new JexNIOSocketReaderWorker(_reader);
	}
}
