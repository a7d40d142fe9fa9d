/*
 * Stand-in for the maker's default dyn object manager (org.solvelin.tools.dynobject.impl), which
 * can't be had.
 */
package org.solvelin.tools.dynobject.impl;

import java.util.HashMap;
import java.util.Map;

import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.dynobject.DynObjectManager;

public class DefaultDynObjectManager implements DynObjectManager {

	private final Map classes = new HashMap();

	public synchronized DynClass add(String name) {
		DynClass dynClass = (DynClass) classes.get(name);
		if (dynClass == null) {
			dynClass = new DynClass(this, name);
			classes.put(name, dynClass);
		}
		return dynClass;
	}

	public synchronized DynClass get(String name) {
		return (DynClass) classes.get(name);
	}

	public DynObject createDynObject(DynClass dynClass) {
		return new DelegatedDynObject(dynClass);
	}
}
