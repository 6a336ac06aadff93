/*
 * Runs the licence tool's main method with standard output captured and checks the printed report.
 * With no arguments it prints the system information; with "c" it runs the licence check.
 */
package jex.sys.license;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class JexClientLicenseTest {

	/**
	 * Swaps System.out for a UTF-8 stream over a buffer and puts the old stream back in finally,
	 * so a throwing main never leaves output redirected. The buffer is decoded with the same
	 * charset so the Korean report text compares exactly.
	 */
	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buff, true, "UTF-8"));
		try {
			JexClientLicense.main(args);
		} finally {
			System.setOut(out);
		}
		return buff.toString("UTF-8");
	}

	@Test
	void reportsSystemInfoAndTheMissingLicence() throws Exception {
		String info = run();
		// The core count is read from the running JVM, so this passes on any machine.
		assertTrue(info.contains("name=") && info.contains("core=" + Runtime.getRuntime().availableProcessors()), info);
		// no licence file exists anywhere: "c" prints the failure with the searched paths, then the end mark
		String check = run("c");
		assertTrue(check.contains("라이센스 파일을 찾을 수 없거나 읽을 수 없습니다") && check.contains("license_"), check);
		assertTrue(check.contains("라이센스 슬롯 3개") && check.trim().contains("검사 완료"), check);
	}
}
