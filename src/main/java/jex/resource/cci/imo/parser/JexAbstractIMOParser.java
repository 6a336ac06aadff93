/*
 * Abstract base for message parsers that turn IMO data into bytes and bytes back into IMO data,
 * leaving the handling of each item type to subclasses. makeBytes walks the root data's items
 * through parseInputDataItem, which sends each item by its type to an abstract processInputData
 * method that appends to the shared output buffer. makeJexData wraps the bytes in an input stream
 * and walks the items through parseOutputDataItem and the abstract processOutputData methods,
 * which read from that stream. Shared helpers encode values with size checks, build padding, strip
 * padding, resolve target paths and read length-prefixed, delimited or fixed-length values. Output
 * buffer, input stream, root data and log builder are instance state that each call resets or
 * replaces, so calls on one instance must not overlap.
 */
package jex.resource.cci.imo.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.JexIMOPsarserStopException;
import jex.resource.cci.imo.JexRecordEndInterruptedException;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Message Parser 의 기본 구현 <p/> IMO 메시지 타입에 대한 파서는 IMO아이템(JexIMOData.JexIMODataItem) 구조체를 확장 한 Meta정보를
 * 이용해서 파싱을 수행한다
 */
public abstract class JexAbstractIMOParser implements IJexParser {

	/**
	 * The debug state is read both here and at construction; when debug is turned on after
	 * construction, the log builder is created on first use.
	 */
	protected final static JexLogger LOG = JexLogFactory.getLogger(JexAbstractIMOParser.class);

	/**
	 * 종료메시지체크 사용여부
	 */
	private boolean _bCheckErrorCode = false;

	/**
	 * When true, getFunctionValue rejects an encoded value longer than the item's positive length.
	 */
	private boolean _bCheckMaxSize = false;

	/**
	 * When true, toStringField also strips the item's padding character after trimming.
	 */
	private boolean _bRemovePadding = false;

	/**
	 * Created on the first makeBytes and reset on later ones, so its capacity is reused across
	 * messages.
	 */
	private ByteArrayOutputStream _output = null;

	/**
	 * Replaced on every makeJexData; the read helpers all consume from this one stream, so their
	 * call order sets which bytes each item gets.
	 */
	private ByteArrayInputStream _input = null;

	/**
	 * 전문의 입력 CharSet
	 */
	private String _strSourceCharset = null;

	/**
	 * 전문의 출력 CharSet
	 */
	private String _strTargetCharset = null;


	/**
	 * Cache of DecimalFormat by pattern, built lazily by getDecimalFormat.
	 */
	private Map<String, DecimalFormat> _mapFormat = null;

	/**
	 * Holds the debug dump for the message in progress; each build or parse clears it at the start
	 * and logs and clears it at the end.
	 */
	private StringBuilder _sbLog = null;

	/**
	 * 전문의 공용포맷 길이, 시작시 구분자, 종료시 구분자
	 */
	private JexIMODataItem _parserFixInfo = new JexIMODataItem();

	/**
	 * The message passed to the latest makeBytes or makeJexData; getTargetValue resolves paths
	 * that start with '/' against it.
	 */
	private JexIMOData _rootData = null;

	/**
	 * Uses no charsets, so encoding falls back to the data's own charset or the platform default.
	 */
	public JexAbstractIMOParser() {
		this(null, null);
	}
	
	/**
	 * All checks and padding removal are off and no delimiters are set.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset) {

		this(sourceCharset, targetCharset, false, false);
	}

	/**
	 * Padding removal stays off and no delimiters are set.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode) {

		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, false);
	}

	/**
	 * No length function or delimiters are set.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
			boolean resultTrim) {

		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, resultTrim, null, null, null);
	}

	/**
	 * Record and records delimiters are left unset.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
			boolean resultTrim, String fieldLenghtFunction, byte[] fieldPreFix, byte[] fildSuffix) {

		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, resultTrim, fieldLenghtFunction, fieldPreFix,
				fildSuffix, null, null, null, null);
	}

	/**
	 * Only the non-null delimiters, and a non-blank length function, are stored in the fix info,
	 * each under its own key; absent ones leave no entry at all.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
			boolean resultTrim, String fieldLenghtFunction, byte[] fieldPreFix, byte[] fildSuffix, byte[] recordsPreFix,
			byte[] recordsSuffix, byte[] recordPreFix, byte[] recordSuffix) {

		_bCheckErrorCode = checkErrorCode;
		_strSourceCharset = sourceCharset;
		_strTargetCharset = targetCharset;
		_bCheckMaxSize = maxSizeCheck;

		_bRemovePadding = resultTrim;

		if (!StringUtil.isBlank(fieldLenghtFunction)) {
			_parserFixInfo.setFixData("_key_att_fix_length_", fieldLenghtFunction.getBytes());
		}

		if (fieldPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_pre_", fieldPreFix);
		}
		if (fildSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_suf_", fildSuffix);
		}
		if (recordPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_rec_pre_", recordPreFix);
		}
		if (recordSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_rec_suf_", recordSuffix);
		}
		if (recordsPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_recs_pre_", recordsPreFix);
		}
		if (recordsSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_recs_suf_", recordsSuffix);
		}

		if (LOG.isDebug()) {
			_sbLog = new StringBuilder();
		}
	}

	/**
	 * The log helpers write into the shared log builder, which is created when debug logging was on
	 * at construction or when a message is built with debug on. Callers must check debug first, or
	 * they hit a null builder.
	 */
	protected void addMatchLog(int depth, JexIMODataItem item, String matchValue) {

		// Each depth level adds one leading bar, so nested items show up indented in the dump.
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}

		_sbLog.append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	protected void addRecordsLog(int depth, JexIMODataItem item, int count) {

		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}

		_sbLog.append(String.format("|%-20s|%-20s| Target : %s  Count : %d\n", item.getId(), item.getName(), item.getTarget(), count));
	}

	protected void addRecordLog(int depth, JexIMODataItem item, int count) {

		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}

		// A count of -1 writes nothing, so callers can pass it to skip the line.
		if(count!=-1) {
			_sbLog.append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		}
	}

	protected void addGroupLog(int depth, JexIMODataItem item) {

		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}

		_sbLog.append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	protected void addFieldLog(int depth, JexIMODataItem item, String orgValue, String setValue) {

		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}

		// With an original value, both the raw and the converted value are printed; otherwise only
		// the converted one.
		if (orgValue != null) {
			_sbLog.append(String.format("|%-20s|%s|%5d|%-20s|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20,
					' ', 'L'), item.getLength(), "[" + orgValue + "]", setValue));
		} else {
			_sbLog.append(String.format("|%-20s|%s|%5d|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'),
					item.getLength(), setValue));
		}
	}

	/**
	 * Returns null for null data without touching the buffers; otherwise the bytes are a copy of
	 * the output buffer after every top-level item and the suffix hook have run.
	 */
	public byte[] makeBytes(JexIMOData data) throws IOException {

		if (data == null) {
			return null;
		}

		initOutputBuffers();

		_rootData = data;

		if (LOG.isDebug()) {

			// Clearing first drops anything left in the builder from an earlier call.
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}

		try {

			for (JexIMODataItem item : data.get_JexDataItems()) {
				parseInputDataItem(data, item, 0);
			}

			processSuffixFunction();

			return getOutputBuffers().toByteArray();

		} finally {

			// The dump is flushed in finally, so it is logged even when an item throws.
			if (LOG.isDebug()) {
				getLogBuffer().append("================================================================================\n");
				LOG.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	/**
	 * Creates the builder lazily, which covers debug being turned on after construction.
	 */
	protected StringBuilder getLogBuffer() {
		if (_sbLog == null) {
			_sbLog = new StringBuilder();
		}
		return _sbLog;
	}

	/**
	 * BYTE items go down the same path as FIELD items, MATCH_FIELD items are skipped and any other
	 * type throws JEXS0000001.
	 */
	protected void parseInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException {

		if (item.getIMODataType() == JexIMOType.FIELD) { // 필드인 경우

			processInputDataItem(data, item, depth);

		} else if (item.getIMODataType() == JexIMOType.RECORD) {

			processInputDataRecord(data, item, depth);

		} else if (item.getIMODataType() == JexIMOType.COMMON) { // 그룹인 경우

			processInputDataGroup(data, item, depth);
		} else if (item.getIMODataType() == JexIMOType.MATCH) {

			processInputDataMatch(data, item, depth);
		} else if (item.getIMODataType() == JexIMOType.BYTE) {
			processInputDataItem(data, item, depth);
		} else if (item.getIMODataType() == JexIMOType.MATCH_FIELD) {
			// MatchField에서는 미지원
		} else {
			throw new JexRuntimeException("JEXS0000001",String.valueOf(item.getIMODataType()));
		}
	}

	protected abstract void processInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	protected abstract void processInputDataRecord(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	protected abstract void processInputDataGroup(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	protected abstract void processInputDataMatch(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	/**
	 * Empty by default, for subclasses to override.
	 */
	protected void processGroupSuffixFunction() {

	}

	/**
	 * Called by makeBytes after all items and before the bytes are taken, so an override can still
	 * append to or change the output; empty by default.
	 */
	protected void processSuffixFunction() {

	}

	/**
	 * A null value fails with JEXU3000003 when the item is required, else becomes the default
	 * value or an empty string; byte arrays are returned as given, with no full-char conversion or
	 * size check.
	 */
	protected byte[] getFunctionValue(JexIMOData data, JexIMODataItem item, Object userValue) throws UnsupportedEncodingException {

		Object value = userValue;

		if (value == null) {
			if (item.isRequired()) {
				throw new JexRuntimeException("JEXU3000003", item.getId());
			} else {
				value = item.getDefaultValue() != null ? item.getDefaultValue() : "";
			}
		} else {
			if (value instanceof byte[]) {
				return (byte[]) value;
			}
			if (item.isFullChar()) {
				value = StringUtil.toFullChar(String.valueOf(value));
			}
		}

		byte[] buffResult = (byte[]) null;

		// The data's own charset wins over the source charset; with neither, the platform default
		// is used.
		String strCharSet = data.get_CharSet() != null ? data.get_CharSet() : getSourceCharset();

		if (strCharSet != null) {
			buffResult = ((String) value).getBytes(strCharSet);
		} else {
			buffResult = ((String) value).getBytes();
		}

		// Applies only when the item length is positive and the check is on, e.g. length 4 with 6
		// encoded bytes throws JEXU4000001, while length 0 never does.
		if (item.getLength() > 0 && isCheckMaxSize() && item.getLength() < buffResult.length) {
			throw new JexRuntimeException("JEXU4000001", item.getId());
		}

		return buffResult;
	}

	protected void setInputBuffer(byte[] buff) {
		_input = new ByteArrayInputStream(buff);
	}

	protected ByteArrayInputStream getInputBuffer() {
		return _input;
	}

	/**
	 * reset keeps the buffer's capacity, so later messages reuse it instead of growing a new one.
	 */
	protected void initOutputBuffers() {

		if (_output != null) {
			_output.reset();
		} else {
			_output = new ByteArrayOutputStream(1024);
		}
	}

	protected ByteArrayOutputStream getOutputBuffers() {
		return _output;
	}

	/**
	 * Counts the bytes written since the last initOutputBuffers.
	 */
	protected int getOutputBuffSize() {
		return _output.size();
	}

	protected void appendBytes(byte[] buff) throws IOException {
		_output.write(buff);
	}

	protected void appendBytes(byte buff) throws IOException {
		_output.write(buff);
	}

	/**
	 * One formatter per pattern lives for the life of the parser, so repeated fields avoid parsing
	 * the pattern again.
	 */
	protected DecimalFormat getDecimalFormat(String format) {

		if (_mapFormat == null) {
			_mapFormat = new HashMap<String, DecimalFormat>();
		}

		DecimalFormat result = _mapFormat.get(format);

		if (result == null) {
			result = new DecimalFormat(format);
			_mapFormat.put(format, result);
		}

		return result;
	}

	/**
	 * Returns exactly length bytes. In single-byte mode, length 3 with '0' gives three copies of
	 * the char; every byte is cast from c if c encodes to more than one byte.
	 */
	protected byte[] getBytePaddingValue(boolean doublebyte, char c, int length) {

		int nCount = 0;
		char char2Byte;

		if (doublebyte) {
			// In double-byte mode as many whole full-width chars as fit are used, e.g. length 6
			// gives 3 two-byte chars; any bytes left over are filled with the plain padding char.
			char2Byte = StringUtil.toFullChar(c);
			nCount = length / String.valueOf(char2Byte).getBytes().length;
		} else {
			nCount = length;
			char2Byte = c;
		}

		StringBuffer sb = new StringBuffer();
		byte[] byteaRet = new byte[length];

		for (int i = 0; i < nCount; i++) {
			sb.append(char2Byte);
		}

		// getBytes uses the platform default charset, so the byte width of the full-width char
		// depends on it.
		byte[] buffPad = sb.toString().getBytes();
		// Copying at most length bytes keeps the result at the requested size when the pad chars
		// encode to more bytes than asked.
		int nCopy = Math.min(buffPad.length, length);
		System.arraycopy(buffPad, 0, byteaRet, 0, nCopy);
		for (int i = nCopy; i < length; i++) {
			byteaRet[i] = (byte) c;
		}

		return byteaRet;
	}

	public String getSourceCharset() {
		return _strSourceCharset;
	}

	public boolean isCheckMaxSize() {
		return _bCheckMaxSize;
	}

	/**
	 * Creates a new output-direction IMO data for the given id and fills it from the bytes.
	 */
	public JexIMOData makeJexData(String id, byte[] buff) throws IOException {
		JexIMOData data = (JexIMOData) JexSystem.createJexData(id, JexType.TYPE_IMO, JexType.IO_OUTPUT);
		makeJexData(data, buff);
		return data;
	}

	/**
	 * Null data returns at once without reading the bytes.
	 */
	public void makeJexData(JexIMOData data, byte[] buff) throws IOException {

		if (data == null) {
			return;
		}

		setInputBuffer(buff);

		_rootData = data;

		if (LOG.isDebug()) {
			getLogBuffer().setLength(0);
			_sbLog.append("\n================================================================================\n");
			_sbLog.append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			_sbLog.append("================================================================================\n");
		}

		try {

			for (JexIMODataItem item : data.get_JexDataItems()) {
				parseOutputDataItem(data, item, 0, true);
			}
		} catch (JexIMOPsarserStopException e) {
			// 이 익셉션이 발생하면 작업이 중단여야 한다.
		} catch (NumberFormatException ne) {

			
			// A bad number is swallowed only when the data already reports an error, so a failed
			// reply returns what was parsed so far.
			if (JexDomainUtil.isError(data)) {
				return;
			} else {
				throw ne;
			}

		}
		
		 catch (ArrayIndexOutOfBoundsException ae) {

			 // With no data checker installed, the data's own error state decides.
			 if (JexSystem.getClassManager().getJexDataChecker()==null ? JexDomainUtil.isError(data) : JexSystem.getClassManager().getJexDataChecker().isError(data)) {
				return;
			} else {
				throw ae;
			}

		}finally {

			if (LOG.isDebug()) {
				_sbLog.append("================================================================================\n");
				LOG.debug(_sbLog.toString());
				_sbLog.setLength(0);
			}
		}

	}

	/**
	 * parentUse is passed down unchanged to the subclass handlers. With error-code checking on, a
	 * COMMON group whose parse leaves the data in error ends the whole parse through the stop
	 * exception that makeJexData catches.
	 */
	protected void parseOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse) throws IOException {

		if (item.getIMODataType() == JexIMOType.FIELD) { // 필드인 경우

			processOutputDataItem(data, item, depth, parentUse);

		} else if (item.getIMODataType() == JexIMOType.RECORD) { // 레코드인 경우

			processOutputDataRecord(data, item, depth, parentUse);

		} else if (item.getIMODataType() == JexIMOType.COMMON) { // 그룹인 경우

			processOutputDataGroup(data, item, depth, parentUse);
			if (_bCheckErrorCode) { // 종료 메시지의 오류메시지를 확인하는 기능

				if (JexDomainUtil.isError(data)) {
					throw new JexIMOPsarserStopException();
				}
			}

		} else if (item.getIMODataType() == JexIMOType.MATCH) {

			processOutputDataMatch(data, item, depth, parentUse);

		} else if (item.getIMODataType() == JexIMOType.BYTE) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getIMODataType() == JexIMOType.MATCH_FIELD) {
			// MatchField에서는 미지원
		} else {
			throw new JexRuntimeException("JEXS0000001",String.valueOf(item.getIMODataType()));
		}
	}

	protected abstract void processOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	protected abstract void processOutputDataRecord(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	protected abstract void processOutputDataGroup(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	protected abstract void processOutputDataMatch(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	/**
	 * Read by toStringField on each call, so a change applies to the next field parsed.
	 */
	public boolean isRemovePadding() {

		return _bRemovePadding;
	}

	public void setRemovePadding(boolean b) {

		_bRemovePadding = b;
	}

	public boolean isCheckErrorCode() {

		return _bCheckErrorCode;
	}

	/**
	 * Decodes with the data's charset, else the target charset, else the platform default, then
	 * trims. With padding removal on and padding '0', align 0 turns "1200" into "12", align 1
	 * turns "0012" into "12", and "000" becomes "0"; other align values keep the trimmed string.
	 */
	protected String toStringField(JexIMOData data, JexIMODataItem item, byte[] buff) throws UnsupportedEncodingException {

		String strCharSet = data.get_CharSet() != null ? data.get_CharSet() : getTargetCharset();
		String strResult = null;

		if (strCharSet != null) {

			strResult = new String(buff, strCharSet).trim();

		} else {
			strResult = new String(buff).trim();
		}

		// An empty string has nothing left to strip and is returned as it is.
		if (!isRemovePadding() || "".equals(strResult)) {
			return strResult;
		}

		char[] chars = strResult.toCharArray();
		int nIndex = -1;

		if (item.getAlign() == 0) { // 좌측 정렬: 뒤쪽 패딩 제거

			for (int i = chars.length - 1; i >= 0; i--) {

				if (chars[i] != item.getPaddingChar()) {
					nIndex = i;
					break;
				}
			}

			if (nIndex == -1) {
				strResult = String.valueOf(item.getPaddingChar());
				return strResult;
			}

			strResult = new String(chars, 0, nIndex + 1);
			return strResult;

		} else if (item.getAlign() == 1) { // 우측 정렬: 앞쪽 패딩 제거

			for (int i = 0; i < chars.length; i++) {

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

		return strResult;
	}

	/**
	 * Walks a slash-separated path one level per call, e.g. "/HDR/CNT" starts at the root data,
	 * looks up HDR as a child IMO data, then recurses with "CNT" on it. Without a leading slash
	 * the lookup starts at the given data; a null target gives null.
	 */
	protected Object getTargetValue(JexIMOData data, String target) {

		if (target == null) {
			return null;
		}

		JexIMOData imoData = data;
		String strTarget = target;

		// '/' 로 시작하면 루트 데이터 기준으로 찾음
		if (target.charAt(0) == '/') {
			strTarget = target.substring(1);
			imoData = _rootData;
		}

		int nIndex = strTarget.indexOf("/");

		if (nIndex != -1) {
			String strChild = strTarget.substring(0, nIndex);
			JexIMOData subData = (JexIMOData) JexDomainUtil.getValue(imoData, strChild);
			return getTargetValue(subData, strTarget.substring(nIndex + 1));
		} else {
			return JexDomainUtil.getValue(imoData, strTarget);
		}
	}

	/**
	 * Reads a length-prefixed value: skip the field prefix, read as many digits as the length
	 * function string has characters, read that many bytes, then skip the field suffix. E.g. a
	 * four-char length function and input "0012" followed by data reads 12 bytes.
	 */
	protected byte[] getNextValueVariableLength(JexIMODataItem item) throws IOException {

		byte[] result = (byte[]) null;
		byte[] buffLength = (byte[]) null;

		// 전문의 전처리 토큰을 제거
		if ((item.getFixType() & 2) != 0) { // 전처리토큰이 존재하는 section
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}

		// 길이의 길이만큼 읽음
		if ((item.getFixType() & 4) != 0) { // 전문의 길이정보가 별도로 존재함

			buffLength = new byte[((String) item.getAttribute("_key_att_fix_length_")).length()];
			getInputBuffer().read(buffLength);
		}

		// A non-numeric length throws NumberFormatException, which makeJexData swallows only for
		// data already in error.
		int nDataLength = Integer.parseInt((new String(buffLength)).trim());

		// A negative length, or one longer than what remains, is reported as
		// ArrayIndexOutOfBoundsException so it reaches the matching catch in makeJexData.
		if (nDataLength < 0 || nDataLength > getInputBuffer().available()) {
			throw new ArrayIndexOutOfBoundsException(nDataLength);
		}

		result = new byte[nDataLength];

		getInputBuffer().read(result);

		// 후처리토큰을 제거
		if ((item.getFixType() & 8) != 0) { // 전문의 후처리 토큰이 있음
			int nTmp = item.getFixValue("_key_att_fix_suf_").length;
			getInputBuffer().skip(nTmp);
		}

		return result;
	}

	/**
	 * Reads bytes up to the field suffix token and returns them without the token; a record end
	 * seen first throws JexRecordEndInterruptedException so the caller can close the record.
	 */
	protected byte[] getNextValueVariable(JexIMODataItem item) {

		if (isRecordEnd(item)) {
			throw new JexRecordEndInterruptedException("");
		}

		byte[] result = (byte[]) null;
		byte[] buffToken = (byte[]) null;

		// 전문의 전처리 토큰을 제거
		if ((item.getFixType() & 2) != 0) { // 전처리토큰이 존재하는 section
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}

		// 처리토큰을 찾음
		if ((item.getFixType() & 8) != 0) { // 전문의 후처리 토큰이 있음
			// 전문의 후처리 토큰을 찾을때까지 읽음
			buffToken = item.getFixValue("_key_att_fix_suf_");
		}

		// Collects the value bytes and any partly matched token bytes.
		ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();

		int nChar;
		while ((nChar = getInputBuffer().read()) != -1) {

			// Peeks at the bytes after the one just read; a record end there stops the field.
			if (isRecordEnd(item)) {
				throw new JexRecordEndInterruptedException("");
			}

			if (nChar == buffToken[0]) {

				// Marks where the token may begin, so a full match keeps only the bytes before it.
				int nIndex = buffTmp.size();

				buffTmp.write(nChar);

				boolean bTokenfind = true;

				// The loop compares the remaining token bytes after the first one consumed above.
				// On a mismatch the bytes read so far stay in the value and scanning goes on.
				for (int i = 1; i < buffToken.length; i++) {
					byte b = buffToken[i];

					nChar = getInputBuffer().read();
					buffTmp.write(nChar);

					if (nChar != b) {
						bTokenfind = false;
						break;
					}
				}

				// E.g. token "||" and input "ab|c||": the first '|' fails on 'c' and stays in the
				// value, the second pair matches at index 4, so the result is "ab|c".
				if (bTokenfind) {
					result = new byte[nIndex];
					System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
					return result;
				}

				continue;
			}

			buffTmp.write(nChar);
		}

		// Input ending without the token returns everything read as the value.
		return buffTmp.toByteArray();
	}

	/**
	 * Looks ahead for a record suffix (flag 0x80) or record prefix (flag 0x40) token. On a match
	 * the token bytes stay consumed; on no match the stream is rewound to where it was.
	 */
	protected boolean isRecordEnd(JexIMODataItem item) {

		// ByteArrayInputStream ignores the read limit, so reset always returns here.
		getInputBuffer().mark(0);

		if ((item.getFixType() & 0x80) != 0) { // 레코드 후처리 토큰이 있음
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_suf_");

			int nChar;

			if ((nChar = getInputBuffer().read()) == -1) {
				// End of input while a record token is expected throws IndexOutOfBoundsException
				// rather than reporting no end.
				throw new IndexOutOfBoundsException();
			}

			if (nChar == buffToken[0]) {

				for (int i = 1; i < buffToken.length; i++) {
					byte b = buffToken[i];

					nChar = getInputBuffer().read();

					if (nChar != b) {
						getInputBuffer().reset();
						return false;
					}
				}

				return true;
			}
			getInputBuffer().reset();
		}

		// When bit 0x80 was set and its first byte did not match, the stream has been rewound, so
		// this prefix check starts at the same position.
		if ((item.getFixType() & 0x40) != 0) { // 레코드 전처리 토큰이 있음
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_pre_");

			int nChar;

			if ((nChar = getInputBuffer().read()) == -1) {
				throw new IndexOutOfBoundsException();
			}

			if (nChar == buffToken[0]) {

				for (int i = 1; i < buffToken.length; i++) {
					byte b = buffToken[i];

					nChar = getInputBuffer().read();

					if (nChar != b) {
						getInputBuffer().reset();
						return false;
					}
				}

				return true;
			}
		}

		// Rewinds after a failed prefix first byte, or when neither flag is set.
		getInputBuffer().reset();
		return false;
	}

	/**
	 * A BYTE item with a target takes its length from the target field's value, with -1 when that
	 * value is not a number; otherwise a length below 1 reads the rest of the input and a positive
	 * length reads that many bytes.
	 */
	protected byte[] getNextValue(JexIMOData data, JexIMODataItem item) throws IOException {

		byte[] result = (byte[]) null;
		
		if(item.getIMODataType() == JexIMOType.BYTE&&!StringUtil.isBlank(item.getTarget())) {
			return JexUtil.loadStream(getInputBuffer(), JexUtil.toInt(JexDomainUtil.getValue(data, item.getTarget()), -1));
		}

		if (item.getLength() < 1) {
			result = JexUtil.loadStream(getInputBuffer(), getInputBuffer().available());
		} else {
			result = JexUtil.loadStream(getInputBuffer(), item.getLength());
		}

		return result;
	}

	public String getTargetCharset() {
		return _strTargetCharset;
	}

	/**
	 * Casts to JexIMOData, so other data kinds fail with ClassCastException.
	 */
	public byte[] makeBytes(JexData data) throws IOException {

		return makeBytes((JexIMOData) data);

	}

	/**
	 * Casts to JexIMOData, so other data kinds fail with ClassCastException.
	 */
	public void makeJexData(JexData data, byte[] buff) throws IOException {

		makeJexData((JexIMOData) data, buff);
	}

	public void makeJexDataList(JexDataList reault, Class<?> sourceClass, byte[] buff) throws IOException {
	}


	/**
	 * Takes effect on the next getFunctionValue call.
	 */
	public void setMaxSizeCheck(boolean b) {
		_bCheckMaxSize = b;
	}

	public void setSourceCharset(String charset) throws IOException {
		_strSourceCharset = charset;
	}

	public void setTargetCharset(String charset) throws IOException {
		_strTargetCharset = charset;
	}

	public void setSpec(JexResourceSpec spec) {
	}
}
