/*
 * Stand-in for the maker's dynamic object (org.solvelin.tools.dynobject), which can't be had.
 */
package org.solvelin.tools.dynobject;

public interface DynObject {

	public DynClass getDynClass();

	public Object getDynValue(String name);

	public void setDynValue(String name, Object value);
}
