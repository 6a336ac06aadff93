/*
 * Client-side counterpart of the server socket adapter that narrows setNIOSocketAdapter to accept
 * only client adapters.
 */
package jex.resource.net.socket.nio.client.listener;

import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;

public class JexClientNIOSocketAdapter
    extends JexServerNIOSocketAdapter
{
    public void setNIOSocketAdapter(JexClientNIOSocketAdapter adapter)
    {
        super.setNIOSocketAdapter(adapter);
    }
}
