/*
 * Loads each code group from a SQLite database file named "<group>_code.db" inside the group's
 * folder under the code path, overriding the parent's XML loading while keeping its pool, lookups
 * and reloads. Because the parent constructor runs initiation, this override is already used
 * during construction. For RSPS_CD the parent's bundled system codes are loaded first and database
 * rows are added over them. Each row becomes one language entry holding a name and sub name under
 * its code.
 */
package jex.util.code;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import jex.util.StringUtil;

import org.sqlite.SQLiteConfig;

/**
 * <pre>
 * message.properties와 같은 resoruce bundle을 대용하기 위한 코드 관리자 
 * 사용자언어 별로 코드 정보를 분리하여 보관함.
 * 
 * 현 구현체는 그룹별 SQLite DB 파일을 사용하는 방식을 채택함.
 * </pre>
 */
public class JexSystemCodeManagerForSQLite extends JexSystemCodeManager {

	private static final String KEY_CODE = "CODE";
	private static final String KEY_LANG = "LANG";
	private static final String KEY_CODE_NAME = "NAME";
	private static final String KEY_CODE_SUB_NAME = "SUB_NAME";

	/**
	 * Rows arrive grouped by code. The LinkedHashMap result keeps this order for key iteration,
	 * while the RSPS_CD TreeMap re-sorts keys by string order.
	 */
	private static final String VALUE_SQL = "Select CODE, LANG, NAME, SUB_NAME FROM CODE ORDER BY CODE, LANG";

	// ------------------------------------------------------

	public static JexSystemCodeManagerForSQLite createJexSystemCodeManager_2(
			String rootPath) {
		return new JexSystemCodeManagerForSQLite(rootPath);
	}

	protected JexSystemCodeManagerForSQLite(String rootPath) {
		super(rootPath);
	}

	@Override
	protected Map<String, Map<String, String[]>> loadCodeFile(String groupId,
			String codeId) {
		/* 결과 Map */
		Map<String, Map<String, String[]>> result = null;

		//시스템코드 일경우 시스템에서 기본 제공한 자료를 확인한다.
		if ("RSPS_CD".equals(groupId)) {
			result = new TreeMap<String, Map<String, String[]>>();

			super.loadSystemFile(result);
		}

		/* 경로 유무 체크 */
		if (getCodePath() == null) {
			if (result != null && result.size() > 0) {
				return result;
			}
			return _NULL_GRUP_;

		} else {
			if (result == null) {
				result = new LinkedHashMap<String, Map<String, String[]>>();
			}

			/* 읽어들일 파열명을 취득 */
			File file = new File(_strPath + File.separator + groupId,
					groupId + "_code.db");

			// Without a database file an empty group returns the shared _NULL_GRUP_ marker, but
			// RSPS_CD still returns its system codes.
			if (!file.isFile()) {
				// 기존에 값을 가지고 잇으면 돌려 보낸다.
				if (result.size() <= 0) {
					return _NULL_GRUP_;
				}
				return result;
			}

			/* JDBC */
			Connection conn = null;
			Statement state = null;
			ResultSet resultSet = null;

			// Any failure is only logged, so rows read before it stay in result and a partly read
			// database still yields a partial group.
			try {
				conn = getConnection(file);
				state = conn.createStatement();
				resultSet = state.executeQuery(VALUE_SQL);

				if (resultSet != null && resultSet.next()) {
					Map<String, String[]> mapCode = null;
					do {
						String strCode = resultSet.getString(KEY_CODE);
						String strLang = resultSet.getString(KEY_LANG);
						String strName = resultSet.getString(KEY_CODE_NAME);
						String strSubName = resultSet
								.getString(KEY_CODE_SUB_NAME);

						// One map per code collects all its languages; a repeated code and
						// language pair overwrites the earlier names.
						mapCode = result.get(strCode);

						if (mapCode == null) {
							mapCode = new HashMap<String, String[]>();
							result.put(strCode, mapCode);
						}

						mapCode.put(strLang, new String[] {
								StringUtil.null2void(strName),
								StringUtil.null2void(strSubName) });

					} while (resultSet.next());

				}
			} catch (Throwable t) {
				if (LOG.isError()) {
					LOG.error(file.getAbsolutePath(), t);
				}
			} finally {
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Throwable t) {
					}
				}
				if (state != null) {
					try {
						state.close();
					} catch (Throwable t) {
					}
				}

				if (conn != null) {
					try {
						conn.close();
					} catch (Throwable t) {
					}
				}
			}

			// A requested but absent code is stored as _NULL_CODE_, so getGroupData in debug mode
			// finds it and does not reload the group again.
			if (!StringUtil.isBlank(codeId) && result.get(codeId) == null) {
				result.put(codeId, _NULL_CODE_);
			}

			return result;
		}
	}

	protected Connection getConnection(File file) throws Exception {
		// 결과
		Connection conn = null;

		SQLiteConfig config = new SQLiteConfig();
		// Read-only, so loading codes cannot write to the database file.
		config.setReadOnly(true);

		conn = DriverManager.getConnection("jdbc:sqlite:/"
				+ file.getAbsolutePath(), config.toProperties());

		return conn;
	}

	/**
	 * Hides the parent's static factory: calls made through this class build the SQLite variant,
	 * while calls made through JexSystemCodeManager still build the XML one.
	 */
	public static JexSystemCodeManager createJexSystemCodeManager(String rootPath) {
		return createJexSystemCodeManager_2(rootPath);
	}

}
