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
 * This class implements the <class>ExchangeFormatHandler</class> allowing to import/export
 * Landmarks contained in a LandmarkStore from a CSV file.
 */
public class ExchangeFormatLandmarkCSV implements ExchangeFormatHandler {
	/**
	 * Static, so one abort() call stops the import or export running on any instance. Once set,
	 * the next call stops at its first loop check and throws InterruptedException, which clears it.
	 */
	private static volatile boolean abort = false;
	/**
	 * Import the Landmarks contained in the InputStream (CSV file) into the LandmarkStore (store) with the category (additionalCategory)
	 * 
	 * @param input , InputStream containing the Landmarks in CSV format
	 * @param store , LandmarkStore where the Landmarks are imported
	 * @param additionalCategory , All importes Landmarks will be asociated to this category
	 * @param forced , If the forced is activated the Landmarks are imported without checking whether they are already present in the LandmarkStore; otherwise the import is aborted when one is already present.
	 * @return integer representing the number of Landmarks imported
	 * @throws SecurityException , SecurityException
	 * @throws IOException , IOException
	 * @throws InterruptedException , InterruptedException
	 * @throws LandmarkException , LandmarkException
	 */
	public int importLandmarks(InputStream input, LandmarkStore store, String additionalCategory, boolean forced) throws SecurityException, IOException, InterruptedException, LandmarkException, NullPointerException{
		if (input == null || store == null)
			throw new NullPointerException("Parameter passed equals null");
		
		/**
		 * Contains the number of imported Landmarks
		 */
		int numberOfImportedLandmarks = 0;
		
		/**
		 * BufferedReader for the InputStream 
		 */
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		try {

		//Drop fields line
		br.readLine();

		/**
		 * Line of the InputStream
		 */
		String line = readRow(br);

		if (forced) {
			while (line != null  && !abort) {
				/** Extracts and creates the Landmark from the line of the InputStream*/
				CategorisedLandmark clm = extractLandmark(line);
				/** Extracts and stores the Landmark from the CategorisedLandmark*/
				Landmark lm = clm.getLandmark();
				/** Extracts and stores the categories of the CategorisedLandmark */
				String[] categories = clm.getCategories();
				// The file's identifier is that of the store that exported it: the landmark is
				// added under a new one.
				long timestamp = lm.getTimestamp();
				lm.setIdentifier(-1);
				lm.setTimestamp(timestamp);

				/** Adds the new Landmark to the LandmarkStore with additionalCategory*/
				store.addLandmark(lm, additionalCategory);

				/**Extracts the new Landmark previously introduced into the LandmarkStore*/
				Landmark[] aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), lm.getDescription(), lm.getAuthor(), null, null, 1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);

				/** New categories are asociated to the previously introduced Landmark*/
				if (categories != null) {
					for (int j = 0; j < categories.length; j++) {
						// The stored copy is looked up by its own fields, and the first match
						// receives each category read from the line.
						store.addLandmark(aux[0],categories[j]);		
					}
				}

				/** Increases the number of imported Landmarks*/
				numberOfImportedLandmarks = numberOfImportedLandmarks + 1;			
				/** Reads the following line of the InputStream*/
				line = readRow(br);
			}
		} else {
			while (line != null  && !abort) {
				/** Extracts and creates the Landmark from the line of the InputStream*/
				CategorisedLandmark clm = extractLandmark(line);
				/** Extracts and stores the Landmark from the CategorisedLandmark*/
				Landmark lm = clm.getLandmark();
				/** Extracts and stores the categories of the CategorisedLandmark */
				String[] categories = clm.getCategories();

				/** Check if de Landmark is already present in the LandmarkStore
				  * If present the import is aborted*/
				if (store.getLandmark(lm.getIdentifier(),lm.getAuthor()) == null) {

					/** Adds the new Landmark to the LandmarkStore with additionalCategory*/
					store.addLandmark(lm, additionalCategory);

					/**Extracts the new Landmark previously introduced into the LandmarkStore*/
					Landmark[] aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), lm.getDescription(), lm.getAuthor(), null, null, 1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);

					/**New categories are asociated to the previously introduced Landmark*/
					if (categories != null) {
						for (int j = 0; j < categories.length; j++) {
							store.addLandmark(aux[0],categories[j]);	
						}	
					}

					/** Increases the number of imported Landmarks*/
					numberOfImportedLandmarks = numberOfImportedLandmarks + 1;			
					/** Reads the following line of the InputStream*/
					line = readRow(br);
				} else {
					// A duplicate sets the abort flag without reading the next line, so the loop
					// ends. Landmarks added before it stay in the store, and the method then
					// throws instead of returning the count.
					abort();
				}
				
			}
		}	

		} finally {
			// Closing the BufferedReader also closes the caller's InputStream.
			br.close();
		}
		
		// Checked after closing the reader, so an aborted import reports the exception and the
		// partial count is not returned.
		if (abort) { abort = false; throw new InterruptedException("Abort!!"); }

		return numberOfImportedLandmarks;      
	}

	/**
	   * Export the Landmarks (landmarks) listed in the Landmark[] with the category (category).
		 * If category equals null or is empty the categories column is left empty
		 * 
		 * @param landmarks , Array of Landmarks which will be exported
		 * @param category , Landmark category which will be added to all of the Landmarks
		 * @param output , CSV file where the Landmarks will be exported
		 * @throws IOException , IOException
		 * @throws InterruptedException , InterruptedException
		 */
	public void exportLandmarks(Landmark[] landmarks, String category, OutputStream output) throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
		if (landmarks == null || output == null)
			throw new NullPointerException("Argument passed equals null.");

		// An empty array is rejected. exportAllLandmarks, by contrast, writes just the header for
		// an empty store.
		if (landmarks.length == 0)
			throw new IllegalArgumentException("Empty array passed.");
		
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output)); 
		try {

		/**Writes the fields names of the CSV file*/
		bw.write("NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n");

		
		for (int k = 0; !abort && k < landmarks.length; k++) {

			Landmark lm = landmarks[k];
			
			AddressInfo aI = lm.getAddressInfo();

			/**Extracts a GeographicArea from each Landmark*/
			GeographicArea area = lm.getGeographicArea();

			/**Extract general information of the Landmark and introduces it into the line string*/
			String line = csvField(lm.getName(), ';') + ";" + csvField(lm.getDescription(), ';') + ";" + lm.getIdentifier() + ";" + csvField(lm.getAuthor(), ';') + ";" + csvField(lm.getExtraInfo(), ';') + ";" + lm.getTimestamp() + ";"+ csvField(lm.getURL(), ';') + ";";	    		

			/**Takes address information*/
			for (int i = 1; i <= 17; i ++){
				// Address fields 1 to 17 fill columns 7 to 23, which extractLandmark reads back
				// with an offset of 6.
				line = line + (aI == null ? null : csvField(aI.getField(i), ';')) + ";";
			} 
						
			// Only the supplied category is written here. The landmark's own categories are not
			// exported by this method.
			if ((category!=null) && !category.equals("")) {
				line = line + csvField(csvField(category, ','), ';') +';';
			} else {
				line = line + ';';				
			}
			
			/**
			 * The line of the Landmark GeographicArea is appended to the line string
			 */	

			if (area instanceof RectangleGeographicArea) {
				/**Casts the area to a RectangleGeographicArea*/
				RectangleGeographicArea rga = (RectangleGeographicArea)area;	
				Coordinates[] corners = rga.getCoordinates();
				Coordinates lrc = corners[0];
				Coordinates ulc = corners[1];
				Coordinates c = rga.getCenterPoint();

				// The six comma-separated values are what import uses to recognise a rectangle.
				// They are written lower-right corner first, then upper-left, in the same order
				// import rebuilds them.
				line = line + lrc.getLatitude()+ "," + lrc.getLongitude()+ "," + lrc.getAltitude() + "," + ulc.getLatitude()+ "," + ulc.getLongitude()+ "," + ulc.getAltitude() + ";" + c.getLatitude()+ ";" + c.getLongitude()+ ";" + ulc.getAltitude();
			} else if (area instanceof CircleGeographicArea) {
				/**Casts the area to a CircleGeographicArea*/
				CircleGeographicArea cga = (CircleGeographicArea)area;	
				Coordinates cp = cga.getCenterPoint();
				// A single radius value in the AREA column makes import rebuild a circle.
				line = line + cga.getRadius() + ";" + cp.getLatitude()+ ";" + cp.getLongitude()+ ";" + cp.getAltitude();
			} else if (area instanceof PolygonGeographicArea){
				/**Casts the area to a PolygonGeographicArea*/
				PolygonGeographicArea pga = (PolygonGeographicArea)area;
				Coordinates[] c = pga.getCoordinates();
				if (c.length > 0) {
					// Each vertex contributes three values: latitude, longitude and altitude.
					// Import regroups them in threes.
					line = line + c[0].getLatitude() + ","+ c[0].getLongitude() + "," + c[0].getAltitude();
					for (int i = 1; i < c.length ; i = i + 1) {
						line = line + "," + c[i].getLatitude() + ","+ c[i].getLongitude() + "," + c[i].getAltitude();
					}
					line = line + ";";
				}
				Coordinates cp = pga.getCenterPoint();
				line = line + cp.getLatitude()+ ";" + cp.getLongitude()+ ";" + c[1].getAltitude();
			} else {
				// Any other area type, a null area included since instanceof is false for null,
				// ends the export with an IOException.
				throw new IOException("IOError");
			}

			/**Obtain and introduce the Qualified Coordinates Accuracy into the line string*/

			QualifiedCoordinates qc = lm.getQualifiedCoordinates();
			// The two accuracies are the last columns (29 and 30). Import pairs them with columns
			// 26 to 28 to rebuild the QualifiedCoordinates.
			line = line + ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy() +"\n";

			/**The complete line is added to the CSV file*/
			bw.write(line);
					  
		}	
		
		} finally {
			// Closing the BufferedWriter flushes it and closes the caller's OutputStream.
			bw.close();
		}
		if (abort) { abort = false; throw new InterruptedException("Abort!!"); }
   }

	
	/**
	   * Exports All of the Landmarks of the LandmarkStore (store)with the category (category).
		 * If category equals null the Landmarks are exported just with the categories that belong to them
		 * 
		 * @param store , LandmarkStore where the Landmarks are taken from
		 * @param category , Landmark category which will be added to all of the Landmarks
		 * @param output , CSV file where the Landmarks will be exported
		 * @throws IOException , IOException
		 * @throws InterruptedException , InterruptedException
		 */
	 public void exportAllLandmarks(LandmarkStore store, String category, OutputStream output) throws IOException, InterruptedException, NullPointerException{

		if (output == null)
			throw new NullPointerException("Output passed equals null.");
		
	    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output)); 
	    try {

		/**Writes the field names of the CSV file*/
		bw.write("NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n");

		/**Iterates over the existing Landmarks*/
	    Enumeration landmarks = store.getLandmarks();	

		// The abort flag is checked before each landmark, so an abort takes effect between lines.
		while (!abort && landmarks.hasMoreElements()) {

			String line;

			Landmark lm = (Landmark)landmarks.nextElement();

			/**All categories (categories) of the Landmark are obtained*/
			Enumeration categories = store.getCategoriesOfLandmark(lm);

			 /**Takes address information*/
			AddressInfo aI = lm.getAddressInfo();

			/**Extracts a GeographicArea from each Landmark*/
			GeographicArea area = lm.getGeographicArea();

			/**Extract general information of the Landmark and introduces it into the line string*/
			line = csvField(lm.getName(), ';') + ";" + csvField(lm.getDescription(), ';')+ ";" + lm.getIdentifier() + ";" + csvField(lm.getAuthor(), ';') + ";" + csvField(lm.getExtraInfo(), ';') +";" +  lm.getTimestamp() + ";"+ csvField(lm.getURL(), ';') + ";";	    		
			
			/**Takes address information*/
			for (int i = 1; i <= 17; i ++){
				line = line + (aI == null ? null : csvField(aI.getField(i), ';')) + ";";
			}

			 /**Extracts all the categories (categories) of the Landmark and asociates them to the before pointed category*/
			// The column is built apart and then quoted as one field, as its categories are
			// quoted inside it.
			String column = "";
			if ((category!=null) && !category.equals("")) {
				// With an extra category, the landmark's own categories come first, each followed
				// by a comma. For example "a", "b" plus "c" gives "a,b,c;".
				while (categories.hasMoreElements()){
					String cat = (String) categories.nextElement();
					column = column + csvField(cat, ',') + ',';
				}
				line = line + csvField(column + csvField(category, ','), ';') + ';';
			} else {
				// Without an extra category, the own categories are joined without a trailing
				// comma, as in "a,b;". A landmark with none gives just ";".
				if (categories.hasMoreElements()){
					String cat = (String) categories.nextElement();
					column = column + csvField(cat, ',');
					while (categories.hasMoreElements()){
						cat = (String) categories.nextElement();
						column = column + ',' + csvField(cat, ',');
					}
				}
				line = line + csvField(column, ';') + ';';				
			}

			/**
			 * The line of the Landmark GeographicArea is appended to the line string
			 */	

			if (area instanceof RectangleGeographicArea) {
				/**Casts the area to a RectangleGeographicArea*/
				RectangleGeographicArea rga = (RectangleGeographicArea)area;	
				Coordinates[] corners = rga.getCoordinates();
				Coordinates lrc = corners[0];
				Coordinates ulc = corners[1];
				Coordinates c = rga.getCenterPoint();

				line = line + lrc.getLatitude()+ "," + lrc.getLongitude()+ "," + lrc.getAltitude() + "," + ulc.getLatitude()+ "," + ulc.getLongitude()+ "," + ulc.getAltitude() + ";" + c.getLatitude()+ ";" + c.getLongitude()+ ";" + ulc.getAltitude();
			} else if (area instanceof CircleGeographicArea) {
				/**Casts the area to a CircleGeographicArea*/
				CircleGeographicArea cga = (CircleGeographicArea)area;	
				Coordinates cp = cga.getCenterPoint();
				line = line + cga.getRadius() + ";" + cp.getLatitude()+ ";" + cp.getLongitude()+ ";" + cp.getAltitude();
			} else if (area instanceof PolygonGeographicArea){
				/**Casts the area to a PolygonGeographicArea*/
				PolygonGeographicArea pga = (PolygonGeographicArea)area;
				Coordinates[] c = pga.getCoordinates();
				if (c.length > 0) {
					line = line + c[0].getLatitude() + ","+ c[0].getLongitude() + "," + c[0].getAltitude();
					for (int i = 1; i < c.length ; i = i + 1) {
						line = line + "," + c[i].getLatitude() + ","+ c[i].getLongitude() + "," + c[i].getAltitude();
					}
					line = line + ";";
				}
				Coordinates cp = pga.getCenterPoint();
				line = line + cp.getLatitude()+ ";" + cp.getLongitude()+ ";" + c[1].getAltitude();
			} else {
				throw new IOException("IOError");
			}
			
			/**Obtain and introduce the Qualified Coordinates Accuracy into the line string*/

			QualifiedCoordinates qc = lm.getQualifiedCoordinates();
			line = line + ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy() +"\n";

			/**The complete line is added to the CSV file*/
			bw.write(line);
					  
		}

		} finally {
			bw.close();
		}
		
		if (abort) { abort = false; throw new InterruptedException("Abort!!"); }
    }

	 /**
		 * Aborts a import or export method
		 */
	 public void abort(){
		 // Sets the shared flag. Running loops stop before their next line and then throw
		 // InterruptedException.
		 abort = true;
	 }
	 
	 /**
	   * Auxiliar method which Extracts the fields of a String line (which formerly been a InputStream line)
	   * and separates them storing them in the correct data type and position of a Landmark
	   */

	private CategorisedLandmark extractLandmark(String s) {
		/**Creates an empty AddressInfo reservoir to be filled with the input fields of the current line*/
		AddressInfo addressInfo = new AddressInfo();
		/**Creates the GeographicArea tool to be able to store the correct geographic area type of the current line*/
		GeographicArea area = null;
		/**Creates the Landmark tool which will be returned and filled with the information of the current line*/
		Landmark lm = null;
		/**Creates the CategorisedLandmark tool which will hold the former Landmark tool*/ 
		CategorisedLandmark clm = null;
		
		/**Divides the current line whene a ";" appears storing each field into a new position of the array*/
		String[] line;
		line = split(s,";");

		/**Introduces the address information to the AddressInfo tool*/
		for (int i = 1; i <= 17; i = i + 1) {
			// Export writes absent values as the text "null" through string concatenation.
			// Skipping that text leaves the field unset instead of storing the word. Column i + 6
			// maps address field 1 to column 7 and field 17 to column 23.
			if (!line[i + 6].equals("null")) {
				addressInfo.setField(i, line[i + 6]);
			}
		}

		/**Divides a string whene a "," appears storing each field into a new position of the array*/
		String[] lineArea;
		// The number of comma-separated values in the AREA column selects the shape. One value is
		// a circle radius, six are two rectangle corners, and anything else is read as polygon
		// vertices.
		lineArea = split(line[25],",");

		/**Circle Geographic Area*/
		if (lineArea.length == 1) {
			// The circle centre comes from the LATITUDE, LONGITUDE and ALTITUDE columns, which
			// export fills with the area's centre point.
			Coordinates centerPoint = new Coordinates(Double.parseDouble(line[26]), Double.parseDouble(line[27]), Float.parseFloat(line[28]));

			CircleGeographicArea cga = new CircleGeographicArea(centerPoint ,Float.parseFloat(lineArea[0]));
			area = cga;

		} else if (lineArea.length == 6) {
			/**Rectangle Geographic Area*/
			Coordinates lrc = new Coordinates(Double.parseDouble(lineArea[0]), Double.parseDouble(lineArea[1]), Float.parseFloat(lineArea[2]));
			Coordinates ulc = new Coordinates(Double.parseDouble(lineArea[3]), Double.parseDouble(lineArea[4]), Float.parseFloat(lineArea[5]));

			RectangleGeographicArea rga = new RectangleGeographicArea(lrc,ulc);

			area = rga;
		} else {//Polygon Geographic Area
			// Integer division drops incomplete vertices. For example 7 values give 2 vertices and
			// the seventh value is ignored.
			Coordinates[] co = new Coordinates[lineArea.length / 3];
			for (int j = 0; j < lineArea.length / 3; j = j + 1) {
				co[j] = new Coordinates(Double.parseDouble(lineArea[3 * j ]), Double.parseDouble(lineArea[3 * j + 1]), Float.parseFloat(lineArea[3 * j + 2]));			
			}

			PolygonGeographicArea pga = new PolygonGeographicArea(co);

			area = pga;
		}
		

		
		
		//Creating the Landmark
		lm = new Landmark( line[0] ,nullIfAbsent(line[1]) , null, addressInfo ,Integer.parseInt(line[2]), area ,nullIfAbsent(line[3]), nullIfAbsent(line[6]), nullIfAbsent(line[4]));

		/**Create the Qualified Coordinates*/
		QualifiedCoordinates qC = new QualifiedCoordinates(Double.parseDouble(line[26]), Double.parseDouble(line[27]), Float.parseFloat(line[28]), Float.parseFloat(line[29]),Float.parseFloat(line[30]));
		lm.setQualifiedCoordinates(qC);
		
		/**Set the timestamp*/
		lm.setTimestamp(Long.parseLong(line[5]));
		
		/**Integrates the Landmark skeleton into the CategorisedLandmark tool */
		clm = new CategorisedLandmark(lm);
		
		/**Divides a string whene a "," appears storing each field into a new position of the array*/
		String[] lineCategories;
		// Categories are comma-separated inside the CATEGORIES column, in the same form both
		// export methods write.
		lineCategories = split(line[24],",");

		/**Introduces the categories of the line into the, up to now, empty CategorisedLandmark*/
		for (int k = 0; k < lineCategories.length; k = k + 1) { 
			clm.addCategory(lineCategories[k]);
		}

		/**Returns the completed CategorisedLandmark*/
		return clm;
	}

	/** Returns null for the text "null" that export writes for absent values. */
	static String nullIfAbsent(String s) {
		return "null".equals(s) ? null : s;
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
	
	 /**Slipts an String into an array of Strings
	    * @param input , The input String
	    * @param separator , The separator character or String.
	    * @return Returns an array of strings computed by splitting 
	    * this string around matches to the separator.
	    *
	    */
	   public static String[] split(String input, String separator){

			ArrayList arrAux = new ArrayList();
			String res[];
			// StringBuilder.append(null) appends "null", so a null input gives ["null"] rather
			// than an exception.
			String sAux = new StringBuilder().append(input).toString();
			String token;
			// A field that starts with a quote runs to its closing quote, separators included.
			int pos = sAux.indexOf(separator, Math.max(quoteEnd(sAux), 0));
			while (pos >= 0){
				token =  sAux.substring(0, pos);
				arrAux.add(unquote(token));
				// Skips only one character past the match, so the separator is expected to be a
				// single character. For example "a;;b" gives ["a","","b"], while "a;b;" gives
				// ["a","b"] because a trailing empty field is dropped.
				sAux = sAux.substring(pos+1);
				pos = sAux.indexOf(separator, Math.max(quoteEnd(sAux), 0));
		   }
			// An empty input yields a zero-length array. The categories column relies on this to
			// produce no categories.
			if (sAux.length()>0){
				arrAux.add(unquote(sAux));
			}
		   
			res = new String[arrAux.size()];
		   
			for (int i=0; i<res.length; i++){
				res[i]=(String)arrAux.get(i);   
			}
			return res;
	   }
	 
}
