// Stand-in for JACOB's Variant (COM needs Windows): holds a call's value; toString() is its text.
package com.jacob.com;

public class Variant {
	private final Object value;

	Variant(Object value) {
		this.value = value;
	}

	Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
