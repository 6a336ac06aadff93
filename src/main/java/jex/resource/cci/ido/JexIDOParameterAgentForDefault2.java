/*
 * Changes only how LOB parameters are bound: the four setBLOBData/setCLOBData overrides give the
 * stream setters a length of -1 instead of in.available(), and wrap any failure as an SQLException
 * keeping its cause. Stream conversion, null binding, value reading and encryption are inherited
 * unchanged.
 */
package jex.resource.cci.ido;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import jex.data.item.JexIDODataItem;
import jex.util.crypto.JexCryptoUtil;

/**
 * <pre>
 * Default Parameter Agent of IDO
 * </pre>
 */
@Deprecated
public class JexIDOParameterAgentForDefault2 extends JexIDOParameterAgentForDefault {

	private JexCryptoUtil _cryptoUtil = JexCryptoUtil.getInstance();
	
	@Override
	public void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				// Length -1 goes to the driver, so the bound length no longer depends on how many
				// bytes the stream reports as available.
				state.setBinaryStream(index ,in, -1);
				
			} catch(Exception e) {
				SQLException se = new SQLException("BLOB Stream load faild!");
				se.initCause(e);
				throw se;
			}
			
		} else {
			state.setNull(index, Types.BLOB);
		}
	}
	
	@Override
	public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				cstate.setBinaryStream(index ,in, -1);
				
			} catch(Exception e) {
				SQLException se = new SQLException("BLOB Stream load faild!");
				se.initCause(e);
				throw se;
			}
			
		} else {
			cstate.setNull(index, Types.BLOB);
		}
	}
	
	
	@Override
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				// Sends the bytes from toInputStream as an ASCII stream with length -1, as the
				// BLOB overrides do.
				state.setAsciiStream(index ,in, -1);
				
			} catch(Exception e) {
				SQLException se = new SQLException("CLOB Stream load faild!");
				se.initCause(e);
				throw se;
			}
			
		} else {
			state.setNull(index, Types.CLOB);
		}
	}
	
	@Override
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				cstate.setAsciiStream(index ,in, -1);
				
			} catch(Exception e) {
				SQLException se = new SQLException("CLOB Stream load faild!");
				se.initCause(e);
				throw se;
			}
			
		} else {
			cstate.setNull(index, Types.CLOB);
		}
	}
	
}
