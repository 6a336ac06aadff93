/*
 * Prints the current time four times through DateTime.getDate, each with a different format
 * pattern.
 */
package test;

import jex.util.DateTime;

public class DateTest {
	public static void main(String[] args){
		DateTime DT = DateTime.getInstance();
		System.out.println(DT.getDate("YYYY/MM/DD HH24:MI:SS"));
		System.out.println(DT.getDate("YYYY/MM/DD "));
		System.out.println(DT.getDate("HH24:MI:SS"));

		System.out.println(DT.getDate("HH24:MI"));

	}
}
