/*
 * Thrown by JexNIOChannel read and write on a closed channel; the JexNIOSocketReader loop catches
 * it and closes that channel.
 */
package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;

/**
 * 닫힌 채널을 사용할 때 발생하는 예외.
 */
public class JexNIOCloseException extends IOException
{

    private static final long serialVersionUID = 3016280455697561611L;

    public JexNIOCloseException()
    {
        super();
    }

    public JexNIOCloseException(String message)
    {
        super(message);
    }

}
