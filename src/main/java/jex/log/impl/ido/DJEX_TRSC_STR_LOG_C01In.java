/*
 * Describes one insert row for the JEX_TRSC_STR_LOG table as a data object for the IDO logging
 * layer. A static table of fourteen string item descriptors, parsed from JSON, is combined with
 * this class to build a reflection map, which get_MethodInfo looks up by method name. The insert
 * statement is built once through LogUtil.loadSQL and cached for every instance, while the target
 * string is kept per instance. Fixed metadata methods report the ID, package, CRUD type, the
 * matching output class, and that this is a domain-start log record.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.log.impl.LogUtil;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_TRSC_STR_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds fourteen items, each an optional string with length 0 and no encryption, listed in the
	 * same order as the column list in get_SQL, from PRJ_ID first to REG_DT last. This array must
	 * stay declared above _methodInfoMap, because static fields initialize in textual order and
	 * that map is built from this array.
	 */
	private static JexIDODataItem[] ITEMS = LogUtil.loadDataItem(new JexIDODataItem[]{JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_NM\",\"id\":\"CMP_NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"BIZ_UUID\",\"id\":\"BIZ_UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"LGIN_UUID\",\"id\":\"LGIN_UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"SVC_ID\",\"id\":\"SVC_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"USR_ID\",\"id\":\"USR_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"USR_IP\",\"id\":\"USR_IP\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")});
	/**
	 * Shared by every instance and filled lazily by get_SQL; null means the statement has not been
	 * built yet.
	 */
	private static String _strSQL = null;

	/**
	 * Each value starts as null and changes only through its setter, or reflectively through
	 * invokeValue.
	 */
	String PrjId = null;
	String Uuid = null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId = null;
	String CmpNm = null;
	String BizUuid = null;
	String LginUuid = null;
	String ComItem1 = null;
	String ComItem2 = null;
	String ComItem3 = null;
	String ComItem4 = null;
	String ComItem5 = null;
	String ComItem6 = null;
	String ComItem7 = null;
	String ComItem8 = null;
	String ComItem9 = null;
	String ComItem10 = null;
	String TrDt = null;
	String TrTm = null;
	String SvcId = null;
	String UsrId = null;
	String UsrIp = null;
	String RegDt = null;

	/**
	 * Built once at class load from ITEMS and this class; get_MethodInfo reads it, so a method
	 * name the map does not hold yields null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_TRSC_STR_LOG_C01In.class);


	/**
	 * Leaves the target null and does not touch the shared SQL cache.
	 */
	public DJEX_TRSC_STR_LOG_C01In()
	{
	}

	/**
	 * Records the target first, then calls get_SQL only for its side effect, so the shared
	 * statement exists before this record is used.
	 */
	public DJEX_TRSC_STR_LOG_C01In(String target)
	{
		set_Target(target);
		get_SQL();
	}

	public JexMethodInfo get_MethodInfo(String strMethodName)
	{
		return _methodInfoMap.get(strMethodName);
	}

	/**
	 * Plain getters; any value that was never set comes back as null.
	 */
	public String getPrjId() 
    {
      return PrjId;
    }
	public String getUuid() 
    {
      return Uuid;
    }
	public String getTrscSeqNo() 
    {
      return TrscSeqNo;
    }
	public String getTrscKindCd() 
    {
      return TrscKindCd;
    }
	public String getCmpId() 
    {
      return CmpId;
    }
	public String getCmpNm() 
    {
      return CmpNm;
    }
	public String getBizUuid() 
    {
      return BizUuid;
    }
	public String getLginUuid() 
    {
      return LginUuid;
    }
	public String getComItem1() 
    {
      return ComItem1;
    }
	public String getComItem2() 
    {
      return ComItem2;
    }
	public String getComItem3() 
    {
      return ComItem3;
    }
	public String getComItem4() 
    {
      return ComItem4;
    }
	public String getComItem5() 
    {
      return ComItem5;
    }
	public String getComItem6() 
    {
      return ComItem6;
    }
	public String getComItem7() 
    {
      return ComItem7;
    }
	public String getComItem8() 
    {
      return ComItem8;
    }
	public String getComItem9() 
    {
      return ComItem9;
    }
	public String getComItem10() 
    {
      return ComItem10;
    }
	public String getTrDt() 
    {
      return TrDt;
    }
	public String getTrTm() 
    {
      return TrTm;
    }
	public String getSvcId() 
    {
      return SvcId;
    }
	public String getUsrId() 
    {
      return UsrId;
    }
	public String getUsrIp() 
    {
      return UsrIp;
    }
	public String getRegDt() 
    {
      return RegDt;
    }

	/**
	 * Plain setters with no checks, so null or empty values are stored exactly as given.
	 */
	public void setPrjId(String value)
	{
		PrjId = value;
	}
	public void setUuid(String value)
	{
		Uuid = value;
	}
	public void setTrscSeqNo(String value)
	{
		TrscSeqNo = value;
	}
	public void setTrscKindCd(String value)
	{
		TrscKindCd = value;
	}
	public void setCmpId(String value)
	{
		CmpId = value;
	}
	public void setCmpNm(String value)
	{
		CmpNm = value;
	}
	public void setBizUuid(String value)
	{
		BizUuid = value;
	}
	public void setLginUuid(String value)
	{
		LginUuid = value;
	}
	public void setComItem1(String value)
	{
		ComItem1 = value;
	}
	public void setComItem2(String value)
	{
		ComItem2 = value;
	}
	public void setComItem3(String value)
	{
		ComItem3 = value;
	}
	public void setComItem4(String value)
	{
		ComItem4 = value;
	}
	public void setComItem5(String value)
	{
		ComItem5 = value;
	}
	public void setComItem6(String value)
	{
		ComItem6 = value;
	}
	public void setComItem7(String value)
	{
		ComItem7 = value;
	}
	public void setComItem8(String value)
	{
		ComItem8 = value;
	}
	public void setComItem9(String value)
	{
		ComItem9 = value;
	}
	public void setComItem10(String value)
	{
		ComItem10 = value;
	}
	public void setTrDt(String value)
	{
		TrDt = value;
	}
	public void setTrTm(String value)
	{
		TrTm = value;
	}
	public void setSvcId(String value)
	{
		SvcId = value;
	}
	public void setUsrId(String value)
	{
		UsrId = value;
	}
	public void setUsrIp(String value)
	{
		UsrIp = value;
	}
	public void setRegDt(String value)
	{
		RegDt = value;
	}

	/**
	 * On the first call, the statement text goes through LogUtil.loadSQL; it has fourteen
	 * placeholders, with the %EXT_FIELD% marker right after the last column and the
	 * %EXT_FIELD_VALUES% marker right after the last placeholder. Later calls from any instance
	 * return the cached result.
	 */
	public String get_SQL()
	{
		if(_strSQL == null) 
		{
			_strSQL = LogUtil.loadSQL("Insert into JEX_TRSC_STR_LOG \n(PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, CMP_NM, BIZ_UUID, LGIN_UUID, TR_DT, TR_TM, SVC_ID, USR_ID, USR_IP, REG_DT%EXT_FIELD%)\nValues(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?%EXT_FIELD_VALUES%)");
		}
		return _strSQL;
	}

	public JexIDODataItem[] get_JexDataItems()
	{
		return ITEMS;
	}

	/**
	 * Names the output-side class paired with this input class.
	 */
	public Class<?> get_ReverseClass()
	{
		return DJEX_TRSC_STR_LOG_C01Out.class;
	}

	public String get_Id()
	{
		return "JEX_TRSC_STR_LOG_C01";
	}

	public String get_PackgeName()
	{
		return "biz.comm";
	}

	public String get_Creator()
	{
		return "devuser";
	}

	public String get_Version()
	{
		return "1";
	}

	/**
	 * Fixed code 1 for this record's CRUD type.
	 */
	public int get_CRUDType()
	{
		return 1;
	}

	/**
	 * The varargs array is handed straight to Method.invoke, so each element becomes one argument;
	 * exceptions from the reflective call propagate to the caller.
	 */
	public void invokeValue(Object target, java.lang.reflect.Method method, Object... value) throws Exception 
	{
		method.invoke(target, value);
	}

	/**
	 * Always the domain-start type, which is 0 in IJEX_IDO_LOG.
	 */
	public int get_LogType()
	{
		return TYPE_DOMAIN_START;
	}	

	/**
	 * Kept per instance, unlike the shared SQL; null until set_Target is called.
	 */
	private String _strTarget = null;
	public void set_Target(String strTarget)
	{
		_strTarget = strTarget;
	}

	public String get_Target()
	{
		return _strTarget;
	}
}
