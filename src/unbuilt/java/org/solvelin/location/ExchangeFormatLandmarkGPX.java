/*
 * Reads and writes landmarks as GPX 1.1 text. Import pulls wpt elements through a KXmlParser:
 * parseLandmark walks one waypoint and hands its address and area subtrees to parseAddress and
 * parseGeoArea, and importLandmarks adds the result to the LandmarkStore. The two export methods
 * build the same waypoint layout by hand through a BufferedWriter, putting author, identifier,
 * address, categories and area inside the extensions element that the parser reads back. Import
 * and export share the volatile abort flag: abort sets it, the main loop of each operation checks
 * it, and the operation that finds it set after its loop clears it and throws
 * InterruptedException.
 */
package org.solvelin.location;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that implements management in GPX format.
 */
public class ExchangeFormatLandmarkGPX implements ExchangeFormatHandler {
	
	private static final String GPX_LANDMARK_HEADER="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Root element opened right after the XML declaration on each export and closed by the gpx end
	 * tag written after the waypoint loop. Unprefixed elements below it, including author,
	 * identifier, address, category and area inside extensions, fall in the GPX 1.1 default
	 * namespace declared here.
	 */
	private static final String GPX_LANDMARK_TAG_GPX="<gpx version=\"1.1\" creator=\"solveLin Mobile - http://www.mobile-gis.example\" "+
		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
		"xmlns=\"http://www.topografix.com/GPX/1/1\" "+
		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
	/**
	 * One indentation step: a wpt sits one step in, its children two, the extension children
	 * three, and address fields or area shapes four or more. It is layout only, because the
	 * parsing loops ignore the whitespace text events between tags.
	 */
	private static final String PAD = "  ";
	
	/**
	 * Set by abort, possibly from another thread, and read by the import and export loops;
	 * volatile so a change made on one thread is seen by a loop running on another. Only an
	 * operation that ends because of it clears it, so an abort made while nothing runs stops the
	 * next operation before its first waypoint.
	 */
	volatile boolean abort = false;

	/**
	 * Method to import data into the Landmarks store.
	 * 
	 * @param input data input to import.
	 * @param store a landmark store - an instance of a loaded landmark store.
	 * @param additionalCategory category of which the set of imported landmarks will
	 *        become part once imported.
	 * @param forced many points can have the same name, description, etc, but
	 * they will have different locations on the map. It will be checked if the point
	 * imported already exists, just by identifier and author.
	 * So if we choose the FORCED mode, this checking will be omitted and the
	 * points will be always imported.
	 * @return the number of imported landmarks  
	 * @exception SecurityException if the application has not sufficient permissions to import landmarks.
	 * @exception IOException io error.
	 * @exception InterruptedException if the import operation is aborted or cancelled.
	 * @exception LandmarkException if there is an error when trying to add Landmarks.
	 */
	public int importLandmarks(InputStream input, LandmarkStore store, 
		String additionalCategory, boolean forced) throws SecurityException, IOException, 
		InterruptedException, LandmarkException, NullPointerException {

		// Checked before the try block, so this NullPointerException reaches the caller as it is
		// instead of being wrapped into an IOException by the catch below.
		if (input==null || store==null)
			throw new NullPointerException("Parameter passed equals null");
		
		String[] categories;
		CategorisedLandmark clm;
		
		// Number of imported landmarks
		int numberOfImportedLandmarks = 0;
		
		// Result of looking the just-added landmark up again; its first element is the stored
		// landmark that the file's categories are attached to.
		Landmark aux[];
		int j;
		
		// ready to parse
		KXmlParser parser= new KXmlParser();
		try {
			// Forced mode adds every waypoint without looking for an existing one; the other
			// branch checks identifier and author first.
			if (forced){
				// The stream is decoded as UTF-8, the encoding the export methods write and
				// declare in the header.
				parser.setInput(input, "UTF-8");
				// The parser starts at START_DOCUMENT, so the first next moves onto the first
				// element. parseLandmark leaves the parser on the wpt end tag, and the next call
				// to next goes on from there to the following waypoint. The abort flag is read
				// once per parser event, so a waypoint already handed to parseLandmark is still
				// added.
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT && !abort){
					int state = parser.next();
					if (state == XmlPullParser.START_TAG)
						if (parser.getName().equals("wpt")) {
							// Consumes everything up to the matching wpt end tag. A malformed
							// number or time, or a missing lat or lon attribute, throws here and
							// ends the whole import through the catch below.
							clm = parseLandmark(parser);
							Landmark lm = clm.getLandmark();
							// The file's identifier is that of the store that exported it: the
							// landmark is added under a new one.
							long timestamp = lm.getTimestamp();
							lm.setIdentifier(-1);
							// The timestamp is read before setIdentifier and written back after
							// it, so the landmark keeps the time parsed from the time element, or
							// the parse time when there is none, whatever setIdentifier does to
							// it.
							lm.setTimestamp(timestamp);
							categories = clm.getCategories();
							// The landmark is first added under additionalCategory, then fetched
							// back by its area, address, name, description and author, so that
							// each category from the file is added to the stored copy aux[0]. aux
							// is only read when getCategories returns a non-null array.
							store.addLandmark(lm, additionalCategory);
							aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), lm.getDescription(), lm.getAuthor(), null, null, 1, 102, 50);
							if (categories != null)
							for (j = 0; j < categories.length; j++) {
								store.addLandmark(aux[0], categories[j]);
							}
							// Counts waypoints, not store calls: one landmark with three
							// categories still counts once.
							numberOfImportedLandmarks++;
						}
				}
			}
			else{
				parser.setInput(input, "UTF-8");
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT && !abort){
					int state = parser.next();
					if (state == XmlPullParser.START_TAG){
						if (parser.getName().equals("wpt")) {
							clm = parseLandmark(parser);
							Landmark lm = clm.getLandmark();
							categories = clm.getCategories();
							Landmark provisional = null;
							// Looks for a landmark already stored with the identifier and author
							// read from the file; a waypoint without them carries -1 and no_author
							// from parseLandmark's defaults.
							provisional = store.getLandmark(lm.getIdentifier(), lm.getAuthor());
							// A new waypoint is added as in forced mode, except that its
							// identifier is not reset. A match calls abort instead, which ends the
							// loop at its next check and makes the method throw
							// InterruptedException. Nothing here removes the landmarks added
							// before the match.
							if (provisional == null){
								store.addLandmark(lm, additionalCategory);
								aux = store.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), lm.getDescription(), 
										lm.getAuthor(), null, null, 1 ,102, 50);
								if (categories != null)
								for (j = 0; j < categories.length; j++) {
									store.addLandmark(aux[0], categories[j]);
								}
								numberOfImportedLandmarks++;
							}
							else
								abort();
						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure in the parse and add steps lands here and is printed. IOException,
			// LandmarkException and SecurityException pass through unchanged. Anything else
			// becomes an IOException whose message is the original's toString, for example
			// XmlPullParserException, ParseException from a bad time value or
			// NumberFormatException from a bad ele.
			e.printStackTrace();
			if (e instanceof IOException)
				throw (IOException) e;
			if (e instanceof LandmarkException)
				throw (LandmarkException) e;
			if (e instanceof SecurityException)
				throw (SecurityException) e;
			throw new IOException(e.toString());
		}
		
		// Reached only when the loop ended without an exception. An abort, whether it came from
		// the caller or from a duplicate found above, turns the partial run into
		// InterruptedException and resets the flag for the next operation.
		if (abort) {
			abort = false;
			throw new InterruptedException("Abort!!");
		}
					
		// Number of waypoints added in this call; a document with no wpt elements gives 0.
		return numberOfImportedLandmarks;
	}
	
	/**
	 * Exports a few landmarks with the GPX 
     * landmarks exchange format.
     * 
	 * @param landmarks array of landmarks to export.
	 * @param category category to assign to the Landmarks exported.
	 * This parameter can be null, in which case no new category is assigned. 
	 * @param output data output where the landmarks will be exported.
	 * @exception IOException io error.
	 * @exception InterruptedException if the export operation is aborted or cancelled.
	 * @exception NullPointerException if landmarks or output is null  
	 * @exception IllegalArgumentException if the landmarks array is empty.
	 */
	public void exportLandmarks(Landmark[] landmarks, String category, OutputStream output)
		throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
		
		// landmarks and output are validated before anything is written, so a rejected call leaves
		// the stream untouched.
		if (landmarks==null || (output==null))
			throw new NullPointerException("Argument passed equals null.");
		
		if (landmarks.length==0)
			throw new IllegalArgumentException("Empty array passed.");
		
		// All text goes through this writer in UTF-8, the encoding the header declares. Closing it
		// at the end also closes output.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		// The XML declaration and the opening gpx tag go out before any waypoint, so even an
		// export aborted at once starts with them.
		bw.write(GPX_LANDMARK_HEADER + "\n");
		bw.write(GPX_LANDMARK_TAG_GPX + "\n");
		
		// The abort flag is tested before each waypoint, so stopping never leaves a wpt element
		// half written.
		for (int k = 0; !abort && k < landmarks.length; k++) {
			Landmark lm = landmarks[k];
			AddressInfo aI = lm.getAddressInfo();
			GeographicArea area = lm.getGeographicArea();
			QualifiedCoordinates qc = lm.getQualifiedCoordinates();
			// Numbers use Java's default number-to-text conversion, so a longitude of 0.0001 is
			// written as 1.0E-4, which Double.parseDouble reads back on import.
			bw.write(PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">" + "\n");
			// NaN marks an unknown altitude or accuracy. ele, hdop and vdop are then left out, and
			// parseLandmark keeps its NaN defaults for them.
			if (!Float.isNaN(qc.getAltitude()))
				bw.write(PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>" +"\n");
			// Formats in UTC with a literal Z, the same pattern parseLandmark uses to read the
			// time element back.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = new Date(lm.getTimestamp());
			bw.write(PAD + PAD + "<time>" + sdf.format(d) + "</time>" + "\n");
			bw.write(PAD + PAD + "<name>" + escapeXml(lm.getName()) + "</name>" + "\n");
			// A value that is null or is the four-letter text null counts as absent, and its
			// element is skipped. Any other text is escaped first, so ampersands, angle brackets
			// and quotes appear as entities.
			if (lm.getDescription() != null && lm.getDescription().compareTo("null") != 0)
				bw.write(PAD + PAD + "<desc>" + escapeXml(lm.getDescription()) + "</desc>" + "\n");
			if (lm.getURL() != null && lm.getURL().compareTo("null") != 0)
				bw.write(PAD + PAD + "<link href=\"" + escapeXml(lm.getURL()) + "\"/>" + "\n");
			if (!Float.isNaN(qc.getHorizontalAccuracy()))
				bw.write(PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>" + "\n");
			if (!Float.isNaN(qc.getVerticalAccuracy()))
				bw.write(PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>" + "\n");
			// Non-standard fields go inside extensions, the only child of wpt in which
			// parseLandmark looks for author, identifier, address, category and area.
			bw.write(PAD + PAD + "<extensions>" + "\n");
			if (lm.getAuthor() != null && lm.getAuthor().compareTo("null") != 0)
				bw.write(PAD + PAD + PAD + "<author>" + escapeXml(lm.getAuthor()) + "</author>" + "\n");
			// The identifier is what a non-forced import checks, with the author.
			bw.write(PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>" + "\n");
			// The address element is written whenever the landmark has an AddressInfo, even if
			// every field is then skipped. parseAddress turns such an empty element into an
			// AddressInfo with no fields set.
			if (aI != null) {
				bw.write(PAD + PAD + PAD + "<address>" + "\n");
				// Each field uses the element name that parseAddress maps back to the same
				// AddressInfo constant, so a field survives export and import unchanged apart from
				// the null-text rule.
				if (aI.getField(AddressInfo.EXTENSION) != null && aI.getField(AddressInfo.EXTENSION).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<extension>" + escapeXml(aI.getField(AddressInfo.EXTENSION)) + "</extension>" + "\n");
				if (aI.getField(AddressInfo.STREET) != null && aI.getField(AddressInfo.STREET).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<street>" + escapeXml(aI.getField(AddressInfo.STREET)) + "</street>" + "\n");
				if (aI.getField(AddressInfo.POSTAL_CODE) != null && aI.getField(AddressInfo.POSTAL_CODE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<postal_code>" + escapeXml(aI.getField(AddressInfo.POSTAL_CODE)) + "</postal_code>" + "\n");
				if (aI.getField(AddressInfo.CITY) != null && aI.getField(AddressInfo.CITY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<city>" + escapeXml(aI.getField(AddressInfo.CITY)) + "</city>" + "\n");
				if (aI.getField(AddressInfo.COUNTY) != null && aI.getField(AddressInfo.COUNTY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<county>" + escapeXml(aI.getField(AddressInfo.COUNTY)) + "</county>" + "\n");
				if (aI.getField(AddressInfo.STATE) != null && aI.getField(AddressInfo.STATE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<state>" + escapeXml(aI.getField(AddressInfo.STATE)) + "</state>" + "\n");
				if (aI.getField(AddressInfo.COUNTRY) != null && aI.getField(AddressInfo.COUNTRY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<country>" + escapeXml(aI.getField(AddressInfo.COUNTRY)) + "</country>" + "\n");
				if (aI.getField(AddressInfo.COUNTRY_CODE) != null && aI.getField(AddressInfo.COUNTRY_CODE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<country_code>" + escapeXml(aI.getField(AddressInfo.COUNTRY_CODE)) + "</country_code>" + "\n");
				if (aI.getField(AddressInfo.DISTRICT) != null && aI.getField(AddressInfo.DISTRICT).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<district>" + escapeXml(aI.getField(AddressInfo.DISTRICT)) + "</district>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_NAME) != null && aI.getField(AddressInfo.BUILDING_NAME).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_name>" + escapeXml(aI.getField(AddressInfo.BUILDING_NAME)) + "</building_name>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_FLOOR) != null && aI.getField(AddressInfo.BUILDING_FLOOR).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_floor>" + escapeXml(aI.getField(AddressInfo.BUILDING_FLOOR)) + "</building_floor>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_ROOM) != null && aI.getField(AddressInfo.BUILDING_ROOM).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_room>" + escapeXml(aI.getField(AddressInfo.BUILDING_ROOM)) + "</building_room>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_ZONE) != null && aI.getField(AddressInfo.BUILDING_ZONE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_zone>" + escapeXml(aI.getField(AddressInfo.BUILDING_ZONE)) + "</building_zone>" + "\n");
				if (aI.getField(AddressInfo.CROSSING1) != null && aI.getField(AddressInfo.CROSSING1).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<crossing1>" + escapeXml(aI.getField(AddressInfo.CROSSING1)) + "</crossing1>" + "\n");
				if (aI.getField(AddressInfo.CROSSING2) != null && aI.getField(AddressInfo.CROSSING2).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<crossing2>" + escapeXml(aI.getField(AddressInfo.CROSSING2)) + "</crossing2>" + "\n");
				if (aI.getField(AddressInfo.URL) != null && aI.getField(AddressInfo.URL).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<url>" + escapeXml(aI.getField(AddressInfo.URL)) + "</url>" + "\n");
				if (aI.getField(AddressInfo.PHONE_NUMBER) != null && aI.getField(AddressInfo.PHONE_NUMBER).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<phone_number>" + escapeXml(aI.getField(AddressInfo.PHONE_NUMBER)) + "</phone_number>" + "\n");
				bw.write(PAD + PAD + PAD + "</address>" + "\n");
			}
			
			// Only the caller's category is written here, not the categories the landmark has in a
			// store; an empty string is skipped like null.
			if (category != null && category.length() != 0)
					bw.write(PAD + PAD + PAD + "<category>" + escapeXml(category) + "</category>" + "\n");

			// Any area type other than the three below makes the export throw IOException after
			// this waypoint has been partly written; a null area leaves the area element empty.
			bw.write(PAD + PAD + PAD + "<area>" + "\n");
            // Only the first two entries of getCoordinates are written, in the order in which
            // parseGeoArea later passes them to the RectangleGeographicArea constructor.
            if (area instanceof RectangleGeographicArea) {
            	RectangleGeographicArea rga = (RectangleGeographicArea) area;
            	Coordinates[] c = rga.getCoordinates(); 
            	bw.write(PAD + PAD + PAD + PAD + "<rectangle>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + "\n");
            	if (!Float.isNaN(c[0].getAltitude()))
            		bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + "\n");
            	if (!Float.isNaN(c[1].getAltitude()))
                	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + "</rectangle>" + "\n");
            } else if (area instanceof CircleGeographicArea) {
                	// Only the radius is written. On import, parseGeoArea centres the circle on
                	// coordinates built from the wpt's own lat and lon attributes, so the centre
                	// travels as the waypoint position.
                	CircleGeographicArea cga = (CircleGeographicArea) area;
                	bw.write(PAD + PAD + PAD + PAD + "<circle>" + "\n");
                	bw.write(PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + "\n");
                	bw.write(PAD + PAD + PAD + PAD + "</circle>" + "\n"); 
           } else if (area instanceof PolygonGeographicArea) {
                	PolygonGeographicArea pga = (PolygonGeographicArea) area;
                	Coordinates[] c = pga.getCoordinates();
                	// A polygon without vertices writes no polygon element, so its area element
                	// stays empty.
                	if (c.length > 0) {
                		bw.write(PAD + PAD + PAD + PAD + "<polygon>" + "\n");
	                	for (int i = 0; i < c.length; i++) {
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[i].getLatitude() + "</lat>" + "\n");
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[i].getLongitude() + "</lon>" + "\n");
	                    	if (!Float.isNaN(c[i].getAltitude()))
	                    		bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[i].getAltitude() + "</alt>" + "\n");
	                     	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
	                    }
	                	bw.write(PAD + PAD + PAD + PAD + "</polygon>" + "\n");
	                } 
           } else if (area != null)
                throw new IOException("IOError");
            // The area end tag is written for every waypoint. A null area or an empty polygon
            // therefore gives an empty area element, which parseGeoArea reads as no area.
            bw.write(PAD + PAD + PAD + "</area>" + "\n");
            
            bw.write(PAD + PAD + "</extensions>"+"\n");
			bw.write(PAD + "</wpt>" + "\n");
		}
		// Written even after an abort, so a stopped export still ends with a well-formed document
		// holding the waypoints finished so far.
		bw.write("</gpx>" + "\n");
		bw.close();
		
		// The flag is cleared before throwing, so the handler can run another operation
		// afterwards.
		if (abort) {
			abort = false;
			throw new InterruptedException("Abort!!");
		}
	}

	/**
	 * Export all the landmarks stored in a Landmark store with the GPX 
     * landmarks exchange format.
     * 
	 * @param store the landmark store to export.
	 * @param category category to assign to all landmarks exported.
	 * This parameter can be null, in which case no new category is assigned.
	 * @param output data output to where the landmarks will be exported.
	 * @exception IOException io error.
	 * @exception InterruptedException if the export operation is aborted or cancelled.
	 * @exception NullPointerException if output is null  
	 */
	public void exportAllLandmarks(LandmarkStore store, String category, OutputStream output)
			throws IOException, InterruptedException, NullPointerException {
		// Only output is checked here. When the store's enumeration is empty, the output holds
		// only the header and an empty gpx element.
		if (output==null)
			throw new NullPointerException("Output passed equals null.");
		
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		bw.write(GPX_LANDMARK_HEADER + "\n");
		bw.write(GPX_LANDMARK_TAG_GPX + "\n");
		
		Landmark lm;
		AddressInfo aI;
		Enumeration landmarks;
		// Landmarks come one at a time from the store's enumeration, and the abort flag is checked
		// before each one.
		landmarks = store.getLandmarks();
		
		while (!abort && landmarks.hasMoreElements()) {
			lm = (Landmark) landmarks.nextElement();
			// The landmark's categories in this store are written before the caller's extra
			// category, so importing the file puts the landmark back into the same categories.
			Enumeration categories = store.getCategoriesOfLandmark(lm);
			aI = lm.getAddressInfo();
			GeographicArea area = lm.getGeographicArea();
			QualifiedCoordinates qc = lm.getQualifiedCoordinates();
			
			bw.write(PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">" + "\n");
			if (!Float.isNaN(qc.getAltitude()))
				bw.write(PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>" +"\n");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = new Date(lm.getTimestamp());
			bw.write(PAD + PAD + "<time>" + sdf.format(d) + "</time>" + "\n");
			bw.write(PAD + PAD + "<name>" + escapeXml(lm.getName()) + "</name>" + "\n");
			if (lm.getDescription() != null && lm.getDescription().compareTo("null") != 0)
				bw.write(PAD + PAD + "<desc>" + escapeXml(lm.getDescription()) + "</desc>" + "\n");
			if (lm.getURL() != null && lm.getURL().compareTo("null") != 0)
				bw.write(PAD + PAD + "<link href=\"" + escapeXml(lm.getURL()) + "\"/>" + "\n");
			if (!Float.isNaN(qc.getHorizontalAccuracy()))
				bw.write(PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>" + "\n");
			if (!Float.isNaN(qc.getVerticalAccuracy()))
				bw.write(PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>" + "\n");
			bw.write(PAD + PAD + "<extensions>" + "\n");
			if (lm.getAuthor() != null && lm.getAuthor().compareTo("null") != 0)
				bw.write(PAD + PAD + PAD + "<author>" + escapeXml(lm.getAuthor()) + "</author>" + "\n");
			// The identifier is what a non-forced import checks, with the author.
			bw.write(PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>" + "\n");
			if (aI != null) {
				bw.write(PAD + PAD + PAD + "<address>" + "\n");
				if (aI.getField(AddressInfo.EXTENSION) != null && aI.getField(AddressInfo.EXTENSION).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<extension>" + escapeXml(aI.getField(AddressInfo.EXTENSION)) + "</extension>" + "\n");
				if (aI.getField(AddressInfo.STREET) != null && aI.getField(AddressInfo.STREET).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<street>" + escapeXml(aI.getField(AddressInfo.STREET)) + "</street>" + "\n");
				if (aI.getField(AddressInfo.POSTAL_CODE) != null && aI.getField(AddressInfo.POSTAL_CODE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<postal_code>" + escapeXml(aI.getField(AddressInfo.POSTAL_CODE)) + "</postal_code>" + "\n");
				if (aI.getField(AddressInfo.CITY) != null && aI.getField(AddressInfo.CITY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<city>" + escapeXml(aI.getField(AddressInfo.CITY)) + "</city>" + "\n");
				if (aI.getField(AddressInfo.COUNTY) != null && aI.getField(AddressInfo.COUNTY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<county>" + escapeXml(aI.getField(AddressInfo.COUNTY)) + "</county>" + "\n");
				if (aI.getField(AddressInfo.STATE) != null && aI.getField(AddressInfo.STATE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<state>" + escapeXml(aI.getField(AddressInfo.STATE)) + "</state>" + "\n");
				if (aI.getField(AddressInfo.COUNTRY) != null && aI.getField(AddressInfo.COUNTRY).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<country>" + escapeXml(aI.getField(AddressInfo.COUNTRY)) + "</country>" + "\n");
				if (aI.getField(AddressInfo.COUNTRY_CODE) != null && aI.getField(AddressInfo.COUNTRY_CODE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<country_code>" + escapeXml(aI.getField(AddressInfo.COUNTRY_CODE)) + "</country_code>" + "\n");
				if (aI.getField(AddressInfo.DISTRICT) != null && aI.getField(AddressInfo.DISTRICT).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<district>" + escapeXml(aI.getField(AddressInfo.DISTRICT)) + "</district>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_NAME) != null && aI.getField(AddressInfo.BUILDING_NAME).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_name>" + escapeXml(aI.getField(AddressInfo.BUILDING_NAME)) + "</building_name>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_FLOOR) != null && aI.getField(AddressInfo.BUILDING_FLOOR).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_floor>" + escapeXml(aI.getField(AddressInfo.BUILDING_FLOOR)) + "</building_floor>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_ROOM) != null && aI.getField(AddressInfo.BUILDING_ROOM).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_room>" + escapeXml(aI.getField(AddressInfo.BUILDING_ROOM)) + "</building_room>" + "\n");
				if (aI.getField(AddressInfo.BUILDING_ZONE) != null && aI.getField(AddressInfo.BUILDING_ZONE).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<building_zone>" + escapeXml(aI.getField(AddressInfo.BUILDING_ZONE)) + "</building_zone>" + "\n");
				if (aI.getField(AddressInfo.CROSSING1) != null && aI.getField(AddressInfo.CROSSING1).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<crossing1>" + escapeXml(aI.getField(AddressInfo.CROSSING1)) + "</crossing1>" + "\n");
				if (aI.getField(AddressInfo.CROSSING2) != null && aI.getField(AddressInfo.CROSSING2).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<crossing2>" + escapeXml(aI.getField(AddressInfo.CROSSING2)) + "</crossing2>" + "\n");
				if (aI.getField(AddressInfo.URL) != null && aI.getField(AddressInfo.URL).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<url>" + escapeXml(aI.getField(AddressInfo.URL)) + "</url>" + "\n");
				if (aI.getField(AddressInfo.PHONE_NUMBER) != null && aI.getField(AddressInfo.PHONE_NUMBER).compareTo("null") != 0)
					bw.write(PAD + PAD + PAD + PAD + "<phone_number>" + escapeXml(aI.getField(AddressInfo.PHONE_NUMBER)) + "</phone_number>" + "\n");
				bw.write(PAD + PAD + PAD + "</address>" + "\n");
			}
			
			// A landmark in two store categories, exported with a caller category, gets three
			// category elements. parseLandmark collects them all, duplicates included.
			String cat;
			while (categories.hasMoreElements()){
				cat = (String) categories.nextElement();
				bw.write(PAD + PAD + PAD + "<category>" + escapeXml(cat) + "</category>" + "\n");
			}

			if (category != null && category.length() != 0)
				bw.write(PAD + PAD + PAD + "<category>" + escapeXml(category) + "</category>" + "\n");

			// The area block follows the same shape rules as in exportLandmarks, so both outputs
			// read back through parseGeoArea in the same way.
			bw.write(PAD + PAD + PAD + "<area>" + "\n");
            if (area instanceof RectangleGeographicArea) {
            	RectangleGeographicArea rga = (RectangleGeographicArea) area;
            	Coordinates[] c = rga.getCoordinates(); 
            	bw.write(PAD + PAD + PAD + PAD + "<rectangle>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + "\n");
            	if (!Float.isNaN(c[0].getAltitude()))
            		bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + "\n");
            	if (!Float.isNaN(c[1].getAltitude()))
                	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
            	bw.write(PAD + PAD + PAD + PAD + "</rectangle>" + "\n");
            } else if (area instanceof CircleGeographicArea) {
                	CircleGeographicArea cga = (CircleGeographicArea) area;
                	bw.write(PAD + PAD + PAD + PAD + "<circle>" + "\n");
                	bw.write(PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + "\n");
                	bw.write(PAD + PAD + PAD + PAD + "</circle>" + "\n"); 
           } else if (area instanceof PolygonGeographicArea) {
                	PolygonGeographicArea pga = (PolygonGeographicArea) area;
                	Coordinates[] c = pga.getCoordinates();
                	if (c.length > 0) {
                		bw.write(PAD + PAD + PAD + PAD + "<polygon>" + "\n");
	                	for (int i = 0; i < c.length; i++) {
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[i].getLatitude() + "</lat>" + "\n");
	                    	bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[i].getLongitude() + "</lon>" + "\n");
	                    	if (!Float.isNaN(c[i].getAltitude()))
	                    		bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[i].getAltitude() + "</alt>" + "\n");
	                     	bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
	                    }
	                	bw.write(PAD + PAD + PAD + PAD + "</polygon>" + "\n");
	                } 
           } else if (area != null)
                throw new IOException("IOError");
            bw.write(PAD + PAD + PAD + "</area>" + "\n");
            
            bw.write(PAD + PAD + "</extensions>"+"\n");
			bw.write(PAD + "</wpt>" + "\n");
		}
		
		// As in exportLandmarks, the closing tag and close run before the abort check, so an
		// aborted export still ends as a complete document.
		bw.write("</gpx>" + "\n");
		bw.close();
		
		if (abort) {
			abort = false;
			throw new InterruptedException("Abort!!");
		}
		
	}

	/**
	 * Escapes the XML special characters of a text value.
	 */
	static String escapeXml(String s) {
		// A null text gives null back rather than an empty string.
		if (s == null)
			return null;
		// Each of the five XML special characters becomes its entity; for example a<b & 'c'
		// becomes a&lt;b &amp; &apos;c&apos;. Escaping the double quote also lets the result sit
		// inside the double-quoted href attribute.
		StringBuffer sb = new StringBuffer(s.length());
		// Works character by character. Any character outside the five is copied unchanged,
		// including non-ASCII text, which the UTF-8 writer then encodes. The buffer starts at the
		// input length and grows when entities lengthen the text.
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * This method allows to cancel the current import or export operation.
	 * 
	 */
	public void abort() {
		// Only sets the flag. The running operation notices it at its next loop check and then
		// throws InterruptedException.
		abort = true;
	}

    /**
     * Parses a wpt element into a landmark together with the
     * categories listed in its extensions.
     */

    private static CategorisedLandmark parseLandmark(KXmlParser parser)
    throws XmlPullParserException, IOException, ParseException {

        // Called with the parser on a wpt start tag. It reads lat and lon from that tag's
        // attributes, then walks the children up to the matching wpt end tag, leaving the parser
        // there for importLandmarks' next call to next.
        Landmark lm = null;
        CategorisedLandmark clm = null;
        QualifiedCoordinates qc = null;
        GeographicArea ga = null;

        // coordenadas
        double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
        double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
        // NaN stands for an absent ele, hdop or vdop, the same marker the export uses to skip
        // them.
        float alt = Float.NaN;
        float haccuracy = Float.NaN;
        float vaccuracy = Float.NaN;
        // Defaults kept when the wpt has no name, desc or link element.
        String name="no_named", desc=null, url=null;
         String extraInfo=null;

         // sin direccion hasta leer un elemento address
         AddressInfo address=null;

         // no hay autor
         String author="no_author";
         // -1 is kept when the extensions carry no identifier element.
         int identifier = -1;

         // marca de tiempo por defecto: ahora, se sustituye si hay elemento time
         Date utilDate=new Date();
         long marcatiempo=utilDate.getTime();
         // Category texts in document order, duplicates kept.
         Vector categories = new Vector();

        // Stops on the wpt end tag or at the end of the document. Elements not named below, and
        // text between tags, are passed over.
        while (parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType()!=XmlPullParser.END_TAG || parser.getName().
        compareTo("wpt")!=0)){
        	int state=parser.next();
        	if(state==XmlPullParser.START_TAG){
        		// nextText reads the element's text and leaves the parser on its end tag, so the
        		// loop goes on after that element.
        		if(parser.getName().compareTo("ele")==0)
        			alt=Float.parseFloat(parser.nextText());
    			else if(parser.getName().compareTo("time")==0){
    				// Parsed with the same UTC pattern the export writes. A value with fractional
    				// seconds, or with an offset in place of the Z, does not match and throws
    				// ParseException.
    				String s = parser.nextText();
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    				Date d = sdf.parse(s);
    				marcatiempo = d.getTime();
    			}
    			else if(parser.getName().compareTo("name")==0)
    				name=parser.nextText();
    			else if(parser.getName().compareTo("desc")==0)
    				desc=parser.nextText();
    			else if(parser.getName().compareTo("link")==0)
    				url=parser.getAttributeValue(null, "href");
    			else if(parser.getName().compareTo("hdop")==0)
    				haccuracy = Float.parseFloat(parser.nextText());
    			else if(parser.getName().compareTo("vdop")==0)
    				vaccuracy = Float.parseFloat(parser.nextText());
        		else if (parser.getName().compareTo("extensions")==0)
					while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType()!=XmlPullParser.END_TAG 
        					|| parser.getName().compareTo("extensions")!=0)){
        				// Runs until the extensions end tag, reading only author, identifier,
        				// category, address and area.
        				state = parser.next();
        				if(state==XmlPullParser.START_TAG){
	        				// The identifier text must be an integer; anything else throws
	        				// NumberFormatException, which importLandmarks wraps in an
	        				// IOException.
	        				if(parser.getName().compareTo("author") == 0 )
	        					author = parser.nextText();
	        				else if (parser.getName().compareTo("identifier") == 0)
	        					identifier = Integer.parseInt(parser.nextText());
	        				else if (parser.getName().compareTo("category") == 0)
						categories.add(parser.nextText());
	        				else if (parser.getName().compareTo("address") == 0)
	        					address = parseAddress(parser);
	        				else if (parser.getName().compareTo("area") == 0) {
	        					// The area gets coordinates built from what has been read so far.
	        					// So ele, hdop and vdop count only if they come before extensions,
	        					// as the export writes them; with ele placed after extensions, a
	        					// circle's centre has a NaN altitude.
	        					qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
							ga =  parseGeoArea(parser, qc);
	        				}
        				}
        			}
        		}
        	}
        // With an area, the landmark carries the area, and the Landmark constructor gives it the
        // area's centre as qualified coordinates. Without one, it carries the waypoint position.
        // An empty polygon or an area with no recognised shape also lands here, because
        // parseGeoArea then returns null.
        if (ga == null) {
        	qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
        	lm = new Landmark(name, desc, qc, address, 
                    identifier, null, author, url, extraInfo);
        } else {
        	lm = new Landmark(name, desc, null, address, 
        			identifier, ga, author, url, extraInfo);
        }
        // Set after construction, so the Landmark carries the parsed time, or the parse time when
        // the wpt has no time element.
        lm.setTimestamp(marcatiempo);
        clm = new CategorisedLandmark(lm);
		// Categories are copied into the CategorisedLandmark in file order; importLandmarks reads
		// them back with getCategories.
		for (int i = 0; i < categories.size(); i++){
			String s = (String) categories.get(i);
			clm.addCategory(s);
		}
        return clm;

    }
    
    /**
     * Called on an address start tag. It fills one AddressInfo from the known child elements until
     * the address end tag and leaves the parser there. Unknown children are skipped, and a
     * repeated element calls setField again with the later text.
     */
    private static AddressInfo parseAddress(KXmlParser parser) 
    throws XmlPullParserException, IOException{
    	AddressInfo address = new AddressInfo();
    	while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType()!=XmlPullParser.END_TAG || parser.getName().
        	compareTo("address")!=0) ){
    		int state = parser.next();
			if(state==XmlPullParser.START_TAG){
    			if(parser.getName().compareTo("extension")==0)
    				address.setField(AddressInfo.EXTENSION, parser.nextText());
    			else if(parser.getName().compareTo("street")==0)
    				address.setField(AddressInfo.STREET, parser.nextText());
    			else if(parser.getName().compareTo("postal_code")==0)
    				address.setField(AddressInfo.POSTAL_CODE, parser.nextText());
    			else if(parser.getName().compareTo("city")==0)
    				address.setField(AddressInfo.CITY, parser.nextText());
    			else if(parser.getName().compareTo("county")==0)
    				address.setField(AddressInfo.COUNTY, parser.nextText());
    			else if(parser.getName().compareTo("state")==0)
    				address.setField(AddressInfo.STATE, parser.nextText());
    			else if(parser.getName().compareTo("country")==0)
    				address.setField(AddressInfo.COUNTRY, parser.nextText());
    			else if(parser.getName().compareTo("country_code")==0)
    				address.setField(AddressInfo.COUNTRY_CODE, parser.nextText());
    			else if(parser.getName().compareTo("district")==0)
    				address.setField(AddressInfo.DISTRICT, parser.nextText());
    			else if(parser.getName().compareTo("building_name")==0)
    				address.setField(AddressInfo.BUILDING_NAME, parser.nextText());
    			else if(parser.getName().compareTo("building_floor")==0)
    				address.setField(AddressInfo.BUILDING_FLOOR, parser.nextText());
    			else if(parser.getName().compareTo("building_room")==0)
    				address.setField(AddressInfo.BUILDING_ROOM, parser.nextText());
    			else if(parser.getName().compareTo("building_zone")==0)
    				address.setField(AddressInfo.BUILDING_ZONE, parser.nextText());
    			else if(parser.getName().compareTo("crossing1")==0)
    				address.setField(AddressInfo.CROSSING1, parser.nextText());
    			else if(parser.getName().compareTo("crossing2")==0)
    				address.setField(AddressInfo.CROSSING2, parser.nextText());
    			else if(parser.getName().compareTo("url")==0)
    				address.setField(AddressInfo.URL, parser.nextText());
    			else if(parser.getName().compareTo("phone_number")==0)
    				address.setField(AddressInfo.PHONE_NUMBER, parser.nextText());
			}
    	}
    	// An empty address element still returns a new AddressInfo rather than null.
    	return address;
    }

    /**
     * Called on an area start tag. It walks to the area end tag and returns the last shape it
     * read, or null when no circle, rectangle or polygon appears. qc is used only as a circle's
     * centre.
     */
    private static GeographicArea parseGeoArea(KXmlParser parser, QualifiedCoordinates qc)
    throws XmlPullParserException, IOException {
    	
		GeographicArea ga = null;
    	
		while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType()!=XmlPullParser.END_TAG
				|| parser.getName().compareTo("area") != 0)) {
    		int state = parser.next();
    		if (state == XmlPullParser.START_TAG) {
	    		// A circle without a radius element leaves ga as it was.
	    		if (parser.getName().compareTo("circle") == 0)
	    			while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && 
	    			(parser.getEventType()!=XmlPullParser.END_TAG || parser.getName().compareTo("circle") != 0)) {
		    			state = parser.next();
		    			if (state == XmlPullParser.START_TAG)
		    				if (parser.getName().compareTo("radius") == 0) {
								CircleGeographicArea cga = new CircleGeographicArea(qc, Float.parseFloat(parser.nextText()));
								ga = cga;
							}
	    			} 
	    		else if (parser.getName().compareTo("rectangle") == 0) {
	    			// Rectangle corners are gathered in document order. The first two become the
	    			// rectangle, and any further ones are ignored. With fewer than two, Vector.get
	    			// throws ArrayIndexOutOfBoundsException, which importLandmarks turns into an
	    			// IOException.
	    			Vector area = new Vector();
	    			while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType() 
	    			!= XmlPullParser.END_TAG || parser.getName().compareTo("rectangle") != 0)) {
						state = parser.next();
						if (state == XmlPullParser.START_TAG)
							if (parser.getName().compareTo("coordinate") == 0) {
								// A coordinate without lat or lon gets 0 for it, and a missing alt
								// stays NaN.
								double latitude = 0;
								double longitude = 0;
								float altitude = Float.NaN;
								while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && 
								(parser.getEventType() != XmlPullParser.END_TAG || 
								parser.getName().compareTo("coordinate") != 0)) {
									state = parser.next();
									if (state == XmlPullParser.START_TAG) {
										if (parser.getName().compareTo("lat") == 0)
											latitude = Double.parseDouble(parser.nextText());
										else if (parser.getName().compareTo("lon") == 0)
											longitude = Double.parseDouble(parser.nextText());
										else if (parser.getName().compareTo("alt") == 0)
											altitude = Float.parseFloat(parser.nextText());
									}
								}
								Coordinates c = new Coordinates(latitude, longitude, altitude);
								area.add(c);
							}
	    			}
						RectangleGeographicArea rga = new RectangleGeographicArea(
								(Coordinates)area.get(0), (Coordinates)area.get(1));
						ga = rga;
	    		}
	    		else if (parser.getName().compareTo("polygon") == 0) {
		    			// Each coordinate, in document order, becomes a polygon vertex. The Vector
		    			// is then copied into the array the PolygonGeographicArea constructor
		    			// takes.
		    			Vector area = new Vector();
	    				while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && (parser.getEventType() 
		    			!= XmlPullParser.END_TAG || parser.getName().compareTo("polygon") != 0)) {
	    					state = parser.next();
							if (state == XmlPullParser.START_TAG) {
								if (parser.getName().compareTo("coordinate") == 0) {
									double latitude = 0;
									double longitude = 0;
									float altitude = Float.NaN;
									while(parser.getEventType()!=XmlPullParser.END_DOCUMENT && 
									(parser.getEventType() != XmlPullParser.END_TAG || 
									parser.getName().compareTo("coordinate") != 0)) {
										state = parser.next();
										if (state == XmlPullParser.START_TAG) {
											if (parser.getName().compareTo("lat") == 0)
												latitude = Double.parseDouble(parser.nextText());
											else if (parser.getName().compareTo("lon") == 0)
												longitude = Double.parseDouble(parser.nextText());
											else if (parser.getName().compareTo("alt") == 0)
												altitude = Float.parseFloat(parser.nextText());
										}
									}
									Coordinates c = new Coordinates(latitude, longitude, altitude);
									area.add(c);
								}
							}
						}
						Coordinates[] co = new Coordinates[area.size()];
						for(int i = 0; i < area.size(); i++)
					    	co[i] = (Coordinates)area.elementAt(i);
				    	PolygonGeographicArea pga = new PolygonGeographicArea(co);
						ga = pga;
					}
    			}
    		}
        	// The parser is left on the area end tag, which the extensions loop in parseLandmark
        	// then passes over.
        	return ga;
    }

}
