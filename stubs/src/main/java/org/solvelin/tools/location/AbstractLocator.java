/*
 * Stand-in for the maker's locator base class (org.solvelin.tools.location), which can't be had:
 * a registry of named implementation classes, each created once on first use.
 */
package org.solvelin.tools.location;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLocator {

	private final Map classes = new HashMap();
	private final Map instances = new HashMap();

	public abstract String getLocatorName();

	/**
	 * Registers a class under a name (the description is not kept); registering another class
	 * under the same name drops the instance made from the old one.
	 */
	public synchronized void register(String name, String description, Class clazz) {
		if (clazz != classes.get(name)) {
			instances.remove(name);
		}
		classes.put(name, clazz);
	}

	/**
	 * Returns the instance of the class registered under the name, created once through its
	 * no-argument constructor, or null when nothing is registered under it.
	 */
	public synchronized Object get(String name) throws LocatorException {
		Object instance = instances.get(name);
		if (instance != null) {
			return instance;
		}
		Class clazz = (Class) classes.get(name);
		if (clazz == null) {
			return null;
		}
		try {
			instance = clazz.getConstructor().newInstance();
		} catch (Exception e) {
			throw new LocatorException("Can't create " + name + " in " + getLocatorName(), e);
		}
		instances.put(name, instance);
		return instance;
	}
}
