package jex.biz.net;

import jex.JexContext;
import jex.data.JexData;

/**
 * Test service NET_ECHO (SVC.NET_ECHO.xml): answers "OK:" + DATA with the request's SVC and UUID
 * and the caller's address. DATA "SLEEP" waits 3 s first; "BADUUID" answers another UUID.
 */
public class NetService {

	public JexData echo(NetIn in) throws Exception {
		String strData = String.valueOf(in.get("DATA"));
		if (strData.startsWith("SLEEP"))
			Thread.sleep(3000);
		NetOut out = new NetOut();
		out.put("SVC", in.get("SVC"));
		out.put("UUID", strData.startsWith("BADUUID") ? "X" + in.get("UUID") : in.get("UUID"));
		out.put("DATA", "OK:" + strData);
		out.put("PEER", JexContext.getJexContext().getUserIP());
		return out;
	}
}
