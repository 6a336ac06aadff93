/*
 * Creates a connection named "_SYSTEM" with a null first argument and switches it to system mode
 * before returning it.
 */
package jex.resource.cci;

public class JexSystemConnectionManager {
    public static JexConnection createSystemConnection() {
        JexConnectionImpl con = new JexConnectionImpl(null, "_SYSTEM");
        con.setSystemMode();
        return con;
    }
}
