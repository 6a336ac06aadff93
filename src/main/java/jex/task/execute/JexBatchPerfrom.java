package jex.task.execute;

import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexBatchPerfrom {

	private static  final JexLogger LOG = JexLogFactory.getLogger(JexBatchPerfrom.class);

	/******************************
     * Static Definition
     ******************************/
	
	 // static instance - 공유
	private static JexBatchPerfrom _instance = new JexBatchPerfrom();
	
    /******************************
     * Variable Definition
     ******************************/
	private IJexBatchPerfrom _perfrom;
    
	/******************************
	 * Constructor Definition
	 ******************************/
	
	private JexBatchPerfrom() {
		// Runs once, when the shared static instance is created, so later config changes are not
		// picked up.
		init();
	}

	/**
	 * <pre>
	 * 	initialize 
	 * 	batch.taskManager 설정 클래스가 없으면 기본 구현 클래스를 사용한다.
	 * </pre>
	 */
	private void init(){
		
		String strKey = JexSystemConfig.get("batch", "taskManager");
		
        try{
            
           // A blank batch.taskManager setting falls back to the default class name below.
           if(!StringUtil.isBlank(strKey)){
               _perfrom = (IJexBatchPerfrom)JexSystemClassManager.getClass(strKey).newInstance();
           }else{
           
               _perfrom = (IJexBatchPerfrom)JexSystemClassManager.getClass("jex.agent.batch.JexDefaultBatchPerfrom").newInstance();
           }
			
		}catch(Throwable t){
			
		  // A load failure is only logged. _perfrom then stays null, and performSubBatch fails
		  // when it calls through it.
		  if(LOG.isError())LOG.error(t);
		}
	}
	
	/******************************
	 * Method Definition
	 ******************************/
	
	private IJexBatchPerfrom getJexBatchPerfrom(){
		return _perfrom;
	}

	/**
	 * <pre>
	 *  JexBatchPerfrom 클래스 instance 정보 반환. 
	 * </pre>
	 * @return JexBatchPerfrom
	 */
	private static JexBatchPerfrom getInstance(){
		return _instance;
	}

	
	/**
	 * <pre>
	 * 	Batch Task내에서 서브 Batch를 동기수행한다.
	 * </pre>
	 * @param data
	 */
	public static void performSubBatch(JexData data) throws JexException{
		// Delegates to the single implementation loaded at class initialisation.
		getInstance().getJexBatchPerfrom().performSubBatch(data);
	}

}
