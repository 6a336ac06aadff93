/*
 * Rewrites config/svc.xml to add a redeployed attribute and to mark jex as required, then touches
 * jex.deploy.xml. It polls up to about 15 seconds until JexSystemConfig sees the new attribute. It
 * then checks that SVC_ECHO with null input now fails with JEXU3000006. In every case the original
 * file is restored and the system redeployed.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import jex.biz.svc.SvcData;
import jex.data.JexData;
import jex.util.JexDomainUtil;

class JexDeployManagerTest {
	@Test
	void touchingTheDeployFileReloadsTheConfig() throws Exception {
		File home = new File(System.getProperty("JEX_HOME"));
		Path svc = new File(home, "config/svc.xml").toPath();
		String org = new String(Files.readAllBytes(svc), StandardCharsets.UTF_8);
		JexSystem.getInstance();
		try {
			write(svc, org.replace("<container ", "<container redeployed=\"yes\" ").replace("<jex>", "<jex required=\"true\">"));
			new File(home, "jex.deploy.xml").setLastModified(System.currentTimeMillis());
			for (int i = 0; i < 150 && JexSystemConfig.get("container", "redeployed") == null; i++)
				Thread.sleep(100);
			assertEquals("yes", JexSystemConfig.get("container", "redeployed"));
			// the reloaded items, which follow the config: required fields are now checked before a service runs
			JexData out = JexTaskUtil.performService(SvcData.of(SvcData.SVC_ECHO.class, null));
			// The service is retried for up to about 5 seconds because the reloaded items may
			// follow the config value by a moment.
			for (int i = 0; i < 50 && JexDomainUtil.getErrorCode(out) == null; i++) {
				Thread.sleep(100);
				out = JexTaskUtil.performService(SvcData.of(SvcData.SVC_ECHO.class, null));
			}
			assertEquals("JEXU3000006", JexDomainUtil.getErrorCode(out));
		} finally {
			write(svc, org);
			JexSystem.getInstance().redepoly();
		}
	}

	private static void write(Path file, String text) throws Exception {
		// Writing to a .tmp sibling and moving it with ATOMIC_MOVE means a reload never reads a
		// half-written svc.xml.
		Path tmp = Files.write(file.resolveSibling(file.getFileName() + ".tmp"), text.getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
