package test;

import java.io.File;

import jex.util.FileUtil;

public class ZipTest {
  public static void main(String[] args) throws Throwable {
    File zipFile = new File("/Prog/imsi/test/test.zip");
    // Passes the zip and the META-INF folder beside it to FileUtil.makeZipFile.
    FileUtil.makeZipFile(zipFile, new File("/Prog/imsi/test/META-INF"));
  }
}
