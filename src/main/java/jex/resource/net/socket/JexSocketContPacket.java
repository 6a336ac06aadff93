/*
 * Gathers the bytes of a message that arrives over several socket reads and decides after each
 * read whether the message is complete. It does this by comparing a fixed byte region of that read
 * against a marker string. initBytes stores the first read whole. appendByte drops the leading
 * offset bytes of each later read, appends the rest and updates the end state. When any of offset,
 * marker or check start is unset, the message counts as complete from construction.
 */
package jex.resource.net.socket;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class JexSocketContPacket {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexSocketContPacket.class);

	private int _nOffset;

	private String _strCheckValue;

	private int _nCheckStart;

	private int _nCheckLength;

	private boolean _bEndPacket = false;

	/**
	 * When true, a marker match means more reads follow; when false, a match ends the message.
	 */
	private boolean _bEndCeck;

	private long _lLastAccessTime = System.currentTimeMillis();

	private AtomicInteger _naPacketCount = new AtomicInteger(0);

	private ByteArrayOutputStream _buff = new ByteArrayOutputStream(1024);

	public JexSocketContPacket(String contcheckValue, int contcheckstart, int offset, boolean endCheck) {
		_bEndCeck = endCheck;
		_nOffset = offset;
		_strCheckValue = contcheckValue;
		_nCheckStart = contcheckstart;

		if ((_nOffset != -1 && _strCheckValue != null && _nCheckStart != -1) == false) {
			_bEndPacket = true;
		} else {
			// _nCheckLength stays 0 on the already-complete path, since the marker may be null
			// there.
			_nCheckLength = _strCheckValue.length();
		}
	}

	public byte[] getBuffer() {
		return _buff.toByteArray();
	}

	public boolean isEndPacket() {
		return _bEndPacket;
	}

	public boolean isCheckEnd() {
		return _bEndCeck;
	}

	protected void setEndPacket(boolean b) {
		_bEndPacket = b;
	}

	public int getPacketCount() {
		return _naPacketCount.get();
	}

	public void initBytes(byte[] b) {
		_buff.write(b, 0, b.length);
		_naPacketCount.incrementAndGet();
	}

	public void appendByte(byte[] b) {
		// Offset -1 keeps the whole packet.
		int nOffset = _nOffset == -1 ? 0 : _nOffset;
		appendByte(b, nOffset, b.length - nOffset);
		// The count rises even when the inner appendByte ignores a too-short read.
		_naPacketCount.incrementAndGet();
	}

	public long getLastAccessTime() {
		return _lLastAccessTime;
	}

	protected void appendByte(byte[] b, int offset, int length) {
		// The access time is refreshed before the length checks, so an ignored read still counts
		// as activity; initBytes never refreshes it.
		_lLastAccessTime = System.currentTimeMillis();

		if (b != null) {
			int nDataSize = b.length;
			int nLength = length;

			// A packet shorter than the offset or the end of the check region is ignored and leaves
			// the end state unchanged.
			if (nDataSize < offset || nDataSize < _nCheckStart + _nCheckLength) {
				return;
			}

			// Clamps the copy length to what the read actually holds.
			if (nDataSize < (offset + nLength)) {
				nLength = (nDataSize - offset);
			}

			_buff.write(b, offset, nLength);

			if (_strCheckValue == null) {
				setEndPacket(true);
			} else {
				String strCheckValue = getEndCheckValue(b);

				if (strCheckValue == null) {
					setEndPacket(true);
					return;
				}

				boolean bNext = strCheckValue.equals(_strCheckValue);

				if (isCheckEnd()) {
					setEndPacket(!bNext);
				} else {
					setEndPacket(bNext);
				}

				if (LOG.isDebug()) {
					LOG.debug(new StringBuilder("appendByte :: ").append(_strCheckValue).append("::").append(strCheckValue).append("::").append(bNext).append("::").append(isCheckEnd()).append("::").append(isEndPacket()).toString());
				}
			}
		}
	}

	protected String getEndCheckValue(byte[] buff) {
		// The region is decoded with the platform default charset before comparison.
		byte[] byteTmp = new byte[_nCheckLength];
		System.arraycopy(buff, _nCheckStart, byteTmp, 0, _nCheckLength);
		return new String(byteTmp);
	}
}
