/*
 * Loads code tables from XML files into a concurrent pool keyed by group id, then code id, then
 * language, where each language entry is a [name, subname] pair. Each subdirectory of the root
 * path is a group. initiation replaces the pool and, outside debug mode, loads every group at
 * once. Lookups go through getGroupData, which loads a group on demand and merges it in with
 * copyCodes. loadCodeFile orders codes by a numeric seq prefix in a TreeMap, then strips the
 * prefix into a LinkedHashMap so the order is kept. The RSPS_CD group also reads the classpath
 * resource JexSystemErrorCode.xml before its own files.
 */
package jex.util.code;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import jex.doc.JexDocRoot;
import jex.enums.JexLANG;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;

/**
 * 시스템 코드 관리자 시스템 내부 코드를 중앙화 하기 위한 클래스이다.
 * 
 */
public class JexFileCodeManager implements IJexCodeManager {

	// 시스템 설정 내용
	private static final String KEY_CODES = "codes";
	/**
	 * Read together with KEY_CODES from JexSystemConfig when the constructor or reload gets a
	 * blank root path.
	 */
	private static final String KEY_PATH = "path";

	// xml 구성 내용
	private static final String KEY_CODE = "code";

	// Sub-Element (jex/code/xxx/{LANG})
	private static final String KEY_CODE_NAME = "name";
	private static final String KEY_CODE_SUB_NAME = "subname";

	// Attribute Name
	private static final String KEY_ID = "id";

	private static final String KEY_VERSION = "version";
	/**
	 * Read per code element in version-1 files: a blank value becomes "M", anything else is
	 * upper-cased and trimmed.
	 */
	private static final String KEY_TYPE = "type";

	/**
	 * When seq checking is on, a present seq is prefixed to the code id as "seq_", and an absent
	 * one becomes "zzzz_", so the comparator can place the code.
	 */
	private static final String KEY_SEQ = "seq";

	/**
	 * 시스템 로그
	 */
	protected static final JexLogger LOG = JexLogFactory.getLogger("system", JexSystemCodeManager.class);

	/**
	 * Shared static empty map that loadCodeFile returns when no root path is set and nothing was
	 * loaded; copyCodes can store this same instance in the pool for several groups.
	 */
	protected static final Map<String, Map<String, String[]>> _NULL_GRUP_ = new HashMap<String, Map<String, String[]>>(1);
	/**
	 * Marker stored under a requested code id that no file defined. getCodeImpl compares by
	 * identity and returns null for it, and in debug mode it stops getGroupData from reloading for
	 * that code again.
	 */
	protected static final Map<String, String[]> _NULL_CODE_ = new HashMap<String, String[]>(1);

	/**
	 * 설정파일 내용
	 */
	protected String _strPath = null;

	/**
	 * HASH POOL
	 */
	protected ConcurrentHashMap<String, Map<String, Map<String, String[]>>> _pool = null;

	/**
	 * A blank rootPath falls back to the configured codes/path value.
	 */
	public JexFileCodeManager(String rootPath) {
		this.initiation(rootPath);
	}

	/**
	 * HASH POOL
	 * 
	 * @return
	 */
	private ConcurrentHashMap<String, Map<String, Map<String, String[]>>> getPool() {
		return this._pool;
	}

	protected synchronized void initiation(String rootPath) {

		if (StringUtil.isBlank(rootPath)) {
			this._strPath = JexSystemConfig.get(KEY_CODES, KEY_PATH, null);
		} else {
			this._strPath = rootPath;
		}

		// The new pool is installed before the old map is cleared, so lookups after the swap see
		// the fresh pool; a failure while clearing is ignored.
		Map<?, ?> mapTmp = this._pool;

		this._pool = new ConcurrentHashMap<String, Map<String, Map<String, String[]>>>();

		try {
			if (mapTmp != null)
				mapTmp.clear();
		} catch (Throwable tx) {
		}

		// In debug mode, or with no path, nothing is preloaded and groups load lazily through
		// getGroupData.
		if ((!JexSystem.isDebugMode()) && (this._strPath != null)) {

			File[] files = new File(this._strPath).listFiles();

			// listFiles gives null when the path is not a readable directory, so the pool stays
			// empty.
			if (files == null)
				return;

			for (File file : files) {
				if (!file.isDirectory())
					continue;

				// Each directory name is the group id; a null codeId loads all of its files.
				Map<String, Map<String, String[]>> map = loadCodeFile(file.getName(), null);

				if (map != null)
					copyCodes(file.getName(), map);
			}
		}
	}

	public String getCodePath() {
		return this._strPath;
	}

	/**
	 * 시스템 내부 코드를 로드 한다.
	 */
	protected void loadSystemFile(Map<String, Map<String, String[]>> map) {

		InputStream in = null;

		// systemCode is true so RSPS_CD entries are parsed the same way as its files; a read
		// failure is logged and the map keeps whatever was parsed.
		try {
			in = JexDocRoot.class.getResourceAsStream("JexSystemErrorCode.xml");
			// No seq prefix: a group with no code files is returned without the prefix stripping.
			loadConfig(map, null, in, true, false);

		} catch (Throwable t) {
			LOG.error("시스템 오류 코드 로드중 오류 ", t);
			return;
		} finally {
			JexUtil.close(in);
		}
	}

	/**
	 * Per code key, entries from the new map replace the old ones whole rather than merging by
	 * language. The old group map is left as it is after the replacement is stored.
	 */
	protected void copyCodes(String groupId, Map<String, Map<String, String[]>> map) {
		Map<String, Map<String, String[]>> mapOld = this._pool.get(groupId);

		if (mapOld != null) {
			// The merge goes into a fresh HashMap, so the pooled map is replaced rather than
			// changed, but the seq order from loadCodeFile's LinkedHashMap is not kept for a group
			// that was already pooled.
			Map<String, Map<String, String[]>> mapTmp = new HashMap<String, Map<String, String[]>>();
			mapTmp.putAll(mapOld);
			mapTmp.putAll(map);

			this._pool.put(groupId, mapTmp);

		} else
			this._pool.put(groupId, map);
	}

	protected Map<String, Map<String, String[]>> loadCodeFile(String groupId, String codeId) {
		Map<String, Map<String, String[]>> resultTmp = null;

		// RSPS_CD uses a TreeMap in plain string order instead of the seq comparator, so a key
		// "10_A" sorts before "2_B".
		if ("RSPS_CD".equals(groupId)) {
			resultTmp = new TreeMap<String, Map<String, String[]>>();
			loadSystemFile(resultTmp);
		}

		// With no root path, only the system codes can exist: those are returned if any were read,
		// otherwise the shared empty map.
		if (this._strPath == null) {
			if ((resultTmp != null) && (resultTmp.size() > 0))
				return resultTmp;
			else
				return _NULL_GRUP_;
		}

		if (resultTmp == null) {
			// "seq_code" 형태의 키를 seq 숫자 순으로 정렬한다.
			Comparator<String> compare = new Comparator<String>() {
				// Orders "seq_code" keys by their numeric seq. For example, "3_B" vs "10_A"
				// compares 3 with 10 and gives -1. An equal seq falls back to whole-string order,
				// such as "1_A" before "1_B". Keys with a non-numeric prefix such as "zzzz_X" sort
				// after numeric ones, keys without "_" after those, and null last.
				public int compare(String s1, String s2) {

					if (s1 == null)
						return 1;
					if (s2 == null) {
						return -1;
					}

					int n1 = s1.indexOf("_");
					int n2 = s2.indexOf("_");

					if ((n1 == -1) && (n2 == -1)) {
						return s1.compareTo(s2);
					}

					if ((n1 == -1) && (n2 != -1))
						return 1;
					if ((n1 != -1) && (n2 == -1)) {
						return -1;
					}

					String sn1 = s1.substring(0, n1);
					String sn2 = s2.substring(0, n2);
					n1 = JexUtil.toInt(sn1, -1);
					n2 = JexUtil.toInt(sn2, -1);

					if ((n1 == -1) && (n2 == -1)) {
						return s1.compareTo(s2);
					}

					if ((n1 == -1) && (n2 != -1))
						return 1;
					if ((n1 != -1) && (n2 == -1)) {
						return -1;
					}

					return n1 < n2 ? -1 : n1 > n2 ? 1 : s1.compareTo(s2);
				}

			};
			resultTmp = new TreeMap<String, Map<String, String[]>>(compare);
		}

		String strPath = this._strPath + File.separator + groupId;
		if (LOG.isDebug()) {
			LOG.debug("CODE PATH :: " + strPath);
		}

		File[] files = FileUtil.getFiles(strPath, false, ".xml");

		// With no files, the map is returned unchanged with no prefix stripping; for RSPS_CD it
		// may hold only system codes.
		if ((files == null) || (files.length < 1)) {
			if (resultTmp.size() < 0)
				return _NULL_GRUP_;

			return resultTmp;
		}

		FileInputStream input = null;

		for (File file : files) {
			try {
				// In debug mode with a codeId, only files whose names contain that id are read,
				// which keeps single-code reloads small.
				if (JexSystem.isDebugMode()) {
					if (codeId != null) {
						if (file.getName().indexOf(codeId) == -1)
							continue;
					}
				}
				// Each file is parsed on its own, and a failure is logged so the loop goes on with
				// the next file.
				input = new FileInputStream(file);

				loadConfig(resultTmp, file.getName(), input, "RSPS_CD".equals(groupId), true);
			} catch (Exception e) {
				LOG.error("코드 정보 로드중 오류 발생  " + file, e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception ex) {
					}
				}
			}
		}

		// LinkedHashMap keeps the comparator's order after the prefixes are removed.
		Map<String, Map<String, String[]>> result = new LinkedHashMap<String, Map<String, String[]>>(resultTmp.size());

		String strKey = null;
		int nIndex = 0;
		String strSaveKey = null;
		Map<String, String[]> map = null;
		Map<String, String[]> map2 = null;

		// 정렬용 seq 접두어를 제거한 키로 다시 저장한다.
		for (Iterator<String> ite = resultTmp.keySet().iterator(); (ite != null) && (ite.hasNext());) {
			strKey = ite.next();
			// Everything up to the first "_" is dropped: "3_BANK" becomes "BANK", and a key with
			// no "_" gives index -1, so substring(0) keeps it whole. If two seq keys collapse to
			// one id, the later language entries are merged into the first one's map.
			nIndex = strKey.indexOf("_");
			strSaveKey = strKey.substring(nIndex + 1);

			map = result.get(strSaveKey);

			if (map != null) {
				map2 = resultTmp.get(strKey);
				map.putAll(map2);
			} else
				result.put(strSaveKey, resultTmp.get(strKey));
		}

		// The marker for a requested but missing code lets debug-mode lookups find the key present
		// and skip another reload.
		if ((!StringUtil.isBlank(codeId)) && (result.get(codeId) == null)) {
			result.put(codeId, _NULL_CODE_);
		}

		return result;
	}

	/**
	 * Public form without seq prefixing, so keys are stored under their plain ids.
	 */
	public void loadConfig(Map<String, Map<String, String[]>> result, String fileName, InputStream in, boolean systemCode) {

		loadConfig(result, fileName, in, systemCode, false);
	}

	protected void loadConfig(Map<String, Map<String, String[]>> result, String fileName, InputStream in, boolean systemCode, boolean checkSeq) {

		JexXMLConfig config = new JexXMLConfig(in, !systemCode);

		// A file whose jex/delyn is "Y" adds nothing.
		String strDelYn = config.get("jex", "delyn", "N");
		if ("Y".equals(strDelYn))
			return;

		String strLangCode = null;
		String strCode = null;
		String strName = null;
		String strSubName = null;
		String strSeq = null;
		String strLang = null;
		String strType = null;
		Map<String, String[]> mapCode = null;

		// Version "1" files hold many codes with per-language children. Any other version holds
		// one code per file, with its language taken from the file name.
		if ("1".equals(config.get("jex/code", "version", "0"))) {
			List<String> codes = config.keys("jex/code");
			List<String> langs = null;
			if (codes == null)
				return;
			for (String code : codes) {
				if (code.length() < 3)
					continue;

				strType = config.get("jex/code/" + code, KEY_TYPE);

				if (StringUtil.isBlank(strType))
					strType = "M";
				else {
					strType = strType.toUpperCase().trim();
				}
				langs = config.keys("jex/code/" + code);

				if ((langs == null) || (langs.size() < 0)) {
					continue;
				}

				strSeq = config.get("jex/code/" + code, KEY_SEQ);
				// The first two characters of the element name are dropped, which is why names
				// shorter than three are skipped above.
				strCode = code.substring(2).trim();
				if (checkSeq) {
					if (StringUtil.isBlank(strSeq))
						strCode = "zzzz_" + strCode;
					else
						strCode = strSeq + "_" + strCode;
				}

				mapCode = result.get(strCode);

				if (mapCode == null) {
					mapCode = new HashMap<String, String[]>();
					result.put(strCode, mapCode);
				}

				// "type" sits in the same map as the languages but as a one-element array, which
				// getCodeKey's length check skips.
				mapCode.put("type", new String[] { strType });

				for (String lang : langs) {
					try {
						// A "hash" child is skipped; any other child must name a JexLANG constant,
						// otherwise it is logged and skipped.
						if ("hash".equals(lang)) {
							continue;
						}
						strLang = JexLANG.valueOf(lang).toString();
					} catch (Throwable t) {
						if (LOG.isError()) {
							LOG.error("언어 코드 검증중 오류 :: " + lang, t);
						}

						continue;
					}

					strName = config.get("jex/code/" + code + "/" + lang, "name");
					strSubName = config.get("jex/code/" + code + "/" + lang, "subname");

					mapCode.put(strLang, new String[] { StringUtil.null2void(strName), StringUtil.null2void(strSubName) });
				}
			}

			return;
		}

		strCode = config.get("jex/code", "id");
		if (StringUtil.isBlank(strCode)) {
			// The exception is caught and logged by loadCodeFile's per-file handler.
			throw new RuntimeException("blank code");
		}
		strName = config.get("jex/code", "name", null);
		strSubName = config.get("jex/code", "subname", null);
		strSeq = config.get("jex/code", KEY_SEQ, null);

		strCode = StringUtil.null2void(strCode).trim();
		if (checkSeq) {
			if (StringUtil.isBlank(strSeq))
				strCode = "zzzz_" + strCode;
			else
				strCode = strSeq + "_" + strCode;
		}

		mapCode = result.get(strCode);

		if (mapCode == null) {
			mapCode = new HashMap<String, String[]>();
			result.put(strCode, mapCode);
		}

		strLangCode = getLang(fileName);

		// The code's map is already registered, so an unreadable language leaves the code present
		// with no language entries.
		if (strLangCode == null) {
			return;
		}

		mapCode.put(strLangCode, new String[] { StringUtil.null2void(strName), StringUtil.null2void(strSubName) });
	}

	/**
	 * Takes the text after the last "_" and before the first ".", so "BANK_<LANG>.xml" gives
	 * "<LANG>", and validates it as a JexLANG constant; a failure returns null. A null file name,
	 * as for the classpath system codes, gives the system default language.
	 */
	private String getLang(String fileName) {

		if (fileName == null) {
			return JexSystem.getDefaultLang().toString();
		}

		String strResult = fileName;

		if (strResult.indexOf("_") != -1) {
			strResult = strResult.substring(strResult.lastIndexOf("_") + 1);
		}

		if (strResult.indexOf(".") != -1) {
			strResult = strResult.substring(0, strResult.indexOf("."));
		}

		try {
			strResult = JexLANG.valueOf(strResult).toString();

		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error("언어 코드 검증중 오류 :: " + strResult, t);
			}

			strResult = null;
		}

		return strResult;
	}

	/*********************************************************************************
	 * 
	 * 모든 리소스를 다시 갱신하는 시작 한다.
	 * 
	 * 
	 *********************************************************************************/
	public void reload() {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload()");
		}

		// A null path is blank, so initiation falls back to configuration again.
		this.initiation(this._strPath);
	}

	/*********************************************************************************
	 * 
	 * 지정한 그룹의 코드를 다시 로드 한다.
	 * 
	 * 
	 *********************************************************************************/
	public void reload(String group) {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\")");
		}

		reload(group, null);
	}

	/*********************************************************************************
	 * 
	 * 지정한 그룹의 코드를 다시 로드 한다.
	 * 
	 * 
	 *********************************************************************************/
	public void reload(String group, String code) {

		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\", \"" + code + "\")");
		}

		// Merged through copyCodes, so codes that are already pooled but missing from the files
		// remain.
		Map<String, Map<String, String[]>> tmpMap = loadCodeFile(group, code);

		copyCodes(group, tmpMap);
	}

	/**
	 * group 코드 그룹코드, code 코드명 즉 김**, 000여부, 등의 명 subCode 코드하위명
	 * 
	 */
	public String getCodeKey(String group, String code, String subCode) {
		return getCodeKey(JexUtil.getUserLang(), group, code, subCode);
	}

	/**
	 * group 코드 그룹코드, code 코드명 즉 김**, 000여부, 등의 명 subCode 코드하위명
	 * 
	 */
	public String getCodeKey(JexLANG lang, String group, String code, String subCode) {
		// Reverse lookup that returns the first code id whose name, and subname if given, equals
		// the arguments in any language entry. With only subCode, it matches on subname alone. The
		// order of the result follows the group map's iteration order.
		if ((group == null) || ((code == null) && (subCode == null))) {
			return null;
		}

		Map<String, Map<String, String[]>> codeInfo = getGroupData(group, null);

		if (codeInfo == null) {
			return null;
		}

		Map<String, String[]> mapCode = null;
		Iterator<String> ite2 = null;
		String[] straCodes = null;
		String strCode = null;
		String strLang = null;

		for (Iterator<String> ite = codeInfo.keySet().iterator(); ite.hasNext();) {
			strCode = ite.next();
			mapCode = codeInfo.get(strCode);

			if (mapCode == null) {
				continue;
			}

			for (ite2 = mapCode.keySet().iterator(); ite2.hasNext();) {
				strLang = ite2.next();

				straCodes = mapCode.get(strLang);
				if ((straCodes == null) || (straCodes.length < 2)) {
					continue;
				}

				if (code != null) {
					if ((code.equals(straCodes[0])) && ((subCode == null) || (subCode.equals(straCodes[1])))) {
						return strCode;
					}

				} else if ((subCode != null) && (subCode.equals(straCodes[1]))) {
					return strCode;
				}

			}

		}

		return null;
	}

	/**
	 * group 코드 그룹코드, code 코드명 즉 김**, 000여부, 등의 명
	 * 
	 */
	public String getCode(String group, String key) {
		return getCode(JexUtil.getUserLang(), group, key);
	}

	/**
	 * group 코드 그룹코드, code 코드명 즉 김**, 000여부, 등의 명
	 * 
	 */
	public String getCode(JexLANG lang, String group, String key) {
		if ((StringUtil.isBlank(group)) || (StringUtil.isBlank(key))) {
			return null;
		}

		String[] result = getCodeImpl(lang, group, key);

		// Element 0 is the name and element 1 is the subname, as stored by loadConfig.
		return result != null ? result[0] : null;
	}

	public String getSubCode(String group, String key) {
		return getSubCode(JexUtil.getUserLang(), group, key);
	}

	public String getSubCode(JexLANG lang, String group, String key) {
		if ((StringUtil.isBlank(group)) || (StringUtil.isBlank(key))) {
			return null;
		}

		String[] result = getCodeImpl(lang, group, key);

		return result != null ? result[1] : null;
	}

	private String[] getCodeImpl(JexLANG lang, String group, String code) {
		JexLANG userLang = lang == null ? JexUtil.getUserLang() : lang;

		Map<String, Map<String, String[]>> groupData = getGroupData(group, code);

		if (groupData == null) {
			if ((code != null) && (code.startsWith("JEX"))) {
				return null;
			}

			throw JexExceptionManager.toJexRuntimeException("JEXU3000005", group);
		}

		Map<String, String[]> mapCode = groupData.get(code);

		if ((mapCode == null) || (mapCode == _NULL_CODE_)) {
			return null;
		}

		// The requested language is tried first, then the DF entry; null if neither exists.
		String[] straResult = mapCode.get(userLang.toString());

		return (straResult != null) ? straResult : mapCode.get(JexLANG.DF.toString());
	}

	public Iterator<String> getKeys(String group) {

		Map<String, Map<String, String[]>> groupData = getGroupData(group, null);

		if (groupData == null)
			JexExceptionManager.toJexRuntimeException("JEXU3000005", group);

		return groupData.keySet().iterator();

	}

	/**
	 * Loads when the group is absent, and in debug mode also whenever the code is missing. A null
	 * code, as getKeys and getCodeKey pass, is never a key, so in debug mode those calls reload
	 * the group each time.
	 */
	private Map<String, Map<String, String[]>> getGroupData(String group, String code) {

		Map<String, Map<String, String[]>> result = this.getPool().get(group);

		if ((result == null) || ((JexSystem.isDebugMode()) && (result.get(code) == null))) {

			result = loadCodeFile(group, code);
			copyCodes(group, result);
		}

		return result;
	}

	@Override
	public String toString() {
		// Prints the whole pool through the maps' own toString.
		return "JexCodeManager :: " + this.getPool();
	}

	public void redepoly() {

		// Same full rebuild as reload().
		reload();

	}

}
