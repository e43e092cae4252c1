// Stand-in for JACOB's Dispatch (COM needs Windows): calls the served object's public method of the
// given name and arity, passing each Variant argument as the value it holds.
package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch {
	private final Object target;

	protected Dispatch(Object target) {
		this.target = target;
	}

	public static Variant call(Dispatch d, String name, Object... args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] instanceof Variant ? ((Variant) args[i]).getValue() : args[i];
		}
		for (Method m : d.target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return new Variant(m.invoke(d.target, values));
				} catch (InvocationTargetException e) {
					throw new RuntimeException(name + " failed", e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(name + " failed", e);
				}
			}
		}
		throw new IllegalArgumentException("No method " + name + " with " + args.length + " arguments");
	}
}
