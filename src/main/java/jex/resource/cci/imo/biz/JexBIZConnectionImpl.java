package jex.resource.cci.imo.biz;

import jex.data.JexData;
import jex.resource.JexResourceSpec;

/**
 * BIZ Connection
 *
 */
public class JexBIZConnectionImpl extends JexBIZConnection {
	/**
	 * BIZ Connection constructor
	 * @param spec
	 */
	protected JexBIZConnectionImpl(JexResourceSpec spec){
		super(spec);
	}
	
	/**
	 * BIZ Connection execute impl. method  <br>
	 * ** Only invoked by 'JexBIZConnection' super class
	 * @return Response object
	 * @throws Throwable
	 */
	public JexData executeImpl(JexData data) throws Throwable {
		JexBIZPerformImpl perform = null;

		try{
			perform = getJexBIZPerformImpl();
			
			// Only an explicitly set timeout is pushed to the target.
			if(getSoTimeout() != -1){
				perform.getJexPerform().setSoTimeout(getSoTimeout());
			}
			
			return perform.getJexPerform().performService(data);
		}finally{
			// After every call, whether it succeeded or threw, a disconnected target gets a
			// background checker. A checker already running is not duplicated.
			if(perform != null && !perform.getJexPerform().isConnection()){
				perform.startConnectionChecker();
			}
		}
	}
}
