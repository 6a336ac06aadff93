package jex.task.execute.batch;

import java.io.File;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.JexProperties;

/**
 * <pre>
 * 서브 배치 Task Info를 생성하는 Factory 클래스.
 * </pre>
 */
public class JexSubBatchTaskInfoManager 
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexSubBatchTaskInfoManager.class);
	
	/** 서브 배치 Service Info Root */
	private static File INFO_ROOT = new File(JexSystem.getServiceInfoPath(), "batchTaskInfo");
	

	/**
	 * <pre>
	 * 서브 Task Info가 있는지 체크
	 * </pre>
	 * @param strServiceID 서비스 아이디
	 * @return 파일 존재여부
	 */
	public static boolean hasSubBatchTaskInfo(String strServiceID)
	{
		// The file name is the service ID plus ".prop" under INFO_ROOT; a null ID yields
		// "null.prop".
		File info = new File(INFO_ROOT, strServiceID + ".prop");
		return info.exists();
	}

	/**
	 * <pre>
	 * 서비스 아이디로 Service Task Info 객체를 리턴.
	 * </pre>
	 * @param strServiceID	Service ID
	 * @return JexSubBatchTaskInfo 객체 (파일이 없거나 오류 시 null)
	 */
	public static JexSubBatchTaskInfo getSubBatchTaskInfo(String strServiceID)
	{
		// Every failure, including a missing file, an unreadable property file or a reflection
		// exception from the task info constructor, is logged and turned into a null return, so
		// callers must check for null.
		try
		{
			File file = new File(INFO_ROOT, strServiceID + ".prop");
			if(!file.exists())
			{
				if(LOG.isError())
					LOG.error("해당 파일이 없습니다. :: " + file.getAbsolutePath());
				return null;
			}
			
			JexProperties prop = new JexProperties();
			prop.load(file);
			
			// CLS_NM and MTHD_NM are read from the unnamed section; if either is absent the value
			// handed to the constructor is whatever the property loader returns for a missing key.
			String strClass = prop.getProperty(null, "CLS_NM");
			String strMethod = prop.getProperty(null, "MTHD_NM");
			
			return new JexSubBatchTaskInfo(strServiceID, strClass, strMethod);
		}
		catch(Throwable e)
		{
			if(LOG.isError())
				LOG.error(e);
		}
		
		return null;
	}
}
