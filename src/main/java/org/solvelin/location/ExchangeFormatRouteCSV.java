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
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class implementing the methods to import and export routes as CSV (exchange format).
 */
public class ExchangeFormatRouteCSV implements ExchangeFormatHandlerRoute {
	/**
	 * Static, so abort() on any instance stops imports and exports running in every instance.
	 */
	private static volatile boolean abort = false;
			
	/**
	    * To import routes from a CSV stream.
	    * The routes are imported as an array of landmarks, and at the same time, all the landmarks are imported independently so they can be individually identified.
	    * @param input: the CSV stream. 
	    * @param store: the LandmarkStore in which to import. 
	    * @param additionalCategory: category under which the landmarks are added to the store.
	    * @param forced: not used by this format.
	    * @throws LandmarkException: if some problem in landmark occurs.
	    * @throws InterruptedException: if the running operation has been aborted.
	    * @throws IOException: if some error reading the input stream occurs.
	    * @throws SecurityException if the user does not have permission to import to the store. 
	    * @throws NullPointerException if some null object is passed
	    * @return The number of imported routes
	    */
	public int importRoutes(InputStream input, LandmarkStore store, String additionalCategory, boolean forced) throws SecurityException, IOException, InterruptedException, LandmarkException, NullPointerException {
		if (input == null || store == null) {
			throw new NullPointerException ("Parameter passed equals null");
		}
		
		abort = false;
		int numberOfImportedRoutes=0;
		// Uses the platform default charset, like the exporters, so files should be read with the
		// same default they were written with.
		BufferedReader br = new BufferedReader (new InputStreamReader(input));
		try {
		// The first line is the header and is skipped without checking.
		br.readLine(); //the header
		String line = ExchangeFormatLandmarkCSV.readRow(br);
		String [] line2;
		// The file's landmark ids are those of the store that exported it: each file landmark is
		// stored once per import, under an id of this store, and stands for all its rows.
		Hashtable imported = new Hashtable();
		// Abort is only checked before each route, so a route already being read is completed and
		// stored.
		while ( (line != null) && (!abort) ) {
			Vector v = new Vector();
			line2 = split (line,";");
			String name = line2[0];
			// Consecutive rows sharing the first column form one route. When the name changes,
			// line2 already holds the next route's first row and the outer loop starts from it.
			while( (line2[0].equals(name))) {
			//one for each landmark of the route
				AddressInfo addressInfo = new AddressInfo();
				GeographicArea area=null;
				Landmark lm=null;
				
				// Address fields 1..17 occupy columns 8..24, matching the export order.
				for(int i=1; i<=17; i++) {
					// Export writes null fields through string concatenation, which yields the
					// text "null", so that text is read back as an unset field.
					if(!line2[i+7].equals("null"))
						addressInfo.setField(i,line2[i+7]);
				}	
				// The AREA column decides the shape: one value is a circle radius, centred on the
				// LATITUDE/LONGITUDE/ALTITUDE columns.
				String[] lineArea=split (line2[26],",");
				if(lineArea.length==1) {
					Coordinates centerPoint = new Coordinates(Double.parseDouble(line2[27]),Double.parseDouble(line2[28]),Float.parseFloat(line2[29]));
					CircleGeographicArea cga = new CircleGeographicArea (centerPoint,Float.parseFloat(lineArea[0]));
					area=cga;
				}
				else {
					// Six values form a rectangle: the first triple is the lower-right corner, the
					// second the upper-left.
					if(lineArea.length==6) {
						Coordinates lrc = new Coordinates(Double.parseDouble(lineArea[0]),Double.parseDouble(lineArea[1]),Float.parseFloat(lineArea[2]));
						Coordinates ulc = new Coordinates(Double.parseDouble(lineArea[3]),Double.parseDouble(lineArea[4]),Float.parseFloat(lineArea[5]));
						RectangleGeographicArea rga = new RectangleGeographicArea (lrc,ulc);
						area=rga;
					}
					else {
						// Any other count is read as polygon vertices, three values (lat,lon,alt)
						// each; leftovers are dropped by integer division, e.g. 9 or 10 values
						// both give 3 vertices.
						int longi=lineArea.length/3;
						Coordinates[] co = new Coordinates[longi];
						for(int j=0;j<longi;j++) {
							co[j]= new Coordinates(Double.parseDouble(lineArea[3*j]),Double.parseDouble(lineArea[3*j+1]),Float.parseFloat(lineArea[3*j+2]));
						}
						PolygonGeographicArea pga = new PolygonGeographicArea (co);
						area=pga;
					}
				}
				lm = new Landmark(line2[1],ExchangeFormatLandmarkCSV.nullIfAbsent(line2[2]),null,addressInfo,Integer.parseInt(line2[3]),area,ExchangeFormatLandmarkCSV.nullIfAbsent(line2[4]),ExchangeFormatLandmarkCSV.nullIfAbsent(line2[7]),ExchangeFormatLandmarkCSV.nullIfAbsent(line2[5]));
				QualifiedCoordinates qC = new QualifiedCoordinates(Double.parseDouble(line2[27]),Double.parseDouble(line2[28]),Float.parseFloat(line2[29]),Float.parseFloat(line2[30]),Float.parseFloat(line2[31]));
		        lm.setQualifiedCoordinates(qC);
				lm.setTimestamp(Long.parseLong(line2[6]));
		
				//to add it later
				v.add(lm);
				
				//to pass to the next register
				line = ExchangeFormatLandmarkCSV.readRow(br);
				// End of input also ends the last route; the outer loop then sees line == null.
				if(line==null) {
					break;
				}
				line2 = split (line,";");
			}
			
			//creating an array of landmarks
			Landmark landmarks[] = new Landmark [v.size()];
			for(int k=0;k<v.size();k++) {
				landmarks[k]=(Landmark)v.get(k);
				String key = landmarks[k].getIdentifier() + ";" + landmarks[k].getAuthor();
				if (!imported.containsKey(key)) {
					long timestamp = landmarks[k].getTimestamp();
					landmarks[k].setIdentifier(-1);
					landmarks[k].setTimestamp(timestamp);
					store.addLandmark(landmarks[k],additionalCategory);
					//replace it with the landmark as stored
					Landmark [] aux=store.getLandmarks(landmarks[k].getGeographicArea(),landmarks[k].getAddressInfo(),landmarks[k].getName(),landmarks[k].getDescription(),landmarks[k].getAuthor(),null,null,1,-1,LandmarkStore.SORT_ORDER_NO_SORTING,LandmarkStore.SORT_BY_NAME);
					imported.put(key, aux[0]);
				}
				landmarks[k] = (Landmark)imported.get(key);
			}
	
			//create the route and add it to the LandmarkStore
			Route route = new Route (name,null,landmarks);
			store.addRoute(route);
			numberOfImportedRoutes++;
		}

		} finally {
			br.close();
		}
		// The stream is closed before the abort is reported, so routes stored so far stay in the
		// store.
		if ( (abort) ) {
			throw new InterruptedException ("Abort!!");
		}
		
		return numberOfImportedRoutes;
	}
	
    /**
     * To export a list of routes to a CSV stream.
     * @param routes: list of routes to export
     * @param category: additional category to add for the landmarks in the route (if it is null, then the category is not added to the landmarks fields)
     * @param output: the CSV output stream
     * @throws IOException: if some error writing the output stream occurs.
	 * @throws InterruptedException: if the running operation has been aborted.
     */
	public void exportRoutes (Route [] routes, String category, OutputStream output) throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
		if (routes == null || output==null) {
			throw new NullPointerException ("Argument passed equals null.");
		}
		
		// An empty array is rejected rather than producing a header-only file.
		if(routes.length==0) {
			throw new IllegalArgumentException ("Empty array passed.");
		}
		abort = false;
		
		BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (output));
		try {
		String line = "NAME;NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n";
		bw.write (line);
		for(int j=0;((!abort)&&(j<routes.length));j++) {
			Route route=routes[j];
			String name = route.getName();
			Landmark [] landmarks = route.getGeometry();
			for(int k=0;((!abort)&&(k<landmarks.length));k++) {
				Landmark lm = landmarks[k];
				AddressInfo aI = lm.getAddressInfo();
				GeographicArea area= lm.getGeographicArea();
				line=ExchangeFormatLandmarkCSV.csvField(name, ';')+ ";" + ExchangeFormatLandmarkCSV.csvField(lm.getName(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getDescription(), ';') + ";" + lm.getIdentifier() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getAuthor(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getExtraInfo(), ';') + ";" + lm.getTimestamp() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getURL(), ';') + ";";
				for (int i=1;i<=17;i++) {
					line= line + (aI == null ? null : ExchangeFormatLandmarkCSV.csvField(aI.getField(i), ';')) + ";";
				}
				// Only the given category is written; the landmark's own categories are not
				// exported here. Without one, the column is left empty.
				if(!(category==null || category.isEmpty())) {
		        	line= line + ExchangeFormatLandmarkCSV.csvField(ExchangeFormatLandmarkCSV.csvField(category, ','), ';') + ";";
		        }
				else {
					line= line +  ";";
				}
				
				// A null or unrecognised area fails the whole export; earlier rows may already
				// have been written to the buffer.
				if (area instanceof RectangleGeographicArea) {
					RectangleGeographicArea rga=(RectangleGeographicArea)area;
					Coordinates[] c = rga.getCoordinates();
					Coordinates cp = rga.getCenterPoint();
					// Rectangle rows put both corners in AREA and the centre point in
					// LATITUDE/LONGITUDE; altitude is taken from the second corner.
					line= line + c[0].getLatitude()+","+c[0].getLongitude()+","+c[0].getAltitude()+","+c[1].getLatitude()+","+c[1].getLongitude()+","+c[1].getAltitude()+";"+cp.getLatitude()+";"+cp.getLongitude()+";"+c[1].getAltitude();
				}
				else {
					if(area instanceof CircleGeographicArea) {
						CircleGeographicArea cga=(CircleGeographicArea)area;
						Coordinates cp = cga.getCenterPoint();
						line= line + cga.getRadius()+";"+cp.getLatitude()+";"+cp.getLongitude()+";"+cp.getAltitude();
					}
					else {
						if(area instanceof PolygonGeographicArea) {
							PolygonGeographicArea pga = (PolygonGeographicArea)area;
							Coordinates[] c = pga.getCoordinates();
							if(c.length>0) {
								line= line + c[0].getLatitude()+","+c[0].getLongitude()+","+c[0].getAltitude();
								for(int i=1;i<c.length;i++) {
									line= line + "," +c[i].getLatitude()+","+c[i].getLongitude()+","+c[i].getAltitude();
								}
									line= line + ";";
							}
							Coordinates cp = pga.getCenterPoint();
							line= line + cp.getLatitude()+";"+cp.getLongitude()+";"+c[1].getAltitude();
						}
						else {
							throw new IOException ("IOError");
						}
		      		}
				}
				QualifiedCoordinates qc = lm.getQualifiedCoordinates();
				line=line+";" +qc.getHorizontalAccuracy()+";"+qc.getVerticalAccuracy();
				line= line + "\n";
			
				bw.write (line);
			}
		}	 
		} finally {
			// Closing flushes rows written before an abort, so partial output reaches the stream
			// before InterruptedException.
			bw.close();
		}
		
	    if ( (abort) ) {
	        throw new InterruptedException ("Abort!!");
	    }
	}
	
	/**
	    * To export all the routes in a LandmarkStore to a CSV stream.
	    * @param store: the landmarkStore from which to read the routes
	    * @param category: additional category to add for the landmarks in the route (if it is null, then the category is not added to the landmarks fields)
	    * @param output: the CSV output stream
	    * @throws IOException: if some error writing the output stream occurs.
	    */
	public void exportAllRoutes(LandmarkStore store, String category, OutputStream output) throws IOException, InterruptedException, NullPointerException {
		if (output==null) {
			throw new NullPointerException ("Output passed equals null.");
		}
		abort = false;
		
		BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (output));
		try {
		String line = "NAME;NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n";
		bw.write (line);
		Vector ids = store.getRoutesIds();
		for(int j=0;((!abort)&&(j<ids.size()));j++) {
			// Route ids are held as strings and must parse as integers.
			Route route=store.getRoute(Integer.parseInt((String)ids.get(j)));
			String name = route.getName();
			Landmark [] landmarks = route.getGeometry();
			for(int k=0;((!abort)&&(k<landmarks.length));k++) {
				Landmark lm = landmarks[k];
				Enumeration categories=store.getCategoriesOfLandmark(lm);
				AddressInfo aI = lm.getAddressInfo();
				GeographicArea area= lm.getGeographicArea();
				line=ExchangeFormatLandmarkCSV.csvField(name, ';')+ ";" + ExchangeFormatLandmarkCSV.csvField(lm.getName(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getDescription(), ';') + ";" + lm.getIdentifier() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getAuthor(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getExtraInfo(), ';') + ";" + lm.getTimestamp() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getURL(), ';') + ";";
				for (int i=1;i<=17;i++) {
					line= line + (aI == null ? null : ExchangeFormatLandmarkCSV.csvField(aI.getField(i), ';')) + ";";
				}
				// The store's categories come first, comma-joined, and the given category is
				// appended last.
				// The column is built apart and then quoted as one field, as its categories are
				// quoted inside it.
				String column = "";
				if(!(category==null || category.isEmpty())) {
					while(categories.hasMoreElements()) {
						String cat=(String)categories.nextElement();
						column= column +ExchangeFormatLandmarkCSV.csvField(cat, ',')+",";
					}
		        	line= line + ExchangeFormatLandmarkCSV.csvField(column + ExchangeFormatLandmarkCSV.csvField(category, ','), ';') + ";";
		        }
				else {
					if(categories.hasMoreElements()) {
						String cat=(String)categories.nextElement();
				  		column= column + ExchangeFormatLandmarkCSV.csvField(cat, ',');
				  		while(categories.hasMoreElements()) {
				  			cat=(String)categories.nextElement();
				  			column=column+","+ExchangeFormatLandmarkCSV.csvField(cat, ',');
				  		}
					}
					line= line + ExchangeFormatLandmarkCSV.csvField(column, ';') + ";";
				}
				
				if (area instanceof RectangleGeographicArea) {
					RectangleGeographicArea rga=(RectangleGeographicArea)area;
					Coordinates[] c = rga.getCoordinates();
					Coordinates cp = rga.getCenterPoint();
					line= line + c[0].getLatitude()+","+c[0].getLongitude()+","+c[0].getAltitude()+","+c[1].getLatitude()+","+c[1].getLongitude()+","+c[1].getAltitude()+";"+cp.getLatitude()+";"+cp.getLongitude()+";"+c[1].getAltitude();
				}
				else {
					if(area instanceof CircleGeographicArea) {
						CircleGeographicArea cga=(CircleGeographicArea)area;
						Coordinates cp = cga.getCenterPoint();
						line= line + cga.getRadius()+";"+cp.getLatitude()+";"+cp.getLongitude()+";"+cp.getAltitude();
					}
					else {
						if(area instanceof PolygonGeographicArea) {
							PolygonGeographicArea pga = (PolygonGeographicArea)area;
							Coordinates[] c = pga.getCoordinates();
							if(c.length>0) {
								line= line + c[0].getLatitude()+","+c[0].getLongitude()+","+c[0].getAltitude();
								for(int i=1;i<c.length;i++) {
									line= line + "," +c[i].getLatitude()+","+c[i].getLongitude()+","+c[i].getAltitude();
								}
									line= line + ";";
							}
							Coordinates cp = pga.getCenterPoint();
							line= line + cp.getLatitude()+";"+cp.getLongitude()+";"+c[1].getAltitude();
						}
						else {
							throw new IOException ("IOError");
						}
		      		}
				}
				QualifiedCoordinates qc = lm.getQualifiedCoordinates();
				line=line+";" +qc.getHorizontalAccuracy()+";"+qc.getVerticalAccuracy();
				line= line + "\n";
			
				bw.write (line);
			}
		}		
		} finally {
			bw.close();
		}
		
	    if ( (abort) ) {
	        throw new InterruptedException ("Abort!!");
	    }
	}
	
	/**
	 * Splits a string with a token as a separator. If the string does 
	 * not contain the separator it returns the string as only element 
	 * in the array
	 * 
	 * @param input
	 * @param separator
	 */
	public static String[] split(String input,String separator){
		ArrayList arrAux=new ArrayList();

		// Concatenation turns a null input into the text "null" instead of throwing.
		String sAux=input+"";
		// A field that starts with a quote runs to its closing quote, separators included.
		int pos=sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
		while (pos>=0){
			String token=sAux.substring(0,pos);
			arrAux.add(ExchangeFormatLandmarkCSV.unquote(token));
			// Skips one character past the match, so the separator must be a single character.
			sAux=sAux.substring(pos+1);
			pos=sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
		}
		// Empty tokens between separators are kept, but a trailing empty one is dropped: "a;;b;"
		// gives ["a","","b"].
		if (sAux.length()>0){
			arrAux.add(ExchangeFormatLandmarkCSV.unquote(sAux));
		}
		
		String res[]=new String[arrAux.size()];
		for (int i=0;i<res.length;i++){
			res[i]=(String)arrAux.get(i);
		}
		
		return res;
	}  
	
	public void abort() {
		abort=true;
	}
}
