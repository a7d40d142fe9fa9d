/*
 * Stand-in for the maker's persistent state (org.solvelin.tools.persistence), which can't be had:
 * named values in the order they were set.
 */
package org.solvelin.tools.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class PersistentState {

	private final Map values = new LinkedHashMap();

	public Object get(String name) {
		return values.get(name);
	}

	public boolean hasValue(String name) {
		return values.containsKey(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String[] getNames() {
		return (String[]) values.keySet().toArray(new String[0]);
	}
}
