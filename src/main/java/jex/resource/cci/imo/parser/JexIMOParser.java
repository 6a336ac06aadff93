/*
 * Converts between JexIMOData objects and flat byte messages, in both directions. makeBytes walks
 * the data's item definitions in order and appends each item's bytes to one shared output stream,
 * recursing into groups, match members and record lists. Fixed-width fields are padded or cut, and
 * delimited fields are wrapped in prefix, length-header and suffix values chosen by fixType bit
 * flags. makeJexData and makeJexDataList read the same layout back from a shared input stream,
 * storing values into newly created data objects. The buffers, log text and queued functions live
 * in instance fields, so calls on one instance must not overlap.
 */
package jex.resource.cci.imo.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.crypt.JexDataCryptManager;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.JexIMOPsarserStopException;
import jex.resource.cci.imo.JexRecordEndInterruptedException;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.function.IJexDomainFunction;
import jex.util.function.JexDomainFunctionManager;

public class JexIMOParser implements IJexParser {
	protected final static JexLogger LOG = JexLogFactory.getLogger(JexIMOParser.class);
	protected final static JexLogger LOG_IMO = JexLogFactory.getLogger("imo", JexIMOParser.class);

	/**
	 * Filled while writing, with one entry for each item that names a domain function, so a
	 * function used by two items is queued twice; processSuffixFunction drains it after the whole
	 * message is built.
	 */
	private LinkedList<IJexDomainFunction> _listFunction = null;
	private JexParserConfig _config = null;
	/**
	 * Target of every appendBytes call; it is reset at the start of each makeBytes, and its
	 * current size is the offset handed to beforeFunction.
	 */
	private ByteArrayOutputStream _output = null;
	/**
	 * Replaced at the start of each read; every reader consumes it in item order, so the position
	 * after one item is where the next item starts.
	 */
	private ByteArrayInputStream _input = null;
	/**
	 * Per-instance cache of length-header patterns, so each pattern string is compiled once.
	 */
	private Map<String, DecimalFormat> _mapFormat = null;
	private StringBuilder _sbLog2 = null;

	public JexIMOParser() {
		// With no config, getJexParserConfig builds a default one on first use.
		this(null);
	}

	public JexIMOParser(JexParserConfig config) {
		setJexPaserConfig(config);

		// The log buffer is created here if debug logging is on at construction, or else on first
		// use. Every use of it is behind isDebugLog().
		if (isDebugLog())
			_sbLog2 = new StringBuilder();
	}

	protected boolean isDebugLog() {
		return LOG_IMO.isDebug();
	}

	public void setJexPaserConfig(JexParserConfig config) {
		_config = config;
	}

	public JexParserConfig getJexParserConfig() {
		if (_config == null)
			_config = JexParserConfig.parserConfig(new HashMap());
		return _config;
	}

	protected void addMatchLog(int depth, JexIMODataItem item, String matchValue) {
		if (depth > 0) {
			// Each nesting level adds one '|' before the row, so deeper items show as a wider
			// column of bars.
			for (int i = 0; i < depth; i++)
				getLogBuffer().append("|");
		}
		getLogBuffer().append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	protected void addRecordLog(int depth, JexIMODataItem item, int count) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++)
				getLogBuffer().append("|");
		}
		// With count -1 only the indent bars are written, with no row text or line end; record
		// headers use this, while numbered records get a full row.
		if (count != -1)
			getLogBuffer().append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
	}

	protected void addGroupLog(int depth, JexIMODataItem item) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++)
				getLogBuffer().append("|");
		}
		getLogBuffer().append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	protected void addFieldLog(int depth, JexIMODataItem item, String orgValue, String setValue) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++)
				getLogBuffer().append("|");
		}

		// Read-side rows pass a null original value and omit that column; the name is cut to 20
		// bytes so columns line up.
		if (orgValue != null)
			getLogBuffer().append(String.format("|%-20s|%-20s|%5d|%-20s|[%s]\n", item.getId(), StringUtil.byteSubString2(item.getName(), 20), item.getLength(), new StringBuilder("[").append(orgValue).append("]").toString(), setValue));
		else
			getLogBuffer().append(String.format("|%-20s|%-20s|%5d|[%s]\n", item.getId(), StringUtil.byteSubString2(item.getName(), 20), item.getLength(), setValue));
	}

	public byte[] makeBytes(JexIMOData data) throws IOException {
		if (data == null)
			return null;

		// Clears bytes left from an earlier call so they don't lead the new message.
		initOutputBuffers(data);
		if (isDebugLog()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}
		try {
			// Top-level items start at depth 0; the message layout follows the order of these
			// items.
			for (JexIMODataItem item : data.get_JexDataItems()) {
				parseInputDataItem(data, item, 0);
			}
			byte[] result = getResultBuffer();
			// Queued functions see the complete message and may replace it; the final bytes are
			// also stored back into the data.
			result = processSuffixFunction(result);
			data.set_Data(result);
			return result;
		} finally {
			// The log is flushed in finally, so a partial trace is still written when a field
			// throws.
			if (isDebugLog()) {
				getLogBuffer().append("================================================================================\n");
				LOG_IMO.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	protected StringBuilder getLogBuffer() {
		if (_sbLog2 == null)
			_sbLog2 = new StringBuilder();
		return _sbLog2;
	}

	protected void parseInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		// FIELD and BYTE share one writer, MATCH_FIELD writes nothing, and any other type throws
		// JEXS0000001.
		if (item.getIMODataType() == JexIMOType.FIELD)
			processInputDataItem(data, item, depth);
		else if (item.getIMODataType() == JexIMOType.RECORD)
			processInputDataRecord(data, item, depth);
		else if (item.getIMODataType() == JexIMOType.COMMON)
			processInputDataGroup(data, item, depth);
		else if (item.getIMODataType() == JexIMOType.MATCH)
			processInputDataMatch(data, item, depth);
		else if (item.getIMODataType() == JexIMOType.BYTE)
			processInputDataItem(data, item, depth);
		else if (item.getIMODataType() == JexIMOType.MATCH_FIELD) {
			// ignored
		} else
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
	}

	protected void processInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		processInputDataItem(data, item, JexDomainUtil.getValue(data, item), depth);
	}

	protected void processInputDataItem(JexIMOData data, JexIMODataItem item, Object value, int depth) throws IOException {
		// Gets the field as encoded, possibly encrypted, bytes before any width handling.
		byte[] buff = getFunctionValue(data, item, value);
		// fixType 0 is fixed width. For length 5 and value "ab", align 0 gives "ab" plus 3 padding
		// bytes and any other align gives the padding first; a value longer than 5 keeps only its
		// first 5 bytes. A length of 0 or less writes the bytes unchanged.
		if (item.getFixType() == 0) {
			if (item.getLength() > 0) {
				int nValueLength = buff.length;
				byte[] buffTmp = new byte[item.getLength()];
				if (nValueLength < item.getLength()) {
					byte[] baPadding = getBytePaddingValue(data, item.isFullChar(), item.getPaddingChar(), item.getLength() - nValueLength);
					if (item.getAlign() == 0) {
						System.arraycopy(buff, 0, buffTmp, 0, nValueLength);;
						System.arraycopy(baPadding, 0, buffTmp, nValueLength, baPadding.length);
					} else {
						System.arraycopy(baPadding, 0, buffTmp, 0, baPadding.length);
						System.arraycopy(buff, 0, buffTmp, baPadding.length, nValueLength);
					}
				} else
					System.arraycopy(buff, 0, buffTmp, 0, item.getLength());

				buff = buffTmp;
				buffTmp = null;
			}
			appendBytes(item, buff);
		} else {
			// fixType is a bit set: 2 adds the prefix, 4 a length header, 8 the suffix, written in
			// that order around the payload.
			if ((item.getFixType() & 2) != 0)
				appendBytes(item, item.getFixValue("_key_att_fix_pre_"));

			if ((item.getFixType() & 4) != 0)
				appendBytes(item, getDecimalFormat((String) item.getAttribute("_key_att_fix_length_")).format(buff.length).getBytes());

			appendBytes(item, buff);
			if ((item.getFixType() & 8) != 0)
				appendBytes(item, item.getFixValue("_key_att_fix_suf_"));
		}

		if (isDebugLog()) {
			// Byte-array values are logged by length only, not content.
			if (value instanceof byte[])
				addFieldLog(depth, item, value == null ? "" : String.valueOf(value), new StringBuilder("byte array length : ").append(((byte[]) value).length).toString());
			else
				addFieldLog(depth, item, value == null ? "" : String.valueOf(value), new String(buff));
		}
	}

	protected void addFunction(IJexDomainFunction function) {
		// Created on first use; stays null when no item names a function, which lets
		// processSuffixFunction return early.
		if (_listFunction == null)
			_listFunction = new LinkedList<IJexDomainFunction>();
		_listFunction.add(function);
	}

	protected void processInputDataMatch(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		// The target value picks a field id; if that field holds a JexIMOData, its items are
		// written inline one level deeper, and otherwise nothing is written for the match.
		String strMatchValue = (String) getTargetValue(data, item.getTarget());
		String strMatchDataId = item.getMatchFieldId(strMatchValue);
		Object objValue = JexDomainUtil.getValue(data, strMatchDataId);

		if (isDebugLog())
			addMatchLog(depth, item, strMatchValue);

		int nDepth = depth + 1;
		if (objValue instanceof JexIMOData) {
			JexIMOData group = (JexIMOData) objValue;
			for (JexIMODataItem groupItem : group.get_JexDataItems()) {
				parseInputDataItem(group, groupItem, nDepth);
			}
		}
	}

	protected void processInputDataRecord(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		Object objValue = JexDomainUtil.getValue(data, item);
		JexDataList records = null;
		int nRecCount = 0;

		// Bit 0x10 writes the list prefix once before all records, and bit 0x20 writes the list
		// suffix after them.
		if ((item.getFixType() & 0x10) != 0) {
			appendBytes(item, item.getFixValue("_key_att_fix_recs_pre_"));
		}

		if (isDebugLog())
			addRecordLog(depth, item, -1);

		int nDepth = depth + 1;
		int nDepthField = nDepth + 1;
		int nCount = 0;

		if (objValue instanceof JexDataList) {
			records = (JexDataList) objValue;
			// Rewinds lists that allow it, so records already iterated elsewhere are still all
			// written.
			if (records.isSupportPrevious())
				records.beforeFirst();
			while (records.next()) {
				processRecored(item, (JexIMOData) records.get(), nDepth, nDepthField, nCount++);
				nRecCount++;
			}
		}

		// The item length acts as a minimum count: with length 3 and one record in the list, one
		// real and two blank records are written. Lists longer than the length are written in
		// full.
		if (item.getLength() > 0 && nRecCount < item.getLength()) {
			// One freshly created record serves every filler, so fillers carry whatever values
			// that new object holds.
			JexIMOData record = (JexIMOData) JexSystem.createJexData(item.getResourceId());
			while (nRecCount < item.getLength()) {
				processRecored(item, record, nDepth, nDepthField, nCount++);
				nRecCount++;
			}
		}

		if ((item.getFixType() & 0x20) != 0) {
			appendBytes(item, item.getFixValue("_key_att_fix_recs_suf_"));
		}
	}

	protected void processRecored(JexIMODataItem recordsItem, JexIMOData record, int recordDepth, int fieldDepth, int count) throws IOException {
		JexIMODataItem[] recordItems = record.get_JexDataItems();
		if (isDebugLog())
			addRecordLog(recordDepth, recordsItem, count);

		// Bits 0x40 and 0x80 wrap each record in a per-record prefix and suffix; without them the
		// fields are written back to back.
		if (recordsItem.getFixType() == 0) {
			for (JexIMODataItem recitem : recordItems) {
				parseInputDataItem(record, recitem, fieldDepth);
			}
		} else {
			if ((recordsItem.getFixType() & 0x40) != 0) {
				appendBytes(recordsItem, recordsItem.getFixValue("_key_att_fix_rec_pre_"));
			}
			for (JexIMODataItem recitem : recordItems) {
				parseInputDataItem(record, recitem, fieldDepth);
			}
			if ((recordsItem.getFixType() & 0x80) != 0) {
				appendBytes(recordsItem, recordsItem.getFixValue("_key_att_fix_rec_suf_"));
			}
		}
	}

	protected void processInputDataGroup(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		// The item's value must be a nested JexIMOData, whose items are written inline at depth +
		// 1; any other value writes nothing.
		Object objValue = JexDomainUtil.getValue(data, item);

		if (isDebugLog())
			addGroupLog(depth, item);

		if (objValue instanceof JexIMOData) {
			JexIMOData group = (JexIMOData) objValue;
			int nDepth = depth + 1;
			for (JexIMODataItem groupItem : group.get_JexDataItems()) {
				parseInputDataItem(group, groupItem, nDepth);
			}
		}
	}

	/**
	 * Empty hooks; a subclass can override them.
	 */
	protected void processGroupSuffixFunction() {
	}

	@Deprecated
	protected void processSuffixFunction() {
	}

	protected byte[] processSuffixFunction(byte[] buff) {
		if (_listFunction == null)
			return buff;

		IJexDomainFunction function;
		// poll removes each function as it runs, so each queued entry runs once and the list is
		// empty for the next call; each function gets the previous one's output.
		while ((function = _listFunction.poll()) != null) {
			buff = function.afterFunction(buff);
		}
		return buff;
	}

	protected byte[] getFunctionValue(JexIMOData data, JexIMODataItem item, Object userValue) throws IOException {
		Object value = userValue;

		// A missing value throws JEXU3000006 for required items and otherwise falls back to the
		// default value or "".
		if (value == null) {
			if (item.isRequired())
				throw new JexRuntimeException("JEXU3000006", item.getId());

			value = item.getDefaultValue() != null ? item.getDefaultValue() : "";
		} else if (value instanceof byte[]) {
			// Byte arrays skip the decimal, full-char, function and charset steps and are only
			// encrypted when flagged.
			if (item.isEncrypt())
				return JexDataCryptManager.getInstance().getJexDataCrypt(item.getEncryptId()).encrypt((byte[]) value);
			else
				return (byte[]) value;
		}

		// pointLength fixes the count of implied decimal digits. With 2, "12.5" becomes "1250",
		// "12.345" becomes "1234", and "12" becomes "1200".
		if ((value instanceof String || value == null) && item.getPointLength() > 0) {
			String strValue = (String) value;
			String strTmp;
			int nIndex = strValue.indexOf(".");
			if (nIndex != -1) {
				strTmp = strValue.substring(nIndex + 1);

				int nPointLength = strTmp.length();
				if (nPointLength < item.getPointLength())
					strTmp += "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0, item.getPointLength() - nPointLength);
				else if (nPointLength > item.getPointLength())
					strTmp = strTmp.substring(0, item.getPointLength());

				value = new StringBuilder(strValue.substring(0, nIndex)).append(strTmp).toString();
			} else {
				// 소수점의 위치 값만큼 '0'으로 채운다.
				value = new StringBuilder(strValue).append("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0, item.getPointLength())).toString();
			}
		}

		// String.valueOf turns a non-string value into text before widening it.
		if (item.isFullChar())
			value = StringUtil.toFullChar(String.valueOf(value));

		// beforeFunction gets the offset where this field will start and may replace the value;
		// the function is then queued so afterFunction runs on the finished message.
		if (!StringUtil.isBlank(item.getFunctionName())) {
			IJexDomainFunction function = JexDomainFunctionManager.getFunction(item.getFunctionName());
			value = function.beforeFunction(getOutputBuffSize(), item, value);
			addFunction(function);
		}

		byte[] buffResult = null;
		// Writing uses the data's charset, then the config's server charset, then its general
		// charset; null falls back to the platform default.
		String strCharSet = getToByteCharset(data);

		// By this point the value must be a String or the cast throws.
		if (strCharSet != null)
			buffResult = ((String) value).getBytes(strCharSet);
		else
			buffResult = ((String) value).getBytes();

		if (item.getLength() > 0) {
			// With max-size checking on, an over-long value throws JEXU4000001 instead of being
			// cut in processInputDataItem; the check uses the bytes before encryption.
			if (getJexParserConfig().isCheckMaxSize() && item.getLength() < buffResult.length) {
				throw new JexRuntimeException("JEXU4000001", item.getId());
			}
		}

		// Encryption happens after the length check, so the padding or cutting in
		// processInputDataItem applies to the encrypted bytes.
		if (item.isEncrypt())
			return JexDataCryptManager.getInstance().getJexDataCrypt(item.getEncryptId()).encrypt(buffResult);
		else
			return buffResult;
	}

	protected String getToByteCharset(JexIMOData data) {
		return data.get_CharSet() != null ? data.get_CharSet() : getJexParserConfig().getServerCharset() != null ? getJexParserConfig().getServerCharset() : getJexParserConfig().getCharset();
	}

	protected void setInputBuffer(byte[] buff) {
		_input = new ByteArrayInputStream(buff);
	}

	protected ByteArrayInputStream getInputBuffer() {
		return _input;
	}

	protected void initOutputBuffers(JexIMOData data) {
		// The buffer is kept across calls and only emptied, so its capacity is reused.
		if (_output != null)
			_output.reset();
		else
			_output = new ByteArrayOutputStream(1024);
	}

	protected byte[] getResultBuffer() throws IOException {
		return getOutputBuffers().toByteArray();
	}

	protected ByteArrayOutputStream getOutputBuffers() {
		return _output;
	}

	protected int getOutputBuffSize() {
		// Valid only after initOutputBuffers has run, that is, during or after makeBytes.
		return _output.size();
	}

	protected void appendBytes(JexIMODataItem item, byte[] buff) throws IOException {
		_output.write(buff);
	}

	protected void appendBytes(JexIMODataItem item, byte buff) throws IOException {
		_output.write(buff);
	}

	private DecimalFormat getDecimalFormat(String format) {
		// Created lazily because only length-header fields need it.
		if (_mapFormat == null)
			_mapFormat = new HashMap<String, DecimalFormat>();
		DecimalFormat result = _mapFormat.get(format);

		if (result == null) {
			result = new DecimalFormat(format);
			_mapFormat.put(format, result);
		}

		return result;
	}

	/**
	 * Builds exactly `length` padding bytes. In double-byte mode it uses as many whole full-width
	 * characters as fit and fills any bytes left over with the plain padding char. For example,
	 * length 5 with two-byte characters gives 2 characters and 1 plain byte.
	 */
	protected byte[] getBytePaddingValue(JexIMOData data, boolean doublebyte, char c, int length) throws IOException {
		int nCount = 0;
		char char2Byte;
		String strCharSet = getToByteCharset(data);

		if (doublebyte) {
			char2Byte = StringUtil.toFullChar(c);
			// Whole full-width characters that fit: with 5 bytes and 2 bytes per character this is
			// 2.
			nCount = length / (strCharSet != null ? String.valueOf(char2Byte).getBytes(strCharSet) : String.valueOf(char2Byte).getBytes()).length;
		} else {
			nCount = length;
			char2Byte = c;
		}

		StringBuffer sb = new StringBuffer();
		byte[] byteaRet = new byte[length];

		for (int i = 0; i < nCount; i++)
			sb.append(char2Byte);

		byte[] buffPad = strCharSet != null ? sb.toString().getBytes(strCharSet) : sb.toString().getBytes();
		// Caps the copy when the padding text encodes to more bytes than requested, so the result
		// is always exactly length bytes.
		int nCopy = Math.min(buffPad.length, length);
		System.arraycopy(buffPad, 0, byteaRet, 0, nCopy);
		for (int i = nCopy; i < length; i++)
			byteaRet[i] = (byte) c;

		return byteaRet;
	}

	public JexIMOData makeJexData(String id, byte[] buff) throws IOException {
		// The target is created as an output-side IMO object and then filled from the bytes.
		JexIMOData data = (JexIMOData) JexSystem.createJexData(id, JexType.TYPE_IMO, JexType.IO_OUTPUT);
		makeJexData(data, buff);
		return data;
	}

	public void makeJexData(JexIMOData data, byte[] buff) throws IOException {
		if (data == null)
			return;

		// Reading starts at the first byte of buff; the raw bytes are also kept on the data.
		setInputBuffer(buff);
		if (isDebugLog()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}
		try {
			data.set_Data(buff);
			boolean bCheckCommon = false;
			for (JexIMODataItem item : data.get_JexDataItems()) {
				// With error-code checking on, the check runs once, when the first non-COMMON item
				// is reached, after the leading common items are parsed. If the data then reports
				// an error, parsing stops and the body is left unread.
				if (getJexParserConfig().isCheckErrorCode() && !bCheckCommon && (item.getIMODataType() != JexIMOType.COMMON)) {
					bCheckCommon = true;
					if (JexDomainUtil.isError(data))
						return;
				}

				parseOutputDataItem(data, item, 0, true);
			}
		} catch (JexIMOPsarserStopException ie) { // Pass

		} catch (Throwable t) {
			// NumberFormatException and ArrayIndexOutOfBoundsException, which short or malformed
			// input produces, become JEXN3000002, and other failures are wrapped in an
			// IOException. If the data already reports an error, the failure is swallowed and the
			// partly filled data is kept.
			if (t instanceof NumberFormatException || t instanceof ArrayIndexOutOfBoundsException) {
				if (!JexDomainUtil.isError(data))
					throw new JexRuntimeException("JEXN3000002", t);
			} else {
				if (!JexDomainUtil.isError(data)) {
					IOException ie = new IOException();
					ie.initCause(t);
					throw ie;
				}
			}
		} finally {
			if (isDebugLog()) {
				getLogBuffer().append("================================================================================\n");
				LOG_IMO.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	/**
	 * parentUse false means the item's bytes are still consumed but nothing is stored, which keeps
	 * the stream position right for the items that follow.
	 */
	protected void parseOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {
		if (item.getIMODataType() == JexIMOType.FIELD)
			processOutputDataItem(data, item, depth, parentUse);
		else if (item.getIMODataType() == JexIMOType.RECORD)
			processOutputDataRecord(data, item, depth, parentUse);
		else if (item.getIMODataType() == JexIMOType.COMMON)
			processOutputDataGroup(data, item, depth, parentUse);
		else if (item.getIMODataType() == JexIMOType.MATCH)
			processOutputDataMatch(data, item, depth, parentUse);
		else if (item.getIMODataType() == JexIMOType.BYTE)
			processOutputDataItem(data, item, depth, parentUse);
		else if (item.getIMODataType() == JexIMOType.MATCH_FIELD) {
			// ignored
		} else
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
	}

	protected void processOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {
		byte[] buff = null;
		// fixType 0 reads a fixed width; with bit 4 the length header sizes the value, and
		// otherwise the value runs up to its suffix token.
		if (item.getFixType() == 0)
			buff = getNextValue(data, item);
		else {
			if ((item.getFixType() & 4) != 0)
				buff = getNextValueVariableLength(item);
			else
				buff = getNextValueVariable(item);
		}

		// Bytes are consumed either way; they are decrypted and stored only when this item and
		// every enclosing item are in use.
		if (parentUse && item.isUse()) {
			if (item.isEncrypt())
				buff = JexDataCryptManager.getInstance().getJexDataCrypt(item.getEncryptId()).decrypt(buff);

			String strResultValue = null;
			// FIELD values are decoded to text; BYTE values are stored as raw bytes.
			if (item.getIMODataType() == JexIMOType.FIELD) {
				strResultValue = toStringField(data, item, buff);
				JexDomainUtil.setValue(data, item, strResultValue);
			} else {
				JexDomainUtil.setValue(data, item, buff);
			}

			if (isDebugLog()) {
				if (item.getIMODataType() == JexIMOType.BYTE) {
					addFieldLog(depth, item, null, new StringBuilder("byte array length : ").append((buff != null) ? buff.length : null).toString());
				} else
					addFieldLog(depth, item, new String(buff), strResultValue);
			}
		}
	}

	protected String toStringValue(JexIMOData data, JexIMODataItem item, byte[] buff) throws UnsupportedEncodingException {
		// Decodes with the read charset, turns full-width text back to half width, then restores
		// the decimal point.
		String strCharSet = getToJexDataCharset(data);
		String strResult = null;

		if (strCharSet != null)
			strResult = new String(buff, strCharSet);
		else
			strResult = new String(buff);

		if (item.isFullChar())
			strResult = StringUtil.toHalfChar(strResult);

		// With pointLength 2, "1250" becomes "12.50", while "1200" becomes "12" because a fraction
		// that converts to zero is dropped.
		if (item.getPointLength() > 0) {
			int nLength = strResult.length() - item.getPointLength();
			String strPoint = strResult.substring(nLength);

			if (JexUtil.toInt(strPoint) > 0)
				strResult = new StringBuilder(strResult.substring(0, nLength)).append(".").append(strPoint).toString();
			else
				strResult = strResult.substring(0, nLength);
		}

		return strResult;
	}

	protected String getToJexDataCharset(JexIMOData data) {
		// Reading uses the data's charset, then the client charset, then the general charset,
		// unlike writing, which prefers the server charset.
		return data.get_CharSet() != null ? data.get_CharSet() : getJexParserConfig().getClientCharset() != null ? getJexParserConfig().getClientCharset() : getJexParserConfig().getCharset();
	}

	protected String toStringField(JexIMOData data, JexIMODataItem item, byte[] buff) throws UnsupportedEncodingException {
		String strResult = toStringValue(data, item, buff);

		// Trimming runs first, so an all-space value becomes "" and then skips padding removal.
		if (getJexParserConfig().isTrimData() && strResult != null)
			strResult = strResult.trim();

		if (getJexParserConfig().isRemovePadding() && !"".equals(strResult)) {
			char[] chars = strResult.toCharArray();
			int nIndex = -1;

			// Align 0 matches the writer's trailing padding, so trailing padding chars are
			// removed. With '0' padding a '.' stops the scan and keeps one digit after it:
			// "12.500" becomes "12.5", and "12.000" becomes "12.0".
			if (item.getAlign() == 0) {
				// Right
				for (int i = chars.length - 1; i >= 0; i--) {
					if (item.getPaddingChar() == '0' && chars[i] == '.' && i != chars.length - 1) {
						nIndex = i + 1;
						break;
					}
					if (chars[i] != item.getPaddingChar()) {
						nIndex = i;
						break;
					}
				}
				// A value made only of padding becomes that single char, so "0000" gives "0".
				if (nIndex == -1) {
					strResult = String.valueOf(item.getPaddingChar());
					return strResult;
				}

				strResult = new String(chars, 0, nIndex + 1);
				return strResult;
			} else if (item.getAlign() == 1) {
				// Left
				for (int i = 0; i < chars.length; i++) {
					if (item.getPaddingChar() == '0' && chars[i] == '.' && i != 0) {
						nIndex = i - 1;
						break;
					}
					if (chars[i] != item.getPaddingChar()) {
						nIndex = i;
						break;
					}
				}
				if (nIndex == -1) {
					strResult = String.valueOf(item.getPaddingChar());
					return strResult;
				}

				strResult = new String(chars, nIndex, chars.length - nIndex);
				return strResult;
			}
		}

		return strResult;
	}

	protected void processOutputDataGroup(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {
		// A new group object is always built and its items read, so the group's bytes are consumed
		// even when it isn't stored.
		JexIMOData groupRule = (JexIMOData) JexSystem.createJexData(item.getResourceId());

		if (parentUse && item.isUse()) {
			JexDomainUtil.setValue(data, item, groupRule);

			if (isDebugLog()) {
				addGroupLog(depth, item);
			}
		}

		JexIMODataItem[] items = null;
		items = groupRule.get_JexDataItems();
		int nDepth = depth + 1;

		for (JexIMODataItem recorceItem : items) {
			parseOutputDataItem(groupRule, recorceItem, nDepth, parentUse && item.isUse());
		}
	}

	protected void processOutputDataMatch(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {
		// The target value picks a member name; the member's method info supplies the resource to
		// build and decides whether it is stored. Its children store values only when the match
		// item itself is in use.
		String strMatchValue = (String) getTargetValue(data, item.getTarget());
		String strRuleName = item.getMatchFieldId(strMatchValue);
		JexMethodInfo matchMethodInfo = data.get_MethodInfo(strRuleName);
		JexIMOData matchRule = (JexIMOData) JexSystem.createJexData(matchMethodInfo.getResourceName());

		if (parentUse && matchMethodInfo.getJexDataItem().isUse()) {
			JexDomainUtil.setValue(data, matchRule);
		}

		if (isDebugLog())
			addMatchLog(depth, item, strMatchValue);

		JexIMODataItem[] items = null;
		items = matchRule.get_JexDataItems();
		int nDepth = depth + 1;

		for (JexIMODataItem recorceItem : items) {
			parseOutputDataItem(matchRule, recorceItem, nDepth, parentUse && item.isUse());
		}
	}

	protected void processOutputDataRecord(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {
		// The empty list is attached first, so the field holds a list even when there are no
		// records or reading fails part way.
		JexRecordDataList<JexIMOData> records = new JexRecordDataList<JexIMOData>();
		JexDomainUtil.setValue(data, item, records);

		if (isDebugLog())
			addRecordLog(depth, item, -1);

		byte[] bTmp = null;
		int nCount = 0;
		int nDepth = depth + 1;
		int nDepthField = nDepth + 1;

		if (item.getFixType() == 0) {
			// The count comes from an earlier parsed field named by the target, trimmed and
			// converted, so " 3" gives 3 records; otherwise it is the item length.
			if (!StringUtil.isBlank(item.getTarget()))
				nCount = getRecordCount(data, item.getTarget());
			else
				nCount = item.getLength();

			if (LOG.isDebug())
				LOG.debug(new StringBuilder("Record id : ").append(item.getId()).append(" : ").append(item.getTarget()).append(" : ").append(nCount).toString());

			JexIMOData record = null;
			JexIMODataItem[] items = null;

			for (int i = 0; i < nCount; i++) {
				if (parentUse && item.isUse()) {
					record = (JexIMOData) JexSystem.createJexData(item.getResourceId());
					record.set_Parent(data);
					records.add(record);

					items = record.get_JexDataItems();

					if (isDebugLog()) {
						addRecordLog(nDepth, item, i + 1);
					}
				} else {
					// Records that are not kept share one scratch object whose only job is to
					// consume bytes.
					if (record == null) {
						record = (JexIMOData) JexSystem.createJexData(item.getResourceId());
						items = record.get_JexDataItems();
					}
				}

				for (JexIMODataItem recorceItem : items) {
					parseOutputDataItem(record, recorceItem, nDepthField, parentUse && item.isUse());
				}
			}
		} else {
			if ((item.getFixType() & 0x10) != 0) {
				bTmp = item.getFixValue("_key_att_fix_recs_pre_");
				// Prefix bytes are skipped by length without checking their content.
				_input.skip(bTmp.length);
			}
			if (!StringUtil.isBlank(item.getTarget()))
				nCount = getRecordCount(data, item.getTarget());
			else
				nCount = item.getLength();
			JexIMOData record = null;
			JexIMODataItem[] items = null;

			// When a delimited field meets a record marker, JexRecordEndInterruptedException skips
			// the record's remaining fields, and the loop goes on to the next record. The record
			// was already added, and isRecordEnd has consumed the marker, so the suffix skip is
			// bypassed for that record.
			for (int i = 0; i < nCount; i++) {
				try {
					if ((item.getFixType() & 0x40) != 0) {
						bTmp = item.getFixValue("_key_att_fix_rec_pre_");
						_input.skip(bTmp.length);
					}
					if (parentUse && item.isUse()) {
						record = (JexIMOData) JexSystem.createJexData(item.getResourceId());
						record.set_Parent(data);
						records.add(record);

						items = record.get_JexDataItems();
						if (isDebugLog())
							addRecordLog(nDepth, item, i + 1);
					} else {
						if (record == null) {
							record = (JexIMOData) JexSystem.createJexData(item.getResourceId());
							items = record.get_JexDataItems();
						}
					}

					for (JexIMODataItem recorceItem : items) {
						parseOutputDataItem(record, recorceItem, nDepthField, parentUse && item.isUse());
					}

					if ((item.getFixType() & 0x80) != 0) {
						bTmp = item.getFixValue("_key_att_fix_rec_suf_");
						_input.skip(bTmp.length);
					}
				} catch (JexRecordEndInterruptedException re) {
					// Pass.
				}
			}

			if ((item.getFixType() & 0x20) != 0) {
				bTmp = item.getFixValue("_key_att_fix_recs_suf_");
				_input.skip(bTmp.length);
			}
		}
	}

	private Object getTargetValue(JexIMOData data, String target) {
		try {
			// On a failed lookup it logs the error and, at info level, the target with the data as
			// JSON, then rethrows.
			return JexDomainUtil.getQueryData(target, data);
		} catch (JexRuntimeException t) {
			if (LOG.isError())
				LOG.error(t);
			if (LOG.isInfo())
				LOG.info(new StringBuilder(String.valueOf(target)).append("::").append(data.toJSONString()).toString());
			throw t;
		}
	}

	private int getRecordCount(JexIMOData data, String target) {
		// The target value must be a String; surrounding spaces are trimmed before conversion.
		return JexUtil.toInt(((String) getTargetValue(data, target)).trim());
	}

	/**
	 * Reads in the order makeBytes writes: skip the field prefix, read the header (as wide as the
	 * length pattern), read the payload, then skip the suffix. A header value that is negative or
	 * larger than the remaining input throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] getNextValueVariableLength(JexIMODataItem item) throws IOException {
		byte[] result;
		byte[] buffLength = null;

		if ((item.getFixType() & 2) != 0) {
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			_input.skip(nTmp);
		}

		if ((item.getFixType() & 4) != 0) {
			// The header width is the length of the pattern string, so pattern "0000" reads 4
			// bytes.
			buffLength = new byte[((String) item.getAttribute("_key_att_fix_length_")).length()];
			_input.read(buffLength);
		}

		// Non-numeric header text throws NumberFormatException, which makeJexData reports as
		// JEXN3000002.
		int nDataLength = Integer.parseInt(new String(buffLength).trim());
		if (nDataLength < 0 || nDataLength > _input.available())
			throw new ArrayIndexOutOfBoundsException(nDataLength);
		result = new byte[nDataLength];
		_input.read(result);

		if ((item.getFixType() & 8) != 0) {
			int nTmp = item.getFixValue("_key_att_fix_suf_").length;
			_input.skip(nTmp);
		}

		return result;
	}

	/**
	 * Reads up to the suffix token and consumes it: with suffix "|" and input "ab|cd" it returns
	 * "ab" and leaves "cd". Without a suffix it reads to the end of input. Before the first byte
	 * and before each byte after it, a record marker ends the record by throwing.
	 */
	private byte[] getNextValueVariable(JexIMODataItem item) {
		if (isRecordEnd(item)) {
			throw new JexRecordEndInterruptedException("");
		}

		int nChar;
		byte[] result = null;
		byte[] buffToken = null;

		if ((item.getFixType() & 2) != 0) {
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			_input.skip(nTmp);
		}
		if ((item.getFixType() & 8) != 0) {
			buffToken = item.getFixValue("_key_att_fix_suf_");
		}

		ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();

		while ((nChar = _input.read()) != -1) {
			if (isRecordEnd(item)) {
				throw new JexRecordEndInterruptedException("");
			}

			// On a partial token match the bytes read are kept as data, and scanning resumes after
			// the mismatching byte.
			if (buffToken != null && nChar == buffToken[0]) {
				int nIndex = buffTmp.size();
				boolean bTokenfind = true;
				buffTmp.write(nChar);

				for (int i = 1; i < buffToken.length; i++) {
					nChar = _input.read();
					buffTmp.write(nChar);
					if (nChar != buffToken[i]) {
						bTokenfind = false;
						break;
					}
				}
				if (bTokenfind) {
					// nIndex is the size before the token began, so the copy leaves the token out.
					result = new byte[nIndex];
					System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
					return result;
				}
			} else {
				buffTmp.write(nChar);
			}
		}

		// Input that ends without the token returns everything collected.
		return buffTmp.toByteArray();
	}

	private boolean isRecordEnd(JexIMODataItem item) {
		int nChar;
		// Marks the current spot so a failed match can rewind; ByteArrayInputStream ignores the
		// read limit.
		_input.mark(0);

		// The record suffix is tried first, then the record prefix. A full match returns true and
		// leaves the stream past the marker; a mismatch rewinds.
		if ((item.getFixType() & 0x80) != 0) {
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_suf_");

			// End of input with a marker flag set throws IndexOutOfBoundsException, which
			// makeJexData wraps in an IOException unless the data reports an error.
			if ((nChar = _input.read()) == -1)
				throw new IndexOutOfBoundsException();
			if (nChar == buffToken[0]) {
				for (int i = 1; i < buffToken.length; i++) {
					nChar = _input.read();
					if (nChar != buffToken[i]) {
						_input.reset();
						return false;
					}
				}
				return true;
			}
			_input.reset();
		}

		if ((item.getFixType() & 0x40) != 0) {
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_pre_");

			if ((nChar = _input.read()) == -1)
				throw new IndexOutOfBoundsException();
			if (nChar == buffToken[0]) {
				for (int i = 1; i < buffToken.length; i++) {
					nChar = _input.read();
					if (nChar != buffToken[i]) {
						_input.reset();
						return false;
					}
				}
				return true;
			}
		}

		_input.reset();

		return false;
	}

	protected byte[] getNextValue(JexIMOData data, JexIMODataItem item) throws IOException {
		byte[] result = null;
		try {
			// A BYTE item with a target takes its length from that earlier value, or -1 when it
			// isn't a number; otherwise a length below 1 reads all remaining input.
			if (item.getIMODataType() == JexIMOType.BYTE && !StringUtil.isBlank(item.getTarget())) {
				return JexUtil.loadStream(getInputBuffer(), JexUtil.toInt(getTargetValue(data, item.getTarget()), -1));
			}

			if (item.getLength() < 1)
				result = JexUtil.loadStream(getInputBuffer(), getInputBuffer().available());
			else
				result = JexUtil.loadStream(getInputBuffer(), item.getLength());
		} catch (IOException ie) {
			// Any IOException from JexUtil.loadStream becomes ArrayIndexOutOfBoundsException,
			// which makeJexData reports as JEXN3000002.
			throw new ArrayIndexOutOfBoundsException();
		}

		return result;
	}

	@Override
	public byte[] makeBytes(JexData data) throws IOException {
		// Interface entry point; anything other than a JexIMOData fails the cast with
		// ClassCastException.
		return makeBytes((JexIMOData) data);
	}

	@Override
	public void makeJexData(JexData data, byte[] buff) throws IOException {
		makeJexData((JexIMOData) data, buff);
	}

	/**
	 * The reply holds records of sourceClass one after another; each is parsed as makeJexData
	 * does and added to the list until the bytes are used up.
	 */
	@Override
	public void makeJexDataList(JexDataList reault, Class<?> sourceClass, byte[] buff) throws IOException {
		setInputBuffer(buff);
		// Unlike makeJexData, there is no error-code check and no exception translation here.
		while (getInputBuffer().available() > 0) {
			int nLeft = getInputBuffer().available();
			JexIMOData data = (JexIMOData) JexSystem.createJexData(sourceClass);
			for (JexIMODataItem item : data.get_JexDataItems())
				parseOutputDataItem(data, item, 0, true);
			reault.add(data);
			// A pass that consumed no bytes stops the loop, which would otherwise repeat forever
			// when every item reads zero bytes.
			if (getInputBuffer().available() == nLeft)
				break;
		}
	}

}
