// Stand-in for SWT's Callback as used on Windows: gives an int address that stands for an object's
// method with argCount int parameters, so that OS can hand window messages to it.
package org.eclipse.swt.internal.win32;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Callback {
	private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();

	private final Object object;
	private final Method method;
	private final int address;

	public Callback(Object object, String method, int argCount) {
		this.object = object;
		this.method = find(object.getClass(), method, argCount);
		this.method.setAccessible(true);
		synchronized (callbacks) {
			callbacks.add(this);
			address = callbacks.size();
		}
	}

	private static Method find(Class<?> type, String name, int argCount) {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == argCount) {
				return m;
			}
		}
		throw new IllegalArgumentException("No method " + name + " with " + argCount + " arguments");
	}

	public int getAddress() {
		return address;
	}

	static Callback at(int address) {
		return address > 0 && address <= callbacks.size() ? callbacks.get(address - 1) : null;
	}

	int call(Object... args) {
		try {
			return (Integer) method.invoke(object, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(method.getName() + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(method.getName() + " failed", e);
		}
	}
}
