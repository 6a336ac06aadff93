/*
 * Servlet used only for its lifecycle: init looks up a socket creator by the id in the socket_id
 * init parameter and keeps it, and destroy tears it down. No request-handling method is overridden
 * here.
 */
package jex.adapter.http.socket.async;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import jex.adapter.http.socket.JexHttpServletServerSocket;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.JexSocketFactory;

public class JexHttpServletASyncServerSocket extends HttpServlet {
    /**
     * 로거 
     */
    private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);

    /**
     * Name of the servlet init parameter whose value is passed as the id to
     * JexSocketFactory.getCreator.
     */
    public static final String SOCKET_ID = "socket_id";
    
    /**
     * Socket Creator
     */
    private JexSocketCreator _creator = null;
    
    /**
     * Serial Id
     */
    private static final long serialVersionUID = -749839884105398357L;

    /**
     * @param config
     * @exception ServletException
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        // super.init must run first so the servlet keeps its config for later getServletConfig
        // calls.
        super.init(config);
        String strSocketId = config.getInitParameter(SOCKET_ID);
        if (LOG.isInfo()) {
            LOG.info("ASyncServerSocket Create id :: " + strSocketId);
        }
        // If the init parameter is absent, strSocketId is null and that null is passed to
        // getCreator unchanged.
        _creator = JexSocketFactory.getCreator(strSocketId);
    }
    
    @Override
    public void destroy() {
        if (_creator != null) {
            try {
                // Any exception from teardown is swallowed so destroy still completes and the
                // field is cleared.
                _creator.destory();
            } catch (Exception e) {
            }
        }
        // With the field cleared, a second destroy call skips the teardown.
        _creator = null;
    }
}
