/*
 * Loads a JexXMLConfig from a local file with the flag set to true and prints the value stored
 * under DOMAIN_DATA_CONTEXT at the path string/RESPONSE/Table2. Any Throwable is printed.
 */
package test;

import java.io.File;
import java.io.FileInputStream;

import jex.data.crypt.JexDataCryptManager;
import jex.util.config.impl.JexXMLConfig;

public class XMLTest {

  public static void main(String[] args) {
    JexDataCryptManager CM = JexDataCryptManager.getInstance();
    FileInputStream in = null;
    try {
      JexXMLConfig config = new JexXMLConfig(
          new File("/home/devuser/다운로드/error.txt"), true);
      System.out.println(config.get("string/RESPONSE/Table2", "DOMAIN_DATA_CONTEXT"));
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (Throwable t) {
      }
    }
  }
}
