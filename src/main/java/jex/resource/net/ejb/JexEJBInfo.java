/*
 * Holds one EJB entry's lookup name and JNDI environment, and opens naming contexts from them.
 */
package jex.resource.net.ejb;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JexEJBInfo {
	private String _strLookupName = null;
	private Hashtable<?, ?> _environment = null;
	
	protected JexEJBInfo(String lookupName, Hashtable<?, ?> environment){
		_strLookupName = lookupName;
		_environment = environment;
	}
	
	public String getLookupName(){
		return _strLookupName;
	}
	
	/**
	 * Each call builds a new InitialContext from the stored environment; the caller owns it and
	 * must close it.
	 */
	public Context createContext() throws NamingException {
		return new InitialContext(_environment);
	}
}
