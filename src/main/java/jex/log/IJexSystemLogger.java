/*
 * Declares the callbacks a system logger receives around a service call or a transaction, each
 * tied to a guid. Every end callback has two forms: a success form that takes the output, and an
 * error form that takes an error code and message; both carry the elapsed time.
 */
package jex.log;

import jex.data.JexData;
import jex.sys.info.service.JexServiceInfo;

public interface IJexSystemLogger {

	public boolean isEnable();

	public void makeServiceStrLog(String guid, JexServiceInfo rule, JexData input);

	public void makeServiceEndLog(String guid, JexServiceInfo rule, Object output, long elapsedTime);

	public void makeServiceEndLog(String guid, JexServiceInfo rule, String errCode, String errMessage, long elapsedTime);
	
	public void makeTrscStrLog(String guid, JexData input);

	public void makeTrscEndLog(String guid, JexData input, Object output, long elapsedTime);

	public void makeTrscEndLog(String guid, JexData input, String errCode, String errMessage, long elapsedTime);

	public void makeTrscIOLog(String guid, String serviceId, JexData param);

	public void makeTrscIOLog(String guid, String serviceId, String ioType, JexData param);

	public void makeTrscErrLog(String guid, String errCode, String errMessage);
}
