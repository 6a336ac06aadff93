package jex.util.seq.impl;

import java.util.Map;

import jex.data.ido.JexIDOData;
import jex.sys.JexSystem;
import jex.util.seq.impl.ido.DJEX_NOGT_MGNT_R01In;

/**
 * DB2 용 DB 형식.
 * 조회 SQL 뒤에 with rs 를 붙인다.
 *
 */
public class JexDBNotFunctionDB2Seq extends JexDBNotFunctionSeq
{

	/**
	 * 최상위 생성자
	 * @param id       id 정보
	 * @param resource target 대상 데이터
	 */
	public JexDBNotFunctionDB2Seq(String id, final String resource, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resource, length, max, startSeq, att);
	}
	
	/**
	 * Default IDO 생성.
	 */
	protected JexIDOData createIDO(Class<?> idoClass, final String target) 
	{
		final JexIDOData result = (JexIDOData) JexSystem.createJexData(idoClass.getName());
		result.set_Target(target);
		// Only the read query gets " with rs" appended; the insert and update queries stay
		// unchanged.
		if (result instanceof DJEX_NOGT_MGNT_R01In) 
		{
			DJEX_NOGT_MGNT_R01In in = (DJEX_NOGT_MGNT_R01In) result;
			in.set_SQL(in.get_SQL() + " with rs");
		}
		return result;
	}
	
}
