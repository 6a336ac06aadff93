/*
 * Runs a batch script twice and prints its standard output, standard error and exit code. The
 * first run calls Runtime.exec; the second uses ProcessBuilder with extra environment variables.
 * Each run reads stderr on a thread from readAsync and stdout on the main thread. It then joins
 * that thread before printing stderr and waits for the exit code.
 */
package test;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.util.JexUtil;

public class ProcessTest {

	public static void main(String[] args) throws InterruptedException {

		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec( "D:\\Java.New\\Project\\Jex\\Jex_ConfigurationManagement\\demo\\ant_xml\\build.bat" );
			// stderr is drained on a separate thread while stdout is read, so neither pipe
			// can fill and block both sides.
			String[] err = new String[1];
			Thread errReader = readAsync( process.getErrorStream(), err );
			System.out.println( "InputStream : "		+ new String( JexUtil.loadStream( process.getInputStream(), -1 ) ) );
			errReader.join();
			System.out.println( "EerorStream : "	+ err[0] );
			// the exit code is waited for after stdout and stderr reach end of stream; 0 means success,
			// 1 failure.
			System.out.println( "Code : "			+ process.waitFor() ); // 0 정상 , 1 비정상
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// If exec threw, process is still null here and the exception from destroy is caught.
			try{ process.destroy(); } catch (Exception e) {}
		}

		List<String> cmd = new LinkedList<String>();
		cmd.add( "D:\\Java.New\\Project\\Jex\\Jex_ConfigurationManagement\\demo\\ant_xml\\build.bat" );
		ProcessBuilder pb = new ProcessBuilder( cmd );

		try {

			// environment() starts as a copy of this JVM's environment; the puts change only what
			// the child sees.
			Map<String, String> env = pb.environment();

			env.put( "SOURCE_PATH", "C:\\Users\\devuser\\AppData\\Local\\Temp\\deploy.8560711430821174791.tmp.zip.unzip" );
			env.put( "TARGET_PATH", "eyJDT1BZIjpbeyJQQVRIIjoiZDpcXGpleFxcY21cXHJvb3QwIiwiVFlQRSI6IldFQiJ9XX0=" );
			env.put( "RS_ID", "CMTEST_PT" );
			env.put( "SVN_ID", "SVN_ID" );
			env.put( "PRJ_NM", "CMTEST" );
			env.put( "JEX_DEPOLY_EXIT_CODE", "C:\\Users\\devuser\\AppData\\Local\\Temp\\jex_build421863258273179859exit_code" );
			env.put( "DOMAIN_NAME", "CMTEST_DOMAIN" );
			env.put( "CM_ID", "" );

			process = pb.start();
			String[] err = new String[1];
			Thread errReader = readAsync( process.getErrorStream(), err );
			System.out.println( "InputStream : "		+ new String( JexUtil.loadStream( process.getInputStream(), -1 ) ) );
			errReader.join();
			System.out.println( "EerorStream : "	+ err[0] );
			System.out.println( "Code : "			+ process.waitFor() ); // 0 정상 , 1 비정상
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts a thread that reads in to end of stream and stores the text in out[0]. Callers must
	 * join it before reading the result; if reading fails, out[0] stays null.
	 */
	private static Thread readAsync(final InputStream in, final String[] out) {
		Thread t = new Thread() {
			public void run() {
				try { out[0] = new String( JexUtil.loadStream( in, -1 ) ); } catch (Exception e) { e.printStackTrace(); }
			}
		};
		t.start();
		return t;
	}
}
