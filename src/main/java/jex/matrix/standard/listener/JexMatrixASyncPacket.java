package jex.matrix.standard.listener;

import java.io.OutputStream;

import jex.matrix.standard.JexStandardPacket;

public class JexMatrixASyncPacket extends JexStandardPacket {

	public JexMatrixASyncPacket(String header, OutputStream out) {
		super(header, null, null, out);
	}

	// The shared output stream stays open; the listener's robot closes it.
	@Override
	public void close() {
	   
	}
}
