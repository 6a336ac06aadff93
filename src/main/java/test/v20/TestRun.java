/*
 * Prints TestSub and then TestRoot, because static methods are hidden rather than overridden.
 */
package test.v20;

import java.lang.reflect.InvocationTargetException;

public class TestRun {
	
	public static void main(String[] args) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		new TestSub();
		TestSub.send();
	}

}
