/*
 * Drives a JexExecuter with a worker factory: main submits ten string jobs, and each is handled by
 * a TestWorker that blocks for up to ten seconds before printing the job it received.
 */
package test.sample;

import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

public class JexExecuteTest
{

	public static void main(String[] args)
	{
		new JexExecuteTest().test();
	}
	class TestCreator implements IJexWorkerCreator {
		public IJexWorker createWorker()
		{
			return new TestWorker();
		}
	}
	class TestWorker implements IJexWorker
	{

		public void destroy()
		{
			
		}

		public void initiation()
		{
			
		}

		public void process(Object obj) throws Throwable
		{
			// wait needs the monitor of this to be held, so the synchronized block is what lets
			// the timed wait run without an IllegalMonitorStateException.
			synchronized (this)
			{
				wait(10000);
			}
			System.out.println("END :: "+obj);
		}

		public void processWhiteObject(boolean isDestroy)
		{
			
		}
		
	}

	void test()
	{
		
		JexExecuter exe = new JexExecuter(
				new TestCreator(), 1
				, 1, 5
				, 10000
				, 2
				);
		for(int i=0;i<10;i++)
		{
			exe.execute("AAA :: "+i);
			
			System.out.println("ii :: "+i);
		}
	}
}
