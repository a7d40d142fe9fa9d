/*
 * Stand-in for the maker's map-backed dynamic object (org.solvelin.tools.dynobject), which can't
 * be had. A new object holds each field's default value.
 */
package org.solvelin.tools.dynobject;

import java.util.HashMap;
import java.util.Map;

public class DelegatedDynObject implements DynObject {

	private final DynClass dynClass;
	private final Map values = new HashMap();

	public DelegatedDynObject(DynClass dynClass) {
		this.dynClass = dynClass;
		DynField[] fields = dynClass.getDynFields();
		for (int i = 0; i < fields.length; i++) {
			values.put(fields[i].getName(), fields[i].getDefaultFieldValue());
		}
	}

	public DynClass getDynClass() {
		return dynClass;
	}

	public Object getDynValue(String name) {
		return values.get(name);
	}

	public void setDynValue(String name, Object value) {
		values.put(name, value);
	}
}
