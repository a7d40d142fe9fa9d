/*
 * Keeps landmarks, their categories and routes of landmarks in file-based HSQLDB databases reached
 * through JDBC. A registry database named ls in the user's home directory maps each store name to
 * its database path and feature values. Static methods check a store name, write its registry row
 * and build its schema, with areas split into rectangle, circle and polygon tables. getInstance2
 * reads the registry and builds an instance whose conn field carries the instance queries. Public
 * methods check arguments and cut text to 32 characters, then hand off to a same-named method
 * ending in 2 that builds SQL text; reads rebuild landmarks through extractLandmark, keyed by
 * identifier and author together.
 */
package org.solvelin.location;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LandmarkStore
{
	// AddressInfo field ids, in the same order as ADDRESS_INFO_FIELDS
	private static final int[] ADDRESS_INFO_ORDER =
	{
			11,	// BUILDING_FLOOR
			10,	// BUILDING_NAME
			12,	// BUILDING_ROOM
			13,	// BUILDING_ZONE
			4,	// CITY
			7,	// COUNTRY
			8,	// COUNTRY_CODE
			5,	// COUNTY
			14,	// CROSSING1
			15,	// CROSSING2
			9,	// DISTRICT
			1,	// EXTENSION
			17,	// PHONE_NUMBER
			3,	// POSTAL_CODE
			6,	// STATE
			2,	// STREET
			16	// URL
	};

	/**
	 * Column names of ADDRESSINFO, spliced directly into SQL text by the filter and sort builders,
	 * so each entry must match a column that the schema creates, in the same order as that schema.
	 */
	private static final String[] ADDRESS_INFO_FIELDS =
	{
			"BUILDING_FLOOR",
			"BUILDING_NAME",
			"BUILDING_ROOM",
			"BUILDING_ZONE",
			"CITY",
			"COUNTRY",
			"COUNTRY_CODE",
			"COUNTY",
			"CROSSING1",
			"CROSSING2",
			"DISTRICT",
			"EXTENSION",
			"PHONE_NUMBER",
			"POSTAL_CODE",
			"STATE",
			"STREET",
			"URL"
	};
	  
	/**
	 * Platform path separator. A store path is split at its last occurrence to get the store name,
	 * and a path ending in it is treated as naming no store.
	 */
	private static char sepC = File.separatorChar;

	/**
	 * Also the limit for landmark, route and category text, matching the VARCHAR(32) columns of
	 * each store's schema; the registry's nombre column is wider, at 40.
	 */
	private static final int STORE_NAME_MAX_CHARS = 32;

	/**
	 * Global category names, in Spanish. getGlobalCategoryDisplayNames lists them in this order,
	 * every new store is seeded with them as CATEGORY rows, and deleteCategory and renameCategory
	 * refuse them, so changing one changes all three.
	 */
	public static final String ACCOMMODATION = "Alojamientos";
	public static final String BUSINESS = "Negocios";
	public static final String COMMUNICATION = "Comunicacion";
	public static final String EDUCATIONAL_INSTITUTE = "Institutos";
	public static final String ENTERTAINMENT = "Entretenimiento";
	public static final String FOOD_AND_BERERAGE = "Restaurantes";
	public static final String GEOGRAPHICAL_AREA = "Areas Geograficas";
	public static final String OUTDOOR_ACTIVITIES = "Actividades";
	public static final String PEOPLE = "Gente";
	public static final String PUBLIC_SERVICE = "Servicios Publicos";
	public static final String RELIGIOUS_PLACES = "Iglesias";
	public static final String SHOPPING = "Centros Comerciales";
	public static final String SIGHTSEEING = "Miradores";
	public static final String SPORTS = "Deportes";
	public static final String TRANSPORT = "Trasporte Publico";
	public static final String USER_LOCATION = "Localizacion";
	  
	/**
	 * Access modes accepted by createLandmarkStore(String, int). The value goes into the registry
	 * authm column, and the constructor sets authmode only for 1.
	 */
	public static final int AUTHMODE_PUBLIC = 1;
	public static final int AUTHMODE_PRIVATE = 8;

	/**
	 * Sort orders and sort fields accepted by the landmark and route query methods; besides the
	 * three SORT_BY values, any id listed in ADDRESS_INFO_ORDER is also a valid sort field.
	 */
	public static final int SORT_ORDER_ASCENDING = 100;
	public static final int SORT_ORDER_DESCENDING = 101;
	public static final int SORT_ORDER_NO_SORTING = 102;
	/**
	 * Feature values written to the registry for each store. The constructor turns each into a
	 * boolean by comparing with exactly these numbers, so a stored 0 leaves the feature off.
	 */
	public static final int SORTING_SUPPORTED = 64;
	public static final int SORT_BY_NAME = 50;
	public static final int SORT_BY_DESCRIPTION = 51;
	public static final int SORT_BY_DISTANCE = 52;
	public static final int WILDCARDS_SUPPORTED = 32;
	public static final int CATEGORY_MANAGEMENT_SUPPORTED = 2;
	public static final int IS_READ_ONLY = 1;
	public static final int IS_REMOTE = 16;
	public static final int LANDMARKSTORE_LISTENER_SUPPORTED = 4;
	  
	/**
	 * Feature flags set once by the constructor from the registry values. sorting turns on the
	 * sort argument checks in the query methods and category_management gates renameCategory.
	 */
	private boolean authmode;
	private boolean sorting;
	private boolean wildcards;
	private boolean category_management;
	private boolean read_only;
	private boolean remote;
	private boolean listener_supported;
	/**
	 * Connection to this store's database, opened by the constructor and closed by closeLS. The
	 * instance methods run their SQL on it, while the static methods open their own connections to
	 * the registry or a store path and close them again.
	 */
	private Connection conn = null;
	/**
	 * Created lazily on the first addLandmarkStoreListener call, so it stays null until then and
	 * removeLandmarkStoreListener has to allow for that.
	 */
	private Vector change_events_listeners;

	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSql(Object value)
	{
		// String.valueOf turns null into the text null, so callers that may hold null use sqlText
		// instead; for example O'Hara becomes O''Hara.
		return String.valueOf(value).replace("'", "''");
	}

	// Gives the SQL literal for an optional text value: NULL when it is null, else a quoted string
	static String sqlText(Object value)
	{
		// For example null gives NULL unquoted, so the column is stored as SQL NULL, while Rome
		// gives 'Rome' with the quotes included.
		return (value == null) ? "NULL" : "'" + escapeSql(value) + "'";
	}

	/**
	 * urlStoreName is a file path; the part after its last separator is the store name, which must
	 * be at most 32 characters and free of the characters isUnsupportedUnicode rejects. The store
	 * is registered with public access and the sorting, wildcard, category and listener features,
	 * then its database is built; an IOException from building removes the registry row again
	 * before it is rethrown.
	 */
	public static void createLandmarkStore(String urlStoreName)
			throws NullPointerException, IllegalArgumentException, IOException, LandmarkException,
			SecurityException
	{
		// A null path and a path ending in the separator are both refused with
		// NullPointerException. An empty path would instead throw StringIndexOutOfBoundsException
		// from charAt.
		if (urlStoreName == null) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		if (urlStoreName.charAt (urlStoreName.length () - 1) == sepC) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		// lastIndexOf gives -1 when there is no separator, so ch+1 is 0 and the whole string is
		// the name; for /home/u/shops with a slash separator the name is shops.
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring (ch+1);
		if (storeName.length() > STORE_NAME_MAX_CHARS) {
			throw new IllegalArgumentException("LocationStore name too long.");
		}
    
		for (int i =0 ; i<storeName.length();i++) {
			if (isUnsupportedUnicode (storeName.charAt (i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}
		// The driver class must be loaded before DriverManager can open the hsqldb URLs used in
		// the registry and store methods below.
		chargeJDBCDriver();
		// These are the feature values the constructor tests for, with 0 for not read-only and 0
		// for not remote.
		addLandmarkStoreApp(urlStoreName,AUTHMODE_PUBLIC,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    	// The registry row is written before the database is built, so a name that is already
    	// registered stops the call with IllegalArgumentException before any store file is
    	// created.
    	try {
    		createNoDefaultLandmarkStore (urlStoreName);
    	} catch (IOException e) {
    		// Undoes the registry row by name. Only IOException reaches this rollback; a
    		// LandmarkException or runtime exception from building leaves the row in place.
    		removeLandmarkStoreApp2(storeName);
    		throw e;
    	}
	}

	/**
	 * Same checks and steps as the one-argument version, but it stores the given access mode and
	 * returns the store name cut from the path; for /data/city it returns city. This version does
	 * not call chargeJDBCDriver, so it needs the driver to have been loaded by an earlier call.
	 */
	public static String createLandmarkStore(String urlStoreName, int authMode)
			throws NullPointerException, IllegalArgumentException, IOException, LandmarkException,
			SecurityException
	{
		if (urlStoreName == null) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		if (urlStoreName.charAt (urlStoreName.length () - 1) == sepC) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring (ch+1);
		if (storeName.length() > STORE_NAME_MAX_CHARS){
			throw new IllegalArgumentException("LocationStore name too long.");
		}
    
		for (int i =0 ; i<storeName.length();i++) {
			if (isUnsupportedUnicode (storeName.charAt (i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}

    	// Any mode other than AUTHMODE_PUBLIC (1) or AUTHMODE_PRIVATE (8) is refused before the
    	// registry is touched; the two branches below differ only in the mode value written.
    	if ((authMode!=AUTHMODE_PUBLIC) && (authMode!=AUTHMODE_PRIVATE)){
    		throw new IllegalArgumentException();
    	} else {
    		if (authMode == AUTHMODE_PUBLIC) {
    			addLandmarkStoreApp(urlStoreName,AUTHMODE_PUBLIC,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    		} else {
    			addLandmarkStoreApp(urlStoreName,AUTHMODE_PRIVATE,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    		}
    	}
    	try {
    		createNoDefaultLandmarkStore(urlStoreName);
    	} catch (IOException e) {
    		removeLandmarkStoreApp2(storeName);
    		throw e;
    	}
    	return storeName;
	}
	
	/**
	 * Writes a registry row with caller-chosen feature values. It repeats the name checks so that
	 * a direct call gets the same validation as the create methods, then passes both the full path
	 * and the cut name to addLandmarkStoreApp2.
	 */
	public static void addLandmarkStoreApp(String urlStoreName, int authm2, int sort2, int wild2,
			int cat_man2, int read2, int rem2, int listen2) throws 
			NullPointerException, IllegalArgumentException, IOException
	{
		
		if (urlStoreName == null) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		if (urlStoreName.charAt (urlStoreName.length () - 1) == sepC) {
			throw new NullPointerException ("Not allowed to create default stores.");
		}
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring (ch+1);
		if (storeName.length() > STORE_NAME_MAX_CHARS){
			throw new IllegalArgumentException("LocationStore name too long.");
		}
    
		for (int i =0 ; i<storeName.length();i++) {
			if (isUnsupportedUnicode (storeName.charAt (i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}
		addLandmarkStoreApp2(urlStoreName, storeName, authm2, sort2, 
				wild2, cat_man2, read2, rem2, listen2);
	}	
	
	/**
	 * A null listener is refused. The vector is created inside the instance lock so that two first
	 * calls cannot each create their own, and the add itself locks the vector. Nothing checks for
	 * duplicates, so the same listener can be registered twice.
	 */
	public void addLandmarkStoreListener(LandmarkStoreListener listener)
			throws LandmarkException, IllegalArgumentException
	{
		if (listener==null){
			throw new IllegalArgumentException("The listener must not be " +
					"null.");
		}
		
		synchronized (this) {
			if (change_events_listeners==null){
				change_events_listeners = new Vector();
			}
		}
		
		synchronized (change_events_listeners) {
			change_events_listeners.addElement (listener);
		}
	}

	/**
	 * Null listeners, unknown listeners and a store with no listener list all return quietly.
	 * Vector.remove(Object) removes only the first occurrence, so a listener added twice has to be
	 * removed twice.
	 */
	public void removeLandmarkStoreListener(LandmarkStoreListener listener)
	{
		if (listener==null){
			return;
		}
		
		if (change_events_listeners==null){
 			return;
 		}
		
		if (!change_events_listeners.contains(listener)){
			return;
		}
		
		synchronized (change_events_listeners) {
			change_events_listeners.remove (listener);
		}
	}

	/**
	 * Cuts the text fields of a landmark to the 32 characters the store's columns hold, in the
	 * caller's own object.
	 */
	private static void truncate(Landmark landmark)
	{
		// The timestamp is saved first and put back at the end so that the cuts made here leave it
		// as the caller set it; addOrUpdateLandmark compares it with the stored marcatiempo to
		// decide whether to rewrite a row.
		long ts_old = landmark.getTimestamp();
		
		String s = null;
    	
    	// *****************CONVIENE AVISAR AL CLIENTE DE QUE SE VA A CORTAR LAS
		// CADENAS *********************
		s = landmark.getDescription();
		// Only values longer than 32 are cut; a 40-character description keeps its first 32
		// characters and loses the last 8. Null fields stay null. The caller's object itself is
		// changed.
		if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
			s = s.substring (0,STORE_NAME_MAX_CHARS);
			landmark.setDescription (s);
		}

		s = landmark.getAuthor();
		if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
			s = s.substring (0,STORE_NAME_MAX_CHARS);
			landmark.setAuthor (s);
		}

		s = landmark.getURL();
		if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
			s = s.substring (0,STORE_NAME_MAX_CHARS);
			landmark.setURL (s);
		}

		s = landmark.getExtraInfo();
		if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
			s = s.substring (0,STORE_NAME_MAX_CHARS);
			landmark.setExtraInfo (s);
		}
		
		AddressInfo aux = null;
		if (landmark.getAddressInfo() != null) {
			aux = landmark.getAddressInfo();
			// Address field ids run from 1 to 17, the length of ADDRESS_INFO_ORDER, so this loop
			// visits every address field by numeric id rather than in column order.
			for (int i = 1; i <= ADDRESS_INFO_ORDER.length; i++ ) {
				String s2 = aux.getField(i);
				if (s2!=null && s2.length()>STORE_NAME_MAX_CHARS){
					s2 = s2.substring (0,STORE_NAME_MAX_CHARS);
					aux.setField(i,s2);
				}
			}
		}
		// Sets back the same AddressInfo object, or null when the landmark had none, so the
		// landmark's address reference does not change.
		landmark.setAddressInfo (aux);

		landmark.setTimestamp (ts_old);
		
	}

	/**
	 * Only the in-memory authmode flag is changed; the registry row keeps its stored mode, so a
	 * later getInstance for this store reads the old value back.
	 */
	public void changeToPublic() throws IOException
	{
			authmode = true;
	}
	
	/**
	 * Removes the registry row first and gets the stored path back. An unknown name gives null and
	 * nothing else happens. For a known store the database is opened and shut down so its files
	 * are closed, then the .script and .properties files beside the path are deleted, with the
	 * results of File.delete ignored.
	 */
	public static void deleteLandmarkStore(String storeName)
			throws NullPointerException, IOException, LandmarkException
	{			
		String url2 = removeLandmarkStoreApp (storeName);
		if (url2 != null) {
			deleteLandmarkStore2 (url2);
			File f1 = new File(url2+".script");
			f1.delete();
			File f2 = new File(url2+".properties");
			f2.delete();      
		}
	}

	/**
	 * Null gives the default store at defecto_ls in the home directory, a name missing from the
	 * registry gives null, and a failing registry read becomes SecurityException.
	 */
	public static LandmarkStore getInstance(String storeName) throws SecurityException
	{
		return getInstance2(storeName);
	}
	
	/**
	 * Names come back in the order the registry query returns them.
	 */
	public static String[] listLandmarkStores() throws IOException, SecurityException
	{
		return listLandmarkStores2();
	}		

	/**
	 * Null and empty names are refused, and names longer than 32 are cut first, so two names
	 * sharing their first 32 characters count as the same category and the second call throws. The
	 * duplicate check is an exact, case-sensitive equals over getCategories; the table's
	 * UNIQUE(nombre) would otherwise surface a duplicate as IOException from addCategory2.
	 */
	public void addCategory(String categoryName)
			throws IllegalArgumentException, NullPointerException, LandmarkException, IOException,
			SecurityException
	{
		if (categoryName==null) {
			throw new NullPointerException ("Category name passed equals null.");
		} else if (categoryName.length()==0) {
			throw new IllegalArgumentException ("Category name passed equals empty string.");
		}
		String s;

		if (categoryName.length() > STORE_NAME_MAX_CHARS){
			categoryName= categoryName.substring (0,STORE_NAME_MAX_CHARS);
		}

		Enumeration gc = getCategories();
		while (gc.hasMoreElements()) {
			s = (String) gc.nextElement ();
			if (s.equals(categoryName)){
				throw new IllegalArgumentException ("Category already exists.");
			}
		}
		
		addCategory2(categoryName);
	}
	
	/**
	 * Landmark names over 32 characters are refused rather than cut, while the other text fields
	 * are cut in place by truncate, changing the caller's object. A null landmark throws
	 * IllegalArgumentException, and a null name would throw NullPointerException from length.
	 * addLandmark2 then stores or reuses the landmark and links the category.
	 */
	public void addLandmark(Landmark landmark, String category)
    		throws SecurityException, IllegalArgumentException, IOException, NullPointerException,
    		LandmarkException
    {			
		if (landmark==null) {
			throw new IllegalArgumentException ("The landmark passed is null.");
		}

		if (landmark.getName().length()>STORE_NAME_MAX_CHARS){
			throw new IllegalArgumentException ("The landmark has a longer name field than 32.");
		}
		
		truncate(landmark);
		// A category created on the way gets a name cut like addCategory's.
		if (category != null && category.length() > STORE_NAME_MAX_CHARS) {
			// A category cut here to 32 characters is then looked up or created under the cut
			// name, so it matches one added through addCategory with the same first 32 characters.
			category = category.substring(0, STORE_NAME_MAX_CHARS);
		}
		
		addLandmark2(landmark, category);
		
	}

	/**
	 * Any name that is not a global category goes to deleteCategory2; an unknown name makes its
	 * DELETE match no row without any error. The category's LAN_CAT links go with it through ON
	 * DELETE CASCADE, while the landmarks remain.
	 */
	public void deleteCategory(String categoryName)
			throws NullPointerException, LandmarkException, IOException,
			SecurityException, IllegalArgumentException
	{
		if (categoryName == null) {
			throw new NullPointerException ("Category name passed is null.");
		}
		
		// Only the Spanish names are compared, which are the names seeded into every store's
		// CATEGORY table; the counter i is not read afterwards.
		Enumeration gc = getGlobalCategoryDisplayNames ("es");
		int i = 0;
		while (gc.hasMoreElements()) {
			if (((String)gc.nextElement()).equals(categoryName)) {
				throw new IllegalArgumentException
				("Trying to delete a global category.");
			}
			i++;
		}
		
		deleteCategory2(categoryName);
	}

	/**
	 * An identifier of -1 marks a landmark that was never stored. The delete matches identifier
	 * and author together; the LAN_CAT and ROU_LAN links cascade, while the landmark's address,
	 * area and coordinate rows are not touched by this delete.
	 */
	public void deleteLandmark(Landmark lm)
			throws SecurityException, LandmarkException, IOException,
			NullPointerException
	{
		
		if (lm == null) {
			throw new NullPointerException ("Landmark passed is null");
		}

		if (lm.getIdentifier()==-1){
			throw new LandmarkException ("Landmark passed does not belong " +
					"to this LandmarkStore");
		}

		deleteLandmark2(lm);
		
	}

	/**
	 * All names in CATEGORY, global and user-made, in the order the query returns them.
	 */
	public Enumeration getCategories()
			throws IOException, LandmarkException
	{
		return getCategories2();
	}

	/**
	 * The categories are found by joining LANDMARK on identifier and author, so a landmark whose
	 * author differs from the stored one gets an empty enumeration rather than an error.
	 */
	public Enumeration getCategoriesOfLandmark(Landmark landmark)
			throws IOException, NullPointerException, IllegalArgumentException
	{
		if (landmark==null) {
			throw new NullPointerException ();
		} else if (landmark.getIdentifier()==-1) {
			throw new IllegalArgumentException ("Landmark passed does not " +
					"belong to this LandmarkStore.");
		}
		return getCategoriesOfLandmark2(landmark);
	}

	/**
	 * A null or empty category throws NullPointerException. getGlobalCategoryDisplayNames never
	 * returns null, and the loop only assigns the category to c again, so every call that returns
	 * gives back the passed name unchanged, whatever the language.
	 */
	public String getCategoryDisplayName(String category, String language)
			throws NullPointerException, IOException, LandmarkException
	{
		if (category==null||category.equals("")){
			throw new NullPointerException("The category passed is null.");
		}
		
		Enumeration gc = getGlobalCategoryDisplayNames (language);
		if (gc == null) {
			return null;
		}
		String c = category;
		int i = 0;
		while (gc.hasMoreElements()) {
			if (((String)gc.nextElement()).equals(category)) {
				c = category;        
			}
			i++;
		}

		return c;
	}

	/**
	 * Zero and values below -1 are refused, while -1 and positive ids pass. Stored landmark ids
	 * start at 1 from sequence_landmark, so an id of -1 matches no row and gives null.
	 */
	public Landmark getLandmark(int identifier, String author)
			throws IOException, IllegalArgumentException
	{
		if (identifier==0||identifier<-1){
			throw new IllegalArgumentException("Identifier passed not valid.");
		}
		
		return getLandmark2(identifier, author);
	}

	/**
	 * Builds every landmark in the store through extractLandmark, which runs several further
	 * queries for each landmark.
	 */
	public Enumeration getLandmarks() throws IOException
	{
		return getLandmarks2();
	}

	/**
	 * Latitudes must lie in -90..90 inclusive and longitudes from -180 up to but not including
	 * 180; for example 180.0 is refused while -180.0 passes. The minimum and maximum are not
	 * compared with each other.
	 */
	public Enumeration getLandmarks(String category,
			double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
			throws IOException, IllegalArgumentException
	{
		if ((minLatitude<-90.0)||(minLatitude>90.0)){
			throw new IllegalArgumentException("Invalid latitude/longitude " +
					"passed.");
		} else
			if ((maxLatitude<-90.0)||(maxLatitude>90.0)){
				throw new IllegalArgumentException("Invalid latitude/longitude " +
						"passed.");
			} else
				if ((minLongitude<-180.0)||(minLongitude>=180.0)){
					throw new IllegalArgumentException("Invalid latitude/longitude " +
							"passed.");
				} else
					if ((maxLongitude<-180.0)||(maxLongitude>=180.0)){
						throw new IllegalArgumentException("Invalid latitude/longitude " +
								"passed.");
					}

		return getLandmarks2(category, minLatitude, maxLatitude, minLongitude, maxLongitude);
	}

	/**
	 * When the store supports sorting, sortOrder must be one of the three SORT_ORDER values and
	 * sortField a SORT_BY value or an address field id; without sorting these two are not checked.
	 * maxNumberOfResults is -1 for no limit or a positive count, and a distance sort needs
	 * distanceFrom whether or not sorting is supported.
	 */
	public Landmark[] getLandmarks(GeographicArea areaFilter, AddressInfo addressFilter,
			String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
			int sortField)
			throws IllegalArgumentException, IOException
	{
		boolean belongAddressInfo = false;
		
		if (sorting) {
			if ((sortOrder==SORT_ORDER_ASCENDING)||(sortOrder==SORT_ORDER_DESCENDING)||
					(sortOrder==SORT_ORDER_NO_SORTING)){
			} else {
				throw new IllegalArgumentException("sortOrder passed invalid.");
			}

			if ((sortField==SORT_BY_NAME)||(sortField==SORT_BY_DESCRIPTION)||
					(sortField==SORT_BY_DISTANCE)){
				belongAddressInfo = true;
			} else {
				// Address field ids are found by a linear scan of ADDRESS_INFO_ORDER; any match
				// sets the flag the check below requires.
				for (int i = 0; i < ADDRESS_INFO_ORDER.length; i++) {
					if (sortField == ADDRESS_INFO_ORDER[i]) {
						belongAddressInfo = true;
					}
				}
			}
			if (!belongAddressInfo) {
				throw new IllegalArgumentException(
						"some sort field passed invalid.");
			}
		}
		
		// Zero and values below -1 are refused; for example 10 returns at most ten landmarks and
		// -1 returns all matches.
		if ((maxNumberOfResults==0)||(maxNumberOfResults<-1)){
			throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
		}
	
		// getDistances measures from distanceFrom, so without it the distance sort would have no
		// origin.
		if ((sortField==SORT_BY_DISTANCE)&&(distanceFrom==null)){
			throw new IllegalArgumentException("distanceFrom passed is null.");
		}

		return getLandmarks2(areaFilter, addressFilter, nameFilter, descriptionFilter,
				authorFilter, catFilter, distanceFrom, maxNumberOfResults, rowIni, sortOrder,
				sortField);
	}

	/**
	 * Exact name equality, not LIKE. A null category or a null name drops that condition, and both
	 * null return every landmark.
	 */
	public Enumeration getLandmarks(String category, String name)
			throws IOException
	{
		return getLandmarks2(category, name);
	}

	/**
	 * Null counts all landmarks; a category name that is not in the store throws
	 * IllegalArgumentException from getNumberOfLandmarks2.
	 */
	public int getNumberOfLandmarks(String category)
			throws IOException, IllegalArgumentException, LandmarkException
	{
		return getNumberOfLandmarks2(category);
	}

	/**
	 * Checks its arguments exactly as getLandmarks does, but getCountLandmarks2 applies neither
	 * limit nor offset, so the count covers every match of the filters.
	 */
	public int getCountLandmarks(GeographicArea areaFilter, AddressInfo addressFilter,
			String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
			int sortField)
			throws IOException
	{
		boolean belongAddressInfo = false;
		
		if (sorting) {
			if ((sortOrder==SORT_ORDER_ASCENDING)||(sortOrder==SORT_ORDER_DESCENDING)||
					(sortOrder==SORT_ORDER_NO_SORTING)){
			} else {
				throw new IllegalArgumentException("sortOrder passed invalid.");
			}

			if ((sortField==SORT_BY_NAME)||(sortField==SORT_BY_DESCRIPTION)||
					(sortField==SORT_BY_DISTANCE)){
				belongAddressInfo = true;
			} else {
				for (int i = 0; i < ADDRESS_INFO_ORDER.length; i++) {
					if (sortField == ADDRESS_INFO_ORDER[i]) {
						belongAddressInfo = true;
					}
				}
			}
			if (!belongAddressInfo) {
				throw new IllegalArgumentException(
						"some sort field passed invalid.");
			}
		}
		
		if ((maxNumberOfResults==0)||(maxNumberOfResults<-1)){
			throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
		}
	
		if ((sortField==SORT_BY_DISTANCE)&&(distanceFrom==null)){
			throw new IllegalArgumentException("distanceFrom passed is null.");
		}

		return getCountLandmarks2(areaFilter, addressFilter, nameFilter, 
				descriptionFilter, authorFilter, catFilter, distanceFrom, 
				maxNumberOfResults, rowIni, sortOrder, sortField);
	}
	
	/**
	 * Same checks again, but getCountRoutes2 reads only the name and description filters; the
	 * area, address, author, category and distance arguments do not change the count.
	 */
	public int getCountRoutes(GeographicArea areaFilter, AddressInfo addressFilter,
			String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
			int sortField)

			throws IOException
	{
		boolean belongAddressInfo = false;
		
		if (sorting) {
			if ((sortOrder==SORT_ORDER_ASCENDING)||(sortOrder==SORT_ORDER_DESCENDING)||
					(sortOrder==SORT_ORDER_NO_SORTING)){
			} else {
				throw new IllegalArgumentException("sortOrder passed invalid.");
			}

			if ((sortField==SORT_BY_NAME)||(sortField==SORT_BY_DESCRIPTION)||
					(sortField==SORT_BY_DISTANCE)){
				belongAddressInfo = true;
			} else {
				for (int i = 0; i < ADDRESS_INFO_ORDER.length; i++) {
					if (sortField == ADDRESS_INFO_ORDER[i]) {
						belongAddressInfo = true;
					}
				}
			}
			if (!belongAddressInfo) {
				throw new IllegalArgumentException(
						"some sort field passed invalid.");
			}
		}
		
		if ((maxNumberOfResults==0)||(maxNumberOfResults<-1)){
			throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
		}
	
		if ((sortField==SORT_BY_DISTANCE)&&(distanceFrom==null)){
			throw new IllegalArgumentException("distanceFrom passed is null.");
		}

		return getCountRoutes2(areaFilter, addressFilter, nameFilter, 
				descriptionFilter, authorFilter, catFilter, distanceFrom, 
				maxNumberOfResults, rowIni, sortOrder, sortField);
	}
	
	/**
	 * Both arguments must be non-null. Only the identifier is used in the delete, not the author,
	 * and an unknown category removes nothing.
	 */
	public void removeLandmarkFromCategory(Landmark lm, String category)
			throws IOException, NullPointerException, SecurityException
	{
		if (lm != null && category != null) {
			removeLandmarkFromCategory2(lm, category);
		} else {
			throw new NullPointerException ("Parameter passed is null.");
		}
	}

	/**
	 * Deletes every LAN_CAT row with this identifier; the landmark itself and the categories are
	 * kept.
	 */
	public void removeLandmarkFromAllCategories(Landmark landmark)
			throws IOException, NullPointerException, SecurityException
	{
		if (landmark==null){
			throw new NullPointerException ("Landmark passed is null.");
		}
		
		removeLandmarkFromAllCategories2(landmark);
	}

	/**
	 * Same name rule and in-place cutting as addLandmark, then updateLandmark2 rewrites the stored
	 * row, which must already exist under the same identifier and author.
	 */
	public void updateLandmark(Landmark lm) throws
			SecurityException, LandmarkException, IOException, NullPointerException, 
			IllegalArgumentException
	{
		if (lm==null){
			throw new NullPointerException("The landmark passed is null.");
		} else
			if (lm.getName().length()>STORE_NAME_MAX_CHARS){
				throw new IllegalArgumentException("The landmark has a longer name field than 32.");
			}

		truncate(lm);
		updateLandmark2(lm);
	}

	/**
	 * Needs the category management feature from the registry. Both names must be non-null and
	 * non-empty and neither may be a global category; the new name is cut to 32. An old name that
	 * does not exist makes the UPDATE match nothing, and a new name already in use fails on
	 * UNIQUE(nombre) and surfaces as IOException.
	 */
	public void renameCategory(String oldCategoryName, String newCategoryName)
			throws SecurityException, LandmarkException, IOException, NullPointerException,
			IllegalArgumentException
	{
		if (!category_management) {
			throw new SecurityException ("The application does not have the permission to " +
					"manage categories.");
    	}

		if((oldCategoryName != null) && (newCategoryName != null)) { 
			if (oldCategoryName.equals("") || newCategoryName.equals("")) {
				throw new IllegalArgumentException
				("Parameter passed is an empty string");
			}
			Enumeration gc = getGlobalCategoryDisplayNames ("es");
			int i = 0;
			while (gc.hasMoreElements()) {
				String aux = (String)gc.nextElement();
				if (aux.equals(oldCategoryName) || aux.equals(newCategoryName)) {
					throw new IllegalArgumentException
					("One of the parameter passed is a global category.");
				}
				i++;
			}
			// The new name is cut like addCategory's.
			if (newCategoryName.length() > STORE_NAME_MAX_CHARS) {
				// For a 40-character new name the first 32 characters are kept, so the stored name
				// matches what addCategory would store for the same input.
				newCategoryName = newCategoryName.substring(0, STORE_NAME_MAX_CHARS);
			}
			renameCategory2(oldCategoryName, newCategoryName);      
		} else {
			throw new NullPointerException ("Parameter passed is null.");
		}
	}

	public static int getFeatures(String storeName)
			throws IOException, SecurityException, IllegalArgumentException
	{
		return 0;
	}

	public String getName() throws IOException
	{
		return null;
		
	}

	/**
	 * Null refers to the default store, which is refused here. Otherwise returns the path of the
	 * removed registry row, or null when the name was not registered.
	 */
	public static String removeLandmarkStoreApp(String storeName)
			throws NullPointerException, IOException, LandmarkException
	{
		if (storeName == null){
			throw new NullPointerException("The default landmark store can't " +
					"be deleted");
		} else {
			return removeLandmarkStoreApp2(storeName);
		}
	}

	/**
	 * SHUTDOWN makes HSQLDB write and close the database files before the JDBC connection is
	 * closed; after this the instance's conn is closed, so no further queries can run on it.
	 */
	public void closeLS() throws SQLException
	{
		Statement st = conn.createStatement();
	    st.executeUpdate("SHUTDOWN");
	    st.close();
	    conn.close();
	}	
	
	/**
	 * A null or empty language means es. Only es adds names; de, en, fr and it give an empty
	 * enumeration, and any other code returns at once with an enumeration over the still-empty
	 * vector.
	 */
	private static Enumeration getGlobalCategoryDisplayNames(String language)
			throws LandmarkException, IOException
    {
		Vector v = new Vector();
		Enumeration e = v.elements();
		String s;
		if (language == null || language.equals("")) {
			s = "es";
		} else if (language.equals("de") || language.equals("en") ||
				language.equals("es") || language.equals("fr") ||
				language.equals("it")) {
			s = language;
		} else {
			return e;
		}
		
		if (s.equals("es")) {
			v.addElement(ACCOMMODATION);
			v.addElement(BUSINESS);
			v.addElement(COMMUNICATION);
			v.addElement(EDUCATIONAL_INSTITUTE);
			v.addElement(ENTERTAINMENT);
			v.addElement(FOOD_AND_BERERAGE);
			v.addElement(GEOGRAPHICAL_AREA);
			v.addElement(OUTDOOR_ACTIVITIES);
			v.addElement(PEOPLE);
			v.addElement(PUBLIC_SERVICE);
			v.addElement(RELIGIOUS_PLACES);
			v.addElement(SHOPPING);
			v.addElement(SIGHTSEEING);
			v.addElement(SPORTS);
			v.addElement(TRANSPORT);
			v.addElement(USER_LOCATION);
		}
		
		e = v.elements();
		return e;
	}
	
	/**
	 * True for the characters listed singly and for the three inclusive ranges stored as start and
	 * end pairs; for example a tab at 0x09 falls in the first range and a colon is listed singly,
	 * so a store named a:b is refused. Accented letters such as é at 0xE9 lie outside every range
	 * and pass.
	 */
	private static boolean isUnsupportedUnicode(char c)
	{
		int individuals[] = {
			0x5C,		// Backslash
			0x2F,		// Forward slash
			0x3A,		// Colon
			0x2A,		// Asterisk
			0x3F,		// Question mark
			0x22,		// Quotation
			0x3C,		// Less Than
			0x3E,		// Greater Than
			0x7C,		// Pipe
			0xFEFF		// Zero-Width No-Break Space (Byte Order Mark)
		};

		int blocks[] = {
			0x00, 0x1F,		// Block UC00-UC1F = Control characters
			0x7F, 0x9F, 		// Block UC7F-UC9F = Control characters
			0xFFF0, 0xFFFF		// Block UFFF0-UFFFF = Specials
		};
		
		for ( int i=0; i < individuals.length; i++ ) {
			if ( c == individuals[i] ) {
				return true;
			}
		}

		// Steps by two because blocks holds each range as a start followed by its end.
		for ( int i=0; i < blocks.length; i+=2 ) {
			if ( (c >= blocks[i]) && (c <= blocks[i+1]) ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the stored identifier of the landmark. A row with the same identifier and author is
	 * reused and rewritten through updateLandmark only when its marcatiempo differs from the
	 * landmark's timestamp. Otherwise new rows are written for the address, the centre coordinate,
	 * the area and its shape, and last the landmark, in that order so that every referenced row
	 * already exists.
	 */
	private int addOrUpdateLandmark(Landmark lm) throws IOException, LandmarkException
	{
		try {
			Statement st = conn.createStatement();
			
			String sql1 = "SELECT * FROM LANDMARK WHERE idLandmark = "+lm.getIdentifier()+
			              " AND author = '"+escapeSql(lm.getAuthor())+"'";
			
			ResultSet rst1 = st.executeQuery(sql1);
			
			// A new landmark carries identifier -1, which no stored row has since ids start at 1,
			// so it falls through to the insert branch.
			if (rst1.next()) {
		    	// Si la marca de tiempo guardada difiere de la
				// del objeto landmark del usuario
				// se actualiza en la base de datos	
				String ts1 = rst1.getString("marcatiempo");
				long l2 = lm.getTimestamp();
				String ts2 = Long.toString(l2);
			    // marcatiempo is stored as text, so the long timestamp is compared as its decimal
			    // string; for example 1200 matches a stored '1200' and the row is returned
			    // unchanged.
			    if (ts1.equals(ts2)) {
	    	    	return rst1.getInt("idLandmark");
	    	    } else {
	    	    	// updateLandmark cuts the text again, rewrites the address, area and fields,
	    	    	// and stores a fresh timestamp taken from the clock.
	    	    	updateLandmark(lm);
	    	    	return rst1.getInt("idLandmark");
	    	    }
			} else {
			
				int idAddress = -1;
		    	int idArea = -1;
		    	
		    	// Se insertan las filas en COORDINATE, GEOGRAPHICAREA, ADDRESSINFO
		    	// y RECTANGLEGEOGRAPHICAREA, CIRCLEGEOGRAPHICAREA o 
		    	// POLYGONGEOGRAPHICAREA
		    	
		    	if (lm.getAddressInfo()!=null) {
					Statement st2 = null;
					String sql2 = null;
					ResultSet rst2 = null;
					
					st2 = conn.createStatement();
					// idAddress is drawn from sequence_address, while the inserted row gets its
					// own id from the IDENTITY column, so the two must advance together for the
					// LANDMARK link to point at this row.
					rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_address");
		    		rst2.next();
		    		idAddress = rst2.getInt(1);
					// Values are written in ADDRESS_INFO_ORDER order so they line up with the
					// column list, which follows the same order; null fields become SQL NULL
					// through sqlText.
					sql2 = "INSERT INTO ADDRESSINFO (BUILDING_FLOOR, BUILDING_NAME, " +
							"BUILDING_ROOM, BUILDING_ZONE, CITY, COUNTRY, " +
							"COUNTRY_CODE, COUNTY, CROSSING1, CROSSING2, DISTRICT, " +
							"EXTENSION, PHONE_NUMBER, POSTAL_CODE, STATE, STREET, " +
							"URL) VALUES ("+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[0]));
					// Starts at 2 because the first value was added above; the array index i-1
					// runs from 1 to 16.
					for(int i=2;i<=ADDRESS_INFO_ORDER.length;i++){
					sql2 = sql2+","+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[i-1]));
					}
					sql2 += ")";
					
					st2 = conn.createStatement();
					st2.executeUpdate(sql2);
				}
		    	// The area row holds the centre coordinate and is referenced by the LANDMARK gA
		    	// column, which is NOT NULL, so a landmark cannot be stored without one.
		    	if (lm.getGeographicArea()==null) {
					throw new SecurityException("This should never happend");
				} else {
					Statement st3 = null;
					ResultSet rst3 = null;
					int co = 0;
					st3 = conn.createStatement();
					// Two sequence values are taken: idArea for the GEOGRAPHICAREA row and co for
					// its centre COORDINATE row, which is inserted first because GEOGRAPHICAREA
					// references it.
					rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_area");
					rst3.next();
					idArea = rst3.getInt(1);
					st3 = conn.createStatement();
					rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
					rst3.next();
					co = rst3.getInt(1);
					st3 = conn.createStatement();
					String sql3 = "";
					// A NaN altitude means none, so the column is left out and stays NULL;
					// extractLandmark turns a NULL altitude back into NaN.
					if (Float.isNaN(lm.getQualifiedCoordinates().getAltitude())){
						sql3 = "INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES (" +
						co+","+lm.getQualifiedCoordinates().getLatitude()+","+
						lm.getQualifiedCoordinates().getLongitude()+")";
					} else{
						sql3 = "INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES (" +
						co+","+lm.getQualifiedCoordinates().getLatitude()+","+
						lm.getQualifiedCoordinates().getLongitude()+","+
						lm.getQualifiedCoordinates().getAltitude()+")";
					}
					st3.executeUpdate(sql3);
					st3 = conn.createStatement();
					// NaN accuracies are left out in the same way, giving four INSERT forms for
					// the two optional columns.
					if (Float.isNaN(lm.getQualifiedCoordinates().getHorizontalAccuracy())){
						if (Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())){
							st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates) VALUES (" +
							idArea+","+co+")");
						} else{
							st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, vAccuracy) VALUES (" +
							idArea+","+co+","+lm.getQualifiedCoordinates().getVerticalAccuracy()+")");
						}
					} else {
						if (Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())){
							st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, hAccuracy) VALUES (" +
							idArea+","+co+","+lm.getQualifiedCoordinates().getHorizontalAccuracy()+")");
						} else{
							st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, hAccuracy, vAccuracy) VALUES (" +
							idArea+","+co+","+lm.getQualifiedCoordinates().getHorizontalAccuracy()+","+
							lm.getQualifiedCoordinates().getVerticalAccuracy()+")");
						}
					}

					// The shape type picks the extra table; its row uses idArea as primary key, so
					// an area has at most one rectangle row and one circle row.
					if (lm.getGeographicArea() instanceof RectangleGeographicArea){
						RectangleGeographicArea rga = (RectangleGeographicArea)lm.getGeographicArea();
						// Index 0 is stored as lowerRightCorner and index 1 as upperLeftCorner;
						// extractLandmark passes them back to the RectangleGeographicArea
						// constructor in that order.
						Coordinates[] c = rga.getCoordinates();															
						st3 = conn.createStatement();
						rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
						rst3.next();
						int lRC = rst3.getInt(1);
						// The second value is drawn on the same statement, which replaces the
						// first result set only after its value was read into lRC.
						rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
						rst3.next();
						int lLC = rst3.getInt(1);
						st3 = conn.createStatement();
						if (Float.isNaN(c[0].getAltitude())){
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+
									c[0].getLongitude()+")");
						} else{
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude, altitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+
									c[0].getLongitude()+", "+c[0].getAltitude()+")");
						}
						if (Float.isNaN(c[1].getAltitude())){
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+
									c[1].getLongitude()+")");
						} else{
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude, altitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+
									c[1].getLongitude()+", "+c[1].getAltitude()+")");
						}											
						
						st3.executeUpdate("INSERT INTO RECTANGLEGEOGRAPHICAREA (idRGA, lowerRightCorner, upperLeftCorner) VALUES (" +
								idArea+", "+lRC+", "+lLC+")");
					} else if (lm.getGeographicArea() instanceof CircleGeographicArea){
						// Only the radius is stored; the circle's centre is the coordinate already
						// linked from its GEOGRAPHICAREA row.
						CircleGeographicArea cga = (CircleGeographicArea)lm.getGeographicArea();
						st3 = conn.createStatement();
						sql3 = "INSERT INTO CIRCLEGEOGRAPHICAREA (idCGA, radius) VALUES (" +
						idArea+", "+cga.getRadius()+")";

						st3.executeUpdate(sql3);
					} else if (lm.getGeographicArea() instanceof PolygonGeographicArea){
						st3 = conn.createStatement();
						PolygonGeographicArea pga = (PolygonGeographicArea)lm.getGeographicArea();
						Coordinates[]c = pga.getCoordinates();
						// Each vertex gets its own coordinate row and a POLYGONGEOGRAPHICAREA row
						// whose pos is its index, so extractLandmark can rebuild the order; for
						// three vertices pos takes 0, 1 and 2.
						for (int j=0; j<c.length; j++){
							st3 = conn.createStatement();
							rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
							rst3.next();
							int cos = rst3.getInt(1);
							if (Float.isNaN(c[j].getAltitude())){
								st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
										"longitude) VALUES ("+cos+", "+c[j].getLatitude()+", "+
										c[j].getLongitude()+")");
							} else{
								st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
										"longitude, altitude) VALUES ("+cos+", "+c[j].getLatitude()+", "+
										c[j].getLongitude()+", "+c[j].getAltitude()+")");
							}
							
							st3.executeUpdate("INSERT INTO POLYGONGEOGRAPHICAREA (idPGA, pos, coordinate) VALUES (" +
									idArea+", "+j+", "+cos+")");
						}
					} else {
						throw new SecurityException("This should never happend");
					}
		    		
		    		Statement st4 = conn.createStatement();
		    		// The landmark id is read once from this result and used both in the insert
		    		// and as the return value.
		    		ResultSet rst4 = st4.executeQuery("CALL NEXT VALUE FOR sequence_landmark");
		    		rst4.next();
		    		String sql4 = null;
		    		
		    		// And we insert the fiels of the landmark in the table Landmark
		    		st4 = conn.createStatement();
		    		// idAddress stays -1 when the landmark has no address, so the aInfo column is
		    		// left out and stays NULL.
		    		if (idAddress==-1) {
		    			sql4 = "INSERT INTO LANDMARK (idLandmark, nombre, descripcion, " +
								"url, author, extraInfo, marcatiempo, ga) VALUES (" +
								rst4.getInt(1)+",'"+escapeSql(lm.getName())+"',"+sqlText(lm.getDescription())+
								","+sqlText(lm.getURL())+",'"+escapeSql(lm.getAuthor())+"',"+sqlText(lm.getExtraInfo())+
								","+lm.getTimestamp()+","+idArea+")";
			    		st4.executeUpdate(sql4);	
		    		} else {
		    			sql4 = "INSERT INTO LANDMARK (idLandmark, nombre, descripcion, " +
								"url, author, extraInfo, marcatiempo, aInfo, ga) VALUES (" +
								rst4.getInt(1)+",'"+escapeSql(lm.getName())+"',"+sqlText(lm.getDescription())+
								","+sqlText(lm.getURL())+",'"+escapeSql(lm.getAuthor())+"',"+sqlText(lm.getExtraInfo())+
								","+lm.getTimestamp()+","+idAddress+","+idArea+")";
			    		st4.executeUpdate(sql4);	
		    		}
		    		return rst4.getInt(1);
		    	}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Every SQL failure in this method is reported as IOException after its stack trace is
			// printed.
			throw new IOException ("IOError");
		}
	}
	
	
	/**
	 * Creates a file database at the given path with the full schema, seeds CATEGORY with the
	 * Spanish global names and shuts the database down. Any SQL failure, including a table that
	 * already exists, becomes IOException, which the create methods use to undo the registry row.
	 */
	protected static void createNoDefaultLandmarkStore (String urlStoreName)
			throws IOException, LandmarkException 
	{
		Connection conn2 = null;
		Statement st2 = null;
		String sql2 = null;

		try {
			//Connection.
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+urlStoreName);
			st2 = conn2.createStatement();
			// The address columns follow the same order as ADDRESS_INFO_FIELDS, which
			// extractLandmark depends on when it reads them by position.
			sql2 = 
				"CREATE TABLE ADDRESSINFO (idAddressInfo IDENTITY" +
					", BUILDING_FLOOR VARCHAR(32)" +
					", BUILDING_NAME VARCHAR(32)" +
					", BUILDING_ROOM VARCHAR(32)" +
					", BUILDING_ZONE VARCHAR(32)" +
					", CITY VARCHAR(32)" +
					", COUNTRY VARCHAR(32)" +
					", COUNTRY_CODE VARCHAR(32)" +
					", COUNTY VARCHAR(32)" +
					", CROSSING1 VARCHAR(32)" +
					", CROSSING2 VARCHAR(32)" +
					", DISTRICT VARCHAR(32)" +
					", EXTENSION VARCHAR(32)" +
					", PHONE_NUMBER VARCHAR(32)" +
					", POSTAL_CODE VARCHAR(32)" +
					", STATE VARCHAR(32)" +
					", STREET VARCHAR(32)" +
					", URL VARCHAR(32)" +
				")";
			
			st2.executeUpdate(sql2);
			// sequence_landmark starts at 1 and the other sequences at 0; inserts that set ids
			// explicitly take them from these sequences.
			st2.executeUpdate("CREATE SEQUENCE sequence_address AS INTEGER START WITH 0 INCREMENT BY 1");
			
			sql2 = 
				"CREATE TABLE COORDINATE (idCoordinate IDENTITY" +
					", latitude DOUBLE NOT NULL" +
					", longitude DOUBLE NOT NULL" +
					", altitude FLOAT" +
				")";
			
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_coordinate AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// ON DELETE CASCADE removes an area row when its centre coordinate row is deleted.
			sql2 = 
				"CREATE TABLE GEOGRAPHICAREA (idGA IDENTITY" +
					", coordinates INTEGER NOT NULL" +
				", hAccuracy FLOAT" +
				", vAccuracy FLOAT" +
				", CONSTRAINT FK_GA_C FOREIGN KEY(coordinates)" +
				" REFERENCES COORDINATE(idCoordinate)" +
				" ON DELETE CASCADE" +
				")";
			
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_area AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// The shape tables key on the area id, so the rectangle and circle tables hold one row
			// per area, and the polygon table one row per area and vertex position.
			sql2 = 
				"CREATE TABLE RECTANGLEGEOGRAPHICAREA (idRGA INTEGER" +
					", lowerRightCorner INTEGER NOT NULL" +
					", upperLeftCorner INTEGER NOT NULL" +
					", PRIMARY KEY (idRGA)" +
					", CONSTRAINT FK_RGA_GA FOREIGN KEY(idRGA)" +
						" REFERENCES GEOGRAPHICAREA(idGA)" +
					", CONSTRAINT FK_RGA_C1 FOREIGN KEY(lowerRightCorner)" +
						" REFERENCES COORDINATE(idCoordinate)" +
					", CONSTRAINT FK_RGA_C2 FOREIGN KEY(upperLeftCorner)" +
						" REFERENCES COORDINATE(idCoordinate)" +
				")";
			
			st2.executeUpdate(sql2);
			
			sql2 =
				"CREATE TABLE CIRCLEGEOGRAPHICAREA (idCGA INTEGER" +
					", radius FLOAT NOT NULL" +
					", PRIMARY KEY(idCGA)" +
					", CONSTRAINT FK_CGA_GA FOREIGN KEY(idCGA)" +
						" REFERENCES GEOGRAPHICAREA(idGA)" +
				")";
			
			st2.executeUpdate(sql2);
			
			sql2 = 
				"CREATE TABLE POLYGONGEOGRAPHICAREA (idPGA INTEGER" +
					", pos INTEGER NOT NULL" +
					", coordinate INTEGER NOT NULL" +
					", PRIMARY KEY (idPGA, pos)" +
					", CONSTRAINT FK_PGA_GA FOREIGN KEY(idPGA)" +
						" REFERENCES GEOGRAPHICAREA(idGA)" +
					", CONSTRAINT FK_PGA_C FOREIGN KEY(coordinate)" +
						" REFERENCES COORDINATE(idCoordinate)" +
				")";
			
			st2.executeUpdate(sql2);
			// Fin tablas de geometria.
			
			sql2 =
				"CREATE TABLE LANDMARK (idLandmark IDENTITY" +
					", nombre VARCHAR(32) NOT NULL" +
					", descripcion VARCHAR(32)" +
					", author VARCHAR(32) NOT NULL" +
					", url VARCHAR(32)" +
					", extraInfo VARCHAR(32)" +
					", marcatiempo VARCHAR(32) NOT NULL" +
					", aInfo INTEGER" +
					", gA INTEGER NOT NULL" +
					", UNIQUE(idLandmark, author) " +
					", CONSTRAINT FK_L_aI FOREIGN KEY(aInfo)" +
						" REFERENCES ADDRESSINFO(idAddressInfo)" +
					", CONSTRAINT FK_L_GA FOREIGN KEY(ga)" +
				  		" REFERENCES GEOGRAPHICAREA(idGA)" +
				")";
			
			// marcatiempo holds the timestamp as text, and identifier and author together are
			// unique, which is how every lookup in this class finds a landmark.
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_landmark AS INTEGER START WITH 1 INCREMENT BY 1");
			
			sql2 = 
				"CREATE TABLE CATEGORY (idCategory IDENTITY" +
					", nombre VARCHAR(32) NOT NULL" +
					", UNIQUE(nombre)" +
				")";
			
			st2.executeUpdate(sql2);
			
			st2.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// Both foreign keys cascade, so deleting a landmark or a category also removes their
			// links.
			sql2 = 
				"CREATE TABLE LAN_CAT (idLan INTEGER" +
					", idCat INTEGER" +
					", PRIMARY KEY (idLan, idCat)" +
					", CONSTRAINT FK_LC_L FOREIGN KEY(idLan)" +
					  " REFERENCES LANDMARK(idLandmark)" +
					  " ON DELETE CASCADE" +
					", CONSTRAINT FK_LC_C FOREIGN KEY(idCat)" +
					  " REFERENCES CATEGORY(idCategory)" +
					  " ON DELETE CASCADE" +
				")";
			
			st2.executeUpdate(sql2);
			// Se insertan las categorias por defecto.
			Enumeration en = getGlobalCategoryDisplayNames("es");      
			// Each seeded insert is followed by one sequence_category draw so the sequence stays
			// level with the IDENTITY ids given to these rows; addLandmark2 later uses the
			// sequence for categories it creates itself.
			String aux = null;
			int i = 0;
			while (en.hasMoreElements()) {
				aux = (String)en.nextElement();
				st2.executeUpdate("INSERT INTO CATEGORY (nombre) " +
						"VALUES ('"+aux+"')");
				st2.executeQuery("CALL NEXT VALUE FOR sequence_category");
				i++;
			}
			
			// Route names are not unique in this schema, unlike the default store built by the
			// constructor, so deleteRoute2 can remove several routes at once here.
			sql2 =
				"CREATE TABLE ROUTE (idRoute IDENTITY" +
					", nombre VARCHAR(32) NOT NULL" +
					", descripcion VARCHAR(32)" +
				")";
			
			st2.executeUpdate(sql2);
			
			st2.executeUpdate("CREATE SEQUENCE sequence_route AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// pos is part of the key, so one landmark can appear at several positions of the same
			// route.
			sql2 =
				"CREATE TABLE ROU_LAN (idRou INTEGER" +
					", idLan INTEGER" +
					", pos INTEGER" +
					", PRIMARY KEY (idRou, idLan, pos)" +
					", CONSTRAINT FK_RL_R FOREIGN KEY(idRou)" +
					  " REFERENCES ROUTE(idRoute)" +
					  " ON DELETE CASCADE" +
					", CONSTRAINT FK_RL_L FOREIGN KEY(idLan)" +
					  " REFERENCES LANDMARK(idLandmark)" +
					  " ON DELETE CASCADE" +
				")";
			
			st2.executeUpdate(sql2);
			// SHUTDOWN writes the new database to disk and closes it, so later connections, such
			// as the constructor's, can open the files.
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
		} catch (SQLException e){
			e.printStackTrace();
			// Every SQLException during creation, whatever its cause, ends here as IOException
			// with this message.
			throw new IOException("The landmark store exists already.");
		}
	}
	
	/**
	 * Opens the database at the path only to shut it down, so its files are closed before
	 * deleteLandmarkStore removes them.
	 */
	protected static void deleteLandmarkStore2 (String url2) throws IOException
	{
		Connection conn_close = null;
		
		try {
			conn_close = DriverManager.getConnection
				("jdbc:hsqldb:file:"+url2);
			Statement st_close = conn_close.createStatement();
			st_close.executeUpdate("SHUTDOWN");
			st_close.close();
			conn_close.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException ("IOError");
			}
	}
	
	/**
	 * Builds a Landmark from the caller's current LANDMARK row: text fields and id first, then the
	 * address, then the area, whose type is found by probing the rectangle, circle and polygon
	 * tables in turn, then qualified coordinates from the area's centre point and stored
	 * accuracies, and last the stored timestamp. Its own queries run on separate statements, so
	 * the caller's result set stays where it was.
	 */
	private Landmark extractLandmark(ResultSet rst) throws SQLException
    {
    	Landmark lm = new Landmark(rst.getString("nombre"), rst.getString("descripcion"), 
        		null, null, rst.getInt("idLandmark"), null, 
        		rst.getString("author"), rst.getString("url"), rst.getString("extraInfo"));
    	
    	String sql4;
    	Statement st2 = conn.createStatement();
    	// A landmark without address has a NULL link, which getInt reads as 0, a valid id.
    	boolean hasAddress = rst.getObject("aInfo") != null;
    	// The query runs even without an address; hasAddress decides whether its row is used.
    	ResultSet rst2 = st2.executeQuery(
    				"SELECT * FROM ADDRESSINFO WHERE idAddressInfo = "+rst.getInt("aInfo"));
    		if (hasAddress && rst2.next()){
    			AddressInfo address = new AddressInfo();
    			for (int i=1; i<=ADDRESS_INFO_ORDER.length; i++) {
    				// Result column i+1 holds the field at index i-1 of ADDRESS_INFO_ORDER,
    				// because column 1 is idAddressInfo and the rest follow ADDRESS_INFO_FIELDS;
    				// for i=5, column 6 is CITY, set with id 4.
    				address.setField(ADDRESS_INFO_ORDER[i-1],rst2.getString(i+1));
    			}
    			lm.setAddressInfo(address);
    		}
    		    		
    	// **************Extraccion del geografia************////
    		
    	int idGA = rst.getInt("gA");
    	// rst2 now holds the GEOGRAPHICAREA row, which is read again below for the circle centre
    	// and the accuracies, so it has to stay open until the end.
    	rst2 = st2.executeQuery("SELECT * FROM GEOGRAPHICAREA WHERE idGA = "+idGA);
    	
    	GeographicArea geoArea = null;
    	
    	if (rst2.next()) {
    		//**************Geografia RECTANGLE********************/
    		Statement st3 = conn.createStatement();
    		ResultSet rst3 = st3.executeQuery("SELECT * FROM RECTANGLEGEOGRAPHICAREA WHERE idRGA = "+
        			idGA);
    		// A rectangle row means the area is a rectangle; its two corner coordinates are read
    		// on two further statements.
    		if (rst3.next()) {
    			Coordinates lRC, uLC;
    			Statement st4 = conn.createStatement();
    			ResultSet rst4 = st4.executeQuery("SELECT latitude, longitude, altitude FROM COORDINATE " +
    						"WHERE idCoordinate="+rst3.getInt("lowerRightCorner"));
    			rst4.next();
    			Statement st5 = conn.createStatement();
    			ResultSet rst5 = st5.executeQuery("SELECT latitude, longitude, altitude FROM COORDINATE " +
    						"WHERE idCoordinate="+rst3.getInt("upperLeftCorner"));
    			rst5.next();
    			// A NULL altitude column becomes NaN, matching how altitudes are written.
    			if (rst4.getObject("altitude") == null) {
        			lRC = new Coordinates(rst4.getDouble("latitude"), 
        					rst4.getDouble("longitude"), Float.NaN);
        	    } else {
        			lRC = new Coordinates(rst4.getDouble("latitude"), 
        					rst4.getDouble("longitude"), rst4.getFloat("altitude"));
        	    }
    			if (rst5.getObject("altitude") == null) {
        			uLC = new Coordinates(rst5.getDouble("latitude"), 
        					rst5.getDouble("longitude"), Float.NaN);
        	    } else {
        			uLC = new Coordinates(rst5.getDouble("latitude"), 
        					rst5.getDouble("longitude"), rst5.getFloat("altitude"));
        	    }
        		    			
	    		st4.close();
	    		st5.close();
	    		st3.close();
	    		RectangleGeographicArea rGA = new RectangleGeographicArea(lRC, uLC);
	    		geoArea = rGA;
	    		
	    	/**********************Geografia CIRCLE********************/
    		} else {
    			// The same statement is reused for the circle probe, replacing the empty rectangle
    			// result.
    			rst3 = st3.executeQuery("SELECT * FROM CIRCLEGEOGRAPHICAREA WHERE idCGA = "+
	        			idGA);
	    		if (rst3.next()) {
	    			Coordinates c;
	    			Statement st4 = conn.createStatement();
	    			// The circle's centre is the area's own coordinate, taken from the coordinates
	    			// column of the GEOGRAPHICAREA row in rst2.
	    			sql4 = "SELECT latitude, longitude, altitude FROM COORDINATE " +
					"WHERE idCoordinate="+rst2.getInt("coordinates");
	    			ResultSet rst4 = st4.executeQuery(sql4);
	    			rst4.next();
	    			if (rst4.getObject("altitude") == null) {
	        			c = new Coordinates(rst4.getDouble("latitude"), 
	        					rst4.getDouble("longitude"), Float.NaN);
	        	    } else {
	        			c = new Coordinates(rst4.getDouble("latitude"), 
	        					rst4.getDouble("longitude"), rst4.getFloat("altitude"));
	        	    }
	    			
	    			st4.close();
	    			CircleGeographicArea cGA = new CircleGeographicArea(c, rst3.getFloat("radius"));
	    			st3.close();
		    		geoArea = cGA;
	    			
	    		/*****************Geografia POLYGON********************/	
	    		} else {
	    			// COUNT(*) returns one row even when no polygon rows exist, so this branch
	    			// runs for any area without rectangle or circle rows; the count is then 0 and
	    			// the polygon is built from an empty array.
	    			rst3 = st3.executeQuery ("SELECT COUNT(*) FROM POLYGONGEOGRAPHICAREA " +
	    					"WHERE idPGA = "+idGA);
	    			if (rst3.next()) {
	    				int numVertex = rst3.getInt(1);
	    				Coordinates[] cos = new Coordinates[numVertex];
	    				// Each vertex is fetched by its pos, so the array follows the stored order
	    				// whatever order the rows would come back in.
	    				for (int j=0;j<numVertex;j++){
		    				Statement st4 = conn.createStatement();
		    				ResultSet rst4 = st4.executeQuery("SELECT C.latitude, C.longitude, C.altitude FROM COORDINATE C, " +
		    						"POLYGONGEOGRAPHICAREA P WHERE P.idPGA="+idGA+
		    						" AND P.pos="+j+" AND P.coordinate=C.idCoordinate");
			    			rst4.next();
			    			if (rst4.getObject("altitude") == null) {
			    				cos[j] = new Coordinates(rst4.getDouble("latitude"), 
			        					rst4.getDouble("longitude"), Float.NaN);
			        	    } else {
			    				cos[j] = new Coordinates(rst4.getDouble("latitude"), 
			        					rst4.getDouble("longitude"), rst4.getFloat("altitude"));
			        	    }
			    			st4.close();
		    			}
		    			st3.close();
	    				PolygonGeographicArea pGA = new PolygonGeographicArea(cos);
		    			geoArea = pGA; 
	    			}
	    		}
    		}
    	}
    	
    	// geoArea stays null when no GEOGRAPHICAREA row matches, and then no qualified coordinates
    	// are set.
    	lm.setGeographicArea(geoArea);
    	
    	if (geoArea != null) {
    		// The qualified coordinates take their position from the area's centre point rather
    		// than from the stored centre row, and their accuracies from the GEOGRAPHICAREA row,
    		// with NULL accuracies becoming NaN.
    		Coordinates co = geoArea.getCenterPoint();
    		QualifiedCoordinates qC = null;
    		
    		if (rst2.getObject("hAccuracy") == null) {
    			if (rst2.getObject("vAccuracy") == null) {
        			qC = new QualifiedCoordinates(co.getLatitude(), 
        					co.getLongitude(), co.getAltitude(), 
        					Float.NaN, Float.NaN);
        	    } else {
        	    	qC = new QualifiedCoordinates(co.getLatitude(), 
        					co.getLongitude(), co.getAltitude(), 
        					Float.NaN, rst2.getFloat("vAccuracy"));
        	    }
    		} else {
    			if (rst2.getObject("vAccuracy") == null) {
        			qC = new QualifiedCoordinates(co.getLatitude(), 
        					co.getLongitude(), co.getAltitude(), 
        					rst2.getFloat("hAccuracy"), Float.NaN);
        	    } else {
        	    	qC = new QualifiedCoordinates(co.getLatitude(), 
        					co.getLongitude(), co.getAltitude(), 
        					rst2.getFloat("hAccuracy"), rst2.getFloat("vAccuracy"));
        	    }
    		}
    		lm.setQualifiedCoordinates(qC);
    	}
    	    	    	
    	rst2.close();
    	
    	st2.close();
    	// marcatiempo is text and is parsed back into the long timestamp that addOrUpdateLandmark
    	// later compares.
    	long ts = Long.parseLong(rst.getString("marcatiempo"));
    	lm.setTimestamp(ts);
    	return lm;
    }
	
	/**
	 * Returns, for each area id in v, the distance from c to that area's centre coordinate, as a
	 * string, in the same order as v. Distances go into a table keyed by the id text and are then
	 * read back in v's order, so an id without a coordinate row gives null at its position. With
	 * an empty v the id condition is left out and every area is read, but the result is still
	 * empty.
	 */
	private Vector getDistances(Vector v, Coordinates c) throws SQLException
	{
		String sql1 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, " +
				"COORDINATE C WHERE";
		
		if (v.size() > 0) {
			sql1 += " (GA.idGA="+v.get(0);
			for (int j=1; j < v.size(); j++) {
				sql1 += " OR GA.idGA="+v.get(j);
			}
			sql1 += ") AND";
		}
		
		sql1 += " GA.coordinates=C.idCoordinate";
		
		Statement st = conn.createStatement();
		ResultSet rst1 = st.executeQuery(sql1);
		Hashtable dists = new Hashtable();
		
		Vector v2 = new Vector();
		
		while (rst1.next()) {
			Coordinates co = new Coordinates(rst1.getDouble(2), rst1.getDouble(3), Float.NaN);
			
			float dist = c.distance(co);
			// Keys are the id as text, matching the strings the callers put into v, so the lookup
			// below finds them.
			dists.put(""+rst1.getInt(1), ""+dist);
		}
		
		for (int j=0; j < v.size(); j++) {
			v2.addElement(dists.get(v.get(j)));
		}
		return v2;
	}
	
	/**
	 * Opens the registry database ls in the home directory, creates the landmarkstores table when
	 * missing, and inserts one row for the store unless the name is already there. The registry is
	 * shut down after each call so its files are closed between uses.
	 */
	protected static void addLandmarkStoreApp2(String urlStoreName, String storeName, int authm2, int sort2, 
			int wild2, int cat_man2, int read2, int rem2, int listen2) throws IOException
	{
		Connection conn2 = null;
		Statement st2 = null;
		String sql = null;
		ResultSet rst2 = null;
  		
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"
				+ path + sepC +"ls" );
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("NOT POSIBLE CONNECTION");
		}
		try {
			// Every exception from the CREATE is swallowed, so a failure other than an existing
			// table only shows up at the query below.
			st2 = conn2.createStatement();
			sql = "CREATE TABLE landmarkstores (" +
			"codLS IDENTITY, " +
			"nombre VARCHAR(40) NOT NULL, " +
			"url VARCHAR(100) NOT NULL, " +
			"authm INTEGER, " +
			"sort INTEGER, " +
			"wild INTEGER, " +
			"cat_man INTEGER," +
			"read INTEGER, " +
			"rem INTEGER, " +
			"listen INTEGER, " +
			"UNIQUE(nombre))";
			//Se ejecuta la sentencia.
			st2.executeUpdate(sql);
		} catch (Exception e) {
							// Si la tabla ya existe no hacemos nada.
		}
		
		try {
			st2 = conn2.createStatement();
			rst2 = st2.executeQuery("SELECT * FROM landmarkstores WHERE " +
    	    		"nombre = '"+escapeSql(storeName)+"'");
			// Si el registro ya existe se lanza una excepcion
			if (rst2.next()) {
				// The duplicate case shuts the registry down before throwing
				// IllegalArgumentException, which passes through the SQLException handler below
				// unchanged.
				rst2.close();
				st2.executeUpdate("SHUTDOWN");
				st2.close();
				conn2.close();			
				throw new IllegalArgumentException ("The landmark store exists already.");
			} else {
				st2 = conn2.createStatement();
				sql = "INSERT INTO landmarkstores (nombre, url, authm, sort, wild, " +
				"cat_man, read, rem, listen) VALUES ('"+escapeSql(storeName)+"', '"+escapeSql(urlStoreName)+
				"', "+authm2+", "+sort2+", "+wild2+", "+cat_man2+", "+read2+
				", "+rem2+", "+listen2+")";
				st2.executeUpdate(sql);
			}
			rst2.close();
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOERROR");
		}
	}
	
	/**
	 * Null makes the default store with fixed feature values equal to those the create methods
	 * store: public, sorting, wildcards, category management and listener. A registered name opens
	 * the stored path with its stored features; an unregistered name gives null.
	 */
	protected static LandmarkStore getInstance2(String storeName) throws SecurityException
	{
		chargeJDBCDriver();
		
		if (storeName == null) {
			return new LandmarkStore(null, 1, 64, 32, 
    				2, 0, 0, 4);
		}
		
		Connection conn2;
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection
	  		("jdbc:hsqldb:file:"+path+sepC+"ls");
  		
			Statement st2 = conn2.createStatement();
			ResultSet rst2 = st2.executeQuery("SELECT url, authm, sort, wild, cat_man, read, " +
				"rem, listen FROM landmarkstores WHERE nombre='"+escapeSql(storeName)+"'");
			if (rst2.next()) {
				String conexion = rst2.getString("url");
				int authm2 = rst2.getInt("authm");
        		int sort2 = rst2.getInt("sort");
        		int wild2 = rst2.getInt("wild");
        		int cat_man2 = rst2.getInt("cat_man");
        		int read2 = rst2.getInt("read");
        		int rem2 = rst2.getInt("rem");
        		int listen2 = rst2.getInt("listen");	  		
	  		
        		// The registry is shut down before the store is opened, so only the store's own
        		// database stays open.
        		st2.executeUpdate("SHUTDOWN");
	  			rst2.close();
	  			st2.close();
	  			conn2.close();
	  			return new LandmarkStore(conexion,authm2,sort2,wild2,cat_man2,read2,rem2,listen2);
			} else {
				st2.executeUpdate("SHUTDOWN");
				rst2.close();
	  			st2.close();
	  			conn2.close();
		  		return null;
			}
		} catch (SQLException e) {
			// Any SQL failure reading the registry, including a registry with no landmarkstores
			// table yet, becomes SecurityException.
			throw new SecurityException ();
		}
	}

	/**
	 * Turns the registry values into flags, each set only when the value equals its constant, then
	 * opens the database: null opens defecto_ls in the home directory and builds its schema, any
	 * other value opens the given path. CHECKPOINT is issued in both cases.
	 */
	protected LandmarkStore(String storeName, int authm2, int sort2, int wild2,
			int cat_man2, int read2, int rem2, int listen2) throws SecurityException
	{
		Statement st = null;
		String sql = null;
		
		if (authm2 == 1){
			authmode = true;
		} else {
			authmode = false;
		}
		
		if (sort2 == 64){
			sorting = true;
		} else {
			sorting = false;
		}
		
		if (wild2 == 32){
			wildcards = true;
		} else {
			wildcards = false;
		}
		
		if (cat_man2 == 2){
			category_management = true;
		} else {
			category_management = false;
		}
		
		if (read2 == 1){
			read_only = true;
		} else {
			read_only = false;
		}
		
		if (rem2 == 16){
			remote = true;
		} else {
			remote = false;
		}
		
		if (listen2 == 4){
			listener_supported = true;
		} else {
			listener_supported = false;
		}
		
		if (storeName==null) {
			try {
		        String path = System.getProperty("user.home");
		        conn = DriverManager.getConnection("jdbc:hsqldb:file:"
		        	+ path + sepC +"defecto_ls");
		    } catch (SQLException e) {
		    	e.printStackTrace();
		    	throw new SecurityException ("NOT POSIBLE CONNECTION");
		    }
		    // The schema is created on every open of the default store. Once the tables exist the
		    // first CREATE fails and the empty SQLException handler skips the rest, so later opens
		    // keep the stored data.
		    try {
		    	st = conn.createStatement();
		    	sql = 
					"CREATE TABLE ADDRESSINFO (idAddressInfo IDENTITY" +
						", BUILDING_FLOOR VARCHAR(32)" +
						", BUILDING_NAME VARCHAR(32)" +
						", BUILDING_ROOM VARCHAR(32)" +
						", BUILDING_ZONE VARCHAR(32)" +
						", CITY VARCHAR(32)" +
						", COUNTRY VARCHAR(32)" +
						", COUNTRY_CODE VARCHAR(32)" +
						", COUNTY VARCHAR(32)" +
						", CROSSING1 VARCHAR(32)" +
						", CROSSING2 VARCHAR(32)" +
						", DISTRICT VARCHAR(32)" +
						", EXTENSION VARCHAR(32)" +
						", PHONE_NUMBER VARCHAR(32)" +
						", POSTAL_CODE VARCHAR(32)" +
						", STATE VARCHAR(32)" +
						", STREET VARCHAR(32)" +
						", URL VARCHAR(32)" +
					")";
			
		    	st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_address AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = 
					"CREATE TABLE COORDINATE (idCoordinate IDENTITY" +
						", latitude DOUBLE NOT NULL" +
						", longitude DOUBLE NOT NULL" +
						", altitude FLOAT" +
					")";
				
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_coordinate AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = 
					"CREATE TABLE GEOGRAPHICAREA (idGA IDENTITY" +
						", coordinates INTEGER NOT NULL" +
						", hAccuracy FLOAT" +
						", vAccuracy FLOAT" +
						", CONSTRAINT FK_GA_C FOREIGN KEY(coordinates)" +
						" REFERENCES COORDINATE(idCoordinate)" +
						" ON DELETE CASCADE" +
					")";
				
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_area AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = 
					"CREATE TABLE RECTANGLEGEOGRAPHICAREA (idRGA INTEGER" +
						", lowerRightCorner INTEGER NOT NULL" +
						", upperLeftCorner INTEGER NOT NULL" +
						", PRIMARY KEY (idRGA)" +
						", CONSTRAINT FK_RGA_GA FOREIGN KEY(idRGA)" +
							" REFERENCES GEOGRAPHICAREA(idGA)" +
						", CONSTRAINT FK_RGA_C1 FOREIGN KEY(lowerRightCorner)" +
							" REFERENCES COORDINATE(idCoordinate)" +
						", CONSTRAINT FK_RGA_C2 FOREIGN KEY(upperLeftCorner)" +
							" REFERENCES COORDINATE(idCoordinate)" +
					")";
				
				st.executeUpdate(sql);
				
				sql =
					"CREATE TABLE CIRCLEGEOGRAPHICAREA (idCGA INTEGER" +
						", radius FLOAT NOT NULL" +
						", PRIMARY KEY(idCGA)" +
						", CONSTRAINT FK_CGA_GA FOREIGN KEY(idCGA)" +
							" REFERENCES GEOGRAPHICAREA(idGA)" +
					")";
				st.executeUpdate(sql);
				
				sql = 
					"CREATE TABLE POLYGONGEOGRAPHICAREA (idPGA INTEGER" +
						", pos INTEGER NOT NULL" +
						", coordinate INTEGER NOT NULL" +
						", PRIMARY KEY (idPGA, pos)" +
						", CONSTRAINT FK_PGA_GA FOREIGN KEY(idPGA)" +
							" REFERENCES GEOGRAPHICAREA(idGA)" +
						", CONSTRAINT FK_PGA_C FOREIGN KEY(coordinate)" +
							" REFERENCES COORDINATE(idCoordinate)" +
					")";
				st.executeUpdate(sql);
				
				sql =
					"CREATE TABLE LANDMARK (idLandmark IDENTITY" +
						", nombre VARCHAR(32) NOT NULL" +
						", descripcion VARCHAR(32)" +
						", author VARCHAR(32) NOT NULL" +
						", url VARCHAR(32)" +
						", extraInfo VARCHAR(32)" +
						", marcatiempo VARCHAR(32) NOT NULL" +
						", aInfo INTEGER" +
						", gA INTEGER NOT NULL" +
						", UNIQUE(idLandmark, author) " +
						", CONSTRAINT FK_L_aI FOREIGN KEY(aInfo)" +
							" REFERENCES ADDRESSINFO(idAddressInfo)" +
						", CONSTRAINT FK_L_GA FOREIGN KEY(ga)" +
					  		" REFERENCES GEOGRAPHICAREA(idGA)" +
					")";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_landmark AS INTEGER START WITH 1 INCREMENT BY 1");
				
				sql =
					"CREATE TABLE CATEGORY (idCategory IDENTITY" +
						", nombre VARCHAR(32) NOT NULL" +
						", UNIQUE(nombre)" +
					")";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql =
					"CREATE TABLE LAN_CAT (idLan INTEGER" +
						", idCat INTEGER" +
						", PRIMARY KEY (idLan, idCat)" +
						", CONSTRAINT FK_LC_L FOREIGN KEY(idLan)" +
						  " REFERENCES LANDMARK(idLandmark)" +
						  " ON DELETE CASCADE" +
						", CONSTRAINT FK_LC_C FOREIGN KEY(idCat)" +
						  " REFERENCES CATEGORY(idCategory)" +
						  " ON DELETE CASCADE" +
					")";
				st.executeUpdate(sql);
				
				// The global categories are seeded only on the first open, since later opens leave
				// at the first CREATE.
				Enumeration en = getGlobalCategoryDisplayNames("es");
				String aux = null;
				int i = 0;
				while (en.hasMoreElements()) {
					aux = (String)en.nextElement();
					st.executeUpdate("INSERT INTO CATEGORY (nombre) " +
							"VALUES ('"+aux+"')");
					st.executeQuery("CALL NEXT VALUE FOR sequence_category");
					i++;
				}
										
				// This ROUTE table has a unique name, unlike the one built for named stores, so
				// deleteRoute2 removes at most one route here.
				sql =
					"CREATE TABLE ROUTE (idRoute IDENTITY" +
						", nombre VARCHAR(32) NOT NULL" +
						", descripcion VARCHAR(32)" +
						", UNIQUE(nombre)" +
					")";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_route AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql =
					"CREATE TABLE ROU_LAN (idRou INTEGER" +
						", idLan INTEGER" +
						", pos INTEGER" +
						", PRIMARY KEY (idRou, idLan, pos)" +
						", CONSTRAINT FK_RL_R FOREIGN KEY(idRou)" +
						  " REFERENCES ROUTE(idRoute)" +
						  " ON DELETE CASCADE" +
						", CONSTRAINT FK_RL_L FOREIGN KEY(idLan)" +
						  " REFERENCES LANDMARK(idLandmark)" +
						  " ON DELETE CASCADE" +
					")";
				st.executeUpdate(sql);
				st.executeUpdate("CHECKPOINT");
				st.close();					
			} catch (SQLException e) {
	    	} catch (Exception e) {
	    		// A failure that is not an SQLException, such as one from reading the global
	    		// category names, becomes SecurityException.
	    		throw new SecurityException("ERROR WITH GLOBAL CATEGORIES DISPLAY NAMES");
	    	}					
		} else {
			try {
				conn = DriverManager.getConnection
	    			("jdbc:hsqldb:file:"+storeName);
	    		st = conn.createStatement();
	    		// CHECKPOINT makes HSQLDB write its current state to the files; here it also
	    		// confirms that the opened database answers.
	    		st.executeUpdate("CHECKPOINT");
	    		st.close();		
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SecurityException ("NOT POSIBLE CONNECTION");
			}
		}
	}
	
	/**
	 * Deletes by identifier and author; a mismatch deletes nothing and raises no error.
	 */
	protected void deleteLandmark2 (Landmark lm) throws IOException
	{
	
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("DELETE FROM LANDMARK WHERE idLandmark = "+lm.getIdentifier()+
					" AND author = '"+escapeSql(lm.getAuthor())+"'");
			
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
		}
	}

	/**
	 * Reads every registry name into a vector, shuts the registry down, and copies the names into
	 * an array of the same size.
	 */
	protected static String[] listLandmarkStores2()throws IOException, SecurityException
	{
		Connection conn2=null;
		Statement st2= null;
		ResultSet rst2 = null;

		chargeJDBCDriver();
		
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection ("jdbc:hsqldb:file:"
	        	+ path + sepC +"ls");
        	st2= conn2.createStatement();
        	rst2=st2.executeQuery("SELECT * FROM landmarkstores");

        	Vector v = new Vector();
        	int i = 0;
        	while (rst2.next()){
        		v.addElement(rst2.getString("nombre"));
        		i++;
        	}
        		
        	rst2.close();
        	st2.executeUpdate("SHUTDOWN");
        	st2.close();
        	conn2.close();
 
        	String[] list = new String[v.size()];
        	Enumeration en = v.elements();
        	int j = 0;
        	while(en.hasMoreElements()){
          		list[j] = (String)en.nextElement();
          		j++;
        	}
        	return list;
        } catch (SQLException e) {
        	e.printStackTrace();
        	throw new IOException ("IOError");
        }
	}
	

	/**
	 * Loading the class registers the HSQLDB driver with DriverManager; any failure becomes
	 * SecurityException.
	 */
	private static void chargeJDBCDriver() throws SecurityException
	{
		try {
	    	Class.forName("org.hsqldb.jdbcDriver");
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	throw new SecurityException ("Error charging the JDBC controler");
    	}
	}
	
	protected void addCategory2(String categoryName) throws IOException
	{
		try {
			Statement st = conn.createStatement();
			// The row's id comes from the IDENTITY column.
			st.executeUpdate("INSERT INTO CATEGORY (nombre) " +
			"VALUES ('"+escapeSql(categoryName)+"')");
			// The sequence that addLandmark2 takes new category ids from keeps step with the
			// IDENTITY column, as when the store is seeded.
			st.executeQuery("CALL NEXT VALUE FOR sequence_category");
		    // CHECKPOINT writes the new category to the files at once.
		    st.executeUpdate("CHECKPOINT");
		    st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
		}
	}
	
	/**
	 * Stores or reuses the landmark through addOrUpdateLandmark, then links it to the category
	 * when one is given. An existing category is linked only if the link is not there yet, so a
	 * repeat add does not hit the LAN_CAT primary key; a missing category is created first.
	 */
	protected void addLandmark2(Landmark landmark, String category) throws IOException, LandmarkException
    {			
		try {
			Statement st2;
			ResultSet rst2;
			int idC;
			String sql5 = null;
			int idL = addOrUpdateLandmark(landmark);
		
			if (category == null) {
    	    	return;
    	    } else {
    	    	// getIdCategory gives -1 for a name that has no CATEGORY row, which selects the
    	    	// create branch below.
    	    	idC = getIdCategory(category);
    	    	if (idC != -1) {
    	    		// Se asocia el landmark a la categoria si no lo estaba ya
        	    	st2 = conn.createStatement();
        	    	rst2 = st2.executeQuery("SELECT idLan FROM LAN_CAT WHERE " +
	        	    		"idLan="+idL+" AND idCat="+idC);
    	        	if (!rst2.next()) {
    	        		st2.executeUpdate("INSERT INTO LAN_CAT (idLan, idCat) VALUES ("+
    	        				idL+","+idC+")");
	        	    }
	        	} else {
	        		st2 = conn.createStatement();
	        		// A category created here takes its id from sequence_category and writes it
	        		// explicitly, which is why addCategory2 and the seeding advance the sequence
	        		// alongside the IDENTITY ids.
	        		rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_category");
	        		rst2.next();
	        		idC = rst2.getInt(1);
	        		st2 = conn.createStatement();
					sql5 = "INSERT INTO CATEGORY (idCategory, nombre) " +
							"VALUES ("+idC+",'"+escapeSql(category)+"')";
					st2.executeUpdate(sql5);
					st2 = conn.createStatement();
					sql5 = "INSERT INTO LAN_CAT (idLan, idCat) VALUES ("+
							idL+","+idC+")";
					st2.executeUpdate(sql5);
	        	}
    	    }
    	} catch (SQLException e) {
    		e.printStackTrace();
    		throw new IOException ("IOError");
    	}
    }
	
	/**
	 * Exact, case-sensitive name match; -1 means no such category.
	 */
	private int getIdCategory(String nCat) throws IOException
	{
		try {
			Statement st = conn.createStatement();
        	ResultSet rst1 = st.executeQuery("SELECT idCategory FROM " +
        			"CATEGORY WHERE nombre='"+escapeSql(nCat)+"'");
        	if (rst1.next()) {
        		int idC = rst1.getInt("idCategory");
        		rst1.close();
        		st.close();
        		return idC;
        	}
        	rst1.close();
        	st.close();
        	return -1;
		} catch (SQLException e) {
    		e.printStackTrace();
    		throw new IOException ("IOError");
    	}
	}
	
	/**
	 * Deleting the category row cascades to its LAN_CAT links; the landmarks stay.
	 */
	protected void deleteCategory2(String categoryName) throws IOException
	{
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("DELETE FROM CATEGORY WHERE " +
					"nombre= '"+escapeSql(categoryName)+"'");
			st.close();        			                 			
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new IOException ("IOERROR");
		}
	}
	
	protected Enumeration getCategories2() throws IOException
	{
		Vector v = new Vector();
		try {
			Statement st = conn.createStatement();
			ResultSet rst1 = st.executeQuery("SELECT nombre FROM CATEGORY");
			
			while (rst1.next()) {
				v.addElement(rst1.getString("nombre"));
			}
			rst1.close();
			st.close();
			return v.elements();
		} catch (SQLException ex) {
    		ex.printStackTrace();
    		throw new IOException ("IOError");
    	}
	}
		
	protected Enumeration getCategoriesOfLandmark2(Landmark landmark) throws IOException
	{
		Vector v = new Vector();
		
		try {
			Statement st = conn.createStatement();
        
        	ResultSet rst1 = st.executeQuery("SELECT C.nombre FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " +
        		"L.idLandmark="+landmark.getIdentifier()+" AND L.author='"+escapeSql(landmark.getAuthor())+"' AND " +
        		"L.idLandmark=LC.idLan AND LC.idCat=C.idCategory");
      	
        	while (rst1.next()) {
          		v.addElement(rst1.getString("nombre"));
        	}
        	rst1.close();
        	st.close();
		} catch (SQLException e) {
    		e.printStackTrace();
    		throw new IOException ("IOError");
    	}
		
		return v.elements();
   }
   
   /**
    * Returns null when no row matches both identifier and author.
    */
   protected Landmark getLandmark2(int identifier, String author) throws IOException
   {
	   try {
		   Statement st = conn.createStatement();
	       ResultSet rst2 = st.executeQuery("SELECT * FROM LANDMARK WHERE idLandmark="+identifier+
	    		   " AND author='"+escapeSql(author)+"'");
	       		       
	       if (rst2.next()) {
	    	   Landmark l = extractLandmark(rst2);
	    	   
	    	   return l;    	
	       } else {
	    	   return null;
	       }
	   } catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
	   }
   }

   protected Enumeration getLandmarks2() throws IOException
   {
	   Vector landmarks = new Vector();
	   try {
		   Statement st = conn.createStatement();
		   ResultSet rst2 = st.executeQuery ("SELECT * FROM LANDMARK");
		   
		   while (rst2.next()) {
			   Landmark l = extractLandmark(rst2);
			   landmarks.addElement(l);
		   }
		   
		   return landmarks.elements();
	   } catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
		}
   }

   /**
    * Builds a rectangle with its lower right corner at (minLatitude, maxLongitude) and its upper
    * left at (maxLatitude, minLongitude), tests each area's centre coordinate against it in Java,
    * and fetches the landmarks of the matching area ids. With a category, only the areas of
    * landmarks in that category are tested.
    */
   protected Enumeration getLandmarks2(String category,
		   double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
		   throws IOException
   {
	   Vector landmarks = new Vector();
	   
	   Coordinates lRC = new Coordinates(minLatitude, maxLongitude, Float.NaN);
	   Coordinates uLC = new Coordinates(maxLatitude, minLongitude, Float.NaN);
	       
	   RectangleGeographicArea rga = new RectangleGeographicArea(lRC, uLC);
	   try {
		   if (category==null){
			   Statement st = conn.createStatement();
			   String sql3 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, " +
			   			"COORDINATE C WHERE GA.coordinates=C.idCoordinate";
			   ResultSet rst2 = st.executeQuery(sql3);
			   
			   Vector v = new Vector();
			   while (rst2.next()){
				   Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
				   if (rga.containsCoordinates(co)){
					   // Ids are kept as strings and spliced into an OR list; for ids 3 and 7 the
					   // query becomes SELECT * FROM LANDMARK WHERE gA=3 OR gA=7.
					   v.addElement(""+rst2.getInt(1));
				   }
			   }
			   
			   // No matching area means no landmark query and an empty enumeration.
			   if (v.size() > 0) {
			   		String sql2 = "SELECT * FROM LANDMARK WHERE gA="+v.get(0);
			   		for (int i = 1; i<v.size(); i++) {
			   			sql2 += " OR gA="+v.get(i);
			   		}
			   		       	
			   		st = conn.createStatement();
			   		rst2 = st.executeQuery(sql2);
			   		
			   		while (rst2.next()) {
			   			Landmark l = extractLandmark(rst2);
			   			landmarks.addElement(l);
			   		}
			   }
		   } else {
			   Statement st = conn.createStatement();
		       String sql3 = "SELECT L.gA, CO.latitude, CO.longitude FROM CATEGORY CA, LAN_CAT LC, LANDMARK L, " +
		       			"GEOGRAPHICAREA GA, COORDINATE CO WHERE CA.nombre='"+escapeSql(category)+
		       			"' AND CA.idCategory=LC.idCat AND LC.idLan=L.idLandmark AND L.gA=GA.idGA " +
		       			"AND GA.coordinates=CO.idCoordinate";
		       ResultSet rst2 = st.executeQuery(sql3);
		       
		       Vector v = new Vector();
		       while (rst2.next()){
		    	   Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
		    	   if (rga.containsCoordinates(co)){
		    		   v.addElement(""+rst2.getInt(1));
		    	   }
		       }
		  
		       if (v.size() > 0) {
			       String sql2 = "SELECT * FROM LANDMARK WHERE gA="+v.get(0);
			   		for (int i = 1; i<v.size(); i++) {
			   			sql2 += " OR gA="+v.get(i);
			   		}
			   		       	
			   		st = conn.createStatement();
			   		rst2 = st.executeQuery(sql2);
			   		
			   		while (rst2.next()) {
			   			Landmark l = extractLandmark(rst2);
			   			landmarks.addElement(l);
			   		}
		       }
		   }
	       return landmarks.elements();
	   } catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
	   }
   }
   
   	/**
   	 * Replaces only the first occurrence of pattern, and each pattern used by the filter builders
   	 * appears once in their base query; replace("a, b, b", ", b", "") gives "a, b". A string
   	 * without the pattern comes back unchanged.
   	 */
   	public static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();
	
	    if ((e = str.indexOf(pattern, s)) >= 0) {
	        result.append(str.substring(s, e));
	        result.append(replace);
	        s = e+pattern.length();
	    }
	    result.append(str.substring(s));
	    return result.toString();
	}
   
   /**
    * Works in stages: an SQL query over LANDMARK, joined to categories and addresses only when
    * those filters are set, gives candidate area ids; the area filter is applied in Java to each
    * area's centre; a distance sort orders the ids; and a last query fetches the landmarks with
    * order, limit and offset. An empty list at any stage gives an empty array.
    */
   protected Landmark[] getLandmarks2(GeographicArea areaFilter, AddressInfo addressFilter,
		   String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
		   Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
		   int sortField) throws IOException
   {
	// The base query names all four tables; the ones not needed are cut out with replace so that
	// no unused table is joined in.
	String sql2 = "SELECT L.gA FROM CATEGORY CA, LAN_CAT LC, LANDMARK L, ADDRESSINFO A WHERE ";
	  	
	if(catFilter!=null){
		 // An empty category filter means landmarks in no category: the category tables are
		 // dropped and a NOT IN subquery over LAN_CAT is added instead.
		 if(catFilter.equalsIgnoreCase("")){
			 sql2=replace(sql2, " CATEGORY CA, LAN_CAT LC,", "");
		 	 sql2+=" L.idlandmark NOT IN ( SELECT LC.idlan FROM LAN_CAT LC ) AND ";
		 }else{
		 sql2 +="CA.nombre='"+escapeSql(catFilter)+"' AND CA.idCategory=LC.idCat AND LC.idLan=L.idLandmark AND ";
		 
		 }
	}else{
		sql2=replace(sql2, " CATEGORY CA, LAN_CAT LC,", "");
	}
	// Name, description and author are matched with LIKE, so % and _ in the filter act as
	// wildcards, while quotes are escaped.
	if (nameFilter != null){
		   sql2 += "L.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
	   }
	   if (descriptionFilter != null){
		   sql2 += "L.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
		}
	   if (authorFilter != null){
		   sql2 += "L.author LIKE '"+escapeSql(authorFilter)+"' AND ";
	   }
	   if (addressFilter != null){
		   	// Only the non-null fields of the address filter are compared, each for exact
		   	// equality; a filter with only CITY set adds A.CITY='...' after the join.
		   	sql2 += "L.aInfo=A.idAddressInfo AND ";
			for (int j=0; j<ADDRESS_INFO_ORDER.length; j++){
				if(addressFilter.getField(ADDRESS_INFO_ORDER[j]) != null){
					sql2 += "A."+ADDRESS_INFO_FIELDS[j]+"='"+escapeSql(addressFilter.getField(ADDRESS_INFO_ORDER[j]))+
					     "' AND ";
				}
			}     	
	   }else{
		   	sql2=replace(sql2, ", ADDRESSINFO A", "");
	   }
	   // Each clause ends in " AND ", so the last one is cut; with no clause at all the trailing "
	   // WHERE " of 7 characters is cut instead, and SELECT L.gA FROM LANDMARK L WHERE becomes a
	   // plain select of every gA.
	   if(sql2.lastIndexOf(" WHERE ")==sql2.length()-7){
	   		sql2=sql2.substring(0, sql2.length()-7);
	   }
	   else{
	   		if(sql2.lastIndexOf(" AND ")==sql2.length()-5){
	   			sql2=sql2.substring(0, sql2.length()-5);
	   		}
	   }
	 
    	 try {
    		 Statement st = conn.createStatement();
	         ResultSet rst2 = st.executeQuery(sql2);

	         Vector v1 = new Vector();
	         while (rst2.next()) {
	        	 v1.addElement(""+rst2.getInt(1));
	         }
	         
	         Vector v2 = new Vector();
	         
	         // The area test is done in Java on each candidate area's centre coordinate. With no
	         // candidate left by the other filters, nothing is in the area either.
	         if (areaFilter != null && v1.size() > 0) {
		         // The area query is limited to the candidate ids, so the area test runs only on
		         // areas that passed the SQL filters.
		         String sql3 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, " +
		         		"COORDINATE C WHERE GA.coordinates=C.idCoordinate";
		         if (v1.size() > 0) {
		        	 sql3 += " AND (GA.idGA="+ v1.get(0);
		        	 for (int j=1; j<v1.size(); j++) {
		        		 sql3 += " OR GA.idGA=" + v1.get(j);
		        	 }
		        	 sql3 += ")";
		         }
	      
			     st = conn.createStatement();
			     rst2 = st.executeQuery(sql3);
			     
			     while (rst2.next()){
			    	 Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
				     if (areaFilter.containsCoordinates(co)){
				    	 v2.addElement(""+rst2.getInt(1));
				     }
			     }
	         } else {
	        	 v2 = v1;
	         }
	         
	         // The distance sort is an insertion sort on two parallel vectors: each id goes before
	         // the first kept id with a larger distance, or at the end. For distances 5, 2, 9 the
	         // order built is 2, 5, 9, and equal distances keep their arrival order. Both
	         // ascending and descending take this same path.
	         if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField == SORT_BY_DISTANCE)) {
	        	 Vector vdist = getDistances(v2, distanceFrom);
	        	 
	        	 Vector v3 = new Vector();
	        	 Vector v3dist = new Vector();
	        	 boolean b;
	        	 if (v2.size() > 0) {
	        		 v3.addElement(v2.get(0));
	        		 v3dist.addElement(vdist.get(0));
	        		 for (int i=1; i<v2.size();i++) {
	        			 b = false;
	        			 int j;
	        			 for (j=0;j<v3.size();j++) {
	        				 // Distances are held as strings, so each comparison parses both sides
	        				 // back to float.
	        				 if (Float.parseFloat((String)vdist.get(i)) < Float.parseFloat((String)v3dist.get(j))) {
	        					 if (!b) {
	        						 v3.insertElementAt(v2.get(i),j);
			        				 v3dist.insertElementAt(vdist.get(i),j);
			        				 b = true;
	        					 }
	        				 }
	        			 }
	        			 if (!b) {
	        				 v3.insertElementAt(v2.get(i),j);
	        				 v3dist.insertElementAt(vdist.get(i),j);
	        			 }
	        		 }
	        	 }
	        	 v2 = v3;
	        	 vdist = null;
	        	 v3 = null;
	        	 v3dist = null;
	         }
	         
	         Landmark [] landmarks = null;
	         
	         if (v2.size() > 0) {
	        	 sql2 = "SELECT * FROM LANDMARK WHERE gA="+v2.get(0);
	        	 for (int j=1; j < v2.size(); j++) {
          			sql2 += " OR gA=" + v2.get(j);
	        	 }

	        	 if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField == SORT_BY_DISTANCE)) {
	        		 // v2 is already in distance order, so the rows follow it.
	        		 sql2 += " ORDER BY CASE gA";
	        		 // For ids 7 and 3 in that order this adds ORDER BY CASE gA WHEN 7 THEN 0 WHEN
	        		 // 3 THEN 1 END.
	        		 for (int j=0; j < v2.size(); j++) {
	        			 sql2 += " WHEN " + v2.get(j) + " THEN " + j;
	        		 }
	        		 sql2 += " END";
	        	 }
	        	 // Name and description sort on their own column; an address field id sorts by a
	        	 // subquery on the landmark's address row, so landmarks without an address get a
	        	 // NULL key.
	        	 if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField != SORT_BY_DISTANCE)) {
	        		//   Si sortField == SORT_BY_DISTANCE sortOrder=SORT_ORDER_ASCENDING
		          	if (sortField == SORT_BY_NAME) {
		          		sql2 += " ORDER BY nombre";
		          	} else if (sortField == SORT_BY_DESCRIPTION) {
		          		sql2 += " ORDER BY descripcion";
					} else {
						for (int j=0; j<ADDRESS_INFO_ORDER.length; j++) {
							if (sortField == ADDRESS_INFO_ORDER[j]) {
								// LANDMARK only links to its address row.
								sql2 += " ORDER BY (SELECT "+ADDRESS_INFO_FIELDS[j]+
										" FROM ADDRESSINFO WHERE idAddressInfo=aInfo)";
								break;
							}
						}
					}
		          	
		          	// A sortOrder other than ascending or descending adds no keyword, which leaves
		          	// SQL's ascending default.
		          	if(sortOrder == SORT_ORDER_ASCENDING){
		          		sql2+= " ASC";
		          	}else if(sortOrder == SORT_ORDER_DESCENDING){
		          		sql2+= " DESC";
		          	}
	        	 }
		        	
				// LIMIT and OFFSET apply after the order, so rowIni counts rows of the sorted
				// list, and OFFSET is added only with a LIMIT; for maxNumberOfResults 10 and
				// rowIni 20, rows 21 to 30 are returned.
				if (maxNumberOfResults != -1) {
	          		sql2 += " LIMIT "+maxNumberOfResults;
           			if (rowIni != -1) {
	            		sql2 += " OFFSET "+rowIni;
				    }
		        }
	
	         	v1 = new Vector();
	         
	         	st = conn.createStatement();
	         	rst2 = st.executeQuery(sql2);

	         	while (rst2.next()) {
	            	Landmark l = extractLandmark(rst2);
	            	v1.addElement(l);
	         	}
	         
	         	landmarks = new Landmark[v1.size()];
	         	for (int i=0; i<v1.size(); i++) {
	            	landmarks[i] = (Landmark)(v1.get(i));
	         	}
	         
	         	return landmarks;
	         } else {
	        	 landmarks = new Landmark[0];
	        	 return landmarks;
	         }
       	} catch (SQLException e) {
	        e.printStackTrace();
	        throw new IOException ("IOError");
      	}
   }
   
   protected Enumeration getLandmarks2(String category, String name) throws IOException
   {
	   Vector landmarks = new Vector();
	   Statement st2 = null;
	   ResultSet rst2 = null;
	   String sql2 = null;
	   if (category == null) {
		   if (name == null) {
			   // Both null falls back to getLandmarks, which returns every landmark.
			   return getLandmarks();
		   } else {
			   sql2 = "SELECT * FROM LANDMARK WHERE nombre='"+escapeSql(name)+"'";
		   }
	   } else {
		   if (name == null) {
			   // The join lists LANDMARK's columns by name so that extractLandmark finds them
			   // under the same labels as with SELECT *.
			   sql2 = "SELECT L.idLandmark, L.nombre, L.descripcion, L.author, L.url, L.extraInfo, " +
			   			"L.marcatiempo, L.aInfo, L.gA FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " +
			   			"C.nombre='"+escapeSql(category)+"' AND C.idCategory=LC.idCat AND LC.idLan=L.idLandmark";
		   } else {
			   sql2 = "SELECT L.idLandmark, L.nombre, L.descripcion, L.author, L.url, L.extraInfo, " +
			   			"L.marcatiempo, L.aInfo, L.gA FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " +
			   			"C.nombre='"+escapeSql(category)+"' AND C.idCategory=LC.idCat AND LC.idLan=L.idLandmark " +
			   			"AND L.nombre='"+escapeSql(name)+"'";
		   }
	   }
       
       try {
    	   st2 = conn.createStatement();
    	   rst2 = st2.executeQuery(sql2);
       		while (rst2.next()) {
        		Landmark l = extractLandmark(rst2);
        	
		        landmarks.addElement(l);
		   }
       		return landmarks.elements();
	     } catch (SQLException e) {
	    	 e.printStackTrace();
	    	 throw new IOException ("IOError");
		 }
   }
   
   /**
    * A non-null category is first checked against getCategories, then its LAN_CAT links are
    * counted; each link stands for one landmark, since the link key is the landmark and category
    * pair.
    */
   protected int getNumberOfLandmarks2(String category)throws IOException, IllegalArgumentException,
   		LandmarkException
   {
	   boolean belong = false;
	   int numberOfLandmarks = 0;
	   Statement st = null;
	   ResultSet rst1 = null;
	   try {
		   st = conn.createStatement();
		   
		   if (category != null) {
			   Enumeration gc = getCategories();
			   while (gc.hasMoreElements()){
				   if (((String)gc.nextElement()).equals(category)){
					   belong = true;
				   }
			   }
			   
			   if (!belong) {
				   throw new IllegalArgumentException("The category does not exists.");
			   } else {
				   rst1 = st.executeQuery("SELECT COUNT(*) FROM CATEGORY C, LAN_CAT LC WHERE " +
				   		"C.nombre = '"+escapeSql(category)+"' AND C.idCategory = LC.idCat");				   
			   
				   if (rst1.next()) {
					   numberOfLandmarks = rst1.getInt(1);
				   }
			   }
		   } else {
			   rst1 = st.executeQuery("SELECT COUNT(*) FROM LANDMARK");
		       if (rst1.next()) {
		    	   numberOfLandmarks = rst1.getInt(1);
		       }
		   }
		   return numberOfLandmarks;
	   } catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
	   }
   }
  
   /**
    * Builds the same candidate query and area filter as getLandmarks2, then counts LANDMARK rows
    * whose gA is in the list. The distance sort also runs but cannot change a count, and the limit
    * and offset are not applied.
    */
   protected int getCountLandmarks2(GeographicArea areaFilter, AddressInfo addressFilter,
		   String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
		   Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
		   int sortField) throws IOException
   {
		int total = 0;
		String sql2 = "SELECT L.gA FROM CATEGORY CA, LAN_CAT LC, LANDMARK L, ADDRESSINFO A WHERE ";
	  		
		if(catFilter!=null){
			 if(catFilter.equalsIgnoreCase("")){
				 sql2=replace(sql2, " CATEGORY CA, LAN_CAT LC,", "");
			 	 sql2+=" L.idlandmark NOT IN ( SELECT LC.idlan FROM LAN_CAT LC ) AND ";
			 }else{
			 sql2 +="CA.nombre='"+escapeSql(catFilter)+"' AND CA.idCategory=LC.idCat AND LC.idLan=L.idLandmark AND ";
			 
			 }
		}else{
			sql2=replace(sql2, " CATEGORY CA, LAN_CAT LC,", "");
		}
		if (nameFilter != null){
			   sql2 += "L.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
		   }
		   if (descriptionFilter != null){
			   sql2 += "L.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
			}
		   if (authorFilter != null){
			   sql2 += "L.author LIKE '"+escapeSql(authorFilter)+"' AND ";
		   }
		   if (addressFilter != null){
			   	sql2 += "L.aInfo=A.idAddressInfo AND ";
				for (int j=0; j<ADDRESS_INFO_ORDER.length; j++){
					if(addressFilter.getField(ADDRESS_INFO_ORDER[j]) != null){
						sql2 += "A."+ADDRESS_INFO_FIELDS[j]+"='"+escapeSql(addressFilter.getField(ADDRESS_INFO_ORDER[j]))+
						     "' AND ";
					}
				}     	
		   }else{
			   	sql2=replace(sql2, ", ADDRESSINFO A", "");
		   }
		   if(sql2.lastIndexOf(" WHERE ")==sql2.length()-7){
		   		sql2=sql2.substring(0, sql2.length()-7);
		   }
		   else{
		   		if(sql2.lastIndexOf(" AND ")==sql2.length()-5){
		   			sql2=sql2.substring(0, sql2.length()-5);
		   		}
		   }
		 
	    	 try {
	    		 Statement st = conn.createStatement();
		         ResultSet rst2 = st.executeQuery(sql2);
	
		         Vector v1 = new Vector();
		         while (rst2.next()) {
		        	 v1.addElement(""+rst2.getInt(1));
		         }
		         
		         Vector v2 = new Vector();
		         
		         if (areaFilter != null && v1.size() > 0) {
			         String sql3 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, " +
			         		"COORDINATE C WHERE GA.coordinates=C.idCoordinate";
			         if (v1.size() > 0) {
			        	 sql3 += " AND (GA.idGA="+ v1.get(0);
			        	 for (int j=1; j<v1.size(); j++) {
			        		 sql3 += " OR GA.idGA=" + v1.get(j);
			        	 }
			        	 sql3 += ")";
			         }
		      
				     st = conn.createStatement();
				     rst2 = st.executeQuery(sql3);
				     
				     while (rst2.next()){
				    	 Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
					     if (areaFilter.containsCoordinates(co)){
					    	 v2.addElement(""+rst2.getInt(1));
					     }
				     }
		         } else {
		        	 v2 = v1;
		         }
		         
		         if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField == SORT_BY_DISTANCE)) {
		        	 Vector vdist = getDistances(v2, distanceFrom);
		        	 
		        	 Vector v3 = new Vector();
		        	 Vector v3dist = new Vector();
		        	 boolean b;
		        	 if (v2.size() > 0) {
		        		 v3.addElement(v2.get(0));
		        		 v3dist.addElement(vdist.get(0));
		        		 for (int i=1; i<v2.size();i++) {
		        			 b = false;
		        			 int j;
		        			 for (j=0;j<v3.size();j++) {
		        				 if (Float.parseFloat((String)vdist.get(i)) < Float.parseFloat((String)v3dist.get(j))) {
		        					 if (!b) {
		        						 v3.insertElementAt(v2.get(i),j);
				        				 v3dist.insertElementAt(vdist.get(i),j);
				        				 b = true;
		        					 }
		        				 }
		        			 }
		        			 if (!b) {
		        				 v3.insertElementAt(v2.get(i),j);
		        				 v3dist.insertElementAt(vdist.get(i),j);
		        			 }
		        		 }
		        	 }
		        	 v2 = v3;
		        	 vdist = null;
		        	 v3 = null;
		        	 v3dist = null;
		         }
		         
		         Landmark [] landmarks = null;
		         
		         if (v2.size() > 0) {
		        	 // An empty candidate list skips this query and returns the initial 0.
		        	 sql2 = "SELECT count( * ) AS cuenta FROM LANDMARK WHERE gA="+v2.get(0);
		        	 for (int j=1; j < v2.size(); j++) {
	          			sql2 += " OR gA=" + v2.get(j);
		        	 }

		        	 
			         	st = conn.createStatement();
			         	rst2 = st.executeQuery(sql2);
	
			         	while (rst2.next()) {
			            	total= rst2.getInt("cuenta");
			         	}
			         	return total;
		         } else {
		        	 return total;
		         }
	       	} catch (SQLException e) {
		        e.printStackTrace();
		        throw new IOException ("IOError");
	      	}
   }

   /**
    * Counts ROUTE rows matching the optional name and description LIKE patterns; the other
    * arguments are not read.
    */
   protected int getCountRoutes2(GeographicArea areaFilter, AddressInfo addressFilter,
		   String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
		   Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
		   int sortField) throws IOException
   {
	   
	   int total = 0;
	   String sql2 = "SELECT count( * ) AS cuenta FROM ROUTE R WHERE ";
	   
	   if (nameFilter != null){
		   sql2 += "R.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
	   }
	   if (descriptionFilter != null){
		   sql2 += "R.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
	   }
	   // With no filter the " WHERE " is cut; otherwise the last " AND " of 5 characters is cut,
	   // so a name filter alone gives SELECT count( * ) AS cuenta FROM ROUTE R WHERE R.nombre LIKE
	   // '...'.
	   if(sql2.lastIndexOf(" WHERE ")==sql2.length()-7){
	   		sql2=sql2.substring(0, sql2.length()-7);
	   }
	   else{
	   		sql2=sql2.substring(0, sql2.length()-5);
	   }
      
       try {
    	   Statement st = conn.createStatement();
         	ResultSet rst2 = st.executeQuery(sql2);

         	while (rst2.next()) {
            	total= rst2.getInt("cuenta");
         	}
         	return total;
       } catch (SQLException e) {
           e.printStackTrace();
           throw new IOException ("IOError");
       }
   }
   
   /**
    * Looks up the category id by exact name and deletes that one link for the landmark's
    * identifier; an unknown category removes nothing.
    */
   protected void removeLandmarkFromCategory2(Landmark lm,String category)
           throws IOException
   {
	   try {
		   Statement st = conn.createStatement();
	       ResultSet rst5 = st.executeQuery("SELECT idCategory FROM " +
	       		"CATEGORY WHERE nombre='"+escapeSql(category)+"'");
	       if (rst5.next()) {
	    	   st.executeUpdate("DELETE FROM LAN_CAT WHERE " +
	  	        "idLan="+lm.getIdentifier()+" AND idCat="+
	  	        rst5.getInt("idCategory"));  
	       }
	   } catch (SQLException s) {
	       s.printStackTrace();
	       throw new IOException ("IOError");
	   }
   }
   
   protected void removeLandmarkFromAllCategories2(Landmark landmark)
           throws IOException
   {
	   try {
       	Statement st =conn.createStatement();
        
        st.executeUpdate("DELETE FROM LAN_CAT WHERE idLan = " +
            landmark.getIdentifier());  
      } catch (SQLException e) {
    	  e.printStackTrace();
    	  throw new IOException ("IOError");
      }
   }
   
   /**
    * Rewrites a landmark found by identifier and author. The address row is inserted, updated or
    * unlinked; the area's accuracies and centre coordinate are updated in place; the old shape
    * rows and their coordinates are deleted and new ones written under the same area id; last the
    * text fields and a fresh timestamp from the clock are set. A landmark that is not found throws
    * LandmarkException.
    */
   protected void updateLandmark2(Landmark lm) throws LandmarkException, IOException
   {
	   try {
		   Statement st = conn.createStatement();
	    
		   ResultSet rst1 = st.executeQuery("SELECT * FROM LANDMARK WHERE idLandmark = "+
	            lm.getIdentifier() + " AND author = '"+escapeSql(lm.getAuthor())+"'");
	    
		   // Si el landmark existe lo actualizamos en la tabla landmarks
		   if (rst1.next()) {
			   if (lm.getAddressInfo()!=null) {
				   Statement st2 = null;
				   String sql2 = null;
				   // Si el landmark no tiene address en la base de datos
				   // se inserta una fila nueva en ADDRESSINFO y se enlaza
				   // con el landmark
			       if (rst1.getObject("aInfo")==null) {
			    	   st2 = conn.createStatement();
					   ResultSet rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_address");
			    	   rst2.next();
			    	   // Here the address id is written explicitly from sequence_address, and the
			    	   // same value is then stored as the landmark's aInfo link.
			    	   sql2 = "INSERT INTO ADDRESSINFO (idAddressInfo, BUILDING_FLOOR, " +
			    	   		"BUILDING_NAME, BUILDING_ROOM, BUILDING_ZONE, CITY, " +
			    	   		"COUNTRY, COUNTRY_CODE, COUNTY, CROSSING1, CROSSING2, " +
			    	   		"DISTRICT, EXTENSION, PHONE_NUMBER, POSTAL_CODE, STATE, " +
			    	   		"STREET, URL) VALUES ("+rst2.getInt(1);
			    	   
			    	   for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++){
			    		   sql2 += ","+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[i-1]));
			    	   }
			    	   
			    	   sql2 += ")";
			    	   
			    	   st2 = conn.createStatement();
			    	   st2.executeUpdate(sql2);
			    	   
			    	   st2.executeUpdate("UPDATE LANDMARK SET aInfo="+rst2.getInt(1)+
			    			   " WHERE idLandmark = "+
			    			   lm.getIdentifier() + " AND author = '"+
			    			   escapeSql(lm.getAuthor())+"'");
			       } else {
			    	   // Se actualiza el AddressInfo de la fila qu representa a
			    	   // lm en la tabla.
			    	   st2 = conn.createStatement();
			    	   // The stored address keeps its id; every column is overwritten, so a field
			    	   // that is now null becomes SQL NULL.
			    	   sql2 = "UPDATE ADDRESSINFO SET " +
			    	   		"BUILDING_FLOOR="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[0]))+"," +
			    	   		" BUILDING_NAME="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[1]))+"," +
			    	   		" BUILDING_ROOM="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[2]))+"," +
			    	   		" BUILDING_ZONE="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[3]))+"," +
			    	   		" CITY="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[4]))+"," +
			    	   		" COUNTRY="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[5]))+"," +
			    	   		" COUNTRY_CODE="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[6]))+"," +
			    	   		" COUNTY="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[7]))+"," +
			    	   		" CROSSING1="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[8]))+"," +
			    	   		" CROSSING2="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[9]))+"," +
			    	   		" DISTRICT="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[10]))+"," +
			    	   		" EXTENSION="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[11]))+"," +
			    	   		" PHONE_NUMBER="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[12]))+"," +
			    	   		" POSTAL_CODE="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[13]))+"," +
			    	   		" STATE="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[14]))+"," +
			    	   		" STREET="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[15]))+"," +
			    	   		" URL="+sqlText(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[16])) +
			    	   		" WHERE idAddressInfo = "+rst1.getInt("aInfo");
			    	   
			    	   st2.executeUpdate(sql2);
			       }
			       
			   } else {
				   // A landmark that no longer has an address only has its link set to NULL; the
				   // ADDRESSINFO row itself is not deleted.
				   if (rst1.getObject("aInfo")!=null) {
					   Statement st2 = conn.createStatement();
					   String sql_aux = "UPDATE LANDMARK SET aInfo=NULL WHERE " +
					     		"idLandmark = "+
					   			lm.getIdentifier() + " AND author = '"+
					   			escapeSql(lm.getAuthor())+"'";
					   
					   st2.executeUpdate(sql_aux);
				   }
			   }
			   
			   // Se actualiza la geografia del landmark
			   if (lm.getGeographicArea()==null) {
					throw new SecurityException("This should never happend");
				} else {
					Statement st3 = null;
					ResultSet rst3 = null;
					int gA = rst1.getInt("gA");
					st3 = conn.createStatement();
					// A NaN accuracy leaves the stored column as it was; only non-NaN values are
					// written, so a cleared accuracy is not removed.
					if (Float.isNaN(lm.getQualifiedCoordinates().getHorizontalAccuracy())){
						if (!Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())){
							st3.executeUpdate("UPDATE GEOGRAPHICAREA SET vAccuracy=" +
									lm.getQualifiedCoordinates().getVerticalAccuracy()+
									" WHERE idGA="+gA);
						}
					} else {
						if (Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())){
							st3.executeUpdate("UPDATE GEOGRAPHICAREA SET hAccuracy=" +
									lm.getQualifiedCoordinates().getHorizontalAccuracy()+
									" WHERE idGA="+gA);
						} else{
							st3.executeUpdate("UPDATE GEOGRAPHICAREA SET hAccuracy=" +
									lm.getQualifiedCoordinates().getHorizontalAccuracy()+
									", vAccuracy="+lm.getQualifiedCoordinates().getVerticalAccuracy()+
									" WHERE idGA="+gA);
						}
					}
					
					st3 = conn.createStatement();
					// The centre coordinate row is updated in place and keeps its id; a NaN
					// altitude leaves the stored altitude as it was.
					rst3 = st3.executeQuery("SELECT coordinates FROM GEOGRAPHICAREA WHERE idGA="+gA);
					rst3.next();
					
					if (Float.isNaN(lm.getQualifiedCoordinates().getAltitude())){
						st3.executeUpdate("UPDATE COORDINATE SET latitude="+
								lm.getQualifiedCoordinates().getLatitude()+
								", longitude="+lm.getQualifiedCoordinates().getLongitude()+
								" WHERE idCoordinate="+rst3.getInt("coordinates"));
					} else{
						st3.executeUpdate("UPDATE COORDINATE SET latitude="+
								lm.getQualifiedCoordinates().getLatitude()+
								", longitude="+lm.getQualifiedCoordinates().getLongitude()+
								", altitude="+lm.getQualifiedCoordinates().getAltitude()+
								" WHERE idCoordinate="+rst3.getInt("coordinates"));
					}
					
					String sql3 = "SELECT lowerRightCorner, upperLeftCorner FROM RECTANGLEGEOGRAPHICAREA " +
							"WHERE idRGA="+gA;
					
					// The rectangle corners are read on a separate statement before the rectangle
					// row is deleted, because the corner coordinates can only be deleted once
					// nothing references them.
					Statement st4 = conn.createStatement();
					rst3 = st4.executeQuery(sql3);
					
					// Sea cual sea la Area siempre se borra la geografia.

					st3.executeUpdate("DELETE FROM RECTANGLEGEOGRAPHICAREA WHERE idRGA="+gA);
					
					if (rst3.next()){
						sql3 = "DELETE FROM COORDINATE WHERE idCoordinate="+
							rst3.getInt("lowerRightCorner")+" OR idCoordinate="+
							rst3.getInt("upperLeftCorner");
						
						st3.executeUpdate(sql3);
					}
					
					// All three shape tables are cleared whatever the new shape is, since the
					// stored shape may be of a different type.
					st3.executeUpdate("DELETE FROM CIRCLEGEOGRAPHICAREA WHERE idCGA="+gA);
					sql3 = "SELECT coordinate FROM POLYGONGEOGRAPHICAREA " +
					"WHERE idPGA="+gA;
					// The polygon's coordinate ids are read before its rows are deleted, and each
					// coordinate is deleted afterwards, for the same reference reason.
					rst3 = st4.executeQuery(sql3);
			
					st3.executeUpdate("DELETE FROM POLYGONGEOGRAPHICAREA WHERE idPGA="+gA);
					
					while (rst3.next()){
						st3.executeUpdate("DELETE FROM COORDINATE WHERE idCoordinate="+
							rst3.getInt("coordinate"));
					}
					st4.close();
					
					// The new shape is written as in addOrUpdateLandmark but reuses the existing
					// area id gA, so the LANDMARK row's link stays valid.
					if (lm.getGeographicArea() instanceof RectangleGeographicArea){
						RectangleGeographicArea rga = (RectangleGeographicArea)lm.getGeographicArea();
						Coordinates[] c = rga.getCoordinates();																
						st3 = conn.createStatement();
						rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
						rst3.next();
						int lRC = rst3.getInt(1);
						rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
						rst3.next();
						int lLC = rst3.getInt(1);
						st3 = conn.createStatement();
						if (Float.isNaN(c[0].getAltitude())){
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+
									c[0].getLongitude()+")");
						} else{
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude, altitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+
									c[0].getLongitude()+", "+c[0].getAltitude()+")");
						}
						if (Float.isNaN(c[1].getAltitude())){
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+
									c[1].getLongitude()+")");
						} else{
							st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
									"longitude, altitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+
									c[1].getLongitude()+", "+c[1].getAltitude()+")");
						}											
						
						st3.executeUpdate("INSERT INTO RECTANGLEGEOGRAPHICAREA (idRGA, lowerRightCorner, upperLeftCorner) VALUES (" +
								gA+", "+lRC+", "+lLC+")");
					} else if (lm.getGeographicArea() instanceof CircleGeographicArea){
						CircleGeographicArea cga = (CircleGeographicArea)lm.getGeographicArea();
						st3 = conn.createStatement();
						
						st3.executeUpdate("INSERT INTO CIRCLEGEOGRAPHICAREA (idCGA, radius) VALUES (" +
							gA+", "+cga.getRadius()+")");
					} else if (lm.getGeographicArea() instanceof PolygonGeographicArea){
						st3 = conn.createStatement();
						PolygonGeographicArea pga = (PolygonGeographicArea)lm.getGeographicArea();
						Coordinates[] c = pga.getCoordinates();
						for (int j=0; j<c.length; j++){
							st3 = conn.createStatement();
							rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
							rst3.next();
							int co = rst3.getInt(1);
							if (Float.isNaN(c[j].getAltitude())){
								st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
										"longitude) VALUES ("+co+", "+c[j].getLatitude()+", "+
										c[j].getLongitude()+")");
							} else{
								st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, " +
										"longitude, altitude) VALUES ("+co+", "+c[j].getLatitude()+", "+
										c[j].getLongitude()+", "+c[j].getAltitude()+")");
							}
							
							st3.executeUpdate("INSERT INTO POLYGONGEOGRAPHICAREA (idPGA, pos, coordinate) VALUES ("+
									gA+", "+j+", "+co+")");
						}
					} else {
						throw new SecurityException("This should never happend");
					}
				}
			   // The stored timestamp becomes the current time rather than the object's own
			   // timestamp, so the object no longer matches the stored marcatiempo.
			   Date utilDate = new Date();
		       long ts = utilDate.getTime();
			   // Se actualiza el valor de los demas campos en la tabla LANDMARK.
			   st = conn.createStatement();
			   st.executeUpdate("UPDATE LANDMARK SET nombre='"+escapeSql(lm.getName())+"' ," +
			   		" descripcion="+sqlText(lm.getDescription()) +
			   		", url="+sqlText(lm.getURL())+", extraInfo="+sqlText(lm.getExtraInfo())+", " +
			   		"marcatiempo="+ts+" WHERE idLandmark = "+
			   	    lm.getIdentifier() + " AND author = '"+escapeSql(lm.getAuthor())+"'");
		   } else {
			   throw new LandmarkException ("The landmark passed does not belong to " +
			   	"this landmark store.");
		   }
	   } catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
	   }
   }
   
   /**
    * Updates by exact old name. LAN_CAT links refer to the category id, so they survive the
    * rename.
    */
   protected void renameCategory2(String oldCategoryName, String newCategoryName) throws IOException
   {
	   try {
		   Statement st2 = conn.createStatement();
		   st2.executeUpdate("UPDATE CATEGORY SET nombre='"+escapeSql(newCategoryName)+
				   "' WHERE nombre = '"+escapeSql(oldCategoryName)+"'");  
	   } catch (SQLException e) {
		   e.printStackTrace();
		   throw new IOException ("IOERROR");
	   }
   }

   /**
    * Looks up the path by name, deletes the registry row by that path, and returns the path;
    * returns null when the name is not registered. The registry is shut down on both paths.
    */
   protected static String removeLandmarkStoreApp2(String storeName) throws IOException
   {
	   // Se borra el registro en la tabla landmarkstores de ls
	   // de la Landmark Store que se le pase por parametro
       Connection conn2=null;
       Statement st2= null;
       ResultSet rst2 = null;
       
       try {
    	   String path = System.getProperty("user.home");
           conn2 = DriverManager.getConnection ("jdbc:hsqldb:file:"
               + path + sepC +"ls");
           st2= conn2.createStatement();
           rst2=st2.executeQuery("SELECT url FROM landmarkstores WHERE " +
        		"nombre = '"+escapeSql(storeName)+"'");
           String url2;
           if(rst2.next()){
               url2=rst2.getString("url");
               
               st2.executeUpdate("DELETE FROM landmarkstores WHERE url = '"+escapeSql(url2)+"'");
               
               rst2.close();
               st2.executeUpdate("SHUTDOWN");
               st2.close();
               conn2.close();
                  	            	
               return url2;  
          } else {
        	  rst2.close();
        	  st2.executeUpdate("SHUTDOWN");
        	  st2.close();
        	  conn2.close();
        	  return null;
          }
       } catch (SQLException e) {
           e.printStackTrace();
           throw new IOException ("IOError");
       }
   }
   
   /**
    * True only when the registry row's authm equals AUTHMODE_PRIVATE; null and unregistered names
    * give false. It closes the connection without a SHUTDOWN.
    */
   private static boolean isLandmarkStorePrivate(String storeName) throws IOException
   {
	   if (storeName == null) {
		   return false;
	   }
      
	   try {
		   String path = System.getProperty("user.home");
           Connection conn2 = DriverManager.getConnection ("jdbc:hsqldb:file:"
               + path + sepC +"ls");
           Statement st2 = conn2.createStatement();
           ResultSet rst2 = st2.executeQuery("SELECT authm FROM landmarkstores " +
           		"WHERE nombre = '"+escapeSql(storeName)+"'");
           if (rst2.next()) {
        	   if(rst2.getInt("authm") == AUTHMODE_PRIVATE){
        		   rst2.close();
        		   st2.close();
        		   conn2.close();
        		   return true;
        	   } else {
        		   rst2.close();
        		   st2.close();
        		   conn2.close();
        		   return false;
        	   }
           } else {
        	   rst2.close();
        	   st2.close();
        	   conn2.close();
        	   return false;
           }
	   } catch (SQLException e) {
		   e.printStackTrace();
		   throw new IOException ("IOError");
	   }
   }

	/**
	 * A null route throws IllegalArgumentException, names over 32 characters are refused, and a
	 * long description is cut in the caller's object. The route's landmarks are checked and cut in
	 * addRoute2.
	 */
	public void addRoute(Route route) throws IOException, LandmarkException {

		if (route==null) {
			throw new IllegalArgumentException ("The route passed is null.");
		}

		if (route.getName().length()>STORE_NAME_MAX_CHARS){
			throw new IllegalArgumentException ("The route has a longer name field than 32.");
		}
		
		String s = null;
    	
		s = route.getDescription();
		if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
			s = s.substring (0,STORE_NAME_MAX_CHARS);
			route.setDescription(s);
		}
		
		addRoute2(route);
	}
	
	/**
	 * A route with identifier -1 gets a new id from sequence_route; any other id first deletes the
	 * stored route, whose ROU_LAN rows cascade, and inserts it again under the same id. Each
	 * landmark of the geometry is cut as truncate does, stored or reused through
	 * addOrUpdateLandmark, and linked at its index. A landmark name over 32 throws after the route
	 * row and the earlier landmarks have been written.
	 */
	protected void addRoute2(Route route) throws IOException, LandmarkException {

		String name = route.getName();
		String desc = route.getDescription();
		int idRoute = route.getIdentifier(); 
		
		Statement st2 = null;
		ResultSet rst2 = null;
		
		try {
		
			st2 = conn.createStatement();
						
			if(idRoute == -1) {
				rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_route");
    			rst2.next();
    			idRoute = rst2.getInt(1);
			} else {
				st2.executeUpdate("DELETE FROM ROUTE WHERE idRoute = '"+ idRoute +"'");
			}
			
			if (desc == null) {
				st2.executeUpdate("INSERT INTO ROUTE (idRoute, nombre) VALUES (" +
						idRoute + ", '"+escapeSql(name)+"')");
			} else {
				st2.executeUpdate("INSERT INTO ROUTE (idRoute, nombre, descripcion) VALUES (" +
							idRoute + ", '"+escapeSql(name)+"', '"+escapeSql(desc)+"')");
			}
			
			Landmark [] landmarks = route.getGeometry();
			
			for (int i=0; i < landmarks.length; i++) {
				if (landmarks[i].getName().length()>STORE_NAME_MAX_CHARS){
					throw new IllegalArgumentException ("The landmark has a longer name field than 32.");
				}
				
				long ts_old = landmarks[i].getTimestamp();
				
				String s = null;
		    	
				s = landmarks[i].getDescription();
				if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
					s = s.substring (0,STORE_NAME_MAX_CHARS);
					landmarks[i].setDescription (s);
				}

				s = landmarks[i].getAuthor();
				if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
					s = s.substring (0,STORE_NAME_MAX_CHARS);
					landmarks[i].setAuthor (s);
				}

				s = landmarks[i].getURL();
				if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
					s = s.substring (0,STORE_NAME_MAX_CHARS);
					landmarks[i].setURL (s);
				}

				s = landmarks[i].getExtraInfo();
				if (s!=null && s.length()>STORE_NAME_MAX_CHARS){
					s = s.substring (0,STORE_NAME_MAX_CHARS);
					landmarks[i].setExtraInfo (s);
				}
				
				AddressInfo aux = null;
				if (landmarks[i].getAddressInfo() != null) {
					aux = landmarks[i].getAddressInfo();
					// Ids 1 to 17 are all the address fields, as in truncate.
					for (int j = 1; j <= ADDRESS_INFO_ORDER.length; j++ ) {
						String s2 = aux.getField(j);
						if (s2!=null && s2.length()>STORE_NAME_MAX_CHARS){
							s2 = s2.substring (0,STORE_NAME_MAX_CHARS);
							aux.setField(j,s2);
						}
					}
				}
				landmarks[i].setAddressInfo (aux);

				landmarks[i].setTimestamp (ts_old);
				
				int idL = addOrUpdateLandmark(landmarks[i]);
				
				// pos is the index in the geometry, which getRoute2 uses to put the landmarks back
				// in order; a landmark that appears twice gets two rows with different pos.
				st2.executeUpdate("INSERT INTO ROU_LAN (idRou, idLan, pos) VALUES (" +
						idRoute + ", " + idL + ", " + i +	")");
			}			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
		}
	}
	
	/**
	 * Names of all routes in query order; an SQL error is printed and the names read so far are
	 * returned.
	 */
	public Vector getRoutesNames() {
		return getRoutesNames2();
	}
	
	protected Vector getRoutesNames2() {

		Vector v = new Vector();

		Statement st2 = null;
		ResultSet rst2 = null;

		try {

			st2 = conn.createStatement();
			rst2 = st2.executeQuery("SELECT nombre FROM ROUTE");

			while (rst2.next()) {
				v.add(rst2.getString("nombre"));
			}
			return v;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return v;
	}
	
	/**
	 * Route ids are returned as strings; an SQL error is printed and the ids read so far are
	 * returned.
	 */
	public Vector getRoutesIds() {
		return getRoutesIds2();
	}

	protected Vector getRoutesIds2() {

		Vector v = new Vector();

		Statement st2 = null;
		ResultSet rst2 = null;

		try {

			st2 = conn.createStatement();
			rst2 = st2.executeQuery("SELECT idRoute FROM ROUTE");

			while (rst2.next()) {
				v.add(rst2.getString("idRoute"));
			}

			return v;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return v;
	}
	
	public Route getRoute (int identifier) {
		return getRoute2(identifier);
	}

	/**
	 * Reads the route row, then its ROU_LAN links ordered by pos, and builds each landmark with
	 * extractLandmark from its LANDMARK row, found by id alone. Returns null when no route has the
	 * id or when an SQL error occurs.
	 */
	protected Route getRoute2(int identifier) {

		Statement st2 = null;
		ResultSet rst2 = null;

		try {

			st2 = conn.createStatement();	
			rst2 = st2.executeQuery("SELECT * FROM ROUTE WHERE idRoute='"
					+ identifier + "'");
			String name = null;
			String desc = null;
			int id = -1;

			if (rst2.next()) {

				if (rst2.getObject("nombre") != null) {
					name = rst2.getString("nombre");
				}
				if (rst2.getObject("descripcion") != null) {
					desc = rst2.getString("descripcion");
				}
				if (rst2.getObject("idRoute") != null) {
					id = Integer.parseInt(rst2.getString("idRoute"));
				}
			} else {
				return null;
			}

			rst2 = st2.executeQuery("SELECT RL.idLan, RL.pos FROM ROUTE R, ROU_LAN RL"
					+ " WHERE R.idRoute='"
					+ identifier
					+ "' AND R.idRoute=RL.idRou order by pos");

			Vector v = new Vector();

			while (rst2.next()) {
				Statement st3 = conn.createStatement();
				ResultSet rst3 = st3
						.executeQuery("SELECT * FROM LANDMARK WHERE idLandmark="
								+ rst2.getInt(1));
				rst3.next();
				Landmark l = extractLandmark(rst3);
				// add(index, element) places each landmark at its pos. Rows arrive sorted by pos,
				// so positions 0, 1, 2 fill the vector in turn; a gap in the positions would make
				// the index exceed the size and throw, which addRoute2 and deleteWaypointOfRoute2
				// avoid by keeping positions contiguous.
				v.add(rst2.getInt(2), l);
			}

			Landmark[] lms = new Landmark[v.size()];

			for (int i = 0; i < v.size(); i++) {
				lms[i] = (Landmark) v.get(i);
			}

			Route r = new Route(name, desc, id, lms);

			return r;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * -1 is refused. Any other id, with its author, gives the ids of the routes that contain that
	 * landmark, as strings, once for each ROU_LAN row.
	 */
	public Vector getRoutesOfLandmark (int id, String author) throws IllegalArgumentException{
		
		if (id == -1) {
			throw new IllegalArgumentException ("The identifier must not be -1.");
		}
		
		return getRoutesOfLandmark2(id, author);
	}

	protected Vector getRoutesOfLandmark2(int id, String author) {

		Vector vroutes = new Vector();
		Statement st = null;
		ResultSet rst = null;

		try {
			st = conn.createStatement();
			rst = st.executeQuery("SELECT r.idRoute FROM rou_lan rl, landmark l, route r " +
					"WHERE l.idlandmark = '" + id + "' and l.author = '" + escapeSql(author) +
					"' and rl.idlan = l.idlandmark and rl.idrou = r.idroute");

			while (rst.next()) {
				vroutes.add(rst.getString("idRoute"));
			}

			st.close();
			rst.close();

			return vroutes;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return vroutes;
	}
	
	/**
	 * Deletes by name, so in a store whose ROUTE table allows repeated names every route with that
	 * name goes; their ROU_LAN rows cascade. SQL errors are printed, not thrown.
	 */
	public void deleteRoute(String name) {
		deleteRoute2(name);
	}

	protected void deleteRoute2(String name) {

		Statement st2 = null;
		ResultSet rst2 = null;

		try {

			st2 = conn.createStatement();
			st2.executeUpdate("DELETE FROM ROUTE WHERE nombre = '"+ escapeSql(name) +"'");			

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean deleteWaypointOfRoute(int idRoute, int idLandmark) {
		boolean success = deleteWaypointOfRoute2(idRoute, idLandmark);
		return success;
	}

	/**
	 * Removes a landmark from a route only while the route has more than two links, then shifts
	 * the positions after it down by one so they stay contiguous; for positions 0 to 3 and the
	 * landmark at 1, positions 2 and 3 become 1 and 2. Returns true on success, false when too few
	 * links are left or an SQL error occurs.
	 */
	protected boolean deleteWaypointOfRoute2(int idRoute, int idLandmark) {

		Statement st2 = null;
		ResultSet rst2 = null;
		String lands = "";
		boolean success = false;
		
		try {
			
			st2 = conn.createStatement();
			rst2 = st2.executeQuery("SELECT COUNT(*) FROM ROU_LAN WHERE idrou = '"+ idRoute +"'");
			if (rst2.next()) {
				lands = rst2.getString(1);
			}
			
			// More than two links means the route still holds at least two landmarks after the
			// removal.
			if (Integer.parseInt(lands) > 2) {

				Statement st3 = conn.createStatement();
				// A landmark that is not in the route has no row here, so reading its pos fails
				// and the call ends with false.
				ResultSet rst3 = st3.executeQuery("SELECT pos FROM rou_lan WHERE idrou='"
						+ idRoute + "' AND idlan='" + idLandmark + "' ");
				rst3.next();
				st2.executeUpdate("DELETE FROM ROU_LAN WHERE idrou = '" + idRoute
						+ "' and idlan = '" + idLandmark + "'");
				String query2 = "UPDATE rou_lan SET pos = pos -1 WHERE idrou='" + idRoute
						+ "' AND  pos >" + rst3.getInt(1);
				st2.executeUpdate(query2);
				st2.executeUpdate("COMMIT");
				success = true;
			} else {
				System.out
						.println("The geometry can't has less than 2 elements");
			}

			st2.close();
			rst2.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Checks its arguments as getLandmarks does; getRoutes2 then uses only the name and
	 * description filters, the sort and the limit.
	 */
	public Route[] getRoutes(GeographicArea areaFilter, AddressInfo addressFilter,
			String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
			int sortField)
			throws IllegalArgumentException, IOException {
		boolean belongAddressInfo = false;
		
		if (sorting) {
			if ((sortOrder==SORT_ORDER_ASCENDING)||(sortOrder==SORT_ORDER_DESCENDING)||
					(sortOrder==SORT_ORDER_NO_SORTING)){
			} else {
				throw new IllegalArgumentException("sortOrder passed invalid.");
			}

			if ((sortField==SORT_BY_NAME)||(sortField==SORT_BY_DESCRIPTION)||
					(sortField==SORT_BY_DISTANCE)){
				belongAddressInfo = true;
			} else {
				for (int i = 0; i < ADDRESS_INFO_ORDER.length; i++) {
					if (sortField == ADDRESS_INFO_ORDER[i]) {
						belongAddressInfo = true;
					}
				}
			}
			if (!belongAddressInfo) {
				throw new IllegalArgumentException(
						"some sort field passed invalid.");
			}
		}
		
		if ((maxNumberOfResults==0)||(maxNumberOfResults<-1)){
			throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
		}
	
		if ((sortField==SORT_BY_DISTANCE)&&(distanceFrom==null)){
			throw new IllegalArgumentException("distanceFrom passed is null.");
		}

		return getRoutes2(areaFilter, addressFilter, nameFilter, descriptionFilter,
				authorFilter, catFilter, distanceFrom, maxNumberOfResults, rowIni, sortOrder,
				sortField);
	}
	
	/**
	 * Builds a ROUTE query from the name and description LIKE filters, an ORDER BY for name or
	 * description, and a LIMIT and OFFSET, then loads each matching route in full through
	 * getRoute.
	 */
	protected Route[] getRoutes2(GeographicArea areaFilter, AddressInfo addressFilter,
			String nameFilter, String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int rowIni, int sortOrder,
			int sortField) throws IOException {
		
		String sql2 = "SELECT * FROM ROUTE R WHERE ";
		   
		   if (nameFilter != null){
			   sql2 += "R.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
		   }
		   if (descriptionFilter != null){
			   sql2 += "R.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
		   }
		   // With no filter the " WHERE " is cut; otherwise the trailing " AND " is cut, as in
		   // getCountRoutes2.
		   if(sql2.lastIndexOf(" WHERE ")==sql2.length()-7){
		   		sql2=sql2.substring(0, sql2.length()-7);
		   }
		   else{
		   		sql2=sql2.substring(0, sql2.length()-5);
		   }
		   
		   if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField != SORT_BY_DISTANCE)) {
       		//   Si sortField == SORT_BY_DISTANCE sortOrder=SORT_ORDER_ASCENDING
	          	if (sortField == SORT_BY_NAME) {
	          		sql2 += " ORDER BY nombre";
	          	} else if (sortField == SORT_BY_DESCRIPTION) {
	          		sql2 += " ORDER BY descripcion";
				} else {
					for (int j=0; j<ADDRESS_INFO_ORDER.length; j++) {
						if (sortField == ADDRESS_INFO_ORDER[j]) {
							// Routes have no address: they stay in their stored order.
							sql2 += " ORDER BY idRoute";
							break;
						}
					}
				}
	          	
	          	if(sortOrder == SORT_ORDER_ASCENDING){
	          		sql2+= " ASC";
	          	}else if(sortOrder == SORT_ORDER_DESCENDING){
	          		sql2+= " DESC";
	          	}
       	 	}
   	        	
			// As for landmarks, OFFSET is added only together with a LIMIT, and -1 for either
			// value leaves it out.
			if (maxNumberOfResults != -1) {
         		sql2 += " LIMIT "+maxNumberOfResults;
      			if (rowIni != -1) {
	        		sql2 += " OFFSET "+rowIni;
			    }
	        }
   
		try {
			Statement st = conn.createStatement();
			ResultSet rst2 = st.executeQuery(sql2);

			Vector v1 = new Vector();
			Route [] routes = null;

			while (rst2.next()) {
				// One getRoute call per row, each running its own queries; a route that fails to
				// load puts null into the array.
				Route r = getRoute(Integer.parseInt(rst2.getString("idRoute")));
				v1.addElement(r);
			}

			routes = new Route[v1.size()];
			for (int i=0; i<v1.size(); i++) {
				routes[i] = (Route)(v1.get(i));
			}

			return routes;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
}
