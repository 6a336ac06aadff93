/*
 * Hides TestRoot's static getId; the constructor prints TestSub's own id.
 */
package test.v20;

public class TestSub extends TestRoot{
	
	public static String getId(){
		return "TestSub";
	}

	TestSub(){
		System.out.println(getId());
	}

}
