package com.galvarex;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Listeners registered by object and method name. trigger calls each registered method by
 * reflection, in the order added, whatever its access. A listener that throws is logged and the
 * others still run.
 */
public class MabEvent<A, B, C, D> {
	private final ArrayList<Object[]> listeners = new ArrayList<Object[]>();

	public void add(Object listener, String method) {
		add(listener, method, false);
	}

	// With unique set, a pair already registered is not added twice
	public synchronized void add(Object listener, String method, boolean unique) {
		if (!unique || find(listener, method) < 0) {
			listeners.add(new Object[] { listener, method });
		}
	}

	public synchronized void remove(Object listener, String method) {
		int index = find(listener, method);
		if (index >= 0) {
			listeners.remove(index);
		}
	}

	public void trigger() {
		fire();
	}

	public void trigger(A a) {
		fire(a);
	}

	public void trigger(A a, B b, C c) {
		fire(a, b, c);
	}

	private int find(Object listener, String method) {
		for (int i = 0; i < listeners.size(); ++i) {
			if (listeners.get(i)[0] == listener && listeners.get(i)[1].equals(method)) {
				return i;
			}
		}
		return -1;
	}

	private void fire(Object... args) {
		Object[][] current;
		synchronized (this) {
			current = listeners.toArray(new Object[listeners.size()][]);
		}
		for (Object[] listener : current) {
			try {
				method(listener[0].getClass(), (String) listener[1], args.length).invoke(listener[0], args);
			} catch (Exception e) {
				Throwable cause = (e.getCause() != null) ? e.getCause() : e;
				MabLog.err("MabEvent: " + listener[1] + " failed: " + cause);
			}
		}
	}

	private static Method method(Class<?> type, String name, int arguments) throws NoSuchMethodException {
		for (; type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == arguments) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
