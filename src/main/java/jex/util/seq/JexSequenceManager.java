package jex.util.seq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.seq.impl.JexDBDefaultSeq;
import jex.util.seq.impl.JexDBInfoMixSEQ;
import jex.util.seq.impl.JexDBNotFunctionDB2Seq;
import jex.util.seq.impl.JexDBNotFunctionSeq;
import jex.util.seq.impl.JexFileSeq;
import jex.util.seq.impl.JexMemorySeq;

/**
 * Jex Sequence Manager 입니다. <br>
 * 다양한 저장방식을 가지고 unique value 값을 반환합니다.<br>
 * 시스템에서 사용될수있는 모든 sequence 정보가 포함되며<br>
 * 통합관리하게되어 관리비용을 최소화하게 됩니다. <br>
 * <br>
 * <pre>
 * 환경설정 예시 :: 
 * &lt;sequence&gt;
 * 		&lt;seq1 type="memory" length='5'/&gt;	&lt;!-- java memory 영역. --&gt;
 * 		&lt;seq2 type="file" length='7'/&gt;   &lt;!-- 파일 기록 방식. --&gt;
 * 		&lt;seq3 type="db" length='10'/&gt;    &lt;!-- database sequence 방식. --&gt;
 * 		&lt;seq4 type="dbnf" length='10' resource='db1 or db2 ...'/&gt;	  &lt;!-- database sequence 어댑터 방식. --&gt;
 * &lt;/sequence&gt;
 * </pre>
 */
public class JexSequenceManager  
{
	private final static JexLogger LOG    = JexLogFactory.getLogger(JexSequenceManager.class);
	private static String KEY_JEX_SEQUENCE = "sequence";
	/**
	 * The instance is built eagerly when the class loads, so the configuration is read once and
	 * the pool is never reloaded after that.
	 */
	private static JexSequenceManager _instance = new JexSequenceManager();
	private Map<String, JexSequence> _pool = new HashMap();
	
	/**
	 * 초기화 구성을 합니다.
	 * root Context 정보를 parsing 하여 sequence 정보를 구성하게 됩니다.
	 */
	private JexSequenceManager() 
	{
		initiation();
	}
	
	/**
	 * 설정된 sequence 정보를 읽어 type 별 Sequence 객체를 생성하고 pool 에 등록합니다.
	 */
	private void initiation() 
	{
		final List<String> list  = JexSystemConfig.keys(KEY_JEX_SEQUENCE);
		// With no sequence section, the pool stays empty and every getSeq(id) call throws.
		if (list == null) return ;
		final Iterator<String> ite = list.iterator();
		String strKey             = null;
		String strLength          = null;
		String strMax             = null;
		String strType            = null;
		String strVander          = null;
		String strResouce         = null;
		String strStartSeq        = null;
		int nCount                = 0;
		JexSequence seq           = null;
		
		if (LOG.isDebug() && !ite.hasNext())
		{
			LOG.debug("JexSequenceManager :: 정의된 Seq 가 없습니다.");
		}
		
		while (ite.hasNext()) 
		{
			strKey = ite.next();	
			
			// Sequence number 증가데이터.
			nCount++;
			
			// Sequence 형식 정의.
			strType = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "type");
			strVander = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "vander");
			
			if (LOG.isDebug()) 
			{
				LOG.debug("JexSequenceManager :: " +  strKey + "::" + strType);
			}
			
			// Entries without a type or a length are logged and skipped rather than stopping
			// startup.
			if (StringUtil.isBlank(strType)) 
			{
				LOG.fatal(nCount + " 번째 Sequence 정보에 type 이 선언되지 않았습니다."); 
				continue;
			}
			
			// 데이터 Length 설정.
			strLength= JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "length");
			if (StringUtil.isBlank(strLength)) 
			{
				LOG.fatal(nCount + " 번째 Sequence 정보에 length 가 선언되지 않았습니다.");  
				continue;
			}
			
			// 데이터 resource 설정.
			strResouce = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "resource");
			
			// 데이터 최대값 설정.
			strMax     = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "max");
			
			// 데이터 시작값 설정.
			strStartSeq= JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "startSeq");
			
			// 추가 속성값.
			Map<String, String> att = JexSystemConfig.getAttributes(KEY_JEX_SEQUENCE + "/" + strKey);
			
			// 설정을 바탕으로 Sequence 객체 생성.
			if ("memory".equalsIgnoreCase(strType)) 
			{
				// A missing startSeq defaults to 1. A missing or unparsable max is passed on, and
				// the JexSequence constructor derives the limit from length when it is below 1.
				seq = new JexMemorySeq(
						strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
						StringUtil.toInt(strStartSeq, 1), att);
			}else if ("file".equalsIgnoreCase(strType)) 
			{
				seq = 	new JexFileSeq(
						strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
						StringUtil.toInt(strStartSeq, 1), att);
			}else if ("database".equalsIgnoreCase(strType) || "db".equalsIgnoreCase(strType)) 
			{
				seq = new JexDBDefaultSeq(
						strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
						StringUtil.toInt(strStartSeq, 1), att);
			}else if ("databasenf".equalsIgnoreCase(strType) ||"dbnf".equalsIgnoreCase(strType)) 
			{
				// The vander attribute is read only for dbnf types; any other value, or none,
				// selects the generic implementation.
				if ("infomix".equalsIgnoreCase(strVander)) {
					seq = new JexDBInfoMixSEQ(
							strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
							StringUtil.toInt(strStartSeq, 1), att);
				}else if ("db2".equalsIgnoreCase(strVander)) {
					seq = new JexDBNotFunctionDB2Seq(
							strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
							StringUtil.toInt(strStartSeq, 1), att);
				}else {
					seq = new JexDBNotFunctionSeq(
							strKey, strResouce, StringUtil.toInt(strLength), StringUtil.toInt(strMax),
							StringUtil.toInt(strStartSeq, 1), att);
				};
			}else 
			{
				LOG.fatal(nCount + " 번째 Sequence 정보에 type 을 알수가 없습니다.[" + strType + "]");
				continue;
			}
			LOG.debug("JexSequenceManager put :: " + seq.getId() + "::" + seq);
			// The pool is keyed by the configuration key, so each key holds exactly one sequence.
			_pool.put(seq.getId(), seq);
		}
		
		if (LOG.isDebug()) 
		{
			LOG.debug("JexSequenceManager :: " + _pool);
		}
	}
	
	/**
	 * 시퀀스를 반환합니다. <br>
	 * id 가 동일한 사용자 시퀀스를 반환합니다.
	 * @param id
	 * @return
	 */
	static public JexSequence getSeq(final String id)
	{
		final JexSequence seq = _instance._pool.get(id);
		if (seq == null) 
		{
			// An unknown id throws instead of returning null; call hasSeq first when the id may be
			// absent.
			throw new JexResourceNotFoundException("JEXR0000002", id);
		}
		return seq;
	}
	
	/**
	 * 해당시퀀스가 존재하는지 여부
	 * @param id
	 * @return
	 */
	static public boolean hasSeq(final String id) 
	{
		final JexSequence seq = _instance._pool.get(id);
		if (seq != null) return true;
		return false;
	}
	
}
