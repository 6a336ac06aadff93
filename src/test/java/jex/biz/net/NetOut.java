/*
 * IMO reply layout mirroring NetIn, read as blank-padded String fields LEN 8, SVC 10, UUID 12,
 * DATA 30 and PEER 30, which makes 90 bytes in all.
 */
package jex.biz.net;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;

/** Test IMO reply: LEN(8) SVC(10) UUID(12) DATA(30) PEER(30, the caller's address seen by the service). */
public class NetOut extends JexIMOData {
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike NetIn, LEN has no length function here, and the static array is shared by every
	 * instance.
	 */
	static final JexIMODataItem[] ITEMS = NetIn.items("LEN:8", "SVC:10", "UUID:12", "DATA:30", "PEER:30");

	public NetOut() {
		set_JexDataItems(ITEMS);
		set_JexMethodINfo(JexDomainUtil.loadMethodInfo(ITEMS, getClass()));
	}

	public JexType get_IOType() { return JexType.IO_OUTPUT; }
	public String get_CharSet() { return null; }
	public Class<?> get_ReverseClass() { return NetIn.class; }
	public String get_Creator() { return "test"; }
	public String get_Id() { return "NET_OUT"; }
	public String get_Version() { return "1"; }
	public String get_PackgeName() { return "net"; }
}
