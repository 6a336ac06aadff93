package jex;

import java.io.File;
import java.util.List;
import java.util.Vector;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * Polls registered files on one shared background thread. A listener is called when a file's size
 * or last-modified time changes.
 */
public class JexFileMonitor implements Runnable{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexFileMonitor.class);
	
	private static JexFileMonitor _instance = new JexFileMonitor();

	class JexFileMonitorInfo {
		
		
		private JexFileMonitorListener _listener = null;
		
		private File _fileCheckFile = null;
		
		/**
		 * -1 means not read yet. A file missing at registration keeps these values, so its first
		 * appearance counts as a change.
		 */
		private long _lFileSize = -1;
		private long _lLastModified = -1;
		private long _lLastCheckTime = 0;
		private int _lCheckTime = 30;

		
		JexFileMonitorInfo(JexFileMonitorListener listener, String file, int time) {
			this(listener, new File(file), time);
		}
		
		JexFileMonitorInfo(JexFileMonitorListener listener, File file, int time) {
			_listener = listener;
			_fileCheckFile = file;
			// Records the current size and time without calling the listener, so the file's
			// existing state is not reported. _lLastCheckTime is still 0, so the interval check
			// passes.
			checkFile(false);
			// Seconds to milliseconds, e.g. 30 -> 30000.
			_lCheckTime = time * 1000;
		}
		
		public int getCheckTime(){
			return _lCheckTime;
		}
		
		void checkFile(boolean call) {
			if(! _fileCheckFile.exists()) {
				return;
			}
			
			// The loop wakes about once a second, but each file is examined at most once per its
			// own interval.
			if((System.currentTimeMillis() - _lLastCheckTime) < _lCheckTime) {
				return;
			}
			_lLastCheckTime = System.currentTimeMillis();
			
			// A change is only seen if length or lastModified differs. An edit keeping both
			// unchanged goes unnoticed.
			if(_fileCheckFile.length() == _lFileSize &&
				_fileCheckFile.lastModified() == _lLastModified) {
				return;
			}
			_lFileSize = _fileCheckFile.length();
			_lLastModified = _fileCheckFile.lastModified();
			
			if(call) {
				try {
					_listener.changeFile(_fileCheckFile);
				} catch (Throwable t) {
					// A listener failure is logged and does not stop the monitor.
					if(LOG.isError()) {
						LOG.error(t);
					}
				}
			}
		}
		
	}
	
	private List<JexFileMonitorInfo> _listMonitorInfo = new Vector<JexFileMonitorInfo>();
	private Thread _timer = null;
	
	JexFileMonitor() {
		JexContextManager.addJexContextListener(new IJexContextListener() {
				
				@Override
				public void contextInitialized()
				{
					;
				}
				
				@Override
				public void contextDestroyed()
				{
					if(_timer != null) {
						try {
							_timer.interrupt();
						} catch ( Throwable e ) {
							;
						}
					}
					try {
						getMonitorList().clear();
					} catch ( Throwable e ) {
						;
					}
					stopTimer();
				}
			});
	}
	
	/**
	 * 기본 체크 시간 30초 마다 파일을 검사 하도록 합니다.
	 * 
	 * @param listener
	 * @param strFile
	 */
	public static void addFile(JexFileMonitorListener listener, String strFile){
		addFile(listener, strFile, 30);
	}
	
	/**
	 * 기본 체크 시간 30초 마다 파일을 검사 하도록 합니다.
	 * 
	 * @param listener
	 * @param file
	 */
	public static void addFile(JexFileMonitorListener listener, File file) {
		addFile(listener, file, 30);
	}
	
	/**
	 * 파일의 파일 최종 수정 및 파일 사이즈가 변경 되면 listener 를 호출하도록 설정 합니다. 
	 * @param listener
	 * @param strFile
	 * @param time Second
	 */
	public static void addFile(JexFileMonitorListener listener, String strFile, int time){
		// getClass() acts as a null check: null throws NullPointerException before anything is
		// registered.
		listener.getClass();
		strFile.getClass();
		
		_instance.addFileImpl(listener, strFile, time);
	}
	
	/**
	 * 파일의 파일 최종 수정 및 파일 사이즈가 변경 되면 listener 를 호출하도록 설정 합니다. 
	 * @param listener
	 * @param file
	 * @param time
	 */
	public static void addFile(JexFileMonitorListener listener, File file, int time) {
		listener.getClass();
		file.getClass();
		_instance.addFileImpl(listener, file, time);
	}
	
	
	/**
	 * 파일 체크 모니터 타이머 목록에서 찾아서 삭제합니다.
	 * @param listener
	 */
	public static void removeFile(JexFileMonitorListener listener){

		listener.getClass();
		_instance.removeFileImpl(listener);

	}
	
	private synchronized void removeFileImpl(JexFileMonitorListener listener){
		if(getMonitorList().size() < 1){
			return;
		}
		for(JexFileMonitorInfo info : getMonitorList()){
			// Matched by identity. Only the first entry for this listener is removed. The break
			// right after remove is needed; iterating on would throw
			// ConcurrentModificationException.
			if(info._listener == listener){
				getMonitorList().remove(info);
				break;
			}
		}
	}
	

	private synchronized void addFileImpl(JexFileMonitorListener listener, String strFile, int time) {
		addFileImpl(listener, new File(strFile), time);
	}

	private synchronized void addFileImpl(JexFileMonitorListener listener, File file, int time){
		getMonitorList().add(new JexFileMonitorInfo(listener, file, time));
		// The thread starts with the first file and serves all files; after it stops, the next add
		// starts a new one.
		if(_timer == null) {
			_timer = new Thread(this, "JexFileMonitor Thread");
			// A daemon, so a command-line main that logs can still end.
			_timer.setDaemon(true);
			_timer.start();
		}
	}
	
	public void run() {
		try {
			while(! Thread.currentThread().isInterrupted()) {
				synchronized (this) {
					if(Thread.currentThread().isInterrupted()){
						return;
					}
					// The thread ends once no files remain or the timer was cleared; stopTimer
					// runs here, still under the lock.
					if(_timer == null || getMonitorList().size() < 1) {
						stopTimer();
						break;
					}
					try {
						// wait releases the lock, so add and remove can run while the thread
						// sleeps.
						wait(999);
					} catch (Throwable e) { }
				}
				// Files are checked outside the lock, so a slow listener does not block add or
				// remove.
				for(JexFileMonitorInfo info : getMonitorList().toArray(new JexFileMonitorInfo[0])) {
					try {
						info.checkFile(true);
					} catch (Throwable e) { }
					
				}
			}
		} finally {
			synchronized (this) {
				if(_timer == Thread.currentThread()) {
					stopTimer();
				}
			}
		}
	}
	
	private List<JexFileMonitorInfo> getMonitorList(){
		return _listMonitorInfo;
	}
	
	/**
	 * Swaps in a fresh empty list, clears the old one, interrupts the thread and clears _timer, so
	 * a later addFile starts a new thread.
	 */
	private void stopTimer() {
		List<JexFileMonitorInfo> listTmp = _listMonitorInfo;
		_listMonitorInfo = new Vector<JexFileMonitorInfo>();
		listTmp.clear();
		listTmp = null;
		if(_timer != null) {
			_timer.interrupt();
		}
		_timer = null;
	}
	
}
