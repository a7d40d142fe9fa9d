package org.solvelin.location;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * This class is only for CDC profile. It is responsible for storing which specific Location Providers are available for the solveLin Mobile extension.
 * It provides methods to create LocationProviders from their name or their LocationProviderParameters, as well as querying available providers and different characteristics.
 * It also provides means for plugging implementations of LocationProvider into it through an automated discovering system that is able to load packaged jar files through specific metadata.<br>
 * @see AbstractLocationProvider
 * @see LocationProvider
 */
public class CdcLocationProviderManager implements LocationProviderManager {
	/**
	 * Global preferences key for the path where available LocationProviders are stored.<br>
	 */
	public static final String LIBLOCATION_PLUGINS_FOLDER = "libLocation.pluginsFolder";
	
	private static Logger logger = Logger.getLogger(CdcLocationProviderManager.class);
	/**
	 * Built during class initialization; the constructor runs here and fills the static maps
	 * below. Lines 33-37 must keep no initializer, since one would run after this line and undo
	 * the constructor's work.
	 */
	private static CdcLocationProviderManager manager = new CdcLocationProviderManager();
	private static ArrayList pluginsURLs;
	private static URLClassLoader pluginsClassLoader;
	private static HashMap providers;
	private static HashMap providerDescriptions;
	private static HashMap providerLocationMethods;
	private static volatile Location lastKnownLocation = null;
	
	//Const for plugins metadata handling
	private final static String PLUGINS_KEY = "LocationPlugin";
	private final static String PLUGIN_NAME = "PluginName";
	private final static String PLUGIN_DESCRIPTION = "PluginDescription";
	private final static String PLUGIN_BASE_CLASS = "PluginBaseClass";
	
	/**
	 * Default constructor. Initializes the storage shared by all instances of this class.<br>
	 */
	public CdcLocationProviderManager() {
		
		//Location Providers need to be stored where they can be retrieved easily
		providers = new HashMap();
		providerDescriptions = new HashMap();
		providerLocationMethods = new HashMap();
		pluginsURLs = new ArrayList();
	}
	
	/**
	 * Registers a location method designed to be created by future calls to getLocationProvider() or getLocationProvider(LocationProviderParameters params)<br>
	 * When calling these methods the first one referring to the name this provider was registered with on this function call, then it creates and returns it.<br>
	 * Implementation for CDC profile need the class of Location Providers to have a constructor taking no parameteres.
	 * @param name name that identifies this Location Provider and that will be the first parameter to its creation<br>
	 * @param description textual description of this Location Provider<br>
	 * @param clazz location provider class in which specific implementation for getting user position is implemented<br>
	 * @throws LocationException if class is not instantiable <br>
	 * @see AbstractLocationProvider
	 * @see LocationProviderManager#registerLocationProvider(String, String, Class)
	 */
	public void registerLocationProvider(String name, String description, Class clazz) throws LocationException {
		Constructor constructor;
		Object obj;
		try{
			// A public no-argument constructor is required, and it runs here once only to check
			// that the result is an AbstractLocationProvider. A null class also ends in
			// LocationException.
			if(clazz != null && (constructor = clazz.getConstructor(null)) != null && (obj = constructor.newInstance(null)) != null && obj instanceof AbstractLocationProvider){
				// Only the class name is stored, so getLocationProvider resolves and constructs
				// the class again on each call. Registering an existing name replaces its entries
				// in all three maps.
				providers.put(name, clazz.getName());
				providerDescriptions.put(name, description);
				// A second instance, resolved by name through Class.forName, reports the location
				// method bits stored for this name.
				int methods = ((AbstractLocationProvider)Class.forName(clazz.getName(), true, classLoader()).newInstance()).getLocationMethod();
				providerLocationMethods.put(name, new Integer(methods));
				return;
			}
		} catch (Exception e) {
		}
		throw new LocationException();
	}
	
	/**
	 * Removes from this manager a Location Provider class implementation given by its name.
	 * @param name name that identifies this Location Provider<br>
	 * @see LocationProviderManager#registerLocationProvider(String, String, Class)
	 */
	public void unregisterLocationProvider(String name) {
		//unregisters a previously registered provider
		if(providers.containsKey(name)){
			// All three maps are keyed by name and must be kept in step.
			providers.remove(name);
			providerDescriptions.remove(name);
			providerLocationMethods.remove(name);
		}
	}
	
	/**
	 * Unregisters all Location Providers that had been added with registerLocationProvider method.
	 * @see LocationProviderManager#unregisterAll()
	 */
	public void unregisterAll(){
		providers.clear();
		providerDescriptions.clear();
		providerLocationMethods.clear();
	}
	
	/**
	 * Gets a String containing a concise and human understandable description of a Location Provider.
	 * @param name name that identifies this Location Provider in HashMap associations.
	 * @return A string describing a LocationProvider, or null if it is not registered.
	 * @see LocationProviderManager#getDescription(String)
	 */
	public String getDescription(String name){
		if(providerDescriptions.containsKey(name))
			return (String)providerDescriptions.get(name);
		return null;
	}
	
	/**
	 * Like the one at LocationPRoviderManager, this method is similar to LocationProvider getLocationMethod, giving which positioning methods the given provider aims to use.
	 * @param name the key used by the 3rd party developer to identify in the hashMap his location provider.
	 * @return an Integer with a value among those defined at LocationProvider, or 0 if the provider is not registered.
	 * @see LocationProviderManager#getLocationMethod(String)
	 */
	public int getLocationMethod(String name){
		// 0 means "not registered", so a provider reporting no method bits is treated as
		// unregistered by isLocationMethodSupported.
		if(providerLocationMethods.containsKey(name))
			return ((Integer)providerLocationMethods.get(name)).intValue();
		return 0;
	}
	
	/**
	 * Creates a LocationProvider with a certain name provided it was correctly loaded and registered on this manager.<br>
	 * If the given name is not recognized or the creation fails, an exception is thrown.<br>
	 * @param name string identifying this LocationProvider<br>
	 * @return a LocationProvider that is already registered in the manager class.
	 * @throws LocationException if the provider is not found, not instantiable, its class constructor is not found or the instantiation fails <br>
	 * @see LocationProviderManager#getLocationProvider(String)
	 */
	public LocationProvider getLocationProvider(String name) throws LocationException{
		//Returns a provider identified by the given name and registered before.
		try{
			if(providers.containsKey(name)){
				String className = (String)providers.get(name);
				// A fresh instance on every call; nothing is cached or shared between callers.
				Constructor constructor = Class.forName(className, true, classLoader()).getConstructor(null);
				LocationProvider lp = (LocationProvider)constructor.newInstance(null);
				return lp;
			}
		}catch(Exception e){
		}
		throw new LocationException();
	}
	
	/**
	 * Like getLocationProvider(String name) in this implementation, but also passes the parameter set to the newly created LocationProvider making it ready. Convenience method to directly obtain a ready LocationProvider.
 	 * @param params Parameters to be passed to the LocationProvider for its initialization.
	 * @return a LocationProvider that is already registered in the manager class and is correctly configured by the params given.
	 * @throws LocationException if the provider is not found, not instantiable, its class constructor is not found or the instantiation fails <br>
	 * @see LocationProviderManager#getLocationProvider(LocationProviderParameters)
	 */
	public LocationProvider getLocationProvider(LocationProviderParameters params) throws LocationException{
		// Registration only admits AbstractLocationProvider subclasses, so the cast below holds
		// for anything found by name.
		LocationProvider lp = getLocationProvider(params.getLocationProviderName());
		((AbstractLocationProvider)lp).configure(params);
		return lp;
	}
	
	/**
	 * Obtains an array with the names of all LocationProviders that have been registered in the manager.<br>
	 * This is useful when the user wants to show him what options he has or when automatically requesting some kind of information to all location providers.<br>
	 * @return an array of String with all registered location provider names.
	 * @see LocationProviderManager#getLocationProviderNames()
	 */
	public String[] getLocationProviderNames(){
		//Returns an array with all the names of registered providers.
		Set keys = providers.keySet();
		// HashMap key order is unspecified, so callers must not rely on the order of names.
		String[] names = new String[keys.size()];
		return (String[])keys.toArray(names);
	}
	
	/**
	 * Obtains an array with the names of all loaded LocationProviders that are usable by the given location method from the AbstractLocationProvider class.<br>
	 * If no valid locationMethod is provided as parameter the method returns an empty list.<br>
	 * This is also useful to retrieve the options the user may be interested to be presented with.
	 * @return an array of String with registered location provider names suitable for the given location method.
	 * @see LocationProviderManager#getLocationProviderNames(int)
	 */
	public String[] getLocationProviderNames(int locationMethod){
		ArrayList list = new ArrayList();
		String [] preNames = getLocationProviderNames();
		for(int i = 0; i < preNames.length; i++){
			if(isLocationMethodSupported(preNames[i], locationMethod)){
				list.add(preNames[i]);
			}
		}
		return (String[])list.toArray(new String [0]);
	}

	/**
	 * Queries the manager to check wether it has the given provider registered and it also supports the given location method.<br>
	 * If no valid locationMethod is provided as parameter the method returns false.<br>
 	 * @param name Name of the provider to check.
	 * @return true if the provider name is registered with the given location method.
	 * @see LocationProviderManager#isLocationMethodSupported(String, int)
	 */
	public boolean isLocationMethodSupported(String name, int locationMethod){
		int methodBits = getLocationMethod(name);
		if(methodBits != 0){
			// Every requested bit must be present. Example: bits 0b101 match method 0b100 but not
			// 0b110. A method of 0 matches any provider with non-zero bits.
			if((methodBits & locationMethod) == locationMethod){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method makes manager discover and load jar files at the given location trying to access their metadata for obtaining Location Providers to be registered.<br>
	 * Jar files must be packaged with a <i>Manifest</i> indicating which classes there are new location providers.<br>
	 * Those location providers shall extend AbstractLocationProvider class.<br>
	 * Besides that the jar must be coherent in the aspect that its root jar folder must contain as many folders as package folders from its root.<br>
	 * So a location provider packaged as <i>org/solvelin/mylocationprovider/MyLocationProviderClass.class</i> must be placed in a folder structure at <i>Xxx.jar/org/solvelin/mylocationprovider</i><br>
	 * The Manifest must point to the full name including package, so the example above must be pointed to by a <i>PluginBaseClass</i> field containing the string <i>org.solvelin.mylocationprovider.MyLocationProviderClass</i><br>
	 * Manifest must have the following form<br>
	 * <code>
	 * Manifest-Version: 1.0<br>
	 * <br>
	 * Name: LocationPlugin<br>
	 * PluginName: SomeConcreteName<br>
	 * PluginDescription: A textual description of this Location Provider<br>
	 * PluginBaseClass: org.myorganization.location.MyLocationProvider<br>
	 * </code><br>
	 * <i>All other fields are ignored</i><br>
	 * And a compressed jar containing it is created with a command like<br>
	 * <code> jar cvfm MyLocationProvider.jar Manifest.txt directory_to_package</code><br>
	 * <i>directory_to_package</i> must be the topmost dir of the package structure (in the example given, directory <i>org</i> is to be packaged).<br>
	 * Plugins must have a default constructor taking no parameters, any configuration parameters may be passsed when calling getLocationProvider(LocationProviderParameters) method.<br>
	 * @param pluginsFolder path to a directory containing the jar files that are going to be loaded into memory and registered.<br>
	 * @throws <code>LocationException</code> if the plugins directory could not be readed<br>
	 * @see LocationProviderManager#discoverPlugins(String)
	 */
	public void discoverPlugins(String pluginsFolder) throws LocationException {
		File f = new File(pluginsFolder);
		logger.info("Looking for plugins in: " + f.getAbsolutePath());
		if(!f.canRead() || !f.isDirectory()) {
			logger.error("Plugin directory can't be read or doesn't exist. No plugins have been loaded.");
			throw new LocationException();
		}
		// Only names ending exactly in ".jar" are taken; the test is case-sensitive, so ".JAR"
		// files are skipped.
		File[] files = f.listFiles(new FileFilter() {
										public boolean accept(File fileToBeFiltered) {
											return fileToBeFiltered.getName().endsWith(".jar");
										}
								   });
		// Collected per call before anything is registered. If two jars share a PluginName, the
		// later jar's class and description win, and the name is registered once per jar.
		ArrayList newPlugins = new ArrayList();
		HashMap newProviders = new HashMap();
		HashMap newProviderDescriptions = new HashMap();
		//Obtain metadata from each plugin that must follow above rules
		for(int i = 0; i < files.length; i++){
			logger.debug("Loading " + files[i].getName() + "...");
			JarFile currentFile = null;
			try {
				currentFile = new JarFile(files[i]);
				// A jar without a manifest or without a "LocationPlugin" section throws a
				// NullPointerException here, and the catch below skips it.
				Attributes attributes = currentFile.getManifest().getAttributes(PLUGINS_KEY);
				// getValue returns null for a missing key and trim then throws, so name,
				// description and base class are all required.
				String pluginName = attributes.getValue(PLUGIN_NAME).trim();
				String pluginDescription = attributes.getValue(PLUGIN_DESCRIPTION).trim();
				String pluginBaseClass = attributes.getValue(PLUGIN_BASE_CLASS).trim();
				if(pluginName == null || pluginBaseClass == null){
					throw new Exception();
				}
				// The URL is added only after all attributes were read, so a rejected jar never
				// reaches the plugin class loader. The list is static and grows across calls.
				pluginsURLs.add(files[i].toURL());
				newProviders.put(pluginName, pluginBaseClass);
				newProviderDescriptions.put(pluginName, pluginDescription);
				newPlugins.add(pluginName);
				logger.debug("Plugin name: " + pluginName);
				logger.debug("Plugin description: " + pluginDescription);
				logger.debug("Plugin base class: " + pluginBaseClass);
			} catch(Exception e){
				logger.error("Failed reading manifest from file: " + files[i].getName());
			} finally {
				if(currentFile != null) {
					try { currentFile.close(); } catch(Exception e) { }
				}
			}
		}
		// Each discovery builds a new loader over every URL gathered so far, with the library's own
		// loader as parent, so that plugins share its classes.
		pluginsClassLoader = new URLClassLoader((URL[])pluginsURLs.toArray(new URL[0]), CdcLocationProviderManager.class.getClassLoader());
		int success = 0;
		Iterator it = newPlugins.iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			String cp = (String)newProviders.get(name);
			String desc = (String)newProviderDescriptions.get(name);
			//Loaded plugins must be classes extending AbstractLocationProvider
			//and registered in location manager as its implementor is loaded
			try{
				Class clazz = Class.forName(cp, true, pluginsClassLoader);
				registerLocationProvider(name, desc, clazz);
				success++;
			} catch(ClassNotFoundException e) {
				logger.error("Failed registering from plugins the location provider with name " + name + " and class name " + cp);
				logger.error("Class not found on classpath");
			} catch(LocationException e){
				logger.error("Failed registering from plugins the location provider with name " + name + " and class name " + cp);
				logger.error("Location provider class might not be an instance of AbstractLocationProvider");
			}
		}
		logger.info("Registered " + success + " plugin" + ((success > 1)?"s":""));
	}
	
	/**
	 * The loader of the discovered plugins, which also sees the application's classes, or the
	 * application's loader before any discovery.
	 */
	private static ClassLoader classLoader() {
		return pluginsClassLoader != null ? pluginsClassLoader : CdcLocationProviderManager.class.getClassLoader();
	}

	/**
	 * Get last position obtained by the manager from any location provider.
	 * @return A reference to a Location containing the last know location
	 * @throws SecurityException if the security manager wants to prevent it
	 * @see LocationProviderManager#getLastKnownLocation()
	 */
	public Location getLastKnownLocation() throws SecurityException {
		return lastKnownLocation;
	}
	
	/**
	 * Only for internal use by location providers.
	 * If a location provider wants to update last known location information on any update from a GPS or any other device it can announce new data to all other location providers.<br>
	 * <b>Anyway, GUI applications shall <u>never</u> use it.</b> It can only be used by Location Providers and by trusted code (restricted as much as possible).
	 * @param location A reference referring to a Location object containing the last know location. It is ignored if null, not valid or not newer than the current one.
	 * @see LocationProvider#lastLocationUpdate(Location)
	 */
	public void setLastKnownLocation(Location location){
		// Null or invalid locations are ignored. Timestamps must strictly increase: with a last
		// timestamp of 1000, a new 1000 is dropped and 1001 is kept.
		if(location != null && location.isValid()) {
			synchronized(CdcLocationProviderManager.class) {
				//Any new location is valid as long as the timestamp is after the last one
				if(lastKnownLocation != null && (location.getTimestamp() <= lastKnownLocation.getTimestamp())) {
					return;
				}
				lastKnownLocation = location;
			}
		}
	}
}
