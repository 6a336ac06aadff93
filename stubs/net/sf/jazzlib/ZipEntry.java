// Stand-in for the net.sf.jazzlib library (not served by any registry), handing on to java.util.zip.
package net.sf.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
