package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import jex.biz.svc.SvcListener;

class JexContextManagerTest {
	@Test
	void configuredListenersAreToldOfTheStart() throws Exception {
		JexTestWebApp.start();
		// context/listener (JexSystem) and listener/svcListener with its attribute and parameter (JexContextManager)
		assertEquals("[context, listener:p1]", new TreeSet<String>(SvcListener.STARTED).toString());
	}
}
