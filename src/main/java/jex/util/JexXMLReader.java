/*
 * Exposes the constructors of JexXMLConfig under this class and adds no fields or methods. Each
 * constructor passes its arguments unchanged to the superclass constructor with the same
 * parameters, which does all the reading.
 */
package jex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jex.util.config.impl.JexXMLConfig;

import org.jdom.Document;

public class JexXMLReader extends JexXMLConfig{

	public JexXMLReader(Document doc) {
		super(doc);
	}

	public JexXMLReader(InputStream input) {
		super(input);
	}

	public JexXMLReader(InputStream input, boolean sendJexException) {
		super(input, sendJexException);
	}

	public JexXMLReader(String path, String file, boolean caching)
			throws FileNotFoundException {
		super(path, file, caching);
	}

	public JexXMLReader(File file, boolean caching) throws FileNotFoundException {
		super(file, caching);
	}

	public JexXMLReader(byte[] buff) {
		super(buff);
	}

	public JexXMLReader(String xml) {
		super(xml);
	}

}//end JexXMLReader.
