// Stand-in for the net.sf.jazzlib library (not served by any registry), handing on to java.util.zip.
package net.sf.jazzlib;

import java.io.OutputStream;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
