/*
 * Runs IDO requests against a JDBC resource. Each execute, executeList and executeBatch call turns
 * an input data object into SQL, binds its items through a parameter agent picked by the data's
 * target, runs the statement and maps the outcome into output data objects, turning most failures
 * into error data instead of throwing. The single int _nConnectionType decides connection
 * lifetime: in per-call mode every statement borrows a fresh connection and closes it afterward,
 * while keep mode and an open transaction reuse the cached _con until close() or endTransaction().
 * In per-call mode, beginTransaction must come before commit, rollback or endTransaction, because
 * those calls reject that mode. Interceptor and trace-log hooks wrap each call unless system mode
 * is on.
 */
package jex.resource.cci.ido.impl;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexDataListBatch;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexDynamicIDOData;
import jex.data.ido.JexIDOData;
import jex.data.ido.JexIDOInputData;
import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.enums.JexState;
import jex.enums.JexTransactionType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexSQLException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.resource.cci.ido.JexIDOConnection;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.resource.cci.ido.JexIDOParameterAgentManager;
import jex.resource.cci.ido.conn.JexDataBaseManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**************************************************************************
 * 설명 Inner Data Object (IDO) 연결 Connection Default 구현
 * 
**************************************************************************/
public class JexIDODefaultConnection extends JexIDOConnection {
	
	/**
	 * Logger taken from the "system" category; all connection-lifecycle tracing goes here and is
	 * suppressed in system mode through isIDebug.
	 */
	private final static JexLogger ILOG = JexLogFactory.getLogger("system",JexIDODefaultConnection.class,false);
	/**
	 * Class logger used for error output and for the per-statement SQL trace printed before
	 * execution.
	 */
	private final static JexLogger DLOG = JexLogFactory.getLogger(JexIDODefaultConnection.class);	
	/**
	 * Bit flag tested with &: value 3 (binary 011) and the transient value 5 (binary 101) have it
	 * set, so endTransaction treats both as self-managed; 4 (binary 100) does not.
	 */
	private final static int CONNECTION_AUTO_MANAGERMENT = 1;
	private final static int CONNECTION_CLOSE_IMMEDIATELY = 3;
	private final static int CONNECTION_KEEP_CONNECTION = 4;
	
	/**
	 * Connection cached across calls in every mode except per-call; stays null until the first
	 * getConnection in that mode and is nulled again by close().
	 */
	private Connection _con = null;
	/**
	 * Starts in per-call mode, so a fresh instance opens and closes a connection around every
	 * statement until a mode or transaction call changes it.
	 */
	private int _nConnectionType = CONNECTION_CLOSE_IMMEDIATELY; 	 
	public JexIDODefaultConnection(){
	}
	
	/**
	 * 시스템 모드로 변경
	 */
	public void setSystemMode(){
		// System mode keeps one connection open across calls instead of reopening per statement.
		super.setSystemMode();
		_nConnectionType = CONNECTION_KEEP_CONNECTION;
	}
	
	/**
	 * 일반 모드로 변경
	 */
	public void setNormalMode(){
		super.setNormalMode();
		//변경된 Transaction Type 이 Batch (Container) 가 아닌 경우  
		if(getTransactionType() != JexTransactionType.BATCH && getTransactionType() != JexTransactionType.CONTAINER){
			// BATCH and CONTAINER keep their connection, since setTransactionType put them in keep
			// mode and an open batch list or container transaction still needs it.
			_nConnectionType = CONNECTION_CLOSE_IMMEDIATELY;
		}
	}		
	
	/**
	 * 매개변수 핸들러를 반환합니다.
	 * 
	 * @param strTypeId 매개변수 핸들러 타입
	 * @return 매개변수 핸들러
	 */
	protected JexIDOParameterAgent getParameterAgent(String strTypeId){
		// Agents are looked up by the data's target id; when none is registered the system-wide
		// default agent is used, so a result is returned for any target as long as the class
		// manager supplies one.
		JexIDOParameterAgent agent = JexIDOParameterAgentManager.get(strTypeId);
		if(agent != null){
			return agent;
		}
		return JexSystem.getClassManager().getJexIDOParameterAgent();
	}
	
	public void setTransactionType(JexTransactionType trType){
		super.setTransactionType(trType);
		// Once BATCH or CONTAINER is set, the connection is cached for the rest of the work;
		// setNormalMode deliberately leaves these two types in keep mode.
		if(getTransactionType() == JexTransactionType.BATCH || getTransactionType() == JexTransactionType.CONTAINER){
			_nConnectionType = CONNECTION_KEEP_CONNECTION; 
		}
	}
	
	/**
	 * Return Connection Id
	 */	
	public String getId(){
		return getSpec().getId();
	}

	public String getResourceId(){
		return getSpec().getResourceId();
	}	
	
	public boolean isIDebug(){
		// Connection tracing is off in system mode even when the logger is at debug level.
		if(isSystemMode() == false && ILOG.isDebug()){
			return true;
		}
		return false;
	}
	
	public boolean isDDebug(){
		if(isSystemMode() == false && DLOG.isDebug()){
			return true;
		}
		return false;
	}
	
	private Connection getConnection()throws JexException{
		try{
			if(isIDebug()){
				ILOG.debug("getConnection() Connection Type ::: " + _nConnectionType);
			}
			// Per-call mode: a new connection is borrowed every time and registered with the
			// context's resource manager so it is tracked until close(con) removes it; nothing is
			// cached in _con.
			if(_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY){
				if(isIDebug()){
					ILOG.debug("DBConnection \ubc18\ud658 ::: ");
				}
				Connection con = JexDataBaseManager.getConnection(getResourceId());
				if(JexContext.getJexContext(false)!= null && JexContext.getJexContext(false).getJexResourceManager() != null){
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(con);
				}
				return con;
			}
			if(_con == null){
				// In the other modes the first request opens the connection and later requests
				// reuse it.
				_con = JexDataBaseManager.getConnection(getResourceId());
				if(isIDebug()){
					ILOG.debug("DBConnection \uc0dd\uc131 ::: " + _con);
				}
				// A system-mode connection stays out of the request's container transaction.
				if(getTransactionType() == JexTransactionType.CONTAINER && isSystemMode() == false){
					// _con is assigned before this call, so the getConnection inside
					// beginTransaction returns the cached connection rather than recursing into
					// another open.
					beginTransaction();
				}
			}
			return _con;
		}catch(Exception e){
			// Any failure, including the pool's, is rethrown as a JexException tied to the
			// resource id.
			throw JexExceptionManager.toJexException("JEXR3000004",e,getResourceId());
		}		
	}
	
	private void close(Connection con){
		// Non-forced close used after each statement; it only closes in per-call mode.
		close(con,false);
	}
	
	
	private void close(Connection con,boolean blnForced){
		// Unless forced, nothing is closed in keep or transaction mode (4 or 5), so the cached
		// _con survives the per-statement close(con) calls; a null con is also ignored here.
		if(blnForced == false && (_nConnectionType != CONNECTION_CLOSE_IMMEDIATELY || con == null)){
			if(isIDebug()){
				ILOG.debug("close Not close (" + con + ", " + blnForced + ") Connection Type ::: " + _nConnectionType);
			}
			return;
		}
		try{
			if(JexContext.getJexContext(false)!= null && JexContext.getJexContext(false).getJexResourceManager() != null){
				// Unregisters the connection from the context before closing; a failure here is
				// only logged so the physical close still happens.
				JexContext.getJexContext().getJexResourceManager().removeExtResouce(con);
			}
		}catch(Exception e1){
			if(DLOG.isError()){
				DLOG.error(e1);
			}
		}
		try{
			// Close errors are swallowed so callers' finally blocks never fail on cleanup.
			con.close();
		}catch(Exception e){}
		if(isIDebug()){
			ILOG.debug("close end (" + con + ", " + blnForced + ") Connection Type ::: " + _nConnectionType);
		}
	}
	
	private JexException processException(String strExceptionId,Exception se){
		if(DLOG.isError()){
			DLOG.error(se);
		}
		// Passes JexException through unchanged and wraps anything else under the given id.
		if(se instanceof JexException){
			return ((JexException)se);
		}else{
			return new JexException(strExceptionId,se);
		}
	}	
	
	public void beginTransaction()throws JexException{
		try{
			if(isIDebug()){
				ILOG.debug("beginTransaction () :: Connection Type0 ::: " + _nConnectionType);
			}
			// Only a per-call connection (3) switches to the transient value 5, which caches the
			// connection like keep mode but still carries the low bit that lets endTransaction
			// restore per-call mode; keep mode (4) stays 4.
			if((_nConnectionType & CONNECTION_AUTO_MANAGERMENT)!=0){
				_nConnectionType = 5;
			}
			if(isIDebug()){
				ILOG.debug("beginTransaction () :: Connection Type ::: " + _nConnectionType);
			}
			// Turning off auto-commit opens the JDBC transaction on the connection getConnection
			// caches.
			getConnection().setAutoCommit(false);
		}catch(Exception se){
			throw processException("JEXD3000002",se);
		}
	}
	
	/**
	 * 커넥션을 닫습니다.
	 *
	 * @throws IOException 처리중 예외사항 발생시
	 */	
	
	public void close()throws IOException{
		// Force-closes the cached connection whatever the mode and drops the reference so the next
		// getConnection opens a new one.
		if(_con != null){
			close(_con,true);
			_con = null;
		}
	}
	
	/**
	 * 커넥션의 Transaction(일괄처리) 을 수행합니다.
	 *
	 * @throws JexException 처리중 예외사항 발생시
	 */	
	
	public void commit()throws JexException{
		// A per-call connection has no lasting transaction to commit, so the call is rejected
		// instead of committing a connection that is already closed.
		if(_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY){
			throw JexExceptionManager.toJexException("JEXU3000002");
		}
		// No statement has run since the transaction began, so there is nothing to commit.
		if(_con == null){
			return;
		}
		try{
			getConnection().commit();
		}catch(SQLException se){
			throw processException("JEXD3000001",se);
		}
		if(isIDebug()){
			ILOG.info("commit!! " + _con);
		}
	}
	
	public void endTransaction()throws JexException{
		if(isIDebug()){
			ILOG.debug("endTransaction () :: Connection Type0 ::: " + _nConnectionType);
		}
		// Only valid after beginTransaction or in keep mode; per-call mode is rejected.
		if(_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY){
			throw JexExceptionManager.toJexException("JEXU3000002");
		}
		try{
			if(_con != null){
				// Commits pending work and restores auto-commit before the connection can be
				// reused or closed.
				commit();
				getConnection().setAutoCommit(true);
			}
			// Reached with 5 (set by beginTransaction): example 5 & 1 = 1, so the mode returns to
			// 3 and the cached connection is closed; with 4, 4 & 1 = 0 and the connection stays
			// open.
			if((_nConnectionType & CONNECTION_AUTO_MANAGERMENT)!= 0){
				_nConnectionType = CONNECTION_CLOSE_IMMEDIATELY;
				close();
			}
		}catch(IOException ie){
			if(DLOG.isError()){
				DLOG.error(ie);
			}
		}catch(SQLException se){
			throw processException("JEXD3000002",se);
		}
	}
	
	public boolean isTransaction()throws JexException{
		// Checked before touching the connection so this query never opens one.
		if(_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY || _con == null){
			return false;
		}
		try{
			// The transaction is open exactly when auto-commit is off on the cached connection.
			return !(getConnection().getAutoCommit());
		}catch(SQLException se){
			throw processException("JEXD3000003",se);
		}
	}
	
	public void rollback()throws JexException{
		// Same rule as commit: a per-call connection cannot be rolled back after the fact.
		if(_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY){
			throw new JexException("JEXU3000002");
		}
		if(_con == null){
			return;
		}
		try{
			getConnection().rollback();
		}catch(Exception se){
			throw processException("JEXD3000001",se);
		}
		if(isIDebug()){
			ILOG.info("rollback!! ::" + _con);
		}
	}
	
	private JexIDOInputData changeInputData(JexData doc)throws JexException{
		// Every execute path requires JexIDOInputData; anything else fails with the offending
		// class name.
		if(doc instanceof JexIDOInputData){
			return (JexIDOInputData)doc;
		}else{
			throw JexExceptionManager.toJexException("JEXU3000001",doc.getClass().toString());
		}
	}
	
	public JexIDOData execute(JexData doc)throws JexException{
		long lTime = System.currentTimeMillis();
		JexIDOData result = null;
		JexIDOParameterAgent agent = null;
		JexIDOInputData idoData = null;
		// Runs outside the try, so a wrong input type throws to the caller instead of coming back
		// as error data.
		idoData = changeInputData(doc);
		try{
			executePrefix(doc);
			agent = getParameterAgent(idoData.get_Target());
			// CRUD 타입 4 : Callable
			if(idoData.get_CRUDType() == 4){
				result = executeCallable(idoData,agent);
			}else{
				result = executePrepared(idoData,agent);
			}
			// Calls slower than 3000 ms are logged with their elapsed time and a rendered SQL
			// trace.
			if(ILOG.isInfo() && (System.currentTimeMillis()-lTime) > 3000){
				ILOG.info(doc.get_Id()+":::"+(System.currentTimeMillis()-lTime));
				printInputDebug(ILOG,makeSQL(idoData),idoData);
			}
		}catch(Throwable se){
			if(isDDebug()){
				DLOG.error(se);
			}
			if(result == null){
				// A failure before any result exists still returns an output object of the input's
				// reverse class, so callers can check its error state.
				result = (JexIDOOutputData)JexSystem.createJexData(doc.get_ReverseClass().getName());
			}
			Throwable org = JexErrorManager.getOriginalException(se);
			// SQL errors are wrapped together with the input data and stored under a different
			// error id from other failures.
			if(org instanceof SQLException){
				org = new JexSQLException((SQLException)org,idoData);
				JexDomainUtil.setErrorData(result,"JEXD3000001",null,org);
			}else{
				JexDomainUtil.setErrorData(result,"JEXD3000000",null,org);
			}
			if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain()!= null){
				JexContext.getJexContext().getJexInterceptorChain().endIDO(doc,se,result);
			}
		}finally{
			// Runs on both success and failure so the trace end log and interceptor always see the
			// result.
			executeSuffix(lTime,doc,result);
		}
		return result;
	}	
	

	private JexIDOData executeCallable(JexIDOInputData data,JexIDOParameterAgent agent)throws Exception{
		String strSQL = makeSQL(data);
		Connection con = null;
		ResultSet resultSet = null;
		CallableStatement cstmt = null;
		JexIDOOutputData resultData = null;
		try{
			//스택 정보 등록
			if(JexContext.hasJexContext()){
				// The input is pushed on the context call stack for the duration and always popped
				// in finally.
				JexContext.getJexContext().pushCallStackData(data);
			}
			// State moves INIT, then RUNNABLE while executing, then SHUTDOWN on success; finally
			// always leaves it TERMINATED.
			data.set_JexState(JexState.INIT);
			con = getConnection();
			cstmt = con.prepareCall(strSQL);
			data.set_JexState(JexState.RUNNABLE);		
			execute(strSQL,cstmt,data,agent);
			data.set_JexState(JexState.SHUTDOWN);
			resultData = (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName()); 
			// Output parameters are read from the statement itself rather than from a result set.
			resultData.loadData(cstmt,agent);
		}finally{
			data.set_JexState(JexState.TERMINATED);
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().popCallStackData();
			}
			if(resultSet != null){
				try{
					resultSet.close();
				}catch(Exception e){}
			}
			if(cstmt != null){
				try{
					cstmt.close();
				}catch(Exception e){}
			}
			// Only really closes in per-call mode; otherwise the connection is kept for the
			// transaction or batch.
			close(con);
		}
		return resultData;
	}
	
	private JexIDOData executePrepared(JexIDOInputData data,JexIDOParameterAgent agent)throws Exception{
		Connection con = null;
		String strSQL = makeSQL(data);
		Object result = null;
		ResultSet resultSet = null;
		PreparedStatement state = null;
		int nTimeout = 0;
		try{
			//스택 정보 등록
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().pushCallStackData(data);
			}
			data.set_JexState(JexState.INIT);
			con = getConnection();
			state = con.prepareStatement(strSQL);
			// Timeout comes from getSoTimeout; zero or a negative value leaves the driver default.
			nTimeout = getSoTimeout();
			if(nTimeout>0){
				state.setQueryTimeout(nTimeout);
			}
			data.set_JexState(JexState.RUNNABLE);		
			result = execute(strSQL,state,data,agent);
			data.set_JexState(JexState.SHUTDOWN);
			
			JexIDOOutputData resultData = null;
			// Only the first row of a query is loaded; _RESULT_COUNT_ is 1 if a row existed and 0
			// otherwise, even when more rows follow.
			if(result instanceof ResultSet){
				resultSet = (ResultSet)result;
				resultData = (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName());
				if(resultSet.next()){
					resultData.setAttribute("_RESULT_COUNT_",1);
					resultData.loadData(resultSet,agent);
					return resultData;
				}else{
					resultData.setAttribute("_RESULT_COUNT_",0);
					return resultData;
				}
			}else if(result instanceof Integer){
				// Updates (CRUD types 1 to 3) return an Integer row count that becomes a count
				// data object.
				return getCountJexData(data,(Integer)result);				
			}else{
				// CRUD type 6 returns a Boolean from execute(), which lands here as an empty
				// output of the reverse class.
				return (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName());
			}
		}finally{
			data.set_JexState(JexState.TERMINATED);
			if(JexContext.hasJexContext()){
				JexContext.getJexContext().popCallStackData();
			}
			if(resultSet != null){
				try{
					resultSet.close();
				}catch(Exception e){}
			}
			if(state != null){
				try{
					state.close();
				}catch(Exception e){}
			}
			close(con);
		}
	}
	//execute 는 1건 만 return 하도록 한다.
	public JexData execute(JexData doc,boolean blnException)throws JexException, JexBIZException{
		// The single-row result of execute(doc); with blnException true, error data becomes a
		// thrown JexBIZException.
		JexIDOOutputData data = (JexIDOOutputData)execute(doc);
		if(blnException && JexDomainUtil.isError(data)){
			throw new JexBIZException(data);
		}
		return data;
	}	
	
	public JexDataList executeList(JexData doc)throws JexException{
		return executeList(changeInputData(doc));		
	}

	public JexDataList executeList(JexIDOInputData doc)throws JexException{
		// makeSQL runs before the try, so a failure building SQL throws to the caller instead of
		// producing an error list.
		JexIDOInputData idoData = changeInputData(doc);
		String strSQL = makeSQL(idoData);
		Connection con = null;
		ResultSet resultSet = null;
		PreparedStatement state = null;
		JexDataList result = null;
		long lTime = System.currentTimeMillis();
		Object objResult = null;
		JexIDOParameterAgent agent = null;
		try{
			executePrefix(doc);
			doc.set_JexState(JexState.INIT);
			con = getConnection();
			state = con.prepareStatement(strSQL);
			agent = getParameterAgent(idoData.get_Target());
			doc.set_JexState(JexState.RUNNABLE);
			objResult = execute(strSQL,state,idoData,agent);
			doc.set_JexState(JexState.SHUTDOWN);
			
			if(ILOG.isInfo() && (System.currentTimeMillis()-lTime) > 3000){
				ILOG.info(doc.get_Id()+":::"+(System.currentTimeMillis()-lTime));
				printInputDebug(ILOG,makeSQL(idoData),idoData);
			}
			if(objResult instanceof ResultSet){
				resultSet = (ResultSet)objResult;
				int nPageSize = 0;
				// Paging applies only when both page number and page size are set; example: page
				// 3, size 10 skips (3-1)*10 = 20 rows, then at most 10 rows are read.
				if(doc.getAttribute("_IDO_PAGE_NUM_")!= null && doc.getAttribute("_IDO_PAGE_SIZE_")!= null){
					nPageSize = JexUtil.toInt(doc.getAttribute("_IDO_PAGE_SIZE_"),0);
					int nPageNumber = JexUtil.toInt(doc.getAttribute("_IDO_PAGE_NUM_"),0);
					// With page number 0 and size 10, no rows are skipped but nPageSize is already
					// 10, so the first 10 rows are still returned.
					if(nPageNumber > 0 && nPageSize > 0){
						int nNextSize = (nPageNumber-1) * nPageSize;
						if(nNextSize>0){
							if(isIDebug()){
								ILOG.debug(idoData.get_Id() + " \ub2e4\uc74c \uc218\ub9cc\ud07c Data \ub97c \uc774\ub3d9 \ud569\ub2c8\ub2e4. : " + nNextSize);
							}
							for(int i = 0; i < nNextSize; i++){
								// Stops early if the result set has fewer rows than the skip
								// count, leaving an empty page.
								if(resultSet.next() == false){
									break;
								}
							}
						}
					}
				}
				// Outside BATCH, rows are read eagerly into a linked list and the result set is
				// closed in finally.
				if(getTransactionType() != JexTransactionType.BATCH){
					JexIDOOutputData resultData = null;
					JexDataLinkedList list = new JexDataLinkedList();
					int nCount = 0;
					while(resultSet.next()){
						resultData = (JexIDOOutputData)JexSystem.createJexData(idoData.get_ReverseClass().getName());
						resultData.loadData(resultSet,agent);
						list.add(resultData);
						nCount++;
						if(nPageSize > 0 && nCount >= nPageSize){
							break;
						}
					}
					if(isIDebug()){
						ILOG.debug(idoData.get_Id() + " \ucc98\ub9ac \uacb0\uacfc : " + list.size());
					}					
					list.setAttribute("_RESULT_COUNT_",list.size());
					result = list;
				}else{
					// In BATCH, the list takes over the open statement and result set and reads
					// rows lazily, so they must not be closed here; the keep-mode connection also
					// stays open.
					result = new JexDataListBatch(idoData.get_ReverseClass().getName(),state,resultSet,agent,nPageSize);						
				}					
			}else if(objResult instanceof Integer){
				// An update in a list call yields one JexCountIDOData holding the affected-row
				// count.
				result = new JexDataLinkedList();
				result.add(new JexCountIDOData((Integer)objResult));
				result.setAttribute("_RESULT_COUNT_",1);
			}else{
				result = new JexDataLinkedList();
			}
		}catch(Exception se){
			if(DLOG.isError()){
				DLOG.error(se);
			}
			// Any partial list is dropped; on failure the caller gets an empty list carrying error
			// data.
			result = new JexDataLinkedList();
			Throwable org = JexErrorManager.getOriginalException(se);
			if(org instanceof SQLException){
				org = new JexSQLException((SQLException)org,idoData);
				JexDomainUtil.setErrorData(result,"JEXD3000001",null,org);
			}else{
				JexDomainUtil.setErrorData(result,"JEXD3000000",null,org);
			}
			if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain()!= null){
				JexContext.getJexContext().getJexInterceptorChain().endIDO(doc,se,result);
			}
		}finally{
			executeSuffix(lTime,doc,result);
			// Mirrors the BATCH hand-off above: the list still reading the result set owns the
			// statement once it has been created.
			if(getTransactionType() != JexTransactionType.BATCH || !(result instanceof JexDataListBatch)){
				if(resultSet != null){
					try{
						resultSet.close();
					}catch(Exception e){}
				}
				if(state != null){
					try{
						state.close();
					}catch(Exception e){}
				}
			}
			close(con);
		}
		return result;
	}
	
	public JexDataList executeList(JexData doc,boolean blnException)throws JexException, JexBIZException{
		JexDataList data = executeList(doc);
		// With blnException true, an empty non-batch list or an error list throws; a batch list is
		// never treated as empty because its rows are not read yet.
		if(blnException && ((!(data instanceof JexDataListBatch) && !data.hasNext()) || JexDomainUtil.isError(data))){
			throw new JexBIZException("JEXU5000001");
		}
		return data;
	}
	
	public JexDataList executeBatch(JexDataList doc)throws JexException{
		long lTime = System.currentTimeMillis();
		// Rewinds input lists that support it so a list already iterated is sent from the start.
		if(doc.isSupportPrevious()){
			doc.beforeFirst();
		}
		JexIDOInputData idoData = null;
		JexIDODataItem[] items = null;
		Connection con = null;
		PreparedStatement state = null;
		JexDataList result = new JexDataLinkedList();
		JexData data = null;
		String strSQL = null;
		
		int nTotalCount = 0;
		JexIDOParameterAgent agent = null;
		
		try{
			con = getConnection();
			while(doc.next()){ 
				data = doc.get();
				if(data == null){
					continue;
				}
				idoData = changeInputData(data);
				agent = getParameterAgent(idoData.get_Target());
				// The statement is prepared once from the first non-null element, so every later
				// element is bound into that same SQL and must share its shape.
				if(state == null){
					strSQL=makeSQL(idoData);
					state = con.prepareStatement(strSQL);
				}
				if(isDDebug()){
					printInputDebug(DLOG,strSQL,idoData);
				}
				items = idoData.get_JexDataItems();
				// Elements without items are skipped and add no row to the batch.
				if(items == null){
					continue;
				}
				int nIndex = 1;
				for(int i = 0; i < items.length;i++){
		    		// The agent returns the next parameter index, so one item may consume several
		    		// placeholders.
		    		nIndex = agent.setIDOValue(state,nIndex,idoData,items[i]);
				}
				state.addBatch();
			}
			// An input with no usable elements leaves state null, so this call throws and the
			// result comes back with error data.
			int[] intResultData = state.executeBatch();
			if(ILOG.isInfo() && (System.currentTimeMillis()-lTime) > 3000){
				ILOG.info(data.get_Id()+":::"+(System.currentTimeMillis()-lTime));
				printInputDebug(ILOG,makeSQL(idoData),idoData);
			}
			if(intResultData != null){
				for(int count : intResultData){
					// Each per-statement count becomes one result element built from the last
					// input element, and the total goes into _RESULT_COUNT_.
					result.add(getCountJexData(data,count));
					nTotalCount+= count;
				}
				result.setAttribute("_RESULT_COUNT_",nTotalCount);
			}
		}catch(Throwable e){
			if(DLOG.isError()){
				DLOG.error(e);
			}
			JexDomainUtil.setErrorData(result,"JEXD3000000",null,JexErrorManager.getOriginalException(e));
			// Interceptors are told of the failure here, and in finally are given the result as
			// well.
			if(isSystemMode() == false && JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain()!= null){
				JexContext.getJexContext().getJexInterceptorChain().endIDO(doc,e,result);
			}
		}finally{
			if(state != null){
				try{
					state.close();
				}catch(Exception e){}
			}
			close(con);
			if(isSystemMode() == false && JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain()!= null){
				JexContext.getJexContext().getJexInterceptorChain().endIDO(doc,result);
			}
		}
		return result;
	}
	/**
	 * 실제 Count 값을 반환하는 JexData 를 맵핑 합니다.
	 *  
	 * @param input 입력 데이터
	 * @param nCount 처리 건수
	 * @return Count 결과 데이터
	 */
	private JexIDOData getCountJexData(JexData input,int nCount){
		JexIDOData result = null;
		// When the input is its own reverse class, a plain JexCountIDOData carries the count.
		if(input.getClass() == input.get_ReverseClass()){
			//동일한 대상 클래스
			result = new JexCountIDOData(nCount);
			result.setAttribute("_RESULT_COUNT_",nCount);
			return result;
		}
		//외부에서 Count 대상을 정의한 경우
		result = (JexIDOData)JexSystem.createJexData(input.get_ReverseClass().getName());
		// Otherwise the reverse class is instantiated and the count goes into its COUNT field when
		// present, into _RESULT_COUNT_, and into setCount when it is a JexCountIDOData.
		if(JexDomainUtil.hasField(result,"COUNT",true)){
			JexDomainUtil.setValue(result,"COUNT",nCount);
		}
		result.setAttribute("_RESULT_COUNT_",nCount);
		if(result instanceof JexCountIDOData){
			((JexCountIDOData)result).setCount(nCount);
		}
		return result;
	}

	/**
	 * 실제 SQL 을 생성합니다. (DYNAMIC 처리등 포함)
	 *  
	 * @param doc SQL 연계 대상 데이터
	 * @return 연계 대상 SQL
	 */
	private String makeSQL(JexIDOInputData doc){
		String strSQL = doc.get_SQL();
		// SQL without the "??" marker is used as is and items are not scanned.
		if(strSQL.indexOf("??") == -1){
			return strSQL;
		}
		JexIDODataItem[] items = doc.get_JexDataItems();
		JexDynamicIDOData dynamic = null;
		for(JexIDODataItem item : items){
			// Each DYNAMIC item, in item order, fills a "??" with its own SQL text, or removes it
			// when its value is null.
			if(item.getIDODataType() == JexIDOType.DYNAMIC){
				dynamic = (JexDynamicIDOData)JexDomainUtil.getValue(doc,item);
				if(dynamic != null){
					strSQL = StringUtil.replace(strSQL,"??",dynamic.getSQL(),false);
				}else{
					strSQL = StringUtil.replace(strSQL,"??","",false);
				}
			}
		}
		return strSQL;
	}
	
	/**
	 * SQL 과 파라미터 정보를 출력하는 디버깅 기능
	 * 
	 * @param log 로그 정보 출력 Log
	 * @param strSQL 연계 대상 SQL
	 * @param doc IDOData 실제 연계 대상 Data
	 */
	private void printInputDebug(JexLogger log,String strSQL,JexIDOInputData doc){
		if(log.isInfo()){
			// Builds a readable version of the statement with values pasted in place of
			// placeholders; it is only logged, never executed.
			StringBuffer buff = new StringBuffer("\n");
			buff.append("================================================================================").append(JexUtil.getLineSeparator());
			buff.append(String.format(" SQL id : %-50s version(%s) ",doc.get_Id(),doc.get_Version())).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			buff.append(strSQL).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			JexIDODataItem[] items = doc.get_JexDataItems(); 
			if(items != null){
				buff.append("================================================================================").append(JexUtil.getLineSeparator());
				for(JexIDODataItem item : items){
					if(item.isCallableResult()){
						// Callable result slots print as '' in the rendered SQL.
						strSQL = StringUtil.replace(strSQL,"?","''",false);
						buff.append(String.format("| %-20s | %-20s | %s",item.getIDOColumnId(),item.getIDODataType(),"callable result")).append(JexUtil.getLineSeparator());
					}else{
						Object objUserInput = JexDomainUtil.getValue(doc,item);
						Object objSetInput = objUserInput;
						if(objUserInput instanceof JexDynamicIDOData){
							JexDynamicIDOData dynamic = (JexDynamicIDOData)objUserInput;
							for(int i = 0; i <dynamic.size();i++){
								// Each dynamic parameter fills the next "?" and gets its own row
								// in the table.
								strSQL = StringUtil.replace(strSQL,"?","'" + dynamic.getParameter(i) + "'",false);
								buff.append(String.format("| %-20s | %-20s | %s","DYNAMIC",JexIDOType.STRING,dynamic.getParameter(i) == null ? "" : dynamic.getParameter(i))).append(JexUtil.getLineSeparator());
							}
							continue;
						}
						if(objUserInput != null){
							if(item.getIDODataType() == JexIDOType.CHAR){
								// CHAR values are formatted through the default agent's
								// charToString and shown with both raw and formatted forms.
								objSetInput = "'" + JexSystem.getClassManager().getJexIDOParameterAgent().charToString(item,String.valueOf(objUserInput)) + "'";
							}else if(item.getIDODataType() == JexIDOType.VARCHAR || item.getIDODataType() == JexIDOType.CLOB){
								objSetInput = "'" + objUserInput + "'";
							}else if(item.getIDODataType() == JexIDOType.DATE || item.getIDODataType() == JexIDOType.TIMESTAMP){
								String strObj = (String)objUserInput;
								// 13자리 : 밀리초 값
								if(strObj.length() == 13){
									objSetInput = "'" + DateTime.getInstance().getDate(JexUtil.toLong(objUserInput),"yyyy/mm/dd hh24:mi:ss") + "'";
								}else{
									objSetInput = "'" + DateTime.getInstance().getDate(DateTime.getInstance().getCalendar(String.valueOf(objUserInput)).getTimeInMillis(),"yyyy/mm/dd hh24:mi:ss") + "'"; 
								}
							}
						}
						// Named ":column" placeholders are replaced when present; otherwise the
						// value fills the next "?".
						if(strSQL.indexOf(":" + item.getIDOColumnId()) != -1){
							strSQL = StringUtil.replace(strSQL,":" + item.getIDOColumnId(),String.valueOf(objSetInput),false);
						}else{
							strSQL = StringUtil.replace(strSQL,"?",String.valueOf(objSetInput),false);
						}
						if(item.getIDODataType() == JexIDOType.CHAR){
							buff.append(String.format("| %-20s | %-20s | %s[%s]",item.getIDOColumnId(),item.getIDODataType(),objUserInput,objSetInput)).append(JexUtil.getLineSeparator());
						}else{
							buff.append(String.format("| %-20s | %-20s | %s",item.getIDOColumnId(),item.getIDODataType(),objUserInput)).append(JexUtil.getLineSeparator());
						}
					}
				}
				buff.append("================================================================================").append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
				buff.append(strSQL).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			}
			buff.append("================================================================================").append(JexUtil.getLineSeparator());
			log.info(buff.toString());
		}
	}
	
	private Object execute(String strSQL,PreparedStatement state,JexIDOInputData doc,JexIDOParameterAgent agent)throws Exception{
		// The data items are read once here; the callable branch and the prepared branch below
		// both bind from this array.
		JexIDODataItem[] items = doc.get_JexDataItems();
		//DB 반영 전 TRACE LOG 표시 필요
		if(isDDebug()){
			printInputDebug(DLOG,strSQL,doc);
		}
		// CRUD 타입 4 : Callable
		if(doc.get_CRUDType() == 4){
			// Binding starts at JDBC index 1 and advances by what the agent returns for each item.
			int nIndex = 1;
			if(items != null){
				for(int i = 0; i < items.length;i++){
					nIndex = agent.setIDOValue((CallableStatement)state,nIndex,doc,items[i]);
				}
			}
			state.execute();
			// Callables return null; executeCallable reads outputs from the statement itself.
			return null;
		}
		
		int nIndex = 1;
		if(items != null){
			for(int i = 0; i < items.length;i++){
				nIndex = agent.setIDOValue(state,nIndex,doc,items[i]);
			}
		}
		// CRUD 타입 0 : 조회, 1~3 : 변경, 6 : 실행
		switch(doc.get_CRUDType()){
			case 0:
				return state.executeQuery();
			case 1:
			case 2:
			case 3:
				return state.executeUpdate();	
			case 6:	
				return state.execute();	
			default:
				throw JexExceptionManager.toJexException("JEXU3000001",String.valueOf(doc.get_CRUDType()));
		}
	}
	
	protected void executePrefix(JexData doc){
		JexContext context = JexContext.getJexContext(false);
		// Hooks are skipped in system mode and when no context is bound to the current thread.
		if(context == null || isSystemMode()){
			return;
		}
		if(context.getJexInterceptorChain() != null){
			context.getJexInterceptorChain().startIDO(doc);
		}
		
		if(JexSystemLoggerManager.isEnable()){
			// Advances the context's transaction branch counter before the start log is written.
			context.plusTrsBrNo();
			JexSystemLoggerManager.makeTrscStrLog("IDO", doc);
		}
	}
	
	protected void executeSuffix(long lTime,JexData doc,Object obj){
		JexContext context = JexContext.getJexContext(false);
		if(context == null || isSystemMode()){
			return;
		}
		if(JexSystemLoggerManager.isEnable()){
			JexSystemLoggerManager.makeTrscEndLog("IDO",doc,obj,System.currentTimeMillis()-lTime);
		}
		
		if(context.getJexInterceptorChain() == null){
			return;
		}
		// Interceptors are notified according to the result's runtime type; a null result notifies
		// none.
		if(obj instanceof JexData){
			context.getJexInterceptorChain().endIDO(doc,(JexData)obj);
		}else if(obj instanceof JexDataList){
			context.getJexInterceptorChain().endIDO(doc,(JexDataList)obj);
		}else if(obj instanceof Throwable){
			context.getJexInterceptorChain().endIDO(doc,(Throwable)obj);
		}
	}
}
