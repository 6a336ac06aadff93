/*
 * Exercises blocking queues. main polls an empty bounded queue, which returns null rather than
 * blocking. run pairs a producer loop with a SubRun consumer on a queue of capacity 10: put blocks
 * once ten time strings are waiting, and the consumer takes one per line read from standard input,
 * so each Enter lets the producer add one more.
 */
package test.v20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jex.util.DateTime;

public class QueueTest {

	public static void main(String[] args) {
		Queue queue = new LinkedBlockingQueue(10);
		queue.poll();
		queue.poll();
	}
	
	class SubRun extends Thread {
		BlockingQueue _queue = null;
		SubRun(BlockingQueue queue) {
			_queue = queue;
		}
		public void run() {
			
			BufferedReader read = new BufferedReader(new InputStreamReader(System.in));
	
			while(true)
			{
				System.out.println(_queue.poll());
				try {
					read.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	public void run() {
		BlockingQueue queue = new ArrayBlockingQueue(10);
		
		SubRun subRun = new SubRun(queue);
		subRun.start();
		
		while(true) {
			try {
				queue.put(DateTime.getInstance().getDate("HH24:MI:SS"));
				System.err.print("ADD");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
