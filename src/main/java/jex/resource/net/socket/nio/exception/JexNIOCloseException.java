/*
 * IOException subtype for a close on the NIO socket layer, with an optional message and nothing
 * else.
 */
package jex.resource.net.socket.nio.exception;

import java.io.IOException;

public class JexNIOCloseException
    extends IOException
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
