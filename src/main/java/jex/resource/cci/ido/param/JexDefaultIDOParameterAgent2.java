/*
 * Changes only string binding: when a charset is set, each String is rebuilt by decoding its
 * platform-default bytes with that charset. Other values use String.valueOf.
 */
package jex.resource.cci.ido.param;

import java.io.UnsupportedEncodingException;

/**
 * 테이블 당 다른 형태를 가지게 되면 Override하여 구현합니다.
 */
public class JexDefaultIDOParameterAgent2 extends JexDefaultIDOParameterAgent {
  public JexDefaultIDOParameterAgent2() {
    super();
  }
  
  public JexDefaultIDOParameterAgent2(String charSet) {
    super(charSet);
  }
  
  @Override
  protected String toDBInputString(Object obj) {
    if(getCharSet() != null && obj instanceof String) {
      try {
        // If the decoding fails, the stack trace is printed and the original string is returned
        // through String.valueOf.
        return new String(((String)obj).getBytes(), getCharSet());
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return String.valueOf(obj);
  }
}
