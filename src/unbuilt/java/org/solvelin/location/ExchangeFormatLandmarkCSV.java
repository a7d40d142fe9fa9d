package org.solvelin.location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Implementation of ExchangeFormatHandler interface for semicolon-separated CSV files.
 */
public class ExchangeFormatLandmarkCSV implements ExchangeFormatHandler {
    
    /**
     * Static, so abort() on any instance stops every running import or export in this class.
     * Each import or export sets it back to false when it starts.
     */
    private static volatile boolean abort = false;
    
    /**
     * Reads rows in the layout the export methods write. When forced is false, the first row whose
     * identifier and author already exist in the store calls abort(), which ends the run with
     * InterruptedException.
     */
    public int importLandmarks(InputStream input, LandmarkStore store, String additionalCategory, boolean forced)    
            throws SecurityException, IOException, InterruptedException, LandmarkException, NullPointerException {
        if (input != null && store != null) {
            abort = false;
            int numberOfImportedLandmarks = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            try {
            // The first line is the column header. Its text is never checked, so only the column
            // order has to match.
            String line = br.readLine(); // First line in txt. We have to ignore it.
            
            line = readRow(br); // Second line in txt. Data.
            
            if (forced) {
                while (line != null && !abort) {
                    CategorisedLandmark clm = extractLandmark(line);
                    Landmark lm = clm.getLandmark();
                    String[] categories = clm.getCategories();
                    
                    // The landmark and its category is inserted in the landmarkStore:
                    store.addLandmark(lm, additionalCategory); 
                    
                    // The rest of the categories of landmark are inserted:
                    Landmark[] aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), 
                            lm.getName(), lm.getDescription(), lm.getAuthor(), null, null, 
                            1, 102, 50);
                    
                    if (categories != null) {
                        for (int j = 0; j < categories.length; j++)
                            store.addLandmark(aux[0], categories[j]);
                    }
                    numberOfImportedLandmarks++;
                    line = readRow(br);
                }
            } else {
                while (line != null && !abort) {
                    CategorisedLandmark clm = extractLandmark(line);
                    Landmark lm = clm.getLandmark();
                    String[] categories = clm.getCategories();
                    
                    // A row counts as already present when the store finds the same identifier and
                    // author.
                    if(store.getLandmark(lm.getIdentifier(), lm.getAuthor())==null) {
                        // The landmark and its category is inserted in the landmarkStore:
                        store.addLandmark(lm, additionalCategory);
                        
                        // The rest of the categories of landmark are inserted:
                        Landmark[] aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), 
                                lm.getName(), lm.getDescription(), lm.getAuthor(), null, null, 
                                1, 102, 50);
                        if (categories != null) {
                            for (int j = 0; j < categories.length; j++)
                                store.addLandmark(aux[0], categories[j]);
                        }
                        numberOfImportedLandmarks++;
                        line = readRow(br);                        
                    } else
                        abort();
                }
            }
           
            } finally {
                // The reader is closed before the abort check, so an aborted import still releases the
                // stream, and the count so far is discarded.
                br.close();
            }
            if (abort) {
                throw new InterruptedException("Abort!!");
            }
            return numberOfImportedLandmarks;
        } else {
        throw new NullPointerException("Parameter passed equals null");
        }
     }
    
     /**
      * Writes one header line, then one row per landmark with 31 semicolon-separated columns. An
      * empty array is rejected before anything is written.
      */
     public void exportLandmarks(Landmark[] landmarks, String category, OutputStream output)        
                throws IOException, InterruptedException, NullPointerException, IllegalArgumentException{
         if (landmarks != null && output != null) {
             
             if (landmarks.length == 0) {
                 throw new IllegalArgumentException("Empty array passed.");
             }
             abort = false;
             
             // The writer and the import reader both use the platform default charset, so a file
             // must be read back under the same charset it was written with.
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
             try {
            
            // First of all, the columns are defined:
            String columns = "NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;" +
                 "POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;" +
                 "BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;" +
                 "ALTITUDE;HAccuracy;VAccuracy\n";
            bw.write(columns);

            // And the data is stored from each one of the landmarks:
            for (int k = 0; !abort && (k < landmarks.length); k++) {
                String line = "";
                Landmark lm = landmarks[k];
                AddressInfo aI = lm.getAddressInfo();
                GeographicArea area = lm.getGeographicArea();
                
                // Null values are written as the text "null". The importer skips that text for
                // address fields and reads it back as null for description, author and URL.
                line += csvField(lm.getName(), ';') + ";";                 // Name
                line += csvField(lm.getDescription(), ';') + ";";          // Description
                line += lm.getIdentifier() + ";";           // Identifier
                line += csvField(lm.getAuthor(), ';') + ";";               // Author
                line += csvField(lm.getExtraInfo(), ';') + ";";            // Extra Info
                line += lm.getTimestamp() + ";";            // Timestamp
                line += csvField(lm.getURL(), ';') + ";";                  // URL
                
                // Address fields 1 to 17 become columns 7 to 23. extractLandmark reads them back
                // as line[i + 6].
                for (int i = 1; i <= 17; i++)
                    line += csvField(aI.getField(i), ';') + ";";           // Address fields
                
                // Only the given category is written here, not the categories the landmark holds
                // in a store. An empty or null category leaves the column empty.
                if (category != null && !category.equals(""))
                    line += csvField(csvField(category, ','), ';') + ";";

                else line += ";";                  // Categories

                // The AREA column's token count tells the importer the shape. The two corners
                // written here give six comma-separated tokens, for example
                // "1.0,2.0,0.0,3.0,4.0,0.0".
                if (area instanceof RectangleGeographicArea) {
                    RectangleGeographicArea rga = (RectangleGeographicArea) area;
                    Coordinates[] c = rga.getCoordinates();
                    Coordinates cp = rga.getCenterPoint();
                
                    line += c[0].getLatitude() + ",";
                    line += c[0].getLongitude() + ",";
                    line += c[0].getAltitude() + ",";
                    line += c[1].getLatitude() + ",";
                    line += c[1].getLongitude() + ",";
                    line += c[1].getAltitude() + ";";
                    line += cp.getLatitude() + ";";
                    line += cp.getLongitude() + ";";
                    line += c[1].getAltitude();
                } else if (area instanceof CircleGeographicArea) {
                    CircleGeographicArea cga = (CircleGeographicArea) area;
                    Coordinates cp = cga.getCenterPoint();

                    // A circle writes only its radius into the AREA column, which gives the single
                    // token the importer reads as a circle.
                    line += cga.getRadius() + ";";
                    line += cp.getLatitude() + ";";
                    line += cp.getLongitude() + ";";
                    line += cp.getAltitude();
                } else if (area instanceof PolygonGeographicArea){
                    PolygonGeographicArea pga = (PolygonGeographicArea) area;
                    Coordinates[] c = pga.getCoordinates();

                    // A polygon writes lat,lon,alt per vertex. Three vertices give nine tokens.
                    if (c.length > 0) {
                        line += c[0].getLatitude() + ",";
                        line += c[0].getLongitude()  + ",";
                        line += c[0].getAltitude();

                        for (int i = 1; i < c.length; i++) {
                            line += ",";
                            line += c[i].getLatitude() + ",";
                            line += c[i].getLongitude() + ",";
                            line += c[i].getAltitude();
                        }

                        line += ";";
                    }
                    
                    Coordinates cp = pga.getCenterPoint();
                    line += cp.getLatitude() + ";";
                    line += cp.getLongitude() + ";";
                    line += c[1].getAltitude();
                } else throw new IOException("IOError");
                
                QualifiedCoordinates qc = lm.getQualifiedCoordinates();
                // Horizontal and vertical accuracy become columns 29 and 30.
                line += ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy();

                line += "\n";
                
                bw.write(line);               
            }
            } finally {
                bw.close();
            }
            if (abort) {
                throw new InterruptedException("Abort!!");
            }
        } else throw new NullPointerException("Argument passed equals null.");
    }
    
    /**
     * Same row layout as exportLandmarks, except that the categories column also lists the
     * landmark's categories from the store.
     */
    public void exportAllLandmarks(LandmarkStore store, String category, OutputStream output)
       throws IOException, InterruptedException, NullPointerException{
        if (output == null) 
            throw new NullPointerException("Output passed equals null.");
        abort = false;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
        try {
            
        // First of all, the columns are defined:
        String columns = "NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;" +
                "POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;" +
                "BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;" +
                "ALTITUDE;HAccuracy;VAccuracy\n";
        bw.write(columns);

        // And the data is stored from each one of the landmarks:
        Enumeration landmarks = store.getLandmarks();
        while (!abort && landmarks.hasMoreElements()) {
            String line = "";
            Landmark lm = (Landmark) landmarks.nextElement();
            Enumeration categories = store.getCategoriesOfLandmark(lm);
            AddressInfo aI = lm.getAddressInfo();
            GeographicArea area = lm.getGeographicArea();

            line += csvField(lm.getName(), ';') + ";";                 // Name
            line += csvField(lm.getDescription(), ';') + ";";          // Description
            line += lm.getIdentifier() + ";";           // Identifier
            line += csvField(lm.getAuthor(), ';') + ";";               // Author
            line += csvField(lm.getExtraInfo(), ';') + ";";            // Extra Info
            line += lm.getTimestamp() + ";";            // Timestamp
            line += csvField(lm.getURL(), ';') + ";";                  // URL
                
            for (int i = 1; i <= 17; i++)
                line += csvField(aI.getField(i), ';') + ";";           // Address fields
            
            // With an extra category, the stored categories come first and the extra one comes
            // last. For example, stored "a" and "b" plus "x" give "a,b,x;".
            // The column is built apart and then quoted as one field, as its categories are
            // quoted inside it.
            String column = "";
            if (category != null && !category.equals("")) {
                while (categories.hasMoreElements()) {
                    String cat = (String) categories.nextElement();
                    column += csvField(cat, ',') + ",";
                }

                line += csvField(column + csvField(category, ','), ';') + ";";
            } else {
                if (categories.hasMoreElements()) {
                    String cat = (String) categories.nextElement();
                    column += csvField(cat, ',');

                    while (categories.hasMoreElements()) {
                        cat = (String) categories.nextElement();
                        column += "," + csvField(cat, ',');
                    }
                }
                line += csvField(column, ';') + ";";                 // Categories
                
            }
            
            if (area instanceof RectangleGeographicArea) {
                RectangleGeographicArea rga = (RectangleGeographicArea) area;
                Coordinates[] c = rga.getCoordinates();
                Coordinates cp = rga.getCenterPoint();
                
                line += c[0].getLatitude() + ",";
                line += c[0].getLongitude() + ",";
                line += c[0].getAltitude() + ",";
                line += c[1].getLatitude() + ",";
                line += c[1].getLongitude() + ",";
                line += c[1].getAltitude() + ";";
                line += cp.getLatitude() + ";";
                line += cp.getLongitude() + ";";
                line += c[1].getAltitude();
            } else if (area instanceof CircleGeographicArea) {
                CircleGeographicArea cga = (CircleGeographicArea) area;
                Coordinates cp = cga.getCenterPoint();

                line += cga.getRadius() + ";";
                line += cp.getLatitude() + ";";
                line += cp.getLongitude() + ";";
                line += cp.getAltitude();
            } else if (area instanceof PolygonGeographicArea){
                PolygonGeographicArea pga = (PolygonGeographicArea) area;
                Coordinates[] c = pga.getCoordinates();

                if (c.length > 0) {
                    line += c[0].getLatitude() + ",";
                    line += c[0].getLongitude()  + ",";
                    line += c[0].getAltitude();

                    for (int i = 1; i < c.length; i++) {
                        line += ",";
                        line += c[i].getLatitude() + ",";
                        line += c[i].getLongitude() + ",";
                        line += c[i].getAltitude();
                    }

                    line += ";";
                }
                    
                Coordinates cp = pga.getCenterPoint();
                line += cp.getLatitude() + ";";
                line += cp.getLongitude() + ";";
                line += c[1].getAltitude();
            } else throw new IOException("IOError");
            
            QualifiedCoordinates qc = lm.getQualifiedCoordinates();
            line += ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy();

            line += "\n";
            bw.write(line);
        }
        } finally {
            bw.close();
        }
        if (abort)
            throw new InterruptedException("Abort!!");                
    }
    
    /**
     * End the exchanging process.
     */
    public void abort(){
        abort = true;
    }
        
    /**
     * Private method which will extract a landmark from the line read from file.
     * @param s Line read.
     * @return CategorisedLandmark extracted from line.
     */
    private CategorisedLandmark extractLandmark(String s) {
        AddressInfo addressInfo = new AddressInfo();
        GeographicArea area = null;
        Landmark lm = null;
        CategorisedLandmark clm = null;
        
        String[] line = split(s, ";");
        
        for (int i = 1; i <= 17; i++) {
            // Skips the "null" text that export writes for unset address fields.
            if (!line[i + 6].equals("null"))
                addressInfo.setField(i, line[i + 6]);
        }
        
        String[] lineArea = split(line[25], ",");
        
        // The token count alone picks the shape. One token is a circle radius, six are two
        // rectangle corners, and any other count is read as lat,lon,alt triples.
        if (lineArea.length == 1) {
            // The geographic area is circular
            Coordinates centerPoint = new Coordinates(Double.parseDouble(line[26]), 
                    Double.parseDouble(line[27]), Float.parseFloat(line[28]));
            CircleGeographicArea cga = new CircleGeographicArea(centerPoint, Float.parseFloat(lineArea[0]));
            area = cga;
        } else if (lineArea.length == 6) {
            // The geographic area is rectangular
            Coordinates lrc = new Coordinates(Double.parseDouble(lineArea[0]), 
                    Double.parseDouble(lineArea[1]), Float.parseFloat(lineArea[2]));
            Coordinates ulc = new Coordinates(Double.parseDouble(lineArea[3]), 
                    Double.parseDouble(lineArea[4]), Float.parseFloat(lineArea[5]));

            RectangleGeographicArea rga = new RectangleGeographicArea(lrc, ulc);
            area = rga;
        } else {
            // The geographic area is polygonal
            int longi = lineArea.length / 3;
            Coordinates[] co = new Coordinates[longi];

            for (int j = 0; j < longi; j++) {
                co[j] = new Coordinates(Double.parseDouble(lineArea[j*3]), 
                        Double.parseDouble(lineArea[j*3 + 1]), Float.parseFloat(lineArea[j*3 + 2]));
            }

            PolygonGeographicArea pga = new PolygonGeographicArea(co);
            area = pga;
        }

        // The text "null" written for unset description, author and URL is read back as null.
        if (line[1].equals("null")) line[1] = null;
        if (line[3].equals("null")) line[3] = null;
        if (line[6].equals("null")) line[6] = null;

        // The identifier is parsed as an int and the timestamp as a long, so a non-numeric value
        // in those columns throws NumberFormatException.
        lm = new Landmark(line[0], line[1], null, addressInfo, Integer.parseInt(line[2]), 
                area, line[3], line[6], line[4]);
        QualifiedCoordinates qC = new QualifiedCoordinates(Double.parseDouble(line[26]), Double.parseDouble(line[27]), 
            Float.parseFloat(line[28]), Float.parseFloat(line[29]), Float.parseFloat(line[30]));
        lm.setQualifiedCoordinates(qC);
        lm.setTimestamp(Long.parseLong(line[5]));
        
        clm = new CategorisedLandmark(lm);
        // An empty categories column splits into no tokens, so no category is added.
        String[] lineCategories = split(line[24], ",");
        
        // The categories of the landmark are attached to it:
        for (int k = 0; k < lineCategories.length; k++) {
            clm.addCategory(lineCategories[k]);
        }
        
        return clm;
    }
    
    /**
     * Splits a String at every occurrence of a separator.
     * @param input The inputString.
     * @param separator String in which the input must be split.
     * @return A String[] which has been extracted from the input String.
     */
    public static String[] split(String input, String separator){
        ArrayList arrAux = new ArrayList();
        // Concatenation turns a null input into the text "null" instead of throwing.
        String sAux = ""+input;
        // A field that starts with a quote runs to its closing quote, separators included.
        for (int pos = sAux.indexOf(separator, Math.max(quoteEnd(sAux), 0)); pos >= 0; pos = sAux.indexOf(separator, Math.max(quoteEnd(sAux), 0))) {
            String token = sAux.substring(0,pos);
            arrAux.add(unquote(token));
            sAux = sAux.substring(pos+1);
        }
        if (sAux.length() > 0)
            arrAux.add(unquote(sAux));
        String[] res = new String[arrAux.size()];
        for (int i = 0; i < res.length; i++)
            res[i] = (String) arrAux.get(i);
        return res;
    }  

    /**
     * Quotes a field that holds the separator, a quote or a line break, doubling its quotes, so
     * that split reads it back whole. Other values, null included, are returned as they are.
     */
    static String csvField(String s, char separator) {
        if (s == null || (s.indexOf(separator) < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    /**
     * Gives the index just past the closing quote of a field that starts with a quote, 0 for a
     * field that does not, and -1 when the quote is not closed.
     */
    static int quoteEnd(String s) {
        if (!s.startsWith("\"")) return 0;
        for (int i = 1; i < s.length(); i++)
            if (s.charAt(i) == '"' && !s.startsWith("\"", ++i)) return i;
        return -1;
    }

    /** Gives the text of a wholly quoted field, its doubled quotes made single. */
    static String unquote(String s) {
        return quoteEnd(s) == s.length() && s.length() > 1 ? s.substring(1, s.length() - 1).replace("\"\"", "\"") : s;
    }

    /** Reads one row, joining the lines that a quoted field's line breaks split. */
    static String readRow(BufferedReader br) throws IOException {
        String row = br.readLine();
        String next;
        while (row != null && inQuotes(row) && (next = br.readLine()) != null) row = row + "\n" + next;
        return row;
    }

    /** Tells whether a row ends inside a quoted field. */
    private static boolean inQuotes(String row) {
        for (int end = quoteEnd(row); end >= 0; end = quoteEnd(row)) {
            int pos = row.indexOf(';', end);
            if (pos < 0) return false;
            row = row.substring(pos + 1);
        }
        return true;
    }
}
