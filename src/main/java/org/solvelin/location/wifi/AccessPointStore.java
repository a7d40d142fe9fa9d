package org.solvelin.location.wifi;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps access points in HSQLDB file databases, one database per store. A registry database named
 * "aps" in the user's home directory maps store names to urls. The store with a null name is
 * "defecto_aps" in the same directory and is never registered. Each instance holds one open
 * connection until closeAPS is called.
 */
public class AccessPointStore {

    /**
     * Used both to cut the store name off its url and to build the registry paths. A url written
     * with the other platform's separator is taken whole as the name.
     */
    private static char sepC = File.separatorChar;

    /**
     * Constant that specifies the maximun characters number that the name of 
     * a AccessPointStore can have
     */
    private static final int STORE_NAME_MAX_CHARS = 32;

    /**
     * Reference to the connection to the AccessPointStore
     */
    private Connection conn = null;



    //Static Methods

    /**
     * Creates an AccessPointStore and adds it in the application's list of
     * AccessPointStores. The store name is the last path segment of the url.
     *
     * @param urlStoreName A string specifiying the url of the AccessPointStore
     *
     * @throws IllegalArgumentException If the store name has more than 32
     * characters, contains unsupported characters or already exists.
     *
     * @throws IOException If owing to I/O problems the record store can's be
     * created.
     *
     * @throws SecurityException If the JDBC driver can't be loaded.
     *
     * @throws NullPointerException if the url passed as a parameter is null
     * or ends with a separator.
     */
    public static void createAccessPointStore(String urlStoreName)
            throws NullPointerException,
            IllegalArgumentException,
            IOException,
            SecurityException {
        //check if apStore name contains ilegal characters
        if (urlStoreName == null) {
            throw new NullPointerException(
                    "Not allowed to create default stores.");
        }
        // An empty url fails here with StringIndexOutOfBoundsException, because charAt(-1) is out
        // of range. A url ending in the separator would give an empty store name, so it is refused
        // like null.
        if (urlStoreName.charAt(urlStoreName.length() - 1) == sepC) {
            throw new NullPointerException(
                    "Not allowed to create default stores.");
        }

        // lastIndexOf gives -1 when there is no separator, so +1 gives 0 and the whole url becomes
        // the name. With '/' as separator, "/data/wifi/home" gives the name "home".
        int lastSeparator = urlStoreName.lastIndexOf(sepC);
        String storeName = urlStoreName.substring(lastSeparator + 1);

        // 32 keeps the name well inside the registry's VARCHAR(40) nombre column.
        if (storeName.length() > STORE_NAME_MAX_CHARS) {
            throw new IllegalArgumentException("LocationStore name too long.");
        }
        // Every character is checked before anything is written, so a rejected name leaves neither
        // a registry row nor a database file.
        for (int i = 0; i < storeName.length(); i++) {
            if (isUnsupportedUnicode(storeName.charAt(i))) {
                throw new IllegalArgumentException(
                        "LocationStore name does not support some unicode characters.");
            }
        }
        //Charge JDBC controler
        chargeJDBCDriver();
        //Add the apStore to application's AccessPointStores list
        addAccessPointStoreApp(urlStoreName);
        //Create the apStore
        createNoDefaultAccessPointStore(urlStoreName);
    }

    /**
     * Adds a AccessPointStore to the application's apStore list.
     *<br><br>
     * <B>Note:</B><br>
     * It's a good practice to use this method instead of the
     * createAccessPointStore() mehod when you have to add a apStore that
     * already exists.
     *
     * @param urlStoreName A string specifiying the url of the AccessPointStore
     *
     * @throws IllegalArgumentException If the store name has more than 32
     * characters, contains unsupported characters or already exists.
     *
     * @throws IOException If owing to I/O problems the record store can's be
     * added.
     *
     * @throws NullPointerException if the url passed as a parameter is null
     * or ends with a separator.
     */
    public static void addAccessPointStoreApp(String urlStoreName)
            throws NullPointerException,
            IllegalArgumentException,
            IOException {
        //Check if apStore name contains ilegal characters
        if (urlStoreName == null) {
            throw new NullPointerException(
                    "Not allowed to create default stores.");
        }
        if (urlStoreName.charAt(urlStoreName.length() - 1) == sepC) {
            throw new NullPointerException(
                    "Not allowed to create default stores.");
        }

        // Same derivation as in createAccessPointStore, so the name registered here is the one
        // that was validated there.
        int lastSeparator = urlStoreName.lastIndexOf(sepC);
        String storeName = urlStoreName.substring(lastSeparator + 1);

        if (storeName.length() > STORE_NAME_MAX_CHARS) {
            throw new IllegalArgumentException("LocationStore name too long.");
        }
        for (int i = 0; i < storeName.length(); i++) {
            if (isUnsupportedUnicode(storeName.charAt(i))) {
                throw new IllegalArgumentException(
                        "LocationStore name does not support some unicode characters.");
            }
        }
        //Add the apStore to application's AccessPointStores list
        addAccessPointStoreApp2(urlStoreName, storeName);
    }

    /**
     * <p>Deletes and unregisters the specified AccessPointStore
     * from application's apStore list</p>
     * <br><br>
     * <b>Note:</b><br>
     * In case the specified apStore does not
     * exists it is no error, in that case the method returns without make
     * anything.
     *
     * @param storeName A string specifying the name of the AccessPointStore.
     *
     * @throws IOException If owing to I/O problems the record store can't
     * be deleted.
     *
     * @throws NullPointerException If the parameter 'storeName' is null.
     */
    public static void deleteAccessPointStore(String storeName) throws
             NullPointerException,
            IOException {
        //Remove the apStore from application's AccessPointStores list
        String storeUrl = removeAccessPointStoreApp(storeName);
        //Delete the apStore
        if (storeUrl != null) {
            // The registry row is removed first. The store's database is shut down and its files
            // removed only when a url was found, so an unregistered name returns without error.
            deleteAccessPointStore2(storeUrl);
            //Delete the apStore datafile
            File scriptFile = new File(storeUrl + ".script");
            // An HSQLDB file database keeps its data in url.script and its settings in
            // url.properties. delete() returns false instead of throwing when a file is absent.
            scriptFile.delete();
            File propertiesFile = new File(storeUrl + ".properties");
            propertiesFile.delete();
        }
    }

    /**
     * Opens the AccessPointStore registered with the specified name. If the
     * name is null the default AccessPointStore is opened.
     *
     * @param storeName A string specifying the name of the AccessPointStore
     * (Maximum of 32 characters allowed).
     *
     * @return An AccessPointStore object for manipulating records (persistent
     * data), or null if no store is registered with that name.
     *
     * @throws SecurityException If the JDBC driver can't be loaded or the
     * store can't be open.
     *
     */
    public static AccessPointStore getInstance(String storeName)
            throws SecurityException {
        // A null name opens the default store and creates its table on first use. An unregistered
        // name gives null, not an exception.
        return getInstance2(storeName);
    }

    /**
     * Returns names of all AccessPointStores that this application has (even
     * opened apStores).
     *
     * @return The array of application's AccessPointStores names.
     *
     * @throws IOException If owing to I/O problems the actual apStore can't
     * be open.
     *
     * @throws SecurityException If the JDBC driver can't be loaded.
     */
    public static String[] listAccessPointStores()
            throws IOException,
            SecurityException {
        return listAccessPointStores2();
    }

    //Normal Methods

    /**
     * Adds an Access Point to this store, or updates it if its identifier
     * already exists in the store.
     *
     * @param AP the Access Point
     *
     * @throws IllegalArgumentException if the Access Point is null or its
     * name is longer than 32 characters
     *
     * @throws IOException if the operation fails in the database
     */
    public void addAccessPoint(AccessPoint AP)
            throws
            SecurityException,
            IllegalArgumentException,
            IOException,
            NullPointerException,
            AccessPointException {

        if (AP == null) {
            throw new IllegalArgumentException("The access point passed is null.");
        }
        // getName() is called without a null check, so a null name ends in NullPointerException.
        // The limit of 32 matches the VARCHAR(32) nombre column.
        if (AP.getName().length() > 32) {
            throw new IllegalArgumentException("The access point has a longer name field than 32.");
        }

        String s = null;
        s = AP.getName();
        if ((s != null) && (s.length() > 32)) {
            s = s.substring(0, 32);
            AP.setName(s);
        }

        // Insert or update is decided by the identifier, not by the mac.
        addAccessPoint2(AP);
    }

    /**
     * Removes an AccessPointStore from the application's apStore list.
     *
     * @param storeName The name of the AccessPointStore to remove.
     *
     * @return The url of the apStore removed, or null if it is not listed.
     *
     * @throws NullPointerException If the apStore name is null.
     *
     * @throws IOException If owing to I/O problems the apStore list can't
     * be open.
     */
    public static String removeAccessPointStoreApp(String storeName) throws
            NullPointerException,
            IOException {
        // The default store is never in the registry, so a null name has nothing to remove.
        if (storeName == null) {
            throw new NullPointerException(
                    "The default access point store can't be deleted");
        }
        return removeAccessPointStoreApp2(storeName);
    }

    /**
     * Updates an Access Point of this store.
     *
     * @param AP the Access Point
     *
     * @throws NullPointerException if the Access Point is null
     *
     * @throws IllegalArgumentException if the Access Point name is longer
     * than 32 characters
     *
     * @throws AccessPointException if the Access Point does not belong to
     * this store
     *
     * @throws IOException if the operation fails in the database
     */
    public void updateAccessPoint(AccessPoint AP)
            throws
            SecurityException,
            IOException,
            NullPointerException,
            IllegalArgumentException,
            AccessPointException
    {

        if (AP == null) {
            throw new NullPointerException("The access point passed is null.");
        }
        // Same name rule as addAccessPoint. A null name throws NullPointerException from
        // getName().
        if (AP.getName().length() > 32) {
            throw new IllegalArgumentException("The access point has a longer name field than 32.");
        }

        updateAccessPoint2(AP);
    }

    /**
     * Delete a Access Point from this Location Store
     *
     * @param AP the Access point
     *
     * @throws IOException if the operation fails in the database
     *
     * @throws NullPointerException if the Access Point is null
     *
     * @throws AccessPointException if the Access Point has no identifier
     * in this store
     */
    public void deleteAccessPoint(AccessPoint AP)
            throws
            SecurityException,
            IOException,
            NullPointerException,
            AccessPointException {

        if (AP == null) {
            throw new NullPointerException("Access point passed is null");
        }

        // Identifiers from sequence_accesspoint start at 0, so -1 cannot name a stored row. Other
        // negative values pass this check and delete nothing.
        if (AP.getIdentifier() == -1) {
            throw new AccessPointException("Access point passed does not belong to this AccessPointStore");
        }

        deleteAccessPoint2(AP);
    }

    /**
     * Get a Access Point from a Location Store given a identifier
     *
     * @param identifier the access point identifier
     *
     * @return the Access Point, or null if it is not found
     *
     * @throws IOException if the operation fails in the database
     *
     * @throws IllegalArgumentException if the identifier passed is not valid
     */
    public AccessPoint getAccessPoint(int identifier)
            throws
            IOException,
            IllegalArgumentException {

        // Any negative value is refused. 0 is valid because the sequence starts at 0.
        if (identifier <= -1) {
            throw new IllegalArgumentException("Identifier passed not valid.");
        }
        return getAccessPoint2(identifier);
    }

    /**
     * Get a Access Point from a Location Store given a mac
     *
     * @param mac the access point mac. The format is xx:xx:xx:xx:xx:xx
     *
     * @return the Access Point, or null if it is not found
     *
     * @throws IOException if the operation fails in the database
     *
     * @throws IllegalArgumentException if the mac passed is not valid
     */
    public AccessPoint getAccessPoint(String mac)
            throws
            IOException,
            IllegalArgumentException {
        // The pattern requires exactly six pairs of hex digits joined by colons, in either case.
        // "00:1A:2b:3C:4d:5E" passes, and "00-1A-2B-3C-4D-5E" does not. A null mac throws
        // NullPointerException from matcher().
        Pattern p =
                Pattern.compile("^([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])$");
        Matcher m = p.matcher(mac);
        if (!m.find()) {
            throw new IllegalArgumentException("Mac passed not valid.");
        }
        // The stored mac is compared as an exact string, so letter case must match the stored
        // form.
        return getAccessPoint2(mac);

    }

    /**
     * Get the Access Points in this Location Store
     *
     * @return the Access Points in the Location Store
     *
     * @throws IOException if the operation fails in the database
     */
    public ArrayList getAccessPoints()
            throws
            IOException {

        return getAccessPoints2();
    }

    /**
     * Closes the current AccessPointStore
     * @throws SQLException
     */
    public void closeAPS() throws SQLException
    {      Statement st = conn.createStatement();
	// SHUTDOWN makes HSQLDB write its files and close the database. The instance cannot be used
	// after this.
	st.executeUpdate("SHUTDOWN");
	st.close();
        conn.close();

    }

    //Private zone
    /**
     * Check if a character is supported or not
     *@param character The character to check
     *@return true if the character is not supported, false otherwise.
     */
    private static boolean isUnsupportedUnicode(char character) {
        // These single code points are refused one by one.
        int[] individuals = new int[]{0x005C, 0x002F, 0x003A,
                    0x002A, 0x003F, 0x0022, 0x003C, 0x003E, 0x007C, 0xFEFF};
        for (int i = 0; i < individuals.length; i++) {
            if (character == individuals[i]) {
                return true;
            }
        }

        // The values are pairs of inclusive bounds: [0x0000, 0x001F], [0x007F, 0x009F], [0xFFF0,
        // 0xFFFF]. For example, 0x0085 falls in the second pair and is refused.
        int[] ranges = new int[]{0x0000, 0x001F, 0x007F, 0x009F, 0xFFF0, 0xFFFF};

        // i steps by 2, so ranges[i] is a low bound and ranges[i + 1] its high bound. The array
        // length must stay even, or ranges[i + 1] runs past the end.
        for (int i = 0; i < ranges.length; i += 2) {
            if (character >= ranges[i] && character <= ranges[i + 1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Charge the JDBC controler for management of the AccessPointStores
     */
    private static void chargeJDBCDriver() throws SecurityException {
        try {
            // Loading this class registers the HSQLDB driver with DriverManager. Any failure,
            // including a missing class, is reported as SecurityException.
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SecurityException("Error charging the JDBC controler");
        }
    }

    /**
     * Shuts down and closes a connection, ignoring further SQL errors.
     */
    private static void shutdownQuietly(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate("SHUTDOWN");
            statement.close();
        } catch (SQLException e) {
        }
        try {
            connection.close();
        } catch (SQLException e) {
        }
    }

    //<<<Internal Methods
    //ACCESS POINT STORES METHODS

    /**
     * Creates a No Default AccessPointStore. This is just an internal method,
     * not belongs to the API.
     *
     * @param urlStoreName A string specifying the AccessPointStore url
     *
     * @throws IOException If the store can't be created
     */
    protected static void createNoDefaultAccessPointStore(String urlStoreName)
            throws IOException {

        Connection connection = null;
        Statement statement = null;
        String sql = null;

        try {
            // A jdbc:hsqldb:file: url opens the database at that path and creates it when no files
            // exist there.
            connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:" +
                    urlStoreName);

            //Create table ACCESSPOINT
            statement = connection.createStatement();
            
            // idAccessPoint is an IDENTITY column, but inserts supply its value from
            // sequence_accesspoint. nombre's 32 characters match the name limit checked in
            // addAccessPoint.
            sql =
                    "CREATE TABLE ACCESSPOINT (idAccessPoint IDENTITY, " +
                                               "nombre VARCHAR(32), " +
                                               "mac VARCHAR(32) NOT NULL, " +
                                               "latitude DOUBLE, " +
                                               "longitude DOUBLE)";



            statement.executeUpdate(sql);


            // START WITH 0 makes the first identifier 0, which is why only negative identifiers
            // are rejected.
            statement.executeUpdate("CREATE SEQUENCE sequence_accesspoint AS INTEGER START WITH 0 INCREMENT BY 1");


            // SHUTDOWN writes the new table and sequence to disk and closes the database, so a
            // later connection to this url sees them.
            statement.executeUpdate("SHUTDOWN");

            statement.close();
            connection.close();

        } catch (SQLException e) {
            e.printStackTrace();
            shutdownQuietly(connection);
            // Every SQL failure is reported with this one message, including a CREATE TABLE on a
            // store whose table already exists.
            throw new IOException("The access point store exists already.");
        }
    }

    /**
     * Adds a new AccessPointStore to the application's list. This is just an
     * internal method, not belongs to the API.
     *
     * @param urlStoreName A string specifying the AccessPointStore url
     *
     * @param storeName A string specifying the AccessPointStore name
     *
     * @throws IOException
     */
    protected static void addAccessPointStoreApp2(String urlStoreName,
                                                  String storeName) throws
            IOException {

        Connection connection = null;
        Statement statement = null;
        String sql = null;
        ResultSet resultSet = null;
        
        try {
        	// The registry database sits in the user's home directory. With "/home/x" as user.home
        	// and '/' as separator, the url ends in "/home/x/aps".
        	String path = System.getProperty("user.home");
            connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:" +path+sepC+"aps");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("NOT POSIBLE CONNECTION");
        }

        //Create table accesspointstores in aps, it may exist already
        try {
            // CREATE TABLE fails once the table exists. That failure is swallowed, so the registry
            // is created on first use and reused afterwards.
            statement = connection.createStatement();
            sql =
                    "CREATE TABLE accesspointstores (codAPS IDENTITY, " +
                                                    "nombre VARCHAR(40) NOT NULL, " +
                                                    "url VARCHAR(100) NOT NULL, " +
                                                    "UNIQUE(nombre))";

            statement.executeUpdate(sql);
        } catch (Exception ex) {

        }

        try {
            statement = connection.createStatement();

            //Check if already exists a AccessPointStore with the same name
            PreparedStatement selectStatement = connection.prepareStatement(
                    "SELECT * FROM accesspointstores WHERE nombre = ?");
            selectStatement.setString(1, storeName);
            resultSet = selectStatement.executeQuery();

            // A duplicate name shuts down and closes the registry before throwing. The
            // UNIQUE(nombre) constraint backs the same rule at database level.
            if (resultSet.next()) {
                resultSet.close();
                statement.executeUpdate("SHUTDOWN");
                statement.close();
                connection.close();
                throw new IllegalArgumentException("The access point store exists already.");
            }

            statement = connection.createStatement();

            
            //Insert new AccessPointStore in accesspointstores		
            sql =
                    "INSERT INTO accesspointstores (nombre, url) VALUES (?, ?)";

            // The name is stored exactly as derived. Lookups elsewhere compare names by exact
            // equality.
            PreparedStatement insertStatement = connection.prepareStatement(sql);
            insertStatement.setString(1, storeName);
            insertStatement.setString(2, urlStoreName);
            insertStatement.executeUpdate();
           
            

            resultSet.close();
            // SHUTDOWN persists the new registry row before the connection closes.
            statement.executeUpdate("SHUTDOWN");
            statement.close();
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            shutdownQuietly(connection);
            throw new IOException("IOERROR");
        }
    }

    /**
     * Shuts down the database of an AccessPointStore. This is just an
     * internal method, not belongs to the API.
     *
     * @param storeUrl A string specifying the AccessPointStore url
     *
     * @throws IOException
     */
    protected static void deleteAccessPointStore2(String storeUrl) throws
            IOException {
        Connection connection = null;
        try {
            connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:" + storeUrl);
            Statement statement = connection.createStatement();
            // Opening and then shutting down closes the store's database before its files are
            // deleted by the caller.
            statement.executeUpdate("SHUTDOWN");
            statement.close();
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

    /**
     * Returns an AccessPointStore. This is just an internal method, not
     * belongs to the API.
     *
     * @throws SecurityException
     */
    protected static AccessPointStore getInstance2(String storeName) throws
            SecurityException {

        //Charge JDBC controler
        chargeJDBCDriver();

        // The default store bypasses the registry and is opened directly.
        if (storeName == null) {
            return new AccessPointStore(null);
        }

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        //Connection to the AccessPointStore container
        try {
        	String path = System.getProperty("user.home");
            connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"aps");

            //Looking for the apStore's url
            statement = connection.createStatement();
            PreparedStatement selectStatement = connection.prepareStatement(
                    "SELECT url FROM accesspointstores WHERE nombre=?");
            selectStatement.setString(1, storeName);
            resultSet = selectStatement.executeQuery();

            //If apStore exists
            if (resultSet.next()) {
                // The registry is shut down before the store is opened. The store gets its own
                // connection in the constructor.
                String conexion = resultSet.getString("url");
                statement.executeUpdate("SHUTDOWN");
                resultSet.close();
                statement.close();
                connection.close();

                return new AccessPointStore(conexion);
            } else { //If does not exists
                statement.executeUpdate("SHUTDOWN");
                resultSet.close();
                statement.close();
                connection.close();

                return null;
            }
        }
        catch (SQLException e) {
            // The SQLException detail is dropped here. Callers only see SecurityException.
            shutdownQuietly(connection);
            throw new SecurityException();
        }
    }

    /**
     * Constructor. This is just an internal method, not belongs to the API.
     *
     * @param storeName the url of the store, or null for the default store
     *
     * @throws SecurityException
     */
    protected AccessPointStore(String storeName) throws SecurityException {
        
        Statement st = null;
        String sql = null;
        
        //Connection to the AccessPointStore container
        if (storeName == null) {
            try {
            	String path = System.getProperty("user.home");
                conn =
                        DriverManager.getConnection("jdbc:hsqldb:file:" +path+sepC+"defecto_aps");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SecurityException("NOT POSIBLE CONNECTION");
            }
            //Create the table ACCESSPOINT
            try {

                // This runs on every open of the default store. Once the table exists, CREATE
                // TABLE throws SQLException, which is ignored, so the sequence and CHECKPOINT
                // after it only run the first time.
                st = conn.createStatement();

                sql =
                        "CREATE TABLE ACCESSPOINT (idAccessPoint IDENTITY, nombre VARCHAR(32), mac VARCHAR(32) NOT NULL, latitude DOUBLE, longitude DOUBLE)";
                                           


                st.executeUpdate(sql);


                st.executeUpdate("CREATE SEQUENCE sequence_accesspoint AS INTEGER START WITH 0 INCREMENT BY 1");

                // CHECKPOINT writes the new schema to disk but keeps the connection open, unlike
                // SHUTDOWN.
                st.executeUpdate("CHECKPOINT");

                st.close();
            } catch (SQLException e) {
                
            } catch (Exception e) {
                throw new SecurityException("ERROR WITH ACCESSPOINT CREATING TABLE");
            }
        } else {
            try {
                // This connection stays in conn for the life of the instance, until closeAPS shuts
                // it down.
                conn =
                        DriverManager.getConnection("jdbc:hsqldb:file:" +
                        storeName);
                st = conn.createStatement();
                st.executeUpdate("CHECKPOINT");
                st.close();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SecurityException("NOT POSIBLE CONNECTION");
            }
        }
    }

    /**
     * Removes an AccessPointStore from the application's list. This is just
     * an internal method, not belongs to the API.
     *
     * @param storeName A string specifying the AccessPointStore name
     *
     * @return the AccessPointStore' url removed, or null if it is not listed.
     *
     * @throws IOException
     */
    protected static String removeAccessPointStoreApp2(String storeName) throws
            IOException {
        try {
        	String path = System.getProperty("user.home");
            Connection connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"aps");
            String storeUrl;

            //Looking for url of the apStore we want to delete
            Statement statement = connection.createStatement();
            PreparedStatement selectStatement = connection.prepareStatement(
                    "SELECT url FROM accesspointstores WHERE nombre = ?");
            selectStatement.setString(1, storeName);
            ResultSet resultSet = selectStatement.executeQuery();

            //If apStore exists
            if (resultSet.next()) {
                storeUrl = resultSet.getString("url");
            } else { //If does not exists
                resultSet.close();
                statement.executeUpdate("SHUTDOWN");
                statement.close();
                connection.close();
                return null;
            }

            //Deleting the app
            PreparedStatement deleteStatement = connection.prepareStatement(
                    "DELETE FROM accesspointstores " + "WHERE url = ?");
            deleteStatement.setString(1, storeUrl);
            deleteStatement.executeUpdate();


            //Closes connections
            resultSet.close();

            statement.executeUpdate("SHUTDOWN");

            statement.close();
            connection.close();

            return storeUrl;

        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

    /**
     * Lists all the Access Point Stores. This is just an internal method,
     * not belongs to the API.
     *
     * @throws IOException
     *
     * @throws SecurityException
     */
    protected static String[] listAccessPointStores2() throws
            IOException,
            SecurityException {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        //Charge JDBC controler
        chargeJDBCDriver();

        try {
        	String path = System.getProperty("user.home");
            connection =
                    DriverManager.getConnection("jdbc:hsqldb:file:"+path+sepC+"aps");

            statement = connection.createStatement();
            resultSet = statement.executeQuery("SELECT * FROM accesspointstores");

            Vector v = new Vector();

            while (resultSet.next()) {
                v.addElement(resultSet.getString("nombre"));
            }

            resultSet.close();

            statement.executeUpdate("SHUTDOWN");

            statement.close();
            connection.close();

            // The array is sized exactly to the names read, in registry order. An empty registry
            // gives an empty array. A registry whose table was never created fails the SELECT and
            // ends in IOException.
            String[] list = new String[v.size()];
            Enumeration en = v.elements();

            int j = 0;
            while (en.hasMoreElements()) {
                list[j] = (String) en.nextElement();
                j++;
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }
    //ACCESS POINT METHODS

    /**
     * Insert a Access Point in the database
     *
     * @param AP the Access Point
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected void addAccessPoint2(AccessPoint AP)
            throws
            IOException,
            SecurityException,
            NullPointerException,
            IllegalArgumentException , AccessPointException{
        
                addOrUpdateAccessPoint(AP);
    }

    /**
     * Insert or update a Access Point in the database
     *
     * @param AP the Access Point
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    private void addOrUpdateAccessPoint(AccessPoint AP)
    throws
            IOException,
            SecurityException,
            NullPointerException,
            IllegalArgumentException,
            AccessPointException {

        try {
            
            Statement selectStatement = conn.createStatement();
            // An existing row with this identifier is updated. Any other identifier, including -1,
            // inserts a new row. The new identifier is not written back into AP.
            String selectSql = "SELECT * FROM ACCESSPOINT WHERE idAccessPoint = " +
            AP.getIdentifier();
            ResultSet selectResult = selectStatement.executeQuery(selectSql);

            //Update Access Point
            if (selectResult.next()) {
                
                updateAccessPoint(AP);
            } //Insert Access Point
            else {
                //Get column identifier with NEXT VALUE FOR
                Statement insertStatement = conn.createStatement();
                // The next sequence value becomes the new row's identifier, for example 0 for the
                // first insert into a new store.
                ResultSet sequenceResult = insertStatement.executeQuery(
                        "CALL NEXT VALUE FOR sequence_accesspoint");
                sequenceResult.next();

                String insertSql = "INSERT INTO ACCESSPOINT (idAccessPoint, nombre, mac, latitude, longitude) VALUES (?, ?, ?, ?, ?)";
                PreparedStatement insertPrepared = conn.prepareStatement(insertSql);
                insertPrepared.setInt(1, sequenceResult.getInt(1));
                insertPrepared.setString(2, String.valueOf(AP.getName()));
                insertPrepared.setString(3, String.valueOf(AP.getMac()));
                insertPrepared.setDouble(4, AP.getLatitude());
                insertPrepared.setDouble(5, AP.getLongitude());

                insertStatement.close();
                insertStatement = conn.createStatement();

                insertPrepared.executeUpdate();
                insertPrepared.close();

                sequenceResult.close();
		// CHECKPOINT writes the insert to disk without closing conn.
		insertStatement.executeUpdate("CHECKPOINT");
                insertStatement.close();
            }
            selectResult.close();
            selectStatement.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");

        }
    }

    /**
     * Update a Access Point in the database
     *
     * @param AP the Access Point
     *
     * @exception AccessPointException if the Access Point does not belong to
     * this store
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected void updateAccessPoint2(AccessPoint AP) throws 
            
            IOException,AccessPointException {

    	
                 
        try {
            
            //Updating the Access Point
            Statement statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(
                    "SELECT * FROM ACCESSPOINT WHERE idAccessPoint = " +
                    AP.getIdentifier());

            // Updating needs an existing row with this identifier; otherwise AccessPointException
            // is thrown.
            if (!resultSet.next()) {
                statement.close();
                throw new AccessPointException("The access point passed does not belong to this access point store.");
            }

            PreparedStatement updateStatement = conn.prepareStatement(
                    "UPDATE ACCESSPOINT SET nombre=?, mac=?, " +
                    "latitude=?, longitude=? WHERE idAccessPoint=?");
            updateStatement.setString(1, String.valueOf(AP.getName()));
            updateStatement.setString(2, String.valueOf(AP.getMac()));
            updateStatement.setDouble(3, AP.getLatitude());
            updateStatement.setDouble(4, AP.getLongitude());
            updateStatement.setInt(5, AP.getIdentifier());
            updateStatement.executeUpdate();
            updateStatement.close();
            statement.close();

                    } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
           
            
        }
   	 
        

    }

    /**
     * delete a Access Point from the database
     *
     * @param AP the Access Point
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected void deleteAccessPoint2(AccessPoint AP) throws
            IOException {
        try {
            //Deleting the Access Point
            Statement statement = conn.createStatement();
            // An identifier with no row deletes nothing and raises no error.
            statement.executeUpdate("DELETE FROM ACCESSPOINT WHERE idAccessPoint = " + AP.getIdentifier());
            statement.close();

        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

    /**
     * Get a Access Point giving a identifier
     *
     * @param identifier the identifier of the Access Point
     *
     * @return Access Point This may be null
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected AccessPoint getAccessPoint2(int identifier) throws IOException {
        try {
            Statement statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(
                    "SELECT * FROM ACCESSPOINT WHERE idAccessPoint=" +
                    identifier);

            // Only the first matching row is used.
            if (!resultSet.next()) {
                statement.close();
                return null;
            } else {
                AccessPoint ap = extractAccessPoint(resultSet);

                statement.close();
                return ap;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }

    /**
     * Get a Access Point giving a mac
     *
     * @param mac the mac of the Access Point
     *
     * @return Access Point This may be null
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected AccessPoint getAccessPoint2(String mac) throws IOException {
        try {
            PreparedStatement statement = conn.prepareStatement(
                    "SELECT * FROM ACCESSPOINT WHERE mac=?");
            statement.setString(1, mac);
            ResultSet resultSet = statement.executeQuery();

            // mac has no unique constraint. When several rows share a mac, only the first row the
            // query returns is used.
            if (!resultSet.next()) {
                statement.close();
                return null;
            } else {
                AccessPoint ap = extractAccessPoint(resultSet);

                statement.close();
                return ap;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }

    }

    /**
     * Extract a Access Point with its identifier, name, mac and position
     *
     * @param rst the ResultSet with the Access Point
     *
     * @return Access Point
     *
     * @exception SQLException if the operation can't be done by problems with
     * the database
     */
    private AccessPoint extractAccessPoint(ResultSet rst) throws SQLException {
        // These column names must match those created in createNoDefaultAccessPointStore and in
        // the constructor.
        AccessPoint AP = new AccessPoint(rst.getInt("idAccessPoint"),
                                         rst.getString("nombre"),
                                         rst.getString("mac"),
                                         rst.getDouble("latitude"),
                                         rst.getDouble("longitude"));
        return AP;
    }

    /**
     * Get the Access Points in the Location store
     *
     * @return the Access Points in the Location Store
     *
     * @exception IOException if the operation can't be done by problems with
     * the database
     */
    protected ArrayList getAccessPoints2() throws IOException {
        // An empty store gives an empty list. The list holds AccessPoint objects.
        ArrayList accessPoints = new ArrayList();
        try {
            Statement statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(
                    "SELECT * FROM ACCESSPOINT");
            while (resultSet.next()) {
                AccessPoint ap = extractAccessPoint(resultSet);
                accessPoints.add(ap);
            }
            resultSet.close();
            statement.close();
            return accessPoints;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException("IOError");
        }
    }
}
