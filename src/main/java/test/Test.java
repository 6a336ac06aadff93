/*
 * main builds a TreeMap whose comparator puts the key "id" first and sorts the rest by natural
 * order, then prints the map and a JSONArray that contains it. The key order is id, aa, name. The
 * remaining methods are standalone helpers: nested exception chains, recursion to a set depth,
 * chunked printing of a string, and a shutdown check on a static JexState.
 */
package test;

import java.util.Comparator;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;

import jex.enums.JexState;
import jex.exception.JexBIZException;
import jex.exception.JexRuntimeException;
import jex.json.JSONArray;
import jex.log.JexLogFactory;
import jex.log.impl.ido.DJEX_TRSC_STR_LOG_C01In;
import jex.util.DateTime;

public class Test {

  public static void main(String[] args) throws Exception {
    JexLogFactory.getLogger(Test.class);
    // orders the "id" key first, then the rest alphabetically
    TreeMap token = new TreeMap(new Comparator<String>() {
      public int compare(String s1, String s2) {
        // With nulls, a null s1 returns 1 and a null s2 returns -1, so null keys sort after the
        // others. When exactly one of two unequal keys is "id", "id" sorts first.
        if (s1 == null || s2 == null) {
          if (s1 == null || "id".equals(s2)) { return 1; }
          if (s2 == null || "id".equals(s1)) { return -1; }
        } else if (!s1.equals(s2)){
          if("id".equals(s2)){return 1;}
          if("id".equals(s1)){return -1;}
        }
        return s1.compareTo(s2);
      }
    });
    token.put("id", "aa");
    token.put("aa", "aa");
    token.put("name", "이름");
    JSONArray array = new JSONArray();
    array.add(token);
    System.out.println(token);
    System.out.println(array);

  }
  private static void makeException(int max) throws JexBIZException {
    // Each pass wraps the previous exception, so max 2 gives a three-deep cause chain inside the
    // JexBIZException.
    Exception e = new Exception();
    for (int i = 0; i < max; i++) {
      e = new Exception(e);
    }
    throw new JexBIZException(e);
  }
  
  /**
   * Example: makeDepth(0, 3) recurses through depths 1, 2 and 3, then throws at depth 3.
   */
  private static void makeDepth(int depth, int max){
    if(depth < max){
      makeDepth(++depth, max);
    }else{
      throw new JexRuntimeException("000");
    }
  }

  public void fileMake() {

    System.out.println(DateTime.getInstance().getDate(1347324129119L, "YYYY/MM/DD HH24:MI:SS")); //$NON-NLS-1$
    Queue<Object> queue = new ArrayBlockingQueue<Object>(10);
    // poll on an empty queue returns null instead of blocking, so this prints "null".
    System.out.println(queue.poll());
    String imgData = "01234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";
    StringBuilder builder = new StringBuilder();
    int nDataSize = imgData.length();
    int nDataNum = 1;

    // Prints the string in slices of getMassDataSize() characters, each after a bracketed running
    // number. For a length of 10 this prints [1]0123, [2]4567 and [3]89.
    for (int nIndex = 0; nIndex < nDataSize; nIndex += getMassDataSize()) {
      System.out.print(
          builder.append('[').append(String.valueOf(nDataNum++)).append(']').toString());
      // Clears the builder so the next bracketed number starts empty.
      builder.setLength(0);
      // The last slice may be shorter than the chunk size, so it takes the rest of the string.
      if (nIndex + getMassDataSize() > nDataSize) {
        System.out.println(imgData.substring(nIndex));
      } else {
        System.out.println(imgData.substring(nIndex, nIndex + getMassDataSize()));
      }

    }
  }

  /**
   * Adds no members and inherits everything from DJEX_TRSC_STR_LOG_C01In.
   */
  public static class TEST11 extends DJEX_TRSC_STR_LOG_C01In {
  }

  public static int getMassDataSize() {
    return 4;
  }

  static JexState _state = JexState.WAITING;

  /**
   * True only for SHUTDOWN and TERMINATED. _state starts as WAITING, so this returns false until
   * the state changes.
   */
  public static boolean isShutdown() {
    switch (_state) {
      case SHUTDOWN:
      case TERMINATED:
        return true;
    }
    return false;
  }

}
