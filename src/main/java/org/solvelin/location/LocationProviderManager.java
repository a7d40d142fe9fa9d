package org.solvelin.location;

/**
 * Provides methods for defining location providers and 
 * creating a <code>LocationProvider</code> object.
 * <p>It acts as a factory of {@code LocationProvider} objects for different 
 * locating methods. It has methods for testing capabilities of location
 * methods and features of location providers.</p>
 * 
*/
public interface LocationProviderManager {
	/**
	 * Register a location provider and its name
	 * 
	 * @param name			Unique name to identify the location provider plugin
	 * @param description	Description of the location provider
	 * @param locationProviderClass	Class implementing the location provider
	 * @throws LocationException If the location provider can not be registered
	 */
	public void registerLocationProvider(String name, String description, Class locationProviderClass)
		throws LocationException;
	
	/**
	 * Unregister a location provider plugin
	 * @param name Name of the location provider to unregister
	 */
	public void unregisterLocationProvider(String name);
	
	/**
	 * Unregister all known location provider plugins
	 */
	public void unregisterAll();
	
	/**
	 * Returns the description for an implemented {@code LocationProvider} that can be
	 * found in the system, based on the unique name used to register it.
	 * 
	 * @param providerName name by wich the provider has been registered 
	 * @return {@code String} with the description of the {@code LocationProvider}; 
	 * {@code null} if no {@code LocationProvider} exists for the name indicated
	 * @throws IllegalArgumentException if the provider name is null
	 */
	public String getDescription( String providerName );
	

	/**
	 * Returns the locating method for an implemented {@code LocationProvider} that can be
	 * found in the system, based on the unique name used to register it.
	 * 
	 * @param providerName name by wich the provider has been registered 
	 * @return The {@code LocationProvider} locating method; 
	 * {@code LocationUtil.METHOD_NONE} if no {@code LocationProvider} exists for the 
	 * name indicated
	 * @throws IllegalArgumentException if the provider name is null
	 */
	public int getLocationMethod( String providerName );
	
	/**
	 * Returns a implemented {@code LocationProvider} in the system by its unique
	 * name.
	 * 
	 * @param providerName name by wich the provider has been registered
	 * @return LocationProvider the location provider for {@code providerName}. 
	 * Returns {@code null} when no location providers are available.
	 * @throws IllegalArgumentException if the provider name is null
	 * @throws LocationException when a problem occurs trying to create the {@code LocationProvider}.
	 */
	public LocationProvider getLocationProvider(String providerName)
		throws LocationException;
	
	/**
	 * Returns a list of all registered providers names in the system. 
	 * 
	 * @return list of all registered providers names in the system
	 */
	public String[] getLocationProviderNames();

	/**
	 * Returns a list of all registered providers names in the system 
	 * using a specific locating method.
	 * 
	 * @param locationMethod the location method to return providers for
	 * @return list of all installed LocationProviders names 
	 * in the system that support the given locating method.
	 * Returns {@code null} when no location providers under those 
	 * locating methods are available
	 */
	public String[] getLocationProviderNames(int locationMethod);
	
	

	/**
	 * Indicates whether an implemented {@code LocationProvider} supports the
	 * specific locating method indicated.
	 * @param providerName the name of the {@code LocationProvider} 
	 * for which the method will tested for its support
	 * @param locationMethod The location method
	 * @return <code>true</code> if the corresponding 
	 * {@code LocationProvider} supports the specific 
	 * locating method; <code>false</code> if the {@code LocationProvider}
	 *  does not exist or does not support the locating method
	 * @throws IllegalArgumentException if the provider name is null
	 */
	public boolean isLocationMethodSupported(String providerName, int locationMethod);

	/**
	 * Scan the currently installed plugins directories looking for plugin implementations
	 */
	public void discoverPlugins(String devmode) throws LocationException;
	
	/**
	 * Declares SecurityException, which is unchecked, so callers are not forced to catch it. It is
	 * the read side of setLastKnownLocation.
	 */
	public Location getLastKnownLocation() throws SecurityException;

	/**
	 * Interface methods are implicitly public, so this is as public as the other methods even
	 * without the modifier.
	 */
	void setLastKnownLocation(Location loc);

}
