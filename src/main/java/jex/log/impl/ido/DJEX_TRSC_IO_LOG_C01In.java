/*
 * Holds one row for the JEX_TRSC_IO_LOG table and supplies the metadata the IDO layer reads to
 * insert it. ITEMS describes eight fields by id and type, and the static method map links each id
 * to this class's accessors. get_SQL gives the matching parameterized insert. Values are plain
 * strings stored through the setters. The target is kept per instance, while ITEMS and the method
 * map are shared by all instances.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_TRSC_IO_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG{

	private static final long	serialVersionUID	= 1L;

	/**
	 * Item order matches the column order in get_SQL. IMG_LOG is declared as CLOB although its
	 * field here is a String.
	 */
	private static JexIDODataItem[] ITEMS = {
		/*접속정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		/*거래기본정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"IO_DV_CD\",\"id\":\"IO_DV_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"IMG_LOG\",\"id\":\"IMG_LOG\",\"required\":\"false\",\"type_ido\":\"CLOB\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};

	/**
	 * Every field starts null, so each getter returns null until its setter is called.
	 */
	String PrjId = null;
	String Uuid = null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId = null;	
	String IoDvCd = null;	
	String ImgLog = null;	
	String RegDt = null;
	/**
	 * This map is built after ITEMS because static initializers run in textual order; moving this
	 * line above ITEMS would pass null to loadMethodInfo.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS,DJEX_TRSC_IO_LOG_C01In.class);
	/* 대상 데이터베이스 */
	private String _strTarget = null;

	/**
	 * Leaves the target null until set_Target is called.
	 */
	public DJEX_TRSC_IO_LOG_C01In(){}
	/**
	 * @param target 대상 데이터베이스
	 */
	public DJEX_TRSC_IO_LOG_C01In(String target)
	{
		set_Target(target);
	}

	@Override
	public JexMethodInfo get_MethodInfo(String field)
	{
		// Looks up by the item id, for example "IO_DV_CD"; an id not in the map gives null.
		return _methodInfoMap.get(field);
	}

	/**
	 * 프로젝트 ID 가져오기
	 * @return 프로젝트 ID
	 */
	public String getPrjId() {
		return PrjId;
	}

	/**
	 * uuid 가져오기
	 */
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

	
	public String getIoDvCd() {
		return IoDvCd;
	}

	
	public String getImgLog() {
		return ImgLog;
	}

	
	public String getRegDt() {
		return RegDt;
	}


	public void setPrjId(String prjId) {
		PrjId = prjId;
	}

	
	public void setUuid(String uuid) {
		Uuid = uuid;
	}

	public void setTrscSeqNo(String trscSeqNo) {
		TrscSeqNo = trscSeqNo;
	}

	
	public void setTrscKindCd(String trscKindCd) {
		TrscKindCd = trscKindCd;
	}

	
	public void setCmpId(String cmpId) {
		CmpId = cmpId;
	}

	
	public void setIoDvCd(String ioDvCd) {
		IoDvCd = ioDvCd;
	}

	
	public void setImgLog(String imgLog) {
		ImgLog = imgLog;
	}

	
	public void setRegDt(String regDt) {
		RegDt = regDt;
	}

	@Override
	public String get_SQL() {
		// Eight placeholders, one per column in the list, in the same order as ITEMS.
		return "insert into JEX_TRSC_IO_LOG \n(PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, IO_DV_CD ,IMG_LOG, REG_DT)" + 
		       "\nvalues(? ,? ,? ,? ,?, ?, ?, ?)";
	}

	@Override
	public String get_Creator() {
		return "devuser";
	}

	@Override
	public String get_Id() {
		return "JEX_TRSC_IO_LOG_C01";
	}

	@Override
	public String get_Version() {
		return "1";
	}

	@Override
	public int get_CRUDType() {
		return 1;
	}

	@Override
	public String get_Target() {
		return _strTarget;
	}

	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}

	@Override
	public String get_PackgeName() {
		return "biz.comm";
	}

	@Override
	public void invokeValue(Object bean, Method method, Object...value) throws Exception{
		// The varargs array is passed whole as the argument list, so its length must equal the
		// method's parameter count, which is one for each setter here. Exceptions thrown by the
		// setter arrive wrapped in InvocationTargetException.
		method.invoke(bean, value);
	}

	@Override
	public Class<?> get_ReverseClass() {
		// Names the output type paired with this input type.
		return DJEX_TRSC_IO_LOG_C01Out.class;
	}

	@Override
	public void set_Target(String trg) {
		_strTarget = trg;
	}

	public int get_LogType() {
		// Reports the data log type from IJEX_IDO_LOG, the same as the error log class, rather
		// than the end log type.
		return TYPE_DOMAIN_DATA;
	}




}
