package jex.adapter.http.socket;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.JexConst;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.JexServerSocketManager;
import jex.sys.JexSystem;
import jex.util.StringUtil;

/**
 * url속성값을 이용하여 socket을 생성함 <br>
 * &lt;servlet&gt; <br>
 * &lt;servlet-name&gt;serverSocket&lt;/servlet-name&gt; <br>
 * &lt;servlet-class&gt;jex.adapter.http.socket.JexHttpServletServerSocket&lt;/servlet-class&gt; <br>
 * &lt;!-- 필수 --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;socket_id&lt;/param-name&gt; <br>
 * &lt;param-value&gt;1-1&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- option --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;target_system&lt;/param-name&gt; <br>
 * &lt;param-value&gt;TEST&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- destory 하는 동안 수행되는 service수 --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;max&lt;/param-name&gt; <br>
 * &lt;param-value&gt;50&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- 버퍼 사이즈 --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;buffer_size&lt;/param-name&gt; <br>
 * &lt;param-value&gt;1024&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- usePooling 사용시(설정 설명 - JexSocketConfig 조회) --&gt; <br>
 * &lt;!-- option --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;usePooling&lt;/param-name&gt; <br>
 * &lt;param-value&gt;true&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;!-- option --&gt; <br>
 * &lt;init-param&gt; <br>
 * &lt;param-name&gt;null2void&lt;/param-name&gt; <br>
 * &lt;param-value&gt;true&lt;/param-value&gt; <br>
 * &lt;/init-param&gt; <br>
 * &lt;load-on-startup&gt;10&lt;/load-on-startup&gt;<br>
 * &lt;/servlet&gt; <br>
 * &lt;!-- TEST[1-1] Socket --&gt; <br>
 * &lt;servlet-mapping&gt; <br>
 * &lt;servlet-name&gt;serverSocket&lt;/servlet-name&gt; <br>
 * &lt;url-pattern&gt;/serverSocket&lt;/url-pattern&gt; <br>
 * &lt;/servlet-mapping&gt; <br>
 * <br>
 * 주의 !!! UrlPattern 사용시 파라미터를 줄 수 없음. URL에 path가 들어가어 인식을 못함.
 */
public class JexHttpServletServerSocket extends HttpServlet
{
	/** Serial */
	private static final long serialVersionUID = -2424054438772722355L;
	/** LOG */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);

	/** Socket ID key */
	public static final String SOCKET_ID = "socket_id";

	/** 대상시스템 이름 Key */
	public static final String RUN_SYS_NAME = "target_system";

	/** Socket 수신 accept */
	private JexHttpServletServerSocketAccepter _accepter = null;

	/**
	 * 초기화
	 */
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);

		// JexSystem.getInstance() is called before the properties and socket manager below are
		// used.
		JexSystem.getInstance();

		// System 설정 이름과 실행 시스템 이름과 다르면 초기화 하지 않음.
		String strSysName = config.getInitParameter(RUN_SYS_NAME);

		// Without target_system the socket is always created; with it, only when it equals
		// JEX_CONTEXT_NAME. Otherwise init returns and _accepter stays null.
		if (strSysName != null)
		{
			String strContextName = JexConst.getProperty("JEX_CONTEXT_NAME");
			if (LOG.isInfo())
			{
				LOG.info(new StringBuilder().append("ServletName ").append(getServletName()).append(" Target System Name : ").append(strSysName)
						.append(" Check System Name : ").append(strContextName).append(" start ").append(strSysName.equals(strContextName)).toString());
			}
			if (strSysName.equals(strContextName) == false)
			{
				return;
			}
		}

		// ServerSocket 생성
		String strSocketId = config.getInitParameter(SOCKET_ID);
		if (LOG.isInfo())
		{
			LOG.info(new StringBuilder().append("ServerSocket Create id :: ").append(strSocketId).toString());
		}
		// The socket_id init parameter selects which server socket to create.
		JexServerSocket ssokcet = JexServerSocketManager.createJexServerSocket(strSocketId);

		// 설정 정리
		Enumeration enu = config.getInitParameterNames();
		String strKey, strValue;
		Map<String, Object> map = new HashMap<String, Object>();
		// The socket's own attributes go in first, so init parameters with the same key override
		// them. Blank keys or values are skipped and never override an attribute.
		map.putAll(ssokcet.getAttribute());
		while (enu != null && enu.hasMoreElements())
		{
			strKey = (String) enu.nextElement();
			if (StringUtil.isBlank(strKey))
			{
				continue;
			}
			strValue = config.getInitParameter(strKey);
			if (StringUtil.isBlank(strValue))
			{
				continue;
			}
			map.put(strKey, strValue);
		}

		try
		{
			JexSocketConfig socketConfig = JexSocketConfig.parserConfig(getServletName(), map);
			// 초기화
			_accepter = new JexHttpServletServerSocketAccepter(ssokcet, socketConfig);
			// A bind failure is only logged; the servlet stays loaded and the start message below
			// is still written.
			_accepter.bind();
		}
		catch (IOException e)
		{
			if (LOG.isError())
			{
				LOG.error("ServerSocket 초기화 오류", e);
			}

		}
		LOG.info("ServerSocket start!");
	}

	/**
	 * Intentionally empty: the servlet exists for its init/destroy lifecycle, and HTTP requests to
	 * its mapping get no content.
	 */
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	}

	/**
	 * 종료
	 */
	public void destroy()
	{
		try
		{
			// When init returned early, _accepter is null; the resulting exception is caught and
			// ignored here.
			_accepter.close();
		}
		catch (Exception e)
		{
		}
		_accepter = null;
	}
}
