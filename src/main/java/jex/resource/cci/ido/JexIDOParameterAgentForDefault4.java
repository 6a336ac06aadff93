/*
 * Binds CLOB parameters as plain strings and reads CLOB results back as one string, overriding the
 * default agent's CLOB handling. A non-string value passes through the inherited toInputStream and
 * is read fully into bytes before it is bound.
 */
package jex.resource.cci.ido;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jex.data.item.JexIDODataItem;
import jex.util.JexUtil;

public class JexIDOParameterAgentForDefault4 extends JexIDOParameterAgentForDefault {

	@Override
	protected String getClob(JexIDODataItem item, Clob clob) throws SQLException {
		// JDBC CLOB positions start at 1, so this returns the whole content in a single call.
		return clob.getSubString(1L, (int)clob.length());
	}
	
	
	

	@Override
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate
			, int index, Object obj) throws SQLException {
		cstate.setString(index, toString(obj));
	}

	@Override
	public void setCLOBData(JexIDODataItem item, PreparedStatement state
			, int index, Object obj) throws SQLException {
		state.setString(index, toString(obj));
	}

	public String toString(Object obj) throws SQLException{
		if(obj instanceof String) return (String)obj;
		
		InputStream in = null;
		try{

			in = super.toInputStream(obj);
			if(in == null) return null;
			byte[] buff = null;
			try{
				// A read failure is rethrown as an SQLException that keeps the IOException as its
				// cause.
				buff = JexUtil.loadStream(in, -1);
			}catch(IOException e){
				SQLException se = new SQLException("Stream load faild!");
				se.initCause(e);
				throw se;
			}
			// Decodes with the platform default charset.
			return new String(buff);
		}finally{
			if(in != null)try{in.close();}catch(Throwable e){}
		}
	}
}
