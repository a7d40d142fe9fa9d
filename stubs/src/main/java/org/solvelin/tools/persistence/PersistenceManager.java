/*
 * Stand-in for the maker's persistence manager (org.solvelin.tools.persistence), which can't be
 * had.
 */
package org.solvelin.tools.persistence;

import java.io.InputStream;
import java.io.OutputStream;

public interface PersistenceManager {

	/**
	 * The state of a Persistent object.
	 */
	public PersistentState getState(Object obj) throws PersistenceException;

	public void saveState(PersistentState state, OutputStream out) throws PersistenceException;

	public PersistentState loadState(InputStream in) throws PersistenceException;
}
