package jex.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jex.biz.svc.SvcData;

class JexTaskUtilTest {
	@Test
	void serviceCallsBCSWhichCallsCCS() throws Exception {
		SvcData.SEEN.clear();
		SvcData out = (SvcData) JexTaskUtil.performService(SvcData.of(SvcData.SVC_BCS.class, "x"));
		assertEquals("bcs(ccs(x))", out.out());
		assertEquals("[rec:start:SVC_BCS, rec:bcs:SVC_B, ccs:x, rec:end:SVC_BCS]", SvcData.SEEN.toString());
	}
}
