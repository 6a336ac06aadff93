package jex.biz.svc;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import jex.IJexContextListener2;

/** Context listener named twice in svc.xml: under context/listener, and under listener/svcListener with attributes and parameters. */
public class SvcListener implements IJexContextListener2 {
	public static final List<String> STARTED = new Vector<String>();
	private String _strFrom = "context";

	public void init(Map<String, String> map) {
		_strFrom = map.get("from") + ":" + map.get("param");
	}

	public void contextInitialized() {
		STARTED.add(_strFrom);
	}

	public void contextDestroyed() {
	}
}
