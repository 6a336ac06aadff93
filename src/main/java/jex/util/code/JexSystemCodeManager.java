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
import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;

/**
 * <pre>
 * message.properties와 같은 resoruce bundle을 대용하기 위한 코드 관리자 
 * 사용자언어 별로 코드 정보를 분리하여 보관함.
 * 
 * 현 구현체는 xml파일을 사용하는 방식을 채택함.
 * </pre>
 */
public class JexSystemCodeManager implements IDepolyListener {
	// 시작 멤버
	// ---------------------------------------------
	private static final String KEY_CODES = "codes";
	private static final String KEY_PATH = "path";
	private static final String KEY_CODE = "code";
	private static final String KEY_CODE_NAME = "name";
	private static final String KEY_CODE_SUB_NAME = "subname";
	private static final String KEY_ID = "id";
	private static final String KEY_VERSION = "version";
	private static final String KEY_TYPE = "type";
	private static final String KEY_SEQ = "seq";

	protected static final JexLogger LOG = JexLogFactory.getLogger(
			"system", JexSystemCodeManager.class);

	/** 미설정 그룹 상수 */
	protected static final Map<String, Map<String, String[]>> _NULL_GRUP_ = new HashMap<String, Map<String, String[]>>(
			1);
	protected static final Map<String, String[]> _NULL_CODE_ = new HashMap<String, String[]>(
			1);
	/**
	 * The shared instance is built with a null root, so its path comes from the "codes"/"path"
	 * system config entry.
	 */
	protected static JexSystemCodeManager _instance = new JexSystemCodeManager(
			null);

	// ------------------------------------------------------

	public static JexSystemCodeManager createJexSystemCodeManager(String rootPath) {
		return new JexSystemCodeManager(rootPath);
	}

	protected String _strPath = null;
	protected ConcurrentHashMap<String, Map<String, Map<String, String[]>>> _pool = null;

	protected JexSystemCodeManager(String rootPath) {
		/* Initiation */
		initiation(rootPath);

		// Every instance registers itself, and redepoly() reinitialises this instance.
		JexDeployManager.addDeployListener(this);
	}

	private ConcurrentHashMap<String, Map<String, Map<String, String[]>>> getPool() {
		return _pool;
	}

	/**
	 * The new empty pool is published before the old one is cleared. Callers still holding the old
	 * map will see it empty, not half filled.
	 */
	private synchronized void initiation(String rootPath) {
		/* 노드 설정 유무 */
		if (StringUtil.isBlank(rootPath)) {
			_strPath = JexSystemConfig.get(KEY_CODES, KEY_PATH, null);
		} else {
			_strPath = rootPath;
		}

		/* 코드 로딩 */
		Map<?, ?> mapTmp = _pool;
		_pool = new ConcurrentHashMap<String, Map<String, Map<String, String[]>>>();

		try {
			if (mapTmp != null) {
				mapTmp.clear();
			}
		} catch (Throwable t) {
		}

		/* 디버그 모드이거나 경로가 없으면 여기서 끝냄 */
		if (JexSystem.isDebugMode() || _strPath == null) {
			// In debug mode, or with no path, nothing is preloaded. Groups are then loaded one by
			// one on first lookup in getGroupData.
			return;
		}
		/* 디렉토리탐색 */
		File[] files = new File(_strPath).listFiles();
		// listFiles() returns null when the path is not a readable directory.
		if (files == null)
			return;

		// Each subdirectory name is a group id. Plain files directly under the root are ignored.
		for (File file : files) {
			if (file.isDirectory()) {
				Map<String, Map<String, String[]>> map = loadCodeFile(
						file.getName(), null);
				if (map != null) {
					copyCodes(file.getName(), map);
				}
			}
		}
	}

	public String getCodePath() {
		return _strPath;
	}

	protected void loadSystemFile(Map<String, Map<String, String[]>> map) {
		/* 입력 스크림 */
		InputStream input = null;

		try {

			input = JexDocRoot.class
					.getResourceAsStream("JexSystemErrorCode.xml");
			// No seq prefix: a group with no code files is returned without the prefix stripping.
			loadConfig(map, null, input, true, false);
		} catch (Throwable t) {
			LOG.error("시크템 오류 코드 로드중 오류 ", t); //$NON-NLS-1$
		} finally {
			JexUtil.close(input);
		}
	}

	/**
	 * 코드 정보를 복사
	 * 
	 * @param groupId
	 * @param map
	 */
	private void copyCodes(String groupId,
			Map<String, Map<String, String[]>> map) {
		// New codes are merged over the old ones, so codes that were removed from the source stay
		// pooled. The merged copy is a HashMap, so the group loses its seq order after a merge.
		Map<String, Map<String, String[]>> mapOld = getPool().get(groupId);
		if (mapOld != null) {
			Map<String, Map<String, String[]>> mapTmp = new HashMap<String, Map<String, String[]>>();
			mapTmp.putAll(mapOld);
			mapTmp.putAll(map);

			this.getPool().put(groupId, mapTmp);
			// The old map is left intact for callers still holding it.
		} else {
			this.getPool().put(groupId, map);
		}
	}

	/**
	 * 코드 정보를 로드 한다.
	 * 
	 * @param groupId
	 *            로딩할 그룹
	 * @param codeId
	 *            로딩 코드, null이면 그룹의 모든 코드
	 * @return isEmpty 인경우 설정이 없는 그룹임.
	 */
	protected Map<String, Map<String, String[]>> loadCodeFile(String groupId,
			String codeId) {

		/* 결과 Map */
		Map<String, Map<String, String[]>> resultTmp = null;

		//시스템코드 일경우 시스템에서 기본 제공한 자료를 확인한다.
		if ("RSPS_CD".equals(groupId)) {
			// RSPS_CD starts from the built-in system file. This TreeMap uses natural string
			// order, not the seq comparator below.
			resultTmp = new TreeMap<String, Map<String, String[]>>();

			loadSystemFile(resultTmp);
		}

		/* 경로 유무 체크 */
		if (_strPath == null) {
			if (resultTmp != null && resultTmp.size() > 0) {
				return resultTmp;
			}
			return _NULL_GRUP_;

		} else {
			// "순번_코드" 형식의 키를 순번 순으로 정렬하는 맵
			if (resultTmp == null) {
				// Keys look like "seq_code". For example "2_B" sorts before "10_A" because
				// prefixes are compared as numbers. Keys with no underscore, or with a non-numeric
				// prefix, sort after numbered ones. Equal numbers fall back to string order, so
				// "1_A" and "1_B" stay distinct.
				resultTmp = new TreeMap<String, Map<String, String[]>>(
						new Comparator<String>() {
							public int compare(String s1, String s2) {
								if (s1 == null)
									return 1;
								if (s2 == null)
									return -1;

								int n1 = s1.indexOf("_");
								int n2 = s2.indexOf("_");

								if (n1 == -1 && n2 == -1)
									return s1.compareTo(s2);
								if (n1 == -1 && n2 != -1)
									return 1;
								if (n1 != -1 && n2 == -1)
									return -1;

								String sn1 = s1.substring(0, n1);
								String sn2 = s2.substring(0, n2);

								n1 = JexUtil.toInt(sn1, -1);
								n2 = JexUtil.toInt(sn2, -1);

								if (n1 == -1 && n2 == -1)
									return s1.compareTo(s2);
								if (n1 == -1 && n2 != -1)
									return 1;
								if (n1 != -1 && n2 == -1)
									return -1;

								return n1 < n2 ? -1 : n1 > n2 ? 1 : s1
										.compareTo(s2);
							}
						});
			}

			/* 읽어들일 파열명을 취득 */
			String strPath = _strPath + File.separator + groupId;

			if (LOG.isDebug()) {
				LOG.debug("CODE PATH :: " + strPath); //$NON-NLS-1$
			}

			/* 파일 체크 */
			File[] files = FileUtil.getFiles(strPath, false, ".xml");
			if (files == null || files.length < 1) {
				if (resultTmp.size() < 0) {
					return _NULL_GRUP_;
				}
				return resultTmp;
			}

			/* 입력 스크림 */
			InputStream input = null;

			for (File file : files) {
				/* 읽기 */
				try {
					/* 코드외에는 건너 뜀 - 수행시간에 유리 */
					if (JexSystem.isDebugMode() && codeId != null
							&& file.getName().indexOf(codeId) == -1)
						continue;

					input = new FileInputStream(file);

					// checkSeq is true here, so every key gets a "seq_" or "zzzz_" prefix, which
					// the loop below strips again.
					loadConfig(resultTmp, file.getName(), input,
							"RSPS_CD".equals(groupId), true);
				} catch (Exception e) {
					LOG.error("코드 정보 로드중 오류 발생  " + file, e); //$NON-NLS-1$
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
						}
					}
				}
			}

			// The prefix up to the first underscore is dropped, e.g. "3_USER_ID" becomes
			// "USER_ID". The LinkedHashMap keeps the sorted order.
			Map<String, Map<String, String[]>> result = new LinkedHashMap<String, Map<String, String[]>>(
					resultTmp.size());
			Iterator<String> ite = resultTmp.keySet().iterator();

			while (ite != null && ite.hasNext()) {
				String strKey = ite.next();
				int nIndex = strKey.indexOf("_");
				String strSaveKey = strKey.substring(nIndex + 1);

				Map<String, String[]> map = result.get(strSaveKey);
				if (map != null) {
					Map<String, String[]> map2 = resultTmp.get(strKey);
					// The same code under different seqs merges its language entries into the
					// first one found.
					map.putAll(map2);
				} else {
					result.put(strSaveKey, resultTmp.get(strKey));
				}
			}

			// The placeholder marks a code as looked up but absent. getGroupData then does not
			// reload for it again, and getCodeImpl treats it as missing. It is shared by all
			// groups.
			if (!StringUtil.isBlank(codeId) && result.get(codeId) == null) {
				result.put(codeId, _NULL_CODE_);
			}

			return result;
		}
	}

	/**
	 * With checkSeq false, keys are stored without any seq prefix.
	 */
	public void loadConfig(Map<String, Map<String, String[]>> result,
			String fileName, InputStream in, boolean systemCode) {
		loadConfig(result, fileName, in, systemCode, false);
	}

	/**
	 * @param result
	 * @param fileName
	 *            파일 명을 사용자 언어를 판단하는데 사용함.
	 * @param in
	 * @param systemCode
	 */
	protected void loadConfig(Map<String, Map<String, String[]>> result,
			String fileName, InputStream in, boolean systemCode,
			boolean checkSeq) {
		/* Config */
		JexXMLConfig config = new JexXMLConfig(in, !systemCode);

		/* 사용안함 - 체크 */
		String strDelYn = config.get("jex", "delyn", "N");

		// A file marked delyn="Y" is skipped entirely.
		if ("Y".equals(strDelYn)) {
			return;
		}

		/* 버전 */
		String strVer = config.get("jex/code", KEY_VERSION, "0");
		/* 확장버전 파일인경우 */
		if ("1".equals(strVer)) {
			// Version "1" keeps many codes in one file, each as a child of jex/code, with
			// languages as grandchildren.
			List<String> codes = config.keys("jex/code");
			List<String> langs = null;
			Map<String, String[]> mapCode = null;

			if (codes == null) {
				return;
			}

			for (String code : codes) {
				// The first two characters of each child name are dropped, so names
				// shorter than 3 are skipped. For example "xxABC" gives "ABC".
				if (code.length() < 3)
					continue;

				String strType = config.get("jex/code/" + code, KEY_TYPE);

				if (StringUtil.isBlank(strType)) {
					// A blank type defaults to "M". It is stored under the "type" key next to the
					// language keys, as a one-element array.
					strType = "M";
				} else {
					strType = strType.toUpperCase().trim();
				}

				langs = config.keys("jex/code/" + code);

				if (langs == null || langs.size() < 0)
					continue;
				// 코드클래스 정보는 무조건 저장
				String strSeq = config.get("jex/code/" + code, KEY_SEQ);
				String strCode = code.substring(2).trim();
				if (checkSeq) {
					// A blank seq gives "zzzz_", a non-numeric prefix, so the comparator places it
					// after every numbered code.
					if (StringUtil.isBlank(strSeq))
						strCode = "zzzz_" + strCode;
					else
						strCode = strSeq + "_" + strCode;
				}

				// An existing entry is reused, so the same code in several files merges. A
				// language seen later overwrites an earlier one.
				mapCode = result.get(strCode);

				if (mapCode == null) {
					mapCode = new HashMap<String, String[]>();
					result.put(strCode, mapCode);
				}

				// type 만 저장
				mapCode.put("type", new String[] { strType });

				for (String lang : langs) {
					String strLang = null, strName = null, strSubName = null;

					try {
						/* 언어 체크 - hash 항목은 제외 */
						if ("hash".equals(lang))
							continue;

						// A child name must be a JexLANG constant name. Unknown names are logged
						// and skipped, and "hash" is skipped silently.
						strLang = JexLANG.valueOf(lang).toString();
					} catch (Throwable t) {
						if (LOG.isError()) {
							LOG.error("언어 코드 검증중 오류 :: " + lang, t); //$NON-NLS-1$
						}
						continue;
					}

					strName = config.get("jex/code/" + code + "/" + lang,
							KEY_CODE_NAME);

					strSubName = config.get("jex/code/" + code + "/" + lang,
							KEY_CODE_SUB_NAME);

					// Language entries are always [name, subname]. getCode reads index 0 and
					// getSubCode reads index 1.
					mapCode.put(strLang, new String[] {
							StringUtil.null2void(strName),
							StringUtil.null2void(strSubName) });
				}
			}
		}
		/* 구형버전인경우 */
		else {
			// The old format holds one code per file, and the language comes from the file name. A
			// blank id throws, and loadCodeFile logs this and moves to the next file.
			String strCode = config.get("jex/code", KEY_ID);

			if (StringUtil.isBlank(strCode)) {
				throw new RuntimeException("blank code"); //$NON-NLS-1$
			}

			String strName = config.get("jex/code", KEY_CODE_NAME, null);
			String strSubName = config.get("jex/code", KEY_CODE_SUB_NAME,
					null);

			String strSeq = config.get("jex/code", KEY_SEQ, null);

			strCode = StringUtil.null2void(strCode).trim();

			if (checkSeq) {
				if (StringUtil.isBlank(strSeq))
					strCode = "zzzz_" + strCode;
				else
					strCode = strSeq + "_" + strCode;
			}

			Map<String, String[]> mapCode = result.get(strCode);

			if (mapCode == null) {
				mapCode = new HashMap<String, String[]>();
				result.put(strCode, mapCode);
			}

			// The code entry is already created, so an unrecognised language leaves it with no
			// language values.
			String strLangCode = getLang(fileName);

			if (strLangCode == null)
				return;

			mapCode.put(strLangCode, new String[] {
					StringUtil.null2void(strName),
					StringUtil.null2void(strSubName) });
		}
	}

	/**
	 * 파일명에서 언어 정보를 추출
	 * 
	 * @param fileName
	 * @return
	 */
	private String getLang(String fileName) {
		if (fileName == null) {
			// A null name (the built-in system resource) maps to the default language.
			return JexSystem.getDefaultLang().toString();
		}

		String strResult = fileName;
		if (strResult.indexOf("_") != -1) {
			// The text after the last underscore, up to the first dot, must be a JexLANG name. For
			// example "name_XX.xml" gives "XX".
			strResult = strResult.substring(strResult.lastIndexOf("_") + 1);
		}

		if (strResult.indexOf(".") != -1) {
			strResult = strResult.substring(0, strResult.indexOf("."));
		}

		try {
			strResult = JexLANG.valueOf(strResult).toString();
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error("언어 코드 검증중 오류 :: " + strResult, t); //$NON-NLS-1$
			}
			return null;
		}

		return strResult;
	}

	// ======== Static Method ========
	/**
	 * 전체를 로딩한다.
	 */
	public static void reload() {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload()"); //$NON-NLS-1$
		}

		// A null stored path makes initiation read the config entry again.
		getInstance().initiation(getInstance()._strPath);
	}

	/**
	 * 그룹을 로딩한다.
	 */
	public static void reload(String group) {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		getInstance().reloadImpl(group, null);
	}

	/**
	 * 특정 코드를 로딩한다.
	 */
	public static void reload(String group, String code) {
		if (LOG.isDebug()) {
			LOG.debug("JexCodeManager reaload(\"" + group + "\", \"" + code //$NON-NLS-1$ //$NON-NLS-2$
					+ "\")"); //$NON-NLS-1$
		}

		getInstance().reloadImpl(group, code);
	}

	/**
	 * Merges into the pooled group rather than replacing it.
	 */
	private void reloadImpl(String group, String code) {
		Map<String, Map<String, String[]>> tmpMap = this.loadCodeFile(group,
				code);

		copyCodes(group, tmpMap);
	}

	/**
	 * 인스턴스 얻기
	 */
	public static JexSystemCodeManager getInstance() {
		return _instance;
	}

	/**
	 * 코드 키 값을 조회한다.
	 * 
	 * @param group
	 * @param code
	 * @param subCode
	 * @return
	 */
	public static String getCodeKey(String group, String code, String subCode) {
		return getCodeKey(JexUtil.getUserLang(), group, code, subCode);
	}

	/**
	 * 코드 키 값을 조회한다.
	 * 
	 * @param lang
	 * @param group
	 * @param code
	 * @param subCode
	 * @return
	 */
	public static String getCodeKey(JexLANG lang, String group, String code,
			String subCode) {
		// This is a reverse lookup. It returns the first code whose name, and subname if given,
		// matches in any language. The result depends on the group map's iteration order.
		if (group == null || (code == null && subCode == null))
			return null;

		Map<String, Map<String, String[]>> codeInfo = getInstance()
				.getGroupData(group, null);

		if (codeInfo == null) {
			return null;
		}
		Map<String, String[]> mapCode = null;

		Iterator<String> ite = codeInfo.keySet().iterator(), ite2 = null;
		String strCode = null;

		while (ite != null && ite.hasNext()) {
			strCode = ite.next();
			mapCode = codeInfo.get(strCode);

			if (mapCode == null) {
				continue;
			}

			ite2 = mapCode.keySet().iterator();
			while (ite2 != null && ite2.hasNext()) {
				String strLang = ite2.next();
				String[] straCodes = mapCode.get(strLang);

				if (straCodes == null || KEY_TYPE.equals(strLang)) {
					continue;
				}

				if (code != null) {
					if (code.equals(straCodes[0])) {
						if (subCode == null || subCode.equals(straCodes[1]))
							return strCode;
					}
				} else {
					if (subCode != null) {
						if (subCode.equals(straCodes[1]))
							return strCode;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 코드 명 값을 조회 한다. 존재 하는 경우 디폴트 코드 값을 반환하며, 존재 하지 않는 경우 NULL 을 반환한다.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public static String getCode(String group, String key) {
		return getCode(JexUtil.getUserLang(), group, key);
	}

	/**
	 * 코드 명 값을 조회 한다. 존재 하는 경우 디폴트 코드 값을 반환하며, 존재 하지 않는 경우 NULL 을 반환한다.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public static String getCode(JexLANG lang, String group, String key) {
		if (StringUtil.isBlank(group) || StringUtil.isBlank(key)) {
			return null;
		}

		String[] result = getCodeImpl(lang, group, key);
		return result != null ? result[0] : null;
	}

	/**
	 * 서브 이름을 조회 한다. 존재 하는 경우 디폴트 코드 값을 반환하며, 존재 하지 않는 경우 NULL 을 반환한다.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public static String getSubCode(String group, String key) {
		return getSubCode(JexUtil.getUserLang(), group, key);
	}

	/**
	 * 서브 이름을 조회 한다. 존재 하는 경우 디폴트 코드 값을 반환하며, 존재 하지 않는 경우 NULL 을 반환한다.
	 * 
	 * @param group
	 * @param key
	 * @return
	 */
	public static String getSubCode(JexLANG lang, String group, String key) {
		if (StringUtil.isBlank(group) || StringUtil.isBlank(key)) {
			return null;
		}
		String[] result = getCodeImpl(lang, group, key);
		return result != null ? result[1] : null;
	}

	private static String[] getCodeImpl(JexLANG lang, String group, String code) {
		JexLANG userLang = null;

		if (lang == null) {
			userLang = JexUtil.getUserLang();
		} else {
			userLang = lang;
		}

		Map<String, Map<String, String[]>> groupData = getInstance()
				.getGroupData(group, code);
		/* 그룹 설정이 없는경우 */
		if (groupData == null) {
			// For an unconfigured group, codes starting with "JEX" return null instead of
			// throwing.
			if (code != null && code.startsWith("JEX")) {
				return null;
			}
			throw JexExceptionManager.toJexRuntimeException("JEXU3000005",
					group); //$NON-NLS-1$
		}

		/* 코드가 없는경우 - null을 반환함. */
		Map<String, String[]> mapCode = groupData
				.get(code);

		if (mapCode == null || mapCode == JexSystemCodeManager._NULL_CODE_) {
			return null;
		}
		/* 메세지 존재함 */
		/* 사용자 언어 메세지 조회 */
		String[] straResult = mapCode.get(userLang.toString());
		/* 언어 지정 없는경우 디폴트 */
		return straResult != null ? straResult : mapCode
				.get(JexLANG.DF.toString());
	}

	/**
	 * 지정된 그룹의 key목록을 반환한다. Iterator< String >
	 * 
	 * @param group
	 * @return
	 */
	public static Iterator<String> getKeys(String group) {
		Map<String, Map<String, String[]>> codeGroup = getInstance()
				.getGroupData(group, null);

		if (codeGroup == null) {
			throw JexExceptionManager.toJexRuntimeException("JEXU3000005", group); //$NON-NLS-1$
		}

		// The iterator is over the live pooled key set, in seq order only until the group is first
		// merged.
		return codeGroup.keySet().iterator();
	}

	private Map<String, Map<String, String[]>> getGroupData(String group,
			String code) {
		Map<String, Map<String, String[]>> result = getPool()
				.get(group);

		// && binds tighter than ||. The group loads when it is not pooled, or, only in debug mode,
		// when the code is missing. The freshly loaded map is returned, not the merged pool entry.
		if (result == null || JexSystem.isDebugMode()
				&& result.get(code) == null) {
			result = this.loadCodeFile(group, code);
			copyCodes(group, result);
		}

		return result;
	}

	@Override
	public String toString() {
		return "JexCodeManager :: " + getPool(); //$NON-NLS-1$
	}

	@Override
	public void redepoly() {
		initiation(_strPath);
	}
}
