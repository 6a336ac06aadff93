package jex.biz.svc;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Test domain of the service layer tests: items IN and OUT, kept by JexDataAbstractImpl.
 * The id is the simple class name, so each service, BCS and CCS id below is one subclass.
 */
public class SvcData extends JexDataAbstractImpl {
	private static final long serialVersionUID = 1L;
	private static final JexDataItem[] ITEMS = { new JexDataItem("IN", "in", true), new JexDataItem("OUT", "out", false) };
	private static final Map<String, JexMethodInfo> INFO = JexDomainUtil.loadMethodInfo(ITEMS, SvcData.class);
	/** What the test services, BCS, CCS, sub-batches and interceptors did. */
	public static final BlockingQueue<String> SEEN = new LinkedBlockingQueue<String>();

	public static <T extends SvcData> T of(Class<T> cls, String in) throws Exception {
		T data = cls.getDeclaredConstructor().newInstance();
		data.put("IN", in);
		return data;
	}

	public String in() { return (String) get("IN"); }
	public String out() { return (String) get("OUT"); }
	public SvcData out(Object out) { put("OUT", String.valueOf(out)); return this; }

	public String get_Version() { return "1"; }
	public String get_Creator() { return "svc"; }
	public String get_Id() { return getClass().getSimpleName(); }
	public JexDataItem[] get_JexDataItems() { return ITEMS; }
	public JexMethodInfo get_MethodInfo(String id) { return INFO.get(id); }
	public String get_PackgeName() { return "svc"; }
	public Class<?> get_ReverseClass() { return getClass(); }

	public static class SVC_BCS extends SvcData {}
	public static class SVC_B extends SvcData {}
	public static class SVC_C extends SvcData {}
	public static class SVC_ECHO extends SvcData {}
	public static class SVC_POOL extends SvcData {}
	public static class SVC_ASYNC extends SvcData {}
	public static class SVC_TX extends SvcData {}
	public static class SVC_BATCH extends SvcData {}
	public static class SVC_SUB extends SvcData {}
	public static class SVC_PLUGIN extends SvcData {}
	public static class SVC_OFF extends SvcData {}
	public static class SVC_TIME extends SvcData {}
}
