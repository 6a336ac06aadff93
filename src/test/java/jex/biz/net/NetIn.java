package jex.biz.net;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;

/**
 * Test IMO request: LEN(8, filled by the length function NETLEN of net.xml) SVC(10) UUID(12)
 * DATA(30), the frame of the socket configs in net.xml (length_mask 00000000, id 8/10, uuid 18/12).
 */
public class NetIn extends JexIMOData {
	private static final long serialVersionUID = 1L;
	static final JexIMODataItem[] ITEMS = items("LEN:8:NETLEN", "SVC:10", "UUID:12", "DATA:30");

	public NetIn() {
		set_JexDataItems(ITEMS);
		set_JexMethodINfo(JexDomainUtil.loadMethodInfo(ITEMS, getClass()));
	}

	/** A request for service svc; the UUID is unique per call. */
	public static NetIn of(String target, String svc, String data) {
		NetIn in = new NetIn();
		in.set_Target(target);
		in.put("SVC", svc);
		in.put("UUID", Long.toString(System.nanoTime() % 1000000000000L));
		in.put("DATA", data);
		return in;
	}

	/** "ID:length[:functionName]" items, String, left aligned, blank padded. */
	static JexIMODataItem[] items(String... items) {
		JexIMODataItem[] arr = new JexIMODataItem[items.length];
		for (int i = 0; i < items.length; i++) {
			String[] s = (items[i] + ":").split(":");
			arr[i] = JexDomainUtil.parseIMODataItem("{\"id\":\"" + s[0] + "\",\"name\":\"" + s[0] + "\",\"type\":\"String\",\"length\":"
					+ s[1] + (s.length > 2 ? ",\"functionName\":\"" + s[2] + "\"" : "") + "}");
		}
		return arr;
	}

	public JexType get_IOType() { return JexType.IO_INPUT; }
	public String get_CharSet() { return null; }
	public Class<?> get_ReverseClass() { return NetOut.class; }
	public String get_Creator() { return "test"; }
	public String get_Id() { return "NET_IN"; }
	public String get_Version() { return "1"; }
	public String get_PackgeName() { return "net"; }
}
