package jex.task.execute.batch;

import jex.enums.JexState;
import jex.sys.info.service.JexServiceInfo;
import jex.task.IJexTaskMonitor;

/**
 * <pre>
 * 하나의 실행되는 배치 서비스의 정보
 * </pre> 
 */
public class JexSubBatchServiceInfo extends JexServiceInfo implements IJexTaskMonitor 
{
	/** Task 정보 */
	private JexSubBatchTaskInfo	_batchInfo			= null;
	
	/** 보내야될 총 데이터 건수 */
	private int 				nTotalCount 		= 0;
	
	/** 보낸 데이터 성공한 건수 */
	private int					nSuccessCount		= 0;
	
	/** 보낸 데이터 실패한 건수 */
	private int					nErrorCount			= 0;
	
	/** 작업 중지 여부 */
	private boolean				_bStopTask			= false;

	
	/**
	 * Shares the task info with the parent, which receives it with a null second argument;
	 * _bStopTask starts false and no shown method changes it, so isStopTask() reports false unless a
	 * subclass alters it.
	 */
	public JexSubBatchServiceInfo(JexSubBatchTaskInfo tkInfo)
	{
		super(tkInfo, null);
		_batchInfo = tkInfo;
	}
	
	/**
	 * <pre>
	 * Task Info 객체를 리턴한다.
	 * </pre>
	 * @return {@link JexSubBatchTaskInfo}
	 */
	public JexSubBatchTaskInfo getBatchInfo()
	{
		return _batchInfo;
	}
	
	/**
	 * <pre>
	 * 전체 건수를 설정한다.
	 * </pre>
	 * @param nTotal 총 건수
	 */
	public void setTotalCount(int nTotal)
	{
		this.nTotalCount = nTotal;
	}
	
	/**
	 * <pre>
	 * 에러 건수를 설정한다.
	 * </pre>
	 * @param nErrorCnt 에러 건수
	 */
	public void setErrorCount(int nErrorCnt)
	{
		this.nErrorCount = nErrorCnt;
	}

	/**
	 * <pre>
	 * 성공 건수를 설정한다.
	 * </pre>
	 * @param nSuccessCnt 성공 건수
	 */
	public void setSuccessCount(int nSuccessCnt)
	{
		this.nSuccessCount = nSuccessCnt;
	}
	
	/**
	 * The three counts are stored as given; nothing checks that success plus error stays within
	 * the total or that any count is non-negative.
	 */
	public int getTotalCount()
	{
		return nTotalCount;
	}

	public int getErrorCount()
	{
		return nErrorCount;
	}

	public int getSuccessCount()
	{
		return nSuccessCount;
	}

	public boolean isStopTask()
	{
		return _bStopTask;
	}

	/** 상태는 Task Info 의 상태를 사용한다. */
	public void setState(JexState jexState)
	{
		_batchInfo.setJexState(jexState);
	}

	public JexState getState()
	{
		return _batchInfo.getJexState();
	}
}
