package org.solvelin.location;

import org.solvelin.tools.persistence.PersistentState;

/**
 * Parameters that configure a location provider and name the provider they are for.
 */
public interface LocationProviderParameters {

	public String getLocationProviderName();

	public String getLocationProviderDescription();

	public boolean isValid();

	public void loadFromState(PersistentState state);
}
