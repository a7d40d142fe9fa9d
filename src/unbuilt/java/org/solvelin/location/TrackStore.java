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

/**
 * One instance holds a single JDBC connection to an HSQLDB file database. Named stores are listed
 * in a shared registry database, "ts", in the home directory, and a null name opens "defecto_ts"
 * there.
 */
public class TrackStore {

	/**
	 * Current Platform Specific Path-Separator-Character
	 */
	private static char sepC = File.separatorChar;

	/**
	 * private constants
	 */
	private static final int STORE_NAME_MAX_CHARS = 32;
	
	/**
	 * Category which stores "accommodation" information e.g. hotels, gasthaeuser, hostals, motels, ski huts,pensions
	 *, campsites, holiday home, guesthouses, apartment-houses or similar
	 */	
	public static final String ACCOMMODATION = "Alojamientos";
	
	/**
	 * Category which contains selection which cover "business" information e.g. corporate offices, banks/atms, landsurveyors,housing/utility/bank loan services, 
	 * electrical utility
	 */
	public static final String BUSINESS = "Negocios";
	
	/**
	 * Category which contains selection which cover communication information e.g. dial code regions, city public telecommunication offices,
	 * leased line receiver/transmitter towers and stations (microwaves,radio relais,etc.), free wifi spots
	 */
	public static final String COMMUNICATION = "Comunicacion";
	
	/**
	 * Category which contains selection which cover educational institutes and unterrichtsinstitute"information e.g.
	 *  schools,kindergardens,universities, colleages/prep schools, libraries
	 */
	public static final String EDUCATIONAL_INSTITUTE = "Institutos";
	
	/**
	 * Category which contains selection which covers entertainment activity information e.g cinemas,casinos,theatres,
	 * museums,fairs,parks,amusment parks,galleries,nightlife activities,hobby related information etc.
	 */
	public static final String ENTERTAINMENT = "Entretenimiento";
	
	/**
	 * Category which covers food and beverage related selection information e.g. Restaurants,fast-food,family style dining,  
	 * buffet,cafe teria, bars, pubs etc
	 */
	public static final String FOOD_AND_BERERAGE = "Restaurantes";
	
	/**
	 * Category which contains all geographical POI's and areas e.g.continents,countries,islands,rivers,gulfs 
	 */
	public static final String GEOGRAPHICAL_AREA = "Areas Geograficas";
	
	/**
	 * Category which contains all outdoor activity selection information e.g chairlifts/ski slopes, picnic areas, lakeside,POI's which are suitable for climming,jogging, mountainbikes etc.
	 */
	public static final String OUTDOOR_ACTIVITIES = "Actividades";
	
	/**
	 * Category which contains all people-geographical related locations e.g cities,towns,villages,other populated areas
	 */
	public static final String PEOPLE = "Gente";
	
	/**
	 * Category which contains selection which covers public service information e.g post office,hospitals,police,embassies,consulates,
	 * rescue stations,funeral homes etc
	 */
	public static final String PUBLIC_SERVICE = "Servicios Publicos";
	
	/**
	 * Category which contains selection which contains religiousplaces information e.g.mosques,churches,chapels,
	 * monuments,fountains, etc
	 */
	public static final String RELIGIOUS_PLACES = "Iglesias";
	
	/**
	 * Category which covers shopping related information e.g super markets, malls,car-dealerships,stores,warehouses,
	 * shopping areas etc
	 */
	public static final String SHOPPING = "Centros Comerciales";
	
	/**
	 * Category which covers sightseeing selection information e.g monuments,viewpoints,natural monuments etc
	 */
	public static final String SIGHTSEEING = "Miradores";
	
	/**
	 * Category which covers sports selection information e.g stadiums,golf courses,other sport venues
	 */
	public static final String SPORTS = "Deportes";
	
	/**
	 * Category which contains public transport selection information e.g taxi services, airports, ports, railway services
	 *,bus stations, airbase, gas station etc.
	 */
	public static final String TRANSPORT = "Trasporte Publico";
	
	/**
	 * Category which is used to track the User Location Events.
	 */
	public static final String USER_LOCATION = "Localizacion";

	/**
	 * Value which implies that the given Track Store is public 
	 */
	public static final int AUTHMODE_PUBLIC = 1;
	
	/**
	 * Value which implies that the given Track Store is private
	 */
	public static final int AUTHMODE_PRIVATE = 8;
	
	/**
	 * Values which implies that a given list sorted in ascending mode
	 */
	public static final int SORT_ORDER_ASCENDING = 100;
	
	/**
	 * Values which implies that a given list sorted in descending mode
	 */
	public static final int SORT_ORDER_DESCENDING = 101;
	
	/**
	 * Values which implies that a given list sorted in no sorting mode
	 */
	public static final int SORT_ORDER_NO_SORTING = 102;

	/**
	 * Value which shows that given home device supports Track Store features
	 * e.g. Sorting,Wild card support i.e.anything,etc
	 */
	public static final int SORTING_SUPPORTED = 64;

	/**
	 * Value which contains "sort by name" information
	 */
	public static final int SORT_BY_NAME = 50;
	
	/**
	 * Value which contains "sort by description" information
	 */
	public static final int SORT_BY_DESCRIPTION = 51;
	
	/**
	 * Value which contains "sort by distance" information
	 */
	public static final int SORT_BY_DISTANCE = 52;

	/**
	 * INTEGER value which shows the Track Store features "Wildcards", the given
	 * Track Store support.
	 */
	public static final int WILDCARDS_SUPPORTED = 32;

	/**
	 * INTEGER value which shows the Track Store features
	 * "Category management". The existence of this attribute denotes
	 * that categories may be added and removed.
	 */
	public static final int CATEGORY_MANAGEMENT_SUPPORTED = 2;

	/**
	 * Integer value which shows the Track Store is set to "Read_only"
	 */
	public static final int IS_READ_ONLY = 1;

	/**
	 * Integer value which shows that the set store is "Remote"
	 */
	public static final int IS_REMOTE = 16;

	/**
	 * INTEGER value of "Track Store Listener Supported" message If
	 * this value is specified, it implies the device on which the given
	 * Location Store resides implements a mechanism to modify or delete the
	 * Location Store.
	 */
	public static final int TRACKSTORE_LISTENER_SUPPORTED = 4;
	
	/**
	 * These flags are set once by the constructor from the registry values; authmode true means
	 * public.
	 */
	private boolean authmode;
	
	private boolean sorting;
	
	private boolean wildcards;
	
	private boolean category_management;
	
	private boolean read_only;
	
	private boolean remote;
	
	private boolean listener_supported;

	/**
	 * HSQLDB Database connection
	 */
	private Connection conn = null;

	/**
	 * Vector used to store listeners of change events
	 */
	private Vector change_events_listeners;

	/**
	 * Creates a new Track Store.
	 * 
	 * urlStoreName the fully qualified URL with which to identify
	 *          the Track Store to be created.
	 * If nullPointerExceptionIf input parameter <code>storeName</code>
	 *          is <code>null</code>.
	 * If IllegalArgumentExceptionIf input parameter storeName has
	 *          length more than <code>STORE_NAME_MAX_CHARS</code> (32) characters
	 */
	public static void createTrackStore(String urlStoreName)
			throws NullPointerException, IllegalArgumentException, IOException,
			TrackException, SecurityException {
		if (urlStoreName == null)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		// An empty urlStoreName fails here with StringIndexOutOfBoundsException, because
		// charAt(-1) runs before any other check. A trailing separator leaves no name part and is
		// rejected.
		if (urlStoreName.charAt(urlStoreName.length() - 1) == sepC)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		// lastIndexOf returns -1 when there is no separator, so the whole string becomes the name.
		// With '/' as separator, "/home/u/rutas" gives "rutas". Only this last element is limited
		// to 32 characters and checked for unsupported characters.
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring(ch + 1);
		if (storeName.length() > STORE_NAME_MAX_CHARS) {
			throw new IllegalArgumentException("LocationStore name too long.");
		}
		for (int i = 0; i < storeName.length(); i++) {
			if (isUnsupportedUnicode(storeName.charAt(i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}
		// Loads the HSQLDB driver before the first DriverManager call, which happens inside
		// addTrackStoreApp.
		chargeJDBCDriver();
		// Registration comes before the database is built. A name already in the registry is
		// therefore refused with IllegalArgumentException before any store file is written.
		addTrackStoreApp(urlStoreName, AUTHMODE_PUBLIC, SORTING_SUPPORTED,
				WILDCARDS_SUPPORTED, CATEGORY_MANAGEMENT_SUPPORTED, 0, 0,
				TRACKSTORE_LISTENER_SUPPORTED);
		createNoDefaultTrackStore(urlStoreName);
	}

	/**
	 * Creates a new Track Store with the given authorization mode.
	 * 
	 * @param urlStoreName
	 *            the fully qualified URL with which to identify the Track Store
	 *            to be created.
	 * @param authMode
	 *            AUTHMODE_PUBLIC or AUTHMODE_PRIVATE
	 * @return the name of the created Track Store
	 * @throws NullPointerException
	 *             If input parameter <code>storeName</code> is <code>null</code>
	 * @throws IllegalArgumentException
	 *             If input parameter <code>storeName</code> has length more than
	 *             32 characters or authMode is not valid
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 * @throws TrackException
	 * @throws SecurityException
	 */
	public static String createTrackStore(String urlStoreName, int authMode)
			throws NullPointerException, IllegalArgumentException, IOException,
			TrackException, SecurityException {
		if (urlStoreName == null)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		if (urlStoreName.charAt(urlStoreName.length() - 1) == sepC)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring(ch + 1);
		if (storeName.length() > STORE_NAME_MAX_CHARS) {
			throw new IllegalArgumentException("LocationStore name too long.");
		}
		for (int i = 0; i < storeName.length(); i++) {
			if (isUnsupportedUnicode(storeName.charAt(i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}
		// Only 1 (public) and 8 (private) are accepted.
		if (!(authMode == AUTHMODE_PUBLIC || authMode == AUTHMODE_PRIVATE)) {
			throw new IllegalArgumentException();
		}
		if (authMode == AUTHMODE_PUBLIC) {
			addTrackStoreApp(urlStoreName, AUTHMODE_PUBLIC, SORTING_SUPPORTED,
					WILDCARDS_SUPPORTED, CATEGORY_MANAGEMENT_SUPPORTED, 0, 0,
					TRACKSTORE_LISTENER_SUPPORTED);			
		} else {
			addTrackStoreApp(urlStoreName, AUTHMODE_PRIVATE, SORTING_SUPPORTED,
					WILDCARDS_SUPPORTED, CATEGORY_MANAGEMENT_SUPPORTED, 0, 0,
					TRACKSTORE_LISTENER_SUPPORTED);			
		}
		createNoDefaultTrackStore(urlStoreName);
		// The short name returned here, not the full path, is the key that getInstance and
		// deleteTrackStore look up.
		return storeName;
	}

	/**
	 * Adds a new application to a given Track Store
	 * 
	 * @param urlStoreName
	 *            the fully qualified URL with which to identify the Track Store
	 *            to be created.
	 * @throws NullPointerException
	 *             If input parameter storeName is null
	 * @throws IllegalArgumentException
	 *             If input parameter storeName has length more than 32
	 *             characters
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 */
	public static void addTrackStoreApp(String urlStoreName, int authm2,
			int sort2, int wild2, int cat_man2, int read2, int rem2, int listen2)
			throws NullPointerException, IllegalArgumentException, IOException {
		if (urlStoreName == null)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		if (urlStoreName.charAt(urlStoreName.length() - 1) == sepC)
			throw new NullPointerException(
					"Not allowed to create default stores.");
		int ch = urlStoreName.lastIndexOf(sepC);
		String storeName = urlStoreName.substring(ch + 1);
		if (storeName.length() > STORE_NAME_MAX_CHARS) {
			throw new IllegalArgumentException("LocationStore name too long.");
		}
		for (int i = 0; i < storeName.length(); i++) {
			if (isUnsupportedUnicode(storeName.charAt(i))) {
				throw new IllegalArgumentException(
						"LocationStore name does not support some unicode characters.");
			}
		}
		addTrackStoreApp2(urlStoreName, storeName, authm2, sort2, wild2,
				cat_man2, read2, rem2, listen2);
	}

	/**
	 * To add an instance of a TrackStore Listener
	 * 
	 * @param listener
	 * @throws TrackException
	 * @throws IllegalArgumentException
	 *             If listener equals null
	 * @see TrackStoreListener
	 */
	public void addTrackStoreListener(TrackStoreListener listener)
			throws TrackException, IllegalArgumentException {
		if (listener == null)
			throw new IllegalArgumentException(
					"The listener must not be null.");
		// The list is created on first use; only adding and removing are synchronized.
		if (change_events_listeners == null) {
			change_events_listeners = new Vector();
		}
		synchronized (change_events_listeners) {
			change_events_listeners.addElement(listener);
		}
	}

	/**
	 * To remove given Listener
	 * 
	 * @param listener
	 */
	public void removeTrackStoreListener(TrackStoreListener listener) {
		// A null listener, an empty list or an unknown listener is ignored.
		if (listener == null)
			return;
		if (change_events_listeners == null)
			return;
		if (!change_events_listeners.contains(listener))
			return;
		synchronized (change_events_listeners) {
			change_events_listeners.remove(listener);
		}
	}

	/**
	 * To set a private Track Store to a public Track Store
	 * 
	 * If this Track Store is already public, then nothing will be done.
	 * 
	 * @throws IOException
	 */
	public void changeToPublic() throws IOException {
		authmode = true;
	}

	/**
	 * Deletes the Track Store
	 * 
	 * @param storeName
	 *             name of the Track Store to be deleted
	 * @throws NullPointerException
	 *             If storeName equals null
	 * @throws IOException
	 *             If the storeName has an IOError from the Mobile Device
	 * @throws TrackException
	 * 
	 */
	public static void deleteTrackStore(String storeName)
			throws NullPointerException, IOException, TrackException {
		
		// The registry row is removed first because it supplies the database path. An unregistered
		// name leaves everything untouched.
		String url2 = removeTrackStoreApp(storeName);
		if (url2!=null){
			
			// The store's database is opened and shut down so HSQLDB writes and releases its
			// files. Then the .script and .properties files named after the path are deleted.
			deleteTrackStore2(url2);
			//deleting HSQLDB files
			File f1 = new File(url2+".script");
			f1.delete();
			File f2 = new File(url2+".properties");
			f2.delete();
		}		
			
	}

	/**
	 * Gets a new Instance of Track Store according to given storeName in order
	 * to access requested storeName
	 * 
	 * @param storeName
	 * @throws SecurityException
	 *             If not allowed to access requested storeName
	 */
	public static TrackStore getInstance(String storeName)
			throws SecurityException {
		// A null name gives the default store; a name missing from the registry gives null.
		return getInstance2(storeName);
	}

	/**
	 * Lists the available Track Stores for the mobile device
	 * 
	 * @return Array of Strings(s) identifying the available TrackStores
	 * @throws SecurityException
	 *             If not allowed to list the Location Store
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 */
	public static String[] listTrackStores() throws IOException,
			SecurityException {
		return listTrackStores2();
	}

	/**
	 * Adds new given Category; names longer than 32 characters are truncated
	 * 
	 * @param categoryName
	 * @throws IllegalArgumentException
	 *             If categoryname passed is an empty string or already exists
	 * @throws NullPointerException
	 *             If categoryname passed equals null
	 * @throws TrackException
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 * @throws SecurityException
	 */
	public void addCategory(String categoryName) throws IllegalArgumentException, NullPointerException,
			TrackException, IOException,
			SecurityException {
		if (categoryName == null)
			throw new NullPointerException(
					"Category name passed equals null.");
		if (categoryName.equals(""))
			throw new IllegalArgumentException(
					"Category name passed equals empty string.");
		// The name is cut before the duplicate check so the 32 characters actually stored are
		// compared. Two 40-character names sharing their first 32 characters count as the same
		// category.
		if (categoryName.length() > 32) {
			categoryName = categoryName.substring(0, 32);
		}
		Enumeration gc = getCategories();
		String s;
		while (gc.hasMoreElements()) {
			s = (String) gc.nextElement();
			if (s.equals(categoryName))
				throw new IllegalArgumentException("Category already exists.");
		}
		addCategory2(categoryName);
	}

	/**
	 * Adds a track, truncating its text fields to 32 characters
	 * 
	 * @param track
	 * @param category
	 *            if set to <code>null</code>, the track is stored without
	 *            category; a category that does not exist is created
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 *             If Track passed equals null or its name is longer than 32
	 * @throws IOException
	 *             If there is an IOError from the Mobile Device
	 * @throws NullPointerException
	 */
    public void addTrack(Track2 track, String category)
                throws SecurityException, IllegalArgumentException, IOException, NullPointerException, TrackException {
		if (track == null)
			        throw new IllegalArgumentException("The track passed is null.");
		if (track.getName().length() > 32)
                        throw new IllegalArgumentException("The track has a longer name field than 32.");
		// The timestamp is read before the setters run and written back after them, so the track
		// keeps the timestamp it had on entry. addOrUpdateTrack compares this value with the
		// stored one to decide whether a stored track has changed.
		long ts_old = track.getTimestamp();
		String s = null;
		s = track.getDescription();
		// The text columns are VARCHAR(32). Optional fields are cut to fit, while a name that is
		// too long is rejected above. A 40-character description keeps its first 32 characters.
		if (s!=null && s.length() > 32) {
			s = s.substring(0, 32);
			track.setDescription(s); 
		}
		s = track.getAuthor();
		// The author is part of the key (idTrack, author) used by later lookups, updates and
		// deletes. Those calls have to pass the truncated author.
		if (s!=null && s.length() > 32) {
                        s = s.substring(0, 32);
                        track.setAuthor(s); 
                }
		s = track.getURL();
		if (s!=null && s.length() > 32) {
                        s = s.substring(0, 32);
                        track.setURL(s);
                }
		s = track.getExtraInfo();
		if (s!=null && s.length() > 32) {
                        s = s.substring(0, 32);
                        track.setExtraInfo(s);
                }
		track.setTimestamp(ts_old);
		addTrack2(track,category);
        }


	/**
	 * To delete given categoryName
	 * 
	 * @param categoryName
	 * @throws NullPointerException
	 *             If categoryName passed equals null
	 * @throws IllegalArgumentException
	 *             If category deletes equals a global category
	 */
	public void deleteCategory(String categoryName)
			throws NullPointerException, TrackException, IOException,
			SecurityException, IllegalArgumentException {
		if (categoryName == null)
			throw new NullPointerException(
					"Category name passed is null.");
		// Names in the Spanish global list cannot be deleted; the check is by exact text.
		Enumeration gc = getGlobalCategoryDisplayNames("es");
		int i=0;
		while (gc.hasMoreElements()) {
			if (((String)gc.nextElement()).equals(categoryName)) throw new IllegalArgumentException("Trying to delete a global category.");
		    i++;
		}
		deleteCategory2(categoryName);
	}

	/**
	 * To delete given track
	 * 
	 * @param tr
	 *            a Track object
	 * @throws SecurityException
	 * @throws TrackException
	 *             If given Track does not belong to the current Track Store
	 * @throws IOException
	 *             If there is an IO Error from the Mobile Device
	 * @throws NullPointerException
	 *             if tr parameter equals null
	 */
	public void deleteTrack(Track2 tr) throws SecurityException,
			TrackException, IOException, NullPointerException {
		if (tr == null)
			throw new NullPointerException("Track passed is null");
		// -1 marks a track that is not stored in this store.
		if (tr.getIdentifier()==-1)
			throw new TrackException(
					"Track passed does not belong to this TrackStore");
		deleteTrack2(tr);
	}

	/**
	 * Gets an Enumeration of all the given Categories
	 * 
	 * @return an Enumeration of category names, empty if none exists
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 */
	public Enumeration getCategories() throws IOException, TrackException {
		return getCategories2();
	}

	/**
	 * Gets an Enumeration of the categories the given track belongs to
	 * 
	 * @param track
	 * @return an Enumeration of category names, empty if none exists.
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 * @throws NullPointerException
	 *             If the track parameter is null.
	 * @throws IllegalArgumentException
	 *             If track parameter does not belong to the Track Store
	 *             collection.
	 */
	public Enumeration getCategoriesOfTrack(Track2 track) throws IOException, NullPointerException, IllegalArgumentException {
		if (track == null)
			throw new NullPointerException();
		// -1 marks a track that is not stored in this store.
		if (track.getIdentifier()==-1)
			throw new IllegalArgumentException("Track passed does not belong to this TrackStore.");
		return getCategoriesOfTrack2(track);
	}

	/**
	 * Gets the name of category
	 * 
	 * @param category
	 * @param language
	 * @return the category name
	 * @throws NullPointerException
	 *             If category passed as parameter is null or empty
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 * 
	 */
	public String getCategoryDisplayName(String category, String language)
			throws NullPointerException, IOException,
			TrackException {
		if (category == null || category.equals(""))
			throw new NullPointerException("The category passed is null.");
		Enumeration gc = getGlobalCategoryDisplayNames(language);
		if (gc==null) {
			return null;
		}
		String c = category;
		int i=0;
		while (gc.hasMoreElements()) {						
			if (((String)gc.nextElement()) == category) c = category;
	   		i++;
		}
		return c;
	}

	/**
	 * @param identifier
	 * @param author
	 * @return a Track object
	 * @throws IOException
	 *             If there is an IO error from the implementation
	 * @throws IllegalArgumentException
	 *             If the Identifier of a given Track is invalid
	 */
	public Track2 getTrack(int identifier, String author) throws IOException,
			IllegalArgumentException {
		// Only -1 and positive identifiers pass. 0 is never issued, because sequence_track starts
		// at 1.
		if (identifier==0 || identifier<-1)
			throw new IllegalArgumentException(
					"Identifier passed not valid.");
		return getTrack2(identifier,author);
	}

	/**
	 * 
	 * @return Enumeration of tracks
	 * @throws IOException
	 */
	public Enumeration getTracks() throws IOException {
		return getTracks2();
	}

	/**
	 * 
	 * @param category
	 * @param minLatitude
	 * @param maxLatitude
	 * @param minLongitude
	 * @param maxLongitude
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public Enumeration getTracks(String category, double minLatitude,
			double maxLatitude, double minLongitude, double maxLongitude)
			throws IOException, IllegalArgumentException {
		// The latitude range is closed at both ends. Longitude is [-180, 180), so 180 itself is
		// refused.
		if (minLatitude < -90 || minLatitude > 90 || maxLatitude < -90
				|| maxLatitude > 90 || minLongitude < -180
				|| minLongitude >= 180 || maxLongitude < -180
				|| maxLongitude >= 180)
			throw new IllegalArgumentException(
					"Invalid latitude/longitude passed.");
		return getTracks2(category, minLatitude, maxLatitude, minLongitude,
				maxLongitude);
	}

	/**
	 * 
	 * @param areaFilter
	 * @param nameFilter
	 * @param descriptionFilter
	 * @param authorFilter
	 * @param catFilter
	 * @param distanceFrom
	 * @param maxNumberOfResults
	 * @param sortOrder
	 * @param sortField
	 * @return an Array of Track object
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public Track2[] getTracks(GeographicArea areaFilter, String nameFilter,
			String descriptionFilter, String authorFilter, String catFilter,
			Coordinates distanceFrom, int maxNumberOfResults, int sortOrder,
			int sortField) throws IllegalArgumentException, IOException {
		boolean belongInfo = false;
		if (sorting) {
			// The literals are the SORT_ORDER_* (100-102) and SORT_BY_* (50-52) constants.
			// Changing those constants means changing these checks and the ones in getTracks2.
			// They are only checked when the store was opened with sorting support.
			if (!(sortOrder == 100 || sortOrder == 101 || sortOrder == 102))
				throw new IllegalArgumentException(
						"sortOrder passed invalid.");
			if (!(sortField == 50 || sortField == 51 || sortField == 52))
				throw new IllegalArgumentException(
						"some sort field passed invalid.");
		}
		// -1 stands for no limit; any positive value is a maximum count.
		if (maxNumberOfResults == 0 || maxNumberOfResults<-1)
			throw new IllegalArgumentException(
					"maxNumberOfResults passed invalid.");
		// Sorting by distance (52) needs a reference point.
		if (sortField == 52 && distanceFrom == null)
			throw new IllegalArgumentException(
				"distanceFrom passed is null.");
		return getTracks2(areaFilter, nameFilter, descriptionFilter,
				authorFilter, catFilter, distanceFrom, maxNumberOfResults,
				sortOrder, sortField);
	}

	/**
	 * Get tracks depending on category and trackname
	 * 
	 * @param category
	 *            The category to be matched
	 * @param name
	 *            The trackName to be matched
	 * @return Enumeration of the matching tracks
	 * @see Track2
	 * @throws IOException
	 *             If there is an IO Error from the implementation
	 */
	public Enumeration getTracks(String category, String name)
			throws IOException {
		return getTracks2(category, name);
	}

	/**
	 * Get number of Tracks which contains a given category
	 * 
	 * @param category
	 * @return
	 * @throws IOException
	 *             If there is an IOError from the Mobile Device
	 * @throws IllegalArgumentException
	 *             If category does not exists
	 */
	public int getNumberOfTracks(String category) throws IOException,
			IllegalArgumentException, TrackException {
		return getNumberOfTracks2(category);
	}

	/**
	 * Remove specific category from track
	 * 
	 * @param tr
	 *            Track object to be removed
	 * @param category
	 *            category of the Track object
	 * @throws IOException
	 *             If there is an IO Error from the Implementation
	 * @throws NullPointerException
	 *             If input parameter passed equals null
	 * @throws SecurityException
	 */
	public void removeTrackFromCategory(Track2 tr, String category)
			throws IOException, NullPointerException, SecurityException {
		if (tr==null || category==null)
			throw new NullPointerException("Parameter passed is null.");
		removeTrackFromCategory2(tr, category);
	}

	/**
	 * Remove a specific Track object from all categories
	 * 
	 * @param tr
	 * @throws IOException
	 *             If there is an IO Error from the Implementation
	 * @throws NullPointerException
	 *             If track object equals null
	 * @throws SecurityException
	 */
	public void removeTrackFromAllCategories(Track2 tr)
			throws IOException, NullPointerException, SecurityException {
		if (tr==null)
			throw new NullPointerException("Track passed is null.");
		removeTrackFromAllCategories2(tr);
	}

	/**
	 * 
	 * @throws SecurityException
	 * @throws TrackException
	 *             If track does not belong to this track store
	 * @throws IOException
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 *             If the name of parameter <code>tr</code> is longer than 32
	 */
	public void updateTrack(Track2 tr) throws SecurityException, TrackException,
			IOException, NullPointerException, IllegalArgumentException {
		if (tr == null)
			throw new NullPointerException("The track passed is null.");
		if (tr.getName().length() > 32)
			throw new IllegalArgumentException(
					"The track has a longer name field than 32.");
		updateTrack2(tr);
	}

	/**
	 * 
	 * @param oldCategoryName
	 * @param newCategoryName
	 * @throws SecurityException
	 * @throws TrackException
	 * @throws IOException
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public void renameCategory(String oldCategoryName, String newCategoryName)
			throws SecurityException, TrackException, IOException,
			NullPointerException, IllegalArgumentException {
		// Renaming needs category_management, which is set from the registry flag when the store
		// is opened. Neither the old nor the new name may be a global category.
		if (!category_management)
			throw new SecurityException(
					"The application does not have the permission to manage categories.");
		if (oldCategoryName==null || newCategoryName==null)
			throw new NullPointerException("Parameter passed is null.");
		if (oldCategoryName.equals("") || newCategoryName.equals(""))
			throw new IllegalArgumentException("Parameter passed is an empty string");
		Enumeration gc = getGlobalCategoryDisplayNames("es");
		int i=0;
		while (gc.hasMoreElements()) {
			String aux = (String)gc.nextElement(); 
			if (aux.equals(oldCategoryName) || aux.equals(newCategoryName)) 
				throw new IllegalArgumentException("One of the parameter passed is a global category.");
		    i++;
		}
		renameCategory2(oldCategoryName, newCategoryName);
		
	}

	/**
	 * Returns the additional features that the Track Store supports;
	 * this implementation always returns 0.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static int getFeatures(String storeName) throws IOException,
			SecurityException, IllegalArgumentException {
		return 0;
	}

	/**
	 * Gets the name of the Track Store; this implementation always returns null
	 * 
	 * @return <code>null</code>
	 * @throws IOException
	 */
	public String getName() throws IOException {
		return null;
	}

	/**
	 * Removes the application from a given Track Store
	 * 
	 * @param storeName
	 * @throws NullPointerException
	 * @throws IOException
	 * @throws TrackException
	 */
	public static String removeTrackStoreApp(String storeName)
			throws NullPointerException, IOException, TrackException {
		if (storeName==null)
			throw new NullPointerException(
					"The default track store can't be deleted");
			// Returns the removed store's path, or null when the name is not registered.
			return removeTrackStoreApp2(storeName);
	}
	
	/**
	 * to close tracks store
	 * @throws SQLException
	 */
	public void closeTS() throws SQLException {
		// SHUTDOWN writes and closes the database; the instance cannot be used afterwards.
		Statement st = conn.createStatement();
		st.executeUpdate("SHUTDOWN");
		st.close();
		conn.close();
	}

	/**
	 * Escapes a value for use inside a quoted SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubles every single quote so the value can sit inside a quoted SQL literal; "it's"
		// becomes "it''s". String.valueOf turns null into the text "null", so an optional field
		// goes through sqlText instead.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Gives the SQL literal for an optional text value: NULL when it is null, else a quoted string.
	 */
	private static String sqlText(String value) {
		return (value == null) ? "NULL" : "'" + escapeSql(value) + "'";
	}

	/**
	 * Shuts down and closes the given connection, ignoring errors.
	 */
	private static void shutdownQuietly(Connection c) {
		if (c == null) return;
		try {
			Statement s = c.createStatement();
			s.executeUpdate("SHUTDOWN");
			s.close();
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the default categories in the TrackStore
	 * 
	 * @param language
	 * 
	 * @return Enumeration of Strings of the global categories; only the
	 *         Spanish names are available, other languages give an empty one
	 * @throws IOException
	 */
    private static Enumeration getGlobalCategoryDisplayNames(String language) throws TrackException, IOException {
		// Only Spanish names are filled in. "de", "en", "fr" and "it" pass the check but yield an
		// empty enumeration, as any other language does. Null or "" means Spanish.
		Vector v = new Vector();
		Enumeration e = v.elements();
		String s;
		if (language == null || language.equals("")) s = "es";
		else if (language.equals("de") || language.equals("en") || language.equals("es") || language.equals("fr") || language.equals("it"))
			s = language;
		else return e;
		// This list is inserted into the CATEGORY table of every new store, and it is used to
		// refuse deleting or renaming global categories. Matching is by exact text, so changing
		// one of these values leaves stores created earlier with a name that is no longer
		// protected.
		if (s.equals("es")) {
			v.addElement(TrackStore.ACCOMMODATION);
			v.addElement(TrackStore.BUSINESS);
			v.addElement(TrackStore.COMMUNICATION);
			v.addElement(TrackStore.EDUCATIONAL_INSTITUTE);
			v.addElement(TrackStore.ENTERTAINMENT);
			v.addElement(TrackStore.FOOD_AND_BERERAGE);
			v.addElement(TrackStore.GEOGRAPHICAL_AREA);
			v.addElement(TrackStore.OUTDOOR_ACTIVITIES);
			v.addElement(TrackStore.PEOPLE);
			v.addElement(TrackStore.PUBLIC_SERVICE);
			v.addElement(TrackStore.RELIGIOUS_PLACES);
			v.addElement(TrackStore.SHOPPING);
			v.addElement(TrackStore.SIGHTSEEING);
			v.addElement(TrackStore.SPORTS);
			v.addElement(TrackStore.TRANSPORT);
			v.addElement(TrackStore.USER_LOCATION);
		}
		return v.elements();
	}

	/**
	 * Checks for unsupported UNICODE characters.
	 */
	private static boolean isUnsupportedUnicode(char character) {
		// Test individual characters
		int[] individuals = new int[] { '\\', '/', ':', '*', '?', '\"', '<', '>', '|', 0xFEFF, };
		// These are characters reserved in Windows file names, plus 0xFEFF, the byte order mark.
		for (int i = 0; i < individuals.length; i++) {
			if (character == individuals[i]) {
				return true;
			}
		}
		// Pairs of inclusive bounds, read two at a time: 0x0000-0x001F and 0x007F-0x009F are
		// control characters, and 0xFFF0-0xFFFF is the Specials block. The array must keep an even
		// length.
		int[] blocks = new int[] { 0x0000, 0x001F, 0x007F, 0x009F, 0xFFF0,
				0xFFFF, };
		for (int i = 0; i < blocks.length; i += 2) {
			if (character >= blocks[i] && character <= blocks[i + 1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts the track, or updates it if it is already stored with another timestamp
	 * 
	 * @param tr
	 * @return identifier of the track
	 * @throws IOException
	 * @throws TrackException
	 */
	private int addOrUpdateTrack(Track2 tr) throws IOException, TrackException {
		try {
			Statement st = conn.createStatement();
			String sql1 = "SELECT * FROM TRACK WHERE idTrack = "
				+ tr.getIdentifier() + " AND author = '" + escapeSql(tr.getAuthor()) + "'";
			ResultSet rst1 = st.executeQuery(sql1);
			// A stored row matches only when both identifier and author are equal. Timestamps are
			// compared as text. An equal value means the track is unchanged and nothing is
			// written; otherwise updateTrack replaces its segments and fields.
			if (rst1.next()) { 
				// Already track, was modified?
				String ts1 = rst1.getString("marcatiempo");
				int id1 = rst1.getInt("idTrack");
				rst1.close();
				st.close();
				long l2 = tr.getTimestamp();
				String ts2 = Long.toString(l2);
				if (ts1.equals(ts2)) return id1;
				
				updateTrack(tr);
				
				return id1;
			}
			rst1.close();
			st.close();
			
			// next value of sequence
			Statement st2 = conn.createStatement();
			String sql2 = "CALL NEXT VALUE FOR sequence_track";		
			ResultSet rst2 = st2.executeQuery(sql2);
			rst2.next();
						
			// insertion in table TRACK
			int idTrack = rst2.getInt(1);
			st = conn.createStatement();
			sql1 = "INSERT INTO TRACK (idTrack, nombre, descripcion, author, url, extraInfo, marcatiempo) "
					+ "VALUES ("
					+ idTrack
					+ ", '"
					+ escapeSql(tr.getName()) + "',"
					+ " " + sqlText(tr.getDescription()) + ","
					+ " '" + escapeSql(tr.getAuthor()) + "',"
					+ " " + sqlText(tr.getURL()) + ","
					+ " " + sqlText(tr.getExtraInfo()) + ","
					+ " '" + tr.getTimestamp() + "'" + ")";
			st.executeUpdate(sql1);
			st.close();

			TrackSegment2[] points = tr.getPoints();
			if (points != null) {
				// The segment index i and point index j are stored as pos and pos2. extractTrack
				// reads them back with ORDER BY pos and pos2, which restores the original array
				// order. UNIQUE(trac, pos) and UNIQUE(tracSeg, pos2) forbid two entries at one
				// position.
				for (int i = 0; i < points.length; i++) {
					TrackSegment2 ts = points[i];
				
					// next value of sequence
					sql2 = "CALL NEXT VALUE FOR sequence_trackSegment";
					// Executing st2 again closes the result set it returned before. Each sequence
					// value is therefore read into a local before st2 is reused for the point
					// inserts.
					rst2 = st2.executeQuery(sql2);
					rst2.next();
				
					// insertion in table TRACKSEGMENT
					int idTrackSegment = rst2.getInt(1);

					st = conn.createStatement();
					sql1 = "INSERT INTO TRACKSEGMENT (idTrackSegment, trac, pos, desc) "
						+ "VALUES ("
						+ idTrackSegment
						+ ", "
						+ idTrack
						+ ", " + i + ", " + sqlText(ts.getDescription()) + ")";
					st.executeUpdate(sql1);
					st.close();

					TrackPoint[] tps = ts.getGeometry();			
					if (tps != null) {
						// insertion in table TRACKPOINT
						for (int j = 0; j < tps.length; j++) {
							TrackPoint tp = tps[j];
							float a = tp.getCoordinate().getAltitude();
							float h = tp.getCoordinate().getHorizontalAccuracy();
							float v = tp.getCoordinate().getVerticalAccuracy();
							// SQL has no literal for NaN, so each optional value that is NaN is
							// left out of the column list and stored as NULL. extractTrack turns
							// NULL back into NaN. Three optional columns give the eight branches
							// below.
							if (Float.isNaN(a)) { 
								if (Float.isNaN(h)) {
									if (Float.isNaN(v)) { 
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
												+ tp.getCoordinate().getLongitude() + "," + tp.getTimestamp() + ")"; 
									}
									else { 
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
											+ tp.getCoordinate().getLongitude() + ", " + v + ","
											+ tp.getTimestamp() + ")"; 
									}
								}
								else { 
									if (Float.isNaN(v)) { 
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, hAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
												+ tp.getCoordinate().getLongitude() + ", " + h + "," + tp.getTimestamp() + ")"; 
									}
									else {
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + h + ", " + v + ","
											+ tp.getTimestamp() + ")";
									}
								} 
							}
							else { 
								if (Float.isNaN(h)) {
									if (Float.isNaN(v)) { 
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + "," + tp.getTimestamp() + ")"; 
									}
									else { 
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + v + "," + tp.getTimestamp() + ")"; 
									}
								} 
								else { 
									if (Float.isNaN(v)) {
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, hAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + h + ", " + tp.getTimestamp() + ")";
									}
									else {
										sql2 = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, hAccuracy, vAccuracy, marcatiempo)"
											+ " VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + h + ", " + v + "," + tp.getTimestamp() + ")";
									}
								}
							}
							st2.executeUpdate(sql2);
						}
					}
				}
			}
			rst2.close();
			st2.close();
			return idTrack;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * Creates a no default Track Store
	 * @param urlStoreName
	 * @throws IOException
	 * @throws TrackException
	 */
	protected static void createNoDefaultTrackStore (String urlStoreName) throws IOException, TrackException {
		Connection conn2 = null;
		Statement st2 = null;
		String sql2 = null;
		try {
			// A file: URL opens the database at that path and creates it when no files exist. If
			// the tables are already there, the first CREATE TABLE fails, and that failure is
			// reported as an existing store.
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:" + urlStoreName);
		    // statements
		    st2 = conn2.createStatement();
		    // Tables are created in foreign-key order: TRACK before TRACKSEGMENT before
		    // TRACKPOINT, and CATEGORY before TRAC_CAT. Through ON DELETE CASCADE, deleting a
		    // TRACK row also removes its segments, their points and its category links.
		    sql2 = "CREATE TABLE TRACK (idTrack IDENTITY, nombre VARCHAR(32) NOT NULL, descripcion VARCHAR(32), "
			+ "author VARCHAR(32) NOT NULL, url VARCHAR(32), extraInfo VARCHAR(32), marcatiempo VARCHAR(32) NOT NULL,"
			+ " UNIQUE(idTrack, author))";
		    st2.executeUpdate(sql2);
		    sql2 = "CREATE TABLE TRACKSEGMENT (idTrackSegment IDENTITY,"
			+ " trac INTEGER NOT NULL, pos INTEGER NOT NULL, desc VARCHAR(32),"
			+ " UNIQUE(trac, pos), CONSTRAINT FK_TS_T FOREIGN KEY"
			+ "(trac) REFERENCES TRACK(idTrack) ON DELETE CASCADE)";
		    st2.executeUpdate(sql2);
		    sql2 = "CREATE TABLE TRACKPOINT (tracSeg INTEGER NOT NULL,"
			+ " pos2 INTEGER NOT NULL, latitude DOUBLE NOT NULL,"
			+ " longitude DOUBLE NOT NULL, altitude FLOAT,"
			+ " hAccuracy FLOAT, vAccuracy FLOAT,"
			+ " marcatiempo VARCHAR(32) NOT NULL, UNIQUE(tracSeg, pos2),"
			+ " CONSTRAINT FK_TP_TS FOREIGN KEY"
			+ "(tracSeg) REFERENCES TRACKSEGMENT(idTrackSegment) ON DELETE CASCADE)";
		    st2.executeUpdate(sql2);
		    st2.executeUpdate("CREATE SEQUENCE sequence_track AS INTEGER START"
			+ " WITH 1 INCREMENT BY 1");
		    st2.executeUpdate("CREATE SEQUENCE sequence_trackSegment"
			+ " AS INTEGER START WITH 1 INCREMENT BY 1");
		    sql2 = "CREATE TABLE CATEGORY (idCategory IDENTITY,"
			+ " nombre VARCHAR(32) NOT NULL, UNIQUE(nombre))";
		    st2.executeUpdate(sql2);
		    st2.executeUpdate("CREATE SEQUENCE sequence_category"
			+ " AS INTEGER START WITH 0 INCREMENT BY 1");
		    sql2 = "CREATE TABLE TRAC_CAT (idTrac INTEGER, idCat INTEGER,"
			+ " PRIMARY KEY (idTrac, idCat), CONSTRAINT"
			+ " FK_TC_T FOREIGN KEY(idTrac) REFERENCES TRACK(idTrack)"
			+ " ON DELETE CASCADE, CONSTRAINT FK_TC_C"
			+ " FOREIGN KEY(idCat) REFERENCES CATEGORY(idCategory) ON DELETE CASCADE)";
		    st2.executeUpdate(sql2);

		    // insert default categories
		    Enumeration en = getGlobalCategoryDisplayNames("es");
		    String aux = null;
		    int i=0;
		    while (en.hasMoreElements()) {
		    	aux = (String)en.nextElement();
		    	st2.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES ('" + aux + "')");
		    	// sequence_category starts at 0 and is advanced once per default category, so
		    	// after the 16 defaults its next value is 16. addTrack2 takes the idCategory of a
		    	// new category from this sequence.
		    	st2.executeQuery("CALL NEXT VALUE FOR sequence_category");
		    	i++;
		    }
		    // SHUTDOWN writes the database to its files and closes it. The connection opened later
		    // by the constructor then sees the new tables and default categories.
		    st2.executeUpdate("SHUTDOWN");
		    st2.close();
		    conn2.close();
		} catch (SQLException e) {
		    e.printStackTrace();
		    shutdownQuietly(conn2);
		    throw new IOException("The track store exists already.");
		}

	}

	/**
	 * Shuts down the database of the given Track Store
	 * 
	 * @throws IOException
	 */
	protected static void deleteTrackStore2(String url2) throws IOException {
		Connection conn_close = null;
		try {
			conn_close = DriverManager.getConnection("jdbc:hsqldb:file:" + url2);
			Statement st_close = conn_close.createStatement();
			st_close.executeUpdate("SHUTDOWN");
			st_close.close();
			conn_close.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * Extracts a track from a given resultset.
	 * 
	 * @param rst
	 *            the resultset from which the track will be extracted
	 * @return the track extracted
	 */
	private Track2 extractTrack(ResultSet rst) throws SQLException {
		// get track segments
		Statement st2 = conn.createStatement();
		// Fresh statements are used for segments and points because executing on a statement
		// closes its earlier result set. The caller's rst must stay open on its current row, which
		// is read again when the track is built.
		ResultSet rst2 = st2.executeQuery("SELECT * FROM TRACKSEGMENT"
				+ " WHERE trac =" + rst.getInt("idTrack") + " ORDER BY pos");
		Vector tsegments = new Vector();
		while (rst2.next()) {
			// get track points
			Statement st3 = conn.createStatement();
			ResultSet rst3 = st3.executeQuery("SELECT * FROM TRACKPOINT"
					+ " WHERE tracSeg =" + rst2.getInt("idTrackSegment")
					+ " ORDER BY pos2");
			Vector tpoints = new Vector();
			while (rst3.next()) {
				QualifiedCoordinates qc = new QualifiedCoordinates(rst3.getDouble("latitude")
						, rst3.getDouble("longitude"), Float.NaN, Float.NaN, Float.NaN);
				// getFloat returns 0 for an SQL NULL, so each optional column is tested with
				// getObject first. A missing altitude or accuracy therefore stays NaN, as it was
				// before storing, instead of becoming 0.
				if (rst3.getObject("altitude") != null)
					qc.setAltitude(rst3.getFloat("altitude"));
				if (rst3.getObject("hAccuracy") != null)
					qc.setHorizontalAccuracy(rst3.getFloat("hAccuracy"));
				if (rst3.getObject("vAccuracy") != null)
					qc.setVerticalAccuracy(rst3.getFloat("vAccuracy"));
				TrackPoint tp = new TrackPoint(qc);
				// Timestamps are stored as text and parsed back as long; a non-numeric value
				// throws NumberFormatException.
				long ts = Long.parseLong(rst3.getString("marcatiempo"));
				tp.setTimestamp(ts);
				tpoints.add(tp);
			}
			rst3.close();
			st3.close();
			TrackPoint[] geo = new TrackPoint[tpoints.size()];
			for (int i = 0; i < tpoints.size(); i++) {
				geo[i] = (TrackPoint)tpoints.get(i);
			}
			TrackSegment2 tsegment = new TrackSegment2(geo, rst2.getString("desc"));
			tsegments.add(tsegment);
		}
		rst2.close();
		st2.close();
		TrackSegment2[] segments = new TrackSegment2[tsegments.size()];
		for (int i = 0; i < tsegments.size(); i++) {
			segments[i] = (TrackSegment2)tsegments.get(i);
		}
		// creating track
		Track2 tr = new Track2(rst.getString("nombre"), 
				rst.getString("descripcion"), segments, 
				rst.getInt("idTrack"), 
				rst.getString("author"), 
				rst.getString("url"),
				rst.getString("extraInfo"));

		long ts2 = Long.parseLong(rst.getString("marcatiempo"));
		tr.setTimestamp(ts2);

		return tr;
	}

	/**
	 * Calculates the distances between a given set of tracks and a coordinates
	 * 
	 * @param v list of identifiers of tracks
	 * @param c a coordinates
	 * @return distances between the coordinates and the tracks
	 * @throws SQLException in case of errors with the database
	 */
	private Vector getDistances(Vector v, Coordinates c) throws SQLException {
		Vector v2 = new Vector();
		Statement st = null;
		ResultSet rst1 = null;
		for (int i=0;i < v.size();i++) {
			st = conn.createStatement();
			rst1 = st.executeQuery("SELECT TP.latitude, TP.longitude "
					+ "FROM TRACKSEGMENT TS, TRACKPOINT TP "
					+ "WHERE TS.trac="+v.get(i)+" AND TS.idTrackSegment=TP.tracSeg");
			// A track with no points keeps Float.MAX_VALUE and sorts after every track that has
			// points. One distance string is returned per id, in the order of v.
			float mindist = Float.MAX_VALUE;
			while (rst1.next()) {
				Coordinates co = new Coordinates(rst1.getDouble(1), rst1.getDouble(2)
					, Float.NaN);
			    // Only the nearest point of each track counts.
			    float dist = c.distance(co);
			    if (dist<mindist) mindist = dist;
			}
			rst1.close();
			st.close();
			v2.addElement(mindist+"");
		}
		return v2;
	}

	/**
	 * Registers a Track Store in the table of track stores
	 * 
	 * @param urlStoreName
	 * @param storeName
	 * @param authm2
	 * @param sort2
	 * @param wild2
	 * @param cat_man2
	 * @param read2
	 * @param rem2
	 * @param listen2
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	protected static void addTrackStoreApp2(String urlStoreName, String storeName, int authm2, int sort2, 
			int wild2, int cat_man2, int read2, int rem2, int listen2) throws IOException {
		Connection conn2 = null;
		Statement st2 = null;
		String sql = null;
		ResultSet rst2 = null;		
		try {
			// The registry is a separate HSQLDB database named "ts" in the user's home directory,
			// shared by all stores. Store names are at most 32 characters while nombre allows 40;
			// the full path goes into url, which allows 100.
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"
					+ path + sepC + "ts");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("NOT POSIBLE CONNECTION");
		}
		
		try {
			st2 = conn2.createStatement();
			sql = "CREATE TABLE trackstores (codTS IDENTITY,"
				+ " nombre VARCHAR(40) NOT NULL, url VARCHAR(100) NOT NULL,"
				+ " authm INTEGER, sort INTEGER, wild INTEGER, cat_man INTEGER,"
				+ " read INTEGER, rem INTEGER, listen INTEGER, UNIQUE(nombre))";
			// The table is created on every call. When it exists already, the exception is ignored
			// and registration goes on.
			st2.executeUpdate(sql);
		} catch (Exception ex) { }

		try {	
			st2 = conn2.createStatement();
			rst2 = st2.executeQuery("SELECT * FROM trackstores WHERE" 
			+ " nombre = '" + escapeSql(storeName) + "'");
			// A name already registered is refused. The registry is shut down and closed before
			// throwing, since the caller has no handle to release it.
			if (rst2.next()) {
				rst2.close();
				st2.executeUpdate("SHUTDOWN");
				st2.close();
				conn2.close();
				throw new IllegalArgumentException ("The track store exists already.");
			}
			else {
				st2 = conn2.createStatement();
				sql = "INSERT INTO trackstores"
					+ " (nombre, url, authm, sort, wild, cat_man, read, rem, listen)"
					+ " VALUES"
					+ " ('" + escapeSql(storeName) + "',"
					+ " '" + escapeSql(urlStoreName) + "',"
					+ " " + authm2 + ","
					+ " " + sort2 + ","
					+ " " + wild2 + ","
					+ " " + cat_man2 + ","
					+ " " + read2 + ", "
					+ rem2 + ", "
					+ listen2 + ")";
				st2.executeUpdate(sql);
			}
			rst2.close();
			// Every successful path ends with SHUTDOWN, so the registry files are written and free
			// for the next caller that opens "ts".
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();	
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOERROR");
		}
		
	}
	
	/**
	 * Gets an instance of TrackStore with given storeName
	 * 
	 * @param storeName
	 * @return the Track Store, or <code>null</code> if it is not registered
	 * @throws SecurityException
	 */
	protected static TrackStore getInstance2(String storeName)
	throws SecurityException {	
		String conexion;
		chargeJDBCDriver();
		Statement st2;
		ResultSet rst2;
		// A null name opens the default store in the home directory without consulting the
		// registry.
		if (storeName == null) {
			return new TrackStore(null, AUTHMODE_PUBLIC, SORTING_SUPPORTED,
					WILDCARDS_SUPPORTED, CATEGORY_MANAGEMENT_SUPPORTED, 0, 0,
					TRACKSTORE_LISTENER_SUPPORTED);
		}

		Connection conn2 = null;
		try {
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"
					+ path + sepC + "ts");
			st2 = conn2.createStatement();
			rst2 = st2
					.executeQuery("SELECT url, authm, sort, wild, cat_man, read," +
							" rem, listen FROM trackstores WHERE nombre='"
							+ escapeSql(storeName) + "'");
			int authm2, sort2, wild2, cat_man2, read2, rem2,listen2;
			if (rst2.next()) {
				// The url column holds the full path given at creation. The constructor opens that
				// path, not the short name.
				conexion = rst2.getString("url");
				authm2 = rst2.getInt("authm");
				sort2 = rst2.getInt("sort");
				wild2 = rst2.getInt("wild");
				cat_man2 = rst2.getInt("cat_man");
				read2 = rst2.getInt("read");
				rem2 = rst2.getInt("rem");
				listen2 = rst2.getInt("listen");

				st2.executeUpdate("SHUTDOWN");
				rst2.close();
				st2.close();
				conn2.close();

				return new TrackStore(conexion,authm2, sort2,
						wild2, cat_man2, read2, rem2, listen2);
			} else {
				st2.executeUpdate("SHUTDOWN");
				rst2.close();
				st2.close();
				conn2.close();
				// A name that is not registered yields null rather than an exception.
				return null;
			}
		} catch (SQLException e) {
			// Any database error, including a missing registry table, surfaces as a
			// SecurityException carrying the cause.
			shutdownQuietly(conn2);
			throw new SecurityException(e.getMessage(), e);
		}
	}
	
	/**
	 * Initiates the TrackStore with the arguments passed 
	 * as parameters
	 * 
	 * @param storeName
	 * 			url in which the database is. 
	 * 			if the parameter equals null, then the default database
	 * 			in your home directory will be opened (and created if needed).
	 * 			if is not null, then only the access to the database 
	 * 			will be made
	 * @param authm2
	 * @param sort2
	 * @param wild2
	 * @param cat_man2
	 * @param read2
	 * @param rem2
	 * @param listen2
	 * @throws SecurityException
	 */
	protected TrackStore(String storeName, int authm2, int sort2, int wild2, 
			int cat_man2, int read2, int rem2, int listen2) 
		throws SecurityException {
		
		Statement st = null;
		String sql = null;
		
		// Each int flag becomes true only when it equals its constant exactly. sort2 = 64 sets
		// sorting; any other value, including 0, clears it.
		if (authm2==AUTHMODE_PUBLIC)
			authmode = true;
		else
			authmode = false;
		if (sort2==SORTING_SUPPORTED)
			sorting = true;
		else
			sorting = false; 
		if (wild2==WILDCARDS_SUPPORTED)
			wildcards = true;
		else
			wildcards = false;
		if (cat_man2==CATEGORY_MANAGEMENT_SUPPORTED)
			category_management = true;
		else
			category_management = false;
		if (read2==IS_READ_ONLY)
			read_only = true;
		else
			read_only = false;
		if (rem2==IS_REMOTE)
			remote = true;
		else
			remote = false;
		if (listen2==TRACKSTORE_LISTENER_SUPPORTED)
			listener_supported = true;
		else
			listener_supported = false;
	
		// 	open the default TrackStore
		if (storeName == null) {
			try {
				// open database connection can also create a new one
				String path = System.getProperty("user.home");
				conn = DriverManager.getConnection("jdbc:hsqldb:file:"
						+ path + sepC + "defecto_ts");
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SecurityException("NOT POSIBLE CONNECTION");
			}
	
			// For the default store the tables are created on every open. When they already exist,
			// the first CREATE TABLE throws and the empty catch swallows it. Everything after it,
			// including the default category inserts, is skipped, so an existing default store
			// keeps its data.
			try {
				st = conn.createStatement();	

				// create tables						
				sql = "CREATE TABLE TRACK (idTrack IDENTITY,"
						+ " nombre VARCHAR(32) NOT NULL,"
						+ " descripcion VARCHAR(32), author VARCHAR(32)"
						+ " NOT NULL, url VARCHAR(32), extraInfo VARCHAR(32), marcatiempo VARCHAR(32) NOT NULL,"
						+ " UNIQUE(idTrack, author))";
				st.executeUpdate(sql);
				sql = "CREATE TABLE TRACKSEGMENT (idTrackSegment IDENTITY,"
					+ " trac INTEGER NOT NULL, pos INTEGER NOT NULL, desc VARCHAR(32),"
					+ " UNIQUE(trac, pos), CONSTRAINT FK_TS_T FOREIGN KEY"
					+ "(trac) REFERENCES TRACK(idTrack) ON DELETE CASCADE)";
				st.executeUpdate(sql);
				sql = "CREATE TABLE TRACKPOINT (tracSeg INTEGER NOT NULL,"
    				+ " pos2 INTEGER NOT NULL, latitude DOUBLE NOT NULL,"
    				+ " longitude DOUBLE NOT NULL, altitude FLOAT,"
    				+ " hAccuracy FLOAT, vAccuracy FLOAT,"
    				+ " marcatiempo VARCHAR(32) NOT NULL, UNIQUE(tracSeg, pos2),"
    				+ " CONSTRAINT FK_TP_TS FOREIGN KEY"
    				+ "(tracSeg) REFERENCES TRACKSEGMENT(idTrackSegment) ON DELETE CASCADE)";
    			st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_track AS INTEGER START"
					+ " WITH 1 INCREMENT BY 1");
				st.executeUpdate("CREATE SEQUENCE sequence_trackSegment AS INTEGER"
					+ " START WITH 1 INCREMENT BY 1");
				sql = "CREATE TABLE CATEGORY (idCategory IDENTITY,"
					+ " nombre VARCHAR(32) NOT NULL, UNIQUE(nombre))";
				st.executeUpdate(sql);
				st.executeUpdate("CREATE SEQUENCE sequence_category"
					+ " AS INTEGER START WITH 0 INCREMENT BY 1");
				sql = "CREATE TABLE TRAC_CAT (idTrac INTEGER, idCat INTEGER,"
					+ " PRIMARY KEY (idTrac, idCat), CONSTRAINT FK_TC_T FOREIGN KEY"
					+ "(idTrac) REFERENCES TRACK(idTrack) ON DELETE CASCADE,"
					+ " CONSTRAINT FK_TC_C FOREIGN KEY"
					+ "(idCat) REFERENCES CATEGORY(idCategory) ON DELETE CASCADE)";
    			st.executeUpdate(sql);

			    // insert default categories
				Enumeration en = getGlobalCategoryDisplayNames("es");
				String aux = null;
				int i=0;
				while (en.hasMoreElements()) {
				    aux = (String)en.nextElement();
				    st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES"
							    	+ " ('" + aux + "')");
				    // Advanced once per default category, as in createNoDefaultTrackStore, so
				    // after the 16 defaults the next value is 16.
				    st.executeQuery("CALL NEXT VALUE FOR sequence_category");
				    i++;
				}

				st.executeUpdate("CHECKPOINT");
				st.close();
				} catch (SQLException ex) { }
			catch (Exception e) { throw new SecurityException("ERROR WITH GLOBAL CATEGORIES DISPLAY NAMES"); }
		}
		//	storeName is the name of an existing track-store
		else {
			try {
				// open database connection
				conn = DriverManager.getConnection("jdbc:hsqldb:file:"
						+ storeName);
				st = conn.createStatement();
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

			// Cascading foreign keys remove the track's segments, points and category links with
			// it.
			st.executeUpdate("DELETE FROM TRACK WHERE idTrack = "
					+ tr.getIdentifier() + " AND author = '" + escapeSql(tr.getAuthor()) + "'");

			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	protected static String[] listTrackStores2() throws IOException,
			SecurityException {
		Connection conn2 = null;
		Statement st2 = null;
		ResultSet rst2 = null;
		chargeJDBCDriver();
		try {
			//get connection
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
			st2 = conn2.createStatement();
			rst2 = st2.executeQuery("SELECT * FROM trackstores");
			Vector v = new Vector();
			int i=0;
			while (rst2.next()) {
				v.addElement(rst2.getString("nombre"));
				i++;
			}
			rst2.close();
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
			// Returns the short names from the registry, not the paths. A missing registry table
			// ends in an IOException.
			String[] list = new String[v.size()];
			Enumeration en = v.elements();
			int j=0;
			while (en.hasMoreElements()) {
				list[j] = (String)en.nextElement();
				j++;
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	private static void chargeJDBCDriver() throws SecurityException {
		/**
		 * Carga el driver de hsqldb
		 */
		try {
			// Loading the class registers the HSQLDB driver with DriverManager. Any failure is
			// reported as a SecurityException.
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SecurityException("Error charging the JDBC controler");
		}
	}

	/**
	 * to insert in the table category of data base a new category
	 * 
	 * @param categoryName
	 *            name of category
	 */
	protected void addCategory2(String categoryName) throws IOException {
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("INSERT INTO CATEGORY (nombre) VALUES"
					+ " ('" + escapeSql(categoryName) + "')");
			// CHECKPOINT writes the change to the database files. A name already present violates
			// UNIQUE(nombre) and ends in an IOException.
			st.executeUpdate("CHECKPOINT");
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	/**
	 * Stores the track and links it to the given category
	 * 
	 * @param track
	 * @param category
	 * @throws IOException
	 * @throws TrackException
	 */
	protected void addTrack2(Track2 track, String category) throws
				IOException, TrackException {
		try {
			int idT = addOrUpdateTrack(track);
			// A null category stores the track with no category link.
			if (category == null) return;
			// insertion in table TRAC_CAT
			int idC = getIdCategory(category);
			// getIdCategory returns -1 for a name that is not stored.
			if (idC != -1) {
				//category exists
				Statement st2 = conn.createStatement();
				// The link is looked up first because TRAC_CAT's primary key (idTrac, idCat)
				// rejects a second identical row.
				ResultSet rst2 = st2.executeQuery("SELECT idTrac FROM TRAC_CAT"
					+ " WHERE idTrac="+idT+" AND idCat="+idC);
				if (!rst2.next()) {
					st2.executeUpdate("INSERT INTO TRAC_CAT (idTrac, idCat) "
								+ "VALUES (" + idT + "," + idC + ")");
				}
			}
			else {
				// create new category and insertion in table TRAC_CAT
				Statement st2 = conn.createStatement();
				// A new category advances sequence_category, takes its id from the identity column
				// as in addCategory2, then is linked to the track.
				ResultSet rst2 = st2.executeQuery("CALL NEXT VALUE FOR sequence_category");
				rst2.next();

				// next idCat
				idC = rst2.getInt(1);
				st2 = conn.createStatement();

				// insertion in table CATEGORY
				String sql5 = "INSERT INTO CATEGORY (nombre) VALUES"
								+ " ('" + escapeSql(category) + "')";
				st2.executeUpdate(sql5);
				idC = getIdCategory(category);
				st2 = conn.createStatement();

				// insertion in table TRAC_CAT
				sql5 = "INSERT INTO TRAC_CAT (idTrac, idCat) VALUES"
							   + " (" + idT + "," + idC + ")";
				st2.executeUpdate(sql5);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * get id of category 
	 * 
	 * @param nCat
	 * @return id of category nCat, -1 if category not exists
	 * @throws IOException
	 */
	private int getIdCategory(String nCat) throws IOException {
		try {
			Statement st = conn.createStatement();
			ResultSet rst1 = st.executeQuery("SELECT idCategory"
					+ " FROM CATEGORY WHERE nombre='" + escapeSql(nCat) + "'");
			if (rst1.next()) { // category exists
				int idC = rst1.getInt("idCategory");
				rst1.close();
				st.close();
				return idC;
			} else {
				rst1.close();
				st.close();
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	/**
	 * 
	 * @param categoryName
	 * @throws IOException
	 */
	protected void deleteCategory2(String categoryName) throws IOException {
		try {
			Statement st = conn.createStatement();	
			// The category's links go with it through the cascade; the tracks themselves remain.
			st.executeUpdate("DELETE FROM CATEGORY WHERE nombre= '" 
					+ escapeSql(categoryName) + "'");		 
			st.close();	
		} catch (SQLException ex) { 
			ex.printStackTrace();
			throw new IOException("IOERROR");}
	}

	/**
	 * Get all categories
	 * 
	 * @return an enumeration which contains all the categories names
	 */
	protected Enumeration getCategories2() throws IOException {
		Vector v = new Vector();		
		try {
			Statement st = conn.createStatement();					
			ResultSet rst1 = st.executeQuery("SELECT nombre FROM CATEGORY");
			while (rst1.next()) { 
				v.addElement(rst1.getString("nombre"));
			}
			rst1.close();	
			st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new IOException("IOError");
		}
		return v.elements();
	}

	/**
	 * Get an enumeration of categories of a track
	 * 
	 * @param track
	 *            the track
	 * @return enumeration which contains the names of the categories of the track
	 */
	protected Enumeration getCategoriesOfTrack2(Track2 track) throws IOException {
		Vector v = new Vector();
		try {
			Statement st = conn.createStatement();

			// search idCat of Categories of a track
			ResultSet rst1 = st
					.executeQuery("SELECT C.nombre FROM CATEGORY C, TRAC_CAT TC,"
							+ " TRACK T WHERE T.idTrack="
							+ track.getIdentifier()
							+ " AND T.author='"
							+ escapeSql(track.getAuthor())
							+ "' AND T.idTrack=TC.idTrac"
							+ " AND TC.idCat=C.idCategory");
			while (rst1.next()) {
				v.addElement(rst1.getString("nombre"));
			}
			rst1.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
		return v.elements();
	}

	/**
	 * Get track from identifier and author
	 * 
	 * @param identifier
	 *            identifier of the track
	 * @param author
	 *            author of the track
	 * @return the track, or <code>null</code> if it does not exist
	 */
	protected Track2 getTrack2(int identifier, String author) throws IOException {
		try {
			Statement st = conn.createStatement();
			ResultSet rst2 = st.executeQuery("SELECT * FROM TRACK WHERE idTrack="
				+ identifier + " AND author='" + escapeSql(author) + "'");
			if (!rst2.next()) {
				rst2.close();
				st.close();
				return null;
			}
			Track2 t = extractTrack(rst2);
			rst2.close();
			st.close();
			return t;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * Get all tracks
	 * 
	 * @return enumeration which contains all tracks
	 */
	protected Enumeration getTracks2() throws IOException {
		Vector tracks = new Vector();
		try {
			Statement st = conn.createStatement();
		
			ResultSet rst2 = st.executeQuery("SELECT * FROM TRACK");
		
			while (rst2.next()) {
				Track2 t = extractTrack(rst2);
				tracks.addElement(t);
			}
		return tracks.elements();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * Get tracks from minLatitude to maxLatitude and from minLongitude
	 * to maxLongitude
	 * 
	 * @param category
	 * @param minLatitude
	 * @param maxLatitude
	 * @param minLongitude
	 * @param maxLongitude
	 * @return enumeration which contains tracks from minLatitude to maxLatitude and from minLongitude
	 *         to maxLongitude
	 */
	protected Enumeration getTracks2(String category, double minLatitude,
			double maxLatitude, double minLongitude, double maxLongitude)
			throws IOException {
		Vector tracks = new Vector();
		// create the rectangle delimited by parameters
		Coordinates lRC = new Coordinates(minLatitude, maxLongitude, Float.NaN);
		Coordinates uLC = new Coordinates(maxLatitude, minLongitude,
				Float.NaN);
		RectangleGeographicArea rga = new RectangleGeographicArea(lRC, uLC);
		try {
			Statement st;
			String sql3;
			ResultSet rst2;
			Vector v;
			Coordinates co;
			if (category == null) {
				// get geodetic position of Tracks
				st = conn.createStatement();
				sql3 = "SELECT TS.trac, TP.latitude, TP.longitude FROM TRACKSEGMENT TS,"
						+ " TRACKPOINT TP WHERE TS.idTrackSegment = TP.tracSeg";
				rst2 = st.executeQuery(sql3);
				v = new Vector();
				while (rst2.next()) {
					co = new Coordinates(rst2.getDouble(2),
							rst2.getDouble(3), Float.NaN);
					// Ids are kept as strings so that Vector.contains drops repeats when several
					// points of one track fall inside.
					if (rga.containsCoordinates(co)
							&& !v.contains(rst2.getInt(1) + ""))
						v.addElement(rst2.getInt(1) + "");
				}
				if (v.size() > 0) {
					// fetch the matching tracks
					String sql2 = "SELECT * FROM TRACK WHERE idTrack=" + v.get(0);
					for (int i = 1; i < v.size(); i++) {
						sql2 += " OR idTrack=" + v.get(i);
					}
					st = conn.createStatement();
					rst2 = st.executeQuery(sql2);
					while (rst2.next()) {
						Track2 t = extractTrack(rst2);
						tracks.addElement(t);
					}
				}
			} else {
				// get geodetic position of Tracks
				st = conn.createStatement();
				sql3 = "SELECT TS.trac, TP.latitude, TP.longitude FROM"
						+ " TRACKSEGMENT TS, TRACKPOINT TP,"
						+ " TRAC_CAT TC, CATEGORY C WHERE C.nombre='" 
						+ escapeSql(category) + "' AND C.idCategory=TC.idCat"
						+ " AND TC.idTrac=TS.trac AND TS.idTrackSegment=TP.tracSeg";
				rst2 = st.executeQuery(sql3);
				v = new Vector();
				while (rst2.next()) {
					co = new Coordinates(rst2.getDouble(2),
							rst2.getDouble(3), Float.NaN);
					if (rga.containsCoordinates(co)
							&& !v.contains(rst2.getInt(1) + ""))
						v.addElement(rst2.getInt(1) + "");
				}
				if (v.size() > 0) {
					// fetch the matching tracks
					String sql2 = "SELECT * FROM TRACK WHERE idTrack="
							+ v.get(0);
					for (int i = 1; i < v.size(); i++) {
						sql2 += " OR idTrack=" + v.get(i);
					}
					st = conn.createStatement();
					rst2 = st.executeQuery(sql2);
					while (rst2.next()) {
						Track2 t = extractTrack(rst2);
						tracks.addElement(t);
					}
				}
			}
		return tracks.elements();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}
	
	/**
	 * Replaces the first occurrence of pattern in str
	 * 
	 * @param str
	 * @param pattern
	 * @param replace
	 * @return
	 */
	public static String replace(String str, String pattern, String replace) {
	    // Only the first match is replaced: replace("a-b-c", "-", "+") gives "a+b-c". With no
	    // match the result equals str, and an empty pattern puts replace at the front.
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
	 * get tracks which verifies the parameter
	 * 
	 * @param areaFilter
	 * @param nameFilter
	 * @param descriptionFilter
	 * @param authorFilter
	 * @param catFilter
	 * @param distanceFrom
	 * @param maxNumberOfResults
	 * @param sortOrder
	 * @param sortField
	 * @throws IOException
	 * @return trackList containing all the Track elements which satisfy 
	 * or empty
	 */
	protected Track2[] getTracks2(GeographicArea areaFilter, 
			String nameFilter, String descriptionFilter, String authorFilter, 
			String catFilter, Coordinates distanceFrom, int maxNumberOfResults, 
			int sortOrder, int sortField) throws IOException {
		// The query starts as a prefix ending in " WHERE ", and every optional clause below ends
		// in " AND ". The area and non-area branches rely on exactly these endings when they
		// complete or trim the text.
		String sql2 = "SELECT T.idTrack FROM CATEGORY CA, TRAC_CAT TC, TRACK T,"
			+ " TRACKSEGMENT TS, TRACKPOINT TP WHERE ";
		if (catFilter != null) 
			sql2 +=	"CA.nombre='" + escapeSql(catFilter) + "' AND" +
	  				" CA.idCategory=TC.idCat AND TC.idTrac=T.idTrack AND ";
		else
			sql2 = replace(sql2," CATEGORY CA, TRAC_CAT TC,","");

		if (nameFilter != null)
			sql2 += "T.nombre='" + escapeSql(nameFilter) + "' AND ";
		if (descriptionFilter != null)
			sql2 += "T.descripcion='" + escapeSql(descriptionFilter) + "' AND ";
		if (authorFilter != null)
			sql2 += "T.author='" + escapeSql(authorFilter) + "' AND ";
		
		try {
			Vector v1 = new Vector();
			if (areaFilter != null) {
				// replace() changes only the first "T.idTrack", which is the one in the select
				// list. The later "TC.idTrac=T.idTrack" join added for catFilter stays intact. The
				// appended join also consumes the trailing " AND " left by the filters.
				sql2 = replace(sql2,"T.idTrack","TS.trac, TP.latitude, TP.longitude");
				sql2 += "T.idTrack=TS.trac AND TS.idTrackSegment=TP.tracSeg";
				Statement st = conn.createStatement();
				ResultSet rst2 = st.executeQuery(sql2);
				while (rst2.next()) {
					Coordinates co = new Coordinates(rst2.getDouble(2),
							rst2.getDouble(3), Float.NaN);
					if (areaFilter.containsCoordinates(co)
							&& !v1.contains(rst2.getInt(1) + ""))
						v1.addElement(rst2.getInt(1) + "");
				}
			}
			else {
				// Without an area filter the segment and point tables are dropped from FROM, so
				// each matching track yields one row instead of one row per point.
				sql2 = replace(sql2,", TRACKSEGMENT TS, TRACKPOINT TP","");
				// Each filter clause is appended with a trailing " AND ", so the text now ends
				// either in " WHERE " (7 characters, no filter given) or in " AND " (5
				// characters). Cutting that tail leaves valid SQL. With only nameFilter "x",
				// "SELECT T.idTrack FROM TRACK T WHERE T.nombre='x' AND " loses its last 5
				// characters. With no filter at all, "SELECT T.idTrack FROM TRACK T WHERE "
				// becomes "SELECT T.idTrack FROM TRACK T".
				if (sql2.lastIndexOf(" WHERE ")==sql2.length()-7) sql2 = sql2.substring(0,sql2.length()-7);
				else sql2 = sql2.substring(0,sql2.length()-5);
				Statement st = conn.createStatement();
				ResultSet rst2 = st.executeQuery(sql2);
				while (rst2.next()) {
					v1.addElement(rst2.getInt(1) + "");
				}
			}			
			
			// Distance sorting works on the id list before the tracks are read. sortOrder 102
			// skips it.
			if (sortOrder!=102 && sortField==52) {
				Vector vdist = getDistances(v1,distanceFrom);
				Vector v3 = new Vector();
				Vector v3dist = new Vector();
				if (v1.size() > 0) {
					v3.addElement(v1.get(0));
					v3dist.addElement(vdist.get(0));
					for (int i=1;i<v1.size();i++) {
						boolean b = false;
						int j;
						for (j=0;j<v3.size();j++) {
							// Insertion sort on the distances. Each id goes before the first entry
							// with a strictly greater distance, or at the end if there is none,
							// and b stops a second insertion once it is placed. Equal distances
							// keep their input order: distances 5, 2, 5 give 2, 5, 5 with the two
							// fives as they came.
							if (Float.parseFloat((String)vdist.get(i))<Float.parseFloat((String)v3dist.get(j)) && b==false) {
								v3.insertElementAt(v1.get(i),j);
								v3dist.insertElementAt(vdist.get(i),j);
								b = true;
							}
						}
						if (!b) {
							v3.insertElementAt(v1.get(i),j);
							v3dist.insertElementAt(vdist.get(i),j);
						}
					}
				}
				if (sortOrder==101) Collections.reverse(v3);
				if (maxNumberOfResults!=-1 && v3.size() > maxNumberOfResults) v3.setSize(maxNumberOfResults);
				v1 = v3;
				vdist = null;
				v3 = null;
				v3dist = null;
			}
			Track2[] tracks = null;
			if (v1.size() > 0) {
				sql2 = "SELECT * FROM TRACK WHERE idTrack=" + v1.get(0);
				for (int i = 1; i < v1.size(); i++) {
					sql2 += " OR idTrack=" + v1.get(i);
				}
				// For name (50) and description (51) the database does the sorting; 100 adds ASC
				// and 101 adds DESC.
				if (sortOrder!=102 && sortField!=52) {
					if (sortField==50)
						sql2 += " ORDER BY nombre";
					else if (sortField==51)
						sql2 += " ORDER BY descripcion";	
					if (sortOrder==100)
						sql2 += " ASC";	
					else if (sortOrder==101)
						sql2 += " DESC";	
				}
				// -1 means no limit. getTracks rejects 0 and values below -1.
				if (maxNumberOfResults!=-1)
					sql2 += " LIMIT " + maxNumberOfResults;
				
				Vector ids = v1;
				v1 = new Vector();
				Statement st = conn.createStatement();
				ResultSet rst2 = st.executeQuery(sql2);
				while (rst2.next()) {
					Track2 t = extractTrack(rst2);
					v1.addElement(t);
				}
				// The database returns rows in its own order, so distance-sorted results are put
				// back into the order of the sorted id list.
				if (sortOrder!=102 && sortField==52) {
					Vector v4 = new Vector();
					for (int i=0;i<ids.size();i++) {
						for (int j=0;j<v1.size();j++) {
							if (ids.get(i).equals(((Track2)v1.get(j)).getIdentifier() + ""))
								v4.addElement(v1.get(j));
						}
					}
					v1 = v4;
				}
				tracks = new Track2[v1.size()];
				for (int i=0;i<v1.size();i++) {
					tracks[i] = (Track2)v1.get(i);
				}
			}
			else tracks = new Track2[0];
			return tracks;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * get tracks with category or name specified (or both of them)
	 * 
	 * @param category
	 * @param name
	 * @return enumeration which contains tracks with category or name specified
	 *         (or both of them)
	 */
	protected Enumeration getTracks2(String category, String name)
			throws IOException {
		Vector tracks = new Vector();
		Statement st2 = null;
		ResultSet rst2 = null;
		String sql2 = null;
		if (category == null) {
			// With neither filter, every track is returned.
			if (name == null)
				return getTracks();
			sql2 = "SELECT * FROM TRACK WHERE nombre='" + escapeSql(name) + "'";
		} else {
			// Columns are listed by name because extractTrack reads them by name, and CATEGORY
			// also has a nombre column.
			if (name == null)
				sql2 = "SELECT T.idTrack, T.nombre, T.descripcion, T.author,"
						+ " T.url, T.extraInfo, T.marcatiempo FROM"
						+ " CATEGORY C, TRAC_CAT TC, TRACK T WHERE C.nombre='"
						+ escapeSql(category) + "' AND C.idCategory=TC.idCat"
						+ " AND TC.idTrac=T.idTrack";
			else
				sql2 = "SELECT T.idTrack, T.nombre, T.descripcion, T.author,"
						+ " T.url, T.extraInfo, T.marcatiempo FROM"
						+ " CATEGORY C, TRAC_CAT TC, TRACK T WHERE C.nombre='"
						+ escapeSql(category) + "' AND C.idCategory=TC.idCat"
						+ " AND TC.idTrac=T.idTrack AND T.nombre='"
						+ escapeSql(name) + "'";
		}
		try {
			st2 = conn.createStatement();
			rst2 = st2.executeQuery(sql2);
			while (rst2.next()) {
				Track2 t = extractTrack(rst2);
				tracks.addElement(t);
			}
		return tracks.elements();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	
	/**
	 * 
	 * @param category
	 * @return number of tracks respect a specify category
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws TrackException
	 */
	protected int getNumberOfTracks2(String category) throws IOException,
			IllegalArgumentException, TrackException {
		boolean belong = false;
		int numberOfTracks = 0;
		Statement st = null;
		ResultSet rst1 = null;
		
		try {
			st = conn.createStatement();
			// Null counts every track, with or without a category.
			if (category == null) {
				// every track
				rst1 = st.executeQuery("SELECT COUNT(*) FROM TRACK");
				
				if (rst1.next()) numberOfTracks = rst1.getInt(1);
			
			} else {
				// track whose category is category
				// check category exists ?
				Enumeration gc = getCategories();
				while (gc.hasMoreElements()) {
					if (((String)gc.nextElement()).equals(category))
						belong = true;
				}
				// An unknown category is refused; a known one with no tracks gives 0.
				if (!belong) throw new IllegalArgumentException("The category does not exists.");
				
				// Counts the TRAC_CAT links of the category.
				rst1 = st.executeQuery("SELECT COUNT(*) FROM CATEGORY C,"
						+ " TRAC_CAT TC WHERE C.nombre = '" + escapeSql(category) + "'"
						+ " AND C.idCategory = TC.idCat");
			
				if (rst1.next()) numberOfTracks = rst1.getInt(1);
			}
			return numberOfTracks;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	
	protected void removeTrackFromCategory2(Track2 tr,
			String category) throws IOException {
		try { 
			Statement st = conn.createStatement();
			ResultSet rst5 = st.executeQuery("SELECT idCategory FROM CATEGORY WHERE nombre='" + escapeSql(category) + "'");	
			
			// An unknown category removes nothing. Only the link is deleted; the track stays
			// stored.
			if (rst5.next()){ 
				st.executeUpdate("DELETE FROM TRAC_CAT WHERE idTrac="+tr.getIdentifier()+" AND idCat="+rst5.getInt("idCategory"));
			}   
			} catch(SQLException s) { 
				s.printStackTrace(); 
				throw new IOException("IOError"); 
			}
	}

	
	protected void removeTrackFromAllCategories2(Track2 tr) throws IOException {
			try {
				Statement st = conn.createStatement();

				// Only the links are removed; the track and its points stay.
				st.executeUpdate("DELETE FROM TRAC_CAT WHERE idTrac = "
						+ tr.getIdentifier());
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException("IOError");
			}
		}

	/**
	 * Replaces the segments and fields of a stored track
	 * 
	 * @param tr
	 * @throws TrackException
	 * @throws IOException
	 */
	protected void updateTrack2(Track2 tr) throws TrackException,
			IOException {
		try {
			Statement st = conn.createStatement();
			// search the track with identifier id
			ResultSet rst1 = st
					.executeQuery("SELECT idTrack FROM TRACK WHERE idTrack = "
							+ tr.getIdentifier() + " AND author = '"
							+ escapeSql(tr.getAuthor()) + "'");
			// A track belongs to this store only if both identifier and author match.
			if (!rst1.next())
				throw new TrackException(
						"The track passed does not belong to this track store.");
			
			// delete track segments of the track
			st = conn.createStatement();
			// Deleting the segments also removes their points through ON DELETE CASCADE, and the
			// new segments get fresh ids from the sequence. Category links stay because they refer
			// to TRACK.
			String sql = "DELETE FROM TRACKSEGMENT WHERE trac="
					+ tr.getIdentifier();
			st.executeUpdate(sql);

			// insertion in table TRACKSEGMENT
			TrackSegment2[] points = tr.getPoints();
			if (points != null) {
				for (int i = 0; i < points.length; i++) {
					TrackSegment2 ts = points[i];
					
					// next value of sequence
					sql = "CALL NEXT VALUE FOR sequence_trackSegment";
					rst1 = st.executeQuery(sql);
					rst1.next();
					// insertion in table TRACKSEGMENT
					int idTrackSegment = rst1.getInt(1);

					st = conn.createStatement();
					sql = "INSERT INTO TRACKSEGMENT (idTrackSegment, trac,"
							+ " pos, desc) VALUES ("
							+ idTrackSegment
							+ ", "
							+ tr.getIdentifier() 
							+ ", " + i + ", " + sqlText(ts.getDescription()) + ")";
					st.executeUpdate(sql);

					TrackPoint[] tps = ts.getGeometry();
					if (tps != null) {
						// insertion in table TRACKPOINT
						for (int j = 0; j < tps.length; j++) {
							TrackPoint tp = tps[j];
							float a = tp.getCoordinate().getAltitude();
							float h = tp.getCoordinate().getHorizontalAccuracy();
							float v = tp.getCoordinate().getVerticalAccuracy();
							if (Float.isNaN(a)) { 
								if (Float.isNaN(h)) {
									if (Float.isNaN(v)) { 
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
												+ "latitude, longitude, marcatiempo) VALUES ("
												+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
												+ tp.getCoordinate().getLongitude() + "," + tp.getTimestamp() + ")"; 
									} 
									else { 
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
												+ tp.getCoordinate().getLongitude() + ", " + v + ","
												+ tp.getTimestamp() + ")"; 
									}
								} 
								else { 
									if (Float.isNaN(v)) { 
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, hAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
												+ tp.getCoordinate().getLongitude() + ", " + h + "," + tp.getTimestamp() + ")"; 
									}
									else {
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + h + ", " + v + ","
											+ tp.getTimestamp() + ")";
									}
								} 
							}
							else { 
								if (Float.isNaN(h)) {
									if (Float.isNaN(v)) { 
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + "," + tp.getTimestamp() + ")"; 
									}
									else { 
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude() + ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + v + "," + tp.getTimestamp() + ")"; 
									}
								} 
								else { 
									if (Float.isNaN(v)) {
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, hAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + h + ", " + tp.getTimestamp() + ")";
									}
									else {
										sql = "INSERT INTO TRACKPOINT (tracSeg, pos2, "
											+ "latitude, longitude, altitude, hAccuracy, vAccuracy, marcatiempo) VALUES ("
											+ idTrackSegment + ", " + j + ", " + tp.getCoordinate().getLatitude()+ ", "
											+ tp.getCoordinate().getLongitude() + ", " + a + ", " + h + ", " + v + "," + tp.getTimestamp() + ")";
									}
								}
							}
							st.executeUpdate(sql);
						}
					}
				}
			}
		// The stored marcatiempo becomes the current time in milliseconds, not tr.getTimestamp().
		// The author is left unchanged because it is part of the key in the WHERE clause.
		Date utilDate = new Date();
		long ts = utilDate.getTime();
		st = conn.createStatement();
		st.executeUpdate("UPDATE TRACK SET nombre='" + escapeSql(tr.getName())
				+ "' , descripcion=" + sqlText(tr.getDescription())
				+ ", url=" + sqlText(tr.getURL())
				+ ", extraInfo=" + sqlText(tr.getExtraInfo())
				+ ", marcatiempo="
				+ ts
				+ " WHERE idTrack = "
				+ tr.getIdentifier() 
				+ " AND author = '" + escapeSql(tr.getAuthor()) + "'");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}
	}

	/**
	 * rename a category
	 * 
	 * @param oldCategoryName
	 * @param newCategoryName
	 * @throws IOException
	 */
	protected void renameCategory2(String oldCategoryName, String newCategoryName) 
			throws IOException {
		try {
			Statement st2 = conn.createStatement();
			st2.executeUpdate("UPDATE CATEGORY SET nombre='" + escapeSql(newCategoryName) + "'"
					+ " WHERE nombre = '" + escapeSql(oldCategoryName) + "'");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOERROR");
		}
	}
	
	/**
	 * Delete the Track Store application
	 * 
	 * @param storeName
	 * @return url of the removed Track Store, or <code>null</code> if not registered
	 * @throws IOException
	 */
	protected static String removeTrackStoreApp2(String storeName) throws IOException {
		try {
			Connection conn2 = null;
			Statement st2 = null;
			ResultSet rst2 = null;
			String url2;
			// open database connection can also create a new one
			String path = System.getProperty("user.home");
			conn2 = DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"ts");
			st2 = conn2.createStatement();
			rst2 = st2.executeQuery("SELECT url FROM trackstores"
									+ " WHERE nombre = '" + escapeSql(storeName) + "'");
			// The row is found by short name and deleted by its url.
			if (rst2.next()) {
				url2 = rst2.getString("url");
			} else {
				rst2.close();
				st2.executeUpdate("SHUTDOWN");
				st2.close();
				conn2.close();
				return null;
			}
			st2.executeUpdate("DELETE FROM trackstores WHERE"
								  + " url = '" + escapeSql(url2) + "'");
			rst2.close();
			st2.executeUpdate("SHUTDOWN");
			st2.close();
			conn2.close();
			return url2;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException("IOError");
		}

	}

	/**
	 * method that receives the name of a trackstore and returns true if the access
	 * to that trackstore is private, false otherwise 
	 * 
	 * @param storeName
	 * @throws IOException
	 */
	private static boolean isTrackStorePrivate(String storeName) throws IOException {
		// open database connection can also create a new one
		if (storeName==null) return false;
		try {
			String path = System.getProperty("user.home");
			Connection conn2 = DriverManager.getConnection("jdbc:hsqldb:file:" + path + sepC + "ts");
		    Statement st2 = conn2.createStatement();
		    ResultSet rst2 = st2.executeQuery("SELECT authm FROM trackstores"
				+ " WHERE nombre = '" + escapeSql(storeName) + "'");
				// Only authm equal to AUTHMODE_PRIVATE (8) counts. A null or unregistered name
				// gives false.
				if (rst2.next()) {
					if (rst2.getInt("authm") == AUTHMODE_PRIVATE) {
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
				}
				rst2.close();
				st2.close();
				conn2.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException("IOError");
				}
		return false;
		}
	}
