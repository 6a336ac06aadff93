/*
 * Runs as a container-transaction task. It parses IN as an id with an optional mode and inserts
 * that id into SVC_TX_ITEM through the DBT resource. For mode biz or sys it then throws after the
 * write.
 */
package jex.biz.svc;

import jex.biz.db.DBTIn;
import jex.data.JexData;
import jex.data.ido.JexCountIDOData;
import jex.exception.JexBIZException;
import jex.resource.cci.ido.JexIDOManager;
import jex.task.AbstractTransactionTask;
import jex.util.JexDomainUtil;

/** SVC_TX (container transaction): writes row IN of SVC_TX_ITEM, then fails when IN is "n:biz" or "n:sys". */
public class SvcTx extends AbstractTransactionTask {
	public JexData run(SvcData.SVC_TX in) throws Exception {
		// Appending ":" and splitting with limit -1 always leaves a second element: "7" gives [7,
		// ""] and "7:biz" gives [7, biz, ""].
		String[] arg = (in.in() + ":").split(":", -1);
		JexData result = JexIDOManager.createIDOConnection().execute(
				new DBTIn("DBT", "insert into SVC_TX_ITEM (ID) values (?)", 1, JexCountIDOData.class, "ID:Int").set("ID", Integer.valueOf(arg[0])));
		if (JexDomainUtil.isError(result))
			throw new IllegalStateException(JexDomainUtil.getErrorCode(result));
		if ("biz".equals(arg[1]))
			throw new JexBIZException("JEXS0000000");
		if ("sys".equals(arg[1]))
			throw new IllegalStateException("failed after the write");
		return in;
	}
}
