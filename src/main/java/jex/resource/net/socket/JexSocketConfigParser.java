/*
 * Copies a string-keyed settings map into a JexSocketConfig and its field manager. It reads
 * framing values first (continuation check, length mask, length position, skip bytes, timeout, log
 * flags), then copies some of them into the field manager and derives _bContSocket. Next it finds
 * where the transaction id and uuid fields sit, from a header class list, a standard class or
 * explicit start and length keys. getFieldInfoToStandard turns a standard class into a header list
 * for getFieldInfoToHeaders, which calls getFiledInfoToClass once per comma-separated id. Last, it
 * creates pluggable maker, checker, crypto and polling classes by reflection.
 */
package jex.resource.net.socket;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jex.adapter.IJexAdapterInputChecker;
import jex.adapter.IJexAdapterInputChecker2;
import jex.adapter.IJexAdapterResultMaker;
import jex.adapter.IJexAdapterResultMaker2;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexSocketConfigParser {

	protected static final JexLogger LOG = JexLogFactory.getLogger(JexSocketConfig.class);

	public static final String KEY_CONT_START			= "cont_start";

	public static final String KEY_CONT_VALUE			= "cont_value";

	public static final String KEY_CONT_VALUE_END		= "cont_end";

	public static final String KEY_CUT_OFFSET			= "cut_offset";

	public static final String KEY_LENGTH_MASK			= "length_mask";

	public static final String KEY_LENGTH_POSITION		= "length_position";

	public static final String KEY_TIME_OUT				= "time_out";

	public static final String KEY_LENGTH_PLUS			= "length_plus";

	public static final String KEY_TRX_ID_START			= "id_start";

	public static final String KEY_TRX_ID_LENGTH		= "id_length";

	public static final String KEY_TRX_HEADER_CLASS		= "header_class";

	public static final String KEY_TRX_STANDARD_CLASS	= "standard_class";

	public static final String KEY_TRX_FIELD_ID			= "id_field";

	public static final String KEY_TRX_ID_PREFIX		= "id_prefix";

	public static final String KEY_TRX_ID_SUFFIX		= "id_suffix";

	private static final String KEY_TRX_FIELD_UUID		= "uuid_field";

	public static final String KEY_TRX_UUID_START		= "uuid_start";

	public static final String KEY_TRX_UUID_LENGTH		= "uuid_length";

	public static final String KEY_TRX_UUID_DELIMIT		= "uuid_delimit";

	public static final String KEY_TRX_ID_DELIMIT		= "id_delimit";

	public static final String RESULT_MAKER				= "result_maker";

	public static final String INPUT_CHEKER				= "input_checker";

	public static final String KEY_SKIP_BYTES			= "skip_bytes";

	public static final String KEY_HEX_DUMP				= "maks_dump";

	public static final String KEY_DATA_LOG				= "data_log";

	public static final String KEY_PARSER				= "parser";

	/** 지속연결 (the servlet accepter's JexHttpServletServerSocketAccepter.KEY_KEEP_ALIVE) */
	public static final String KEY_KEEP_ALIVE			= "Keep-Alive";

	/** IJexSocketCrypto class (JexSocketConfig.getJexSocketCrypt) */
	public static final String KEY_SOCKET_CRYPTO		= "socket_crypto";

	/** IJexSocketPolling class (JexSocketConfig.getJexSocketPolling) */
	public static final String KEY_SOCKET_POLLING		= "socket_polling";

	protected static void parseConfig(JexSocketConfig result, Map<?, ?> config) {

		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder().append(result.getId()).append(":").append(config).toString());
		}

		// -1 is the unset marker that the _bContSocket test below checks for, both here and for
		// cut_offset.
		result._nContinueCheckStart = StringUtil.toInt((String) config.get(KEY_CONT_START), -1);

		if (!StringUtil.isBlank((String) config.get(KEY_CONT_VALUE))) {
			result._strContinueCheckValue = (String) config.get(KEY_CONT_VALUE);
		}

		// Each boolean flag passes the field's current value as the second argument, so the value
		// set up in JexSocketConfig is what remains when the key is absent.
		result._bHexaDump = JexUtil.toBoolean((String) config.get(KEY_HEX_DUMP), result._bHexaDump);

		result._bDataLog = JexUtil.toBoolean((String) config.get(KEY_DATA_LOG), result._bDataLog);

		result._bContinueCheckEnd = JexUtil.toBoolean((String) config.get(KEY_CONT_VALUE_END), result._bContinueCheckEnd);

		result._bContinueCheckEnd = JexUtil.toBoolean((String) config.get(KEY_CONT_VALUE_END), result._bContinueCheckEnd);

		result._nCutOffSet = StringUtil.toInt((String) config.get(KEY_CUT_OFFSET), -1);

		// The trimmed mask is both the DecimalFormat pattern and the source of _nLengthMaskSize;
		// for example, mask "00000" gives size 5 and formats a length of 42 as "00042".
		// length_plus is read only when a mask exists.
		if (!StringUtil.isBlank((String) config.get(KEY_LENGTH_MASK))) {
			result._strLengthMask = ((String) config.get(KEY_LENGTH_MASK)).trim();
			result._bLengthPlus = StringUtil.toBoolean((String) config.get(KEY_LENGTH_PLUS));
			result._nLengthMaskSize = result.getLengthMask().length();
			result._format = new DecimalFormat(result._strLengthMask);
		} else {
			// Without a mask, all mask state on the result is cleared, so no size, pattern or plus
			// flag is left set.
			result._nLengthMaskSize = 0;
			result._strLengthMask = null;
			result._bLengthPlus = false;
		}

		// A blank length_position or skip_bytes gives 0.
		if (!StringUtil.isBlank((String) config.get(KEY_LENGTH_POSITION))) {
			result._nLengthPosition = StringUtil.toInt((String) config.get(KEY_LENGTH_POSITION), 0);
		} else {
			result._nLengthPosition = 0;
		}

		if (!StringUtil.isBlank((String) config.get(KEY_SKIP_BYTES))) {
			result._nSkipBytes = StringUtil.toInt((String) config.get(KEY_SKIP_BYTES), 0);
		} else {
			result._nSkipBytes = 0;
		}

		result._nTimeout = JexUtil.toInt((String) config.get(KEY_TIME_OUT));

		// The field manager keeps its own copy of these settings.
		result._fieldManager._bHexDump = result._bHexaDump;
		result._fieldManager._bDataLog = result._bDataLog;
		// These copies are taken after the values above are parsed, so this block must stay below
		// them; a later change to the result's fields does not reach the field manager.
		result._fieldManager._nLengthPosition = result._nLengthPosition;
		result._fieldManager._nSkipBytes = result._nSkipBytes;

		// Continuation handling turns on when cut_offset and cont_value are both set, or when
		// cont_start is set; for example, cut_offset 10 with no cont_value and cont_start -1 gives
		// false.
		result._bContSocket = (result.getCutOffSet() != -1 && result.getContinueCheckValue() != null) || (result.getContinueCheckStart() != -1);

		// Prefix, suffix and delimiters are set only when non-blank; otherwise the field manager
		// keeps its own values.
		if (!StringUtil.isBlank((String) config.get(KEY_TRX_ID_PREFIX))) {
			result._fieldManager._strIdPrefix = (String) config.get(KEY_TRX_ID_PREFIX);
		}

		if (!StringUtil.isBlank((String) config.get(KEY_TRX_ID_SUFFIX))) {
			result._fieldManager._strIdSuffix = (String) config.get(KEY_TRX_ID_SUFFIX);
		}

		if (!StringUtil.isBlank((String) config.get(KEY_TRX_ID_DELIMIT))) {
			result._fieldManager._strIdDelimit = (String) config.get(KEY_TRX_ID_DELIMIT);
		}

		if (!StringUtil.isBlank((String) config.get(KEY_TRX_UUID_DELIMIT))) {
			result._fieldManager._strUUIdDelimit = (String) config.get(KEY_TRX_UUID_DELIMIT);
		}

		if (!StringUtil.isBlank((String) config.get(KEY_PARSER))) {
			result._strParser = (String) config.get(KEY_PARSER);
		}

		// header_class takes precedence over standard_class, and both read uuid_field before
		// id_field. Either key may hold several comma-separated ids.
		String strClass = (String) config.get(KEY_TRX_HEADER_CLASS);

		if (!StringUtil.isBlank(strClass)) {
			try {
				String strTmp = (String) config.get(KEY_TRX_FIELD_UUID);

				if (!StringUtil.isBlank(strTmp)) {
					// getFieldInfoToHeaders returns null when no id matched, so _infoUUIds or
					// _infoIds can end up null.
					result._fieldManager._infoUUIds = getFieldInfoToHeaders(strClass.trim(), strTmp.trim());
				}

				strTmp = (String) config.get(KEY_TRX_FIELD_ID);

				if (!StringUtil.isBlank(strTmp)) {
					result._fieldManager._infoIds = getFieldInfoToHeaders(strClass.trim(), strTmp.trim());
				}
			} catch (Exception e) {
				if (LOG.isError()) {
					LOG.error("Header 정보 분석중 오류 발생", e);
				}

				throw JexExceptionManager.toJexRuntimeException(e);
			}
		} else {
			strClass = (String) config.get(KEY_TRX_STANDARD_CLASS);

			if (!StringUtil.isBlank(strClass)) {
				try {
					String strTmp = (String) config.get(KEY_TRX_FIELD_UUID);

					if (!StringUtil.isBlank(strTmp)) {
						result._fieldManager._infoUUIds = getFieldInfoToStandard(strClass.trim(), strTmp.trim());
					}

					strTmp = (String) config.get(KEY_TRX_FIELD_ID);

					if (!StringUtil.isBlank(strTmp)) {
						result._fieldManager._infoIds = getFieldInfoToStandard(strClass.trim(), strTmp.trim());
					}
				} catch (Exception e) {
					if (LOG.isError()) {
						LOG.error("Header 정보 분석중 오류 발생", e);
					}

					throw JexExceptionManager.toJexRuntimeException(e);
				}
			} else {
				// With neither class given, each of id and uuid becomes a single-element array
				// built from its start and length keys; null2void turns a missing key into an
				// empty string before trim.
				result._fieldManager._infoIds = new JexSocketFieldInfo[] { new JexSocketFieldInfo(StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_ID_START)).trim()), StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_ID_LENGTH)).trim())) };

				result._fieldManager._infoUUIds = new JexSocketFieldInfo[] { new JexSocketFieldInfo(StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_UUID_START)).trim()), StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_UUID_LENGTH)).trim())) };
			}
		}

		try {
			// A maker class that cannot be loaded is only logged, so parsing still finishes
			// without a result maker. A maker or checker of the ...2 interfaces gets the config map.
			if (!StringUtil.isBlank(config.get(RESULT_MAKER))) {
				// Class.forName plus newInstance needs a class with an accessible no-argument
				// constructor; a class that does not implement the interface fails the cast and is
				// logged like a missing class.
				result._resultMaker = (IJexAdapterResultMaker) Class.forName(config.get(RESULT_MAKER).toString().trim()).newInstance();
				if (result._resultMaker instanceof IJexAdapterResultMaker2) {
					((IJexAdapterResultMaker2) result._resultMaker).initiation(config);
				}
			}
		} catch (Exception e) {
			if (LOG.isError()) {
				LOG.error(e);
			}
		}

		try {
			if (!StringUtil.isBlank(config.get(INPUT_CHEKER))) {
				result._inputChecker = (IJexAdapterInputChecker) Class.forName(config.get(INPUT_CHEKER).toString().trim()).newInstance();
				if (result._inputChecker instanceof IJexAdapterInputChecker2) {
					((IJexAdapterInputChecker2) result._inputChecker).initiation(config);
				}
			}
		} catch (Exception e) {
			if (LOG.isError()) {
				LOG.error(e);
			}
		}

		// Keep-Alive is read between the checker and the crypto class, with the current value
		// passed as the second argument.
		result._bKeepAlive = JexUtil.toBoolean((String) config.get(KEY_KEEP_ALIVE), result._bKeepAlive);

		try {
			// Like the result maker, a crypto or polling class that cannot be created is logged and
			// skipped; the polling class gets the config map.
			if (!StringUtil.isBlank(config.get(KEY_SOCKET_CRYPTO))) {
				// The crypto class, unlike the polling class, is not given the config map.
				result._crypto = (IJexSocketCrypto) Class.forName(config.get(KEY_SOCKET_CRYPTO).toString().trim()).newInstance();
			}
		} catch (Exception e) {
			if (LOG.isError()) {
				LOG.error(e);
			}
		}

		try {
			if (!StringUtil.isBlank(config.get(KEY_SOCKET_POLLING))) {
				result._polling = (IJexSocketPolling) Class.forName(config.get(KEY_SOCKET_POLLING).toString().trim()).newInstance();
				// The field is assigned before initiation runs, so if initiation throws, the
				// exception is logged and _polling still holds the new instance.
				result._polling.initiation(config);
			}
		} catch (Exception e) {
			if (LOG.isError()) {
				LOG.error(e);
			}
		}

		if (LOG.isInfo()) {
			LOG.info(new StringBuilder().append(result.getId()).append(result.toString()).toString());
		}
	}

	/**
	 * Collects the resource ids of the standard class's COMMON items, in item order, into a comma
	 * list. For example, two COMMON items "H1" and "H2" give "H1,H2". That list is then treated as
	 * header class names. Items of any other type are left out.
	 */
	private static JexSocketFieldInfo[] getFieldInfoToStandard(String standardClass, String id) {
		JexIMOData data = (JexIMOData) JexSystem.createJexData(standardClass);

		JexIMODataItem[] items = data.get_JexDataItems();
		StringBuilder sb = new StringBuilder();

		for (JexIMODataItem item : items) {
			if (item.getIMODataType() == JexIMOType.COMMON) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item.getResourceId());
			}
		}

		return getFieldInfoToHeaders(sb.toString(), id);
	}

	/**
	 * Splits the id list on commas and looks up each trimmed id across the header classes. Ids
	 * that match nothing are dropped, and when none match the result is null rather than an empty
	 * array.
	 */
	private static JexSocketFieldInfo[] getFieldInfoToHeaders(String headerClass, String id) {
		Vector<JexSocketFieldInfo> result = new Vector<JexSocketFieldInfo>();
		JexSocketFieldInfo info = null;
		StringTokenizer stId = new StringTokenizer(id, ",");

		while (stId.hasMoreElements()) {
			info = getFiledInfoToClass(headerClass, stId.nextToken().trim());

			if (info != null) {
				result.add(info);
			}
		}

		if (result.size() > 0) {
			return result.toArray(new JexSocketFieldInfo[result.size()]);
		}

		return null;
	}

	/**
	 * Walks the header classes in listed order and keeps nPosition running across them, so the
	 * position counts from the start of all headers laid end to end. An id of the form "HDR:FIELD"
	 * matches only inside the header whose get_Id equals HDR, but earlier headers still add their
	 * lengths.
	 */
	private static JexSocketFieldInfo getFiledInfoToClass(String headerClass, String id) {
		int nPosition = 0;
		String strHeaderId = null;
		String strFieldId = null;
		JexIMOData header = null;
		JexIMODataItem[] headerItem = null;
		StringTokenizer stHeader = new StringTokenizer(headerClass, ",");

		while (stHeader.hasMoreElements()) {
			strHeaderId = null;
			header = (JexIMOData) JexSystem.createJexData(stHeader.nextToken().trim());
			headerItem = header.get_JexDataItems();

			// The split depends only on id, so it gives the same result for every header in the
			// loop.
			if (id.indexOf(":") == -1) {
				strFieldId = id.trim();
			} else {
				strHeaderId = id.substring(0, id.indexOf(":")).trim();
				strFieldId = id.substring(id.indexOf(":") + 1).trim();
			}

			// The match test comes before the type test, so the matched item can be of any type,
			// while only FIELD items move the position. For example, header A holds FIELD items of
			// lengths 4 and 10, and header B starts with X; then "B:X" gives position 14.
			for (JexIMODataItem hItem : headerItem) {
				if (hItem.getId().equals(strFieldId) && (strHeaderId == null || strHeaderId.equals(header.get_Id()))) {
					return new JexSocketFieldInfo(nPosition, hItem.getLength());
				} else if (hItem.getIMODataType() == JexIMOType.FIELD) {
					nPosition += hItem.getLength();
				}
			}
		}

		return null;
	}
}
