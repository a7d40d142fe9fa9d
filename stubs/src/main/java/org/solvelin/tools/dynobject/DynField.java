/*
 * Stand-in for the maker's field of a dynamic class (org.solvelin.tools.dynobject), which can't be
 * had. Mandatory is recorded and not enforced.
 */
package org.solvelin.tools.dynobject;

public class DynField {

	public static final int STRING = 0;
	public static final int INT = 1;
	public static final int LIST = 2;

	private final String name;
	private final int type;
	private String description;
	private boolean mandatory;
	private Object defaultValue;
	private Class classOfItems;

	public DynField(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getDefaultFieldValue() {
		return defaultValue;
	}

	public DynField setDescription(String description) {
		this.description = description;
		return this;
	}

	public DynField setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
		return this;
	}

	public DynField setDefaultFieldValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public DynField setClassOfItems(Class classOfItems) {
		this.classOfItems = classOfItems;
		return this;
	}
}
