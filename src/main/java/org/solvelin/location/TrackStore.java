package org.solvelin.location;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TrackStore {
    
    //-- STRING CONSTANTS FOR THE DB URL --//
    private static char sepC = File.separatorChar;
    
    /**
     * This is the maximum length of the last path component of a store url.
     */
    private static final int STORE_NAME_MAX_CHARS = 32;

    /**
     * Fixed String value for Accommodation primary category
     */
    public static final String ACCOMMODATION = "Alojamientos";

    /**
     * Fixed String value for Business primary category
     */
    public static final String BUSINESS = "Negocios";

    /**
     * Fixed String value for Communication primary category
     */
    public static final String COMMUNICATION = "Comunicacion";

    /**
     * Fixed String value for Educational Institutions primary category
     */
    public static final String EDUCATIONAL_INSTITUTE = "Institutos";

    /**
     * Fixed String value for Entertainment primary category
     */
    public static final String ENTERTAINMENT = "Entretenimiento";

    /**
     * Fixed String value for Food and Beverage primary category
     */
    public static final String FOOD_AND_BERERAGE = "Restaurantes";

    /**
     * Fixed String value for Geographical Areas primary category
     */
    public static final String GEOGRAPHICAL_AREA = "Areas Geograficas";

/**
     * Fixed String value for Outdoor Activities primary category
     */
    public static final String OUTDOOR_ACTIVITIES = "Actividades";

    /**
     * Fixed String value for People primary category
     */
    public static final String PEOPLE = "Gente";

    /**
     * Fixed String value for Public Services primary category
     */
    public static final String PUBLIC_SERVICE = "Servicios Publicos";

    /**
     * Fixed String value for Religious Places primary category
     */
    public static final String RELIGIOUS_PLACES = "Iglesias";

    /**
     * Fixed String value for Shopping primary category
     */
    public static final String SHOPPING = "Centros Comerciales";

/**
     * Fixed String value for Sightseeing primary category
     */
    public static final String SIGHTSEEING = "Miradores";

/**
     * Fixed String value for Sports primary category
     */
    public static final String SPORTS = "Deportes";

/**
     * Fixed String value for Transport primary category
     */
    public static final String TRANSPORT = "Trasporte Publico";

    /**
     * Fixed String value for User_Location primary category
     */
    public static final String USER_LOCATION = "Localizacion";

  /**
     * Int value for Public Access method
     */
    public static final int AUTHMODE_PUBLIC = 1;

/**
     * Int value for Private Access method
     */
    public static final int AUTHMODE_PRIVATE = 8;

  /**
     * Int value for parameter order of repetition for ascending order order.
     */
    public static final int SORT_ORDER_ASCENDING = 100;

/**
     * Int value for parameter order of repetition for descending order order.
     */
    public static final int SORT_ORDER_DESCENDING = 101;

/**
     * Int value for parameter order of repetition for no sorting order.
     */
    public static final int SORT_ORDER_NO_SORTING = 102;

/**
     * Int value for parameter for sorting.
     */
    public static final int SORTING_SUPPORTED = 64;

    /**
     * Int value for parameter for sorting by name.
     */
    public static final int SORT_BY_NAME = 50;

/**
     * Int value for parameter for sorting by description.
     */
    public static final int SORT_BY_DESCRIPTION = 51;

/**
     * Int value for parameter for sorting by distance.
     */
    public static final int SORT_BY_DISTANCE = 52;

/**
     * Int value for parameter for wildcards supported.
     */
    public static final int WILDCARDS_SUPPORTED = 32;

/**
     * Int value for parameter for category management supported.
     */
    public static final int CATEGORY_MANAGEMENT_SUPPORTED = 2;

/**
     * Int value for parameter for track store isreadonly.
     */
    public static final int IS_READ_ONLY = 1;

    /**
     * Int value for parameter for Track Store remote.
     */
    public static final int IS_REMOTE = 16;

/**
     * Int value for parameter for track store listener supported.
     */
    public static final int TRACKSTORE_LISTENER_SUPPORTED = 4;

    /**
     * These are feature flags set by the constructor from the int codes. Each code is compared for
     * equality and never combined as bits.
     */
    private boolean authmode;
    private boolean sorting;
    private boolean wildcards;
    private boolean category_management;
    private boolean read_only;
    private boolean remote;
    private boolean listener_supported;
    
    // The connection instance
    private Connection conn = null;
        // Collection of listeners to enable the listening system.
    private Vector change_events_listeners;

/**
     * Tries to create a new persistent store acquiring all the parameters
     * included in URLStore name. It is assumed there is no access control,
     * so any application can list, get, create and delete a Store.
     * The Persistence mechanism should create a persistent Store and
     * initialise it.
     * @param urlStoreName the name of the create TrackStore in URL text format
     * @throws NullPointerException if urlStoreName is null or ends with a separator
     * @throws IllegalArgumentException if the name is too long, has some unsupported Unicode character
     * or the store already exists
     * @throws IOException if the store cannot be registered or created
     * @throws SecurityException if the JDBC driver cannot be loaded
     */
    public static void createTrackStore(String urlStoreName)
        throws NullPointerException, IllegalArgumentException, IOException,
                TrackException, SecurityException {
        if (urlStoreName == null) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        // A name ending in the separator has no store-name part.
        if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        // lastIndexOf gives -1 when there is no separator, so the whole string becomes the name.
        // Example: with '/' as separator, "/data/maps/rutas" gives "rutas".
        int ch = urlStoreName.lastIndexOf(sepC);
        String storeName = urlStoreName.substring(ch+1);
        // The 32-character limit applies to the last path component only. The registry stores it
        // in a VARCHAR(40) column and the full url in VARCHAR(100).
        if (storeName.length() > STORE_NAME_MAX_CHARS) {
            throw new IllegalArgumentException("LocationStore name too long.");
        } else {
            for(int i = 0; i < storeName.length(); i++) {
                if (isUnsupportedUnicode(storeName.charAt(i))) {
                    throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
                }
            }
        }
        // The store is registered before its database is created, so a duplicate name is rejected
        // before any file is written.
        chargeJDBCDriver();
        // We add the app to the trackstores table
        addTrackStoreApp(urlStoreName, AUTHMODE_PUBLIC, SORTING_SUPPORTED, WILDCARDS_SUPPORTED,
          CATEGORY_MANAGEMENT_SUPPORTED, 0, 0, TRACKSTORE_LISTENER_SUPPORTED);
        try {
            createNoDefaultTrackStore(urlStoreName);
        } catch (IOException e) {
            removeTrackStoreApp2(storeName);
            throw e;
        }
    }

    /**
     * Tries to create a new persistent store acquiring all the parameters
     * included in URLStore name. It is assumed there is no access control,
     * so any application can list, get, create and delete a Store.
     * The Persistence mechanism should create a persistent Store and
     * initialise it.
     * @param urlStoreName the name of the create TrackStore in URL text format
     * @param authMode one of AUTHMODE_PUBLIC or AUTHMODE_PRIVATE
     * @return the name of the created store
     * @throws NullPointerException if urlStoreName is null or ends with a separator
     * @throws IllegalArgumentException if the name is too long, has some unsupported Unicode character
     * or the store already exists
     * @throws IllegalArgumentException if the authmode param is not properly specified, this must be
     * one of AUTHMODE_PUBLIC or AUTHMODE_PRIVATE
     * @throws IOException if the store cannot be registered or created
     */
    public static String createTrackStore(String urlStoreName, int authMode)
        throws NullPointerException, IllegalArgumentException, IOException,
                TrackException, SecurityException {
        if (urlStoreName == null) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        int ch = urlStoreName.lastIndexOf(sepC);
        String storeName = urlStoreName.substring(ch+1);
        if (storeName.length() > STORE_NAME_MAX_CHARS) {
            throw new IllegalArgumentException("LocationStore name too long.");
        } else {
            for(int i = 0; i < storeName.length(); i++) {
                if (isUnsupportedUnicode(storeName.charAt(i))) {
                    throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
                }
            }
        }
        // Only the two AUTHMODE values are accepted.
        if (authMode != AUTHMODE_PUBLIC && authMode != AUTHMODE_PRIVATE) {
            throw new IllegalArgumentException();
        }
        // We add the app to the trackstores table
        if (authMode == AUTHMODE_PUBLIC) {
            addTrackStoreApp(urlStoreName, AUTHMODE_PUBLIC, SORTING_SUPPORTED, WILDCARDS_SUPPORTED,
                   CATEGORY_MANAGEMENT_SUPPORTED, 0, 0, TRACKSTORE_LISTENER_SUPPORTED);
        } else {
            addTrackStoreApp(urlStoreName, AUTHMODE_PRIVATE, SORTING_SUPPORTED, WILDCARDS_SUPPORTED,
            CATEGORY_MANAGEMENT_SUPPORTED, 0, 0, TRACKSTORE_LISTENER_SUPPORTED);
        }
        try {
            createNoDefaultTrackStore(urlStoreName);
        } catch (IOException e) {
            removeTrackStoreApp2(storeName);
            throw e;
        }
        // This returns the short name, not the url passed in.
        return storeName;
        
    }
    
    /**
     * Registers a new persistent store in the table of track stores kept in
     * the user's home directory, creating that table the first time.
     * @param urlStoreName  the location path URL
     * @param authMode      the authorization mode for this operation
     * @param sortMode      the sorting order supported
     * @param wildMode      wildcard support flag
     * @param catMode       category management support
     * @param readMode      read-only mode
     * @param remoteMode    remote operation support
     * @param listenMode    listener mode
     */
    public static void addTrackStoreApp(String urlStoreName, int authMode, int sortMode,
            int wildMode, int catMode, int readMode, int remoteMode, int listenMode)
            throws NullPointerException, IllegalArgumentException, IOException {
        if (urlStoreName == null) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        if (urlStoreName.charAt(urlStoreName.length()-1) == sepC) {
            throw new NullPointerException("Not allowed to create default stores.");
        }
        int ch = urlStoreName.lastIndexOf(sepC);
        String storeName = urlStoreName.substring(ch+1);
        if (storeName.length() > STORE_NAME_MAX_CHARS) {
            throw new IllegalArgumentException("LocationStore name too long.");
        } else {
            for(int i = 0; i < storeName.length(); i++) {
                if (isUnsupportedUnicode(storeName.charAt(i))) {
                    throw new IllegalArgumentException("LocationStore name does not support some unicode characters.");
                }
            }
        }
        // The same name checks as in createTrackStore are applied here, because this method is
        // public and can be called on its own.
        addTrackStoreApp2(urlStoreName, storeName, authMode, sortMode, wildMode,
                                catMode, readMode, remoteMode, listenMode);
    }

    /**
     * Adds a change event listener.
     * @param listener the listener for incoming tracks events
     * @throws IllegalArgumentException if the listener passed is null.
     */
    public void addTrackStoreListener(TrackStoreListener listener)
        throws TrackException, IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("The listener must not be null.");
        }
        // Create the vector on first use
        synchronized (this) {
            if (change_events_listeners == null) {
                change_events_listeners = new Vector();
            }
        }
        // Adding the listener to the vector
        synchronized(change_events_listeners) {
            // The same listener can be added more than once.
            change_events_listeners.addElement(listener);
        }
    }

    /**
     * Removes a change event listener.
     * @param listener the listener for incoming tracks events
     */
    public void removeTrackStoreListener(TrackStoreListener listener) {
        if (listener == null) {
            return;
        }
        // Check if listener is already in vector
        if (change_events_listeners == null) {
            return;
        }
        if (!change_events_listeners.contains(listener)) {
            return;
        }
        // Remove the listener from the vector
        synchronized(change_events_listeners) {
            // Vector.remove(Object) removes only the first occurrence of a listener added twice.
            change_events_listeners.remove(listener);
        }
    }

    /**
     * Changes the access mode of this application to public.
     */
    public void changeToPublic() throws IOException{
        // Only this object's flag changes; the authm column in the registry keeps its value.
        authmode = true;
    }

    /**
     * Deletes the named persistent TrackStore. It is assumed there is no
     * access control, so any application can list, get, create and delete a
     * TrackStore. If storeName is null the default TrackStore can't be
     * removed. The persistence mechanism should erase the store from persistent
     * memory. Nothing is done if the store is not registered.
     * @param storeName the name of the TrackStore to be deleted
     * @throws NullPointerException if the default store is passed.
     * @throws IOException in case of an access problem.
     */
    public static void deleteTrackStore(String storeName) throws  NullPointerException,  IOException,  TrackException {
        // The registry entry is removed first, and its url is then used to shut the database down
        // and delete its .script and .properties files. A name that is not registered does
        // nothing. The results of File.delete are not checked.
        String url = removeTrackStoreApp(storeName);
        if(url != null) {
            deleteTrackStore2(url);
            File scriptFile = new File(url+".script");
            scriptFile.delete();
            File propertiesFile = new File(url+".properties");
            propertiesFile.delete();
        }
    }

/**
     * Returns a reference to the named persistent TrackStore. It is assumed
     * there is no access control, so any application can list, get, create and
     * delete a TrackStore. If there is no TrackStore with such a name null is
     * returned. If storeName is null then a reference to the default
     * TrackStore is returned.
     * @param storeName the name of the TrackStore
     * @throws SecurityException if the table of track stores cannot be accessed
     */
    public static TrackStore getInstance(String storeName) throws SecurityException {
        return getInstance2(storeName);
    }

/**
     * Returns the names of the persistent track stores. It is assumed there 
     * is no access control, so any application can list, get, create and
     * delete a Store.
     * @throws IOException in case of an access problem.
     */
    public static String[] listTrackStores() throws IOException, SecurityException {
        return listTrackStores2();
    }

    /**
     * Cuts the text fields of a track and its segments to the 32 characters the store's columns
     * hold, in the caller's own object.
     */
    private static void truncate(Track2 track) {
        long ts_old = track.getTimestamp();
        // The setters change the caller's Track2, so the truncated values stay visible to the
        // caller.
        String s = null;
        s = track.getDescription();
        if(s != null && s.length() > 32) {
            s = s.substring(0, 32);
            track.setDescription(s);
        }
        s = track.getAuthor();
        if(s != null && s.length() > 32) {
            s = s.substring(0, 32);
            track.setAuthor(s);
        }
        s = track.getURL();
        if(s != null && s.length() > 32) {
            s = s.substring(0, 32);
            track.setURL(s);
        }
        s = track.getExtraInfo();
        if(s != null && s.length() > 32) {
            s = s.substring(0, 32);
            track.setExtraInfo(s);
        }
        // Segment descriptions, the names that GPX import makes among them, too.
        TrackSegment2[] segments = track.getPoints();
        for (int i = 0; segments != null && i < segments.length; i++) {
            s = segments[i].getDescription();
            if (s != null && s.length() > 32) {
                segments[i].setDescription(s.substring(0, 32));
            }
        }
        track.setTimestamp(ts_old);
    }

    /**
     * Adds the category "categoryName" to persistent memory
     * @param categoryName the category name
     * @throws IOException in case of an access problem.
     */
    public void addCategory(String categoryName)
        throws IllegalArgumentException, NullPointerException,
                TrackException, IOException, SecurityException {
        if(categoryName == null) {
            throw new NullPointerException("Category name passed equals null.");
        }
        if (categoryName.equals("")) {
            throw new IllegalArgumentException("Category name passed equals empty string.");
        }
        // Category of 32 chars at most
        if (categoryName.length() > 32) {
            // Truncation happens before the duplicate check. Two names that share their first 32
            // characters therefore count as the same category.
            categoryName = categoryName.substring(0, 32);
        }
        // We first check if the category passed already exists
        Enumeration gc = getCategories();
        String s;
        while(gc.hasMoreElements()) {
            s = (String)gc.nextElement();
            // The comparison is exact and case-sensitive, and it includes the global categories.
            if(s.equals(categoryName)) {
                throw new IllegalArgumentException("Category already exists.");
            }
        }
        addCategory2(categoryName);
    }
    
/**
     * Adds a Track to persistent Memory and associates the track with the
     * given category.
     * @param track the Track to be added to persistent store
     * @param category the category name (added to persistent memory if not exists)
     * @throws IllegalArgumentException if track is null or its name is longer than 32 chars
     * @throws IOException in case of an access problem.
     */
    public void addTrack(Track2 track, String category)
                    throws SecurityException, IllegalArgumentException,
                                IOException, NullPointerException, TrackException {
        if(track == null) {
            throw new IllegalArgumentException("The track passed is null.");
        }
        // The name is rejected rather than truncated. Other fields are cut to 32 characters below.
        if(track.getName().length() > 32 ) {
            throw new IllegalArgumentException("The track has a longer name field than 32.");
        }
        /* We have to check whether String fields are longer than 32 chars
           as the RDBMS only allows 32 chars per String just by using VARCHAR(32).
           In case of longer texts we truncate them. We first save the original timestamp
           to ensure that the new inserted track gets the same timestamp.
         */
        truncate(track);
        // A category created on the way gets a name cut like addCategory's.
        if (category != null && category.length() > 32) {
            category = category.substring(0, 32);
        }
        addTrack2(track, category);
    }

/**
     * Removes the category named categoryName from persistent memory, if it
     * belongs to this TrackStore.
     * @param categoryName the category name
     * @throws NullPointerException if categoryName is null
     * @throws IOException in case of an access problem.
     * @throws IllegalArgumentException if categoryName is a global TrackStore category
     */
    public void deleteCategory(String categoryName) throws NullPointerException,
                TrackException, IOException, SecurityException, IllegalArgumentException {
        if(categoryName == null) {
            throw new NullPointerException("Category name passed is null.");
        }
        // Global categories are taken from the Spanish list, which holds the names stored in every
        // store.
        Enumeration gc = this.getGlobalCategoryDisplayNames("es");;
        int i =0;
        String aux;
        while(gc.hasMoreElements()) {
            aux = (String)gc.nextElement();
            if(aux.equals(categoryName)) {
                throw new IllegalArgumentException("Trying to delete a global category.");
            }
            i++;
        }
        deleteCategory2(categoryName);
    }

/**
     * Deletes the Track from persistent memory together with its segments,
     * points and category associations.
     * @param tr the Track to be deleted
     * @throws NullPointerException if track is null
     * @throws IOException in case of an access problem.
     * @throws TrackException if the Track has identifier -1
     */
    public void deleteTrack(Track2 tr)
            throws SecurityException, TrackException, IOException, NullPointerException {
        if(tr == null) {
            throw new NullPointerException("Track passed is null");
        }
        // -1 marks a track that has no identifier in a store.
        if(tr.getIdentifier() == -1) {
            throw new TrackException("Track passed does not belong to this TrackStore");
        }
        deleteTrack2(tr);
    }

   /**
     * Returns an enumeration of categories in this Track Store.
     * @throws IOException in case of an access problem.
     */
    public Enumeration getCategories() throws IOException, TrackException {
        return getCategories2();
    }

/**
     * Returns the Enumeration of categories this track belongs to.
     * @param track the Track for which we ask for its categories
     * @throws NullPointerException if track is null
     * @throws IOException in case of an access problem.
     * @throws IllegalArgumentException if the track does not belong yet to this TrackStore.
     */
    public Enumeration getCategoriesOfTrack(Track2 track) throws IOException, NullPointerException, IllegalArgumentException {
        if(track == null) {
            throw new NullPointerException();
        }
        if(track.getIdentifier() == -1) {
            throw new IllegalArgumentException("Track passed does not belong to this TrackStore.");
        }
        return getCategoriesOfTrack2(track);
    }

    /**
     * Gets the display name for the category named category for the locale
     * language. If language is null the default language is used.
     * The category passed is returned as its display name.
     * @param category the global name of the category
     * @param language the locale language. If null default language is used.
     * @throws NullPointerException if category is null or empty
     */
    public String getCategoryDisplayName(String category, String language)
                throws NullPointerException, IOException, TrackException {
        if (category == null || category.equals("")) {
            throw new NullPointerException("The category passed is null.");
        }
        Enumeration gc =
                this.getGlobalCategoryDisplayNames(language);
        if(gc == null) {
            return null;
        }
        // Whatever the language, the result equals category.
        String c = category;
        int i = 0;
        while(gc.hasMoreElements()) {
            if(((String)gc.nextElement()).equals(category)) {
                c = category;
            }
            i++;
        }
        return c;
    }

/**
     * Returns the Track with the given identifier and author. If identifier
     * is 0 or below -1 an IllegalArgumentException is thrown. If the
     * corresponding Track can not be found null is returned.
     * @param identifier the identifier of a Track.
     * @param author the author of the Track.
     * @throws IllegalArgumentException if identifier is 0 or <-1
     * @throws IOException in case of an access problem.
     */
    public Track2 getTrack(int identifier, String author)
                                throws IOException, IllegalArgumentException {
        // Valid identifiers are -1 and positive values.
        if(identifier == 0 || identifier < -1) {
            throw new IllegalArgumentException("Identifier passed not valid.");
        }
        return getTrack2(identifier, author);
    }

/**
     * Returns an enumeration of tracks present in this Track Store.
         * @throws IOException in case of an access problem.
     */
    public Enumeration getTracks() throws IOException {
        return getTracks2();
    }

/**
     * This method returns those tracks having at least one point inside the
     * given rectangle. If category is not null the Tracks returned must also
     * belong to that category.
     * If any of the values of latitude not in range [-90 ... 90] or
     * longitude not in range [-180 ... 180) an IllegalArgumentException is
     * thrown.
     * @param category the name of the category that returned Tracks must fit, or null
     * @param minLatitude  the minimum lat of the filter area
     * @param maxLatitude  the maximum lat of the filter area
     * @param minLongitude the minimum lon of the filter area
     * @param maxLongitude the maximum lon of the filter area
     * @throws IllegalArgumentException if any of the coordinates is out of range
     * @throws IOException in case of an access problem.
     */
    public Enumeration getTracks(String category, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) throws IOException, IllegalArgumentException {
        // Latitude bounds include both ends, while longitude excludes 180: 180.0 is rejected and
        // -180.0 accepted. Whether min is below max is not checked.
        if( (minLatitude<-90.0) || (minLatitude > 90.0) ||
                (maxLatitude<-90.0) || (maxLatitude > 90.0) ||
                (minLongitude<-180.0) || (minLongitude >= 180.0) ||
                (maxLongitude<-180.0) || (maxLongitude >= 180.0)) {
            throw new IllegalArgumentException("Invalid latitude/longitude passed.");
        }
        return getTracks2(category, minLatitude, maxLatitude, minLongitude, maxLongitude);
    }

/**
     * Returns the Tracks of this TrackStore that match the search criteria.
     * @param areaFilter the GeographicArea filter of the returned Tracks.
     * @param nameFilter the name filter of the tracks
     * @param descriptionFilter the description filter of the tracks
     * @param authorFilter the author filter of the tracks
     * @param catFilter the category filter of the tracks
     * @param distanceFrom filters the tracks from
     * @param maxNumberOfResults the number of tracks we want, or -1 for all
     * @param rowIni the offset of the first Track wanted in the list, or -1
     * @param sortOrder SORT_ORDER_ASCENDING, SORT_ORDER_DESCENDING or SORT_ORDER_NO_SORTING
     * @param sortField SORT_BY_NAME, SORT_BY_DESCRIPTION or SORT_BY_DISTANCE
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public Track2[] getTracks(GeographicArea areaFilter, String nameFilter,
                                         String descriptionFilter, String authorFilter,
                                         String catFilter, Coordinates distanceFrom,
                                         int maxNumberOfResults, int rowIni, int sortOrder, int sortField)
            throws IllegalArgumentException, IOException  {

        boolean belongInfo = false;
        // Sort arguments are validated only when the store supports sorting; otherwise any values
        // pass through to getTracks2.
        if (sorting) {   // Only applicable if sorting is supported.
            if (sortOrder != SORT_ORDER_ASCENDING && sortOrder != SORT_ORDER_DESCENDING && sortOrder != SORT_ORDER_NO_SORTING) {
                throw new IllegalArgumentException("sortOrder passed invalid.");
            }
            if (sortField != SORT_BY_NAME && sortField != SORT_BY_DESCRIPTION && sortField != SORT_BY_DISTANCE){
                throw new IllegalArgumentException("some sort field passed invalid.");
            }
        }
        // -1 means no limit. Zero and other negative values are rejected.
        if (maxNumberOfResults == 0 || maxNumberOfResults < -1) {
                throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
        }
        // This is checked even when sorting is not supported.
        if (sortField == SORT_BY_DISTANCE && distanceFrom == null) {
            throw new IllegalArgumentException("distanceFrom passed is null.");
        }
        return getTracks2(
                    areaFilter,
                    nameFilter, descriptionFilter, authorFilter,
                    catFilter, distanceFrom, maxNumberOfResults,
                    rowIni, sortOrder, sortField);
    }

/**
     * Returns the Tracks of this TrackStore whose category is category and its
     * name name.
     * If category is null the category is not taken into account. If name is null only
     * the category is taken into account. If both parameters are null then all the tracks.
     * @param category the category of the returned Tracks.
     * @param name the name filter
     * @return an empty enumeration in case of empty results
     * @throws IOException in case of an access problem.
     */
    public Enumeration getTracks(String category, String name) throws IOException {
        return getTracks2(category, name);
    }
    
    /**
     * Returns the number of tracks stored in the TrackStore whose category are categoryName.
     * If categoryName is null then the method returns the number of tracks
     * contained in this TrackStore.
     * @throws IOException in case of an access problem.
     * @exception IllegalArgumentException if the category is not present in the store
     */
    public int getNumberOfTracks(String category) throws IOException, IllegalArgumentException, TrackException {
        return getNumberOfTracks2(category);
    }
    
    /**
     * This method returns the count of tracks satisfying the search criteria of
     * the track filters. Limit and offset are not applied; the count is done
     * with a count query over the database.
     * @param areaFilter the GeographicArea filter of the returned Tracks.
     * @param nameFilter the name filter of the tracks
     * @param descriptionFilter the description filter of the tracks
     * @param authorFilter the author filter of the tracks
     * @param catFilter the category filter of the tracks
     * @param distanceFrom filters the tracks from
     * @param maxNumberOfResults the number of tracks we want, or -1 for all
     * @param rowIni the offset of the first Track wanted in the list, or -1
     * @param sortOrder SORT_ORDER_ASCENDING, SORT_ORDER_DESCENDING or SORT_ORDER_NO_SORTING
     * @param sortField SORT_BY_NAME, SORT_BY_DESCRIPTION or SORT_BY_DISTANCE
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public int getCountTracks(GeographicArea areaFilter, String nameFilter,
                                         String descriptionFilter, String authorFilter,
                                         String catFilter, Coordinates distanceFrom,
                                         int maxNumberOfResults, int rowIni, int sortOrder, int sortField)
            throws IllegalArgumentException, IOException  {

        boolean belongInfo = false;
        // These are the same checks as in the array-returning getTracks, so the same arguments are
        // accepted by both.
        if (sorting) {   // Only applicable if sorting is supported.
            if (sortOrder != SORT_ORDER_ASCENDING && sortOrder != SORT_ORDER_DESCENDING && sortOrder != SORT_ORDER_NO_SORTING) {
                throw new IllegalArgumentException("sortOrder passed invalid.");
            }
            if (sortField != SORT_BY_NAME && sortField != SORT_BY_DESCRIPTION && sortField != SORT_BY_DISTANCE){
                throw new IllegalArgumentException("some sort field passed invalid.");
            }
        }
        if (maxNumberOfResults == 0 || maxNumberOfResults < -1) {
                throw new IllegalArgumentException("maxNumberOfResults passed invalid.");
        }
        if (sortField == SORT_BY_DISTANCE && distanceFrom == null) {
            throw new IllegalArgumentException("distanceFrom passed is null.");
        }
        return getCountTracks2(
                    areaFilter,
                    nameFilter, descriptionFilter, authorFilter,
                    catFilter, distanceFrom, maxNumberOfResults,
                    rowIni, sortOrder, sortField);
    }
    
        /**
     * Private implementation of the countTrack retrieval.
     *
     */
    protected int getCountTracks2(GeographicArea areaFilter, String nameFilter,
                                         String descriptionFilter, String authorFilter,
                                         String catFilter, Coordinates distanceFrom,
                                         int maxNumberOfResults, int rowIni, int sortOrder, int sortField)
            throws IOException {
        int total = 0;
        String sql = "SELECT T.idTrack FROM CATEGORY CA, TRAC_CAT TC, TRACK T, TRACKSEGMENT TS, TRACKPOINT TP WHERE ";
        // CATEGORY:
        if (catFilter != null) {
            if (catFilter.equalsIgnoreCase("")) {
                sql = replace(sql, " CATEGORY CA, TRAC_CAT TC,", "");
                sql += " T.idtrack NOT IN ( SELECT TC.idtrac FROM TRAC_CAT TC ) AND ";
            } else {
                sql += "CA.nombre='"+escapeSql(catFilter)+"' AND " +
                        "CA.idCategory=TC.idCat AND TC.idTrac=T.idTrack AND ";
            }
        } else {
            sql = replace(sql, " CATEGORY CA, TRAC_CAT TC,","");
        }
        // NAME:
        if (nameFilter != null) {
            sql += "T.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
        }
        // DESCRIPTION:
        if(descriptionFilter != null) {
            sql += "T.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
        }
        // AUTHOR:
        if(authorFilter != null) {
            sql += "T.author LIKE '"+escapeSql(authorFilter)+"' AND ";
        }
        try {
            Vector ids = new Vector();
            // GEOGRAPHICAL_AREA:
            if(areaFilter != null) {
                // Only the first T.idTrack, the select column, is replaced, so join conditions
                // appended earlier keep it. Each row then carries a track id and one of its points
                // for the area test below.
                sql = replace(sql, "T.idTrack", "TS.trac, TP.latitude, TP.longitude");
                sql += "T.idTrack=TS.trac" +
                        " AND TS.idTrackSegment=TP.tracSeg";
                Statement st = conn.createStatement();
                ResultSet rst = st.executeQuery(sql);
                Coordinates co;
                while(rst.next()) {
                    co = new Coordinates(rst.getDouble(2), rst.getDouble(3), Float.NaN);
                        if(areaFilter.containsCoordinates(co) &&
                                !ids.contains(new 
                                Integer(rst.getInt(1)).toString()))
                                ids.addElement(new Integer(rst.getInt(1)).toString());
                }
                st.close();
            } else {
                sql = replace(sql, ", TRACKSEGMENT TS, TRACKPOINT TP","");
                // The trailing " WHERE " (7 characters) or " AND " (5 characters) left by the
                // filter clauses is cut off. Example: with no filter at all, the text ends as
                // "SELECT T.idTrack FROM TRACK T".
                if (sql.lastIndexOf(" WHERE ") == sql.length()-7) {
                    sql = sql.substring(0, sql.length()-7);
                } else if (sql.lastIndexOf(" AND ") == sql.length()-5) {
                    sql = sql.substring(0, sql.length()-5);
                }
                Statement st = conn.createStatement();
                ResultSet rst = st.executeQuery(sql);
                while(rst.next()) {
                    ids.addElement(new Integer(rst.getInt(1)).toString());
                }
                st.close();
            }
            // If sorting by distance we have to apply this sorting on the results obtained
            Vector dists;
            if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField == SORT_BY_DISTANCE)) {
                dists = getDistances(ids, distanceFrom);
                Vector sortedIds = new Vector();
                Vector sortedDists = new Vector();
                if (ids.size() > 0) {
                    sortedIds.addElement(ids.get(0));
                    sortedDists.addElement(dists.get(0));
                    for(int i = 1; i < ids.size(); i++) {
                        boolean b = false;
                        for(int j = 0; j < sortedIds.size(); j++) {
                            if(Float.parseFloat((String)dists.get(i)) < 
                                    Float.parseFloat((String)sortedDists.get(j)) && !b) {
                                sortedIds.insertElementAt(ids.get(i), j);
                                sortedDists.insertElementAt(dists.get(i), j);
                                b = true;
                            }
                        }
                        // Here no sorted distance was larger, so the element goes last. sortedIds
                        // holds exactly i elements at this point, so index i is the end. Example:
                        // distances 5, 2, 7 end as [2, 5, 7].
                        if(!b) {
                            sortedIds.insertElementAt(ids.get(i), i);
                            sortedDists.insertElementAt(dists.get(i), i);
                        }
                    }
                }
                ids = sortedIds;
                dists = null;
                sortedIds = null;
                sortedDists = null;
            }
            Track2[] tracks = null;
            if (ids.size() > 0) {
                // cuenta counts the TRACK rows whose id is in the list. With the area filter, each
                // id appears only once.
                sql = "SELECT count( * ) AS cuenta FROM TRACK WHERE idTrack=" +
                        ids.get(0);
                for(int j = 1; j < ids.size(); j++) {
                    sql += " OR idTrack=" + ids.get(j);
                }
            } else {
                // return count = 0
                return total;
            }
            Statement st = conn.createStatement();            
            ResultSet rst = st.executeQuery(sql);                
            while (rst.next()) {
                total = rst.getInt("cuenta");
            }
            st.close();
            return total;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

/**
     * Removes the Track from that category.
     * If track or category parameter is null a NullPointerException is
     * thrown.
     * @param tr the track candidate for removing
     * @param category the category containing the tracks
     * @throws NullPointerException if track or category parameter is null.
     * @throws IOException in case of an access problem.
     */
    public void removeTrackFromCategory(Track2 tr, String category)
                throws IOException, NullPointerException, SecurityException {
        if(tr == null || category == null) {
            throw new NullPointerException("Parameter passed is null.");
        }
        removeTrackFromCategory2(tr, category);
    }

/**
     * Removes the Track from all their categories.
     * @param tr the track for which we want to remove from its categories
     * @throws NullPointerException if track is null
     * @throws IOException in case of an access problem.
     */
    public void removeTrackFromAllCategories(Track2 tr) throws IOException, NullPointerException, SecurityException {
        if(tr == null) {
            throw new NullPointerException("Track passed is null.");
        }
        removeTrackFromAllCategories2(tr);
    }

/**
     * Updates the Track in this store, replacing its segments and points
     * and setting its timestamp to the current time.
     * @param tr the Track to be updated
     * @throws TrackException      if the track does not belong to this store
     * @throws IllegalArgumentException if the track name is longer than 32 chars
     * @throws IOException          in case of an access problem
     * @throws NullPointerException if track is null
     */
    public void updateTrack(Track2 tr)
                throws SecurityException, TrackException,
                            IOException, NullPointerException, IllegalArgumentException {
        if(tr == null) {
            throw new NullPointerException("The track passed is null.");
        }
        if(tr.getName().length() > 32 ) {
            throw new IllegalArgumentException("The track has a longer name field than 32.");
        }
        truncate(tr);
        updateTrack2(tr);
    }

/**
     * Renames the category with the name oldCategoryName from the
     * persistence mechanism. If any of the parameters is null then
     * NullPointerException is thrown.
     * @param oldCategoryName the old name of the category
     * @param newCategoryName the new name of the category
     * @throws IllegalArgumentException if any of the names is empty or a global category
       * @throws NullPointerException if null is passed as any of the input value.
     * @throws IOException in case of an access problem
     * @throws SecurityException if category management is not supported
     */
    public void renameCategory(String oldCategoryName, String newCategoryName)
                throws SecurityException, TrackException, IOException, NullPointerException, IllegalArgumentException {

        if(!category_management) {
            throw new SecurityException("The application does not have the permission to manage categories.");
        }
        if(oldCategoryName == null || newCategoryName == null) {
            throw new NullPointerException("Parameter passed is null.");
        }
        if(oldCategoryName.equals("") || newCategoryName.equals("")) {
            throw new IllegalArgumentException("Parameter passed is an empty string");
        }
        Enumeration gc = this.getGlobalCategoryDisplayNames("es");
        int i = 0;
        String aux;
        while(gc.hasMoreElements()) {
            aux = (String)gc.nextElement();
            if(aux.equals(oldCategoryName) || aux.equals(newCategoryName)) {
                throw new IllegalArgumentException("One of the parameter passed is a global category.");
            }
            i++;
        }
        // The new name is cut like addCategory's.
        if (newCategoryName.length() > 32) {
            newCategoryName = newCategoryName.substring(0, 32);
        }
        renameCategory2(oldCategoryName, newCategoryName);
    }

/**
         * Returns the features supported by the given TrackStore. No features
         * are reported, so 0 is always returned.
     * @param storeName
     * @return 0
     */
    public static int getFeatures(String storeName) throws IOException, 
                               SecurityException, IllegalArgumentException {
        return 0;
    }

/**
     * Returns the name of the location store; not available, so null.
     */
    public String getName()
            throws IOException {
        return null;
    }
    
    public static String removeTrackStoreApp(String storeName) 
            throws NullPointerException, IOException, TrackException {
        if (storeName == null) {
            throw new NullPointerException("The default track store can't be deleted");
        } 
        return (removeTrackStoreApp2(storeName));
    }

    public void closeTS() throws SQLException {
        // HSQLDB specific code, shutting down.
        Statement st = conn.createStatement();
        // SHUTDOWN closes the whole database behind conn, so this TrackStore cannot be used after
        // closeTS.
        st.executeUpdate("SHUTDOWN");
        st.close();
        conn.close();
    }

    private static Enumeration getGlobalCategoryDisplayNames(String language)
            throws TrackException, IOException {
        String languageCode;
        Vector v = new Vector();
        Enumeration elements = v.elements();
        // A null or empty language falls back to "es".
        if(language == null || language.equals("")) {
            languageCode = "es";
        } else {
            if(language.equals("de") || language.equals("en") || language.equals("es") ||
                language.equals("fr") || language.equals("it")) {
                languageCode = language;
            } else {
                // If the language passed is different than those of the enumeration
                // we return an empty enumeration.
                return elements;
            }
        }
        // Only the Spanish list is filled; the other accepted codes give an empty enumeration.
        // These literals must stay equal to the public category constants.
        if(languageCode.equals("es")) {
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
        return v.elements();
    }

    // A check to see if a character has an unsupported Unicode value.
    private static boolean isUnsupportedUnicode(char character) {
        // A character is rejected when it equals one of these code points.
        int[] individuals = {92, 47, 58, 42, 63, 34, 60, 62, 124, 65279};
        for (int i = 0; i < individuals.length; i++) {
            if (character == individuals[i]) {
                return true;
            }
        }
        // The ranges are read in pairs as inclusive bounds: 0..31, 127..159 and 65520..65535. The
        // array must keep an even length.
        int[] ranges = {0, 31, 127, 159, 65520, 65535};
        for (int i = 0; i < ranges.length; i+=2) {
            if (character >= ranges[i] && character <= ranges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes one tracksegment of the track geometry received by parameter
     * @param tr the track whose geometry is modified
     * @param position the position of the tracksegment in the geometry of the track
     * @return true if delete was possible false if delete was impossible
     */
    public boolean deleteTrackSegmentOfTrack(Track2 tr, int position){
        
        boolean success = deleteTrackSegmentOfTrack2(tr,position);
        
        return success;
    }

    /**
     * Returns false both when the track has a single segment and when SQL fails. Errors are
     * printed, not thrown.
     */
    protected boolean deleteTrackSegmentOfTrack2(Track2 tr, int position){
    
        boolean success = false;
        Statement st = null;
        ResultSet rst = null;
        String idtracksegment = "";
        String tracksegments = "";
        
        try {
            
            // We obtain the number of segments of the geometry
            st = conn.createStatement();
            // The segment count must be above 1, so a track never loses its last segment.
            rst = st.executeQuery("SELECT COUNT(*) FROM TRACKSEGMENT WHERE TRAC='"+ tr.getIdentifier()+"'");
            if (rst.next()) tracksegments = rst.getString(1);
    
            // The geometry must have more than one element
            if (Integer.parseInt(tracksegments) > 1){
                
                // The id of the segment is obtained to delete its points
                rst = st.executeQuery("SELECT IDTRACKSEGMENT FROM TRACKSEGMENT WHERE TRAC='"+ tr.getIdentifier() +"' and POS='"+position+"'");
                if (rst.next())  idtracksegment = rst.getString(1);
                
                // First delete the points of this segmente (FK)
                st.executeUpdate("DELETE FROM TRACKPOINT WHERE TRACSEG='"+ idtracksegment+"'");
                // Second delete the segment
                st.executeUpdate("DELETE FROM TRACKSEGMENT WHERE TRAC='"+ tr.getIdentifier()+"' and POS='"+position+"'");
                // The remaining segments keep their POS values, which leaves a gap. extractTrack
                // orders by POS, so their relative order is kept.
                st.executeUpdate("COMMIT");            
                success = true;
            
            } else System.out.println("The geometry can't has less than 1 element");
    
            st.close();
            rst.close();
        
        } catch (SQLException e) {
                e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Returns the stored id of tr. The track is inserted when no row matches its identifier and
     * author, and updated when its timestamp differs.
     */
    private int addOrUpdateTrack(Track2 tr) throws IOException, TrackException {
        try {
            Statement st = conn.createStatement();
            // A stored track is identified by identifier and author together, matching
            // UNIQUE(idTrack, author) in the schema.
            String trackSql = "SELECT * FROM TRACK WHERE idTrack = " + 
                                        tr.getIdentifier() + 
                                        " AND author = '" + escapeSql(tr.getAuthor()) + "'";
            ResultSet rst = st.executeQuery(trackSql);
            if(rst.next()) {
                // The track is already there, we compare them, 
                // if they are equal we do nothing and just return its id.
                String storedTs = rst.getString("marcatiempo");
                long timestampValue = tr.getTimestamp();
                String newTs = Long.toString(timestampValue);
                int storedId = rst.getInt("idTrack");
                st.close();
                if(storedTs.equals(newTs)) {
                    return storedId;
                } else {
                    // They are not equal, we update it
                    updateTrack(tr);
                    return storedId;
                }
            } else {
                // Not stored, so we insert it.
                Statement seqSt = conn.createStatement();
                // A new track gets its id from sequence_track, not from the Track2 passed in. The
                // returned id is the one addTrack2 links categories to.
                String sql = "CALL NEXT VALUE FOR sequence_track";
                ResultSet seqRst = seqSt.executeQuery(sql);
                // seqRst is read before seqSt runs anything else, because running a JDBC Statement
                // again closes its previous ResultSet.
                seqRst.next();
                int idTrack = seqRst.getInt(1);
                st.close();
                st = conn.createStatement();
                trackSql = "INSERT INTO TRACK " +
                        "(idTrack, nombre, descripcion, author, url, extraInfo, marcatiempo) " +
                        "VALUES (" + idTrack + ", '" + escapeSql(tr.getName()) + "', " + LandmarkStore.sqlText(tr.getDescription())
                        + ", '" + escapeSql(tr.getAuthor()) + "', " + LandmarkStore.sqlText(tr.getURL()) + ", " +
                        LandmarkStore.sqlText(tr.getExtraInfo()) + ", '" + tr.getTimestamp() + "')";
                st.executeUpdate(trackSql);
                // Now we add its segments & points
                TrackSegment2[] points = tr.getPoints();
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        TrackSegment2 ts = points[i];
                        // We generate and obtain the new idTrackSegment using sequence
                        sql = "CALL NEXT VALUE FOR sequence_trackSegment";
                        seqRst = seqSt.executeQuery(sql);
                        seqRst.next();
                        int idTrackSegment = seqRst.getInt(1);
                        st.close();
                        st = conn.createStatement();
                        // A segment's pos is its index in getPoints(), and a point's pos2 is its
                        // index in getGeometry(). extractTrack orders by these columns, so array
                        // order survives the round trip. UNIQUE(trac, pos) and UNIQUE(tracSeg,
                        // pos2) reject repeats.
                        trackSql = "INSERT INTO TRACKSEGMENT " +
                                "(idTrackSegment, trac, pos, desc) " +
                                "VALUES (" + idTrackSegment + ", " + idTrack
                                + ", " + i + ", " + LandmarkStore.sqlText(ts.getDescription()) + ")";
                        st.executeUpdate(trackSql);
                        TrackPoint[] tps = ts.getGeometry();
                        if (tps != null) {
                            for (int j = 0; j < tps.length; j++) {
                                TrackPoint tp = tps[j];
                                float altitude = tp.getCoordinate().getAltitude();
                                float horizontalAcc = tp.getCoordinate().getHorizontalAccuracy();
                                float verticalAcc = tp.getCoordinate().getVerticalAccuracy();
                                // TrackPoint groups by existence or non existence of optional values
                                if (Float.isNaN(altitude)) {
                                    if (Float.isNaN(horizontalAcc)) {
                                        if (Float.isNaN(verticalAcc)) {
                                            // Any optional value
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ","
                                                    + tp.getTimestamp() + ")";
                                        } else {
                                            // Just verticalAccuracy
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, vAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + verticalAcc + ","
                                                    + tp.getTimestamp() + ")";
                                        }
                                    } else if (Float.isNaN(verticalAcc)) {
                                        // Just horizontalAccuracy
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, hAccuracy, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + horizontalAcc + ","
                                                + tp.getTimestamp() + ")";
                                    } else {
                                        // Both horizontalAccuracy and verticalAccuracy
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + horizontalAcc + ", "
                                                + verticalAcc + ","
                                                + tp.getTimestamp() + ")";
                                    }
                                } else if (Float.isNaN(horizontalAcc)) {
                                    if (Float.isNaN(verticalAcc)) {
                                        // Just altitude
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + altitude + ","
                                                + tp.getTimestamp() + ")";
                                    } else {
                                        // Altitude and verticalAccuracy
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, vAccuracy, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + altitude + ", "
                                                + verticalAcc + ","
                                                + tp.getTimestamp() + ")";
                                    }
                                } else {
                                    if (Float.isNaN(verticalAcc)) {
                                        // Altitude and horizontalAccuracy
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, hAccuracy, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + altitude + ", "
                                                + horizontalAcc + ", "
                                                + tp.getTimestamp() + ")";
                                    } else {
                                        // All values
                                        sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ", "
                                                + altitude + ", "
                                                + horizontalAcc + ", "
                                                + verticalAcc + ","
                                                + tp.getTimestamp() + ")";
                                    }
                                }
                                seqSt.executeUpdate(sql);
                            }
                        }
                    }
                } 
                st.close();
                seqSt.close();
                return idTrack;
            }
        } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
        }
    }

////////////////////////////////////////////////////////////////////////////////
//                 PROTECTED AUXILIARY METHODS
////////////////////////////////////////////////////////////////////////////////

    //creates a no default TrackStore hosted in the urlStoreName file
	protected static void createNoDefaultTrackStore(String urlStoreName) 
                                throws IOException, TrackException {
            Connection connection = null;
            Statement st = null;
            String sql = null;
            try {
                connection = DriverManager.getConnection("jdbc:hsqldb:file:" +
                                                        urlStoreName);
                // Every text column is VARCHAR(32). That is why addTrack truncates fields to 32
                // characters and rejects longer names. The cascades make a deleted track take its
                // segments, points and category links with it, and a deleted category take only
                // its links.
                st = connection.createStatement();
                // Create tables (also in persistence)
                sql = "CREATE TABLE TRACK (idTrack IDENTITY, nombre VARCHAR(32) NOT NULL, "
                        + "descripcion VARCHAR(32), " +
                        "author VARCHAR(32) NOT NULL, " +
                        "url VARCHAR(32), " +
                        "extraInfo VARCHAR(32), " +
                        "marcatiempo VARCHAR(32) NOT NULL, " +
                        "UNIQUE(idTrack, author))";
                st.executeUpdate(sql);
                sql = "CREATE TABLE TRACKSEGMENT (idTrackSegment IDENTITY, trac INTEGER NOT NULL, " +
                        "pos INTEGER NOT NULL, desc VARCHAR(32), " +
                        "UNIQUE(trac, pos), " +
                        "CONSTRAINT FK_TS_T FOREIGN KEY(trac) REFERENCES TRACK(idTrack) " +
                        "ON DELETE CASCADE)";
                st.executeUpdate(sql);
                sql = "CREATE TABLE TRACKPOINT (tracSeg INTEGER NOT NULL, pos2 INTEGER NOT NULL, " +
                        "latitude DOUBLE NOT NULL, longitude DOUBLE NOT NULL, altitude FLOAT, " +
                        "hAccuracy FLOAT, vAccuracy FLOAT, marcatiempo VARCHAR(32) NOT NULL, " +
                        "UNIQUE(tracSeg, pos2), CONSTRAINT FK_TP_TS FOREIGN KEY(tracSeg) " +
                        "REFERENCES TRACKSEGMENT(idTrackSegment) ON DELETE CASCADE)";
                st.executeUpdate(sql);
                st.executeUpdate("CREATE SEQUENCE sequence_track AS INTEGER " +
                        "START WITH 1 INCREMENT BY 1");
                st.executeUpdate("CREATE SEQUENCE sequence_trackSegment AS INTEGER " +
                        "START WITH 1 INCREMENT BY 1");
                sql = "CREATE TABLE CATEGORY (idCategory IDENTITY, nombre VARCHAR(32) NOT NULL, " +
                        "UNIQUE(nombre))";
                st.executeUpdate(sql);
                st.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER " +
                        "START WITH 0 INCREMENT BY 1");
                sql = "CREATE TABLE TRAC_CAT (idTrac INTEGER, idCat INTEGER, " +
                        "PRIMARY KEY (idTrac, idCat), " +
                        "CONSTRAINT FK_TC_T FOREIGN KEY(idTrac) REFERENCES TRACK(idTrack) " +
                        "ON DELETE CASCADE, " +
                        "CONSTRAINT FK_TC_C FOREIGN KEY(idCat) REFERENCES CATEGORY(idCategory) " +
                        "ON DELETE CASCADE)";
                st.executeUpdate(sql);

                // Adding the provider's global categories
                Enumeration en = getGlobalCategoryDisplayNames("es");
                String aux = null;
                int i = 0;
                while (en.hasMoreElements()) {
                    aux = (String)en.nextElement();
                    st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('" + aux + "')");
                    st.executeQuery("CALL NEXT VALUE FOR sequence_category");
                    i++;
                }

                // HSQLDB specific code, shutting down.
                st.executeUpdate("SHUTDOWN");
                st.close();
                connection.close();
            } catch (SQLException e) {
                    e.printStackTrace();
                    shutdownQuietly(connection);
                    // Any SQL error here is reported as an existing store, since CREATE TABLE
                    // fails when the file already holds these tables.
                    throw new IOException("The track store exists already.");
            }

        }
    
    //shuts down the database hosted in the url file
    protected static void deleteTrackStore2(String url) throws IOException {
		Connection connection = null;

		try {
                    connection = DriverManager.getConnection("jdbc:hsqldb:file:" +
                                                    url);
                    Statement st = connection.createStatement();

                    // HSQLDB specific code, shutting down.
                    st.executeUpdate("SHUTDOWN");
                    st.close();
                    connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
                        throw new IOException("IOError");
		}

	}
    
    private Track2 extractTrack(ResultSet rst) throws SQLException {
        // Segments and points are read through statements of their own, because running the
        // statement that produced rst again would close rst. rst must be positioned on a TRACK row
        // that has all of the TRACK columns.
        Statement segSt = conn.createStatement();                
            ResultSet segRst = segSt.executeQuery("SELECT * FROM TRACKSEGMENT " +
                                            "WHERE trac =" + rst.getInt("idTrack") + " " +
                                            "ORDER BY pos" );
            Vector tsegments = new Vector();
            // One query runs per segment and one per track. Ordering by pos and pos2 restores the
            // array order used on insert.
            while (segRst.next()) {
                Statement pointSt = conn.createStatement();
                ResultSet pointRst = pointSt.executeQuery("SELECT * FROM TRACKPOINT " +
                                                "WHERE tracSeg =" + 
                                                segRst.getInt("idTrackSegment") + " " +
                                                "ORDER BY pos2" );
                Vector tpoints = new Vector();
                TrackPoint tp;
                while (pointRst.next()) {
                    QualifiedCoordinates qc = new QualifiedCoordinates(
                            pointRst.getDouble("latitude"),
                            pointRst.getDouble("longitude"),
                            Float.NaN,
                            Float.NaN,
                            Float.NaN);
                    // JDBC getFloat returns 0 for SQL NULL, so getObject is checked first. A
                    // missing altitude or accuracy stays NaN, which keeps "not measured" apart
                    // from a measured zero. This mirrors the insert branches, which leave out any
                    // NaN column.
                    if (pointRst.getObject("altitude") != null) {
                        qc.setAltitude(pointRst.getFloat("altitude"));
                    }
                    if (pointRst.getObject("hAccuracy") != null) {
                        qc.setHorizontalAccuracy(pointRst.getFloat("hAccuracy"));
                    }
                    if (pointRst.getObject("vAccuracy") != null) {
                        qc.setVerticalAccuracy(pointRst.getFloat("vAccuracy"));
                    }
                    // Generate the TrackPoint
                    tp = new TrackPoint(qc);
                    // Point and track timestamps are stored in VARCHAR columns and parsed back
                    // with Long.parseLong, so these columns must hold only a decimal long.
                    long ts = Long.parseLong(pointRst.getString("marcatiempo"));
                    tp.setTimestamp(ts);
                    tpoints.add((TrackPoint)tp);
                }
                pointRst.close();
                pointSt.close();
                TrackPoint[] geo = new TrackPoint[tpoints.size()];
                for (int i = 0; i < tpoints.size(); i++) {
                    geo[i] = (TrackPoint)tpoints.get(i);
                }
                TrackSegment2 tsegment = new TrackSegment2(geo, segRst.getString("desc"));
                tsegments.add((TrackSegment2)tsegment);
            }
            segRst.close();
            segSt.close();
            TrackSegment2[] segments = new TrackSegment2[tsegments.size()];
            for(int i = 0; i < tsegments.size(); i++) {
                segments[i] = (TrackSegment2)tsegments.get(i);
            }
            Track2 tr = new Track2(
                    rst.getString("nombre"),
                    rst.getString("descripcion"),
                    segments,
                    rst.getInt("idTrack"),
                    rst.getString("author"),
                    rst.getString("url"),
                    rst.getString("extraInfo"));
            long trackTs = Long.parseLong(rst.getString("marcatiempo"));
            tr.setTimestamp(trackTs);
            return tr;
    }
    
    /**
     * Returns one distance string per entry of v, in the same order, so index i of the result
     * belongs to v.get(i).
     */
    private Vector getDistances(Vector v, Coordinates c) throws SQLException {
        Vector distances = new Vector();
        Statement st = null;
        ResultSet rst = null;
        float dist;
        for(int i = 0; i < v.size(); i++) {
            st = conn.createStatement();
                            // For each track (v.get(i)) we get the distance and put it on the vector.
                            rst = st.executeQuery("SELECT TP.latitude, TP.longitude " +
                                            "FROM TRACKSEGMENT TS, TRACKPOINT TP " +
                                            "WHERE TS.trac=" + v.get(i) +
                                            " AND TS.idTrackSegment=TP.tracSeg");
                            // A track's distance is the smallest distance from c to any of its
                            // points.
                            float mindist = Float.MAX_VALUE;
            Coordinates co;
                            while(rst.next()) {
                                co = new Coordinates(rst.getDouble(1), 
                                                                          rst.getDouble(2),
                                                                          Float.NaN);
                dist = c.distance(co);
                if(dist < mindist) {
                    mindist = dist;
                }
            }
            // Distances are kept as strings and parsed back with Float.parseFloat when sorting.
            // Float.toString round-trips the value exactly. A track with no points keeps
            // Float.MAX_VALUE and so sorts after every track that has points.
            distances.addElement(new Float(mindist).toString());
            rst.close();
            st.close();
    }
        return distances;
    }

	protected static void  addTrackStoreApp2(String urlStoreName, String storeName,
                int authMode, int sortMode, int wildMode, int catMode, int readMode,
                int remoteMode, int listenMode) throws IOException {
            Connection connection = null;
            Statement st = null;
            String sql = null;
            ResultSet rst = null;
            
            try {
                // Open the track stores table
                String path = System.getProperty("user.home");
                // The registry of stores is the database "ts" under user.home, separate from each
                // store's own file.
                connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("NOT POSIBLE CONNECTION");
            }
            // Create it if first time
            try {
                st = connection.createStatement();
                sql = "CREATE TABLE trackstores (codTS IDENTITY, "
                        + "nombre VARCHAR(40) NOT NULL, "
                        + "url VARCHAR(100) NOT NULL, "
                        + "authm INTEGER, sort INTEGER, "
                        + "wild INTEGER, cat_man INTEGER, "
                        + "read INTEGER, rem INTEGER, listen INTEGER, "
                        + "UNIQUE(nombre))";
                // A failing CREATE TABLE is taken to mean the table already exists. Any other
                // cause shows up in the next query.
                st.executeUpdate(sql);
            } catch (Exception e) {
                // Table is already created, everything is fine.
            }
            try {
                st = connection.createStatement();
                rst = st.executeQuery("SELECT * FROM trackstores "
                        + "WHERE nombre = '" + escapeSql(storeName) + "'");

                // Names are unique (UNIQUE(nombre)), and a name is the last path component. So two
                // stores with the same name in different directories cannot both be registered.
                // The database is shut down before the throw so it is not left open.
                if(rst.next()) {
                    // The track store is already registered.
                    rst.close();
                    // HSQLDB specific code, shutting down.
                    st.executeUpdate("SHUTDOWN");
                    st.close();
                    connection.close();
                    throw new IllegalArgumentException("The track store exists already.");
                }
                // Now we add it to the track store apps
                st = connection.createStatement();
                sql = "INSERT INTO trackstores "
                        + "(nombre, url, authm, sort, "
                        + "wild, cat_man, read, rem, listen) "
                        + "VALUES ('" + escapeSql(storeName) + "', "
                        + "'" + escapeSql(urlStoreName) + "', "
                        + authMode + ", "
                        + sortMode + ", "
                        + wildMode + ", "
                        + catMode + ", "
                        + readMode + ", "
                        + remoteMode + ", "
                        + listenMode +")";

                st.executeUpdate(sql);
                rst.close();
                // HSQLDB specific code, shutting down.
                st.executeUpdate("SHUTDOWN");
                st.close();
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOERROR");
            }
    }

	protected static TrackStore getInstance2(String storeName)
        throws SecurityException {
        
        // The driver is loaded before any DriverManager connection is opened.
        chargeJDBCDriver();
        // Calling to the protected constructor
        if (storeName == null) {
            // A null name opens the default store file "defecto_ts" under user.home, with every
            // feature except read-only and remote.
            return  new TrackStore(null, AUTHMODE_PUBLIC, SORTING_SUPPORTED, WILDCARDS_SUPPORTED,
                        CATEGORY_MANAGEMENT_SUPPORTED, 0, 0, TRACKSTORE_LISTENER_SUPPORTED);
        }        
        // We first obtain the url of the track store
        Connection connection = null;
        try {
            String path = System.getProperty("user.home");
            connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
            Statement st = connection.createStatement();
            ResultSet rst = st.executeQuery("SELECT url, authm, sort, wild, cat_man, "
                                   + "read, rem, listen "
                                   + "FROM trackstores WHERE nombre='" + escapeSql(storeName) + "'");
            if (rst.next()) {
                // All columns are read before SHUTDOWN, which closes the database behind this
                // result set.
                String conexion = rst.getString("url");
                int authMode = rst.getInt("authm");
                int sortMode = rst.getInt("sort");
                int wildMode = rst.getInt("wild");
                int catMode = rst.getInt("cat_man");
                int readMode = rst.getInt("read");
                int remoteMode = rst.getInt("rem");
                int listenMode = rst.getInt("listen");
                // HSQLDB specific code, shutting down.
                st.executeUpdate("SHUTDOWN");
                rst.close();
                st.close();
                connection.close();                
                // The constructor receives the stored url as its storeName argument and opens that
                // file.
                return new TrackStore(conexion, authMode, sortMode, wildMode,
                                    catMode, readMode, remoteMode, listenMode);
            } else {
                // HSQLDB specific code, shutting down.
                st.executeUpdate("SHUTDOWN");
                rst.close();
                st.close();
                connection.close();
                return null;
            }
        } catch (SQLException e) {
            // Any SQL failure is reported as SecurityException. This includes a registry table
            // that does not exist yet because no store has been created.
            shutdownQuietly(connection);
            throw new SecurityException();
        }
    }
    
    protected TrackStore(String storeName, int authMode, int sortMode, int wildMode,
            int catMode, int readMode, int remoteMode, int listenMode)
            throws SecurityException {
        Statement st = null;
        String sql = null;
        
        // Parameters check
        if(authMode == AUTHMODE_PUBLIC) {
            authmode = true;
        } else {
            authmode = false;
        }
        if(sortMode == SORTING_SUPPORTED) {
            sorting = true;
        } else {
            sorting = false;
        }
        if(wildMode == WILDCARDS_SUPPORTED) {
            wildcards = true;
        } else {
            wildcards = false;
        }
        if(catMode == CATEGORY_MANAGEMENT_SUPPORTED) {
            category_management = true;
        } else {
            category_management = false;
        }
        if(readMode == IS_READ_ONLY) {
            read_only = true;
        } else {
            read_only = false;
        }
        if(remoteMode == IS_REMOTE) {
            remote = true;
        } else {
            remote = false;
        }
        if(listenMode == TRACKSTORE_LISTENER_SUPPORTED) {
            listener_supported = true;
        } else {
            listener_supported = false;
        }

        /* storeName == null -> create default store */
        if (storeName == null) {
            try {
                // Create the default track store
                String path = System.getProperty("user.home");
                conn = DriverManager.getConnection("jdbc:hsqldb:file:" + path 
                                                    + sepC + "defecto_ts");
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new SecurityException("NOT POSIBLE CONNECTION");
            } 
            // The tables are created on every open of the default store. Once they exist, the
            // first CREATE TABLE throws SQLException, which is swallowed, so the rest of the
            // setup, global categories included, runs only on first creation. Other exceptions
            // become SecurityException.
            try {
                st = conn.createStatement();
                // Create tables (also in persistence)
                sql = "CREATE TABLE TRACK (idTrack IDENTITY, nombre VARCHAR(32) NOT NULL, "
                        + "descripcion VARCHAR(32), " +
                        "author VARCHAR(32) NOT NULL, " +
                        "url VARCHAR(32), " +
                        "extraInfo VARCHAR(32), " +
                        "marcatiempo VARCHAR(32) NOT NULL, " +
                        "UNIQUE(idTrack, author))";
                st.executeUpdate(sql);

                sql = "CREATE TABLE TRACKSEGMENT (idTrackSegment IDENTITY, trac INTEGER NOT NULL, " +
                        "pos INTEGER NOT NULL, desc VARCHAR(32), " +
                        "UNIQUE(trac, pos), " +
                        "CONSTRAINT FK_TS_T FOREIGN KEY(trac) REFERENCES TRACK(idTrack) " +
                        "ON DELETE CASCADE)";
                st.executeUpdate(sql);

                sql = "CREATE TABLE TRACKPOINT (tracSeg INTEGER NOT NULL, pos2 INTEGER NOT NULL, " +
                        "latitude DOUBLE NOT NULL, longitude DOUBLE NOT NULL, altitude FLOAT, " +
                        "hAccuracy FLOAT, vAccuracy FLOAT, marcatiempo VARCHAR(32) NOT NULL, " +
                        "UNIQUE(tracSeg, pos2), CONSTRAINT FK_TP_TS FOREIGN KEY(tracSeg) " +
                        "REFERENCES TRACKSEGMENT(idTrackSegment) ON DELETE CASCADE)";
                st.executeUpdate(sql);

                st.executeUpdate("CREATE SEQUENCE sequence_track AS INTEGER " +
                        "START WITH 1 INCREMENT BY 1");

                st.executeUpdate("CREATE SEQUENCE sequence_trackSegment AS INTEGER " +
                        "START WITH 1 INCREMENT BY 1");

                sql = "CREATE TABLE CATEGORY (idCategory IDENTITY, nombre VARCHAR(32) NOT NULL, " +
                        "UNIQUE(nombre))";
                st.executeUpdate(sql);

                st.executeUpdate("CREATE SEQUENCE sequence_category AS INTEGER " +
                        "START WITH 0 INCREMENT BY 1");

                sql = "CREATE TABLE TRAC_CAT (idTrac INTEGER, idCat INTEGER, " +
                        "PRIMARY KEY (idTrac, idCat), " +
                        "CONSTRAINT FK_TC_T FOREIGN KEY(idTrac) REFERENCES TRACK(idTrack) " +
                        "ON DELETE CASCADE, " +
                        "CONSTRAINT FK_TC_C FOREIGN KEY(idCat) REFERENCES CATEGORY(idCategory) " +
                        "ON DELETE CASCADE)";
                st.executeUpdate(sql);

                // Adding the provider's global categories
                Enumeration en = getGlobalCategoryDisplayNames("es");
                String aux = null;
                int i = 0;
                while (en.hasMoreElements()) {
                    aux = (String)en.nextElement();
                    st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('" + aux + "')");                
                    st.executeQuery("CALL NEXT VALUE FOR sequence_category");                
                    i++;
                }
                // HSQLDB specific code, only saving changes.
                st.executeUpdate("CHECKPOINT");
                st.close();
            } catch (SQLException e) {
            } catch(Exception ex) {
                throw new SecurityException("ERROR WITH GLOBAL CATEGORIES DISPLAY NAMES");
            }
        } else {
            try {
                // Here storeName is the file url taken from the registry, not the short name.
                conn = DriverManager.getConnection("jdbc:hsqldb:file:" + 
                                                    storeName);                
                st = conn.createStatement();
                // HSQLDB specific code, only saving changes.
                st.executeUpdate("CHECKPOINT");
                st.close();
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new SecurityException("NOT POSIBLE CONNECTION");
            } 
            
        }
                
    }
    
	protected void deleteTrack2(Track2 tr) throws IOException {

            try {                
                Statement st = conn.createStatement();
                    // Segments, points and category links are removed with the track through ON
                    // DELETE CASCADE.
                    st.executeUpdate("DELETE FROM TRACK WHERE idTrack = "
                                            + tr.getIdentifier() + " AND author = '"
                                            + escapeSql(tr.getAuthor()) + "'");                
                    st.close();

            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            } 		
	}

	protected static String[] listTrackStores2()
	  throws IOException, SecurityException {
    
        Connection connection = null;
        Statement st = null;
        ResultSet rst = null;

        // Charging the controler
        chargeJDBCDriver();

        try {
                String path = System.getProperty("user.home");
                connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC +"ts");
                st = connection.createStatement();
                rst = st.executeQuery("SELECT * FROM trackstores");

                Vector v = new Vector();
                String auxString;
                int i = 0;
                while (rst.next()) {
                    // Only the short names are returned, not the urls.
                    auxString = rst.getString("nombre");
                    v.addElement(auxString);
                    i++;
                }
                rst.close();
                // HSQLDB specific code, just shutting down.
                st.executeUpdate("SHUTDOWN");
                st.close();
                connection.close();
                String[] list = new String[v.size()];
                Enumeration en = v.elements();
                int j = 0;
                while(en.hasMoreElements()) {
                    list[j] = (String)en.nextElement();
                    j++;
                }
                return list;
            } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
            }
	}

	//privates methods
        // Load the controler
    private static void chargeJDBCDriver() throws SecurityException {
        // Charging the controler
        try {
            // Loading this class registers the HSQLDB driver with DriverManager. Any failure
            // becomes SecurityException.
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SecurityException("Error charging the JDBC controler");
        }
    }

    // Shuts down the database behind connection and closes it, ignoring any further error.
    private static void shutdownQuietly(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            Statement st = connection.createStatement();
            st.executeUpdate("SHUTDOWN");
            st.close();
        } catch (SQLException e) {
        }
        try {
            connection.close();
        } catch (SQLException e) {
        }
    }

	protected void addCategory2(String categoryName) throws IOException {
        try {
            Statement st = conn.createStatement();
            st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('" + escapeSql(categoryName) + "')");
            // The sequence that addTrack2 takes new category ids from keeps step with the
            // IDENTITY column, as when the store is seeded.
            st.executeQuery("CALL NEXT VALUE FOR sequence_category");
            // HSQLDB specific code, saving changes.
            st.executeUpdate("CHECKPOINT");
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

	protected void addTrack2(Track2 track, String category) throws IOException, TrackException {
        try {                      
            // First insert the track if not already present.
            int idT = addOrUpdateTrack(track);
            // A null category stores the track only.
            if (category ==  null) {
                return;
            }
            // Then associate it with the given category
            int idC = getIdCategory(category);
            if(idC != -1) {
                // If the category exists already in DB,associates with received track.
                Statement st = conn.createStatement();                
                ResultSet rst = st.executeQuery("SELECT idTrac FROM TRAC_CAT WHERE idTrac=" + idT
                        + " AND idCat=" + idC);
                // The link is created only once per track and category.
                if(!rst.next()) {
                    // There is not a category-track relation already, we create it.
                    st.executeUpdate("INSERT INTO TRAC_CAT (idTrac, idCat) VALUES ("
                    + idT + "," + idC + ")");
                }
                st.close();
            } else {
                // The category does not exists, we add it to CATEGORY first.
                Statement st = conn.createStatement();                
                // A new category takes its id from sequence_category and sets idCategory
                // explicitly.
                ResultSet rst = st.executeQuery("CALL NEXT VALUE FOR sequence_category");
                rst.next();
                idC = rst.getInt(1);
                st.close();
                st = conn.createStatement();    
                String sql = "INSERT INTO CATEGORY (idCategory, nombre) VALUES ("
                        + idC + ",'" + escapeSql(category) + "')";
                st.executeUpdate(sql);
                st.close();
                st = conn.createStatement();
                sql = "INSERT INTO TRAC_CAT (idTrac, idCat) VALUES (" +
                        idT + "," + idC + ")";
                st.executeUpdate(sql);
                st.close();
            }        
        } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
        } 
    }
    
    private int getIdCategory(String nCat) throws IOException {
        try {
            Statement st = conn.createStatement();
            ResultSet rst = st.executeQuery("SELECT idCategory FROM CATEGORY WHERE "
                    + "nombre='" + escapeSql(nCat) + "'");
            if(rst.next()) {
                int idC = rst.getInt("idCategory");
                rst.close();
                st.close();
                return idC;
            } else {
                rst.close();
                st.close();
                // -1 means that no category has exactly this name.
                return -1;
            }
        } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
        } 
    }

	protected void deleteCategory2(String categoryName) throws IOException {
        try {
                Statement st = conn.createStatement();
                    String sql = "DELETE FROM CATEGORY WHERE nombre= '"
                                            + escapeSql(categoryName) + "'";
                    // Deleting a category removes its TRAC_CAT links by cascade, and the tracks
                    // stay. An unknown name deletes nothing.
                    st.executeUpdate(sql);
                    st.close();
                    
            } catch (SQLException ex) {
                    ex.printStackTrace();
                    throw new IOException("IOERROR");
            }
		
	}

	protected Enumeration getCategories2() throws IOException {
        // Get the Enumeration of categories
            Vector v = new Vector();
            try {  
                Statement st = conn.createStatement();                
                ResultSet rst = st.executeQuery("SELECT nombre FROM CATEGORY");
                while(rst.next()) {
                    v.addElement(rst.getString("nombre"));
                }
                rst.close();
                st.close();
                return (v.elements());

            } catch (SQLException ex) {
                    ex.printStackTrace();
                    throw new IOException("IOError");
            } 
    }

	protected Enumeration getCategoriesOfTrack2(Track2 track) throws IOException {
        Vector v = new Vector();
        try {            
            // We get all the categories associated to received Track.
            Statement st = conn.createStatement();                
            ResultSet rst = st.executeQuery("SELECT C.nombre FROM CATEGORY C, " +
                                            "TRAC_CAT TC, TRACK T " +
                                            "WHERE T.idTrack=" + track.getIdentifier() + 
                                            " AND T.author='" + escapeSql(track.getAuthor()) + "'" +
                                            " AND T.idTrack=TC.idTrac AND TC.idCat=C.idCategory");
            while(rst.next()) {
                v.addElement(rst.getString("nombre"));
            }
            rst.close();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
        return v.elements();        
    }

	/**
	 * Returns null when no track has this identifier and author.
	 */
	protected Track2 getTrack2(int identifier, String author) throws IOException {
            try {                
                Statement st = conn.createStatement();
                    ResultSet rst = st.executeQuery("SELECT * FROM TRACK WHERE idTrack="
                            + identifier + " AND author='" + escapeSql(author) + "'");                    
                    if(!rst.next()) {                        
                        st.close();
                        return null;
                    } else {
                        Track2 t = extractTrack(rst);
                        st.close();
                        
                        return t;
                    }
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            } 		
	}

	protected Enumeration getTracks2() throws IOException {
		Vector tracks = new Vector();
                
            try {                
                Statement st = conn.createStatement();                
                    ResultSet rst = st.executeQuery("SELECT * FROM TRACK");
                    Track2 t;
                    while (rst.next()) {
                        t = extractTrack(rst);
                        tracks.addElement(t);
                    }
                    st.close();
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            }         
        return tracks.elements();
	}

	protected Enumeration getTracks2(String category, double minLatitude,
			double maxLatitude, double minLongitude,
			double maxLongitude) throws IOException {
        ResultSet rst = null;
        Vector tracks = new Vector();
        RectangleGeographicArea rga;
        Coordinates lRC, uLC;
        // First we get the GeographicArea defined
        lRC = new Coordinates(minLatitude, maxLongitude, Float.NaN);
        uLC = new Coordinates(maxLatitude, minLongitude, Float.NaN);
        rga = new RectangleGeographicArea(lRC, uLC);
            try {
            if(category == null) {
                // In case of null category we take the name of all given tracks.
                Statement st = conn.createStatement();
                String sql3 = "SELECT TS.trac, TP.latitude, TP.longitude " +
                        "FROM TRACKSEGMENT TS, TRACKPOINT TP " +
                        "WHERE TS.idTrackSegment = TP.tracSeg";
                rst = st.executeQuery(sql3);
                Vector v = new Vector();
                Coordinates co;
                while(rst.next()) {
                    co = new Coordinates(rst.getDouble(2), 
                                                              rst.getDouble(3),
                                                              Float.NaN);
                    // As in the filter search, a track matches when any one of its points is
                    // inside, and each id is kept once.
                    if(rga.containsCoordinates(co) &&
                            !v.contains(new Integer(rst.getInt(1)).toString())) {
                        v.addElement(new Integer(rst.getInt(1)).toString());
                    }
                }
                st.close();
                // Now we get all the tracks associated to the ids
                if(v.size() > 0) {
                    String sql = "SELECT * FROM TRACK WHERE idTrack=" + 
                            v.get(0);
                    for(int i = 1; i < v.size(); i++) {
                        sql += " OR idTrack=" + v.get(i);
                    }
                    st = conn.createStatement();
                    rst = st.executeQuery(sql);                    
                    while (rst.next()) {
                        Track2 t;
                        t = extractTrack(rst);
                        tracks.addElement(t);
                    }
                    st.close();
                }
            } else {
                Statement st = conn.createStatement();
                String sql3 = "SELECT TS.trac, TP.latitude, TP.longitude " +
                        "FROM TRACKSEGMENT TS, TRACKPOINT TP, TRAC_CAT TC, CATEGORY C " +
                        "WHERE C.nombre='" + escapeSql(category) + "'" +
                        " AND C.idCategory=TC.idCat" +
                        " AND TC.idTrac=TS.trac" +
                        " AND TS.idTrackSegment=TP.tracSeg";
                rst = st.executeQuery(sql3);
                Vector v = new Vector();
                Coordinates co;
                while(rst.next()) {
                    co = new Coordinates(rst.getDouble(2), 
                                                              rst.getDouble(3),
                                                              Float.NaN);
                    if(rga.containsCoordinates(co) &&
                            !v.contains(new Integer(rst.getInt(1)).toString())) {
                        v.addElement(new Integer(rst.getInt(1)).toString());
                    }
                }
                st.close();
                // Now we get all the tracks associated to the ids
                if(v.size() > 0) {
                    String sql = "SELECT * FROM TRACK WHERE idTrack=" + 
                            v.get(0);
                    for(int i = 1; i < v.size(); i++) {
                        sql += " OR idTrack=" + v.get(i);
                    }
                    st = conn.createStatement();
                    rst = st.executeQuery(sql);                    
                    while (rst.next()) {
                        Track2 t;
                        t = extractTrack(rst);
                        tracks.addElement(t);
                    }
                    st.close();
                }
            }
                return tracks.elements();
                              
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            } 
	}

    public static String replace(String str, String pattern, String replace) {
        // Replaces only the first occurrence of pattern
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();
        // If pattern is absent, s stays 0 and str comes back whole. Example: replace("a,b,a", "a",
        // "x") gives "x,b,a". The query builders rely on the first match being the select column
        // or the FROM list.
        if ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e+pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal.
    private static String escapeSql(String value) {
        // String.valueOf turns null into the four-letter text "null", so optional fields go
        // through LandmarkStore.sqlText instead. Doubling single quotes keeps the value inside one
        // literal. Example: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }
    
        /**
     * Private implementation of the category of tracks retrieval.
     *
     */
	protected Track2[] getTracks2(GeographicArea areaFilter, String nameFilter,
                                         String descriptionFilter, String authorFilter,
                                         String catFilter, Coordinates distanceFrom,
                                         int maxNumberOfResults, int rowIni, int sortOrder, int sortField)
            throws IOException {
        String sql = "SELECT T.idTrack FROM CATEGORY CA, TRAC_CAT TC, TRACK T, TRACKSEGMENT TS, TRACKPOINT TP WHERE ";
        // CATEGORY:
        if (catFilter != null) {
            // An empty category filter selects the tracks that belong to no category. The category
            // tables leave the FROM list because the subquery reads TRAC_CAT by itself.
            if (catFilter.equalsIgnoreCase("")) {
                sql = replace(sql, " CATEGORY CA, TRAC_CAT TC,", "");
                sql += " T.idtrack NOT IN ( SELECT TC.idtrac FROM TRAC_CAT TC ) AND ";
            } else {
                sql += "CA.nombre='"+escapeSql(catFilter)+"' AND " +
                        "CA.idCategory=TC.idCat AND TC.idTrac=T.idTrack AND ";
            }
        } else {
            // Without a category filter, the category tables are dropped from FROM so they do not
            // multiply the rows.
            sql = replace(sql, " CATEGORY CA, TRAC_CAT TC,","");
        }
        // NAME:
        if (nameFilter != null) {
            sql += "T.nombre LIKE '"+escapeSql(nameFilter)+"' AND ";
        }
        // DESCRIPTION:
        if(descriptionFilter != null) {
            sql += "T.descripcion LIKE '"+escapeSql(descriptionFilter)+"' AND ";
        }
        // AUTHOR:
        if(authorFilter != null) {
            sql += "T.author LIKE '"+escapeSql(authorFilter)+"' AND ";
        }
        try {
            Vector ids = new Vector();
            // GEOGRAPHICAL_AREA:
            if(areaFilter != null) {
                // replace changes only the first T.idTrack, which is the select column. Any
                // T.idTrack in the join conditions appended earlier is left intact. Each row then
                // carries a track id and one of its points, and the area test runs in Java for
                // each point.
                sql = replace(sql, "T.idTrack", "TS.trac, TP.latitude, TP.longitude");
                sql += "T.idTrack=TS.trac" +
                        " AND TS.idTrackSegment=TP.tracSeg";
                Statement st = conn.createStatement();
                ResultSet rst = st.executeQuery(sql);
                Coordinates co;
                while(rst.next()) {
                    co = new Coordinates(rst.getDouble(2), rst.getDouble(3), Float.NaN);
                        // A track is kept when any one of its points lies inside the area. The
                        // check on the id string keeps each track once, however many points match.
                        // The order is that of each track's first matching point.
                        if(areaFilter.containsCoordinates(co) &&
                                !ids.contains(new 
                                Integer(rst.getInt(1)).toString()))
                                ids.addElement(new Integer(rst.getInt(1)).toString());
                }
                st.close();
            } else {
                sql = replace(sql, ", TRACKSEGMENT TS, TRACKPOINT TP","");
                // Every filter clause ends in " AND ", and with no filter at all the text ends in
                // " WHERE ". Whichever trailer comes last (7 or 5 characters) is cut off. Example:
                // with only a name filter, "SELECT T.idTrack FROM TRACK T WHERE T.nombre LIKE 'a%'
                // AND " loses its last 5 characters.
                if (sql.lastIndexOf(" WHERE ") == sql.length()-7) {
                    sql = sql.substring(0, sql.length()-7);
                } else if (sql.lastIndexOf(" AND ") == sql.length()-5) {
                    sql = sql.substring(0, sql.length()-5);
                }
                Statement st = conn.createStatement();
                ResultSet rst = st.executeQuery(sql);
                while(rst.next()) {
                    ids.addElement(new Integer(rst.getInt(1)).toString());
                }
                st.close();
            }
            // If sorting by distance we have to apply this sorting on the results obtained
            Vector dists;
            if ((sortOrder != SORT_ORDER_NO_SORTING) && (sortField == SORT_BY_DISTANCE)) {
                dists = getDistances(ids, distanceFrom);
                Vector sortedIds = new Vector();
                Vector sortedDists = new Vector();
                if (ids.size() > 0) {
                    sortedIds.addElement(ids.get(0));
                    sortedDists.addElement(dists.get(0));
                    // This is an insertion sort by each track's minimum distance. The !b guard
                    // inserts only before the first strictly larger distance, so tracks with equal
                    // distances keep their query order.
                    for(int i = 1; i < ids.size(); i++) {
                        boolean b = false;
                        for(int j = 0; j < sortedIds.size(); j++) {
                            if(Float.parseFloat((String)dists.get(i)) < 
                                    Float.parseFloat((String)sortedDists.get(j)) && !b) {
                                sortedIds.insertElementAt(ids.get(i), j);
                                sortedDists.insertElementAt(dists.get(i), j);
                                b = true;
                            }
                        }
                        // Here no sorted distance was larger, so the element goes last. sortedIds
                        // holds exactly i elements at this point, one for each earlier index, so
                        // index i is the end. Example: distances 5, 2, 7 give [5], then [2, 5],
                        // then 7 appended at index 2, giving [2, 5, 7].
                        if(!b) {
                            sortedIds.insertElementAt(ids.get(i), i);
                            sortedDists.insertElementAt(dists.get(i), i);
                        }
                    }
                }
                ids = sortedIds;
                if (sortOrder == SORT_ORDER_DESCENDING) {
                    Collections.reverse(ids);
                }
                dists = null;
                sortedIds = null;
                sortedDists = null;
            }
            Track2[] tracks = null;
            if (ids.size() > 0) {
                // The selected ids are joined with OR into one statement, so its length grows with
                // the number of matches.
                sql = "SELECT * FROM TRACK WHERE idTrack=" +
                        ids.get(0);
                for(int j = 1; j < ids.size(); j++) {
                    sql += " OR idTrack=" + ids.get(j);
                }
            } else {
                // return zero tracks
                tracks = new Track2[0];
                return tracks;
            }
            // If sorting was chosen, add sql modifications
            if (sortOrder != SORT_ORDER_NO_SORTING && sortField != SORT_BY_DISTANCE) {
                if (sortField == SORT_BY_NAME) {
                    sql += " ORDER BY nombre";
                } else if (sortField == SORT_BY_DESCRIPTION) {
                    sql += " ORDER BY descripcion";
                }
                if (sortOrder == SORT_ORDER_ASCENDING) {
                    sql += " ASC";
                } else if (sortOrder == SORT_ORDER_DESCENDING) {
                    sql += " DESC";
                }
            }
            if (sortOrder != SORT_ORDER_NO_SORTING && sortField == SORT_BY_DISTANCE) {
                // ids is already in distance order, so the rows follow it.
                sql += " ORDER BY CASE idTrack";
                for (int j = 0; j < ids.size(); j++) {
                    sql += " WHEN " + ids.get(j) + " THEN " + j;
                }
                sql += " END";
            }
            // Check for limit and offset
            if (maxNumberOfResults != -1) {
                sql += " LIMIT " + maxNumberOfResults;
                if (rowIni != -1) {
                    sql += " OFFSET " + rowIni;
                }
            }
            ids = new Vector();
            Statement st = conn.createStatement();
            ResultSet rst = st.executeQuery(sql);
            Track2 t = null;
            while (rst.next()) {
                t = extractTrack(rst);
                ids.addElement(t);
            }
            st.close();
            tracks = new Track2[ids.size()];
            for(int i = 0; i < ids.size(); i++) {
                tracks[i] = (Track2)ids.get(i);
            }
            return tracks;
        } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
        }
    }

	protected Enumeration getTracks2(String category, String name)
			throws IOException {
		Vector tracks = new Vector();
		Statement st = null;
                ResultSet rst = null;
		String sql = null;
                
                if(category == null) {
                    if(name == null) {
                        // With both filters null, every track is returned.
                        return getTracks();
                    }
                    // Names are compared with = exactly, not with LIKE as in the filter search.
                    sql = "SELECT * FROM TRACK WHERE nombre='"
                                    + escapeSql(name) + "'";
                } else {
                    if(name == null) {
                        sql = "SELECT T.idTrack, T.nombre, T.descripcion, "
                                + "T.author, T.url, T.extraInfo, T.marcatiempo " +
                                "FROM CATEGORY C, TRAC_CAT TC, TRACK T "
                                + "WHERE C.nombre='" + escapeSql(category)
                                + "' AND C.idCategory=TC.idCat" 
                                + " AND TC.idTrac=T.idTrack";
                    } else {
                        sql = "SELECT T.idTrack, T.nombre, T.descripcion, "
                                + "T.author, T.url, T.extraInfo, T.marcatiempo " +
                                "FROM CATEGORY C, TRAC_CAT TC, TRACK T "
                                + "WHERE C.nombre='" + escapeSql(category)
                                + "' AND C.idCategory=TC.idCat" 
                                + " AND TC.idTrac=T.idTrack AND T.nombre='"
                                + escapeSql(name) + "'";
                    }                        
                }                    
                try {
                    st = conn.createStatement();
                    rst = st.executeQuery(sql);
                    while(rst.next()) {
                        Track2 t;
                        t = extractTrack(rst);
                        tracks.addElement(t);
                    }                    
                    st.close();
                    return tracks.elements();
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
                }
   }      
	
	protected int getNumberOfTracks2(String category) throws IOException, IllegalArgumentException, TrackException {
        boolean belong = false;
        int numberOfTracks = 0;
        Statement st = null;
        ResultSet rst = null;
        try {
            st = conn.createStatement();
        // NULL case, default, return the absolute number of tracks in the store.
            if(category != null) {
                // We get the categories in the store first.
                Enumeration gc = getCategories();
                while (gc.hasMoreElements()) {
                    String s = (String)gc.nextElement();
                    // Existence is checked by exact, case-sensitive equality against every
                    // category, global ones included.
                    if(s.equals(category)) {
                        belong = true;
                    }
                }
                // If belongs, we get the number of tracks associated to the category.
                if(belong) {
                        // This counts the TRAC_CAT links of the category, one per track in it.
                        rst = st.executeQuery("SELECT COUNT(*) FROM CATEGORY C, TRAC_CAT TC "
                            + "WHERE C.nombre = '" + escapeSql(category) + "' AND C.idCategory = TC.idCat");
                    if (rst.next()) {
                        numberOfTracks = rst.getInt(1);
                }
            } else {
                // The category does not belong, IllegalArgumentException is thrown.
                    st.close();
                    throw new IllegalArgumentException("The category does not exists.");
                }
            } else {                
                    rst = st.executeQuery("SELECT COUNT(*) FROM TRACK");
                if (rst.next()) {
                    numberOfTracks = rst.getInt(1);
            }
        }
            st.close();
            return numberOfTracks;

        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
    }
        
    }

	protected void removeTrackFromCategory2(Track2 tr, String category) throws IOException {
        try {
            Statement st = conn.createStatement();                
            ResultSet rst = st.executeQuery("SELECT idCategory FROM CATEGORY "
                    + "WHERE nombre='" + escapeSql(category) + "'");
            // An unknown category removes nothing and raises no error.
            if(rst.next()) {
                st.executeUpdate("DELETE FROM TRAC_CAT WHERE "
                        + "idTrac=" + tr.getIdentifier() + " "
                        + "AND idCat=" + rst.getInt("idCategory"));
            }
            st.close();
            
        } catch (SQLException s) {
                s.printStackTrace();
                throw new IOException("IOError");
        }  	
        
	}

	protected void removeTrackFromAllCategories2(Track2 tr) throws IOException {
            try {                
                Statement st = conn.createStatement();                
                    // Every category link of the track is removed, but the track itself stays.
                    st.executeUpdate("DELETE FROM TRAC_CAT WHERE idTrac = "
                                            + tr.getIdentifier());                                     
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            } 		        
	}

	protected void updateTrack2(Track2 tr) throws TrackException, IOException {              
        try {
            // First we check if the track is actually in DB
                Statement st = conn.createStatement();
                    // The track must already exist under the same identifier and author; otherwise
                    // TrackException is thrown and nothing is deleted.
                    ResultSet rst = st.executeQuery("SELECT idTrack FROM TRACK "
                            + "WHERE idTrack = " + tr.getIdentifier()
                            + " AND author = '" + escapeSql(tr.getAuthor()) + "'");
                String sql;
                if(!rst.next()) {
                // The track does not exists, TrackException.
                    st.close();
                    throw new TrackException("The track passed does not belong to this track store.");
                } else {
                // The track exists and need to be updated.
                st.close();
                st = conn.createStatement();            
                            // Deleting the segments also removes their points through ON DELETE
                            // CASCADE on TRACKPOINT. The new segments get fresh ids from
                            // sequence_trackSegment and positions counted from 0.
                            sql = "DELETE FROM TRACKSEGMENT WHERE "
                            + "trac=" + tr.getIdentifier();
                            st.executeUpdate(sql);
                            // update its tracksegments and points.
                TrackSegment2[] points = tr.getPoints();
                if(points != null) {
                    TrackSegment2 ts;
                    for(int i = 0; i < points.length; i++) {
                        ts = points[i];
                            sql = "CALL NEXT VALUE FOR sequence_trackSegment";
                        rst = st.executeQuery(sql);
                        rst.next();
                        int idTrackSegment = rst.getInt(1);
                        st.close();
                        st = conn.createStatement();
                        sql = "INSERT INTO TRACKSEGMENT " +
                                "(idTrackSegment, trac, pos, desc) " +
                                "VALUES (" + idTrackSegment + ", " + tr.getIdentifier()
                                + ", " + i + ", " + LandmarkStore.sqlText(ts.getDescription()) + ")";
                        st.executeUpdate(sql);
                        // We add its trackpoints
                            TrackPoint[] tps = ts.getGeometry();
                            TrackPoint tp;
                            if (tps != null) {
                                for (int j = 0; j < tps.length; j++) {
                                    tp = tps[j];
                                    float altitude = tp.getCoordinate().getAltitude();
                                    float horizontalAcc = tp.getCoordinate().getHorizontalAccuracy();
                                    float verticalAcc = tp.getCoordinate().getVerticalAccuracy();
                                    // TrackPoint groups by existence or non existence of optional values
                                    if (Float.isNaN(altitude)) {
                                        if (Float.isNaN(horizontalAcc)) {
                                            if (Float.isNaN(verticalAcc)) {
                                                // Any optional value
                                                sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, marcatiempo) VALUES ("
                                                + idTrackSegment + ", "
                                                + j + ", "
                                                + tp.getCoordinate().getLatitude() + ", "
                                                + tp.getCoordinate().getLongitude() + ","
                                                        + tp.getTimestamp() +  ")";
                                            } else {
                                                // Just verticalAccuracy
                                                sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, vAccuracy, marcatiempo) VALUES ("
                                                        + idTrackSegment + ", "
                                                        + j + ", "
                                                        + tp.getCoordinate().getLatitude() + ", "
                                                        + tp.getCoordinate().getLongitude() + ", "
                                                        + verticalAcc + "," +
                                                        tp.getTimestamp() +  ")";
                                            }
                                        } else if (Float.isNaN(verticalAcc)) {
                                            // Just horizontalAccuracy
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, hAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + horizontalAcc + "," +
                                                    tp.getTimestamp() +  ")";
                                        } else {
                                            // Both horizontalAccuracy and verticalAccuracy
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + horizontalAcc + ", "
                                                    + verticalAcc + "," +
                                                    tp.getTimestamp() +  ")";
                                        }
                                    } else if (Float.isNaN(horizontalAcc)) {
                                        if (Float.isNaN(verticalAcc)) {
                                            // Just altitude
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + altitude + "," +
                                                    tp.getTimestamp() +  ")";
                                        } else {
                                            // Altitude and verticalAccuracy
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, vAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + altitude + ", "
                                                    + verticalAcc + "," +
                                                    tp.getTimestamp() +  ")";
                                        }
                                    } else {
                                        if (Float.isNaN(verticalAcc)) {
                                            // Altitude and horizontalAccuracy
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, hAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + altitude + ", "
                                                    + horizontalAcc + ", " + 
                                                    tp.getTimestamp() +  ")";
                                        } else {
                                            // All values
                                            sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, latitude, longitude, altitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
                                                    + idTrackSegment + ", "
                                                    + j + ", "
                                                    + tp.getCoordinate().getLatitude() + ", "
                                                    + tp.getCoordinate().getLongitude() + ", "
                                                    + altitude + ", "
                                                    + horizontalAcc + ", "
                                                    + verticalAcc + "," +
                                                    tp.getTimestamp() +  ")";
                                        }
                                    }
                                    st.executeUpdate(sql);
                                }
                            }
                    }
                }
                // Fetching current date (and converting to long)
                Date utilDate = new Date();
                long ts = utilDate.getTime();
                // Then we update the TRACK respective record.
                st.close();
                st = conn.createStatement();
                // author belongs to the WHERE key and is never changed here.
                st.executeUpdate("UPDATE TRACK SET nombre='" + escapeSql(tr.getName()) + 
                        "' , descripcion=" + LandmarkStore.sqlText(tr.getDescription()) + 
                        ", url=" + LandmarkStore.sqlText(tr.getURL()) + ", " +
                        "extraInfo=" + LandmarkStore.sqlText(tr.getExtraInfo()) + 
                        ", marcatiempo=" + ts + 
                        " WHERE idTrack = " + tr.getIdentifier() + 
                        " AND author = '" + escapeSql(tr.getAuthor()) + "'");
                st.close();
            }
        } catch(SQLException e) {
                e.printStackTrace();
                throw new IOException("IOError");
        }        
    }
        

	protected void renameCategory2(String oldCategoryName, String newCategoryName) throws IOException {
        try {
            Statement st = conn.createStatement();
            // If no category has the old name, nothing changes. A new name already in use violates
            // UNIQUE(nombre) and surfaces as IOException.
            st.executeUpdate("UPDATE CATEGORY SET nombre='" + escapeSql(newCategoryName) + "' WHERE "
                    + "nombre = '" + escapeSql(oldCategoryName) + "'");            
        } catch (SQLException e) {
                e.printStackTrace();
                throw new IOException("IOERROR");
        }
		
	}
    
	protected static String removeTrackStoreApp2(String storeName)
            throws IOException {
            try {
                String path = System.getProperty("user.home");
                Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
                Statement st = connection.createStatement();
                ResultSet rst = st.executeQuery("SELECT url FROM trackstores "
                        + "WHERE nombre = '" + escapeSql(storeName) + "'");
                if(!rst.next()) {
                    // the track store is not in table, return null
                    rst.close();
                    // HSQLDB specific code, shutting down.
                    st.executeUpdate("SHUTDOWN");
                    st.close();
                    connection.close();
                    return null;
                } else {
                    String url = rst.getString("url");
                    // The entry is deleted by url, and the url is returned so the caller can
                    // delete the store's files.
                    st.executeUpdate("DELETE FROM trackstores WHERE url = '" 
                            + escapeSql(url) +"'");                    
                    rst.close();
                    // HSQLDB specific code, shutting down.
                    st.executeUpdate("SHUTDOWN");
                    st.close();
                    connection.close();
                    return url;
                }
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            }
    }

    private static boolean isTrackStorePrivate(String storeName)
            throws IOException {
        if (storeName == null) {
            return false;
        } else {
            try {
                String path = System.getProperty("user.home");
                Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
                Statement st = connection.createStatement();
                ResultSet rst = st.executeQuery("SELECT authm FROM trackstores "
                        + "WHERE nombre = '" + escapeSql(storeName) + "'");
                if(!rst.next()) {
                    // the track store is not in table, return false
                    rst.close();
                    st.close();
                    connection.close();
                    return false;
                } else {
                    // Only AUTHMODE_PRIVATE counts as private. An unregistered name gives false,
                    // as does null.
                    if (rst.getInt("authm") == AUTHMODE_PRIVATE) {
                        rst.close();
                        st.close();
                        connection.close();
                        return true;
                    } else {
                        rst.close();
                        st.close();
                        connection.close();
                        return false;
                    }
                }
            } catch (SQLException e) {
                    e.printStackTrace();
                    throw new IOException("IOError");
            }
        }
    }
    
    
}
