package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FileUtilTest {

	@Test
	void zipRoundTripThroughTheJazzlibStandIn() throws Exception {
		File root = new File(System.getProperty("JEX_HOME"), "../../../target/util/zip").getCanonicalFile();
		FileUtil.delete(root);
		File src = new File(root, "src");
		new File(src, "sub").mkdirs();
		Files.writeString(new File(src, "a.txt").toPath(), "A");
		Files.writeString(new File(src, "sub/b.txt").toPath(), "한글 B");
		Files.writeString(new File(src, "sub/c.log").toPath(), "C");

		FileUtil.unZipFile(FileUtil.makeZipFile(new File(root, "t.zip"), src), new File(root, "out"));
		// entries keep the source folder's own name as their top folder
		assertEquals("한글 B", Files.readString(new File(root, "out/src/sub/b.txt").toPath()));
		// listing by extension with sub folders: the two .txt files plus the folders src and sub
		assertEquals(4, FileUtil.getFiles(new File(root, "out"), true, ".txt").length);
	}
}
