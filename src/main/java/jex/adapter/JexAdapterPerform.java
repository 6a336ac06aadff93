/*
 * Processes one transaction arriving on a socket adapter. It reads the raw bytes from the reader
 * and lets an optional polling check swallow them. It then derives a service id from the bytes,
 * parses them into input data under a fresh context and runs the service through JexAdapterUtil.
 * The output is written back on the same reader as bytes. Failures from building the input through
 * running the service become error data that is still sent. Other failures are logged and
 * rethrown.
 */
package jex.adapter;

import java.util.Date;

import jex.JexContext;
import jex.data.imo.JexIMOData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.info.service.JexServiceInfo;
import jex.util.StringUtil;

public class JexAdapterPerform {
	
	/** 기본 로거 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexAdapterPerform.class);

	
	/**
	 * 어댑터에서 전문을 처리한다.
	 * @param reader	: 소켓 리더
	 * @param config	: 어댑터 설정
	 */
	public static void performAdapter(JexSocketReader reader, JexSocketConfig config)
			throws Throwable {
		byte[] buff = null;
		JexIMOData in = null, out = null;
		IJexParser parser = null;
		JexContext context = null;
		JexServiceInfo serviceInfo = null;
		// Set once the received bytes have been dumped to the log, so the error handlers below do
		// not dump the same buffer a second time.
		boolean   bPrintReciveData = false;
		try{
			if( LOG.isDebug() ){ LOG.debug( "JexAdapterPerform start " + config.getId() +":"+ Integer.toHexString(config.hashCode())); }
			if( reader.isClose() ){
				if( LOG.isError() ){ LOG.debug( "JexAdapterPerform Close Reader : " + reader); }
				return;
			}
			//Step. 1. 전문을 받는다.
			buff = reader.getTransactionData( config );
			if( LOG.isDebug() ){ LOG.debug( "Receive data"+
					 StringUtil.setMessageDump("Receive data ["+ reader +"]",
							 buff,
							 new Date())) ; }

			// When the socket config carries a polling handler that recognises the buffer, the
			// method returns before any context exists and sends nothing back.
			if( reader.getJexSocketConfig() != null && reader.getJexSocketConfig().getJexSocketPolling() != null ){
				if( reader.getJexSocketConfig().getJexSocketPolling().isPolling(buff,reader) ){ return; }
			}
 
			//Step. 2. 서비스 ID를 기반으로 서비스 이름을 조회한다.
			final String strServiceId = config.toTRXId(buff) ;
			if( LOG.isDebug() ){ LOG.debug( "Service id :: " + strServiceId ); }
			
			//Step. 3. 서비스 ID에 해당하는 Service 정보를 반환한다.
			serviceInfo = JexAdapterUtil.getJexServiceInfo(strServiceId);
			// Only failures from here on are turned into an error reply; an unknown service id
			// thrown by getJexServiceInfo above reaches the outer catch instead and gets no reply.
			try{			
				//Step. 4. 전문 데이터를 생성한다.
				in = ( JexIMOData )JexSystem.createJexData(serviceInfo) ;
				
				//Step. 5. 컨텍스를 이용한다.
				context = JexAdapterUtil.initContext( serviceInfo, in, reader );
				
				//Step. 6. 입력 패킷을 기반으로 전문 구조를 생성한다.
				parser = createParser( config ) ;
				
				parser.setJexPaserConfig( JexParserConfig.parserConfig( config.getId(), config.getConfig()) );
				if( LOG.isDebug() ){ LOG.debug( "Receive data"+ StringUtil.setMessageDump("Receive data ["+ reader +"]", buff, new Date()) ); bPrintReciveData = true; }
				// Fills the empty input created for the service from the received bytes, using the
				// parser configured for this adapter.
				parser.makeJexData(in, buff);
				
				//Step. 7. Service를 수행한다.
				out  =  ( JexIMOData )JexAdapterUtil.executeService( config, serviceInfo, in );
			}catch( Throwable t ){
				if( LOG.isError() ){
					if( !bPrintReciveData ){
						if(buff != null){ LOG.error( "Receive data \n" , StringUtil.setMessageDump("Receive data ["+ reader +"]", buff, new Date())); }
						else { LOG.error( "Receive data Null "); }
						bPrintReciveData = true;						
					}
					LOG.error( reader + "" );
					LOG.error( t );
				}
				// The error output replaces the normal result and still goes through serialisation
				// and sending below.
				out = ( JexIMOData ) JexAdapterUtil.makeErrorData(t, in, config, reader);
			}
			// A null result means there is nothing to answer, and the method returns without
			// writing.
			if( out == null ){ return; }
			if( LOG.isDebug() ){ LOG.debug( "RESULT ::" + out.toJSONMaskString() ); }
			// The parser is still null when the failure happened before createParser ran, so one
			// is built here only to serialise the error output.
			if( parser == null ){ parser = createParser( config ); }
			buff = parser.makeBytes(out);
			if( buff == null || buff.length < 1 ){ return; }
			reader.sendTransactionData(buff, config);
		}catch( Throwable t ){
			if( LOG.isError() ){
				if( !bPrintReciveData ){
					if(buff != null){ LOG.error( "Receive data \n" , StringUtil.setMessageDump("Receive data ["+ reader +"]", buff, new Date())); }
					else { LOG.error( "Receive data Null"); }
				}
				LOG.error( reader + "" );
				LOG.error( t );
			}
			// Rethrown after logging so the caller that owns the connection decides what to do
			// with it.
			throw t;
		}finally{
			// initContext turns off auto close, so the context must be closed here; failures from
			// close are swallowed so they cannot replace the original outcome.
			if( context != null ){ 
				try{ 
					context.close();
				}catch( Throwable e ){
				}
			}
		}
	}
	
	/**
	 * 어댑터 설정에 따라 파서를 생성한다.
	 * @param config : 어댑터 설정
	 * @return 입력전문 설정에 따른 파서
	 */
	protected static IJexParser createParser( JexSocketConfig config ) throws Exception
	{
		IJexParser parser = null;
		// parserClass가 설정 된경우 해당 부분을 생성하여 이용한다.
		if( config != null && config.getParserClass() != null ){
			// The configured class is loaded by name and created through its no-argument
			// constructor; it must implement IJexParser or the cast fails.
			parser = ( IJexParser )JexSystemClassManager.getClass(config.getParserClass()).newInstance();
		}else{// 그렇지 않고, 기본적으로 사용하는 부분을 파싱한다.
			parser = new JexIMOParser() ;
		}
		parser.setJexPaserConfig( JexParserConfig.parserConfig( config.getId(), config.getConfig()) );
		return parser ;
	}
}
