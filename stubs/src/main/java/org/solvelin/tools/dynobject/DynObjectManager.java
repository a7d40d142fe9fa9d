/*
 * Stand-in for the maker's dyn object manager (org.solvelin.tools.dynobject), which can't be had.
 */
package org.solvelin.tools.dynobject;

public interface DynObjectManager {

	/**
	 * Adds a class of dynamic objects under a name, or returns the one already added under it.
	 */
	public DynClass add(String name);

	public DynClass get(String name);

	public DynObject createDynObject(DynClass dynClass);
}
