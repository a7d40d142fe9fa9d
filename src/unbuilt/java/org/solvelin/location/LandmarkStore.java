package org.solvelin.location;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * A LandmarkStore object represents a storage location for Landmark
 * objects, kept in an HSQLDB database. Landmarks that are kept in
 * LandmarkStores are grouped into their corresponding Categories. A
 * landmark can belong to one or more categories, or no category at all.
 * <p>The LandmarkStore class defines a set of methods which allows the
 * creation, deletion, reading and update of landmark, category and
 * route information.
 * <p>The names of the existing landmark stores are registered in the
 * <em>ls</em> database of the user's home directory.
 */

public class LandmarkStore {
	
	// VARIABLES
	
	 /** AddressInfo field ids in the column order of the ADDRESSINFO table. */
	private static final int ADDRESS_INFO_ORDER[] = {
		11, // BUILDING_FLOOR
		10, // BUILDING_NAME
		12, // BUILDING_ROOM
		13, // BUILDING_ZONE
		4,  // CITY
		7,  // COUNTRY
		8,  // COUNTRY_CODE
		5,  // COUNTY
		14, // CROSSING1
		15, // CROSSING2
		9,  // DISTRICT
		1,  // EXTENSION
		17, // PHONE_NUMBER
		3,  // POSTAL_CODE
		6,  // STATE
		2,  // STREET
		16  // URL
	};
	
	/**
	 * Column names of ADDRESSINFO, index for index with ADDRESS_INFO_ORDER. Index j holds the
	 * column that stores AddressInfo field ADDRESS_INFO_ORDER[j], e.g. index 4 is CITY, field id
	 * 4. Both arrays must follow the column order of CREATE TABLE ADDRESSINFO, because the INSERT,
	 * the UPDATE and extractLandmark bind or read columns by position. ADDRESS_INFO_ORDER holds
	 * each id from 1 to 17 exactly once, so loops over 1..17 cover every field.
	 */
	private static final String ADDRESS_INFO_FIELDS[] = {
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
	
    /** Separator character for directories or drives on the file
     *  system respectively. It is system dependent. */
    private static char sepC = File.separatorChar;

	/** Constant indicating the max chars for LandmarkStore's name. */
	private static final  int STORE_NAME_MAX_CHARS = 32;
	
	/** Constant indicating the name of the global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String ACCOMMODATION = "Alojamientos";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String BUSINESS = "Negocios";

  /** Constant indicating the name of the global category of
     * this localization.
     * @see getCategoryDisplayName(String category, String loc)
     */
  public static final String COMMUNICATION = "Comunicacion";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String EDUCATIONAL_INSTITUTE = "Institutos";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String ENTERTAINMENT = "Entretenimiento";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String FOOD_AND_BERERAGE = "Restaurantes";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String GEOGRAPHICAL_AREA = "Areas Geograficas";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String OUTDOOR_ACTIVITIES = "Actividades";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String PEOPLE = "Gente";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String PUBLIC_SERVICE = "Servicios Publicos";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String RELIGIOUS_PLACES = "Iglesias";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String SHOPPING = "Centros Comerciales";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String SIGHTSEEING = "Miradores";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String SPORTS = "Deportes";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String TRANSPORT = "Trasporte Publico";

  /** Constant indicating the name of a global category of
	 * this localization.
	 * @see getCategoryDisplayName(String category, String loc)
	 */
  public static final String USER_LOCATION = "Localizacion";

  /** Constant indicating that the entire LandmarkStore is public. */
  public static final int AUTHMODE_PUBLIC = 1;

  /** Constant indicating that the entire LandmarkStore is private. */
  public static final int AUTHMODE_PRIVATE = 8;

  /** Constant indicating that the sortOrder parameter of the 
   * LandmarkStore's getLandmarks(GeographicArea, AddressInfo, String,
   * String, String, String, Coordinates, int, int, int)
   * method should be in ascending order. */
  public static final int SORT_ORDER_ASCENDING = 100;

  /** Constant indicating that the sortOrder parameter of the
   * LandmarkStore's getLandmarks(GeographicArea, AddressInfo, String,
   * String, String, String, Coordinates, int, int, int)
   * method should be in descending order. */
  public static final int SORT_ORDER_DESCENDING = 101;

  /** Constant indicating that the sortOrder parameter of the
   * LandmarkStore's getLandmarks(GeographicArea, AddressInfo, String,
   * String, String, String, Coordinates, int, int, int)
   * means no order at all. */
  public static final int SORT_ORDER_NO_SORTING = 102;
  
  /** Constant indicating that LandmarkStores in this Location supports
   * sorting, via the 
   * {@link LandmarkStore#getLandmarks(GeographicArea, AddressInfo, String, 
   * String, String, String, Coordinates, int, int, int)}
   * method.
   * @see LandmarkStore#getLandmarks(GeographicArea, AddressInfo, String, 
   * String, String, String, Coordinates, int, int, int)
   */
  public static final int SORTING_SUPPORTED = 64;

  /** Constant indicating sorting by the landmark name.
   */
  public static final int SORT_BY_NAME = 50;

  /** Constant indicating sorting by the landmark description.
   */
  public static final int SORT_BY_DESCRIPTION = 51;

  /** Constant indicating sorting by the distance from a given point.
   */
  public static final int SORT_BY_DISTANCE = 52;

  /** Constant indicating that LandmarkStores in this Location implementation
    * allow wildcards.
	*/
  public static final int WILDCARDS_SUPPORTED  = 32;

  /** Constant indicating that LandmarkStores in this Location implementation
	* allow the management (creation, renaming and deletion) of categories.
	*/
  public static final int CATEGORY_MANAGEMENT_SUPPORTED = 2;

  /** Constant indicating that LandmarkStores in this Location implementation
	* are READ_ONLY
	*/
  public static final int IS_READ_ONLY = 1;

  /** Constant indicating that LandmarkStores in this Location implementation
    * are REMOTE
	*/
  public static final int IS_REMOTE = 16;

  /** Constant indicating that LandmarkStores in this Location
   * implementation  has support for adding and removing listeners
   *{@link  LandmarkStoreListener  LandmarkStoreListener }s
   * @see #addLandmarkStoreListener(LandmarkStoreListener)
   * @see #removeLandmarkStoreListener(LandmarkStoreListener)
   */
  public static final int LANDMARKSTORE_LISTENER_SUPPORTED = 4;

  // atributos de la clase
  private boolean authmode;  
  /**
   * Set once by the constructor from the registry values; sorting gates the checks in
   * getLandmarks.
   */
  private boolean sorting;  
  private boolean wildcards;  
  private boolean category_management;  
  private boolean read_only;  
  private boolean remote;  
  private boolean listener_supported;

  /**
   * Opened by the constructor and used by every instance method until closeLS shuts the database
   * down.
   */
  private Connection conn = null;
  private Vector change_events_listeners;
  
  
  // METHODS


/**
 * This method creates a new LandmarkStore with the given name and
 * the authmode PUBLIC. It is equivalent to invoking
 * <em>createLandmarkStore(urlStoreName, LandmarkStore.AUTHMODE_PUBLIC)</em>,
 * except that it also loads the JDBC driver.
 * 
 * @param urlStoreName
 *            the path of the database file of the new Landmark Store.
 *            Its last path component is used as the store name and
 *            must not be longer than 32 characters.
 *
 * @exception   NullPointerException
 *                Thrown if urlStoreName is null or ends with the path separator.
 *                Creating default stores is not allowed.
 * @exception IllegalArgumentException
 *				Thrown if the store name is too long, contains some unicode character
 *				the LandmarkStores implementation does not support, or already exists. 
 * @exception SecurityException
 *                Thrown if the JDBC driver can not be loaded.
 * @exception IOException
 *                Thrown if there is an I/O error associated with the
 *                creation of the Landmark Store.
 * @exception LandmarkException
 *                Thrown if it is not possible to create a Landmark Store with
 *                <CODE>urlStoreName</CODE>.
 *
 * @see LandmarkStore#getInstance
 * @see LandmarkStore#AUTHMODE_PUBLIC
 * @see LandmarkStore#AUTHMODE_PRIVATE
 **/
  public static void createLandmarkStore(String urlStoreName)  
          throws NullPointerException, IllegalArgumentException, IOException, LandmarkException, SecurityException
    	{
    		if (urlStoreName == null)  throw new NullPointerException ("Not allowed to create default stores.");
    		// An empty urlStoreName reaches charAt(-1) and throws StringIndexOutOfBoundsException.
    		// A trailing separator means the path has no last component to use as a name.
    		if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) throw new NullPointerException ("Not allowed to create default stores.");
    		// lastIndexOf gives -1 when there is no separator, so substring(0) keeps the whole
    		// string as the name. For example, "/home/u/parks" gives "parks".
    		int ch = urlStoreName.lastIndexOf(sepC);
    		String StoreName = urlStoreName.substring(ch+1);
    		// 32 characters matches the VARCHAR(32) name columns of the store's tables.
    		if (StoreName.length() > STORE_NAME_MAX_CHARS) throw new IllegalArgumentException ("LocationStore name too long.");
			for (int i = 0; i < StoreName.length(); i++)
    		{
    			// The name becomes part of file names, so characters rejected by
    			// isUnsupportedUnicode are refused before anything is written.
    			if (isUnsupportedUnicode(StoreName.charAt(i)))
    				throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
    		}
    		// The JDBC driver must be loaded before addLandmarkStoreApp opens the registry through
    		// DriverManager.
    		chargeJDBCDriver();
    		addLandmarkStoreApp(urlStoreName,AUTHMODE_PUBLIC ,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,
    			       CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    		// The registry entry is written before the database is created.
    		try {
    			createNoDefaultLandmarkStore(urlStoreName);
    		} catch(IOException e) {
    			removeLandmarkStoreApp2(StoreName);
    			throw e;
    		}
    		return;
   	}

    
    
/**
 * This method creates a new LandmarkStore with the given name and
 * the authmode supplied by parameter. 
 * Authmode can only be {@link #AUTHMODE_PUBLIC AUTHMODE_PUBLIC} or 
 * {@link #AUTHMODE_PRIVATE AUTHMODE_PRIVATE}.
 * 
 * @param urlStoreName
 *            the path of the database file of the new Landmark Store.
 *            Its last path component is used as the store name and
 *            must not be longer than 32 characters.
 * 
 * @param authMode
 *            the LandmarkStore's authmode, which might be either
 *            {@link #AUTHMODE_PUBLIC AUTHMODE_PUBLIC} or 
 *            {@link #AUTHMODE_PRIVATE AUTHMODE_PRIVATE}. Another authmode specified by a parameter is not allowed.
 *
 * @return the name of the created store.
 *
 * @exception   NullPointerException
 *                Thrown if urlStoreName is null or ends with the path separator.
 *                Creating default stores is not allowed.
 * @exception IllegalArgumentException
 *				Thrown if the store name is too long, contains some unicode character
 *				the LandmarkStores implementation does not support, already exists,
 *				or if the authmode is not valid. 
 * @exception IOException
 *                Thrown if there is an I/O error associated with the
 *                creation of the Landmark Store.
 * @exception LandmarkException
 *                Thrown if it is not possible to create a Landmark Store with
 *                <CODE>urlStoreName</CODE>.
 *
 * @see LandmarkStore#getInstance
 * @see LandmarkStore#AUTHMODE_PUBLIC
 * @see LandmarkStore#AUTHMODE_PRIVATE
 **/
  public static String createLandmarkStore(String urlStoreName,int authMode)  
          throws NullPointerException, IllegalArgumentException, IOException, LandmarkException, SecurityException
    	{
    		if (urlStoreName == null)  throw new NullPointerException ("Not allowed to create default stores.");
    		if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) throw new NullPointerException ("Not allowed to create default stores.");
    		int ch = urlStoreName.lastIndexOf(sepC);
    		String StoreName = urlStoreName.substring(ch+1);
    		if (StoreName.length() > STORE_NAME_MAX_CHARS) throw new IllegalArgumentException ("LocationStore name too long.");
			for (int i = 0; i < StoreName.length(); i++)
    		{
    			if (isUnsupportedUnicode(StoreName.charAt(i)))
    				throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
    		}
    		// The authmode is validated after the name, so a bad name is reported first.
    		if (authMode != AUTHMODE_PUBLIC && authMode != AUTHMODE_PRIVATE)
    			throw new IllegalArgumentException();
    		if(authMode == AUTHMODE_PUBLIC) {
    			addLandmarkStoreApp(urlStoreName,AUTHMODE_PUBLIC ,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,
    				       CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    		}
    		else {
    			addLandmarkStoreApp(urlStoreName,AUTHMODE_PRIVATE ,SORTING_SUPPORTED,WILDCARDS_SUPPORTED,
    				       CATEGORY_MANAGEMENT_SUPPORTED,0,0,LANDMARKSTORE_LISTENER_SUPPORTED);
    		}
    		try {
    			createNoDefaultLandmarkStore(urlStoreName);
    		} catch(IOException e) {
    			removeLandmarkStoreApp2(StoreName);
    			throw e;
    		}
    		return StoreName;
   	}
  
  
  /**
   * Validates the name and only registers the store in the registry. The store's database is
   * created elsewhere.
   */
  public static void addLandmarkStoreApp(String urlStoreName,int authm,int sort,int wild,int cat_man,int read,int rem,int listen)
	  throws NullPointerException, IllegalArgumentException, IOException
  	{
  		if (urlStoreName == null)  throw new NullPointerException ("Not allowed to create default stores.");
  		if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) throw new NullPointerException ("Not allowed to create default stores.");
  		int ch = urlStoreName.lastIndexOf(sepC);
  		String StoreName = urlStoreName.substring(ch+1);
  		if (StoreName.length() > STORE_NAME_MAX_CHARS) throw new IllegalArgumentException ("LocationStore name too long.");
		for (int i = 0; i < StoreName.length(); i++)
  		{
  			if (isUnsupportedUnicode(StoreName.charAt(i)))
  				throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
  		}
		addLandmarkStoreApp2(urlStoreName,StoreName,authm,sort,wild,cat_man,read,rem,listen);
  		return;
 	}
  
  

/** 
 * Adds a LandmarkStoreListener to this LandmarkStore.
 *
 * @param   listener A reference to a {@link LandmarkStoreListener LandmarkStoreListener}.
 * @throws LandmarkException Thrown if preconditions
 *          are not met,
 * @throws IllegalArgumentException if argument is null.
 * @see  #removeLandmarkStoreListener(LandmarkStoreListener)
 **/
  public void addLandmarkStoreListener(LandmarkStoreListener listener)  
          throws  LandmarkException, IllegalArgumentException{
      
      if(listener == null) {
          throw new IllegalArgumentException("The listener must not be null.");
      }
      
      synchronized(this) {
          if (change_events_listeners == null){
              change_events_listeners = new Vector();
          }
      }
      // The vector is locked while the listener is added, so adds and removes from several threads
      // do not interleave.
      synchronized(change_events_listeners) {
          change_events_listeners.addElement(listener);
      }
  } 

  
/**
 * Removes a LandmarkStoreListener from this LandmarkStore. 
 *
 * @param   listener the listener to remove. <BR>
 * <b>NOTE:</b>null has no negative effect.
 * @see #addLandmarkStoreListener(LandmarkStoreListener)
 *
 **/
   public void removeLandmarkStoreListener(LandmarkStoreListener listener)  
    {
         if(listener == null) {
		 return;
        }
        
        if (change_events_listeners == null){
            return;
        }
        
        // Vector.remove of an absent element changes nothing, so this check only avoids taking the
        // lock.
        if(!change_events_listeners.contains(listener)){
            return;
        }
        
        synchronized(change_events_listeners) {
            change_events_listeners.remove(listener);
        }
    }
   

   /**
    * Marks this landmark store as public.
    */
   	public void changeToPublic() throws IOException {
   		// Only the in-memory flag changes. The authm value in the registry, which
   		// isLandmarkStorePrivate reads, stays as it was.
   		authmode = true;
   	}
   
 	

/**
 * This method deletes the given LandmarkStore from the device.
 * Besides the LandmarkStore registration, its database files
 * are also deleted.
 *
 * @param StoreName
 *            the name of the Landmark Store to be removed
 * @exception  NullPointerException   
 *                Thrown if the StoreName is null, in which case it attempted
 *                to delete the default Landmark Store.
 *
 * @exception IOException
 *                Thrown if there is an I/O error associated with
 *                the removal of the LandmarkStore.
 * @exception LandmarkException
 *                Thrown if it is not possible to delete the
 *                <CODE>StoreName</CODE>.
 **/
    public static  void deleteLandmarkStore(String StoreName)   throws NullPointerException, IOException, LandmarkException{
    	// The registry entry is removed first, and its URL tells which database files to delete.
    	// An unregistered name returns null and nothing is deleted.
    	String url = removeLandmarkStoreApp(StoreName);
    	if(url != null) {
    	    // The database is shut down so HSQLDB releases its files before they are deleted.
    	    deleteLandmarkStore2(url);
        	// HSQLDB keeps a store in files named after its URL with .script and .properties
        	// endings. File.delete reports failure only through its return value, which is not
        	// checked.
        	File f1 = new File(url+".script");
        	f1.delete();
        	File f2 = new File(url+".properties");
        	f2.delete();
    	}    	
    	return;
    }



/**
 * This method returns a LandmarkStore for the store with the given
 * name.
 *
 * @param storeName
 *            the name of the Landmark Store. If null, the default
 *            landmark store is returned.
 * @exception SecurityException
 *                Thrown if the JDBC driver can not be loaded or the
 *                store registry can not be read.
 *
 * @return the LandmarkStore or null if there is no LandmarkStore with the given
 *                name.
 **/
  public static  LandmarkStore getInstance(String storeName)  throws SecurityException{
	  return getInstance2(storeName);
	}

    
/**
 * Lists the Landmark Stores that are registered.
 *
 * @return the names of the registered Landmark Stores. Returns an empty
 *         array if there are no Landmark Stores present.
 * @exception IOException
 *                Thrown if there is an I/O error
 * @throws    SecurityException if the JDBC driver can not be loaded
 * @see LandmarkStore#getInstance
 **/
   public static  String[] listLandmarkStores()  throws IOException, SecurityException{
   	 return listLandmarkStores2();
   }



/**
 * Adds a new Category to this LandmarkStore. Names longer than 32
 * characters are cut to the first 32 characters.
 *
 * @param categoryName
 *            the name of The category
 * @exception IllegalArgumentException
 *                Thrown if the Category already exists or the name is empty.
 * @exception NullPointerException
 *                Thrown if the  Category name is null
 * @exception LandmarkException
 *                Thrown if it is not possible to add the category.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with the
 *                category creation.
 **/
     public void addCategory(String categoryName)  throws  IllegalArgumentException, NullPointerException, LandmarkException, IOException, SecurityException{
		 if(categoryName == null) throw new NullPointerException("Category name passed equals null.");
		 if(categoryName.equals("")) throw new IllegalArgumentException("Category name passed equals empty string.");
		 // Truncation happens before the duplicate check. A long name whose first 32 characters
		 // equal an existing category is rejected as a duplicate.
		 if(categoryName.length() > 32) categoryName = categoryName.substring(0, 32);
		 Enumeration gc = (Enumeration)getCategories();
		 String s;
		 while(gc.hasMoreElements()) {
			s = (String)gc.nextElement();
			// The comparison with equals is exact and case-sensitive.
			if (s.equals(categoryName)) {
			  throw new IllegalArgumentException("Category already exists.");
			}
		  }
		 addCategory2(categoryName);
		 return;
   }




/**
 * This method adds a Landmark into this LandmarkStore, or updates it
 * if it is already stored with a different timestamp.
 * Description, author, URL, extra info and address fields longer than
 * 32 characters are cut to the first 32 characters.
 *
 * @param landmark
 *            the landmark to be added.
 * @param category
 *            if not null this  <CODE>category</CODE> will be
 *            associated with the landmark. If it does not
 *            exist already, it will be added in the given landmark store.
 * @exception IllegalArgumentException     
 *                Thrown if the landmark is null or its name is longer than 32 characters.
 * @exception LandmarkException
 *                Thrown if it is not possible to add the given
 *                <CODE>Landmark</CODE>.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> creation.
 * @exception SecurityException
 *                Thrown if the landmark has no valid geographic area.
 * 
 * @see LandmarkException
 **/
  public void addLandmark(Landmark landmark,String category)  throws SecurityException, IllegalArgumentException, IOException, NullPointerException, LandmarkException{
	  
	  if(landmark == null){
		  throw new IllegalArgumentException("The landmark passed is null.");
	  }
	  
	  if(landmark.getName().length() > STORE_NAME_MAX_CHARS){
		  throw new IllegalArgumentException("The landmark has a longer name field than 32.");
	  }
	  
	  // The timestamp is read before the setters below and written back afterwards. Whatever the
	  // setters do to it, addOrUpdateLandmark compares the caller's original value with the stored
	  // one.
	  long ts_old = landmark.getTimestamp();
	 
	  String s = null;
		
		s = landmark.getDescription();
		// Over-long text fields are cut to 32 characters to fit the VARCHAR(32) columns. The
		// caller's Landmark object is changed in place.
		if (s != null && s.length() > 32) {
			s = s.substring(0,32);
			landmark.setDescription(s);
		}
		
		s = landmark.getAuthor();
		if (s != null && s.length() > 32) {
			s = s.substring(0,32);
			landmark.setAuthor(s);
		}
			
		s = landmark.getURL();
		if (s != null && s.length() > 32) {
			s = s.substring(0,32);
			landmark.setURL(s);
		}
	  
		s = landmark.getExtraInfo();
		
		if(s != null && s.length() > 32){
			s = s.substring(0, 32);
			landmark.setExtraInfo(s);
		}
		
		AddressInfo aux = null;
	  if(landmark.getAddressInfo() != null){
		  aux = landmark.getAddressInfo();
		  String s2;
		for (int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
			s2 = aux.getField(i);
			if (s2 != null && s2.length() > 32) {
				s2 = s2.substring(0,32);
				aux.setField(i, s2);
			}
		}

	  }
	  // aux is either the landmark's own AddressInfo, now truncated, or null when it had none.
	  landmark.setAddressInfo(aux);
	  
	  landmark.setTimestamp(ts_old);
	  
	  addLandmark2(landmark,category);
	  
	  return;
  }



    
/**
* This method deletes the specified <CODE>Category</CODE> object from <CODE>LandmarkStore
* </CODE>. Do not delete this <CODE>Category</CODE> if it is global.
* 
* @param categoryName
*            the <CODE>Category</CODE> to be deleted.
* @exception NullPointerException
*                Thrown if the given <CODE>categoryName</CODE> is null
*  @exception IllegalArgumentException
*                 Thrown if the categoryName  are in the globalDisplayName.
* @exception IOException
*                 Thrown if an I/O error occurred associated with
*                 the <CODE>Category</CODE> deletion.
* @see #getGlobalCategoryDisplayNames(String loc)
**/
 public void deleteCategory(String categoryName)  throws NullPointerException, LandmarkException, IOException, SecurityException, IllegalArgumentException{
	 
	 if(categoryName == null){
		 throw new NullPointerException("Category name passed is null.");
	 }
	  
	 // Global categories are matched against the "es" list, the only language with names.
	 Enumeration gc = getGlobalCategoryDisplayNames("es");
	  String s;
	  int i = 0;
	  while(gc.hasMoreElements()) {
		 s = (String)gc.nextElement();
		 if (s.equals(categoryName)) {
		   throw new IllegalArgumentException("Trying to delete a global category.");
		 }
		 i++;
	   }  
	 
	 deleteCategory2(categoryName);
	  
	  return;
  }

 
 
/**
 * This method deletes the <CODE>Landmark</CODE> from <CODE>landmarkStore </CODE>.
 * The given <CODE>Landmark</CODE> should be 
 * {@link #getLandmark(int, String) retrieved}  
 * from the <CODE>LandmarkStore</CODE> before deleting it.
 *
 * @param lm
 *            the <CODE>Landmark</CODE> to be deleted.
 * @exception NullPointerException
 *                Thrown if the given <CODE>Landmark</CODE> is null
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> deletion.
 * @exception LandmarkException
 *                Thrown if landmark does not belong to the
 *                calling <CODE>LandmarkStore</CODE>
 * @see #getLandmark(int, String)
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #getLandmarks(String, double, double, double, double)
 **/
    public void deleteLandmark(Landmark lm)  throws SecurityException, LandmarkException, IOException, NullPointerException{
    	if(lm == null) {
    		throw new NullPointerException("Landmark passed is null");
    	}

    	// -1 marks a landmark that was not read from a store.
    	if(lm.getIdentifier() == -1) {
    		throw new LandmarkException("Landmark passed does not belong to this LandmarkStore");
    	}

    	deleteLandmark2(lm);
    	
 	   return;
    }

    
    
    
/**
* Lists all of the categories that this {@link LandmarkStore LandmarkStore}
* contains.
*
* @return the names of the categories, or
*  an empty enumeration if there are no categories
*
* @exception IOException
*                Thrown if an I/O error occurred associated with
*                the <CODE>getCategories</CODE> method.
**/
   public Enumeration getCategories()  throws IOException, LandmarkException{
	   return getCategories2();
   }


 
 
/** 
 * <P>Lists all categories associated with the given <CODE>Landmark
 * </CODE> in this {@link LandmarkStore LandmarkStore}.</P>
 *
 * @param landmark
 *             The <code>Landmark</code> for which all of the
 *             categories need to be retrieved.
 * @return     all of the categories that the <CODE>Landmark</CODE> is associated with or
 *         an empty enumeration if no categories were found.
 *
 * @throws  NullPointerException
 *          Thrown if landmark is null.
 * @throws  IllegalArgumentException
 *          Thrown if landmark does not belong to a landmark store.
 * @see #getCategories
 * @see #getNumberOfLandmarks
 **/
    public Enumeration getCategoriesOfLandmark(Landmark landmark) throws IOException, NullPointerException, IllegalArgumentException{
    	if(landmark == null){
    		throw new NullPointerException();
    	}
    	
    	if(landmark.getIdentifier() == -1){
    		throw new IllegalArgumentException("Landmark passed does not belong to this LandmarkStore.");
    	}
    	return getCategoriesOfLandmark2(landmark);
    }  

          
 
 
/**
 * Returns the display name of the given category in the given language.
 * The category name itself is returned.
 *
 * @param category
 *            the category name.
 * @param language
 *            the language code.
 * @return the display name of the category.
 * @throws NullPointerException
 *            Thrown if category is null or empty.
 **/
  public String getCategoryDisplayName(String category, String language) throws NullPointerException, IOException, LandmarkException {
	  if(category == null || category == "") {
		  throw new NullPointerException("The category passed is null.");
	  }
	  Enumeration gc = getGlobalCategoryDisplayNames(language);
	  if(gc == null) return null;
	  String c = category;
	  int i = 0;
	  while(gc.hasMoreElements()) {
		  if((String)gc.nextElement() == category) {
			  c = category;
		  }
		  i++;
	  }
	  return c;
  }


 
 
/**
 * Lists all global categories predefined in the {@link LandmarkStore LandmarkStore}.
 * These categories cannot be renamed or deleted by the caller.</P>
 *       
 * @param loc 
 * 		A language code ({"de","en","es","fr","it"}). Only "es" has
 * 		category names; the other codes give an empty enumeration.
 * 		If loc is null or empty, "es" is used. Any other code gives
 * 		an empty enumeration.
 * 
 * @return the global categories for the language requested.
 * @throws LandmarkException
 *                Thrown if an internal error occurred.
 * @throws IOException
 *                Thrown if an I/O error occurred.
 **/    
 private static Enumeration getGlobalCategoryDisplayNames  (String loc)throws LandmarkException, IOException{
	 Vector v = new Vector();
	 Enumeration e = (Enumeration)v.elements();
	 String s;
	 if(loc == null || loc == "") s = "es";
	 else if(loc == "de" || loc == "en" || loc == "es" || loc == "fr" || loc == "it") {
		 s = loc;
	 }
	 else return e;
	 
	 // This list must match the category constants above. Stores are seeded with it in this order,
	 // and deleteCategory and renameCategory refuse these names.
	 if(s == "es") {
			 v.addElement("Alojamientos");
			 v.addElement("Negocios");
			 v.addElement("Comunicacion");
			 v.addElement("Institutos");
			 v.addElement("Entretenimiento");
			 v.addElement("Restaurantes");
			 v.addElement("Areas Geograficas");
			 v.addElement("Actividades");
			 v.addElement("Gente");
			 v.addElement("Servicios Publicos");
			 v.addElement("Iglesias");
			 v.addElement("Centros Comerciales");
			 v.addElement("Miradores");
			 v.addElement("Deportes");
			 v.addElement("Trasporte Publico");
			 v.addElement("Localizacion");
	 }
	 return (Enumeration)v.elements();
 }

 
 
 
 /**
  * Rejects the characters \ / : * ? " < > |, U+FEFF and three inclusive ranges. The ranges are
  * 0x00-0x1F, 0x7F-0x9F and 0xFFF0-0xFFFF, so a tab (0x09) or U+0085 is refused.
  */
 private static boolean isUnsupportedUnicode(char character) {
	   // add here more characters which are not supported from LandmarkStore.
	   // this implementation does not support the following characters:
	   // \/:*?"<>|, U+FEFF and some control characters
	   int[] individuals = {0x5c,0x2f,0x3a,0x2a,0x3f,0x22,0x3c,0x3e,0x7c,0xfeff};
	   for (int i = 0; i < individuals.length; i++) {
		  if (character == individuals[i])
		  		return true;
	   }
	   // the ends are lowerBound1, upperBound1, lowerBound2,......
	   int[] blocks = {0x0000, 0x001f, 0x007f, 0x009f, 0xfff0, 0xffff};
	   // blocks holds lower and upper bounds in pairs, so i advances by 2 and blocks[i+1] is the
	   // upper end.
	   for (int i = 0; i < blocks.length; i+=2)
		  if (character >= blocks[i] && character <= blocks[i+1])
			 return true;
	   return false;
	}
 

 
 /**
  * This method returns the Landmark of this {@link LandmarkStore LandmarkStore}
  * which has the specified identifier and author.
  *
  * @param identifier
  *            the landmark identifier
  * @param author
  * 		the landmark author.
  *
  * @return the <CODE>Landmark</CODE> object associated with the specified <CODE>identifier</CODE>
  *         or null if it could not be found in the
  *     	 {@link LandmarkStore LandmarkStore}.
  *
  * @throws IllegalArgumentException
  *             Thrown if the identifier is 0 or lower than -1.
  * @throws IOException
  *             Thrown if the requested <CODE>identifier</CODE> could not be
  *             retrieved.
  * @see #addLandmark(Landmark, java.lang.String)
  * @see #deleteLandmark(Landmark)
  * @see #updateLandmark(Landmark)
  */
 public Landmark getLandmark(int identifier,String author)  throws IOException, IllegalArgumentException{
	 // -1 passes this check; 0 is refused, as stored ids start at 1.
	 if(identifier == 0 || identifier < -1) {
		 throw new IllegalArgumentException("Identifier passed not valid.");
  	  }
	return getLandmark2(identifier, author);
 }


 
 
 /**
  * This method returns all {@link Landmark Landmark}s
  * that are contained in the {@link LandmarkStore LandmarkStore}.
  *
  * @return All the landmarks within the {@link LandmarkStore LandmarkStore}. An empty enumeration is returned if there are no <CODE>Landmark</CODE>s.
  * @throws IOException
  *             Thrown if the landmarks could not be retrieved.
  * @see #addLandmark(Landmark, java.lang.String)
  * @see #deleteLandmark(Landmark)
  * @see #updateLandmark(Landmark)
  */
  public Enumeration getLandmarks()  throws IOException{
	  return getLandmarks2();
  }

 

  /** Retrieves an <CODE>Enumeration</CODE> of 
   * {@link Landmark Landmarks} from 
   * the category with the given name and whose Coordinates are in
   * the given range.
   *
   * @param category
   *            Name of category used for filtering. May be 
   *            null, in which case all categories will be searched.
   * @param minLatitude
   *            The minimum <CODE>latitude</CODE> of the range.
   * @param maxLatitude
   *            The maximum <CODE>latitude</CODE> of the range.
   * @param minLongitude
   *            The minimum <CODE>longitude</CODE> of the range.
   * @param maxLongitude
   *            The maximum <CODE>longitude</CODE> of the range.
   * @return each element of the <CODE>Enumeration</CODE> is a <CODE>Landmark</CODE>.
   *         The <CODE>Enumeration</CODE> is empty if no <CODE>Landmark</CODE> 
   *         is within this range.
   *
   * @exception IllegalArgumentException
   *                Thrown if any range argument is invalid.
   * 
   * @exception  IOException
   *                Thrown if the landmarks could not be retrieved.
   *
   * @see #getCategories
   * @see #getNumberOfLandmarks
   **/   
	 public Enumeration getLandmarks(String category,double minLatitude,double maxLatitude,double minLongitude,double maxLongitude)  throws IOException, IllegalArgumentException{
		 // Latitudes are accepted in [-90, 90] and longitudes in [-180, 180). No check requires a
		 // minimum to be below its maximum.
		 if(minLatitude < -90.0
            ||minLatitude > 90.0               
            ||maxLatitude < -90.0
            ||maxLatitude > 90.0
            ||minLongitude < -180.0
            ||minLongitude >= 180.0
            ||maxLongitude < -180.0
            ||maxLongitude >= 180.0) {
		 	throw new IllegalArgumentException("Invalid latitude/longitude passed.");
		 }
		 
		 return getLandmarks2(category, minLatitude, maxLatitude, minLongitude, maxLongitude);
	 }
  
  
  
	 
	 /**
	  * <P>Retrieves the {@link Landmark}s of this
	  * {@link LandmarkStore} whose fields match the given values.
	  * Null filters are ignored; text filters must match exactly.</P>
	  * @param areaFilter the geographical area used
	  * to filter the search. Can be null.
	  * @param addressFilter filter for the {@link AddressInfo} fields of a <code>Landmark</code>. Can be null.
	  * @param nameFilter The name which the <CODE>Landmark</CODE> must have. Can be null.
	  * @param descriptionFilter The <CODE>Landmark</CODE> description. Can be null.
	  * @param authorFilter The <CODE>Landmark</CODE> author. Can be null.
	  * @param catFilter Category name used for filtering. Can be null.
      * @param distanceFrom The Coordinates used when sorting by distance.
      * @param maxNumberOfResults maximum number of {@link Landmark}s to return;
      * a value equal to -1 implies that all matching {@link Landmark}s must be returned.
      * @param sortOrder LandmarkStore.SORT_ORDER_ASCENDING,
      * LandmarkStore.SORT_ORDER_DESCENDING or LandmarkStore.SORT_ORDER_NO_SORTING.
      * @param sortField SORT_BY_NAME, SORT_BY_DESCRIPTION, SORT_BY_DISTANCE
      * or an AddressInfo field id.
      * @return the matching landmarks, possibly an empty array.
      * @throws IllegalArgumentException thrown if there is an illegal argument;
      * e.g. <code>distanceFrom</code> is null when sorting by distance,
      * <code>maxNumberOfResults</code> is 0 or lower than -1, or <code>
      * sortOrder</code> and <code>sortField</code> values are not correct for this LandmarkStore.
      * @throws IOException is thrown if an I/O error occurs within the LandmarkStore backend
      */
     public Landmark [] getLandmarks(
    		GeographicArea areaFilter,
  			AddressInfo addressFilter,
  			String nameFilter,
  			String descriptionFilter,
  			String authorFilter,
  			String catFilter,
  			Coordinates distanceFrom,
  			int  maxNumberOfResults,
  			int sortOrder,
  			int sortField
    	) throws IllegalArgumentException, IOException {
    		
    		// sorting field allowed by Implementation and sorting Order
    		boolean belongAddressInfo = false;
    		// sortOrder and sortField are validated only when this store supports sorting.
    		if(sorting) {
    			if(sortOrder != SORT_ORDER_ASCENDING && sortOrder != SORT_ORDER_DESCENDING && sortOrder != SORT_ORDER_NO_SORTING) {
    				throw new IllegalArgumentException("sortOrder passed invalid.");
    			}
    			else if(sortField != SORT_BY_NAME && sortField != SORT_BY_DESCRIPTION && sortField != SORT_BY_DISTANCE) {
    				for(int i = 0; i < ADDRESS_INFO_ORDER.length; i++) {
    					if(sortField == ADDRESS_INFO_ORDER[i]) belongAddressInfo = true;
    				}
    			}
    			else belongAddressInfo = true;
    		
    			if(!belongAddressInfo) {
    				throw new IllegalArgumentException("some sort field passed invalid.");
    			}
    		}
    		
    		// maxNumberOfResults passed valid or if passed valid SORT_BY_DISTANCE
    		if(maxNumberOfResults == 0 || maxNumberOfResults < -1) {
    			throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
    			
    		}
    		else if(sortField == SORT_BY_DISTANCE && distanceFrom == null) {
    			throw new IllegalArgumentException("distanceFrom passed is null.");
    			
    		}
    		
    		return getLandmarks2(areaFilter, addressFilter, nameFilter, descriptionFilter, authorFilter, catFilter, distanceFrom, maxNumberOfResults, sortOrder, sortField);
        }


     
     
	 /**
	  * Retrieves the landmarks with the given name in the given category.
	  * A null category searches the whole {@link LandmarkStore LandmarkStore};
	  * a null name matches any name.
	  * <p><b>NOTE:</b>If both parameters are null this method is equivalent to invoking getLandmarks() method</P>
	  *
	  * @param category
	  *            the name of a category containing the Landmark.
	  *            May be null.
	  * @param name
	  *            the name of a landmark.
	  *            May be null.
	  * @return an Enumeration of the matching landmarks,
	  *         or an empty Enumeration if no landmarks were found
	  * @throws IOException
	  *                Thrown if the <CODE>Landmark</CODE> objects could not be
	  *                retrieved.
	  * @see #getLandmarks()
	  * @see #addLandmark(Landmark, java.lang.String)
	  * @see #deleteLandmark(Landmark)
	  * @see #updateLandmark(Landmark)
	  */
	  public Enumeration getLandmarks(String category,String name)  throws IOException{
		  return getLandmarks2(category,name);
	  }
	 
	  
	  
	  
/**
 * This method returns the number of Landmarks that are contained in
 * a Category of this LandmarkStore.
 *
 * @param category
 *            the category to test against. If null, all landmarks are counted
 * @throws 	IllegalArgumentException
 * 			if category is not in the categories of the {@link LandmarkStore LandmarkStore}
 * @return The number of landmarks associated with
 *            the given category or the total number of landmarks
 *            in the landmark store             
 * @throws  LandmarkException
 * 				Thrown when internal LandmarkStore error is encountered.
 * @exception IOException    
 *                Thrown if the number could not be retrieved.
 *
 * @see #getCategories()
 * @see #getLandmarks
 **/
  public int getNumberOfLandmarks(String category)throws IOException, IllegalArgumentException , LandmarkException{
	  return getNumberOfLandmarks2(category);
  }

  
  
  
/**
 * This method removes the <CODE>Landmark</CODE> from given <CODE>
 * category </CODE> in the {@link LandmarkStore LandmarkStore}</P>
 *
 * @param lm
 *            the <CODE>Landmark</CODE> to be removed.
 * @param category
 *            the name of a category of the
 *      	corresponding {@link LandmarkStore LandmarkStore}.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> removal from the category.
 * @exception NullPointerException
 *            Thrown if <CODE>Landmark</CODE>  or category is
 *            null.
 * @see #getCategories()
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #deleteLandmark(Landmark)
 * @see #updateLandmark(Landmark)
 **/
   public void removeLandmarkFromCategory(Landmark lm,String category)  throws IOException, NullPointerException, SecurityException{

	   if(lm == null || category == null) throw new NullPointerException("Parameter passed is null.");
	   removeLandmarkFromCategory2(lm,category);
	   return;
   }


   
   
 /**
  * This method removes the <CODE>Landmark</CODE> from all categories.
  *
  * @param landmark
  *            the <CODE>Landmark</CODE> to be removed.
  * @exception  NullPointerException
  *            Thrown if <CODE>landmark</CODE> is null.
  * @exception IOException
  *                    Thrown if an I/O error occurred associated with
  *                the <CODE>Landmark</CODE>.
  * @see #removeLandmarkFromCategory(Landmark, String)
  * @see #addLandmark(Landmark, java.lang.String)
  */
 public void removeLandmarkFromAllCategories(Landmark landmark)throws IOException, NullPointerException, SecurityException {
     if(landmark == null)
	throw new NullPointerException("Landmark passed is null.");
	removeLandmarkFromAllCategories2(landmark);
    return ;
 }

 
 
 
/**
 * Updates a {@link Landmark Landmark} in the {@link LandmarkStore LandmarkStore}.
 *@param     lm
 *            the <CODE>Landmark</CODE> to be updated.
 * @exception SecurityException
 *                Thrown if the landmark has no valid geographic area.
 * @exception LandmarkException
 *                Thrown if <CODE>landmark</CODE> does not belong to the
 *                called <CODE>LandmarkStore</CODE>.
 * @exception   IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> update.
 * @exception NullPointerException
 *				  Thrown if  <CODE>landmark</CODE> is null.        
 * @exception IllegalArgumentException
 *                Thrown if the landmark name is longer than 32 characters.
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #deleteLandmark(Landmark)
 * @see #getLandmark(int, String)
 **/
 public void updateLandmark(Landmark lm) throws SecurityException, LandmarkException, IOException, NullPointerException, IllegalArgumentException{
	 if(lm == null) {
		 throw new NullPointerException("The landmark passed is null.");
	   }
	   
	 if(lm.getName().length() > STORE_NAME_MAX_CHARS){
		  throw new IllegalArgumentException("The landmark has a longer name field than 32.");
	 }

	 updateLandmark2(lm);
	   
      return ;
 }

 
 
 
/**
 * This method renames the category <CODE>old</CODE> to <CODE>n</CODE>.
 *
 * @param old
 *            the <CODE>Category</CODE> to be renamed.
 * @param n
 *            the new name of the category.
 * @exception  NullPointerException
 *            Thrown if <CODE>old</CODE> or <CODE>n</CODE> is null
 * @exception SecurityException
 *            Thrown if this store does not allow to manage categories.
 * @exception IllegalArgumentException
 *            Thrown if one of the names is empty or is a global category.
 * @exception   IOException
 *            Thrown if an I/O error occurred associated with
 *     		  the <CODE>Category</CODE> rename.
 **/    
  public void renameCategory(String old,String n)  throws  SecurityException, LandmarkException, IOException, NullPointerException,IllegalArgumentException{
	  // The category-management flag is checked before the arguments, so a store without it
	  // refuses even invalid calls with SecurityException.
	  if(!category_management) throw new SecurityException("The application does not have the permission to manage categories.");
	   if (old != null && n != null && old != "" && n != "") {
		Enumeration gc = getGlobalCategoryDisplayNames("es");
		String s;
		int i = 0;
		while(gc.hasMoreElements()) {
			 s = (String)gc.nextElement();
			 if (s.equals(old) || s.equals(n)) {
				throw new IllegalArgumentException("One of the parameter passed is a global category.");
			}
		i++;
		}
	 	renameCategory2(old,n);
		}
	   else {
		   if (old == null || n == null) throw new NullPointerException("Parameter passed is null.");
		   else if (old == "" || n == "") throw new IllegalArgumentException("Parameter passed is an empty string");
	   	}
	   return;
   }
   
   
   
   
	/**
	 * This method returns the features present in the given
	 * {@link LandmarkStore LandmarkStore}. Always returns 0.
	 *
	 * @param	uriStoreName name of the LandmarkStore
	 * @return	int with features for the LandmarkStore.
	 */
	 public static int getFeatures(String uriStoreName)throws IOException, SecurityException, IllegalArgumentException{
		 return 0;
		 }

	 
	 
	 
	 /**
	  * Always returns null.
	 **/
	public String getName() throws IOException {
		return null;
	 	}


	    
/**
 * This method removes the given LandmarkStore from the store registry.
 *
 * @param StoreName
 *            the name of the Landmark Store to be removed
 * @return the URL of the removed store, or null if it is not registered.
 * @exception  NullPointerException   
 *                Thrown if the StoreName is null, in which case it attempted
 *                to delete the default Landmark Store.
 * @exception IOException
 *                Thrown if there is an I/O error associated with
 *                the removal of the LandmarkStore.
 * @see LandmarkStore#deleteLandmarkStore
 **/
    public static  String removeLandmarkStoreApp(String StoreName)   throws NullPointerException, IOException, LandmarkException{
    	if (StoreName == null) throw new NullPointerException("The default landmark store can't be deleted");
    	return removeLandmarkStoreApp2(StoreName);
    }



    
/**
 * Closes the landmarks store.
 */   
    public void closeLS() throws SQLException {
		// SHUTDOWN closes the whole HSQLDB database, not just this connection, so conn cannot be
		// used afterwards.
		Statement st = conn.createStatement();
		st.executeUpdate("SHUTDOWN");
		st.close();
		conn.close();
    	return;
    }

    
    
    /**
     * Function that returns to true if the LandmarkStore is private.
     */
    private static boolean isLandmarkStorePrivate(String storeName) throws IOException {
        // A null name stands for the default store, which is public.
        if(storeName == null) {
            return false;
        }
    	Connection conn2 = null;
    	Statement st2 = null;
    	ResultSet rst2 = null;
    	try{
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ls");
			PreparedStatement ps2 = conn2.prepareStatement("SELECT authm FROM landmarkstores WHERE nombre = ?");
			ps2.setString(1, storeName);
			st2 = ps2;
			rst2 = ps2.executeQuery();
			if(rst2.next()) {
				// The registry stores the authmode constant itself, so only the value 8 means
				// private.
				if(rst2.getInt("authm") == AUTHMODE_PRIVATE) {
					rst2.close();
					st2.close();
					conn2.close();
					return true;
				}
				else {
					rst2.close();
					st2.close();
					conn2.close();
					return false;
				}
			}
			else {
				rst2.close();
				st2.close();
				conn2.close();
				return false;
			}
		} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
    }

    
    
    /**
     * This method adds a new route to the LandmarkStore.<br>
     * A route with the same name as an existing one replaces the old one.
     * @param r  the route to be added.
     * @throws	IllegalArgumentException if the route is null or its name is longer than 32 characters.
     * @throws	IOException
     * @throws	LandmarkException
     */
     public void addRoute(Route r) throws IOException, LandmarkException {

 	   if(r == null){
 		   throw new IllegalArgumentException("The route passed is null.");
 	   }

 	   if(r.getName().length() > 32){
 		   throw new IllegalArgumentException("The route has a longer name field than 32.");
 	   }

 	   String s = r.getDescription();
 	   if (s != null && s.length() > 32) {
 		   s = s.substring(0,32);
 		   r.setDescription(s);
 	   }

 	   addRoute2(r);

 	   return;
    } 
    
     
     
     protected void addRoute2(Route r) throws IOException, LandmarkException {
 	    String name = r.getName();
	    String desc = r.getDescription();
    	 Statement st2 = null;
    	 ResultSet rst2 = null;
    	 
		 try {
				// ROUTE has UNIQUE(nombre), so a route with the same name is removed before the
				// new one is inserted. Its ROU_LAN rows go with it by ON DELETE CASCADE. The
				// landmarks themselves stay.
				PreparedStatement ps = conn.prepareStatement("DELETE FROM ROUTE WHERE nombre = ?");
				ps.setString(1, name);
				ps.executeUpdate();
				ps.close();
				st2 = conn.createStatement();
				// Extracting the route ID
				rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_route");
				rst2.next();
				int idRoute = rst2.getInt(1);
				if(desc == null) { // Creating the Route insertion query
					ps = conn.prepareStatement("INSERT INTO ROUTE (idRoute, nombre) VALUES ("+idRoute+", ?)");
					ps.setString(1, name);
				}
				else {
					ps = conn.prepareStatement("INSERT INTO ROUTE (idRoute, nombre, descripcion) VALUES ("+idRoute+", ?, ?)");
					ps.setString(1, name);
					ps.setString(2, desc);
				}
				ps.executeUpdate();
				ps.close();
				Landmark [] landmarks = r.getGeometry();
				for(int i = 0; i < landmarks.length; i++) {
					 // The ROUTE row and the earlier positions are already written when this check
					 // throws. Nothing here removes them again.
					 if(landmarks[i].getName().length() > STORE_NAME_MAX_CHARS){
						  throw new IllegalArgumentException("The landmark has a longer name field than 32.");
					 }
					  
					 // Same truncation and timestamp preservation as in addLandmark, applied to
					 // every landmark of the route.
					 long ts_old = landmarks[i].getTimestamp();
					 
					 String s = null;
						
						s = landmarks[i].getDescription();
						if (s != null && s.length() > 32) {
							s = s.substring(0,32);
							landmarks[i].setDescription(s);
						}
					  
						s = landmarks[i].getAuthor();
						if (s != null && s.length() > 32) {
							s = s.substring(0,32);
							landmarks[i].setAuthor(s);
						}
							
						s = landmarks[i].getURL();
						if (s != null && s.length() > 32) {
							s = s.substring(0,32);
							landmarks[i].setURL(s);
						}
					  
						s = landmarks[i].getExtraInfo();
						if(s != null && s.length() > 32){
							s = s.substring(0, 32);
							landmarks[i].setExtraInfo(s);
						}
						
						AddressInfo aux = null;
					  if(landmarks[i].getAddressInfo() != null){
						  aux = landmarks[i].getAddressInfo();
						  String s2;
						for (int j = 1; j <= ADDRESS_INFO_ORDER.length; j++) {
							s2 = aux.getField(j);
							if (s2 != null && s2.length() > 32) {
								s2 = s2.substring(0,32);
								aux.setField(j, s2);
							}
						}
					
					  }
					  landmarks[i].setAddressInfo(aux);
					  
					  landmarks[i].setTimestamp(ts_old);
					 
					int idL = addOrUpdateLandmark(landmarks[i]);
				    // pos records the order of the route's landmarks. Because pos is part of the
				    // key, the same landmark may appear at several positions.
				    st2.executeUpdate("INSERT INTO ROU_LAN (idRou, idLan, pos) VALUES ("+idRoute+", "+idL+", "+i+")");
				}
    	} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	
    
	 /**
     * Returns a list of route names.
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
			while(rst2.next()) {
				v.add(rst2.getString("nombre"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return v;
    }
    
    
    /**
     * Returns the route with the name n, or null if it does not exist.
     */
    public Route getRoute(String n) {
    	return getRoute2(n);
    }
    
    
    
    protected Route getRoute2(String n) {
        Statement st2 = null;
        ResultSet rst2 = null;
    	
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM ROUTE WHERE nombre=?");
			// String.valueOf turns a null name into the text "null", so a null argument looks up a
			// route of that name.
			ps.setString(1, String.valueOf(n));
			st2 = ps;
			rst2 = ps.executeQuery();
			String desc = null;
			if(!rst2.next()) {
				return null;
			}
			else {
	            if(rst2.getObject("descripcion") != null) desc = rst2.getString("descripcion");
			}
			// Rows come in ascending pos, so landmarks are read in route order.
			ps = conn.prepareStatement("SELECT RL.idLan, RL.pos FROM ROUTE R, ROU_LAN RL WHERE R.nombre=?" +
					                " AND R.idRoute=RL.idRou ORDER BY RL.pos");
			ps.setString(1, String.valueOf(n));
			rst2 = ps.executeQuery();
			Vector v = new Vector(); 
			while(rst2.next()) {
				Statement st3 = conn.createStatement();
				ResultSet rst3 = st3.executeQuery("SELECT * FROM LANDMARK WHERE idLandmark="+rst2.getInt(1));
				rst3.next();
				Landmark l = extractLandmark(rst3);
				// Vector.add(index, element) puts the landmark at index pos. Since addRoute2
				// writes pos 0..n-1 without gaps, each index equals the current size. A gap in pos
				// would throw ArrayIndexOutOfBoundsException.
				v.add(rst2.getInt(2),l);
			}
			Landmark [] lms = new Landmark[v.size()];
			for(int i = 0 ; i < v.size(); i++) {
				lms[i] =  (Landmark) v.get(i);
			}
			Route r = new Route(n, desc, lms);
			return r;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
    }
    
    
    
    /**
     * This method deletes a given route by its name.
     */
    public void deleteRoute(String n) {
    	deleteRoute2(n);
    }
    
    protected void deleteRoute2(String n) {
        Statement st2 = null;
        ResultSet rst2 = null;
    	
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM ROUTE WHERE nombre = ?");
			ps.setString(1, String.valueOf(n));
			st2 = ps;
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    }
    
/**
 * Stores the given landmark if it is not in the store yet, or updates it
 * if its timestamp differs from the stored one.
 *
 * @param lm the landmark to store
 * @return the identifier of the landmark in the store.
 **/    
  private int addOrUpdateLandmark(Landmark lm) throws IOException, LandmarkException {
	try {
	    // Landmarks are found by identifier and author together, matching UNIQUE(idLandmark,
	    // author). A landmark not yet stored has identifier -1, which no row has.
	    String sql1 = "SELECT * FROM LANDMARK WHERE idLandmark = "+lm.getIdentifier()+" AND author = ?";
		PreparedStatement st = conn.prepareStatement(sql1);
		st.setString(1, String.valueOf(lm.getAuthor()));
	    ResultSet rst1 = st.executeQuery();
	    if (rst1.next()) {
	    	// marcatiempo holds the timestamp as decimal text, so it is compared with
	    	// Long.toString of the landmark's value. Equal text means nothing changed and the
	    	// stored id is returned. Any difference goes through updateLandmark, which also stamps
	    	// the row with the current time.
	    	String ts1 = rst1.getString("marcatiempo");
	    	long l2 = lm.getTimestamp();
	    	String ts2 = Long.toString(l2);
	    	if(ts1.equals(ts2)) {
	    		return rst1.getInt("idLandmark");
	    	}
	    	else {
	    		updateLandmark(lm);
	    		return rst1.getInt("idLandmark");
	    	}
	    }
	    else { 
		    int idAddress = -1;
		    int idArea = -1;
	        if(lm.getAddressInfo() != null) {
	        	Statement st2 = null;
				String sql2 = null;
	    		ResultSet rst2 = null;
				st2 = conn.createStatement();
				// idAddress comes from sequence_address, but the INSERT below leaves idAddressInfo
				// to the IDENTITY column. The aInfo reference written into LANDMARK points at the
				// right row only while both counters advance together, both starting at 0.
				rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_address");
				rst2.next();
				idAddress = rst2.getInt(1);
				sql2 = "INSERT INTO ADDRESSINFO (BUILDING_FLOOR, BUILDING_NAME, BUILDING_ROOM, BUILDING_ZONE, CITY, "+
						"COUNTRY, COUNTRY_CODE, COUNTY, CROSSING1, CROSSING2, DISTRICT, EXTENSION, PHONE_NUMBER, "+
						"POSTAL_CODE, STATE, STREET, URL) VALUES (?";
				// The first placeholder is already in the text, so 16 more ",?" are added for the
				// 17 address columns.
				for(int i = 2; i <= ADDRESS_INFO_ORDER.length; i++) {
					sql2 += ",?";
				}
				sql2 += ")";
				PreparedStatement ps2 = conn.prepareStatement(sql2);
				for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
					ps2.setString(i, String.valueOf(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[i-1])));
				}
				ps2.executeUpdate();
	        }
			if(lm.getGeographicArea() == null) {
				throw new  SecurityException("This should never happend");
			}
			Statement st3 = null;
			ResultSet rst3 = null;
			st3 = conn.createStatement();
			rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_area");
			rst3.next();
			idArea = rst3.getInt(1);
			st3 = conn.createStatement();
			rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
			rst3.next();
			int co = rst3.getInt(1);
			st3 = conn.createStatement();
			String sql3 = "";
			// A NaN altitude leaves the column NULL. extractLandmark turns a NULL altitude back
			// into Float.NaN, so NaN survives the round trip.
			if(Float.isNaN(lm.getQualifiedCoordinates().getAltitude())) {
				sql3 = "INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+co+","+lm.getQualifiedCoordinates().getLatitude()+","+lm.getQualifiedCoordinates().getLongitude()+")";
			}
			else {
				sql3 = "INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+co+","+lm.getQualifiedCoordinates().getLatitude()+","+lm.getQualifiedCoordinates().getLongitude()+","+lm.getQualifiedCoordinates().getAltitude()+")";
			}
			st3.executeUpdate(sql3);
			st3 = conn.createStatement();
			// NaN accuracies are likewise stored as NULL, and read back as NaN by extractLandmark.
			if(Float.isNaN(lm.getQualifiedCoordinates().getHorizontalAccuracy())) {
				if(Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())) {
					st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates) VALUES ("+idArea+","+co+")");
				}
				else {
					st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, vAccuracy) VALUES ("+idArea+","+co+","+lm.getQualifiedCoordinates().getVerticalAccuracy()+")");
				}
			}
			else {
				if(Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())) {
					st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, hAccuracy) VALUES ("+idArea+","+co+","+lm.getQualifiedCoordinates().getHorizontalAccuracy()+")");
				}
				else {
					st3.executeUpdate("INSERT INTO GEOGRAPHICAREA (idGA, coordinates, hAccuracy, vAccuracy) VALUES ("+idArea+","+co+","+lm.getQualifiedCoordinates().getHorizontalAccuracy()+","+lm.getQualifiedCoordinates().getVerticalAccuracy()+")");
				}
			}
			// Rectangle, circle and polygon rows reuse the GEOGRAPHICAREA id as their key.
			// extractLandmark tells the kind apart by probing the tables in the order rectangle,
			// circle, polygon.
			if(lm.getGeographicArea() instanceof RectangleGeographicArea) {
				RectangleGeographicArea rga = (RectangleGeographicArea)lm.getGeographicArea();
				// c[0] is stored as lowerRightCorner and c[1] as upperLeftCorner. extractLandmark
				// rebuilds the area as new RectangleGeographicArea(lowerRight, upperLeft). The
				// round trip keeps the corners only if getCoordinates returns them in that
				// constructor order.
				Coordinates [] c = rga.getCoordinates();
				st3 = conn.createStatement();
				rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
				rst3.next();
				int lRC = rst3.getInt(1);

				rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
				rst3.next();
				int lLC = rst3.getInt(1);
				st3 = conn.createStatement();
				if(Float.isNaN(c[0].getAltitude())) {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+c[0].getLongitude()+")");
				}
				else {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+c[0].getLongitude()+", "+c[0].getAltitude()+")");
				}
				if(Float.isNaN(c[1].getAltitude())) {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+c[1].getLongitude()+")");
				}
				else {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+c[1].getLongitude()+", "+c[1].getAltitude()+")");
				}
				st3.executeUpdate("INSERT INTO RECTANGLEGEOGRAPHICAREA (idRGA, lowerRightCorner, upperLeftCorner) VALUES ("+idArea+", "+lRC+", "+lLC+")");

			}
			else if(lm.getGeographicArea() instanceof CircleGeographicArea) {
				CircleGeographicArea cga = (CircleGeographicArea)lm.getGeographicArea();
				st3 = conn.createStatement();
				// Only the radius is stored for a circle. Its centre is the coordinate already
				// linked through GEOGRAPHICAREA.coordinates, which extractLandmark reads back for
				// circles.
				sql3 = "INSERT INTO CIRCLEGEOGRAPHICAREA (idCGA, radius) VALUES ("+idArea+", "+cga.getRadius()+")";
				st3.executeUpdate(sql3);
				
			}
			else if(lm.getGeographicArea() instanceof PolygonGeographicArea) {
				st3 = conn.createStatement();
				PolygonGeographicArea pga = (PolygonGeographicArea)lm.getGeographicArea();
				Coordinates [] c = pga.getCoordinates();
				for(int j = 0; j < c.length; j++) {
					st3 = conn.createStatement();
					rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
					rst3.next();
					int cos = rst3.getInt(1);

					if(Float.isNaN(c[j].getAltitude())) {
						st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+cos+", "+c[j].getLatitude()+", "+c[j].getLongitude()+")");
					}
					else {
						st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+cos+", "+c[j].getLatitude()+", "+c[j].getLongitude()+", "+c[j].getAltitude()+")");
					}
					// Vertices are stored at pos 0, 1, 2... with no gaps. extractLandmark counts
					// the rows and fetches pos 0 to count-1.
					st3.executeUpdate("INSERT INTO POLYGONGEOGRAPHICAREA (idPGA, pos, coordinate) VALUES ("+idArea+", "+j+", "+cos+")");
				}
			}
			else {
				throw new  SecurityException("This should never happend");
			}
			
			// Creating the landmark insertion query
			Statement st4 = conn.createStatement();
			// Landmark ids come from sequence_landmark, which starts at 1. A stored landmark
			// therefore never has id 0 or -1, which is what getLandmark and deleteLandmark rely
			// on.
			ResultSet rst4 = st4.executeQuery("CALL NEXT VALUE FOR sequence_landmark");
			rst4.next();
			PreparedStatement ps4;
			if(idAddress == -1) {
				String sql4 = "INSERT INTO LANDMARK (idLandmark, nombre, descripcion, url, author, extraInfo, marcatiempo," +
					    " ga) VALUES (" +rst4.getInt(1)+",?,?,?,?,?,"+lm.getTimestamp()+","+idArea+")";
				ps4 = conn.prepareStatement(sql4);
			}
			else {
				String sql4 = "INSERT INTO LANDMARK (idLandmark, nombre, descripcion, url, author, extraInfo, marcatiempo," +
					    " aInfo, ga) VALUES (" +rst4.getInt(1)+",?,?,?,?,?,"+lm.getTimestamp()+","+idAddress+","+idArea+")";
				ps4 = conn.prepareStatement(sql4);
			}
			ps4.setString(1, String.valueOf(lm.getName()));
			ps4.setString(2, String.valueOf(lm.getDescription()));
			ps4.setString(3, String.valueOf(lm.getURL()));
			ps4.setString(4, String.valueOf(lm.getAuthor()));
			ps4.setString(5, String.valueOf(lm.getExtraInfo()));
			ps4.executeUpdate();
		    return rst4.getInt(1);
	    }
	 } catch(SQLException e) {
		e.printStackTrace();
		throw new IOException("IOError"); 
	 } 
  }
  
  
  
  /**
   * Creates the database of a new landmark store with its tables,
   * sequences and global categories.
   *
   * @param urlStoreName the path of the database file
   * @throws IOException if the database can not be created, e.g. because it exists already.
   **/
  protected static void createNoDefaultLandmarkStore(String urlStoreName)throws IOException, LandmarkException{
		Connection conn2 = null;
		Statement st2 = null;
		String sql2 = null;
		try {
			// HSQLDB creates the database files at this path if they do not exist yet.
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+urlStoreName);
			st2 = conn2.createStatement();
			sql2 = "CREATE TABLE ADDRESSINFO (idAddressInfo IDENTITY, BUILDING_FLOOR VARCHAR(32), " +
				"BUILDING_NAME VARCHAR(32), BUILDING_ROOM VARCHAR(32), BUILDING_ZONE VARCHAR(32), CITY VARCHAR(32), " +
				"COUNTRY VARCHAR(32), COUNTRY_CODE VARCHAR(32), COUNTY VARCHAR(32), CROSSING1 VARCHAR(32), " +
				"CROSSING2 VARCHAR(32), DISTRICT VARCHAR(32), EXTENSION VARCHAR(32), PHONE_NUMBER VARCHAR(32), " +
				"POSTAL_CODE VARCHAR(32), STATE VARCHAR(32), STREET VARCHAR(32), URL VARCHAR(32))";
			st2.executeUpdate(sql2);
			// Address, coordinate, area, category and route sequences start at 0; only
			// sequence_landmark starts at 1.
			st2.executeUpdate("CREATE SEQUENCE sequence_address AS INTEGER START WITH 0 INCREMENT BY 1");
			
			sql2 = "CREATE TABLE COORDINATE (idCoordinate IDENTITY, latitude DOUBLE NOT NULL, longitude DOUBLE " +
				"NOT NULL, altitude FLOAT)";
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_coordinate AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// Deleting a coordinate cascades to the GEOGRAPHICAREA rows that use it as their
			// centre.
			sql2 = "CREATE TABLE GEOGRAPHICAREA (idGA IDENTITY, coordinates INTEGER NOT NULL, hAccuracy FLOAT," +
				" vAccuracy FLOAT, CONSTRAINT FK_GA_C FOREIGN KEY(coordinates) REFERENCES COORDINATE" +
				"(idCoordinate) ON DELETE CASCADE)";
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_area AS INTEGER START WITH 0 INCREMENT BY 1");
			
			sql2 = "CREATE TABLE RECTANGLEGEOGRAPHICAREA (idRGA INTEGER, lowerRightCorner INTEGER NOT NULL, " +
				"upperLeftCorner INTEGER NOT NULL, PRIMARY KEY (idRGA), CONSTRAINT " +
				"FK_RGA_GA FOREIGN KEY(idRGA) REFERENCES GEOGRAPHICAREA(idGA), CONSTRAINT FK_RGA_C1 FOREIGN " +
				"KEY(lowerRightCorner) REFERENCES COORDINATE(idCoordinate), CONSTRAINT FK_RGA_C2 FOREIGN KEY" +
				"(upperLeftCorner) REFERENCES COORDINATE(idCoordinate))";
			st2.executeUpdate(sql2);
			
			sql2 = "CREATE TABLE CIRCLEGEOGRAPHICAREA (idCGA INTEGER, radius FLOAT NOT NULL, PRIMARY KEY" +
				"(idCGA), CONSTRAINT FK_CGA_GA FOREIGN KEY(idCGA) REFERENCES GEOGRAPHICAREA(idGA))";
			st2.executeUpdate(sql2);
			
			sql2 = "CREATE TABLE POLYGONGEOGRAPHICAREA (idPGA INTEGER, pos INTEGER NOT NULL, " +
				"coordinate INTEGER NOT NULL, PRIMARY KEY (idPGA, pos), CONSTRAINT " +
				"FK_PGA_GA FOREIGN KEY(idPGA) REFERENCES GEOGRAPHICAREA(idGA), CONSTRAINT FK_PGA_C FOREIGN " +
				"KEY(coordinate) REFERENCES COORDINATE(idCoordinate))";
			st2.executeUpdate(sql2);
			
			// author is NOT NULL and part of UNIQUE(idLandmark, author); every landmark lookup and
			// update filters on both.
			sql2 = "CREATE TABLE LANDMARK (idLandmark IDENTITY, nombre VARCHAR(32) NOT NULL, " +
				"descripcion VARCHAR(32), author VARCHAR(32) NOT NULL, url VARCHAR(32), " +
				"extraInfo VARCHAR(32), marcatiempo VARCHAR(32) NOT NULL, aInfo INTEGER, " +
				"gA INTEGER NOT NULL, UNIQUE(idLandmark, author) , CONSTRAINT FK_L_aI FOREIGN KEY(aInfo)" +
				" REFERENCES ADDRESSINFO(idAddressInfo), CONSTRAINT FK_L_GA FOREIGN KEY(ga)" +
				" REFERENCES GEOGRAPHICAREA(idGA))";
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_landmark AS INTEGER START WITH 1 INCREMENT BY 1");
			
			sql2 = "CREATE TABLE CATEGORY (idCategory IDENTITY, nombre VARCHAR(32) NOT NULL, UNIQUE(nombre))";
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// LAN_CAT cascades on both sides, so deleting a landmark or a category removes its
			// links, not the other side.
			sql2 = "CREATE TABLE LAN_CAT (idLan INTEGER, idCat INTEGER, PRIMARY KEY (idLan, idCat), " +
				"CONSTRAINT FK_LC_L FOREIGN KEY(idLan) REFERENCES LANDMARK(idLandmark) ON" +
				" DELETE CASCADE, CONSTRAINT FK_LC_C FOREIGN KEY(idCat)" +
				" REFERENCES CATEGORY(idCategory) ON DELETE CASCADE)";
			st2.executeUpdate(sql2);
			
			Enumeration en = (Enumeration) getGlobalCategoryDisplayNames("es");
			String aux = null;
			int i = 0;
			while(en.hasMoreElements()) {
				aux = (String)en.nextElement();
				// The global names contain no quotes, so joining them straight into the SQL text
				// is enough here.
				st2.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('"+aux+"')");
				// Each category row gets its id from the IDENTITY column. sequence_category is
				// advanced once per row so it stays in step with those ids. addLandmark2 later
				// inserts categories through the IDENTITY column as well.
				st2.executeQuery("CALL NEXT VALUE FOR sequence_category");
				i++;
			}

			sql2 = "CREATE TABLE ROUTE (idRoute IDENTITY, nombre VARCHAR(32) NOT NULL, descripcion VARCHAR(32)," +
				" UNIQUE(nombre))";
			st2.executeUpdate(sql2);
			st2.executeUpdate("CREATE SEQUENCE sequence_route AS INTEGER START WITH 0 INCREMENT BY 1");
			
			// pos is part of the key so one landmark can sit at several places of the same route.
			sql2 = "CREATE TABLE ROU_LAN (idRou INTEGER, idLan INTEGER, pos INTEGER, PRIMARY KEY (idRou," +
				" idLan, pos), CONSTRAINT FK_RL_R FOREIGN KEY(idRou) REFERENCES ROUTE(idRoute) ON DELETE" +
				" CASCADE, CONSTRAINT FK_RL_L FOREIGN KEY(idLan) REFERENCES LANDMARK(idLandmark) ON DELETE" +
				" CASCADE)";
			st2.executeUpdate(sql2);
			
			// SHUTDOWN writes the new database to disk and releases its files before getInstance
			// opens the store.
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
		}catch(SQLException e) {
			e.printStackTrace();
			// Any SQL error is reported as an existing store, the usual cause being CREATE TABLE
			// on tables that are already there.
			throw new IOException("The landmark store exists already.");
		}
	}

  
  
  /**
   * Shuts down the database of the given landmark store.
   *
   * @param urlStoreName the path of the database file
   **/
    protected static  void deleteLandmarkStore2(String urlStoreName)   throws IOException{
    	Connection conn_close = null;
		try{
			
			// Opening a connection just to issue SHUTDOWN closes the database for every connection
			// and writes it to disk.
			conn_close = DriverManager.getConnection("jdbc:hsqldb:file:"+urlStoreName);
			Statement st_close = conn_close.createStatement();
			st_close.executeUpdate("SHUTDOWN");
			st_close.close();
			conn_close.close();
			
		} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
    }
    
    
    
    // Este metodo genera un Landmark a partir de una fila del resultset.
    // El resultset que se pase como parametro tiene que estar apuntando a
    // la fila donde se encuentre la informacion sobre el Landmark a extraer
    private Landmark extractLandmark(ResultSet rst) throws SQLException {
    	Landmark lm = new Landmark(rst.getString("nombre"),rst.getString("descripcion"),null,null,rst.getInt("idLandmark"),null,rst.getString("author"),rst.getString("url"),rst.getString("extraInfo"));
    	// Poniendo la informacion de la direccion
    	Statement st2 = conn.createStatement();
    	ResultSet rst2 = st2.executeQuery("SELECT * FROM ADDRESSINFO WHERE idAddressInfo = "+rst.getInt("aInfo"));
    	if(rst.getObject("aInfo") != null && rst2.next()) {
    		AddressInfo address = new AddressInfo();
    		// Column i+1 is read because column 1 of SELECT * is idAddressInfo. Column 2 is
    		// BUILDING_FLOOR, which maps to field id ADDRESS_INFO_ORDER[0] = 11.
    		for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
    			address.setField(ADDRESS_INFO_ORDER[i-1],rst2.getString(i+1));
    		}
    		lm.setAddressInfo(address);
    	}
    	
    	// Extrayendo el area geografica
    	int idGA = rst.getInt("gA");
    	rst2 = st2.executeQuery("SELECT * FROM GEOGRAPHICAREA WHERE idGA = "+idGA);
        GeographicArea geoArea = null;
    	if(rst2.next()) {
    		Statement st3 = conn.createStatement();
	    	// The area kind is found by probing the rectangle table first, then the circle table,
	    	// then the polygon table.
	    	ResultSet rst3 = st3.executeQuery("SELECT * FROM RECTANGLEGEOGRAPHICAREA WHERE idRGA = "+idGA);
	    	if(rst3.next()) {
	    		Statement st4 = conn.createStatement();
	    		ResultSet rst4 = st4.executeQuery("SELECT latitude, longitude, altitude FROM COORDINATE WHERE idCoordinate="+rst3.getInt("lowerRightCorner"));
	    		rst4.next();
	    		Statement st5 = conn.createStatement();
	    		ResultSet rst5 = st5.executeQuery("SELECT latitude, longitude, altitude FROM COORDINATE WHERE idCoordinate="+rst3.getInt("upperLeftCorner"));
	    		rst5.next();
	    		Coordinates lRC = null;
	    		if(rst4.getObject("altitude") == null) {
	    			lRC = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),Float.NaN);
	    		}
	    		else {
		    		lRC = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),rst4.getFloat("altitude"));
	    		}
	    		Coordinates uLC = null;
	    		if(rst5.getObject("altitude") == null) {
	    			uLC = new Coordinates(rst5.getDouble("latitude"),rst5.getDouble("longitude"),Float.NaN);
	    		}
	    		else {
		    		uLC = new Coordinates(rst5.getDouble("latitude"),rst5.getDouble("longitude"),rst5.getFloat("altitude"));
	    		}
	    		st4.close();
	    		st5.close();
	    		RectangleGeographicArea rGA = new RectangleGeographicArea(lRC,uLC);
	    		geoArea = rGA;
	    	}
	    	else {
		    	rst3 = st3.executeQuery("SELECT * FROM CIRCLEGEOGRAPHICAREA WHERE idCGA = "+idGA);
		    	if(rst3.next()) {
		    		Statement st4 = conn.createStatement();
		    		String sql4 = "SELECT latitude, longitude, altitude FROM COORDINATE WHERE idCoordinate="+rst2.getInt("coordinates");
		    		ResultSet rst4 = st4.executeQuery(sql4);
		    		rst4.next();
		    		Coordinates c = null;
		    		if(rst4.getObject("altitude") == null) {
		    			c = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),Float.NaN);
		    		}
		    		else {
		    			c = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),rst4.getFloat("altitude"));
		    		}
		    		st4.close();
		    		CircleGeographicArea cGA = new CircleGeographicArea(c,rst3.getFloat("radius"));
		    		geoArea = cGA;
		    	}
		    	else { 
			    	// COUNT(*) always returns one row, so an area with no rows in any kind table
			    	// becomes a polygon with 0 vertices.
			    	rst3 = st3.executeQuery("SELECT COUNT(*) FROM POLYGONGEOGRAPHICAREA WHERE idPGA = "+idGA);
					if(rst3.next()) {
						int numVertex = rst3.getInt(1);
						Coordinates [] cos = new Coordinates[numVertex];
						for(int j = 0; j < numVertex; j++) {
							Statement st4 = conn.createStatement();
							ResultSet rst4 = st4.executeQuery("SELECT C.latitude, C.longitude, C.altitude FROM COORDINATE C, POLYGONGEOGRAPHICAREA P WHERE P.idPGA="+idGA+" AND P.pos="+j+" AND P.coordinate=C.idCoordinate");
							rst4.next();
							if(rst4.getObject("altitude") == null) {
								cos[j] = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),Float.NaN);
							}
							else {
								cos[j] = new Coordinates(rst4.getDouble("latitude"),rst4.getDouble("longitude"),rst4.getFloat("altitude"));
							}
							st4.close();
						}
						PolygonGeographicArea pGA = new PolygonGeographicArea(cos);
						geoArea = pGA;
					}
		    	}
	    	}
	    	st3.close();
    	}
    	lm.setGeographicArea(geoArea);

    	// Seteando qualified coords
    	if(geoArea != null) {
	    	Coordinates co = geoArea.getCenterPoint();
	    	QualifiedCoordinates qC = null;
	    	// rst2 is still on the GEOGRAPHICAREA row read above. This block runs only when that
	    	// row existed, because otherwise geoArea stays null.
	    	if(rst2.getObject("hAccuracy") == null) {
	    		if(rst2.getObject("vAccuracy") == null) {
	    			qC = new QualifiedCoordinates(co.getLatitude(), co.getLongitude(), co.getAltitude(), Float.NaN, Float.NaN);
	    		}
	    		else {
	    			qC = new QualifiedCoordinates(co.getLatitude(), co.getLongitude(), co.getAltitude(), Float.NaN, rst2.getFloat("vAccuracy"));
	    		}
	    	}
	    	else {
	    		if(rst2.getObject("vAccuracy") == null) {
	    			qC = new QualifiedCoordinates(co.getLatitude(), co.getLongitude(), co.getAltitude(), rst2.getFloat("hAccuracy"), Float.NaN);
	    		}
	    		else {
	    			qC = new QualifiedCoordinates(co.getLatitude(), co.getLongitude(), co.getAltitude(), rst2.getFloat("hAccuracy"), rst2.getFloat("vAccuracy"));
	    		}
	    	}
	    	lm.setQualifiedCoordinates(qC);
    	}
    	rst2.close();
    	st2.close();
    	// marcatiempo stores milliseconds as decimal text, so it is parsed back into a long.
    	long ts = Long.parseLong(rst.getString("marcatiempo"));
    	lm.setTimestamp(ts);
        return lm;
    }
    
    
    // given a Vector of Geographic Areas (the ids of the GA) and a Coordinates
    // returns a Vector with the distances
    private Vector getDistances(Vector v, Coordinates c) throws SQLException {
    	String sql1 = "SELECT C.latitude, C.longitude FROM GEOGRAPHICAREA GA, COORDINATE C WHERE";
    	
		if(v.size() > 0) {
			sql1 += " (GA.idGA="+v.get(0);
			for(int j = 1; j < v.size(); j++) {
				sql1 += " OR GA.idGA="+v.get(j);
			}
			sql1 += ") AND";
		}
		sql1 += " GA.coordinates=C.idCoordinate";
		Statement st = conn.createStatement();
		ResultSet rst1 = st.executeQuery(sql1);
		Vector v2 = new Vector();
		while(rst1.next()) {
			Coordinates co = new Coordinates(rst1.getDouble(1),rst1.getDouble(2),Float.NaN); 
			float dist = c.distance(co);
			// Distances are kept as decimal strings and parsed back with Float.parseFloat by the
			// caller.
			v2.addElement(dist+"");
		}
		return v2;
    }
	


  /**
   * This method registers a new LandmarkStore in the store registry
   * (the <em>ls</em> database of the user's home directory), creating
   * the registry table if needed.
   *
   * @param urlStoreName
   *            the path of the database file of the new landmark store
   * @param StoreName
   *            the name of the new landmark store
   * @exception IllegalArgumentException     
   *                Thrown if the store is already registered
   * @exception IOException
   *                Thrown if there is an I/O error associated with the
   *       registry database.
   *     
   * @see #getInstance(String)
   * @see #createLandmarkStore(String, int)
   * @see LandmarkStore#AUTHMODE_PUBLIC
   * @see LandmarkStore#AUTHMODE_PRIVATE
   **/
   protected static void addLandmarkStoreApp2(String urlStoreName,String StoreName, int authm,
     		int sort, int wild, int cat_man, int read, int rem, int listen) throws IOException	{
    	Connection conn2 = null;
		Statement st2 = null;
		String sql = null;
	    ResultSet rst2 = null;
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"ls");
		} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("NOT POSIBLE CONNECTION");
		}
        try{
			st2 = conn2.createStatement();
			// The first registration creates the registry table. Later calls fail on the existing
			// table, and that exception is ignored on purpose.
			sql = "CREATE TABLE landmarkstores (codLS IDENTITY, nombre VARCHAR(40) NOT NULL, url VARCHAR(100) NOT NULL," +
					" authm INTEGER, sort INTEGER, wild INTEGER, cat_man INTEGER,read INTEGER, rem INTEGER, listen INTEGER, UNIQUE(nombre))";
			st2.executeUpdate(sql);
        }catch(Exception ex){}   
		try {
			PreparedStatement ps2 = conn2.prepareStatement("SELECT * FROM landmarkstores WHERE nombre = ?");
			ps2.setString(1, StoreName);
			st2 = conn2.createStatement();
			rst2 = ps2.executeQuery();
			// A name already present is rejected. The registry connection is shut down and closed
			// before the exception leaves the method.
			if(rst2.next()) {
				rst2.close();
				st2.executeUpdate("SHUTDOWN");
				st2.close();
				conn2.close();
				throw new IllegalArgumentException("The landmark store exists already.");
			}
			st2 = conn2.createStatement();
			sql = "INSERT INTO landmarkstores (nombre, url, authm, sort, wild, cat_man, read, rem, listen)" +
					" VALUES (?, ?, "+authm+", "+sort+", "+wild+", "+cat_man+", "+
					read+", "+rem+", "+listen+")";
			PreparedStatement ps3 = conn2.prepareStatement(sql);
			ps3.setString(1, StoreName);
			ps3.setString(2, urlStoreName);
			ps3.executeUpdate();
			ps3.close();
			rst2.close();
			// SHUTDOWN writes the registry files and closes the database, so the next registry
			// access opens it fresh.
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
		}catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("IOERROR");
		}
      return;
    }


   
  /**
   * This method returns a LandmarkStore for the store with the given
   * name.
   *
   * @param StoreName
   *            the name of the Landmark Store. If null, the default
   *            landmark store is returned.
   * @exception SecurityException
   * 			  Thrown if the JDBC driver can not be loaded or the
   * 			  store registry can not be read.
   *
   * @return the LandmarkStore or null if there is no LandmarkStore with the given
   *                name.
   **/
   protected static LandmarkStore getInstance2(String StoreName) throws SecurityException {
   		Connection conn2 = null;
		Statement st2 = null;
	    ResultSet rst2 = null;
	    String conexion;
	    LandmarkStore s;
	    // Se carga el driver si no se ha cargado ya
		chargeJDBCDriver();
		
		// Si se ha suministrado un nombre null devolvemos LS default
		if(StoreName == null) {
			// A null name never consults the registry. It returns the default store with the
			// standard capabilities.
			s = new LandmarkStore(null, AUTHMODE_PUBLIC ,SORTING_SUPPORTED ,WILDCARDS_SUPPORTED ,
								  CATEGORY_MANAGEMENT_SUPPORTED,0,0,
								  LANDMARKSTORE_LISTENER_SUPPORTED);
			return s;
		}
		
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"ls");
			st2 = conn2.createStatement();
			PreparedStatement ps2 = conn2.prepareStatement("SELECT url, " +
									"authm, " +
									"sort, " +
									"wild, " +
									"cat_man, " +
									"read, " +
									"rem, " +
									"listen " +
									"FROM landmarkstores WHERE nombre=?");
			ps2.setString(1, StoreName);
			rst2 = ps2.executeQuery();
			if(rst2.next()) {
				conexion = rst2.getString("url");
			    int authm = rst2.getInt("authm");		
			    int sort = rst2.getInt("sort");
				int wild = rst2.getInt("wild");
				int cat_man = rst2.getInt("cat_man");
			    int read = rst2.getInt("read");
				int rem = rst2.getInt("rem");
			    int listen = rst2.getInt("listen");
			    // The registry database is shut down before the store is opened, so each registry
			    // access starts from its files.
			    st2.executeUpdate("SHUTDOWN");
			    rst2.close();
			    st2.close();
			    conn2.close();
			    s = new LandmarkStore(conexion,authm,sort,wild,cat_man,read,rem,listen);
			}
			else {
			     st2.executeUpdate("SHUTDOWN");
			    rst2.close();
			    st2.close();
			    conn2.close();
				s = null;
			}
		} catch(SQLException e) {
			// Any database error, including a registry that has no landmarkstores table yet, is
			// reported as SecurityException.
			throw new SecurityException();
		}
		return s;
   }

   /**
    * Opens the store's database and keeps the connection in conn for the life of the object. It
    * sets the capability flags from the values held in the registry.
    */
   protected LandmarkStore(String conexion, int authm, int sort, int wild, int cat_man, int read, int rem, int listen) throws SecurityException{
    
	   Statement st = null;
	    String sql = null;

	    // Ponemos las variables de las capacidades correspondientes al valor que
	    // nos interese
	    if(authm == AUTHMODE_PUBLIC) authmode = true;
	    else authmode = false;
	    // Each capability flag is true only when the stored value equals its exact constant; any
	    // other value gives false. An authm of AUTHMODE_PRIVATE (8) leaves authmode false.
	    if(sort == SORTING_SUPPORTED) sorting = true;
	    else sorting = false;
	    if(wild == WILDCARDS_SUPPORTED) wildcards = true;
	    else wildcards = false;
	    if(cat_man == CATEGORY_MANAGEMENT_SUPPORTED) category_management = true;
	    else category_management = false;
	    if(read == IS_READ_ONLY) read_only = true;
	    else read_only = false;
	    if(rem == IS_REMOTE) remote = true;
	    else remote = false;
	    if(listen == LANDMARKSTORE_LISTENER_SUPPORTED) listener_supported = true;
	    else listener_supported = false;
		
	    // The default store lives in the file defecto_ls of the user's home directory. The tables
	    // are created on every open. When they already exist, the first CREATE TABLE fails and the
	    // empty SQLException handler skips all the statements after it, so existing data and
	    // categories stay untouched.
	    if(conexion == null) { // LS por defecto; las tablas se crean si aun no existen
		    try {
		    	String path = System.getProperty("user.home");
		    	conn = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"defecto_ls");
		    	
		    } catch(SQLException e) {
		    	e.printStackTrace();
		    	throw new SecurityException("NOT POSIBLE CONNECTION");
		    }
		    try{
				st = conn.createStatement();
				sql = "CREATE TABLE ADDRESSINFO (idAddressInfo IDENTITY, BUILDING_FLOOR VARCHAR(32), " +
						"BUILDING_NAME VARCHAR(32), BUILDING_ROOM VARCHAR(32), BUILDING_ZONE VARCHAR(32), CITY VARCHAR(32), " +
						"COUNTRY VARCHAR(32), COUNTRY_CODE VARCHAR(32), COUNTY VARCHAR(32), CROSSING1 VARCHAR(32), " +
						"CROSSING2 VARCHAR(32), DISTRICT VARCHAR(32), EXTENSION VARCHAR(32), PHONE_NUMBER VARCHAR(32), " +
						"POSTAL_CODE VARCHAR(32), STATE VARCHAR(32), STREET VARCHAR(32), URL VARCHAR(32))";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_address AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = "CREATE TABLE COORDINATE (idCoordinate IDENTITY, latitude DOUBLE NOT NULL, longitude DOUBLE " +
					"NOT NULL, altitude FLOAT)";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_coordinate AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = "CREATE TABLE GEOGRAPHICAREA (idGA IDENTITY, coordinates INTEGER NOT NULL, hAccuracy FLOAT," +
					" vAccuracy FLOAT, CONSTRAINT FK_GA_C FOREIGN KEY(coordinates) REFERENCES COORDINATE" +
					"(idCoordinate) ON DELETE CASCADE)";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_area AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = "CREATE TABLE RECTANGLEGEOGRAPHICAREA (idRGA INTEGER, lowerRightCorner INTEGER NOT NULL, " +
					"upperLeftCorner INTEGER NOT NULL, PRIMARY KEY (idRGA), CONSTRAINT " +
					"FK_RGA_GA FOREIGN KEY(idRGA) REFERENCES GEOGRAPHICAREA(idGA), CONSTRAINT FK_RGA_C1 FOREIGN " +
					"KEY(lowerRightCorner) REFERENCES COORDINATE(idCoordinate), CONSTRAINT FK_RGA_C2 FOREIGN KEY" +
					"(upperLeftCorner) REFERENCES COORDINATE(idCoordinate))";
				st.executeUpdate(sql);
				
				sql = "CREATE TABLE CIRCLEGEOGRAPHICAREA (idCGA INTEGER, radius FLOAT NOT NULL, PRIMARY KEY" +
					"(idCGA), CONSTRAINT FK_CGA_GA FOREIGN KEY(idCGA) REFERENCES GEOGRAPHICAREA(idGA))";
				st.executeUpdate(sql);
				
				sql = "CREATE TABLE POLYGONGEOGRAPHICAREA (idPGA INTEGER, pos INTEGER NOT NULL, " +
					"coordinate INTEGER NOT NULL, PRIMARY KEY (idPGA, pos), CONSTRAINT " +
					"FK_PGA_GA FOREIGN KEY(idPGA) REFERENCES GEOGRAPHICAREA(idGA), CONSTRAINT FK_PGA_C FOREIGN " +
					"KEY(coordinate) REFERENCES COORDINATE(idCoordinate))";
				st.executeUpdate(sql);
				
				sql = "CREATE TABLE LANDMARK (idLandmark IDENTITY, nombre VARCHAR(32) NOT NULL, descripcion VARCHAR(32)," +
					" author VARCHAR(32) NOT NULL, url VARCHAR(32), extraInfo VARCHAR(32), marcatiempo VARCHAR(32) NOT NULL," +
					" aInfo INTEGER, gA INTEGER NOT NULL, UNIQUE(idLandmark, " +
					"author) , CONSTRAINT FK_L_aI FOREIGN KEY(aInfo) REFERENCES ADDRESSINFO(idAddressInfo), CONSTRAINT FK_L_GA " +
					"FOREIGN KEY(ga) REFERENCES GEOGRAPHICAREA(idGA))";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_landmark AS INTEGER START WITH 1 INCREMENT BY 1");
				
				sql = "CREATE TABLE CATEGORY (idCategory IDENTITY, nombre VARCHAR(32) NOT NULL, UNIQUE(nombre))";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = "CREATE TABLE LAN_CAT (idLan INTEGER, idCat INTEGER, PRIMARY KEY (idLan, idCat), " +
					"CONSTRAINT FK_LC_L FOREIGN KEY(idLan) REFERENCES LANDMARK(idLandmark) ON" +
					" DELETE CASCADE, CONSTRAINT FK_LC_C FOREIGN KEY(idCat)" +
					" REFERENCES CATEGORY(idCategory) ON DELETE CASCADE)";
				st.executeUpdate(sql);
				
				Enumeration en = (Enumeration) getGlobalCategoryDisplayNames("es");
				String aux = null;
				int i = 0;
				while(en.hasMoreElements()) {
					aux = (String)en.nextElement();
					st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('"+aux+"')");
					st.executeQuery("CALL NEXT VALUE FOR sequence_category");
					i++;
				}

				sql = "CREATE TABLE ROUTE (idRoute IDENTITY, nombre VARCHAR(32) NOT NULL, descripcion VARCHAR(32)," +
					" UNIQUE(nombre))";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_route AS INTEGER START WITH 0 INCREMENT BY 1");
				
				sql = "CREATE TABLE ROU_LAN (idRou INTEGER, idLan INTEGER, pos INTEGER, PRIMARY KEY (idRou," +
					" idLan, pos), CONSTRAINT FK_RL_R FOREIGN KEY(idRou) REFERENCES ROUTE(idRoute) ON DELETE" +
					" CASCADE, CONSTRAINT FK_RL_L FOREIGN KEY(idLan) REFERENCES LANDMARK(idLandmark) ON DELETE" +
					" CASCADE)";
				st.executeUpdate(sql);
				// CHECKPOINT makes HSQLDB write the new schema and categories to its files.
				st.executeUpdate("CHECKPOINT");
				st.close();
			}catch(SQLException e){}
			catch(Exception e) {
				throw new SecurityException("ERROR WITH GLOBAL CATEGORIES DISPLAY NAMES");
			}
		}
		else { // El LS existe y es para trabajar con el
			try {
				conn = DriverManager.getConnection("jdbc:hsqldb:file:"+conexion);
				st = conn.createStatement();
				// A CHECKPOINT on opening writes the store's current state to its files.
				st.executeUpdate("CHECKPOINT");
				st.close();
			}
			catch(SQLException e) {
				e.printStackTrace();
				throw new SecurityException("NOT POSIBLE CONNECTION");
			}
		}
		
	    return;
   }


   
/**
 * This method deletes a Landmark of this LandmarkStore.
 *
 * @param lm
 *            the landmark to be deleted.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> removal.
 * @see LandmarkStore#deleteLandmark
 **/
    protected void deleteLandmark2(Landmark lm) throws IOException{
    	try{
	    	 // The row is matched on identifier and author. Its LAN_CAT and ROU_LAN links go by
	    	 // cascade.
	    	 PreparedStatement st = conn.prepareStatement("DELETE FROM LANDMARK WHERE idLandmark = "+lm.getIdentifier()+" AND author = ?");
	    	 st.setString(1, String.valueOf(lm.getAuthor()));
	    	 st.executeUpdate();
	    	 st.close();
    	} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
    }
    
    
    
    /**
     * This method returns an array with the names of all the registered LandmarkStores,
     * or an empty array if there are none.
     *
     * @return Array with the LandmarkStores names.<br>
     * @throws 	IOException
     * @throws	SecurityException	If the JDBC driver can not be loaded.
     * @see 	LandmarkStore#listLandmarkStores()
     */
     protected static String[] listLandmarkStores2 () throws IOException, SecurityException {
    	Connection conn2 = null;
		Statement st2 = null;
	    ResultSet rst2 = null;
	    
	    chargeJDBCDriver();
	    
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"ls");
			st2 = conn2.createStatement();
			// Before the first store is registered the registry table does not exist, so this
			// fails and surfaces as IOException.
			rst2 = st2.executeQuery("SELECT * FROM landmarkstores");
			Vector v = new Vector();
			int i = 0;
			while(rst2.next()) {
		        v.addElement(rst2.getString("nombre"));
		        i++;
			}
		    rst2.close();
		    st2.executeUpdate("SHUTDOWN");
		    st2.close();
		    conn2.close();
		    String [] list = new String[v.size()];
		    Enumeration en = (Enumeration)v.elements();
		    int j = 0;
		    while(en.hasMoreElements()) {
		    	list[j] = (String)en.nextElement();
		    	j++;
		    }
		    return list;
		} catch (SQLException e) {
			e.printStackTrace();
		    throw new IOException ("IOError");
		}
	}

     
     
  // Se encarga de cargar el controlador de JDBC y de lanzar las excepciones
  // correspondientes en caso de ocurrir.
  private static void chargeJDBCDriver() throws SecurityException {
		try{
			// Loading the class registers the HSQLDB driver with DriverManager. Loading it again
			// on later calls has no further effect.
			Class.forName("org.hsqldb.jdbcDriver");
	      }
		catch(Exception ex){
			ex.printStackTrace();
			throw new SecurityException("Error charging the JDBC controler");
		}
  }     
     
  /**
   * Inserts a new Category in this LandmarkStore.
   *
   * @param categoryName
   *            the name of The category
   * @exception IOException
   *                Thrown if an I/O error occurred associated with the
   *                creation of the <CODE>Category</CODE>.
   * @see LandmarkStore#addCategory
   **/
    protected void addCategory2(String categoryName) throws IOException {
    	try{
	    	 // The id comes from the IDENTITY column, and CHECKPOINT writes the new category to
	    	 // disk at once.
	    	 PreparedStatement ps = conn.prepareStatement("INSERT INTO CATEGORY (nombre) VALUES (?)");
	    	 ps.setString(1, categoryName);
	    	 ps.executeUpdate();
	    	 ps.close();
	    	 Statement st = conn.createStatement();
	    	 st.executeUpdate("CHECKPOINT");
	    	 st.close();
    	} catch(SQLException e) {
			e.printStackTrace();
			throw new IOException ("IOError");
		}
    }


    
    
/**
 * This method adds or updates a Landmark in this LandmarkStore and,
 * if a category is given, associates the landmark with it, creating
 * the category if it does not exist.
 *
 * @param lm
 *            the landmark to be added.
 * @param category
 *            if not null, this  <CODE>category</CODE> will be
 *            associated with the landmark.
 * @exception LandmarkException
 *                Thrown if it is not possible to add the given
 *                <CODE>Landmark</CODE>.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> creation.
 * 
 * @see LandmarkStore#addLandmark
 * @see LandmarkException
 **/
   protected void addLandmark2(Landmark lm, String category) throws IOException, LandmarkException{
	   try {
		   int idL = addOrUpdateLandmark(lm);
		  
		   if (category == null) return;
		   
		   // An existing category is linked only if the link is missing, because LAN_CAT's key
		   // (idLan, idCat) rejects a second copy.
		   int idC = getIdCategory (category);
		   if(idC != -1) {
			    // La categoria ya existe
	        	Statement st2 = conn.createStatement();
	        	// Vemos si ya esta la posible relacion = en la BD
	        	ResultSet rst2 = st2.executeQuery("SELECT idLan FROM LAN_CAT WHERE idLan="+idL+" AND idCat="+idC);
	        	if(!rst2.next()) {
	            	st2.executeUpdate("INSERT INTO LAN_CAT (idLan, idCat) VALUES ("+idL+","+idC+")");
	        	}
		   }
		   else {
			   
			   Statement st2 = conn.createStatement();
			   // A missing category is created with its id from the IDENTITY column, as in addCategory2.
	          	PreparedStatement ps5 = conn.prepareStatement("INSERT INTO CATEGORY (nombre) VALUES (?)");
	          	ps5.setString(1, category);
	          	ps5.executeUpdate();
	          	idC = getIdCategory(category);
	          	st2 = conn.createStatement();
		      	String sql5 = "INSERT INTO LAN_CAT (idLan, idCat) VALUES ("+idL+","+idC+")";
	          	st2.executeUpdate(sql5);
		   }
	   } catch(SQLException e) {
		   e.printStackTrace();
		   throw new IOException("IOError");
	   }
   }

   
    // Este metodo devuelve el id de una categoria diferenciable por su nombre
    // dado, -1 será devuelto en caso de que la categoria no exista.
    private int getIdCategory (String nCat) throws IOException {
   	 try {
		 // Names match exactly; -1 means no category with that name.
		 PreparedStatement st = conn.prepareStatement("SELECT idCategory FROM CATEGORY WHERE nombre=?");
		 st.setString(1, nCat);
		 ResultSet rst1 = st.executeQuery();
		 if(rst1.next()) {
		 	int idC = rst1.getInt("idCategory");
		 	rst1.close();
		 	st.close();
		 	return idC;
		 }
		 else {
			 rst1.close();
			 st.close();
			 return -1;
		 }
   	 } catch(SQLException ex) {
		ex.printStackTrace();
		throw new IOException ("IOError");
	}
   }

   
   
   /** 
    * This method deletes the specified <CODE>Category</CODE> from this <CODE>LandmarkStore
    * </CODE>.
    * 
    * @param categoryName
    *            the <CODE>Category</CODE> to be deleted.
    * @exception IOException
    *                 Thrown if an I/O error occurred associated with
    *                 the <CODE>Category</CODE> deletion.
    * @see LandmarkStore#deleteCategory
    **/  

    protected void deleteCategory2(String categoryName) throws IOException {
		try{
	    	 // LAN_CAT links of the category go by cascade; its landmarks stay in the store.
	    	 PreparedStatement st = conn.prepareStatement("DELETE FROM CATEGORY WHERE nombre= ?");
	    	 st.setString(1, categoryName);
	    	 st.executeUpdate();
	    	 st.close();
		} catch(SQLException ex){
	    	 ex.printStackTrace ();
		     throw new IOException ("IOERROR");
		}
	}


    
  /**
  * Lists all of the categories that this {@link LandmarkStore LandmarkStore}
  * contains.
  *
  * @return the names of the categories, or
  * 	an empty enumeration if there are no categories
  *
  * @exception IOException
  *                Thrown if an I/O error occurred associated with
  *                the <CODE>getCategories</CODE> method.
  **/

    protected Enumeration getCategories2() throws IOException{
    	Vector v = new Vector ();
         try{
        	Statement st = conn.createStatement();
        	ResultSet rst1 = st.executeQuery("SELECT nombre FROM CATEGORY");
            while(rst1.next()) {
            	v.addElement(rst1.getString("nombre"));
            }
            rst1.close();
            st.close();
            return (Enumeration)v.elements();
    	} catch(SQLException ex){
         	ex.printStackTrace();
    		throw new IOException ("IOError");
    	}
    }
 
    
    
  /**
   * This method retrieves the categories associated with the given <CODE>Landmark
   * </CODE> in this {@link LandmarkStore LandmarkStore}.
   *
   * @param landmark
   *             The <code>Landmark</code> for which all of the
   *             categories need to be retrieved.
   * @return     all of the categories that the <CODE>Landmark</CODE> is associated with or
   *         an empty enumeration if no categories were found.
   *
   * @see #getCategories
   * @see #getNumberOfLandmarks
   **/    
    protected Enumeration getCategoriesOfLandmark2(Landmark landmark) throws IOException{
        ResultSet rst1;
        Vector v = new Vector();
        try{
	        // The author is matched as well as the identifier, as in every landmark lookup.
	        PreparedStatement st = conn.prepareStatement("SELECT C.nombre FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " +
	        			"L.idLandmark="+landmark.getIdentifier()+" AND L.author=?" +
	        			" AND L.idLandmark=LC.idLan AND LC.idCat=C.idCategory");
	        st.setString(1, String.valueOf(landmark.getAuthor()));
	        rst1 = st.executeQuery();
	        while(rst1.next()) {
	        	v.addElement(rst1.getString("nombre"));
	        }
	    	rst1.close();
	        st.close();
        }catch(SQLException e) {
        	e.printStackTrace();
        	throw new IOException ("IOError");
        }
        return (Enumeration)v.elements();
    }
      
      
    
    
/**
 * This method returns the Landmark of this {@link LandmarkStore LandmarkStore}
 * which has the specified identifier and author.
 *
 * @param identifier
 *            the landmark identifier
 * @param author
 * 		the landmark author.
 *
 * @return the <CODE>Landmark</CODE> object associated with the specified <CODE>identifier</CODE>
 *         or null if it could not be found in the
 *     	 {@link LandmarkStore LandmarkStore}.
 *
 * @throws IOException
 *             Thrown if the requested <CODE>identifier</CODE> could not be
 *             retrieved.
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #deleteLandmark(Landmark)
 * @see #updateLandmark(Landmark)
 */
    protected Landmark getLandmark2(int identifier,String author) throws IOException{
      	Statement st;
      	ResultSet rst2;
    	Landmark l;
    	try{
    		PreparedStatement ps = conn.prepareStatement("SELECT * FROM LANDMARK WHERE idLandmark="+identifier+" AND author=?");
    		ps.setString(1, String.valueOf(author));
    		st = ps;
        	rst2 = ps.executeQuery();
        	if(!rst2.next()) return null;
        	l = extractLandmark(rst2);
        } catch(SQLException e) {
        	e.printStackTrace();
        	throw new IOException("IOError");
        }
        return l;
    }


  /**
  * This method returns all {@link Landmark Landmark}s
  * that are contained in the {@link LandmarkStore LandmarkStore}.
  *
  * @return All the landmarks within the {@link LandmarkStore LandmarkStore}. An empty enumeration is returned if there are no <CODE>Landmark</CODE>s.
  * @throws IOException
  *             Thrown if the landmarks could not be retrieved.
  * @see #addLandmark(Landmark, java.lang.String)
  * @see #deleteLandmark(Landmark)
  * @see #updateLandmark(Landmark)
  */
    protected Enumeration getLandmarks2() throws IOException{
     	Vector landmarks = new Vector();
    	try{
    		Statement st = conn.createStatement();
    		ResultSet rst2 = st.executeQuery("SELECT * FROM LANDMARK");
    		while(rst2.next()) {
    			Landmark l = extractLandmark(rst2);
    			landmarks.addElement(l);
    		}
    		return (Enumeration)landmarks.elements();
    	} catch(SQLException e) {
    		e.printStackTrace();
    		throw new IOException("IOError");
    	}
    }
 
    
    
    
   /** Retrieves an <CODE>Enumeration</CODE> of 
    * {@link Landmark Landmarks} from 
    * the category with the given name and whose Coordinates are in
    * the given range.
    *
    * @param category
    *            The <CODE>Category</CODE> to which the
    *            <CODE>Landmark</CODE>s belongs. May be null.
    * @param minLatitude
    *            The minimum <CODE>latitude</CODE> of the range.
    * @param maxLatitude
    *            The maximum <CODE>latitude</CODE> of the range.
    * @param minLongitude
    *            The minimum <CODE>longitude</CODE> of the range.
    * @param maxLongitude
    *            The maximum <CODE>longitude</CODE> of the range.
    * @return each element of the <CODE>Enumeration</CODE> is a <CODE>Landmark</CODE>.
    *         The <CODE>Enumeration</CODE> is empty if no <CODE>Landmark</CODE> 
    *         is within this range.
    * 
    * @exception  IOException
    *                Thrown if the landmarks could not be retrieved.
    *
    * @see #getCategories()
    * @see #getNumberOfLandmarks
    **/
   protected   Enumeration getLandmarks2(String category, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)  throws IOException{
     	Vector landmarks = new Vector();
     	Statement st2;
     	ResultSet rst2;
  	    // Builds the search box from its corners. Lower-right is (minLatitude, maxLongitude) and
  	    // upper-left is (maxLatitude, minLongitude). For example, latitudes 39..40 and longitudes
  	    // -1..0 give lower-right (39, 0) and upper-left (40, -1).
  	    Coordinates lRC = new Coordinates(minLatitude, maxLongitude, Float.NaN);
	    Coordinates uLC = new Coordinates(maxLatitude, minLongitude, Float.NaN);
	    RectangleGeographicArea rga = new RectangleGeographicArea(lRC, uLC);
       try{
	        if(category == null) { // En este caso, comprobaremos todos los landmarks del LS independientemente de la
	        				// categoria
	        	st2 = conn.createStatement();
	        	// Consultaremos primero las areas
	        	String sql3 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, COORDINATE C WHERE GA.coordinates=C.idCoordinate";
	        	rst2 = st2.executeQuery(sql3);
	        	Vector v = new Vector();
	        	while(rst2.next()) {
	        		Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
	        		// Only the centre coordinate of each stored area is tested against the box,
	        		// not the whole shape.
	        		if(rga.containsCoordinates(co)) {
	        			v.addElement(rst2.getInt(1)+"");
	        		}
	        	}
	        	// Si el vector tiene algun valor quiere decir que uno o mas areas de todos los LM
	        	// estan dentro y ahora consultaremos todos los LM
	        	if (v.size() > 0) {
	        		// The matching area ids become an OR list over LANDMARK.gA. The query runs
	        		// only when at least one area matched, so the result is empty otherwise.
	        		String sql2 = "SELECT * FROM LANDMARK WHERE gA="+v.get(0);
	        		for(int i=1; i < v.size(); i++) {
	        			sql2 += " OR gA="+v.get(i);
	        		}
	        		st2 = conn.createStatement();
	            	rst2 = st2.executeQuery(sql2);
	            	while(rst2.next()) {
	            		Landmark l = extractLandmark(rst2);
	            		landmarks.addElement(l);
	            	}
	        	}
	        }
	        else { // En este caso comprobaremos todos los landmarks de la categoria dada en el LS
	        	String sql3 = "SELECT L.gA, CO.latitude, CO.longitude FROM CATEGORY CA, LAN_CAT LC, LANDMARK " +
	        			"L, GEOGRAPHICAREA GA, COORDINATE CO WHERE CA.nombre=? AND CA.idCategory=" +
	        			"LC.idCat AND LC.idLan=L.idLandmark AND L.gA=GA.idGA AND GA.coordinates=CO.idCoordinate";
	        	PreparedStatement ps3 = conn.prepareStatement(sql3);
	        	ps3.setString(1, category);
	        	st2 = ps3;
	        	rst2 = ps3.executeQuery();
	        	Vector v = new Vector();
	        	while(rst2.next()) {
	        		Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
	        		if(rga.containsCoordinates(co)) {
	        			v.addElement(rst2.getInt(1)+"");
	        		}
	        	}
	        	// Si el vector tiene algun valor quiere decir que la categoria tiene al menos un LM
	        	// en el area especificada
	        	if (v.size() > 0) {
	        		String sql2 = "SELECT * FROM LANDMARK WHERE gA="+v.get(0);
	        		for(int i=1; i < v.size(); i++) {
	        			sql2 += " OR gA="+v.get(i);
	        		}
	        		st2 = conn.createStatement();
	            	rst2 = st2.executeQuery(sql2);
	            	while(rst2.next()) {
	            		Landmark l = extractLandmark(rst2);
	            		landmarks.addElement(l);
	            	}
	        	}
	        }
	        
        } catch(SQLException e) {
        	e.printStackTrace();
        	throw new IOException("IOError");
        }
        return (Enumeration)landmarks.elements();
  }

   
   
   /**
    * Replaces the first occurrence of pattern in str with replace.
    */
   public static String replace(String str, String pattern, String replace) {
	   // Only the first occurrence is replaced. For example, replace("a,b,a", "a", "x") gives
	   // "x,b,a"; without a match str is returned unchanged.
	   int s = 0;
	   int e = 0;
	   StringBuffer result = new StringBuffer();
	   if((e = str.indexOf(pattern, s)) >= 0) {
		   result.append(str.substring(s, e));
		   result.append(replace);
		   s = e + pattern.length();
	   }
	   result.append(str.substring(s));
	   return result.toString();
   }

  
   /** 
    * <P>Retrieves the {@link Landmark}s of this
    * {@link LandmarkStore} whose fields match the given values.
    * Null filters are ignored; text filters must match exactly.</P>
    * @param areaFilter The area filter used for filter. Can be null.
	* @param addressFilter the not null fields of this <code>AddressInfo</code> must match. Can be null.
	* @param nameFilter The name which the <CODE>Landmark</CODE> must have. Can be null.
	* @param descriptionFilter The <CODE>Landmark</CODE> description. Can be null.
	* @param authorFilter The <CODE>Landmark</CODE> author. Can be null.
	* @param catFilter The name of the category of the landmarks. Can be null.
	* @param distanceFrom The Coordinates used when sorting by distance.
	* @param maxNumberOfResults maximum number of {@link Landmark}s to return;
	* a value equal to -1 implies that all matching {@link Landmark}s must be returned.
	* @param sortOrder LandmarkStore.SORT_ORDER_ASCENDING,
	* LandmarkStore.SORT_ORDER_DESCENDING or LandmarkStore.SORT_ORDER_NO_SORTING.
	* @param sortField SORT_BY_NAME, SORT_BY_DESCRIPTION, SORT_BY_DISTANCE
	* or an AddressInfo field id.
	* @return the matching landmarks, possibly an empty array.
	* @throws IOException is thrown if an I/O error occurs within the LandmarkStore backend
	*/
	protected Landmark [] getLandmarks2(
			GeographicArea areaFilter,
			AddressInfo addressFilter,
			String nameFilter,
			String descriptionFilter,
			String authorFilter,
			String catFilter,
			Coordinates distanceFrom,
			int  maxNumberOfResults,
			int sortOrder,
			int sortField
		) throws IOException{
			
		    // Hacemos la consulta sobre Address y sobre landmark
		    String sql2 = "SELECT L.gA FROM CATEGORY CA, LAN_CAT LC, LANDMARK L, ADDRESSINFO A WHERE ";
		    Vector params = new Vector();
		    if(catFilter != null) {
		    	sql2 += "CA.nombre=? AND CA.idCategory=LC.idCat AND LC.idLan=L.idLandmark AND ";
		    	params.addElement(catFilter);
		    }
		    else {
		    	// Without a category filter, the CATEGORY and LAN_CAT tables are dropped from the
		    	// FROM list so they do not multiply the rows. replace() only changes the first
		    	// match, which is enough because this text occurs once.
		    	sql2 = replace (sql2," CATEGORY CA, LAN_CAT LC,","");
		    }
		    if(nameFilter != null) {
		    	sql2 += "L.nombre=? AND ";
		    	params.addElement(nameFilter);
		    }
		    if(descriptionFilter != null) {
		    	sql2 += "L.descripcion=? AND ";
		    	params.addElement(descriptionFilter);
		    }
		    if(authorFilter != null) {
		    	sql2 += "L.author=? AND ";
		    	params.addElement(authorFilter);
		    }
		    if(addressFilter != null) {
		    	sql2 += "L.aInfo=A.idAddressInfo AND ";
			    for(int j=0; j < ADDRESS_INFO_ORDER.length; j++) {
			    	if(addressFilter.getField(ADDRESS_INFO_ORDER[j]) != null) {
			    		// ADDRESS_INFO_FIELDS[j] and ADDRESS_INFO_ORDER[j] describe the same
			    		// field. The column name and the value added to params stay paired, and
			    		// params keeps the placeholder order.
			    		sql2 += "A."+ADDRESS_INFO_FIELDS[j]+"=? AND ";
			    		params.addElement(addressFilter.getField(ADDRESS_INFO_ORDER[j]));
			    	}
			    }
		    }
		    else {
		    	// Without an address filter, ADDRESSINFO is dropped from the FROM list. Otherwise
		    	// every landmark row would be joined with every address row.
		    	sql2 = replace (sql2,", ADDRESSINFO A","");
		    }
		    // The WHERE clause is built as a run of "cond AND " pieces, so the trailing text is
		    // trimmed here. With no filter at all the string still ends in " WHERE ", which is 7
		    // characters, and that is cut off. Otherwise the last " AND " is 5 characters and is
		    // cut off instead. For example, "... WHERE L.nombre=? AND " becomes "... WHERE
		    // L.nombre=?".
		    if(sql2.lastIndexOf(" WHERE ") == (sql2.length() - 7)) {
		    	sql2 = sql2.substring(0, sql2.length() - 7);
		    }
		    else {
		    	sql2 = sql2.substring(0, sql2.length() - 5);
		    }
		    
		    try {
		    	PreparedStatement ps = conn.prepareStatement(sql2);
		    	// Placeholders are bound 1-based, in the order their conditions were appended
		    	// above.
		    	for(int j = 0; j < params.size(); j++) {
		    		ps.setString(j+1, (String)params.get(j));
		    	}
		    	Statement st = ps;
		    	ResultSet rst2 = ps.executeQuery();
		    	Vector v1 = new Vector();
		    	while(rst2.next()) {
		    		v1.addElement(rst2.getInt(1)+"");
		    	}
		    	Vector v2 = new Vector();
		    	if(areaFilter != null && v1.size() > 0) { // Comprobamos Area
					String sql3 = "SELECT GA.idGA, C.latitude, C.longitude FROM GEOGRAPHICAREA GA, " +
							"COORDINATE C WHERE GA.coordinates=C.idCoordinate";
					if(v1.size() > 0) {
						sql3 += " AND (GA.idGA="+v1.get(0);
						for(int j=1; j < v1.size(); j++) {
							sql3 += " OR GA.idGA="+v1.get(j);
						}
						sql3 += ")";
					}
	            	st = conn.createStatement();
		        	rst2 = st.executeQuery(sql3);
		        	while(rst2.next()) {
		        		Coordinates co = new Coordinates(rst2.getDouble(2), rst2.getDouble(3), Float.NaN);
		        		if(areaFilter.containsCoordinates(co)) {
		        			v2.addElement(rst2.getInt(1)+"");
		        		}
		        	}
		    	}
		    	else { // En este caso no habia Area que ver
		    		v2 = v1;
		    	}

		    	// En este caso hemos de realizar antes la ordenacion por distancia
		        if (sortOrder != SORT_ORDER_NO_SORTING && sortField == SORT_BY_DISTANCE) {
			    	Vector vdist = getDistances(v2, distanceFrom);
				    
			    	// Ordenamos los results por distancia; v3 y v3dist se ordenan conjuntamente
			    	Vector v3 = new Vector();
			    	Vector v3dist = new Vector();
			    	if(v2.size() > 0) {
			    		v3.addElement(v2.get(0));
			    		v3dist.addElement(vdist.get(0));
			    		for(int i = 1; i < v2.size(); i++) {
			    			boolean b = false;
			    			int j = 0;
			    			for(j = 0; j < v3.size(); j++) {
			    				// v3 and v3dist are kept in the same order. Each new id goes
			    				// before the first stored distance that is strictly greater, so
			    				// equal distances keep their input order. The b flag stops a
			    				// second insertion during the same pass.
			    				if(Float.parseFloat((String)vdist.get(i)) < Float.parseFloat((String)v3dist.get(j)) && !b) {
			    					v3.insertElementAt(v2.get(i),j);
			    					v3dist.insertElementAt(vdist.get(i),j);
			    					b = true;
			    				}
			    			}
			    			// A distance not smaller than any stored one is appended, since j
			    			// equals v3.size() after the loop.
			    			if(!b) {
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
		    	if(v2.size() > 0) { // Consultamos los Landmarks
		    		sql2 = "SELECT * FROM LANDMARK WHERE gA="+v2.get(0);
			    	for(int j=1; j < v2.size(); j++) {
		    			sql2 += " OR gA="+v2.get(j);
		    		}
		    		// Anadimos la clausula ORDER BY
		    		if (sortOrder != SORT_ORDER_NO_SORTING && sortField != SORT_BY_DISTANCE) {
		    			if(sortField == SORT_BY_NAME) sql2 += " ORDER BY nombre";
		    			else if(sortField == SORT_BY_DESCRIPTION) sql2 += " ORDER BY descripcion";
		    			else {
		    				for(int j=0; j < ADDRESS_INFO_ORDER.length; j++) {
		    					if(sortField == ADDRESS_INFO_ORDER[j]) {
		    						sql2 = replace(sql2, "SELECT * FROM LANDMARK WHERE", "SELECT L.*, A."+ADDRESS_INFO_FIELDS[j]+" FROM LANDMARK L LEFT OUTER JOIN ADDRESSINFO A ON L.aInfo=A.idAddressInfo WHERE");
		    						sql2 += " ORDER BY A."+ADDRESS_INFO_FIELDS[j];
		    						break;
		    					}
		    				}
		    			}
		    			if(sortOrder == SORT_ORDER_ASCENDING) sql2 += " ASC";
		    			else if(sortOrder == SORT_ORDER_DESCENDING) sql2 += " DESC";
		    		}
		    		// Anadimos la clausula max_results
		    		if(maxNumberOfResults != -1) {
		    			// LIMIT is appended after ORDER BY, the order HSQLDB expects.
		    			sql2 += " LIMIT "+maxNumberOfResults;
		    		}
		    		
	    			v1 = new Vector();
	            	st = conn.createStatement();
	            	if (sortOrder != SORT_ORDER_NO_SORTING && sortField == SORT_BY_DISTANCE) {
	            		// v2 holds the area ids in ascending distance, so landmarks are read in that order.
	            		for(int j = 0; j < v2.size() && (maxNumberOfResults == -1 || v1.size() < maxNumberOfResults); j++) {
	            			rst2 = st.executeQuery("SELECT * FROM LANDMARK WHERE gA="+v2.get(j));
	            			while(rst2.next()) {
	            				v1.addElement(extractLandmark(rst2));
	            			}
	            		}
	            	}
	            	else {
	            	rst2 = st.executeQuery(sql2);
	            	while(rst2.next()) {
	            		Landmark l = extractLandmark(rst2);
	            		v1.addElement(l);
	            	}
	            	}
	            	landmarks = new Landmark[v1.size()];
	            	for(int i = 0; i < v1.size(); i++) {
	            		landmarks[i] = (Landmark)v1.get(i);
	            	}
		    	}
		    	else { // La consulta resulto vacia
		    		landmarks = new Landmark[0];
		    	}
		    	return landmarks;
		    } catch(SQLException e) {
		    	e.printStackTrace();
		    	throw new IOException("IOError");
		    }
	}
	 
	
	
	 
	 protected Enumeration getLandmarks2(String category,String name)  throws IOException{
		 Vector landmarks = new Vector();
		 Statement st2 = null;
		 ResultSet rst2 = null;
		 String sql2 = null;
		 
		 if(category == null) {
			 // With both filters null this is exactly getLandmarks().
			 if(name == null) return getLandmarks();
			 sql2 = "SELECT * FROM LANDMARK WHERE nombre=?";
		 }
		 else {
			 if(name == null) {
				 sql2 = "SELECT L.idLandmark, L.nombre, L.descripcion, L.author, L.url, " 
		 				+ "L.extraInfo, L.marcatiempo, L.aInfo, L.gA FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " 
		 				+ "C.nombre=? AND C.idCategory="+"LC.idCat AND LC.idLan=L.idLandmark";
			 }
			 else {
				 sql2 = "SELECT L.idLandmark, L.nombre, L.descripcion, L.author, L.url, " 
		 				+ "L.extraInfo, L.marcatiempo, L.aInfo, L.gA FROM CATEGORY C, LAN_CAT LC, LANDMARK L WHERE " 
		 				+ "C.nombre=? AND C.idCategory="+"LC.idCat AND LC.idLan=L.idLandmark " 
		 				+ "AND L.nombre=?";				 
			 }
		 }
		 try{
			 PreparedStatement ps2 = conn.prepareStatement (sql2);
			 // k advances so each non-null filter binds the next placeholder in order.
			 int k = 1;
			 if(category != null) ps2.setString(k++, category);
			 if(name != null) ps2.setString(k++, name);
			 st2 = ps2;
	    	 rst2 = ps2.executeQuery ();
	    	 while(rst2.next()) {
	    		Landmark l = extractLandmark(rst2);
	    		landmarks.addElement(l);
	    	 }
	    	 return (Enumeration)landmarks.elements();
		 } catch(SQLException e) {
	    	 e.printStackTrace ();
		     throw new IOException ("IOError");
		 }
	 }

	 
	 
/**
 * This method returns the number of Landmarks that are contained in
 * a Category of this LandmarkStore.
 *
 * @param category
 *            the category to test against. If null, all landmarks are counted
 * @throws 	IllegalArgumentException
 * 			if category is not in the categories of the {@link LandmarkStore LandmarkStore}
 * @return The number of landmarks associated with
 *            the given category or the total number of landmarks
 *            in the landmark store             
 * @throws  LandmarkException
 * 				Thrown when internal LandmarkStore error is encountered.
 * @exception IOException    
 *                Thrown if the number could not be retrieved.
 *
 * @see #getCategories()
 * @see #getLandmarks
 **/
    protected int getNumberOfLandmarks2(String category)  throws IOException, IllegalArgumentException, LandmarkException {
    	boolean belong = false;
    	int numberOfLandmarks = 0;
    	Statement st = null;
    	ResultSet rst1 = null;
    	try{
	    	st = conn.createStatement();
	    	if(category == null) { // Buscando el total de LM
	    		rst1 = st.executeQuery("SELECT COUNT(*) FROM LANDMARK");
	    		if(rst1.next()) numberOfLandmarks = rst1.getInt(1);
	    	}
	    	else { // Buscando el total de LM de una categoria
	    		Enumeration gc = getCategories();
	    		while(gc.hasMoreElements()) {
	    			if(((String)gc.nextElement()).equals(category)) belong = true;
	    		}
	    		// An unknown category is refused rather than counted as 0.
	    		if(!belong) {
	    			throw new IllegalArgumentException("The category does not exists.");
	    		}
	    		// Counts the LAN_CAT links of the category, which equals its landmarks because the
	    		// key (idLan, idCat) prevents duplicates.
	    		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM CATEGORY C, LAN_CAT LC WHERE C.nombre = ? AND C.idCategory = LC.idCat");
	    		ps.setString(1, category);
	    		rst1 = ps.executeQuery();
	    		if(rst1.next()) numberOfLandmarks = rst1.getInt(1);
	    	}
	    	return numberOfLandmarks;
    	} catch(SQLException e) {
    		e.printStackTrace();
    		throw new IOException("IOError");
    	}
	}

    
    
    
/**
 * This method removes the <CODE>Landmark</CODE> from given <CODE>
 * category </CODE> in the {@link LandmarkStore LandmarkStore}</P>
 *
 * @param lm
 *            the <CODE>Landmark</CODE> to be removed.
 * @param category
 *            the name of a category of the
 *      	corresponding {@link LandmarkStore LandmarkStore}.
 * @exception IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> removal from the category.
 * @see #getCategories()
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #deleteLandmark(Landmark)
 * @see #updateLandmark(Landmark)
 **/
    protected void removeLandmarkFromCategory2(Landmark lm, String category) throws IOException{
    	try{
   		 
    	 Statement st = conn.createStatement();
   		 
    	 PreparedStatement ps5 = conn.prepareStatement("SELECT idCategory FROM CATEGORY WHERE nombre=?");
    	 ps5.setString(1, category);
    	 ResultSet rst5 = ps5.executeQuery();
   		 if(rst5.next()) {
   		    // The link is removed by landmark identifier alone; an unknown category name removes
   		    // nothing.
   		    st.executeUpdate("DELETE FROM LAN_CAT WHERE idLan="+lm.getIdentifier()+" AND idCat="+rst5.getInt("idCategory"));
   	     }
    	 
   		} catch(SQLException s) {
   			s.printStackTrace();
   			throw new IOException ("IOError");
   		}
       }

    
    
/**
 * This method removes the <CODE>Landmark</CODE> from all categories.
 *
 * @param landmark
 *            the <CODE>Landmark</CODE> to be removed.
 * @exception IOException
 *                    Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE>.
 * @see #removeLandmarkFromCategory(Landmark, String)
 * @see #addLandmark(Landmark, java.lang.String)
 */
protected void removeLandmarkFromAllCategories2(Landmark landmark)throws IOException {
		try{
		 
    	 Statement st = conn.createStatement();
   		 st.executeUpdate("DELETE FROM LAN_CAT WHERE idLan = "+landmark.getIdentifier());
   	    
    	} catch(SQLException e) {
   			e.printStackTrace();
   			throw new IOException ("IOError");
   		}
       }

	 
	 
/**
 * Updates a {@link Landmark Landmark} in the {@link LandmarkStore LandmarkStore}
 * and sets its timestamp to the current time.
 *@param     lm
 *            the <CODE>Landmark</CODE> to be updated.
 * @exception LandmarkException
 *                Thrown if <CODE>landmark</CODE> does not belong to the
 *                called <CODE>LandmarkStore</CODE>.
 * @exception   IOException
 *                Thrown if an I/O error occurred associated with
 *                the <CODE>Landmark</CODE> update.
 * @see #addLandmark(Landmark, java.lang.String)
 * @see #deleteLandmark(Landmark)
 * @see #getLandmark(int, String)
 **/
protected void updateLandmark2(Landmark lm) throws  LandmarkException, IOException{
	try{
		// Realizamos la consulta y actualizacion de addressinfo del landmark si fuera el caso
	    Statement st2;
	    Statement st = conn.createStatement();
		PreparedStatement ps1 = conn.prepareStatement("SELECT * FROM LANDMARK WHERE idLandmark = "+lm.getIdentifier()+" AND author = ?");
		ps1.setString(1, String.valueOf(lm.getAuthor()));
		ResultSet rst1 = ps1.executeQuery();
		if(rst1.next()) { // Existe el LM
			// Actualizando Address info
			if(lm.getAddressInfo() == null) { // En caso de que sea null habrá que comprobar si en la BD existiera un aI
				if(rst1.getObject("aInfo") == null) { // Nunca hubo aI en la BD, no hacemos nada
				} else { // En la BD se encontro un aI que habria que desvincular
		        	st2 = conn.createStatement();
		        	String sql_aux = "UPDATE LANDMARK SET aInfo=NULL" +
							" WHERE idLandmark = "+lm.getIdentifier()+
							" AND author = ?";
		        	PreparedStatement ps_aux = conn.prepareStatement(sql_aux);
		        	ps_aux.setString(1, String.valueOf(lm.getAuthor()));
		        	ps_aux.executeUpdate();
				}
	    	}
			else {
				st2 = null;
				String sql2 = null;
				if(rst1.getObject("aInfo") == null) { // Este landmark no tenia aI en la BD
					st2 = conn.createStatement();
					ResultSet rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_address");
					rst2.next();
					sql2 = "INSERT INTO ADDRESSINFO (idAddressInfo, BUILDING_FLOOR, BUILDING_NAME, BUILDING_ROOM, BUILDING_ZONE, CITY, "+
							"COUNTRY, COUNTRY_CODE, COUNTY, CROSSING1, CROSSING2, DISTRICT, EXTENSION, PHONE_NUMBER, "+
							"POSTAL_CODE, STATE, STREET, URL) VALUES ("+rst2.getInt(1);
					for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
						sql2 += ",?";
					}
					sql2 += ")";
					PreparedStatement ps2 = conn.prepareStatement(sql2);
					for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
						ps2.setString(i, String.valueOf(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[i-1])));
					}
					ps2.executeUpdate();
		        	ps2 = conn.prepareStatement("UPDATE LANDMARK SET aInfo="+rst2.getInt(1)+" WHERE idLandmark = "+lm.getIdentifier()+" AND " +
		        																"author = ?");
		        	ps2.setString(1, String.valueOf(lm.getAuthor()));
		        	ps2.executeUpdate();
				} else { // En la BD se encontro un aI que hay que actualizar
		        	st2 = conn.createStatement();
						sql2 = "UPDATE ADDRESSINFO SET BUILDING_FLOOR=?, "+
		        	  "BUILDING_NAME=?, "+
		        	  "BUILDING_ROOM=?, "+
		        	  "BUILDING_ZONE=?, "+
		        	  "CITY=?, "+
		        	  "COUNTRY=?, "+
		        	  "COUNTRY_CODE=?, "+
		        	  "COUNTY=?, "+
		        	  "CROSSING1=?, "+
		        	  "CROSSING2=?, "+
		        	  "DISTRICT=?, "+
		        	  "EXTENSION=?, "+
		        	  "PHONE_NUMBER=?, "+
		        	  "POSTAL_CODE=?, "+
		        	  "STATE=?, "+
		        	  "STREET=?, "+
		        	  "URL=? " +
		        		"WHERE idAddressInfo = "+rst1.getInt("aInfo");
						PreparedStatement ps2 = conn.prepareStatement(sql2);
						for(int i = 1; i <= ADDRESS_INFO_ORDER.length; i++) {
							ps2.setString(i, String.valueOf(lm.getAddressInfo().getField(ADDRESS_INFO_ORDER[i-1])));
						}
						ps2.executeUpdate();
				}
			}
			// Actualizando Geographic Area
	        if(lm.getGeographicArea() == null) {
				throw new  SecurityException("This should never happend");
	        }
			Statement st3 = null;
			ResultSet rst3 = null;
			int gA = rst1.getInt("gA");
			st3 = conn.createStatement();
			// Actualizando qualified coords
			if(Float.isNaN(lm.getQualifiedCoordinates().getHorizontalAccuracy())) {
				if(!Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())) {
					st3.executeUpdate("UPDATE GEOGRAPHICAREA SET vAccuracy="+lm.getQualifiedCoordinates().getVerticalAccuracy()+" WHERE idGA="+gA);
				}
			}
			else {
				if(Float.isNaN(lm.getQualifiedCoordinates().getVerticalAccuracy())) {
					st3.executeUpdate("UPDATE GEOGRAPHICAREA SET hAccuracy="+lm.getQualifiedCoordinates().getHorizontalAccuracy()+" WHERE idGA="+gA);
				}
				else {
					st3.executeUpdate("UPDATE GEOGRAPHICAREA SET hAccuracy="+lm.getQualifiedCoordinates().getHorizontalAccuracy()+", " +
						"vAccuracy="+lm.getQualifiedCoordinates().getVerticalAccuracy()+" WHERE idGA="+gA);
				}
			}
			
			// Actualizando Area propiamente dicha (Rectangle o Circle o Polygon)
			st3 = conn.createStatement();
			rst3 = st3.executeQuery("SELECT coordinates FROM GEOGRAPHICAREA WHERE idGA="+gA);
			rst3.next();
			// Actualizando las coordenadas
			if(Float.isNaN(lm.getQualifiedCoordinates().getAltitude())) {
				st3.executeUpdate("UPDATE COORDINATE SET latitude="+lm.getQualifiedCoordinates().getLatitude()+", longitude="+lm.getQualifiedCoordinates().getLongitude()+" WHERE idCoordinate="+rst3.getInt("coordinates"));
			}
			else {
				st3.executeUpdate("UPDATE COORDINATE SET latitude="+lm.getQualifiedCoordinates().getLatitude()+", longitude="+lm.getQualifiedCoordinates().getLongitude()+", altitude="+lm.getQualifiedCoordinates().getAltitude()+" WHERE idCoordinate="+rst3.getInt("coordinates"));
			}
			// Borrando cualquier posible referencia a un Rectangle, Circle o Polygon Area
			String sql3 = "SELECT lowerRightCorner, upperLeftCorner FROM RECTANGLEGEOGRAPHICAREA WHERE idRGA="+gA;
			rst3 = st3.executeQuery(sql3);
			String sqlCorners = null;
			if(rst3.next()) {
				sqlCorners = "DELETE FROM COORDINATE WHERE idCoordinate="+rst3.getInt("lowerRightCorner")+" OR idCoordinate="+rst3.getInt("upperLeftCorner");
			}
			// The rectangle row is deleted before its corner coordinates because FK_RGA_C1 and
			// FK_RGA_C2 reference them.
			st3.executeUpdate("DELETE FROM RECTANGLEGEOGRAPHICAREA WHERE idRGA="+gA);
			if(sqlCorners != null) {
				st3.executeUpdate(sqlCorners);
			}
			st3.executeUpdate("DELETE FROM CIRCLEGEOGRAPHICAREA WHERE idCGA="+gA);
			
			sql3 = "SELECT coordinate FROM POLYGONGEOGRAPHICAREA WHERE idPGA="+gA;
			rst3 = st3.executeQuery(sql3);
			Vector vertices = new Vector();
			while(rst3.next()) {
				vertices.addElement(rst3.getInt("coordinate")+"");
			}
			// Polygon rows go before their vertex coordinates for the same foreign-key reason.
			st3.executeUpdate("DELETE FROM POLYGONGEOGRAPHICAREA WHERE idPGA="+gA);
			for(int j = 0; j < vertices.size(); j++) {
				st3.executeUpdate("DELETE FROM COORDINATE WHERE idCoordinate="+vertices.get(j));
			}
			
			// Procediendo a dar la informacion al respecto de una posible Rectangle Area
			if(lm.getGeographicArea() instanceof RectangleGeographicArea) {
				RectangleGeographicArea rga = (RectangleGeographicArea)lm.getGeographicArea();
				Coordinates [] c = rga.getCoordinates();
				st3 = conn.createStatement();
				rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
				rst3.next();
				int lRC = rst3.getInt(1);

				rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
				rst3.next();
				int lLC = rst3.getInt(1);
				st3 = conn.createStatement();
				if(Float.isNaN(c[0].getAltitude())) {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+c[0].getLongitude()+")");
				}
				else {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+lRC+", "+c[0].getLatitude()+", "+c[0].getLongitude()+", "+c[0].getAltitude()+")");
				}
				if(Float.isNaN(c[1].getAltitude())) {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+c[1].getLongitude()+")");
				}
				else {
					st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+lLC+", "+c[1].getLatitude()+", "+c[1].getLongitude()+", "+c[1].getAltitude()+")");
				}

				st3.executeUpdate("INSERT INTO RECTANGLEGEOGRAPHICAREA (idRGA, lowerRightCorner, upperLeftCorner) VALUES ("+gA+", "+lRC+", "+lLC+")");

			}
			// Procediendo a dar la informacion al respecto de una posible Circle Area
			else if(lm.getGeographicArea() instanceof CircleGeographicArea) {
				CircleGeographicArea cga = (CircleGeographicArea)lm.getGeographicArea();
				st3 = conn.createStatement();
				st3.executeUpdate("INSERT INTO CIRCLEGEOGRAPHICAREA (idCGA, radius) VALUES ("+gA+", "+cga.getRadius()+")");
				
			}
			// Procediendo a dar la informacion al respecto de una posible Polygon Area
			else if(lm.getGeographicArea() instanceof PolygonGeographicArea) {
				st3 = conn.createStatement();
				PolygonGeographicArea pga = (PolygonGeographicArea)lm.getGeographicArea();
				Coordinates [] c = pga.getCoordinates();
				for(int j = 0; j < c.length; j++) {
					st3 = conn.createStatement();
					rst3 = st3.executeQuery("CALL NEXT VALUE FOR sequence_coordinate");
					rst3.next();
					int co = rst3.getInt(1);

					if(Float.isNaN(c[j].getAltitude())) {
						st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude) VALUES ("+co+", "+c[j].getLatitude()+", "+c[j].getLongitude()+")");
					}
					else {
						st3.executeUpdate("INSERT INTO COORDINATE (idCoordinate, latitude, longitude, altitude) VALUES ("+co+", "+c[j].getLatitude()+", "+c[j].getLongitude()+", "+c[j].getAltitude()+")");
					}
					st3.executeUpdate("INSERT INTO POLYGONGEOGRAPHICAREA (idPGA, pos, coordinate) VALUES ("+gA+", "+j+", "+co+")");
				}

			}
			// En este caso no deberia haber ningun otro caso posible, pero por si acaso
			else {
				throw new  SecurityException("This should never happend");
			}
			// Actualizando timestamp
			Date utilDate = new Date();
			long ts = utilDate.getTime();
        	// author is left out of the SET list because it is part of the key used in WHERE.
        	PreparedStatement ps = conn.prepareStatement("UPDATE LANDMARK SET nombre=?" +
        					" , descripcion=?" +
        					", url=?" +
        					", extraInfo=?" +
        					", marcatiempo="+ts+
        					" WHERE idLandmark = "+lm.getIdentifier()+
        					" AND author = ?");
        	ps.setString(1, String.valueOf(lm.getName()));
        	ps.setString(2, String.valueOf(lm.getDescription()));
        	ps.setString(3, String.valueOf(lm.getURL()));
        	ps.setString(4, String.valueOf(lm.getExtraInfo()));
        	ps.setString(5, String.valueOf(lm.getAuthor()));
        	st = ps;
        	ps.executeUpdate();
		} else {
			throw new LandmarkException("The landmark passed does not belong to this landmark store."); 
		}
	}
	catch(SQLException e) {
		e.printStackTrace();
		throw new IOException ("IOError");
	}
}





/**
 * This method renames the category <CODE>oldCategoryName</CODE> to
 * <CODE>newCategoryName</CODE>.
 *
 * @param oldCategoryName
 *            the <CODE>Category</CODE> name to be renamed.
 * @param newCategoryName
 *            the new <CODE>Category</CODE> name.
 * @exception   IOException
 *            Thrown if an I/O error occurred associated with
 *     		  the <CODE>Category</CODE> rename.
 **/
	 protected void renameCategory2(String oldCategoryName, String newCategoryName) throws IOException{
		 try {
		 		// CATEGORY has UNIQUE(nombre), so renaming onto an existing name fails and
		 		// surfaces as IOException.
		 		PreparedStatement st2 = conn.prepareStatement("UPDATE CATEGORY SET nombre=? WHERE nombre = ?");
		 		st2.setString(1, newCategoryName);
		 		st2.setString(2, oldCategoryName);
		 		st2.executeUpdate();
		 } catch (SQLException e) {
		 		e.printStackTrace();
		 		throw new IOException ("IOERROR");
		 }
	  }	 
    
	
    
/**
 * This method removes the given LandmarkStore from the store registry.
 *
 * @param uriStoreName
 *            the name of the Landmark Store to remove
 * @return the URL of the removed store, or null if it is not registered.
 * @exception IOException
 *                Thrown if there is an I/O error associated with
 *                the registry database.
 * @see LandmarkStore#deleteLandmarkStore
 **/
    protected static String removeLandmarkStoreApp2(String uriStoreName)   throws IOException{
    	// Realizamos la comprobacion sobre el LandmarkStore general para ver si el LS que inetntan borrar existe
    	Connection conn2 = null;
		Statement st2 = null;
	    ResultSet rst2 = null;
	    
			try {
				String path = System.getProperty("user.home");
				conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"ls");
				st2 = conn2.createStatement();
				PreparedStatement ps2 = conn2.prepareStatement("SELECT url FROM landmarkstores WHERE nombre = ?");
				ps2.setString(1, uriStoreName);
				rst2 = ps2.executeQuery();
				if(!rst2.next()) {
					rst2.close();
					st2.executeUpdate("SHUTDOWN");
					st2.close();
					conn2.close();
					return null;
				}
				String url = rst2.getString("url");
				// The entry is deleted by URL, so every registry row sharing that URL is removed
				// along with the named one.
				ps2 = conn2.prepareStatement("DELETE FROM landmarkstores WHERE url = ?");
				ps2.setString(1, url);
				ps2.executeUpdate();
			    rst2.close();
			    // SHUTDOWN writes the registry change to disk and closes the registry database.
			    st2.executeUpdate("SHUTDOWN");
			    st2.close();
			    conn2.close();
			    return url;
			} catch(SQLException e){
				e.printStackTrace();
				throw new IOException("IOError");
			}
    }
    
    

}
