package jex.resource.cci.imo.biz;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.resource.JexResourceSpec;
import jex.resource.cci.JexConnection;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

/**
 * <p>
 * JexBIZConnection는 클라이언트가 JEX framework내부에서 동작하는 서버 애플리케이션의 Service를 연동하기 위해 사용하는 클래스이다.<br>
 * JexBIZConnectionPool 에서 서비스별 JexBIZPerformImpl 객체를 얻어 사용한다.
 * 대상 서비스는 로컬, HTTP, EJB 방식으로 요청된다.<br>
 * 서비스 요청 중 오류가 발생하면 에러 정보가 설정된 결과 JexData 객체를 리턴하므로
 * 클라이언트는 결과 JexData 객체에서 에러 처리를 독립적으로 수행할수 있다.
 * </p>
 */
public abstract class JexBIZConnection implements JexConnection{
	/** BIZ Connection Logger */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexBIZConnection.class);
	
	/**
	 * Request service sending type key value definition in configuration string
	 */
	public static final String KEY_SEND_TYPE = "sendType";

	/**
	 * Request service sending type value <br>
	 * Failover type 
	 */
	public static final int TYPE_FAILOVER = 0;
	
	/**
	 * Request service sending type value <br>
	 * Round Robbin type 
	 */
	public static final int TYPE_ROUND_ROBIN = 1;
	
	/** Target service type in configuration */
	private int _nSendType = TYPE_FAILOVER;
	
	/** Service Resposne timeout in millisecond */
	private int _nTimeOut = -1;

	/**
	 * Sending request round robbin sequence key<br>
	 * String: {@link JexResourceSpec} ID<br>
	 * value: {@link AtomicInteger}
	 */
	private static Map<String, AtomicInteger> _SEQ = new Hashtable<String, AtomicInteger>();
	
	/** Target service configuration */
	private JexResourceSpec _spec = null;
	private JexBIZPerformImpl[] _performs = null;

	/**
	 * 자원 spec을 이용해 JexBIZConnection 객체 생성 
	 * @param spec	리소스 스펙 
	 * @return	생성된 JexBIZConnection 객체 
	 */
	public final static JexBIZConnection createInstance(JexResourceSpec spec){
		return new JexBIZConnectionImpl(spec);
	}

	/**
	 * JexBIZConnection constructor
	 * @param spec
	 */
	protected JexBIZConnection(JexResourceSpec spec){
		super();

		_spec = spec;
		
		if(_spec != null){
			// The "sendType" attribute falls back to TYPE_FAILOVER. Any value other than 0 takes
			// the round robin branch of getJexBIZPerformImpl.
			_nSendType = JexUtil.toInt(_spec.getAttribute(KEY_SEND_TYPE), TYPE_FAILOVER);
		}
	}

	/**
	 * Request send type
	 * @return	Request send type(JexBIZConnection.TYPE_FAILOVER, JexBIZConnection.TYPE_ROUND_ROBIN)
	 */
	public int getSendType(){
		return _nSendType;
	}
	
	public String getId(){
		return "JexBIZConnection";
	}

	/**
	 * 해당 리소스 스펙에 대한 수행 클래스 정보 간 접근<br>
	 * @return	JexBIZPerformImpl 배열
	 */
	private JexBIZPerformImpl[] getPerforms() {
		if(_performs == null){
			// The pool array is fetched once per connection object and then reused. Entries may be
			// null where the pool had no perform for a target type.
			_performs = JexBIZConnectionPool.getConnection(_spec);
		}
		return _performs;
	}
	
	/**
	 * 전송 방식(failover, round robin)에 따라 연결된 대상을 선택한다.<br>
	 * 연결된 대상이 없으면 첫번째 대상을 리턴한다.
	 * @return	선택된 JexBIZPerformImpl
	 */
	protected JexBIZPerformImpl getJexBIZPerformImpl() {
	
		int nMax = getPerforms().length;
		
		// Failover picks the first non-null entry, in adapter order, whose target reports a live
		// connection.
		if(getSendType() == TYPE_FAILOVER){
			
			for(JexBIZPerformImpl client : getPerforms()){
				if(client == null){
					continue;
				}
				
				//active connection 만 사용 한다.  
				if(client.getJexPerform().isConnection()){
					return client;
				}
			
			}
		}else{
			JexBIZPerformImpl result = null;
			
			//router 선택 정보: n / all
			for(int i = 0 ; i < nMax; i++){
				
				result = getPerforms()[getSenderNum(nMax)];
				
				//active connection 만 사용 한다.
				if(result.getJexPerform().isConnection()){
					return result;
				}
			}
		}
		
		// If no target is connected, the first entry is still used. The call is attempted anyway,
		// and executeImpl can then start its checker.
		return getPerforms()[0];
	}
	
	/**
	 * spec별 round robin 순번을 증가시켜 리턴한다.(max 이상이면 0부터 다시 시작)
	 * @param max	대상 개수
	 * @return	다음 대상 순번
	 */
	protected int getSenderNum(int max) {
		AtomicInteger seq = null;
		// The lock covers creating and wrapping the sequence. The map is static, so the counter is
		// shared across instances by spec id.
		synchronized(_spec){
			seq = _SEQ.get(_spec.getId());
			// The first call stores 0 and returns it without incrementing. With max 3 the calls
			// then return 0, 1, 2, 0, 1, ...
			if(seq == null){
				seq = new AtomicInteger(0);
				
				_SEQ.put(_spec.getId(), seq);
			}else if(seq.incrementAndGet() >= max){
				seq.set(0);
			}
			
			return seq.intValue();
		}
	}

	public final JexData execute(JexData data) throws JexException{
		JexData result = null;
		// Timing starts before executePrefix, so the logged elapsed time includes interceptor
		// work.
		long lTime = System.currentTimeMillis();
		try{
			executePrefix(data);
			
			if(LOG.isDebug()){
				LOG.debug("JexBIZConnection SND JSON : "+JexDomainUtil.toJSONString(data));
			}
			
			result = executeImpl(data);
			
			if(LOG.isDebug()){
				LOG.debug("JexBIZConnection RCV JSON : "+JexDomainUtil.toJSONString(result));
			}
		}catch(Throwable e){
			if(LOG.isError()) LOG.error(e);
			
			// The cause is unwrapped first so that wrapped exceptions still map to their own error
			// code.
			Throwable orgT = JexExceptionManager.getOriginalException(e);
			
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			
			if(orgT instanceof IJexExceptionInfo){
				IJexExceptionInfo je = (IJexExceptionInfo)orgT;  
				JexDomainUtil.setErrorData(result, je.getCode(), je.getMessage(), orgT);
			}else if(orgT instanceof UnknownHostException){
				JexDomainUtil.setErrorData(result, "JEXN0000001", null, orgT);
			}else if(orgT instanceof IOException){
				JexDomainUtil.setErrorData(result, "JEXN3000001", null, orgT);
			}else{
				JexDomainUtil.setErrorData(result, "JEXS0000000", null, orgT);
			}
			
			return result;
		}finally{
			// This runs on success and on failure. If building the error result itself threw,
			// result is still null here.
			executeSuffix(lTime, data, result);
			
			// The response is linked back to the request only when both are IMO data.
			if(data instanceof JexIMOData && result instanceof JexIMOData){
				((JexIMOData)data).set_ReverseData((JexIMOData)result);
			}
		}
		
		return result;
	}
	
	public JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
		JexData result = execute(data);

		if(throwErr && JexDomainUtil.isError(result)){
			throw new JexBIZException(result);
		}
		return result;
	}
	
	public JexDataList executeList(JexData data) throws JexException {
		// List, batch and transaction operations are not supported. They always throw with code
		// JEXU3000003.
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public JexDataList executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public JexDataList executeBatch(JexDataList list) throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void beginTransaction() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void commit() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void rollback() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public boolean isTransaction() throws JexException {
		return false;
	}

	public void endTransaction() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void close() throws IOException {}

	public void setSystemMode() {}
	
	/**
	 * 요청 전송후 수신 결과 대기 시간을 설정 한다.  
	 * @param n	응답 대기 시간(millisecond)
	 */
	public void setSoTimeout(int n) {
		// -1 means "not set", and executeImpl then leaves the target's own timeout unchanged.
		_nTimeOut = n;
	}

	/**
	 * 설정된 응답 Timeout millisecond 값을 리턴 한다.
	 * @return	응답 Timeout millisecond(-1 일 경우 설정하지 않음)
	 */
	public int getSoTimeout() {
		return _nTimeOut;
	}
	
	/**
	 * JexBIZConnection 실제 수행 메서드 - sub class 재정의 사항 
	 * @param data	송신 전문 JexData 객체 
	 * @return	수신 전문 JexData 객체 
	 * @throws Throwable
	 */
	public abstract JexData executeImpl(JexData data) throws Throwable;
	
	/**
	 * 서비스 요청 전 Context 설정된 JexInterceptorChain을 동작 시킨다. 
	 * @param data	대상 객체 
	 */
	protected void executePrefix(JexData data) {
		JexContext context = null;

		// Without a current context, the interceptors, system logging and transaction attributes
		// are all skipped.
		context = JexContext.getJexContext(false);

		if (context != null) {
			// Transaction attributes are copied onto the request before the interceptor chain sees
			// it.
			context.setTransactionAttribute(data);
			
			if (context.getJexInterceptorChain() != null) {
				context.getJexInterceptorChain().startIMO(data);
			}

			if (JexSystemLoggerManager.isEnable()) {
				// The branch number is advanced before the start log line is written.
				context.plusTrsBrNo();
				JexSystemLoggerManager.makeTrscStrLog("IMO", data);
			}
		}
	}
	
	/**
	 * 서비스 요청 후 Context 설정된 JexInterceptorChain을 동작 시킨다. 
	 * @param time		전송시간
	 * @param input		입력 객체
	 * @param result	결과 객체
	 */
	protected void executeSuffix(long time, JexData input, Object result) {
		JexContext context = JexContext.getJexContext(false);

		if(context != null){
			if(JexSystemLoggerManager.isEnable()){
				JexSystemLoggerManager.makeTrscEndLog("IMO", input, result, (System.currentTimeMillis() - time));
			}

			if(context.getJexInterceptorChain() != null){
				// The interceptor callback is chosen by the runtime type of result. A null result
				// triggers no endIMO.
				if(result instanceof JexData){
					context.getJexInterceptorChain().endIMO(input, (JexData)result);
				}else if(result instanceof JexDataList){
					context.getJexInterceptorChain().endIMO(input, (JexDataList)result);
				}else if(result instanceof Throwable){
					context.getJexInterceptorChain().endIMO(input, (Throwable)result);
				}
			}

			if(result instanceof JexData){
				// Transaction attributes are read back only from a JexData result.
				context.loadResultTransactionAttribute((JexData)result);
			}
		}
	}
	
}
