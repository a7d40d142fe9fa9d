/*
 * Stand-in for the maker's field of a dynamic class (org.solvelin.tools.dynobject), which can't be
 * had. Only the name and the default value are kept: nothing here reads the description, the
 * mandatory flag (not enforced) or the class of a list's items, so their setters only chain.
 */
package org.solvelin.tools.dynobject;

public class DynField {

	private final String name;
	private Object defaultValue;

	public DynField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getDefaultFieldValue() {
		return defaultValue;
	}

	public DynField setDescription(String description) {
		return this;
	}

	public DynField setMandatory(boolean mandatory) {
		return this;
	}

	public DynField setDefaultFieldValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public DynField setClassOfItems(Class classOfItems) {
		return this;
	}
}
