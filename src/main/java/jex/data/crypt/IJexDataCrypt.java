/*
 * Defines a pluggable data encryptor: it is set up once from a string map and then encrypts or
 * decrypts byte arrays, strings or arbitrary objects.
 */
package jex.data.crypt;

import java.io.IOException;
import java.util.Map;

public interface IJexDataCrypt {
	public void initiation(Map<String, String> config);
	
	public byte[] encrypt(byte[] buff) throws IOException;
	
	public byte[] decrypt(byte[] buff) throws IOException;
	
	public String encrypt(String s) throws IOException;
	
	public String decrypt(String s) throws IOException;
	
	public Object encrypt(Object obj) throws IOException;
	
	public Object decrypt(Object obj) throws IOException;
}
