// Stand-in for JACOB's ActiveXComponent (COM needs Windows): the ProgID names the Java class that
// serves the component, so "CFXCOM.Connection" is class Connection in package CFXCOM.
package com.jacob.activeX;

import com.jacob.com.Dispatch;

public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String progId) {
		super(create(progId));
	}

	private static Object create(String progId) {
		try {
			return Class.forName(progId).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No class serves " + progId, e);
		}
	}

	public Dispatch getObject() {
		return this;
	}
}
