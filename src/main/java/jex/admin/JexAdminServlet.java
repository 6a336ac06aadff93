/*
 * Admin servlet that accepts only POST requests. It parses the q request parameter as JSON, reads
 * its id field, instantiates the class AdminCmd_ plus that id from the cmd subpackage, and hands
 * the request to it. Failures are reported in a JEX_STATE response header: 501 when parsing yields
 * null, 502 when no command can be built, and 500 when anything throws. Any other HTTP method gets
 * status 403.
 */
package jex.admin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;

/**
 * JEX 의 Admin 담당 서블릿
 */
public class JexAdminServlet extends HttpServlet {
    /**
     * 로거
     */
    private final JexLogger LOG = JexLogFactory.getLogger(JexAdminServlet.class);
    
    /**
     * JSON 액션 key
     */
    public static final String KEY_ACTION_ID = "id";
    
    /**
     * Serial Version Id
     */
    private static final long serialVersionUID = -7773976620604437740L;
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected final void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // The method name is compared case-sensitively; anything but POST is refused with 403
            // and no body is written.
            if ("POST".equals(request.getMethod()) == false) {
                if (LOG.isInfo()) {
                    LOG.info("잘못된 접속 요청 [GET] " + request.getRequestURI());
                }
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            JSONObject reqJSON = toJSONObject(request);
            if (reqJSON == null) {
                response.setHeader("JEX_STATE", "501");
                return;
            }
            // If id is not a string the cast throws ClassCastException, and the outer catch turns
            // that into state 500.
            String strActionId = (String)reqJSON.get(KEY_ACTION_ID);
            
            // A null id is concatenated into the class name as the text null.
            IJexAdminCommand cmd = getCommand(strActionId);
            if (cmd == null) {
                response.setHeader("JEX_STATE", "502");
                return;
            }
            cmd.process(reqJSON, request, response);
        } catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error("command 처리중 오류 " + request.getRequestURI(), t);
            }
            response.setHeader("JEX_STATE", "500");
            return;
        }
    }
    
    /**
     * 명령 생성 클래스
     * @param id 생성할 명령 id
     * @return 명령 클래스
     */
    private IJexAdminCommand getCommand(String id) {
        try {
            // For example, id status gives jex.admin.cmd.AdminCmd_status when the runtime class is
            // this one in package jex.admin.
            String strClasName = this.getClass().getPackage().getName() + ".cmd.AdminCmd_" + id;
            // Builds a new command instance per request through a no-arg constructor; any lookup,
            // instantiation or cast failure is logged and yields null.
            return (IJexAdminCommand)JexSystemClassManager.getClass(strClasName).newInstance();
        } catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error("command 생성중 오류 [" + id + "]", t);
            }
        }
        return null;
    }

    /**
     * HttpServletRequest 의 요청을 JSONObject 로 변환
     * @param request HttpServletRequest
     * @return 변환된 JSONObject
     */
    private JSONObject toJSONObject(HttpServletRequest request) {
        // Only the q parameter is read; the request body and other parameters are not looked at
        // here.
        return JSONObject.fromObject(request.getParameter("q"));
    }
}
