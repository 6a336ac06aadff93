/*
 * Pairs a parsed host with the raw attribute map of one configured server socket, for the manager
 * to build sockets from.
 */
package jex.resource.net.socket.nio.server;

import java.util.Map;

import jex.resource.net.socket.JexHostInfo;

public class JexServerSocketInfo
{
	private JexHostInfo	_hostInfo = null;
	private Map<String, String> _att;
	
	public JexServerSocketInfo(JexHostInfo info, Map<String, String> att)
	{
		_hostInfo = info;
		_att = att;
	}
	
	public JexHostInfo getJexHostInfo()
	{
		return _hostInfo;
	}
	
	public Map<String, String> getAttribute()
	{
		return _att;
	}
}
