/*
 * Runs a background thread that keeps asking its handler to requeue saved log files from the full,
 * check1 and check2 steps, in that order, for as long as the handler can run jobs. The || stops at
 * the first step that reports work, and the thread then rechecks after 100 ms instead of 3
 * seconds. Exceptions are swallowed so the loop survives them, and stopLoader ends the loop at the
 * next check.
 */
package jex.log.handler.db;

public class JexASyncDBErrorLoader extends Thread {
	
	private volatile boolean _bRun = true;
	private JexASyncDBHandler _handler = null ;
	
	public  JexASyncDBErrorLoader(JexASyncDBHandler handler ) {
		this._handler = handler;
	}

	public void run() {
		this.setName(JexASyncDBErrorLoader.class.getName()+"::"+ this.getId());
		boolean bCheckFile = false;
		while( !this.isInterrupted() &&  this.isRunLoader()){
			if( _handler == null || !_handler.isRunnable()) return;  
			bCheckFile = false;
			try {
				if( _handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP_FULL)
						|| _handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP1)
						|| _handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP2) ) bCheckFile = true;
			} catch (Throwable th) {
				
			}
			if( !this.isRunLoader() ) return ;
			synchronized (this) {
				try {
					if( bCheckFile) wait(100);
					else wait(3000);
				} catch (Throwable e) { }
			}
		}
	}
	
	public  void stopLoader(){
		_bRun = false;
	}
	
	public boolean isRunLoader() {
		return _bRun;
	}
}
