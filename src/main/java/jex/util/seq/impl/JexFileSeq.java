package jex.util.seq.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.util.JexUtil;
import jex.util.seq.JexSequence;

/**
 * file 로부터 시퀀스를 읽어온다. <br>
 * Properties 파일 형태로 저작된다.
 * 
 * 
 */
public class JexFileSeq extends JexSequence
{
	public static final String KEY_SEQ = "SEQ";
	private Properties _prop = null;
	private File _file       = null;
	private Exception _errLoad = null;
	private Map<String, AtomicInteger> _mapSEQ = new ConcurrentHashMap();
	
	/**
	 * 생성자
	 * 자리수와 기록되는 기본 파일명등을 지정한다.
	 * @param id
	 * @param resource 기록 파일 경로
	 * @param length 자리수
	 */
	public JexFileSeq(String id, String resource, int length, int max, int startSeq, Map<String, String> att)
	{
		super(id, resource, length, max, startSeq, att);
		_prop = new Properties();
		// resource is used as a file path, so a null resource throws a NullPointerException here.
		File file = new File(resource);
		if (! file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();
		}else 
		{
			InputStream in = null;
			try 
			{
				in = new FileInputStream(file);
				// Read or parse errors are kept and thrown by getSeq, so no number is issued from
				// partly loaded keys.
				_prop.load(in);
				Enumeration<Object> enu = _prop.keys();
				while (enu != null && enu.hasMoreElements()) 
				{
					String strKey = (String) enu.nextElement();
					if (strKey == null) continue;
					
					// A stored value that does not parse as a number falls back to 1.
					AtomicInteger alog = new AtomicInteger(JexUtil.toInt(_prop.getProperty(strKey, "1"), 1));
					_mapSEQ.put(strKey, alog);
				}
			}catch (Exception e) 
			{
				_errLoad = e;
			}finally 
			{
				if (in != null) 
					try {in.close();} catch (Exception e) {/* ignore */ }
			}
		}
		_file = file;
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
		synchronized (this) 
		{
			if (_errLoad != null) throw new IllegalStateException("cannot read sequence file: " + _file, _errLoad);
			// A null sub-id uses key "SEQ". Unlike the memory sequence, no id prefix is added,
			// because each file belongs to a single sequence.
			final String strSeqId = subId == null ? KEY_SEQ : subId;
			AtomicInteger aint = null;
			try {
				aint = _mapSEQ.get(strSeqId);
				if (aint == null) 
				{
					aint = new AtomicInteger(getStartSeq());
					_mapSEQ.put(strSeqId, aint);
				}else 
				{
					// After passing the max, the counter wraps to startSeq. For example, with max
					// 999 and startSeq 1, the call after 999 returns 1.
					if (aint.incrementAndGet() > getMaxValue()) 
					{
						aint.set(getStartSeq()); /* 최대값 도달시 초기값 세팅. */
					}
				}
			}finally 
			{
				FileOutputStream out = null ;
				try 
				{
					// The whole property set is rewritten on every call, inside the lock. A failed
					// write throws, so no value is returned that the file does not hold.
					out = new FileOutputStream(_file, false);
					_prop.setProperty(strSeqId, String.valueOf(aint.intValue()));
					_prop.store(out, KEY_SEQ);
					out.flush();
				}catch (Exception e) 
				{
					throw new IllegalStateException("cannot write sequence file: " + _file, e);
				}finally 
				{
					if (out != null) 
						try {out.close();} catch (Exception e) {/* ignore */ }
				}
			}
			return aint.intValue();
		}
	}

}
