package test;

/**
 * Holds an empty entry point, so running it does nothing.
 */
public class BTTester 
{
	public static void main(String[] args) 
	{
	}
}
