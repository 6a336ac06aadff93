package jex.util;

import java.io.IOException;

/**
 * A source of raw message bytes (jex.resource.net.socket.JexSocketReader); JexUtil.loadByte
 * reads through it.
 */
public interface JexReader {

	/** Reads size bytes (-1: what the source holds); enc false returns them undecrypted. */
	public byte[] read(int size, boolean enc) throws IOException;
}
