package test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import jex.resource.net.socket.nio.server.JexServerSocket;

public class SSLTest {
  public static void main(String[] args) throws Throwable {
    new SSLTest().test2();
  }
  public void test2() throws IOException {
    JexServerSocket ssocket = JexServerSocket.createPlainServerSocket("localhost", 7777, 5);
    ssocket.bind();
  }

  public void test() {
    String s = "0000000262<?xml version=\"1.0\" encoding=\"euc-kr\"?><localserver><regno><![CDATA[1078527739]]></regno><id><![CDATA[0001_lite]]></id><computer><![CDATA[PC]]></computer><force><![CDATA[true]]></force><macs><mac><![CDATA[00-13-77-38-F5-69]]></mac></macs></localserver>";
    Socket socket = null;
    InputStream input = null;
    OutputStream output = null;
    try {
      socket = SSLSocketFactory.getDefault().createSocket("127.0.0.1", 9001);
      input = socket.getInputStream();
      output = socket.getOutputStream();
      output.write(s.getBytes());
      output.flush();

      byte[] buff = new byte[1024];
      int n = -1;
      int nCount = 0;
      // read returns whatever bytes arrived, up to 1024. The match below needs one read to hold
      // exactly the 17-character poll text, so a poll split across two reads or joined to other
      // data is not echoed.
      while ((n = input.read(buff)) != -1) {
        System.out.println(new String(buff, 0, n));
        // echo every polling message after the first response
        if (nCount++ != 0 && "0000000017POLLING".equals(new String(buff, 0, n))) {
          output.write(new String(buff, 0, n).getBytes());
          output.flush();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally{
      // Each close has its own try so that a failure closing one stream does not skip the others.
      try{input.close();}catch(Exception e){}
      try{output.close();}catch(Exception e){}
      try{socket.close();}catch(Exception e){}
    }
  }
}
