/*
 * Gets the sequence registered as OPEN_EAI_SEQ from JexSequenceManager and prints the string that
 * getSeqFormat returns.
 */
package test;

import jex.util.seq.JexSequence;
import jex.util.seq.JexSequenceManager;

public class SEQTest {

	public static void main(String[] args) throws Throwable {
		JexSequence seq = JexSequenceManager.getSeq("OPEN_EAI_SEQ");
		System.out.println(seq.getSeqFormat( ));
	}

}
