/*
 * Stand-in for the maker's persistence contract (org.solvelin.tools.persistence), which can't be
 * had: an object that writes its values into a state and reads them back.
 */
package org.solvelin.tools.persistence;

public interface Persistent {

	public void saveToState(PersistentState state);

	public void loadFromState(PersistentState state);
}
