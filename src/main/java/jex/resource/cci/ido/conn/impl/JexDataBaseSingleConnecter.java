/*
 * Opens a new unpooled DriverManager connection on each getConnection call, after initConnecter
 * has loaded the JDBC driver class named by the "dirver" attribute. A load failure does not fail
 * initialization; it is kept and rethrown on every later getConnection.
 */
package jex.resource.cci.ido.conn.impl;

import java.sql.Connection;
import java.sql.DriverManager;

import jex.resource.cci.ido.conn.JexDataBaseAbstractConnecter;

public class JexDataBaseSingleConnecter extends JexDataBaseAbstractConnecter{
	public final static String            NAME_URL = "url";
	
	public final static String           NAME_USER = "user";
	
	public final static String         NAME_PASSWD = "password";
	
	public final static String         NAME_DRIVER = "dirver";
	
	private Exception _exception = null;
	
	private boolean _bSuccess = false;

	private void loadDriver() throws ClassNotFoundException{
		Class.forName(getAttribute(NAME_DRIVER));
	}
	
	/**
	 * Rethrows the driver loading failure, otherwise opens a new connection.
	 */
	@Override
	public Connection getConnection() throws Exception {
		// initConnecter must run first: before it, _exception is still null, and throwing null
		// raises NullPointerException.
		if(!_bSuccess){
			throw _exception;
		}
		return DriverManager.getConnection(
				getAttribute(NAME_URL), 
				getAttribute(NAME_USER), 
				getAttribute(NAME_PASSWD));
	}

	@Override
	public void initConnecter() {
		try{
			loadDriver();
			_bSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			_exception = e;
			_bSuccess = false;
		}
	}
}
