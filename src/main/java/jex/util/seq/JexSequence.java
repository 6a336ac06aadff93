/*
 * Abstract base for sequence generators: it holds the id, resource, digit length, maximum, start
 * value and attribute map, and subclasses supply the two getSeq methods. The getSeqFormat methods
 * call those getSeq methods and pass the number to StringUtil.setMaskString with the configured
 * length, padding with '0'. The constructor works out the maximum when none is configured.
 */
package jex.util.seq;

import java.util.Map;

import jex.util.StringUtil;

/**
 * Jex Sequence Pattern
 */
public abstract class JexSequence 
{
	
	private String _strId 					= "";			// id
	private String _strResource 			= null;			// resource
	private int    _nSize       			= 0;         // 자리수
	private int    _nMax        			= 0;         // 최대값 
	private int    _nStartSeq               = 1;         // 증가시 시작값.
	private Map<String, String> _attribute  = null;
	
	/**
	 * 생성자
	 * @param id 아이디
	 * @param length 자리수
	 * @param max 최대값
	 */
	public JexSequence(String id, String resource, int length, int max, int startSeq, Map<String, String> attribute)
	{
		_attribute = attribute;
		_nStartSeq = Math.max(startSeq, 0);
		_strId     = id;
		_nSize     = Math.max(length, 0);
		_strResource = resource;
		// When max is below 1, the maximum comes from the length. Lengths 1 to 9 give that many
		// nines, so length 5 gives 99999. Lengths above 9 or below 0, or any parse failure, give
		// Integer.MAX_VALUE.
		if(max < 1) {
			if (length > 9  || length < 0) _nMax = Integer.MAX_VALUE;
			else {
				final String MAX_VALUE = "999999999999999999999999999999";				
				String strTmp = MAX_VALUE.substring(0, _nSize);
				try {
					_nMax = Integer.parseInt(strTmp);
				} catch (Exception e) {
					_nMax = Integer.MAX_VALUE;
					 // ignore
				}				
			}
		}else {
			_nMax = max;
		}
	}
	
	/**
	 * getter
	 */
	public String getResource() { return _strResource; }
	public Map<String, String> getAttribute() { return _attribute; }
	
	public String getId()      { return _strId; }
	public int getMaxValue()   { return _nMax;  }
	public int getLength()     { return _nSize; }
	public int getStartSeq()   { return _nStartSeq;}
	
	/**
	 * 시퀀스값을 요청한다.
	 * @return
	 */
	abstract public int getSeq(String subId);
	
	/**
	 * 시퀀스값을 요청한다.
	 * @return
	 */
	abstract public int getSeq();
	
	/**
	 * 시퀀스값을 설정한 길이에 맞춰서 앞에 0을 채운 문자열화하여 얻는다.
	 * @return
	 */
	public String getSeqFormat() 
	{
		final String strSeq = String.valueOf(getSeq());
		// A length below 1 returns the plain digits. This includes a negative length, which the
		// constructor clamps to 0.
		if (_nSize < 1) return strSeq;
		return StringUtil.setMaskString(strSeq, _nSize, '0', 'R');
	}
	public String getSeqFormat(String subId) 
	{
		final String strSeq = String.valueOf(getSeq(subId));
		if (_nSize < 1) return strSeq;
		return StringUtil.setMaskString(strSeq, _nSize, '0', 'R');
	}
}
