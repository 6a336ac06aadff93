/*
 * Converts values read from a ResultSet column or a CallableStatement out parameter into Strings
 * according to the item's IDO type. Dates become epoch-millisecond text, and CLOB and BLOB values
 * are handed to the inherited readers.
 */
package jex.resource.cci.ido;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;

public class JexIDOParameterAgentForMSSQL extends JexIDOParameterAgentForDefault {
	

	public JexIDOParameterAgentForMSSQL() { 
	}

	@Override
	public Object getValue(JexIDODataItem item, ResultSet result, String id) throws SQLException {
		// A SQL NULL column yields null before any type-specific getter runs, so the date branch
		// never dereferences a null Date.
		if(result == null || result.getObject(id) == null) return null;
		
		if(item.getIDODataType() == JexIDOType.DATE) {
			Date dateResult = result.getDate(id);
			// The date is sent as the decimal text of its millisecond count since the epoch, not
			// as a formatted date.
			return String.valueOf(dateResult.getTime());
		} else if(item.getIDODataType() == JexIDOType.CLOB) {
			return getClob(item, result.getClob(id));
		} else if(item.getIDODataType() == JexIDOType.BLOB) {
			return getBlob(item, result.getBlob(id));
		} else {
			return result.getObject(id).toString();
		}
	}
	/**
	 * 실행 결과를 처리한다.
	 * @param item
	 * @param state
	 * @param index
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Object getValue(JexIDODataItem item, CallableStatement state, int index)
		throws SQLException {
		// Same conversion as the ResultSet version, addressed by parameter index instead of column
		// name.
		if(state == null || state.getObject(index) == null) return null;
		if(item.getIDODataType() == JexIDOType.DATE) {
			Date dateResult = state.getDate(index);
			return String.valueOf(dateResult.getTime());
		} else if(item.getIDODataType() == JexIDOType.CLOB) {
			return getClob(item, state.getClob(index));
		} else if(item.getIDODataType() == JexIDOType.BLOB) {
			return getBlob(item, state.getBlob(index));
		} else {
			return state.getObject(index).toString();
		}
	}


}
