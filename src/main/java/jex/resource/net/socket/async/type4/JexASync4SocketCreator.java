/*
 * Plugs the type-4 adapter into the generic asynchronous socket creator: the base constructor
 * receives the id, host list and attributes, and each createASyncSocketAdapter call returns a new
 * JexASync4SocketAdapter that has not yet connected.
 */
package jex.resource.net.socket.async.type4;

import java.util.Map;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.async.IJexASyncSocketAdapter;
import jex.resource.net.socket.async.JexAbstractASyncSocketCreator;

/**
 * [기본 비동기 Socket  생성자]
 *
 */
public class JexASync4SocketCreator extends JexAbstractASyncSocketCreator {

  /**
   * [constructor]
   * @param strId
   * @param aInfos
   * @param attributes
   */
  public JexASync4SocketCreator(String strId,JexHostInfo[] aInfos,Map<String,Object> attributes) {
    super(strId,aInfos,attributes);
  }

  public IJexASyncSocketAdapter createASyncSocketAdapter() {
    return new JexASync4SocketAdapter();
  }

}
