package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Describes one insert into JEX_TRSC_ERR_LOG. It has the same connection and transaction columns
 * as the end log, plus IMG_LOG.
 */
public class DJEX_TRSC_ERR_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG{

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Item order matches the column list in get_SQL, so change both together. IMG_LOG is typed
	 * CLOB here, but its field is a String.
	 */
	private static JexIDODataItem[] ITEMS = {
		/*접속정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		/*거래기본정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"IMG_LOG\",\"id\":\"IMG_LOG\",\"required\":\"false\",\"type_ido\":\"CLOB\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
	};
	
	String PrjId = null;
	String Uuid = null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId = null;
	String ImgLog = null;
	String RegDt = null;
	/**
	 * This must follow ITEMS, since static fields initialise in source order and ITEMS would
	 * otherwise still be null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS,DJEX_TRSC_ERR_LOG_C01In.class);
	/* 대상 데이터베이스 */
	private String _strTarget = null;
	
	/**
	 * The target database stays null until set_Target is called.
	 */
	public DJEX_TRSC_ERR_LOG_C01In(){}
	/**
	 * @param target 대상 데이터베이스
	 */
	public DJEX_TRSC_ERR_LOG_C01In(String target)
	{
		set_Target(target);
	}
	
	/**
	 * Returns null for any field name not among ITEMS.
	 */
	@Override
	public JexMethodInfo get_MethodInfo(String field)
	{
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

	/**
	 * 거래고유 시퀀스 번호 가져오기
	 * @return 거래고유 시퀀스 번호
	 */
	public String getTrscSeqNo() {
		return TrscSeqNo;
	}

	/**
	 * 거래구분 코드 가져오기
	 * @return 거래구분 코드
	 */
	public String getTrscKindCd() {
		return TrscKindCd;
	}

	/**
	 * 컴포넌트 ID 가져오기
	 * @return 컴포넌트 ID
	 */
	public String getCmpId() {
		return CmpId;
	}
	
	/**
	 * 이미지로그 가져오기
	 * @return 이미지로그
	 */
	public String getImgLog() {
		return ImgLog;
	}
	
	/**
	 * 등록 일시 가져오기
	 * @return 등록 일시
	 */
	public String getRegDt() {
		return RegDt;
	}
	
	/**
	 * 프로젝트 ID 설정하기
	 * @param prjId 프로젝트 ID
	 */
	public void setPrjId(String prjId) {
		PrjId = prjId;
	}
	
	/**
	 * uuid 설정하기
	 * @param uuid
	 */
	public void setUuid(String uuid) {
		Uuid = uuid;
	}
	
	/**
	 * 거래고유 시퀀스 번호 설정하기
	 * @param trscSeqNo 거래고유 시퀀스 번호
	 */
	public void setTrscSeqNo(String trscSeqNo) {
		TrscSeqNo = trscSeqNo;
	}

	/**
	 * 거래구분 코드 설정하기
	 * @param trscKindCd 거래구분 코드
	 */
	public void setTrscKindCd(String trscKindCd) {
		TrscKindCd = trscKindCd;
	}

	/**
	 * 컴포넌트 ID 설정하기
	 * @param cmpId 컴포넌트 ID
	 */
	public void setCmpId(String cmpId) {
		CmpId = cmpId;
	}

	/**
	 * 이미지로그 설정하기
	 * @param imgLog 이미지로그
	 */
	public void setImgLog(String imgLog) {
		ImgLog = imgLog;
	}
	
	/**
	 * 등록 일시 설정하기
	 * @param regDt 등록 일시
	 */
	public void setRegDt(String regDt) {
		RegDt = regDt;
	}

	/**
	 * There are 7 columns and 7 placeholders, one for each item.
	 */
	@Override
	public String get_SQL() {
		return "Insert into JEX_TRSC_ERR_LOG (PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, IMG_LOG, REG_DT)\nvalues(?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public String get_Creator() {
		return "devuser";
	}

	
	@Override
	public String get_Id() {
		return "JEX_TRSC_ERR_LOG_C01";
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

	/**
	 * Returns the shared static array itself, so changes made by a caller affect every instance.
	 */
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}

	@Override
	public String get_PackgeName() {
		return "biz.comm";
	}

	/**
	 * Each element of value becomes one argument. The setters take one String each, so exactly one
	 * value is needed, or Method.invoke throws IllegalArgumentException.
	 */
	@Override
	public void invokeValue(Object bean, Method method, Object... value) throws Exception {
		method.invoke(bean, value);
	}

	@Override
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_ERR_LOG_C01Out.class;
	}

	@Override
	public void set_Target(String trg) {
		_strTarget = trg;
	}

	/**
	 * This is the same value as the IO log class; only the end log class returns 2.
	 */
	public int get_LogType() {
		return TYPE_DOMAIN_DATA;
	}

	

}
