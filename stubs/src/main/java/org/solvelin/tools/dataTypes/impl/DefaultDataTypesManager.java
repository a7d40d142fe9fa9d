/*
 * Stand-in for the maker's data types manager (org.solvelin.tools.dataTypes.impl), which can't be
 * had. It is only registered; nothing here calls it.
 */
package org.solvelin.tools.dataTypes.impl;

public class DefaultDataTypesManager {
}
