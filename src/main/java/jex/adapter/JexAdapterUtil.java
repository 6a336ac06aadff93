package jex.adapter;

import java.io.IOException;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.service.JexServiceInfo;
import jex.util.JexDomainUtil;

/**
 * Adapter 작업을 위한 Util.
 */
public class JexAdapterUtil {
	
	/** 어댑터 로거 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexAdapterUtil.class);
	
	/**
	 * 서비스를 수행한다.
	 * @param config	: Adapter 설정
	 * @param serviceInfo : 서비스 정보
	 * @param input		: 입력 값
	 */
	public static JexData executeService( JexSocketConfig config, JexServiceInfo serviceInfo, JexData input)
			throws Throwable {
		// The input checker runs before the service. The result maker runs only when the service
		// result carries no error trace.
		JexData result = null;
		//입력 값 검증을 한다.
		if( config.getInputChecker() != null ){ config.getInputChecker().checkInputTask(input); }
		//서비스를 수행한다.
		result = JexTaskUtil.performService( input );
		
		// An error trace stored in the result is thrown, so callers handle it like any other
		// exception and the result maker is skipped.
		if( JexDomainUtil.getErrorTrace(result) != null )
		{
			throw JexDomainUtil.getErrorTrace(result);
		}
		
		//결과 값에 대한 후처리를 수행한다.
		if( config.getResultMaker() != null ){
			// The result maker's return value replaces the service result.
			result =  config.getResultMaker().makeResult(input, result);
		}
		
		return result ;
	}
	
	/**
	 * Adapter를 통해 요청된 전문을 기반으로 Context를 생성한다.
	 * @param info	: 서비스 정보
	 * @param request	: 요청 전문
	 * @param reader	: socket reader
	 * @return Context
	 */
	public static JexContext initContext( JexServiceInfo info, JexData request, JexSocketReader reader )
			throws IOException {
		// Auto close is turned off, so the caller must close the context.
		JexContext context = JexContext.getJexContext( info, request );
		//자동 close를 방지한다.
		context.setAutoClose( false );
		// Adapter requests always use branch number 1.
		context.setTrscBrNo(1);
		// Without a reader the context gets no socket reader, UUID, client IP or streams.
		if( reader != null ){
			context.setSocketReader( reader );
			context.setUUId( reader.getUUID() );
			context.setSocketReader( reader );
			context.setUserIP( reader.getRemoteAddr() );
			if( reader.getInputStream() != null ) context.setAttribute( "_INPUT_STREAM_"  , reader.getInputStream() );
			if( reader.getOutputStream() != null ) context.setAttribute( "_OUTPUT_STREAM_" , reader.getOutputStream() );
		}
		//전문정보를 기반으로 Context에 설정한다.
		context.loadTrasactionAttribute( request );
		return context;
	}
	
	/**
	 * 서비스 아이디를 통해 서비스 정보를 검색한다.
	 * @param id 	: 서비스 아이디
	 * @return 서비스 정보
	 * @throws JexException
	 *
	 */
	public static JexServiceInfo getJexServiceInfo(final String id)
			throws JexException{
		JexServiceInfo result = JexSystem.getServiceInfo(id) ;
		// An unknown id raises JEXS0000004 with the id as its argument, so callers never receive
		// null.
		if( result == null ) throw JexExceptionManager.toJexException( "JEXS0000004", id );
		return result ;
	}
	
	/**
	 * 예외 처리
	 * @param tt : exception
	 */
	public static JexData makeErrorData( Throwable tt, JexData input, JexSocketConfig config, JexSocketReader reader ){
		// The original cause is unwrapped first. JexBIZException is not logged here.
		Throwable t = JexExceptionManager.getOriginalException(tt);
		
        JexData result = null;
        
        if(LOG.isError() && !(t instanceof JexBIZException)){ 
        	LOG.error( new StringBuilder("요청 전문 처리중 오류 : ") .append( reader ).toString(), t );
        }
        
        // A configured result maker takes precedence over the system error manager. When neither
        // exists, an empty instance of the input's reverse class is returned.
        if( config.getResultMaker() != null ){
			result = config.getResultMaker().makeExceptionResult(input, t);
		}else if( result == null )
		{
			if( JexSystem.getClassManager().getJexErrorManager() != null )
			{
				result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(input, t);
			}else
			{
				result =  JexSystem.createJexData( input.get_ReverseClass().getName());
			}
		}

		return result;
	} 

}
