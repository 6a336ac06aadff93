/*
 * Admin command that writes "admin:" followed by the request JSON's v, so v 1 gives the body
 * "admin:1".
 */
package jex.admin.cmd;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.admin.IJexAdminCommand;
import jex.json.JSONObject;

/** Test admin command "WEB_ECHO": answers its request JSON. */
public class AdminCmd_WEB_ECHO implements IJexAdminCommand {
	public void process(JSONObject reqJSON, HttpServletRequest request, HttpServletResponse response) {
		try {
			response.getWriter().print("admin:" + reqJSON.get("v"));
		} catch (IOException e) {
			// process declares no checked exception, so a writer failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
