package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Describes one insert into JEX_TRSC_END_LOG: its column items, the statement, and the Out class
 * returned as its reverse class.
 */
public class DJEX_TRSC_END_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG{

	private static final long	serialVersionUID	= 1L;

	/**
	 * These items are in the same order as the column list and placeholders in get_SQL. Add or
	 * move a column in both places together.
	 */
	private static JexIDODataItem[] ITEMS = {
		/*접속정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		/*거래기본정보*/
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"RSPS_CD\",\"id\":\"RSPS_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_NORM_YN\",\"id\":\"TRSC_NORM_YN\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),	
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"ACHV_DRTM\",\"id\":\"ACHV_DRTM\",\"required\":\"false\",\"type_ido\":\"Long\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
	};
	
	String PrjId = null;
	String Uuid = null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId = null;
	String RspsCd = null;
	String TrscNormYn = null;
	String TrDt = null;
	String TrTm = null;
	/**
	 * Unlike the other fields, this one starts at "0", so a row whose duration is never set
	 * carries 0 rather than null. It stays a String even though its item is typed Long.
	 */
	String AchvDrtm = "0";
	String RegDt = null;
	/**
	 * This must stay below ITEMS. Static fields initialise in source order, so above it ITEMS
	 * would still be null when passed here.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS,DJEX_TRSC_END_LOG_C01In.class);
	/* 대상 데이터베이스 */
	private String _strTarget = null;
	
	/**
	 * The target database stays null until set_Target is called.
	 */
	public DJEX_TRSC_END_LOG_C01In(){}
	/**
	 * @param target 대상 데이터베이스
	 */
	public DJEX_TRSC_END_LOG_C01In(String target)
	{
		set_Target(target);
	}
	
	/**
	 * Returns null for a field name that is not among ITEMS.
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
	 * 응답 코드 가져오기
	 * @return 응답 코드
	 */
	public String getRspsCd() {
		return RspsCd;
	}

	/**
	 * 거래 정상 여부 가져오기
	 * @return 거래 정상 여부
	 */
	public String getTrscNormYn() {
		return TrscNormYn;
	}

	/**
	 * 거래 일자 가져오기
	 * @return 거래 일자
	 */
	public String getTrDt() {
		return TrDt;
	}
	
	/**
	 * 거래 시간 가져오기
	 * @return 거래 시간
	 */
	public String getTrTm() {
		return TrTm;
	}
	
	/**
	 * 성취시간 가져오기
	 * @return 성취시간
	 */
	public String getAchvDrtm() {
		return AchvDrtm;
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
	 * 응답 코드 설정하기
	 * @param rspsCd 응답 코드
	 */
	public void setRspsCd(String rspsCd) {
		RspsCd = rspsCd;
	}
	
	/**
	 * 거래 정상 여부 설정하기
	 * @param trscNormYn 거래 정상 여부
	 */
	public void setTrscNormYn(String trscNormYn) {
		TrscNormYn = trscNormYn;
	}
	
	/**
	 * 거래 일자 설정하기
	 * @param trDt 거래 일자
	 */
	public void setTrDt(String trDt) {
		TrDt = trDt;
	}
	
	/**
	 * 거래 시간 설정하기
	 * @param trTm 거래 시간
	 */
	public void setTrTm(String trTm) {
		TrTm = trTm;
	}

	/**
	 * 성취 시간 설정하기
	 * @param achvDrtm 성취 시간
	 */
	public void setAchvDrtm(String achvDrtm) {
		AchvDrtm = achvDrtm;
	}
	
	/**
	 * 등록 일시 설정하기
	 * @param regDt 등록 일시
	 */
	public void setRegDt(String regDt) {
		RegDt = regDt;
	}

	/**
	 * There are 11 columns and 11 placeholders, one for each entry in ITEMS.
	 */
	@Override
	public String get_SQL() {
		return "Insert into JEX_TRSC_END_LOG (PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, RSPS_CD, TRSC_NORM_YN, TR_DT, TR_TM, ACHV_DRTM, REG_DT)\nvalues(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public String get_Creator() {
		return "devuser";
	}
	
	@Override
	public String get_Id() {
		return "JEX_TRSC_END_LOG_C01";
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
	 * Returns the shared static array itself, so a caller that changes it changes it for every
	 * instance.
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
	 * Each element of value becomes one argument to the method. The setters here each take one
	 * String, so exactly one value is needed; any other count makes Method.invoke throw
	 * IllegalArgumentException.
	 */
	@Override
	public void invokeValue(Object bean, Method method, Object... value) throws Exception {
		method.invoke(bean, value);
	}

	@Override
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_END_LOG_C01Out.class;
	}

	@Override
	public void set_Target(String trg) {
		_strTarget = trg;
	}

	/**
	 * Returns 2, while the error and IO log classes return 1.
	 */
	public int get_LogType() {
		return TYPE_DOMAIN_END;
	}

	

}
