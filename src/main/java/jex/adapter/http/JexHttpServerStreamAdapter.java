/*
 * Servlet that passes HTTP POST requests to the adapter pipeline. At startup it copies the
 * servlet's init parameters into a map and parses them into a socket config named "S_" plus the
 * servlet name. Every request then shares that one config. Each POST wraps the request and
 * response in a JexSocketReader and hands it to JexAdapterPerform. Any failure is logged and
 * answered with a 500 if the response is not yet committed.
 */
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

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

public class JexHttpServerStreamAdapter extends HttpServlet {

	private static final long serialVersionUID = -2424054438772722355L;
	private final static JexLogger LOG = JexLogFactory.getLogger(JexHttpServerStreamAdapter.class);

	private JexSocketConfig _socketConfig = null;
	/**
	 * Copies each init parameter into a plain map, skipping any whose value is null.
	 */
	private Map<?,?> toMap(ServletConfig config){
		Map<String,String> result = new HashMap<String,String>();
		Enumeration enu = config.getInitParameterNames();
		while(enu.hasMoreElements()){
			String strKey = (String)enu.nextElement();
			String strValue =config.getInitParameter(strKey);
			if(strValue!=null){
				result.put(strKey, strValue);
			}
		}
		return result;
	}	
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // doPost reads _socketConfig, which stays null until this line has run.
        _socketConfig = JexSocketConfig.parserConfig("S_"+getServletName(), toMap(config));
        LOG.info("JexSocketConfig :: " + _socketConfig);
        System.out.println(JexHttpServerStreamAdapter.class.getName() + " init!!");
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	if(LOG.isDebug()){
    		LOG.debug("START SERVICE");
    	}
        // HttpServlet's dispatch routes POST to doPost, so the debug lines bracket each request.
        super.service(request, response);
    	if(LOG.isDebug()){
    		LOG.debug("END SERVICE");
    	}
    }
  
    private JexSocketConfig getJexSocketConfig(){
		return _socketConfig;
	}

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JexSocketReader reader = null;
		try {
			reader = new JexSocketReader(request, response);
			JexAdapterPerform.performAdapter(reader,getJexSocketConfig());
		} catch (Throwable e) {
			if(LOG.isError()){
				LOG.error("요청 처리중 오류",e);
			}
			// Once output has been committed, sendError can no longer be used, so the failure is
			// only logged.
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
