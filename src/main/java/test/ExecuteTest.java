package test;

import java.util.Random;

import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

public class ExecuteTest {

  public static void main(String[] args) {
    new ExecuteTest();
  }

  public ExecuteTest() {
    JexExecuter exe = new JexExecuter(new ExecuteTestCreatert(), 1, 1, 5, 1000);
    for (int i = 0; i < 100; i++) {
      // Each task is a label such as "String[7]".
      exe.execute(new StringBuilder("String[").append(i).append("]").toString());
    }
  }

  class ExecuteTestCreatert implements IJexWorkerCreator {

    public IJexWorker createWorker() {
      return new ExecuteTestWorker();
    }

  }

  class ExecuteTestWorker implements IJexWorker {

    public void initiation() {
    }

    /**
     * Holds this worker's monitor while waiting up to 10000 times, each for a random span under
     * 5000 ms. Each span is at least 1 ms, so no wait is unbounded. Interrupts are printed and the
     * loop goes on.
     */
    public void process(Object str) throws Throwable {
      synchronized (this) {
        Random random = new Random();
        for (int i = 0; i < 10000; i++) {
          try {
            wait(1 + random.nextInt(4999));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    public void destroy() {
    }

    public void processWhiteObject(boolean empty) {
    }
  }

}
