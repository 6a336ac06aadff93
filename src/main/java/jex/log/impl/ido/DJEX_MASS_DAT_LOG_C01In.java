/*
 * Carries one row for an insert into JEX_MASS_DAT_LOG, built the same way as the login log input:
 * a static item list, a name-to-accessor map built from it at class load, eleven string fields
 * with getters and setters, and a fixed SQL text with eleven placeholders in item order. Static
 * get_MethodInfoST and get_JexDataItemsST return the same map and item list without needing an
 * instance. get_ReverseClass names DJEX_MASS_DAT_LOG_C01Out, whose own get_ReverseClass names this
 * class back, so either side can find the other.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_MASS_DAT_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG
{

    private static final long serialVersionUID = 1L;
    
    /**
     * The items mix two description forms: most carry encrypt and mask flags set to N and type_imo
     * FIELD, while TR_DT and TR_TM use the plain required and length form. Their order matches the
     * column list in get_SQL.
     */
    private static JexIDODataItem[] ITEMS = {
        JexDomainUtil.parseIDODataItem("{\"align\":\"LEFT\",\"encrypt\":\"N\",\"id\":\"PRJ_ID\",\"ido_id\":\"PRJ_ID\",\"length\":\"0\",\"mask\":\"N\",\"name\":\"프로젝트 ID\",\"padding\":\"\",\"type\":\"X\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"UUID\",\"ido_id\":\"UUID\",\"mask\":\"N\",\"name\":\"UUID\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"TRSC_SEQ_NO\",\"ido_id\":\"TRSC_SEQ_NO\",\"mask\":\"N\",\"name\":\"TRSC_SEQ_NO\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"TRSC_KIND_CD\",\"ido_id\":\"TRSC_KIND_CD\",\"mask\":\"N\",\"name\":\"TRSC_KIND_CD\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"align\":\"RIGHT\",\"encrypt\":\"N\",\"id\":\"CMP_ID\",\"ido_id\":\"CMP_ID\",\"length\":\"0\",\"mask\":\"N\",\"name\":\"컴포넌트ID\",\"padding\":\"0\",\"type\":\"9\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"MASS_DAT_LOG_DAT_TP\",\"ido_id\":\"MASS_DAT_LOG_DAT_TP\",\"mask\":\"N\",\"name\":\"MASS_DAT_LOG_DAT_TP\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"MASS_DAT_LOG_DAT_SEQ\",\"ido_id\":\"MASS_DAT_LOG_DAT_SEQ\",\"mask\":\"N\",\"name\":\"MASS_DAT_LOG_DAT_SEQ\",\"type_ido\":\"NUMBER\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"encrypt\":\"N\",\"id\":\"MASS_DAT_LOG_DAT\",\"ido_id\":\"MASS_DAT_LOG_DAT\",\"mask\":\"N\",\"name\":\"MASS_DAT_LOG_DAT\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
        , JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
        , JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
        , JexDomainUtil.parseIDODataItem("{\"align\":\"LEFT\",\"encrypt\":\"N\",\"id\":\"REG_DT\",\"ido_id\":\"REG_DT\",\"length\":\"0\",\"mask\":\"N\",\"name\":\"등록일시\",\"padding\":\"\",\"type\":\"X\",\"type_ido\":\"VARCHAR\",\"type_imo\":\"FIELD\"}")
    };

    /**
     * Any field that is never set holds the four-character text "null" rather than a null
     * reference, so its getter returns that text; TrDt and TrTm are the exceptions and start as
     * real null.
     */
    private String PrjId = "null";
    private String Uuid = "null";
    private String TrscSeqNo = "null";
    private String TrscKindCd = "null";
    private String CmpId = "null";
    private String MassDatLogDatTp = "null";
    private String MassDatLogDatSeq = "null";
    private String MassDatLogDat = "null";
    private String TrDt = null;
    private String TrTm = null;
    private String RegDt = "null";


    /**
     * Static initializers run in source order, so this line must stay below ITEMS, or
     * loadMethodInfo would be handed a null array.
     */
    private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_MASS_DAT_LOG_C01In.class);
    private String _strTarget = null;


	/**
	 * These are the static counterparts of get_MethodInfo and get_JexDataItems and read the same
	 * class-level map and array, so lookups work before any instance exists.
	 */
	public static JexMethodInfo get_MethodInfoST( String name ) {
		return _methodInfoMap.get(name);
	}
	/**
	 * Returns the shared array itself, the same object every instance's get_JexDataItems returns.
	 */
	public static JexDataItem [ ] get_JexDataItemsST( ) {
		return ITEMS;
	}
    /**
     * 메소드 명에 해당하는 정보 리턴
     * 
     * @param name - 메소드 명
     * @return 메소드명에 해당하는 정보 
     */
	public JexMethodInfo get_MethodInfo( String name ) {
		return _methodInfoMap.get(name);
	}
	/**
	 * No target is set here, so get_Target returns null until set_Target is called.
	 */
	public DJEX_MASS_DAT_LOG_C01In() {
		super();

	}
	
	public String get_Creator() {
		return "test1";
	}

	public String get_Id() {
		return "JEX_MASS_DAT_LOG_C01";
	}

	public String get_Version() {
		return "20120822_141713";
	}

	public String get_PackgeName() {
		return "";
	}

	public JexIDODataItem [] get_JexDataItems() {
		return ITEMS;
	}

	public String getPrjId() {
		return PrjId;
	}

	public String getUuid() {
		return Uuid;
	}

	public String getTrscSeqNo() {
		return TrscSeqNo;
	}

	public String getTrscKindCd() {
		return TrscKindCd;
	}

	public String getCmpId() {
		return CmpId;
	}

	public String getMassDatLogDatTp() {
		return MassDatLogDatTp;
	}

	public String getMassDatLogDatSeq() {
		return MassDatLogDatSeq;
	}

	public String getMassDatLogDat() {
		return MassDatLogDat;
	}

	public String getTrDt() {
		return TrDt;
	}

	public String getTrTm() {
		return TrTm;
	}

	public String getRegDt() {
		return RegDt;
	}

	// -- Setter Methods 
	public void setPrjId( String o ) {
	PrjId = o;
	
	}
	public void setUuid( String o ) {
	Uuid = o;
	
	}
	public void setTrscSeqNo( String o ) {
	TrscSeqNo = o;
	
	}
	public void setTrscKindCd( String o ) {
	TrscKindCd = o;
	
	}
	public void setCmpId( String o ) {
	CmpId = o;
	
	}
	public void setMassDatLogDatTp( String o ) {
	MassDatLogDatTp = o;
	
	}
	public void setMassDatLogDatSeq( String o ) {
	MassDatLogDatSeq = o;
	
	}
	public void setMassDatLogDat( String o ) {
	MassDatLogDat = o;
	
	}
	public void setTrDt( String o ) {
	TrDt = o;
	
	}
	public void setTrTm( String o ) {
	TrTm = o;
	
	}
	public void setRegDt( String o ) {
	RegDt = o;
	
	}

    /**
     * The hint-style comment tags the statement with the same id that get_Id returns; the eleven ?
     * marks follow the column order of ITEMS.
     */
    public String get_SQL() {
        return "Insert /*+ MAP_ID(JEX_MASS_DAT_LOG_C01) */  Into JEX_MASS_DAT_LOG\n    (PRJ_ID,\n     UUID,\n     TRSC_SEQ_NO,\n     TRSC_KIND_CD,\n     CMP_ID,\n     MASS_DAT_LOG_DAT_TP,\n     MASS_DAT_LOG_DAT_SEQ,\n     MASS_DAT_LOG_DAT,\n     TR_DT,\n TR_TM,\n  REG_DT)\nvalues(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }


	public int get_CRUDType() {
		return 1;
	}

	public String get_Name() {
		return "대량 데이터로그";
	}

    /**
     * This class has no constructor that takes a target, so this setter is the only way to give
     * one.
     */
    public void set_Target(String s) {
        _strTarget = s;
    }

    public String get_Target() {
        return this._strTarget;
    }

    /**
     * Passes the call straight to Method.invoke, so any failure reaches the caller as the checked
     * or wrapped exception that invoke raises.
     */
    public void invokeValue(Object target, Method method, Object... value) throws Exception {
        method.invoke(target, value);
    }

    /**
     * Points at the output type, which points back here through its own get_ReverseClass.
     */
    public Class<?> get_ReverseClass() {
        return DJEX_MASS_DAT_LOG_C01Out.class;
    }
    
    public int get_LogType()
    {
        return TYPE_DOMAIN_DATA;
    }

}
