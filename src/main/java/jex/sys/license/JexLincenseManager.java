/*
 * Loads an encrypted license file once per JVM and decrypts it into XML. It then checks the
 * license's type, expiry date, machine name, IP list and core count against the running host.
 * getInstance creates the single instance and runs loadLicense, which finds the file through
 * getLicenseFile, decrypts it through decriptLicense, fills the license fields and runs the check
 * methods in a fixed order, stopping at the first failure. Every outcome leaves a text in
 * _strCheckMessage built from the LicenseMsg.xml templates. checkLicense later prints that text
 * when the license is invalid and returns the validity flag.
 */
package jex.sys.license;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import jex.enums.JexLANG;
import jex.sys.JexSystemConfig;
import jex.sys.JexSystemInfo;
import jex.sys.info.IJexSystemInfo;
import jex.util.BASE64;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;
import jex.util.crypto.JexCryptoUtil;

public class JexLincenseManager {
    /**
     * Root key for the templates in LicenseMsg.xml (for example "jex/license/msg") and for the
     * entries read from the decrypted license.
     */
    private static final String KEY_JEX_LICENSE = "jex/license";
    /**
     * Section name for the path entry in JexSystemConfig, also used as the directory name in the
     * fallback file paths.
     */
    private static final String KEY_SYS_JEX_LICENSE_PATH = "license";
    private static final String LICENSE_TYPE_MCI = "mci";
    private static final String LICENSE_TYPE_PT = "pt";
    private static final String LICENSE_TYPE_BT = "bt";
    private static final String LICENSE_TYPE_MATRIX = "matrix";
    /**
     * Values OR-ed into _nLicenseType for each type name listed in the license.
     */
    private static final int LICENSE_NONE = 0;
    private static final int LICENSE_MATRIX = 1;
    private static final int LICENSE_PT = 3;
    private static final int LICENSE_BT = 5;
    private static final int LICENSE_MCI = 9;
    /**
     * Created lazily in getInstance under the class lock, so the license file is read at most once
     * per JVM.
     */
    private static JexLincenseManager _instance = null;
    /**
     * Bitmask built from the license's type list; stays 0 if loading stops before the types are
     * parsed.
     */
    private int _nLicenseType = 0;
    /**
     * Stays null until the ip entry is parsed; checkServerIP is only reached after it has been
     * set.
     */
    private List<String> _listIP = null;
    /**
     * Expiry as a yyyymmdd integer: -1 until parsed, 0 when the text is not a number.
     */
    private int _nLicenseDate = -1;
    private int _nMaxCore = -1;
    private int _nMaxUser = -1;
    private String _strLicenseMachineName = null;
    /**
     * Set to true only by the last step of loadLicense, after every check has passed.
     */
    private boolean _bValidLicense = false;
    private String _strCheckMessage = "";

    /**
     * Only the first call loads the license; later calls return the same instance without
     * rereading the file. A success message is printed here once, while a failure message is
     * printed only when checkLicense is called.
     */
    public static synchronized JexLincenseManager getInstance() {
	if (_instance == null) {
	    _instance = new JexLincenseManager();
	    _instance.loadLicense();

	    if (_instance._bValidLicense) {
		System.out.println(_instance._strCheckMessage);
		System.err.println(_instance._strCheckMessage);
	    }
	}

	return _instance;
    }

    private JexLincenseManager() {

    }

    /**
     * Prints the failure reason on every call while the license is invalid, so callers can call
     * this repeatedly as a guard.
     */
    public boolean checkLicense() {
	if (_bValidLicense == false) {
	    System.out.println(_strCheckMessage);
	    System.err.println(_strCheckMessage);
	}

	return _bValidLicense;
    }

    /**
     * Tries candidate paths in order and returns the first that exists, or null if none does: the
     * JEX.license property, the license/file setting, JEX_HOME, /jex, /etc/jex, then two locations
     * under user.home. For example, system name "web01" with JEX_HOME=/opt/jex gives
     * /opt/jex/license/license_web01.
     */
    private File getLicenseFile(IJexSystemInfo info) {
	File result = null;

	if (StringUtil.isBlank(System.getProperty("JEX.license")) == false) {
	    result = new File(System.getProperty("JEX.license"));
	    if (result.exists())
		return result;
	}

	if (StringUtil.isBlank(JexSystemConfig.get(KEY_SYS_JEX_LICENSE_PATH, "file")) == false) {
	    result = new File(JexSystemConfig.get(KEY_SYS_JEX_LICENSE_PATH, "file"));
	    if (result.exists())
		return result;
	}

	// A host with a system name looks for a per-host file; without one, the plain "license" file
	// under JEX_HOME is tried instead.
	if (info != null && StringUtil.isBlank(info.getSystemName()) == false) {
	    result = new File(System.getProperty("JEX_HOME") + File.separator + KEY_SYS_JEX_LICENSE_PATH + File.separator
		    + "license_" + info.getSystemName());

	    if (result.exists())
		return result;
	} else {
	    result = new File(System.getProperty("JEX_HOME") + File.separator + KEY_SYS_JEX_LICENSE_PATH + File.separator
		    + "license");
	    if (result.exists())
		return result;
	}

	result = new File("/jex/license/license_" + info.getSystemName());
	if (result.exists())
	    return result;

	result = new File("/etc/jex/license/license_" + info.getSystemName());
	if (result.exists())
	    return result;

	result = new File(System.getProperty("user.home") + "/jex/" + KEY_SYS_JEX_LICENSE_PATH + "/" + "license_"
		+ info.getSystemName());
	if (result.exists())
	    return result;

	result = new File(System.getProperty("user.home") + "/.jex_" + KEY_SYS_JEX_LICENSE_PATH + "/" + "license_"
		+ info.getSystemName());
	if (result.exists())
	    return result;

	return null;
    }

    private void loadLicense() {
	// Chooses the language of the message templates, defaulting to KR.
	String strLang = JexSystemConfig.get(null, "lang");
	if (StringUtil.isBlank(strLang))
	    strLang = JexLANG.KR.toString();

	InputStream input = null;
	// LicenseMsg.xml is loaded from this class's own package; the stream is closed in the finally
	// block even if parsing fails.
	input = getClass().getResourceAsStream("LicenseMsg.xml");
	JexXMLConfig config = null;
	String strMsg = null;
	String strFileReadErrorMsg = null;
	String strErrorMsg = null;
	String strMaxUser = null;
	IJexSystemInfo info = JexSystemInfo.getJexSystemInfo();

	try {
	    config = new JexXMLConfig(input);
	    // Templates carry placeholders such as %LICENSE_TYPE%, which are filled in as each entry
	    // is parsed, so a later failure message shows every value read up to that point.
	    strMsg = StringUtil.null2void(config.get(KEY_JEX_LICENSE + "/msg", strLang));
	    strFileReadErrorMsg = StringUtil.null2void(config.get(KEY_JEX_LICENSE + "/fileReadError", strLang));
	    strErrorMsg = StringUtil.null2void(config.get(KEY_JEX_LICENSE + "/error", strLang));
	    strMaxUser = StringUtil.null2void(config.get(KEY_JEX_LICENSE + "/max_user", strLang));
	} finally {
	    JexUtil.close(input);
	}

	File fileLicense = null;

	try {
	    fileLicense = getLicenseFile(info);
	    System.out
		    .println("################################################################################");
	    System.out.println("# License File " + fileLicense);
	    System.out
		    .println("################################################################################");

	    // Null when no file was found, because decriptLicense returns null for a null file.
	    byte[] buffLicense = decriptLicense(fileLicense);

	    // No usable content: list the seven searched locations, matching the order in
	    // getLicenseFile, plus this host's name, core count and IPs, so the operator can see where
	    // to put the file.
	    if (buffLicense == null || buffLicense.length < 1) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t1. System.getProperty(\"JEX.license\")\n\n")
			.append("\t2. JexSystemConfig.get(\"license\", \"file\")\n\n")
			.append("\t3. ").append(System.getProperty("JEX_HOME")).append("/")
			.append(KEY_SYS_JEX_LICENSE_PATH).append("/").append("license_")
			.append(info.getSystemName()).append("\n\n")

			.append("\t4. /jex/").append(KEY_SYS_JEX_LICENSE_PATH).append("/")
			.append("license_").append(info.getSystemName()).append("\n\n")

			.append("\t5. /etc/jex/").append(KEY_SYS_JEX_LICENSE_PATH).append("/")
			.append("license_").append(info.getSystemName()).append("\n\n")

			.append("\t6. ").append(System.getProperty("user.home")).append("/jex/")
			.append(KEY_SYS_JEX_LICENSE_PATH).append("/").append("license_")
			.append(info.getSystemName()).append("\n\n")

			.append("\t7. ").append(System.getProperty("user.home")).append("/.jex_")
			.append(KEY_SYS_JEX_LICENSE_PATH).append("/").append("license_")
			.append(info.getSystemName()).append("\n\n\n").append("\tSystem Info\n\n")
			.append("\tname=").append(info.getSystemName()).append("\n\n").append("\tcore=")
			.append(info.getSystemProcessCount()).append("\n\n");

		// IPs are joined with commas; the ip line is left out when the host reports none.
		if (info.getLocalIP() != null) {
		    sb.append("\tip=");
		    for (int i = 0; i < info.getLocalIP().length; i++) {
			if (i != 0)
			    sb.append(",");
			sb.append(info.getLocalIP()[i]);
		    }
		}

		sb.append("\n");

		_strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg, sb.toString(), strMaxUser);

		return;
	    }

	    JexConfig licenseConfig = new JexXMLConfig(buffLicense);
	    String strDate = null;
	    // Each required entry (type, date, name, ip, core) is read the same way: if it is blank, a
	    // fixed reason is stored and loading returns with the license still invalid.
	    String strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "type")).trim();

	    if (StringUtil.isBlank(strTmp)) {
		_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "등록된 라이센스 타입이 없습니다.", strMaxUser);

		return;
	    }

	    // Matching is case-insensitive and unknown names are ignored; for example "bt,pt" gives 5
	    // | 3 = 7.
	    String[] straTemps = strTmp.split(",");

	    for (String s : straTemps) {
		if (StringUtil.isBlank(s))
		    continue;

		if (LICENSE_TYPE_BT.equalsIgnoreCase(s.trim()))
		    _nLicenseType |= LICENSE_BT;
		else if (LICENSE_TYPE_PT.equalsIgnoreCase(s.trim()))
		    _nLicenseType |= LICENSE_PT;
		else if (LICENSE_TYPE_MCI.equalsIgnoreCase(s.trim()))
		    _nLicenseType |= LICENSE_MCI;
		else if (LICENSE_TYPE_MATRIX.equalsIgnoreCase(s.trim()))
		    _nLicenseType |= LICENSE_MATRIX;
	    }

	    strMsg = StringUtil.replace(strMsg, "%LICENSE_TYPE%", strTmp);

	    strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "date")).trim();

	    if (StringUtil.isBlank(strTmp)) {
		_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 만료 일자를 찾을수 없습니다.", strMaxUser);

		return;
	    }

	    // Kept as a number so checkDate can compare it directly, for example "20301231" becomes
	    // 20301231.
	    _nLicenseDate = JexUtil.toInt(strTmp.trim(), 0);
	    strMsg = StringUtil.replace(strMsg, "%LICENSE_DATE%", strTmp);
	    strDate = strTmp;

	    strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "name")).trim();

	    if (StringUtil.isBlank(strTmp)) {
		_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 명을 알수 없습니다.", strMaxUser);

		return;
	    }

	    // Lowercased so that checkServerName compares names without regard to case.
	    _strLicenseMachineName = strTmp.trim().toLowerCase();
	    strMsg = StringUtil.replace(strMsg, "%LICENSE_MACHINE_NAME%", strTmp);

	    strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "ip")).trim();

	    if (StringUtil.isBlank(strTmp)) {
		_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 IP 를 찾을수 없습니다. ", strMaxUser);

		return;
	    }

	    _listIP = new LinkedList<String>();
	    straTemps = strTmp.split(",");

	    for (String s : straTemps) {
		if (StringUtil.isBlank(s))
		    continue;

		_listIP.add(s.trim().toLowerCase());
	    }

	    strMsg = StringUtil.replace(strMsg, "%LICENSE_IP%", strTmp);

	    strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "core")).trim();

	    if (StringUtil.isBlank(strTmp)) {
		_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 코어 갯수를 알수 없습니다.", strMaxUser);

		return;
	    }

	    _nMaxCore = JexUtil.toInt(strTmp.trim(), 0);

	    // Unlike the other entries, user is optional; if it is missing the limit is 0 and loading
	    // goes on.
	    _nMaxUser = JexUtil.toInt(StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "user")).trim(), 0);

	    strMsg = StringUtil.replace(strMsg, "%LICENSE_CORE%", strTmp);

	    // Checks run in the order type, date, name, IP, cores, and the first failure is reported
	    // using the filled-in template.
	    if (checkLicenseType() == false) {
		_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스의 타입이 일치 하지 않습니다.", strMaxUser);

		return;
	    }

	    if (checkDate() == false) {
		_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스가 만료 되었습니다.", strMaxUser);

		return;
	    }

	    if (checkServerName() == false) {
		_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버 이름이 맞지 않습니다.", strMaxUser);

		return;
	    }

	    if (checkServerIP() == false) {
		_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버의 IP 가 맞지 않습니다.", strMaxUser);

		return;
	    }

	    if (checkCoreSize() == false) {
		_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급 대상 서버의 코어 수를 초과 했습니다.", strMaxUser);

		return;
	    }

	    // On success the message gives the number of days until expiry, formatted with grouping
	    // (1234 becomes "1,234"). The null third argument makes %ERR_MSG% empty.
	    _strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 만료까지 "
		    + new DecimalFormat("#,###").format(DateTime.getInstance().getDayBetween(DateTime.getInstance().getDate("yyyymmdd"), strDate))
		    + " 일 남았습니다.", null);

	    _bValidLicense = true;
	} catch (Throwable e) {
	    _strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg,
		    fileLicense != null ? fileLicense.getAbsolutePath() : "", strMaxUser);
	    e.printStackTrace(System.out);
	    e.printStackTrace();
	}
    }

    /**
     * Trims each line and joins them without separators, so content split across several lines
     * becomes one string before it is handed to the byte[] overload. The platform default charset
     * is used.
     */
    private final byte[] decriptLicense(File file) throws Throwable {
	if (file == null)
	    return null;

	FileInputStream in = null;

	try {
	    in = new FileInputStream(file);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder sb = new StringBuilder();
	    String strTmp = null;

	    while ((strTmp = reader.readLine()) != null)
		sb.append(strTmp.trim());

	    return decriptLicense(sb.toString().getBytes());
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * After Base64 decoding, the data holds an int key length, then that many bytes of
     * SEED-encrypted key, then DESede ciphertext. The key is decrypted first and then used to
     * build the DESede cipher that yields the license XML.
     */
    private final byte[] decriptLicense(byte[] encData) throws Throwable {
	ByteArrayInputStream bIn = null;
	ObjectInputStream objIn = null;

	try {
	    byte[] buff = BASE64.decode(encData);
	    bIn = new ByteArrayInputStream(buff);
	    objIn = new ObjectInputStream(bIn);
	    int nKeySize = objIn.readInt();
	    byte[] encKey1 = JexUtil.loadStream(objIn, nKeySize);
	    byte[] decKey = JexCryptoUtil.createJexInstance().decryptSEED(encKey1);
	    byte[] buffEncData = JexUtil.loadStream(objIn, -1);
	    return JexCryptoUtil.createInstance(decKey).decryptDESede(buffEncData);
	} finally {
	    if (bIn != null) {
		try {
		    bIn.close();
		} catch (Exception e) {
		}
	    }

	    if (objIn != null) {
		try {
		    objIn.close();
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * When msg is null, only %MSG% is cleared and %ERR_MSG% is left as it is; otherwise both are
     * replaced. Callers pass the max_user template as the third argument.
     */
    private String makeLicenseInfoMessage(String checkMsg, String msg, String errroMsg) {
	String strMsg = checkMsg;

	if (msg == null)
	    strMsg = StringUtil.replace(strMsg, "%MSG%", "");
	else {
	    strMsg = StringUtil.replace(strMsg, "%MSG%", msg);
	    strMsg = StringUtil.replace(strMsg, "%ERR_MSG%", StringUtil.null2void(errroMsg));
	}

	return strMsg;
    }

    /**
     * For each type name that has a non-empty list in JexSystemConfig, the license mask must share
     * a bit with that type's value. Types that are not configured impose nothing, so an empty
     * configuration always passes.
     */
    private boolean checkLicenseType() {
	List<String> listType = null;
	String[] strTypeList = { LICENSE_TYPE_BT, LICENSE_TYPE_PT, LICENSE_TYPE_MCI, LICENSE_TYPE_MATRIX };
	int[] nTpeList = { LICENSE_BT, LICENSE_PT, LICENSE_MCI, LICENSE_MATRIX };

	for (int i = 0; i < strTypeList.length; i++) {
	    listType = JexSystemConfig.getList(null, strTypeList[i]);

	    if (listType != null && listType.size() > 0)
		if ((_nLicenseType & nTpeList[i]) == 0)
		    return false;
	}

	return true;
    }

    /**
     * Fails only when today is strictly later, so the expiry day itself still counts as valid; for
     * example today 20240102 against 20240101 fails.
     */
    private boolean checkDate() {
	int nNowDate = JexUtil.toInt(DateTime.getInstance().getDate("YYYYMMDD"));

	if (nNowDate > _nLicenseDate)
	    return false;

	return true;
    }

    /**
     * The host name is lowercased and must equal the stored lowercase name exactly.
     */
    private boolean checkServerName() {
	IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();

	if (jexSystemInfo.getSystemName().toLowerCase().equals(_strLicenseMachineName) == false)
	    return false;

	return true;
    }

    /**
     * An empty list accepts any host; this can happen when the ip entry holds only commas.
     */
    private boolean checkServerIP() {
	if (_listIP.size() < 1)
	    return true;

	IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();

	if ((jexSystemInfo == null || jexSystemInfo.getLocalIP() == null) && _listIP.size() > 0)
	    return false;

	for (String localAddress : jexSystemInfo.getLocalIP()) {
	    for (String licenseIP : _listIP) {
		// An address containing both '.' and ':' is skipped with a warning. Any other address is
		// accepted as soon as JexUtil.checkIP matches it against any license entry.
		if (localAddress.indexOf(".") != -1 && localAddress.indexOf(":") != -1) {
		    System.err.println("타입을 알수 없는 IP 정보 [" + localAddress + "]");

		    continue;
		}

		if (JexUtil.checkIP(licenseIP, localAddress))
		    return true;
	    }
	}

	return false;
    }

    /**
     * Passes when the host's processor count is at most the licensed maximum, for example 8
     * against core="8" passes and 16 fails.
     */
    private boolean checkCoreSize() {
	IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();

	if (jexSystemInfo.getSystemProcessCount() <= _nMaxCore)
	    return true;

	return false;
    }

    /**
     * Returns 0 when the user entry is absent, and -1 when loading stopped before the user limit
     * was read.
     */
    public int getMaxUser() {
	return _nMaxUser;
    }

    public static void main(String[] args) throws Throwable {
    }
}
