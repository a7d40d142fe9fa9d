/*
 * Stand-in for the maker's class of dynamic objects (org.solvelin.tools.dynobject), which can't be
 * had: named fields, and those of the classes it extends.
 */
package org.solvelin.tools.dynobject;

import java.util.ArrayList;
import java.util.List;

public class DynClass {

	private final String name;
	private final DynObjectManager manager;
	private final List parents = new ArrayList();
	private final List fields = new ArrayList();

	public DynClass(DynObjectManager manager, String name) {
		this.manager = manager;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Inherits the fields of the class added to the same manager under parentName.
	 */
	public void extend(String parentName) {
		DynClass parent = manager.get(parentName);
		if (parent == null) {
			throw new IllegalArgumentException("No dyn class " + parentName);
		}
		parents.add(parent);
	}

	public DynField addDynFieldString(String fieldName) {
		return addField(new DynField(fieldName));
	}

	public DynField addDynFieldInt(String fieldName) {
		return addField(new DynField(fieldName));
	}

	public DynField addDynFieldList(String fieldName) {
		return addField(new DynField(fieldName));
	}

	private DynField addField(DynField field) {
		fields.add(field);
		return field;
	}

	/**
	 * The inherited fields first, then this class's own.
	 */
	public DynField[] getDynFields() {
		List all = new ArrayList();
		for (int i = 0; i < parents.size(); i++) {
			DynField[] inherited = ((DynClass) parents.get(i)).getDynFields();
			for (int j = 0; j < inherited.length; j++) {
				all.add(inherited[j]);
			}
		}
		all.addAll(fields);
		return (DynField[]) all.toArray(new DynField[0]);
	}
}
