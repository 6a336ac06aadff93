/*
 * Callback contract receiving each worker object at its creation and at its destruction.
 */
package jex.util.executer;

public interface IJexExecuterEventListener {
	void createJexWorker(IJexWorker worker);

	void destroyJexWorker(IJexWorker worker);
}
