/*
 * Supplies a static id, which the static send method prints.
 */
package test.v20;

public class TestRoot {
	
	public static String getId(){
		return "TestRoot";
	}
	
	
	public static void send(){
		// This call is fixed to TestRoot.getId, so it prints TestRoot even when invoked as
		// TestSub.send.
		System.out.println(getId());
		return;
	}

}
