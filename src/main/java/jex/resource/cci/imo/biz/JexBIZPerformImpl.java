package jex.resource.cci.imo.biz;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.perform.IJexPerform;

/**
 * target 서비스 연결을 수행하는 클래스가 Connection 유지를 하지 않을 때  <br>. 
 * Service 요청이 없더라도 Target서비스 연결을 1초*5 단위로 Connection 가능 여부를 확인한다. <br>
 *
 * <p>
 * JexBIZConnectionPool 클래스에서 어댑터정보(어댑터1,어댑터2...)로 설정시 어댑터별로 생성된다.
 * </p>
 */
public class JexBIZPerformImpl {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexBIZPerformImpl.class);
	
	IJexPerform _perform = null;
	private JexBIZConnectionChecker _checker = null;
	
	JexBIZPerformImpl(IJexPerform perform){
		_perform = perform;
	}
	
	protected IJexPerform getJexPerform(){
		return _perform;
	}
	
	/**
	 * Synchronized so that concurrent failed calls start at most one checker per target.
	 */
	synchronized void startConnectionChecker() {
		if(isStartChecker() == false){
			_checker = new JexBIZConnectionChecker(_perform, LOG);
			_checker.start();
		}
	}
	
	synchronized void stopConnectionChecker(){
		if(isStartChecker()){
			_checker.stopChecker();
			
			_checker = null;			
		}
	}
	
	/**
	 * A checker counts as running only while its run flag is set and it still holds its target. A
	 * finished checker is therefore replaced on the next start.
	 */
	boolean isStartChecker(){
		if(_checker != null){
			if(_checker.isRun() && _checker.getJexPerform() != null){
				return true;
			}
		}
		return false;
	}
	
}
