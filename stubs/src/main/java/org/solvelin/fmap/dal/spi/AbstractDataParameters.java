/*
 * Stand-in for the maker's data parameters base class (org.solvelin.fmap.dal.spi), which can't be
 * had: values kept in a dyn object and persisted over the fields of its dyn class.
 */
package org.solvelin.fmap.dal.spi;

import org.solvelin.tools.dynobject.DelegatedDynObject;
import org.solvelin.tools.dynobject.DynField;
import org.solvelin.tools.persistence.Persistent;
import org.solvelin.tools.persistence.PersistentState;

public abstract class AbstractDataParameters implements Persistent {

	protected abstract DelegatedDynObject getDelegatedDynObject();

	public Object getDynValue(String name) {
		return getDelegatedDynObject().getDynValue(name);
	}

	public void setDynValue(String name, Object value) {
		getDelegatedDynObject().setDynValue(name, value);
	}

	public void saveToState(PersistentState state) {
		DynField[] fields = getDelegatedDynObject().getDynClass().getDynFields();
		for (int i = 0; i < fields.length; i++) {
			state.set(fields[i].getName(), getDynValue(fields[i].getName()));
		}
	}

	public void loadFromState(PersistentState state) {
		DynField[] fields = getDelegatedDynObject().getDynClass().getDynFields();
		for (int i = 0; i < fields.length; i++) {
			if (state.hasValue(fields[i].getName())) {
				setDynValue(fields[i].getName(), state.get(fields[i].getName()));
			}
		}
	}
}
