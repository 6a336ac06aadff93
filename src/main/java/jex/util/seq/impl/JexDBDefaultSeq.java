/*
 * Issues sequence numbers by executing a DJex_NGMG_P_A_FIn request object on a system connection
 * and reading the number from the returned out object. One request object per key is cached in
 * _pools. The plain id is stored under the fixed DEFAULT key, and each id_subId entry is created
 * on first use. Before every call, the optional pvdate and pvtime attribute patterns are resolved
 * into the request's date and time fields. Error results become runtime exceptions, and the
 * connection is closed in all cases.
 */
package jex.util.seq.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexRuntimeException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.seq.JexSequence;
import jex.util.seq.impl.ido.DJex_NGMG_P_A_FIn;
import jex.util.seq.impl.ido.DJex_NGMG_P_A_FOut;

/**
 * Jex 기본 DB 데이터 저장방식.
 * #NGMG_P_A_F 테이블을 사용한다.
 * MSSQL 에서 단일 Application 에서만 사용가능함.
 * 전문형태로 접근하는 부분이 진행됨.
 *
 */
public class JexDBDefaultSeq extends JexSequence
{
	private static final String DEFAULT = "__DEFAULT__";
	
	private String _strPvdate = null;
	private String _strPvtime = null;
	
	/**
	 * Cached request objects are reused across calls, so the date and time fields are rewritten on
	 * each call before executing.
	 */
	private ConcurrentHashMap<String, DJex_NGMG_P_A_FIn> _pools = new ConcurrentHashMap();
	
	/**
	 * 생성자
	 * @param id 아이디
	 * @param length 자리수
	 * @param max 최대값
	 */
	public JexDBDefaultSeq(String id, String resouce, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resouce, length, max, startSeq, att);
		
		if (getAttribute() != null) {
			if (!StringUtil.isBlank(getAttribute().get("pvdate")))
			{
				_strPvdate = getAttribute().get("pvdate");
			}
			if (!StringUtil.isBlank(getAttribute().get("pvtime"))) 
			{
				_strPvtime = getAttribute().get("pvtime");
			}
		}
		DJex_NGMG_P_A_FIn dbin = new DJex_NGMG_P_A_FIn(getResource());
		dbin.setNogtId(getId());
		_pools.put(DEFAULT, dbin);
		
	}
	
	/**
	 * 데이터 시퀀스를 반환합니다.
	 * @param dbin
	 * @return
	 */
	private int getSeq(DJex_NGMG_P_A_FIn dbin) 
	{
		JexConnection con = null;
		try 
		{
			// The date and time are recomputed on every call. When no pattern is configured, they
			// are explicitly set to null.
			if (!StringUtil.isBlank(_strPvdate)) 
			{
				dbin.setNogtDt(DateTime.getInstance().getDate(_strPvdate));
			}else 
			{
				dbin.setNogtDt(null);
			}
			
			if (!StringUtil.isBlank(_strPvtime)) 
			{
				dbin.setNogtTm(DateTime.getInstance().getDate(_strPvtime));
			}else
			{
				dbin.setNogtTm(null);
			}
			
			con  = JexSystemConnectionManager.createSystemConnection();
			DJex_NGMG_P_A_FOut out = (DJex_NGMG_P_A_FOut) con.execute(dbin);
			// An error result throws its recorded trace if one exists, otherwise a
			// JexRuntimeException carrying its error code. The catch below converts either one
			// through JexExceptionManager.
			if (JexDomainUtil.isError(out)) 
			{
				Throwable t = JexDomainUtil.getErrorTrace(out);
				if (t != null) 
				{
					throw t;
				}else 
				{
					throw new JexRuntimeException(JexDomainUtil.getErrorCode(out));
				}
			}
			
			return StringUtil.toInt(out.getNogtSeq());
		}catch (Throwable e) 
		{
			throw JexExceptionManager.toJexRuntimeException(e);
		}finally 
		{
			if (con != null) 
				try {con.close();} catch (Exception e) {  }
		}
	}
	
	/**
	 * @see jex.util.seq.JexSequence#getSeq()
	 */
	public int getSeq()
	{
		return getSeq(_pools.get(DEFAULT));
	}

	/**
	 * @see jex.util.seq.JexSequence#getSeq(java.lang.String)
	 */
	public int getSeq(String subId) 
	{
		// Sub-sequences are keyed as id_subId, and the same string is sent as the request id. For
		// example, id ORD and subId A give ORD_A, and a null subId gives ORD_null.
		String strId = getId() + "_" + subId;
		DJex_NGMG_P_A_FIn dbin = _pools.get(strId);
		if (dbin == null) 
		{
			dbin = new DJex_NGMG_P_A_FIn(getResource());
			dbin.setNogtId(strId);
			
			_pools.put(strId, dbin);
		}
		return getSeq(dbin);
	}

}
