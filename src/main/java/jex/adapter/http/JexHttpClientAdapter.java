/*
 * A servlet that runs services over HTTP and answers in JSON. Every request goes to doPost
 * whatever its method. doPost takes the service id from the JEX_ID header or parameter. It fills
 * the input either from a `_JSON_` parameter or from the plain form parameters and runs the
 * service through JexAdapterUtil with the adapter config built once in init. The output is written
 * as a JSON object carrying a COMMON_HEAD block. When any step before the service result fails, no
 * response body is written.
 */
package jex.adapter.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.JexContext;
import jex.adapter.JexAdapterUtil;
import jex.data.JexData;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.info.service.JexServiceInfo;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexHttpClientAdapter extends HttpServlet {
	/** 로거 */
	private static final JexLogger LOG = JexLogFactory
			.getLogger(JexHttpClientAdapter.class);
	private static final long serialVersionUID = -2424054438772722355L;
	/** 어댑터 설정 */
	private JexSocketConfig _config = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The adapter config is keyed by the servlet name and built from the servlet's init
		// parameters; this one instance is shared by every request this servlet handles.
		_config = JexSocketConfig.parserConfig(getServletName()+"", toMap(config));
        System.out.println(JexHttpClientAdapter.class.getName() + "::" + _config  + ":: init!!");
	}

	/**
	 * Copies the init parameters into a plain map, skipping any name that is null or whose value
	 * is null.
	 */
	private Map<String, String> toMap(ServletConfig config) {
		Map<String, String> result = new HashMap<String, String>();

		final Enumeration enu = config.getInitParameterNames();
		if (enu != null) {
			Object objKey = null;
			String strValue = null;
			while (enu.hasMoreElements()) {
				objKey = enu.nextElement();
				if (objKey == null)
					continue;
				strValue = config.getInitParameter(objKey.toString());
				if (strValue != null)
					result.put(objKey.toString(), strValue);
			}
		}
		return result;
	}

	/**
	 * Overriding service instead of doGet and doPost sends GET, POST and every other method
	 * through the same handling.
	 */
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost( request, response);
	}

	/**
	 * 요청 파라미터 중에 Head에서 ID를 식별 할 수 있는지를 체크하여 반환한다.
	 * @param request
	 * @param key
	 */
	private String getParameter( HttpServletRequest request, String key ){
		// A request header of the given name wins over a request parameter of the same name.
		String strResult = request.getHeader( key );
		return (strResult != null) ? strResult : request.getParameter(key) ;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final String strId = getParameter(request, "JEX_ID");
		JexData input = null, out = null;
		JexContext context = null;
		JexSocketReader reader = null;
		
		JexServiceInfo serviceInfo = null;
		try {
			try {
				final int nLength = request.getContentLength();
				reader = new JexSocketReader(request, response, _config);

				if (LOG.isDebug()) {
					LOG.debug(new StringBuilder("id :: ").append(strId)
							.append(" length :: ").append(nLength).toString());
				}

				// The literal id "JEX_ID" works as a ping: it gets a header with ERROR false, CODE
				// "0000" and an empty MESSAGE, and no service is looked up.
				if ("JEX_ID".equals(strId)) {
					JSONObject json = new JSONObject();
					json.put("COMMON_HEAD", makeJSONHeader(false, "0000", ""));			
					sendJSONData(response, reader, json );
					return;
				}
				serviceInfo = JexAdapterUtil.getJexServiceInfo(strId);
				input = JexSystem.createJexData(serviceInfo);
				// The form parameters are read before initContext takes the request's input stream,
				// after which the container no longer parses the form body.
				setJexData(input, request, response);
				context = JexAdapterUtil.initContext(serviceInfo, input, reader);
				if (LOG.isDebug()) {
					LOG.debug(new StringBuilder("JSON INPUT :: ").append(
							input.toJSONString()).toString());
				}

				// Service 수행하고, 결과 값을 전송한다.
				out = JexAdapterUtil.executeService(_config, serviceInfo, input);
			} catch (Throwable t) {
				// 오류 결과는 응답으로 보내지 않는다.
				JexAdapterUtil.makeErrorData(t, input, _config, reader);
			}
			// After any failure in the inner block the output stays null, so the client receives
			// no JSON body.
			if (out == null)
				return;
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("JSON RESULT :: ").append(
						out.toJSONMaskString()).toString());
			}
			// The output fields are copied into the JSON first and COMMON_HEAD is put afterwards.
			JSONObject json = new JSONObject();
			JexDomainUtil.setJexData2JSON(json, out);
			json.put("COMMON_HEAD", makeJSONHeader(out));
			sendJSONData(response, reader, json );			
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error("응답 전송중 오류", t);
			}
		}finally{
			if( context != null ){ 
				try{
					context.close();
				}catch( Throwable e ){ }
			}
		}
		
	}

	/**
	 * The header comes from the error state held in the data, with a null code or message turned
	 * into an empty string; the DEBUG entry is added only in debug mode when an error trace
	 * exists.
	 */
	protected JSONObject makeJSONHeader( final JexData data ){		
		JSONObject json =  makeJSONHeader(JexDomainUtil.isError(data),
				StringUtil.null2void(JexDomainUtil.getErrorCode(data)),
				StringUtil.null2void(JexDomainUtil.getErrorMessage(data)) );
		if( JexSystem.isDebugMode() && JexDomainUtil.getErrorTrace(data) != null ){			
			json.put("DEBUG", StringUtil.toString(JexDomainUtil.getErrorTrace(data)));
		}
		return json;
	}
	
	protected JSONObject makeJSONHeader( boolean error, final String code, final String msg ){
		JSONObject json = new JSONObject();
		json.put("ERROR", error);
		json.put("CODE",  code);
		json.put("MESSAGE", msg);		
		return json;
	}
	
	protected void sendJSONData( ServletResponse response
			, JexSocketReader reader,  JSONObject json ) throws IOException{
		sendJSONData( response, reader, json, false );
	}
	
	protected void sendJSONData( ServletResponse response
			, JexSocketReader reader,  JSONObject json, boolean error ) throws IOException{
		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder("JSON Result :: ").append(json).toString());
		}
		
		// The body is encoded with the system charset, and the same encoding is named in the content type.
		response.setCharacterEncoding( JexSystem.getCharSet() );
		// The bytes are produced with the encoding just set on the response, so the body and the
		// charset in the content type agree.
		byte[] buffResult = json.toString().getBytes( response.getCharacterEncoding() );
		response.setContentType("text/json; charset="+ response.getCharacterEncoding());
		// With a reader the bytes go out through it; without one, the content length is set and
		// the bytes are written straight to the response stream.
		if( reader != null ){
			reader.send(buffResult);
		}else{
			response.setContentLength( buffResult.length );
			response.getOutputStream().write( buffResult );
		}
	}
	
	protected void setJexData(JexData data, HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException {

		if (data != null) {
			if (LOG.isDebug()) {
				final Enumeration<?> enu = request.getHeaderNames();
				if (enu != null) {
					Object obj = null;
					while (enu.hasMoreElements()) {
						obj = enu.nextElement();
						if (obj == null)
							continue;
						LOG.debug(new StringBuilder("Request Header : ").append(
								obj).append("=").append(
								request.getHeader(obj.toString())).toString());
					}
				}
			}

			// A non-blank `_JSON_` parameter replaces form parsing entirely; the other parameters
			// are then not read into the data.
			String strJSON = request.getParameter("_JSON_");

			if (!StringUtil.isBlank(strJSON)) {
				strJSON = strJSON.trim();
				if (LOG.isDebug()) {
					LOG.debug(new StringBuilder("INPUT _JSON_ ::").append(
							strJSON).toString());
				}

				// A value not starting with '{' is taken as URL-encoded, e.g. "%7B%22A%22%3A1%7D"
				// decodes to {"A":1}; the "charset" header, when present, overrides the request
				// encoding for decoding.
				if (strJSON.charAt(0) != '{') {
					if (StringUtil.isBlank(request.getHeader("charset"))) {
						strJSON = URLDecoder.decode(strJSON, request
								.getCharacterEncoding());
					} else {
						strJSON = URLDecoder.decode(strJSON, request
								.getHeader("charset"));
					}
					if (LOG.isDebug()) {
						LOG.debug(new StringBuilder("INPUT DEC _JSON_ ::")
								.append(strJSON).toString());
					}
				}
				JSONObject json = JSONObject.fromObject(strJSON);
				JexDomainUtil.setJSON2JexData(data, json);
			} else {
				if (LOG.isDebug()) {
					final Enumeration<String> enu = request.getParameterNames();
					String strKey = null;
					while (enu != null && enu.hasMoreElements()) {
						strKey = enu.nextElement();
						LOG.debug(new StringBuilder(String.valueOf(strKey)).append(" :: ")
								.append(request.getParameter(strKey)).toString());
					}
				}

				JexDomainUtil.setJSON2JexData(data, parserRequest(request));
			}
		}
	}

	/**
	 * Turns form parameters into a map. A plain name keeps only its first value. A name like
	 * LIST__A groups values into a list of rows under LIST. For example, LIST__A=[1,2] and
	 * LIST__B=[x] give LIST=[{A=1,B=x},{A=2}] in either parameter order.
	 */
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> parserRequest(final HttpServletRequest request) {
		Map<Object, Object> result = new HashMap<Object, Object>();

		Map<Object,Object> paramMap = null;
		final Enumeration enu = request.getParameterNames();
		List<? super Object> records = null;
		String strKey = null;
		String strRecName = null;
		String[] strValues = null;
		int nIndex = 0;

		while (enu != null && enu.hasMoreElements()) {
			strKey = (String) enu.nextElement();
			strValues = request.getParameterValues(strKey );
			if( strValues == null || strValues.length < 1 ){ continue ;}
			
			// Only the first "__" splits the name, so "R__X__Y" becomes record R with field
			// "X__Y".
			nIndex = strKey.indexOf("__");
			if (nIndex != -1) {
				strRecName = strKey.substring(0, nIndex);
				strKey = strKey.substring(nIndex + 2);
				// A plain value already stored under the record name is replaced by a new list; a
				// later plain parameter with that name would in turn replace the list.
				if (result.get(strRecName) instanceof List) {
					records = (List) result.get(strRecName);
				} else {
					records = new LinkedList<Object>();
					result.put(strRecName, records);
				}
				for( int i = 0 ; i < strValues.length ; i ++ ){
					// Rows are matched by index, so the i-th value of each field of the same
					// record lands in the same row, and missing rows are added as needed.
					if( i < records.size() ){ paramMap = ( Map )records.get(i) ;
					}else {
						paramMap = new HashMap<Object, Object>();
						records.add( paramMap ); 
					}
					paramMap.put( strKey, strValues[i]);
				}
			} else {
				result.put(strKey, strValues[0] );
			}
		}
		return result;
	}
}
