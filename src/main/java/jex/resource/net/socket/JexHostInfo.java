/*
 * Turns a comma-separated list of "host:port" entries into an array of host/port pairs, keeping
 * input order, and prints each pair back as "ip:port".
 */
package jex.resource.net.socket;

import java.util.StringTokenizer;

import jex.util.StringUtil;

public class JexHostInfo {
    private String _strHostIP;
    private int _nHostPort;

    public static JexHostInfo[] toJexHostInfo(String pStrHostInfo) {
        if (pStrHostInfo == null)
            return null;

        String[] strTmp = pStrHostInfo.split(",");

        if (strTmp == null)
            return null;

        JexHostInfo[] result = new JexHostInfo[strTmp.length];
        StringTokenizer st = null;
        for (int i = 0; i < strTmp.length; i++) {
            st = new StringTokenizer(strTmp[i], ":");

            // Only the first two colon-separated tokens are read, so in "a:1:2" the "2" is
            // ignored.
            if (st.countTokens() >= 2) {
                result[i] = new JexHostInfo(st.nextToken(), StringUtil.toInt(st.nextToken()));
            } else {
                result[i] = new JexHostInfo(st.hasMoreTokens() ? st.nextToken() : "", -1);
            }
        }
        return result;
    }

    public JexHostInfo(String pIp, int pPort) {
        _strHostIP = pIp;
        _nHostPort = pPort;
    }

    public int getHostPort() {
        return _nHostPort;
    }

    public String getHostIP() {
        return _strHostIP;
    }

    @Override
    public String toString() {
        // String.valueOf makes a null IP print as "null" instead of throwing.
        return new StringBuilder(String.valueOf(getHostIP())).append(":").append(getHostPort()).toString();
    }
}
