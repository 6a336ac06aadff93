/*
 * Holds the id, password and repository path that the config-based JexSVNLookClient constructor
 * reads; the no-argument constructor leaves all three null until the setters fill them.
 */
package jex.util;

public class JexSVNLookClientConfig
{
	String _strId = null;
	String _strPassword = null;
	String _strRepository = null;

	public JexSVNLookClientConfig(String id, String password, String repository)
	{
		_strId = id;
		_strPassword = password;
		_strRepository = repository;
	}

	public JexSVNLookClientConfig()
	{
	}

	public String getId()
	{
		return _strId;
	}

	public void setId(String strId)
	{
		_strId = strId;
	}

	public String getPassword()
	{
		return _strPassword;
	}

	public void setPassword(String strPassword)
	{
		_strPassword = strPassword;
	}

	public String getRepository()
	{
		return _strRepository;
	}

	public void setRepository(String strRepository)
	{
		_strRepository = strRepository;
	}
}
