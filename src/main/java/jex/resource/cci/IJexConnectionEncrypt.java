/*
 * Declares a contract for encrypting and decrypting connection byte arrays, configured with a
 * resource spec and a separate initiation call.
 */
package jex.resource.cci;

import java.io.IOException;

import jex.resource.JexResourceSpec;

public interface IJexConnectionEncrypt {
    void setJexResourceSpec(JexResourceSpec jexResourceSpec);
    
    byte[] encrypt(byte[] src) throws IOException;
    
    byte[] decrypt(byte[] src) throws IOException;
    
    void initiation();
}
