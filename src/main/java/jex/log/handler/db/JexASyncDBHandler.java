/*
 * Logs to the database asynchronously. Each published record becomes an IDO data object tagged
 * with the current context UUID and is handed to a JexExecuter. When the executer is down or its
 * queue is full, the record is instead saved as a JSON file under the backup path, sorted by step
 * (full, check1, check2, last_error) into hourly folders. A JexASyncDBErrorLoader thread calls
 * loadErrorFiles to read those files back, mark them forced, requeue them and delete them. A
 * record that fails again goes one step further, and unparseable files move to last_error.
 * initiation must run first, since it builds the executer, the loader and the path arrays.
 */
package jex.log.handler.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.data.JexData;
import jex.data.ido.JexIDOData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In;
import jex.log.impl.ido.IJEX_IDO_LOG;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.JexTaskUtil;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.JexExecuter;

public class JexASyncDBHandler extends JexSyncDBHandler {
	
	public static final String KEY_LOGGER_CONSOLE = "logger_console" ;

	/**
	 * Count of files written to one save folder at which getSavePath rolls over to a new numbered
	 * folder.
	 */
	private static final int MAX_FILE_SIZE = 1000 ;
	
	/**
	 * Indexes into KEY_LOG_STEP_NAME and into the per-step path and counter arrays; step 3 is
	 * last_error.
	 */
	protected static final int KEY_LOG_STEP_FULL = 0 ;
	protected static final int KEY_LOG_STEP1 = 1 ;
	protected static final int KEY_LOG_STEP2 = 2 ;
	protected static final int KEY_LOG_STEP3 = 3 ;
	
	/**
	 * Attribute set on reloaded records so that eventAddJob queues them even when the queue is
	 * over the limit.
	 */
	protected static final String KEY_LOG_FORCE = "__force__" ;
	
	private static final String KEY_LOG_STEP = "_step_" ; 
	private static final String[] KEY_LOG_STEP_NAME = {"full","check1","check2","last_error"} ;
	
	protected JexLogger LOG = null; 
	
	/**
	 * Built only when a backup path is set: each step's root folder, its current save folder (null
	 * until the first write) and the count of files written there.
	 */
	private File[] LOG_FILE_STEP_ROOT_PATH = null ;
	private File[] LOG_FILE_STEP_SAVE_PATH = null ;
	private AtomicInteger[] LOG_FILE_SAVE_SIZE = null ;
	
	private String _strBackupPath = null ;
	private JexExecuter _executer = null ;
	private JexASyncDBErrorLoader _errorLoader = null ;
	
	private int _nMaxQueueSize = 0 ;
	private int _nMaxForceQueuSize = 0 ;
	
	private File _fileLastErrorPath = null ; 
	
	private String _strTargetDB = null ;

	private boolean _bCreateLastError = true ;
	
	private boolean _bTestMode = false; 
	
	/**
	 * Pads the roll-over number to ten digits, e.g. 3 becomes 0000000003.
	 */
	private DecimalFormat _format = new DecimalFormat("0000000000");
	
	@Override
	public void initiation(Map<String, String> att) throws JexException {
		if( att != null )
		{
			String strTmp = att.get(JexASyncDBHandler.KEY_LOGGER_CONSOLE);
			if( !StringUtil.isBlank(strTmp) )
			{
				LOG = JexLogFactory.getLogger(strTmp, JexASyncDBHandler.class);
			}
			else
			{
				LOG = JexLogFactory.getLogger(JexASyncDBHandler.class);
			}
		}
		super.initiation(att);
		JexASyncDBLogWorkerCreator creater = new JexASyncDBLogWorkerCreator(this, att);
		_strBackupPath = att.get("backuppath");
		this._bCreateLastError = JexUtil.toBoolean(att.get("create_last_error"), false) ; 
		this._bTestMode = JexUtil.toBoolean(att.get("test_mode"), false) ;
		if( !StringUtil.isBlank(_strBackupPath) ) {
			// Created up front because loadJexData moves unreadable files here.
			_fileLastErrorPath = new File(_strBackupPath+File.separator+KEY_LOG_STEP_NAME[KEY_LOG_STEP3] );
			if( !_fileLastErrorPath.exists())_fileLastErrorPath.mkdirs();
		}
		else
		{
			// A blank path becomes null, which the null check in loadErrorFiles treats as having
			// no backup.
			_strBackupPath = null ;
		}
		_executer = new JexExecuter(creater, 1,1, StringUtil.toInt(att.get("max"),5), 3000 );
		
		// The limit is at least 50 (default 1000); the forced limit adds 10%, with a minimum of 5,
		// e.g. 1000 gives 1100 and 50 gives 55.
		_nMaxQueueSize = Math.max(50, StringUtil.toInt(att.get("maxqueue"), 1000)) ; 
		_nMaxForceQueuSize = _nMaxQueueSize + Math.max(5, (int)(_nMaxQueueSize*0.1)) ;
		
		// The gate uses the plain limit while reloads may fill up to the forced limit, so reloaded
		// files still get in when new records are being diverted.
		_executer.setJobManager(new JexASyncDBExecuteJobManager(this, _nMaxQueueSize));
		
		_errorLoader = new JexASyncDBErrorLoader(this);
		_errorLoader.start();

		if( !StringUtil.isBlank(_strBackupPath) ) {
			LOG_FILE_STEP_SAVE_PATH = new File[KEY_LOG_STEP_NAME.length] ;
			LOG_FILE_STEP_ROOT_PATH= new File[KEY_LOG_STEP_NAME.length] ;
			LOG_FILE_SAVE_SIZE =new  AtomicInteger[KEY_LOG_STEP_NAME.length]; 
			for(int i=0;i<KEY_LOG_STEP_NAME.length;i++){
				LOG_FILE_STEP_ROOT_PATH[i] = new File(_strBackupPath,KEY_LOG_STEP_NAME[i]);
				LOG_FILE_STEP_SAVE_PATH[i] = null ;
				LOG_FILE_SAVE_SIZE[i] = new AtomicInteger(0) ;
			}
		}
		
		if( LOG.isInfo() ) {
			LOG.info(getClass().getName()+"::BackupFilePath::"+_strBackupPath) ; 
			LOG.info(getClass().getName()+"::ErrorFileCreate::"+_bCreateLastError) ;
		}
	}
	
	protected boolean isTestMode(){
		return this._bTestMode; 
	}

	@Override
	public void close() throws SecurityException {
		// Stops the reload loop before shutting down the executer, so files are not requeued into
		// it.
		_errorLoader.stopLoader() ;
		_executer.shutdownNow();
	}
	
	public boolean isRunnable() {
		if( this._executer != null && this._executer.isRunnable()) return true;
		return false; 
	}

	
	public void publish(LogRecord record) {
		JexIDOData data= this.toJexData(record);
		if( data == null ) return;
		try {
			// Any failure to read the context is ignored, and the record then carries no _UUID_
			// attribute.
			JexContext context = JexContext.getJexContext(false);
			if( context != null )
			{
				data.setAttribute("_UUID_", context.getUUId());
			}
		} catch (Exception e) {
		}
		// When the executer is not running, the record is kept on disk in the full step.
		if( !isRunnable() ) {
			createFileLog(data, KEY_LOG_STEP_FULL );
		}
		else
		{
			_executer.execute(data);
		}
	}

	public void destroy() {
		close();
	}

	/**
	 * Returns true when the executer accepted the object. When the executer throws, the error is
	 * logged, JexData is saved to a full-step file and false is returned.
	 */
	protected boolean execute(Object obj) {
		if( _executer != null )
		{
			try {
				this._executer.execute(obj);
				return true ;
			} catch (Throwable th) {
				if ( this.LOG.isError())this.LOG.error(th);
				if( obj instanceof JexData ) createFileLog((JexData)obj,  KEY_LOG_STEP_FULL );
			}
		}
		return false ; 
	}
	
	protected int getQueueSize(){
		return this._executer.getJobQueueSize(); 
	}
	
	/**
	 * Saves one step further than the record's _step_ attribute, which defaults to full: an
	 * unmarked record goes to check1, check1 to check2, and check2 to last_error.
	 */
	protected void createFileLog(JexData data ) {
		createFileLog(data,  (JexUtil.toInt(data.getAttribute(KEY_LOG_STEP), KEY_LOG_STEP_FULL)+1) );
	}

	/**
	 * Prefers the _UUID_ attribute and falls back to a UUID field; the result can be null, which
	 * string concatenation in createFileLog writes as "null".
	 */
	public String getUUId(JexData data ){
		String strUUId = (String)data.getAttribute("_UUID_");
		if( StringUtil.isBlank(strUUId) ) {
			if( JexDomainUtil.hasField(data, "UUID", false) ) {
				strUUId = (String)JexDomainUtil.getValue(data, "UUID");
			}
		}
		return strUUId ; 
	}
	
	protected void createFileLog(JexData data , int step ) 
	{
		// Without a backup path, nothing is written.
		if( StringUtil.isBlank(_strBackupPath) || data == null ) return;  
		// The last_error step is written only when create_last_error is enabled.
		if( step == JexASyncDBHandler.KEY_LOG_STEP3 && !this._bCreateLastError ) return ;
		String strJSONData = null ;
		File path = getSavePath(step) ;
		// The name is id_UUID.json; on a clash _0, _1 and so on are tried. createNewFile reserves
		// the name, and a failure there gives up on the record.
		String strFileName = data.get_Id()+ "_"+ this.getUUId(data);
		File file = new File(path,strFileName+".json");
		// E.g. with 42_x.json and 42_x_0.json present, the loop creates 42_x_1.json.
		if( file.exists() ) {
			int i=0; 
			while(true){
				file = new File(path,strFileName+"_"+i+".json");
				if( !file.exists())
				{
					try
					{
						file.createNewFile(); 
						break ;
					}
					catch(Exception e)
					{
						this.LOG.error(e);
						return ;
					}
				}
				i++;
			}
			
		}
		
		FileOutputStream output = null ;
		byte[] buff = (byte[])null; 
		try 
		{
			strJSONData = JexDomainUtil.toJSONString(data);
			if( !StringUtil.isBlank(strJSONData) )
			{
				// Uses the platform default charset, the same one loadJexData decodes with.
				buff = strJSONData.getBytes();
				output = new FileOutputStream(file);
				// 첫 줄은 클래스명(|대상), 다음 줄부터 JSON 데이터
				if( data instanceof IJEX_IDO_LOG ) output.write((data.getClass().getName()+"|"+ StringUtil.null2void(((IJEX_IDO_LOG)data).get_Target())+"\n").getBytes());
				else  output.write((data.getClass().getName()+"\n").getBytes());
				output.write(buff, 0, buff.length);
				output.flush();
			}
			if (this.LOG.isDebug()) this.LOG.debug("모니터링 로그 파일을 생성 하였습니다. :"+ file.getAbsoluteFile());
			
		} catch (Exception e) {
			this.LOG.error( e );
		}finally
		{
			if( output != null ) try {
				output.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the step's cached folder. A folder named F plus the current hour is built only when
	 * nothing is cached or when rolling over, so a cached folder that still exists is kept even
	 * after the hour changes.
	 */
	private File getSavePath(int step)
	{
		File path = LOG_FILE_STEP_SAVE_PATH[step] ;
		String strPathName = "F"+DateTime.getInstance().getDate("YYYYMMDDHH24");
		if( path == null ) {
			path = new File(LOG_FILE_STEP_ROOT_PATH[step],strPathName);
		}
		
		// A new or deleted folder is created and cached, and this write is not counted.
		if(!path.exists())
		{
			path.mkdirs();
			LOG_FILE_STEP_SAVE_PATH[step] = path ; 
		}
		else
		{
			int nSize = LOG_FILE_SAVE_SIZE[step].incrementAndGet() ;
			// Rolls over when the counter reaches exactly 1000 or 2000, and roll-over resets it to
			// 0.
			if( nSize == MAX_FILE_SIZE || nSize == MAX_FILE_SIZE*2)
			{
				// The class-level lock serializes roll-over across all handler instances.
				synchronized (JexASyncDBHandler.class) 
				{
					int nCount = 0 ; 
					// A folder named Fhour gets suffix 0000000000 next, and Fhour_0000000003 gets
					// 0000000004; the loop skips suffixes already taken.
					int nIndex = path.getName().indexOf("_");
					if( nIndex != -1 )
					{
						nCount = JexUtil.toInt(path.getName().substring(nIndex+1), -1)+1 ;
					}
					while(true)
					{
						path = new File(LOG_FILE_STEP_ROOT_PATH[step],strPathName+"_"+_format.format(nCount));
						if(!path.exists())
						{
							path.mkdirs();
							LOG_FILE_SAVE_SIZE[step].set(0) ;
							LOG_FILE_STEP_SAVE_PATH[step] = path ;
							break; 
						}
						nCount++;
					}
				}
			}
		}
		
		return path;
	}

	/**
	 * 로그 파일들을 다시 읽어들여 Queue에 추가한다.
	 * @return true 이면 잠시 후 다시 확인한다.
	 */
	protected synchronized boolean loadErrorFiles(int step ) 
	{
		// With no backup path, or with the queue at the forced limit, this returns true so the
		// loader checks again in 100 ms.
		if( _strBackupPath != null && this._nMaxForceQueuSize > this._executer.getJobQueueSize()  )
		{
			File rootPath = LOG_FILE_STEP_ROOT_PATH[step];
			if( !rootPath.exists() ) return false; 
			// Entries are sorted; files directly in the step root and files one folder down are
			// both read.
			String strPaths[] = StringUtil.sort(rootPath.list()) ;
			if( strPaths == null || strPaths.length < 1 ) return false;
			File filePath = null ;
			File[] files = (File[])null;
			JexIDOData data = null ;
			boolean bResult = false;
			int nMaxQueueSize = this._nMaxForceQueuSize ; 
			for(String path : strPaths)
			{
				if( !this.isRunnable() ) return false;
				filePath = new File(rootPath,path);
				if( filePath.isFile() )
				{
					data=this.loadJexData(filePath,step);
					if( data != null )
					{
						data.setAttribute(KEY_LOG_FORCE, "true");
						// A failed execute has already saved the record to a full-step file;
						// returning true makes the loader retry soon.
						if( !this.execute(data)) return true; 
					}
					// Stops as soon as the queue reaches the forced limit, so one pass cannot
					// overfill it.
					if( nMaxQueueSize <= this._executer.getJobQueueSize() )
					{
						return true ;
					}
					bResult = true ;
				}
				else if( filePath.isDirectory() ) 
				{
					files = filePath.listFiles() ;
					if( files == null || files.length < 1 ){
						// Empty folders are deleted, except the step's current save folder.
						File savePath = LOG_FILE_STEP_SAVE_PATH[step] ;
						if( savePath == null || !savePath.getName().equals(path) ){
							filePath.delete(); 
						}
						continue ;
					}
					for(File file : files )
					{
						data =this.loadJexData(file,step);
						if( data != null )
						{
							data.setAttribute(KEY_LOG_FORCE, "true");
							if( !this.execute(data)) return true; 
						}
						if( nMaxQueueSize <= this._executer.getJobQueueSize() ) {
							return true ;
						}
						bResult = true;
					}
				}
			}
			// True when at least one file was processed, which shortens the loader's wait.
			return bResult ;
		}
		else
		{
			return true ;
		}
	}
	
	
	private JexIDOData loadJexData(File file,int step)
	{
		// Non-JSON entries return null before the try block, so they are not deleted.
		if( file == null || file.isDirectory() || !file.getName().endsWith(".json")) return null ;
		JexIDOData data = null; 
		InputStream input = null ;
		boolean bDelete = true ;
		try
		{
			String strJSON =null ;
			String strIDOName =null ;
			String strIDOTarget = null ;
			int nIndex = -1 ;
			input = new FileInputStream(file);
			byte[] buff = JexUtil.loadStream(input, -1);
			strJSON = new String(buff);
			// The first line is the class name, optionally followed by |target, e.g.
			// "a.B|T\n{...}" gives class a.B and target T; a file without a newline makes
			// substring throw and is moved to last_error.
			nIndex =strJSON.indexOf('\n');
			strIDOName =strJSON.substring(0,nIndex);
			strJSON = strJSON.substring(nIndex+1);
			nIndex =strIDOName.indexOf("|");
			if( nIndex != -1 )
			{
				strIDOTarget = strIDOName.substring(nIndex+1);
				strIDOName =strIDOName.substring(0,nIndex);
			}
			data = (JexIDOData)JexSystem.createJexData(strIDOName);
			if( data instanceof IJEX_IDO_LOG ) {
				if( !StringUtil.isBlank(strIDOTarget) ) ((IJEX_IDO_LOG)data).set_Target(strIDOTarget);
				else ((IJEX_IDO_LOG)data).set_Target(this.getDefaultTarget());
			}
			JexDomainUtil.setJSON2JexData(data, strJSON);
			// Records read from the full step carry no _step_, so a later createFileLog(data)
			// sends them to check1.
			if( step != KEY_LOG_STEP_FULL )data.setAttribute(KEY_LOG_STEP, String.valueOf(step));
			return data; 
		}
		catch(Exception e) {
			this.LOG.error(file+" 읽는중 오류 ["+KEY_LOG_STEP3+"] 으로 이동 합니다.",e);
			try {
				FileUtil.move(file, new File(_fileLastErrorPath,file.getName()));
			} catch (Exception e2) {
				this.LOG.error(file+" 이동중 오류 ",e2);
				bDelete = false ;
			}
		}
		finally
		{
			if( input != null ) try {
				input.close();
			} catch (Exception e) {
			}
			// A successful read removes the file, and after a move there is nothing left to
			// delete; a file whose move failed is kept.
			if( bDelete ) {
				if (this.LOG.isDebug()) this.LOG.debug("처리된 로그 파일을 삭제 합니다."+FileUtil.delete(file));
				else FileUtil.delete(file);
			}
		}
		return null;
	}
	
	/**
	 * Reads the config once and caches it; a null result is looked up again on each call.
	 */
	private String getDefaultTarget()
	{
		if( this._strTargetDB == null ){
			this._strTargetDB = JexSystemConfig.get("monitoring", "target_db");
		}
		return this._strTargetDB ;
	}
	/**
	 * Writes 100000 sample records straight to full-step files under the given backup path,
	 * bypassing the executer.
	 */
	public static void main(String[] args) throws JexException {
		DJEX_TRSC_ERR_LOG_C01In in = new DJEX_TRSC_ERR_LOG_C01In();
		JexASyncDBHandler handler = new JexASyncDBHandler();
		Map<String,String> config = new HashMap<String, String>() ;
		config.put("backuppath", "/Data/imsi/backup");
		config.put("create_last_error", "true");
		handler.initiation(config);
		for (int i = 0; i < 100000; i++) {
			in = new DJEX_TRSC_ERR_LOG_C01In();
			in.setTrscKindCd("SVC");
			in.setUuid(JexTaskUtil.makeUUID());
			in.setAttribute("_UUID_", in.getUuid());
			handler.createFileLog(in,JexASyncDBHandler.KEY_LOG_STEP_FULL);
		}
	}
}
