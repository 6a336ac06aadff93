package jex.resource.cci.imo.biz;

import jex.log.JexLogger;
import jex.sys.perform.IJexPerform;

/**
 * <p>
 * target 서비스 연결을 수행하는 클래스가 Connection 유지를 하지 않을 때  <br>. 
 * Service 요청이 없더라도 Target서비스 연결을 5초 단위로 Connection 가능 여부를 확인한다. <br>
 * JexBIZPerformImpl 클래스에서 Connection 상태를 확인해 객체를 생성하고 <br>
 * Connection이 확인되거나 중지될 때까지 수행한다.
 * </p>
 */
class JexBIZConnectionChecker extends Thread{
	private JexLogger LOG = null;
	
	private boolean _bRun = true;
	
	/** 연결 확인 대상 */
	private IJexPerform _performCheck = null;
	
	
	/**
	 * @param perform	연결 확인 대상
	 * @param log	오류 로그 Logger
	 */
	JexBIZConnectionChecker(IJexPerform perform, JexLogger log){
		super("JexBIZConnectionChecker::"+perform);
		
		_performCheck = perform;
		LOG = log;
	}
	
	/**
	 * run method
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try{
			// The loop ends on the first successful check, on stopChecker, or when the target has
			// been cleared.
			while(_performCheck != null && _bRun){
				try{
					if(_performCheck.checkConnection()){
						break;
					}
				}catch(Throwable e){
					// A failed check is logged and retried after the next wait.
					LOG.error(e);
				}
				
				try {
					synchronized(this) {
						// The loop waits 5 seconds between checks. The interrupt from stopChecker
						// ends the wait early, and the loop condition is checked again.
						this.wait(1000*5);
					}
				} catch (Throwable e) {}
			}
			
		}finally{
			// The checker is always marked stopped, so isStartChecker turns false and a later
			// failure can start a new checker.
			stopChecker();
		}
	}
	
	boolean isRun() {
		return _bRun;
	}
	
	IJexPerform getJexPerform() {
		return _performCheck;
	}

	void stopChecker(){
		_bRun = false;
		_performCheck = null;
		
		interrupt();
	}
}
