/*
 * Computes message digests of byte arrays, strings, streams and files, returning raw bytes or the
 * result of BASE64.encodeBuffer. Each call gets its own MessageDigest from getMessageDigest, so
 * calls share no digest state; the File variant opens the file and hands it to the stream variant.
 */
package jex.util.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jex.util.BASE64;
import jex.util.JexUtil;

public class JexMessageDigest
{
	public static enum Algorithm
	{
		MD5, SHA_1, SHA_256, SHA_384, SHA_512
	}

	public static MessageDigest getMessageDigest( Algorithm algorithm )
	{
		try
		{
			// Enum names become JCA names by swapping underscores for hyphens: SHA_256 becomes
			// SHA-256, and MD5 is unchanged. An unknown name prints a stack trace and returns
			// null.
			return MessageDigest.getInstance( algorithm.toString().replace( '_', '-' ) );
		}
		catch ( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static byte[] getHash( Algorithm algorithm, byte[] value )
	{
		MessageDigest hash = getMessageDigest( algorithm );
		return hash.digest( value );
	}
	
	public static String getHashString( Algorithm algorithm, byte[] value )
	{
		return BASE64.encodeBuffer( getHash( algorithm, value ) );
	}
	
	public static String getHashString( Algorithm algorithm, String s )
	{
		// Uses the platform default charset to turn the string into bytes.
		return BASE64.encodeBuffer( getHash( algorithm, s.getBytes() ) );
	}
	
	
	public static byte[] getHash( Algorithm algorithm, InputStream input ) throws IOException
	{
		MessageDigest hash = getMessageDigest( algorithm );
				    
		byte[] buff = new byte[1024];
		int read;
		// Reads in 1024-byte chunks and passes only the count actually read, so a 2,348-byte
		// stream is hashed as 1024, 1024 and 300 bytes. The stream is read to its end but not
		// closed here.
		while ( ( read = input.read( buff ) ) != -1 )
		{
			hash.update( buff, 0, read );
		}

		return hash.digest();
	}
	
	public static String getHashString( Algorithm algorithm, InputStream input ) throws IOException
	{
		return BASE64.encodeBuffer( getHash( algorithm, input ) );
	}
	
	
	public static byte[] getHash( Algorithm algorithm, File file ) throws IOException
	{
		FileInputStream input = null;
		try
		{
			input = new FileInputStream( file );
			return getHash( algorithm, input );
		}
		finally
		{
			JexUtil.close( input );
		}
	}
	
	public static String getHashString( Algorithm algorithm, File file ) throws IOException
	{
	    return BASE64.encodeBuffer( getHash( algorithm, file ) );
	}
}
