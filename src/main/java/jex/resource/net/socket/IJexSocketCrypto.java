package jex.resource.net.socket;

import java.io.IOException;

/**
 * Message crypto of a socket config (JexSocketConfig.getJexSocketCrypt(), key socket_crypto),
 * applied by JexSocketReader to the message body.
 */
public interface IJexSocketCrypto {

	public byte[] encrypt(byte[] buff) throws IOException;

	public byte[] decrypt(byte[] buff) throws IOException;

}
