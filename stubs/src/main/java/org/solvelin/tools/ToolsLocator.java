/*
 * Stand-in for the maker's tools locator (org.solvelin.tools), which can't be had: it hands out
 * the dyn object and persistence managers. Until a class is registered the default one is used;
 * registering the class already in use keeps its instance.
 */
package org.solvelin.tools;

import org.solvelin.tools.dynobject.DynObjectManager;
import org.solvelin.tools.dynobject.impl.DefaultDynObjectManager;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.xml.XMLPersistenceManager;

public class ToolsLocator {

	private static Object dynObjectManager;
	private static Object dataTypesManager;
	private static Object persistenceManager;

	public static synchronized void registerDynObjectManager(Class clazz) {
		dynObjectManager = instance(dynObjectManager, clazz);
	}

	public static synchronized void registerDefaultDataTypesManager(Class clazz) {
		dataTypesManager = instance(dataTypesManager, clazz);
	}

	public static synchronized void registerPersistenceManager(Class clazz) {
		persistenceManager = instance(persistenceManager, clazz);
	}

	public static synchronized DynObjectManager getDynObjectManager() {
		if (dynObjectManager == null) {
			dynObjectManager = new DefaultDynObjectManager();
		}
		return (DynObjectManager) dynObjectManager;
	}

	public static synchronized PersistenceManager getPersistenceManager() {
		if (persistenceManager == null) {
			persistenceManager = new XMLPersistenceManager();
		}
		return (PersistenceManager) persistenceManager;
	}

	private static Object instance(Object current, Class clazz) {
		if (current != null && current.getClass() == clazz) {
			return current;
		}
		try {
			return clazz.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't create " + clazz.getName(), e);
		}
	}
}
