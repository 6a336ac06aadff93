/*
 * Loads classes through a class loader, falling back to Class.forName. It also checks whether a
 * task class keeps no non-final instance fields across its task base hierarchy.
 */
package jex.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.task.AbstractBCS;
import jex.task.AbstractBatchTask;
import jex.task.AbstractCCS;
import jex.task.AbstractTask;

public class JexSystemClassManager {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexSystemClassManager.class);

	public static Class<?> getClass(String className) throws ClassNotFoundException {
		return getClass(className, Thread.currentThread().getContextClassLoader());
	}

	public static Class<?> getClass(String className, ClassLoader loader) throws ClassNotFoundException {
		// A null loader, or any failure from the given loader, falls through to Class.forName. The
		// failure is logged only when debug logging is on.
		try {
			if (loader != null)
				return loader.loadClass(className);
		} catch (Throwable t) {
			if (LOG.isDebug())
				LOG.error(t);
		}
		return Class.forName(className);
	}

	public static boolean isCashingTask(Class<?> task) {
		Class<?> cc = task;
		// Only subclasses of the four task bases can return true. A class that extends only
		// AbstractBatchTask passes this gate, but the loop stops at once, so it returns true
		// without any field check.
		if (AbstractTask.class.isAssignableFrom(cc) == false && AbstractBCS.class.isAssignableFrom(cc) == false && AbstractCCS.class.isAssignableFrom(cc) == false && AbstractBatchTask.class.isAssignableFrom(cc) == false)
			return false;

		while (cc != null) {
			if (AbstractTask.class.isAssignableFrom(cc) == false && AbstractBCS.class.isAssignableFrom(cc) == false && AbstractCCS.class.isAssignableFrom(cc) == false)
				break;
			Field[] fields = cc.getDeclaredFields();
			if (fields != null && fields.length >= 1) {
				for (Field field : fields) {
					int nMod = field.getModifiers();
					// Static and final fields are ignored, and any other declared field returns
					// false. The walk stops at the first superclass outside AbstractTask,
					// AbstractBCS and AbstractCCS.
					if (Modifier.isFinal(nMod) == false) {
						if (Modifier.isStatic(nMod))
							continue;
						return false;
					}
				}
			}
			cc = cc.getSuperclass();
		}
		return true;
	}
}
