package jex.adapter.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.JexContext;
import jex.adapter.JexAdapterUtil;
import jex.data.JexData;
import jex.exception.JexException;
import jex.json.parser.ext.JexDataToJSONString;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.service.JexServiceInfo;
import jex.util.JexUtil;

/**
 * JexMessage를 이용한 ServletServerAdapter <br>
 * web.xml 설정 <br>
 * &lt;!-- ServletAdapter--&gt; <br>
 * &lt;servlet&gt; <br>
 * &lt;servlet-name&gt;servlet&lt;/servlet-name&gt; <br>
 * &lt;servlet-class&gt;jex.adapter.http.JexHttpServerAdapter&lt;/servlet-class&gt; <br>
 * &lt;!-- 필수 --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;jex_name&lt;/param-name&gt; <br>
 * &lt;param-value&gt;TEST&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- destory 하는 동안 수행되는 service수 --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;max&lt;/param-name&gt; <br>
 * &lt;param-value&gt;50&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- option --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;null2void&lt;/param-name&gt; <br>
 * &lt;param-value&gt;true&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;load-on-startup&gt;10&lt;/load-on-startup&gt;<br>
 * &lt;/servlet&gt; <br>
 * &lt;servlet-mapping&gt; <br>
 * &lt;servlet-name&gt;TEST&lt;/servlet-name&gt; <br>
 * &lt;url-pattern&gt;/TEST&lt;/url-pattern&gt; <br>
 * &lt;/servlet-mapping&gt; <br>
 */
public class JexHttpServerAdapter extends HttpServlet
{
	/** LOG */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServerAdapter.class);
	/** Serial */
	private static final long serialVersionUID = -2424054438772722355L;

	/** socket 설정 */
	private JexSocketConfig _config = null;
	/** null to void 설정 */
	private boolean _bNull2Void = false;

	/** trim 설정 */
	private boolean _bTrim = false;

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// The config is named after the servlet and built from every init parameter that has both
		// a name and a value.
		this._config = JexSocketConfig.parserConfig(new StringBuilder().append(getServletName()).toString(), toMap(config));
		// The current field value (false) is passed as the fallback for a missing null2void
		// parameter; trim below is read the same way.
		_bNull2Void = JexUtil.toBoolean(config.getInitParameter("null2void"), _bNull2Void);
		_bTrim = JexUtil.toBoolean(config.getInitParameter("trim"), _bTrim);
		System.out.println(new StringBuilder().append(JexHttpServerAdapter.class.getName()).append("::").append(_config).
				append(":: null2void ::").append(_bNull2Void).append(":")
				.append(_bTrim).append("init!!").toString());
	}

	/**
	 * config를 map으로 변경
	 * 
	 * @param config the config
	 * @return the map
	 */
	private Map<String, String> toMap(ServletConfig config)
	{
		// Parameters with a null name or null value are skipped, and a null enumeration yields an
		// empty map.
		Map<String, String> result = new HashMap<String, String>();
		Enumeration<String> enu = config.getInitParameterNames();
		if (enu == null)
		{
			return result;
		}
		Object objKey = null;
		String strValue = null;
		while (enu.hasMoreElements())
		{
			objKey = enu.nextElement();
			if (objKey == null)
			{
				continue;
			}
			strValue = config.getInitParameter(objKey.toString());
			if (strValue == null)
			{
				continue;
			}
			result.put(objKey.toString(), strValue);
		}
		return result;
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// HttpServlet dispatches POST to doPost; other methods get the default HttpServlet
		// handling.
		super.service(request, response);
	}

	/**
	 * 어댑터수행시 JexContext를 생성함. <br>
	 * autoClose를 false로 설정함
	 * 
	 * @param info 서비스 설정
	 * @param request 서비스에서 사용할 param
	 * @return 생성된 context
	 */
	JexContext initContext(JexServiceInfo info, JexData request)
	{
		JexContext context = JexContext.getJexContext(info, request);
		// With autoClose off, the caller owns the context and must close it.
		context.setAutoClose(false);
		return context;
	}

	/**
	 * id 정보로 서비스 설정 얻기<br>
	 * 존재하지않을 경우 예외 발생
	 * 
	 * @param id 서비스 id
	 * @return 서비스 설정
	 * @throws JexException 설정 오류
	 */
	protected JexServiceInfo getJexServiceInfo(String id) throws JexException
	{
		JexServiceInfo result = JexSystem.getServiceInfo(id);
		if (result == null)
		{
			// An unknown id becomes error JEXS0000004 carrying the id; doPost turns it into an
			// error response.
			throw JexExceptionManager.toJexException("JEXS0000004", id);
		}
		return result;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		final String strId = request.getHeader("JEX_ID");
		String strJSONData = null;
		JexData input = null;
		JexData out = null;
		JexSocketReader reader = null;
		JexContext context = null;
		JexServiceInfo serviceInfo = null;
		boolean bPrintLog = false;

		try
		{
			// 실제 업무 수행
			try
			{
				int nLength = request.getContentLength();
				if (LOG.isDebug())
				{
					LOG.debug(new StringBuilder("id :: ").append(strId).append(" Length :: ").append(nLength).toString());
				}
				// POLLING is answered with plain OK before any reader, service lookup or context
				// exists, so the finally block has nothing to close.
				if ("POLLING".equals(strId))
				{
					response.getWriter().print("OK");
					return;
				}
				reader = new JexSocketReader(request, response);
				serviceInfo = getJexServiceInfo(strId);
				input = JexSystem.createJexData(serviceInfo);
				byte[] buff = reader.read(nLength);
				// This uses the platform default charset, so client and server defaults must
				// match.
				strJSONData = new String(buff);
				if (LOG.isDebug())
				{
					// Records that the input was already logged, so the catch block does not log
					// it a second time.
					bPrintLog = true;
					LOG.debug(new StringBuilder("JSON INPUT :: ").append(strJSONData).toString());
				}
				input.setJSONData(strJSONData, _bTrim);
				context = JexAdapterUtil.initContext(serviceInfo, input, reader);
				out = JexAdapterUtil.executeService(_config, serviceInfo, input);
			}
			catch (Throwable tt)
			{
				JexExceptionManager.getOriginalException(tt);
				if (bPrintLog == false && LOG.isDebug())
				{
					LOG.debug(new StringBuilder("JSON INPUT :: ").append(strJSONData).toString());
				}
				// Failures while reading, looking up, parsing or executing become an error
				// payload; input and reader may still be null if the failure came early.
				out = JexAdapterUtil.makeErrorData(tt, input, _config, reader);
			}
			// A null result means no reply is sent.
			if (out == null)
			{
				return;
			}
			if (LOG.isDebug())
			{
				// The log gets the masked form; the client gets the unmasked string built next.
				LOG.debug(new StringBuilder("JSON RESULT :: ").append(JexDataToJSONString.toJSONMaskString(out, _bNull2Void)).toString());
			}
			strJSONData = JexDataToJSONString.toJSONJexString(out, _bNull2Void);
			// 클라이언트에 메시지를 보냄
			if (reader != null)
			{
				// The reply goes through the reader whenever one was created; the direct response
				// write runs only when the reader constructor failed.
				reader.send(strJSONData.getBytes());
				return;
			}
			response.getOutputStream().write(strJSONData.getBytes());
			response.getOutputStream().flush();
			return;
		}
		catch (Throwable t)
		{
			// Errors while sending the reply are only logged and never reach the container.
			if (LOG.isError())
			{
				LOG.error("응답 전송중 오류", t);
			}
		}
		finally
		{
			// Runs on every path once a context exists, errors included; close failures are
			// ignored.
			if (context != null)
			{
				try
				{
					context.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}
}
