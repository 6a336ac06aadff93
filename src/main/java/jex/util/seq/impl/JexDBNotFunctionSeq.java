package jex.util.seq.impl;

import java.util.Map;

import jex.data.ido.JexIDOData;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.seq.JexSequence;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_C01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_C01Out;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01Out;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_U01In;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_U01Out;

/**
 * 시퀀스 번호 매기는기법에 대해서 일정표를 제공한다.
 *               DECLARE SEQ_COUNT INT
 *               BEGIN
 *                  SELECT NVL(SEQ_MAX, 0)
 *                    INTO SEQ_COUNT
 *                    FROM TEST_SEQ_TABLE
 *                   WHERE SEQ_KEY = ID_PARAM;
 *                  IF SEQ_COUNT = 0 THEN
 *                     INSERT TEST_SEQ_TABLE(SEQ_KEY, SEQ_MAX)
 *                     VALUES(ID_PARAM, 1);
 *                     SEQ_COUNT := 1;
 *                  ELSE
 *                     UPDATE TEST_SEQ_TABLE
 *                        SET SEQ_MAX   = SEQ_MAX  + 1
 *                      WHERE SEQ_KEY   = ID_PARAM
 *                     RETURNING SEQ_MAX INTO SEQ_COUNT;
 *                  END F;
 *                  RETURN SEQ_COUNT;
 *              END;
 *  
 *              변에 두가지 조건에 대해서 처리가 가능하다.
 *              1. Key 정보가 존재할 경우는 Key 에 대해서만.
 *              2. getSeq(String subKey) - subKey 정보 : 조건.
 *              
 *         읽어오고 처리하는 기능에 대해서 기간정보를 포함할 수도 있지만. 만약, 대량의 쿼리에 대해서
 *         을 쓴다면 길이를 3자리, 기간이 포함된다면 길이를 5자라믄로 설정해서 잘 관리를 해야만 한다.
 *         DB 데이터 작업이 어려운 사항이기 때문이다.
 *         
 *         DB 작업시 기존 데이터베이스 작업을 재사용 하기 위해서 JexIDOData 를 사용하해서 
 *         처리한다.
 * 
 * 
 */
public class JexDBNotFunctionSeq extends JexSequence
{
	
	private String _strPvdate = null;
	
	/**
	 * 최상위 생성자
	 * @param id      id 정보
	 * @param resouce target 대상 데이터
	 */
	public JexDBNotFunctionSeq(String id, final String resouce, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resouce, length, max, startSeq, att);
		if (getAttribute() != null) 
		{
			if (!StringUtil.isBlank(getAttribute().get("pvdate"))) 
			{
				_strPvdate = getAttribute().get("pvdate");
			}
		}
		
	}
	
	/**
	 * 타겟정보에 대한 정보.
	 */
	public String getTarget() 
	{
		return getResource();
	}

	/**
	 * nextSequence 정보를 반환합니다.
	 * @return 순차적 증가 시퀀스.
	 */
	public int getSeq()
	{
		// A null sub-id uses the bare id as the counter key.
		return getSeq(null);
	}

	/**
	 * nextSequence 정보를 반환합니다.
	 * @return 순차적 증가 시퀀스.
	 */
	public synchronized int getSeq(String subId)
	{
		JexConnection con = null;
		try 
		{
			con = JexSystemConnectionManager.createSystemConnection();
			con.beginTransaction();
			
			String strId = getId();
			if (!StringUtil.isBlank(subId)) 
			{
				strId = strId + "_" + subId;
			}
			// preSeq, the read and write, and postSeq all run on one connection inside one
			// transaction, which is ended in finally.
			preSeq(con); 
			int nResult = getSeq(strId, con);
			postSeq(con);
			return nResult;
		}catch (Throwable t) 
		{
			throw JexExceptionManager.toJexRuntimeException(t);
		}finally 
		{
			if (con != null) 
			{
				try {
					// endTransaction is called on both the success and the failure path; its
					// effect in each case depends on the connection.
					con.endTransaction();
				} catch (Exception e) {/* ignore */}
				try {
					con.close();
				} catch (Exception e) {/* ignore */}
			}
		}
	}
	
	
	/**
	 * 키정보에 대해 select 를 하기전에 전처
	 * 작업을 수행한다.
	 * 
	 * @exception JexException 에러시 발생 예외상황.
	 */
	protected void preSeq(JexConnection conn) throws JexException
	{
		
	}
	
	/**
	 * 키 정보에 대해 update, insert 작업 이후 동작할 작업을 수행한다.
	 * 
	 * @exception JexException 에러처리.
	 */
	protected void postSeq(JexConnection conn) throws JexException
	{
		
	}
	
	/**
	 * 데이터 정보를 반환합니다. 
	 * @param  id    시퀀스 키 정보
	 * @return     결과값 반환.
	 */
	protected int getSeq(final String id, final JexConnection con) throws Throwable
	{
		String strNogtDt = null; //       DATE     Y
		if (!StringUtil.isBlank(_strPvdate)) 
		{
			// Counters are kept per id and per date. With the default YYYYMMDD pattern, every day
			// starts again from startSeq.
			strNogtDt = DateTime.getInstance().getDate(_strPvdate);
		}else 
		{
			strNogtDt = DateTime.getInstance().getDate("YYYYMMDD");
		}
		
		//=============================================================== 저장데이터 유무.
		final DJEX_NOGT_MGNT_R01In idoIn1 = (DJEX_NOGT_MGNT_R01In) createIDO(DJEX_NOGT_MGNT_R01In.class, getTarget());
		idoIn1.setNogtId(id);
		idoIn1.setNogtDt(strNogtDt);
		final DJEX_NOGT_MGNT_R01Out idoOut1 = (DJEX_NOGT_MGNT_R01Out) con.execute(idoIn1);
		if (JexDomainUtil.isError(idoOut1)) 
		{
			Throwable t = JexDomainUtil.getErrorTrace(idoOut1);
			if (t != null) 
			{
				throw t;
			}else 
			{
				throw new JexRuntimeException(JexDomainUtil.getErrorCode(idoOut1));
			}
		}
		
		//=============================================================== 데이터가 없는 경우.
		int nCount = 0;
		// No row for this id and date: a new row is inserted with the start value, and that start
		// value is returned.
		if (JexDomainUtil.getResultCount(idoOut1) < 1) 
		{
			//-------------------------------------------------- CHECK COUNT 값 초기값 설정.
			nCount = getStartSeq();
			
			//-------------------------------------------------- BEGIN 저장데이터 없음.
			DJEX_NOGT_MGNT_C01In idoIn2 = (DJEX_NOGT_MGNT_C01In) createIDO(DJEX_NOGT_MGNT_C01In.class, getTarget());
			idoIn2.setNogtId(id);
			idoIn2.setNogtDt(strNogtDt);          //       DATE     Y
			idoIn2.setNogtTm(DateTime.getInstance().getSysDate("hh24miss"));          //       CHAR     Y
			idoIn2.setNogtSeqNo(String.valueOf(nCount));      //       TINYINT  Y
			DJEX_NOGT_MGNT_C01Out idoOut2 =  (DJEX_NOGT_MGNT_C01Out) con.execute(idoIn2);
			if (JexDomainUtil.isError(idoOut2)) 
			{
				Throwable t = JexDomainUtil.getErrorTrace(idoOut2);
				if (t != null) 
				{
					throw t;
				}else 
				{
					throw new JexRuntimeException(JexDomainUtil.getErrorCode(idoOut2));
				}
			}
			//-------------------------------------------------- END
		}else 
		{//=========================================================== 데이터가 저장된 경우.
			// The stored number plus one is written back. The max value is never checked here, so
			// this counter does not wrap.
			nCount = JexUtil.toInt(idoOut1.getNogtSeqNo()) + 1;
			
			//-------------------------------------------------- BEGIN 저장데이터 UPDATE.
			DJEX_NOGT_MGNT_U01In idoIn3 = (DJEX_NOGT_MGNT_U01In) createIDO(DJEX_NOGT_MGNT_U01In.class, getTarget());
			idoIn3.setNogtId(id);
			idoIn3.setNogtDt(strNogtDt);          //       DATE     Y
			idoIn3.setNogtSeqNo(String.valueOf(nCount));      //       TINYINT  Y
			idoIn3.setNogtTm(DateTime.getInstance().getSysDate("hh24miss"));          //       CHAR     Y
			DJEX_NOGT_MGNT_U01Out idoOut3 = (DJEX_NOGT_MGNT_U01Out) con.execute(idoIn3);
			if (JexDomainUtil.isError(idoOut3)) 
			{
				Throwable t = JexDomainUtil.getErrorTrace(idoOut3);
				if (t != null) {
					throw t;
				}else {
					throw new JexRuntimeException(JexDomainUtil.getErrorCode(idoOut3));
				}
			}
			//-------------------------------------------------- END    저장데이터 UPDATE.
		}
		
		return nCount;
	}
	
	/**
	 * Default IDO 생성.
	 */
	protected JexIDOData createIDO(Class<?> idoClass, final String target) 
	{
		final JexIDOData result = (JexIDOData) JexSystem.createJexData(idoClass.getName());
		result.set_Target(target);
		return result;
	}
}
