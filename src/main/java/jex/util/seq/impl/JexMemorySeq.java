package jex.util.seq.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.util.seq.JexSequence;

/**
 * 메모리 상에 존재하는  seq 저장방식.
 * 
 */
public class JexMemorySeq extends JexSequence
{
	/* 시퀀스 id 별 현재값 */
	private Map<String, AtomicInteger> _mapSEQ = new ConcurrentHashMap();
	
	/**
	 * 생성자
	 * @param id 아이디
	 * @param max 최대값
	 */
	public JexMemorySeq(String id, int max)
	{
		// Length -1 is clamped to 0, so values are unpadded; startSeq 0 makes the first value 0.
		super(id, null, -1, max, 0, null);
	}
	
	/**
	 * 생성자
	 * @param id 아이디
	 * @param length 자리수
	 * @param max 최대값
	 */
	public JexMemorySeq(String id, String resource, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resource, length, max, startSeq, att);
	}
	
	/**
	 * @see jex.util.seq.JexSequence#getSeq()
	 */
	public int getSeq()
	{
		return getSeq(null);
	}
	
	/**
	 * @see jex.util.seq.JexSequence#getSeq(java.lang.String)
	 */
	public int getSeq(String subId) 
	{
		// Counters are keyed by the id, or by id_subId when a sub-id is given.
		final String strSeqId = subId == null ? getId() : getId() + "_" +  subId;
		
		// The lock makes the lookup, create and increment-with-wrap steps one unit. AtomicInteger
		// alone would not make the wrap check atomic.
		synchronized (this) 
		{
			AtomicInteger aint = _mapSEQ.get(strSeqId);
			if (aint == null) 
			{
				// The first call for a key returns startSeq itself; later calls increment and wrap
				// to startSeq after passing the max.
				aint = new AtomicInteger(getStartSeq());
				_mapSEQ.put(strSeqId, aint);
			}else 
			{
				if (aint.incrementAndGet() > getMaxValue()) 
				{
					aint.set(getStartSeq());
				}
			}
			return aint.intValue();
		}
	}
}
