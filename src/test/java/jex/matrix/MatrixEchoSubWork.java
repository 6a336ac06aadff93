/*
 * Handles each standard packet with a one-item output record. The ECHO value is the configured
 * prefix followed by the packet's raw content, and the record goes back through send.
 */
package jex.matrix;

import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.matrix.standard.JexStandardPacket;
import jex.matrix.standard.woker.JexStandardSubWork;
import jex.util.JexDomainUtil;

/** Test sub-work MXECHO (test matrix.xml): replies {"ECHO":"<prefix attribute><request JSON>"}. */
public class MatrixEchoSubWork extends JexStandardSubWork {
	private String _strPrefix;

	/**
	 * The prefix is read once at initiation. If the attribute is absent, string concatenation puts
	 * "null" before the packet.
	 */
	public void initiation(Map<String, String> config) { _strPrefix = config.get("prefix"); }

	public void processWork(JexStandardPacket packet) throws Throwable {
		Reply reply = new Reply();
		reply.put("ECHO", _strPrefix + packet.getPacket());
		send(reply, packet);
	}

	public static class Reply extends JexIMOData {
		private static final long serialVersionUID = 1L;
		private static final JexIMODataItem[] ITEMS = { new JexIMODataItem("ECHO", "ECHO", false) };

		public Reply() {
			// The items and method info are set on each instance instead of being returned by
			// overridden getters.
			set_JexDataItems(ITEMS);
			set_JexMethodINfo(JexDomainUtil.loadMethodInfo(ITEMS, getClass()));
		}

		public JexType get_IOType() { return JexType.IO_OUTPUT; }
		public String get_CharSet() { return null; }
		public Class<?> get_ReverseClass() { return Reply.class; }
		public String get_Creator() { return "matrix"; }
		public String get_Id() { return "MXECHO"; }
		public String get_Version() { return "1"; }
		public String get_PackgeName() { return "matrix"; }
	}
}
