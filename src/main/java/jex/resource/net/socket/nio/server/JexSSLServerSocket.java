/*
 * TLS variant of the server socket. After the base constructor runs, it loads a JKS keystore from
 * a file, builds key and trust managers from it, and initializes a TLS SSLContext.
 * getSocketAccepter then hands that context to an SSL accepter, so connections accepted after bind
 * go through it. Binding, listener forwarding and shutdown are inherited unchanged.
 */
package jex.resource.net.socket.nio.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ssl.JexNIOSSLSocketAccepter;

public class JexSSLServerSocket
    extends JexServerSocket
{
    private SSLContext  _sslContext = null;
    
    /**
     * Exceptions from loading the keystore or building the context propagate to the factory
     * method. In that case no socket is returned.
     */
    JexSSLServerSocket(InetSocketAddress address, int executeSize, String certFile, String certpasswd, Map<String, Object> att)
        throws Exception
    {
        super(address, executeSize, att);
        // Runs after super so the attribute map is already stored when getAttribute looks up the
        // algorithm names.
        this.initSSLContext(certFile, certpasswd);
    }
    
    void initSSLContext(String file, String password)
        throws GeneralSecurityException, IOException
    {
        InputStream input = null;
        try
        {
            // The same password opens the keystore and unlocks its private keys in kmf.init.
            char[] passphrase = password.toCharArray();
            input = new FileInputStream(file);
            
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(input, passphrase);
            // The attribute key is spelled "key_algorithe". If it is absent, or there is no
            // attribute map, the platform default key manager algorithm is used.
            String strAlgorithm = getAttribute("key_algorithe", KeyManagerFactory.getDefaultAlgorithm());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(strAlgorithm);
            kmf.init(ks, passphrase);
            
            strAlgorithm = getAttribute("trust_algorithe", TrustManagerFactory.getDefaultAlgorithm());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(strAlgorithm);
            // Trust decisions use the certificates in this same keystore, so peers are checked
            // against the entries loaded from the certificate file.
            tmf.init(ks);
            
            _sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the platform default source of randomness.
            _sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        finally
        {
            // The stream is closed whether loading succeeded or failed, and errors from close are
            // ignored so they cannot hide the original exception.
            if(input != null)
            {
                try
                {
                    input.close();
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /**
     * Built once and cached in the inherited _accepter field. bind and close in the base class
     * therefore work on this SSL accepter. _sslContext is already set by the constructor when this
     * runs.
     */
    @Override
    protected JexNIOSocketAccepter getSocketAccepter()
        throws IOException
    {
        if(_accepter == null)
        {
            _accepter = new JexNIOSSLSocketAccepter(_sslContext, getSocketReader(), this, this, this, getAttribute());
        }
        return _accepter;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        return sb.append(JexSSLServerSocket.class).append("::").append(getInetSocketAddress()).toString();
    }
}
