package jex.biz.db;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataMap;
import jex.exception.JexException;
import jex.log.JexSystemLoggerManager;
import jex.log.impl.JexDefaultSystemLoggerVarChar;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.JexIDOManager;
import jex.util.JexDomainUtil;

/** Test services DB_TX (SVC.DB_TX.xml, container transaction) and DB_LOG (SVC.DB_LOG.xml, monitoring log on, container transaction). */
public class DBService {

	/** Writes row ID, then fails when FAIL is given. */
	public JexData tx(JexDataMap<String, Object> in) throws Exception {
		JexConnection con = JexIDOManager.createIDOConnection();
		JexData result = con.execute(DBT.insert("DBT", Integer.parseInt((String) in.get("ID")), "tx"));
		if (JexDomainUtil.isError(result))
			throw new JexException(JexDomainUtil.getErrorCode(result));
		if (in.containsKey("FAIL"))
			throw new IllegalStateException("failed after the write");
		return in;
	}

	/** Reads one row, logs a text image and an image through the VarChar variant, hands the context UUID back. */
	public JexData log(JexDataMap<String, Object> in) throws Exception {
		JexIDOManager.createIDOConnection().execute(DBT.select("DBT", 1));
		JexSystemLoggerManager.makeTrscEndLog("TASK", in, "text image", 0);
		new JexDefaultSystemLoggerVarChar().makeTrscIOLog("SVC", "I", "DB_LOG", in);
		in.put("UUID", JexContext.getJexContext().getUUId());
		if (in.containsKey("FAIL"))
			throw new IllegalStateException("failed on purpose");
		return in;
	}
}
