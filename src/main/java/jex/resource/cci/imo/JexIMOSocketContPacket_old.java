/*
 * Gathers bytes from successive packets into one buffer, dropping a fixed leading offset from
 * each, and marks the message complete once a packet holds the check string at the check position.
 * Passing offset -1, a null check value or a check start of -1 marks it complete from the start.
 * Callers append packets, poll isEndPacket and then read getBuffer.
 */
package jex.resource.cci.imo;

import java.io.ByteArrayOutputStream;

public class JexIMOSocketContPacket_old {
	private int _nOffset;
	private String _strCheckValue;
	private int _nCheckStart;
	private int _nCheckLength;
	private boolean _bEndPacket;
	private ByteArrayOutputStream _buff = new ByteArrayOutputStream(1024);
	
	public JexIMOSocketContPacket_old(final String contcheckValue, final int contcheckstart, final int offset) {
		super();
		_nOffset = offset;
		_strCheckValue = contcheckValue;
		_nCheckStart = contcheckstart;
		if(_nOffset == -1 || 
				_strCheckValue == null || 
				_nCheckStart == -1){
			_bEndPacket = true;
		}else{
			_nCheckLength = _strCheckValue.length();
		}
	}
	
	public byte[] getBuffer(){
		return _buff.toByteArray();
	}
	
	public boolean isEndPacket(){
		return _bEndPacket;
	}
	
	public void appendByte(byte[] b){
		// Skips the first offset bytes of each packet; offset -1 keeps the whole packet.
		final int nOffset = _nOffset == -1 ? 0 : _nOffset;
		appendByte(b, nOffset, b.length - nOffset);
	}
	
	private void appendByte(byte[]b, int offset, int length){
		if(b != null){				
			final int nDataSize = b.length;
			int nLength = length;
						
			// Packets too short to reach the offset or the end of the check region are ignored whole.
			if(nDataSize < offset || nDataSize < _nCheckStart + _nCheckLength) return;
			if(nDataSize < offset + nLength) nLength = nDataSize - offset;

			if(!_bEndPacket){
				// The bytes are decoded with the platform charset before comparison. With check
				// "E" at start 5, a packet matches when its byte 5 decodes to "E".
				final byte[] byteTmp = new byte[_nCheckLength];
				System.arraycopy(b, _nCheckStart, byteTmp, 0, _nCheckLength);
				String strTmp = new String(byteTmp);
				if(strTmp.equals(_strCheckValue)){
					_bEndPacket = true;
				}
			}

			// The packet that sets the end flag is still appended in full after the offset.
			_buff.write(b, offset, nLength);
		}
	}
}
