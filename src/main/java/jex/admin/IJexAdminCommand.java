/*
 * Contract for admin commands that the admin servlet loads by name and runs once per request.
 */
package jex.admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.json.JSONObject;

public interface IJexAdminCommand {
    public void process(JSONObject reqJSON, HttpServletRequest request, HttpServletResponse response);
}
