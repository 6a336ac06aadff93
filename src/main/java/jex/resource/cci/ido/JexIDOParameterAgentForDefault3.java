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
			StringReader reader = null;
			try {
				reader = new StringReader(strData);
				cstate.setCharacterStream(index, reader, strData.length());
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (Throwable t) {
						// 무시한다.
					}
				}
			}
		} else {
			super.setCLOBData(item, cstate, index, obj);
		}
	}

    @Override
    public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
    	if(obj instanceof String) {
    		String strData = (String)obj;
    		StringReader reader = null;
    		try {
    			reader = new StringReader(strData);
    			state.setCharacterStream(index, reader, strData.length());
    		} finally {
    			if(reader != null) {
    				try {
    					reader.close();
    				} catch (Throwable t) {
    					// 무시한다.
    				}
    			}
    		}
    	} else {
    		super.setCLOBData(item, state, index, obj);
    	}
    }
}
