package jex.util.seq.impl;

import java.util.Map;

import jex.exception.JexException;
import jex.resource.cci.JexConnection;
import jex.util.seq.impl.ido.DDummyIn;

/**
 * infomix 데이터베이스 인경우. 별도의 lock 을 설정함.
 * 
 *
 */
public class JexDBInfoMixSEQ extends JexDBNotFunctionSeq
{

	/**
	 * 최상위 생성자
	 * @param id      id 정보
	 * @param resouce target 대상 데이터
	 */
	public JexDBInfoMixSEQ(String id, final String resouce, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resouce, length, max, startSeq, att);
	}

	/**
	 * 키정보에 대해 select 를 하기전에 전처
	 * 작업을 수행한다.
	 * 
	 * @exception JexException 에러시 발생 예외상황.
	 */
	protected void preSeq(JexConnection conn) throws JexException
	{
		DDummyIn dummyIn = new DDummyIn(getTarget());
		// Makes lock waits time out after 100 seconds instead of failing at once, so concurrent
		// callers queue on the counter row.
		dummyIn.set_SQL("SET LOCK MODE TO WAIT 100");
		conn.execute(dummyIn);
	}

	/**
	 * 키 정보에 대해 update, insert 작업 이후 동작할 작업을 수행한다.
	 * 
	 * @exception JexException 에러처리.
	 */
	protected void postSeq(JexConnection conn) throws JexException
	{

	}

}
