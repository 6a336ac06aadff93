package jex.resource.cci.ido;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jex.data.item.JexIDODataItem;

public class JexIDOParameterAgentForDefault3 extends JexIDOParameterAgentForDefault {
	
    /**
     * 생성자.
     */
    public JexIDOParameterAgentForDefault3() {
		super();
	}

	@Override
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		if(obj instanceof String) {
			String strData = (String)obj;
			// The reader stays open: a driver may read it only when the statement executes.
			cstate.setCharacterStream(index, new StringReader(strData), strData.length());
		} else {
			super.setCLOBData(item, cstate, index, obj);
		}
	}

    @Override
    public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
    	if(obj instanceof String) {
    		String strData = (String)obj;
    		// The reader stays open: a driver may read it only when the statement executes.
    		state.setCharacterStream(index, new StringReader(strData), strData.length());
    	} else {
    		super.setCLOBData(item, state, index, obj);
    	}
    }
}
