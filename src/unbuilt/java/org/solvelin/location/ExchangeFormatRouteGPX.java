/*
 * Moves routes between a LandmarkStore and GPX 1.1 XML text. importRoutes walks the stream with a
 * kXML pull parser. It hands each <wpt> found inside a <rte>/<rtept> to parseLandmark, which calls
 * parseAddress and parseGeoArea for the extensions, and then stores each landmark and a Route
 * built from them. exportRoutes and exportAllRoutes write the same layout back, putting author,
 * identifier, address fields, categories and area under <extensions> so an import can rebuild
 * them. The only shared state is the abort flag: abort() sets it, the running loop stops at its
 * next check, and the method that sees it clears it and throws InterruptedException.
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
 * This class is able to import routes in GPX format from a stream and export
 * routes in GPX format to a stream.
 * 
 */
public class ExchangeFormatRouteGPX implements ExchangeFormatHandlerRoute {

	// XML constants
	/** XML route file header */
	private static final String GPX_ROUTE_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/** XML route first tag */
	private static final String GPX_ROUTE_TAG_GPX = "<gpx version=\"1.1\" creator=\"solveLin Mobile - http://www.solvelin.gva.es\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
	/** Indentation unit */
	private static final String PAD = "  ";
	
	/** 
	 * To manage the operations to be aborted
	 */
	boolean abort = false;
	
	/**
	 * Imports all the routes registered in input to the <code>LandmarkStore</code> given.
	 *
	 * @param input stream from which the routes will be read
	 * @param lStore the <code>LandmarkStore</code> that will host the imported routes
	 * @param additionalCategory category that will be associated to the landmarks of the imported routes.
	 * @param forced <code>true</code> to add the landmarks without checking whether they already exist, <code>false</code> to abort when one already exists
	 * @return the number of routes imported
	 * @throws InterruptedException If import was aborted
	 * @throws NullPointerException if the input or the store equals null
	 */
	public int importRoutes(InputStream input,
					        LandmarkStore lStore,
					        String additionalCategory,
					        boolean forced)
					    throws SecurityException, IOException,
					    	InterruptedException, LandmarkException, NullPointerException {
		
		// Both arguments must be present before anything is read; a null additionalCategory is
		// passed on to the store as it is.
		if ((input == null) || (lStore == null))
			throw new NullPointerException("Parameter passed equals null");
		
		// Counts only routes handed to addRoute; a route dropped in the non-forced branch is not
		// counted, and the count is lost if the method throws.
		int numberOfImportedRoutes = 0;
		String name;
		String desc;
		Landmark auxLandmark;
		
		// A new parser for each call, so nothing of one parse is kept on the object for the next
		// import.
		KXmlParser parser = new KXmlParser();
		
		// Analyse the input XML to get the routes in the file
		try {
			// Both branches parse the same way and differ only in duplicate handling: the forced
			// branch adds every landmark with its identifier cleared, while the other stops the
			// import at the first landmark the store already holds.
			if (forced) {
				
				parser.setInput(input, "UTF-8");
				// In this branch abort is tested only here, so after abort() the route being read
				// is still finished and stored before the loop ends and InterruptedException is
				// thrown.
				while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && (!abort)) {
					// next() moves one event at a time, so START_TAG, TEXT and END_TAG events of
					// every element pass through this loop, and only a <rte> start does any work.
					int state = parser.next();
					// getName is asked for only on a START_TAG; elements outside <rte>, such as a
					// top-level <wpt>, are passed over.
					if ((state == KXmlParser.START_TAG) && (parser.getName().equals("rte"))) {
						// Defaults for a route without <name> or <desc>; both are reset for each
						// route, so one route's name never leaks into the next.
						name = "no_named_track";
						desc = null;
						Vector landmarks = new Vector();

						// Read until the end of the route
						while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
								&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rte") != 0))) {
							
							// The loop test calls getName only on END_TAG events, thanks to the
							// short-circuit ||, because text events have no name; it ends at the
							// first </rte> or at the end of the document.
							state = parser.next();
							if (state == KXmlParser.START_TAG) {
								// nextText reads the element's text and leaves the parser on its
								// END_TAG, so the loop test sees </name>, not </rte>, and reading
								// goes on.
								if (parser.getName().compareTo("name") == 0) {
									name = parser.nextText();
								} else if (parser.getName().compareTo("desc") == 0) {
									desc = parser.nextText();
								} else if (parser.getName().compareTo("rtept") == 0) {
	
									// Read until the end of the route point
									while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
											&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rtept") != 0))) {
	
										// This loop ends at </rtept>; several <wpt> inside one
										// <rtept> would each become a landmark of the route.
										state = parser.next();					
										// parseLandmark reads up to the matching </wpt>, so a
										// waypoint's own <name> and <desc> are consumed there and
										// never replace the route's name or description.
										if ((state == KXmlParser.START_TAG) && (parser.getName().compareTo("wpt") == 0)) {
	
											// landmark annotations
											CategorisedLandmark clm = parseLandmark(parser);
											Landmark lm = clm.getLandmark();
											String[] categories = clm.getCategories();
											// The file's identifier is that of the store that
											// exported it: the landmark is added under a new one.
											long timestamp = lm.getTimestamp();
											// The timestamp from <time> is saved before and set
											// back after the identifier change, so the landmark
											// keeps the file's time.
											lm.setIdentifier(-1);
											lm.setTimestamp(timestamp);
	
											// If you force the import
											lStore.addLandmark(lm, additionalCategory);
	
											// Get the landmark added to the LandmarkStore
											Landmark[] aux = lStore.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(),
															lm.getDescription(), lm.getAuthor(), null, null, 1, 102, 50);
	
											// Categories added if the landmark has any
											if (categories != null) {
												// The stored copy aux[0] is passed to addLandmark
												// once per category read from the file, after the
												// call with additionalCategory; the route keeps this
												// stored copy, not the parsed one.
												for (int j = 0; j < categories.length; j++)
													lStore.addLandmark(aux[0], categories[j]);
											}
	
											// Add landmark to the route's list
											landmarks.add(aux[0]);
										}
									}
								}
							}
						}
						// Add route to the store
						Landmark[] lms = new Landmark[landmarks.size()];
						// Copies the Vector into the array the Route constructor takes, in file
						// order; a <rte> with no <rtept> gives an empty array and is still stored.
						for (int i = 0; i < landmarks.size(); i++) 
							lms[i] = (Landmark) landmarks.get(i);
						
						Route auxRoute = new Route(name, desc, lms);
						lStore.addRoute(auxRoute);
						numberOfImportedRoutes++;
					}
				}
			} else {
				
				parser.setInput(input, "UTF-8");
				// Here abort can also be set below by a landmark found in the store, and it is
				// tested again before each landmark is added and before the route is stored.
				while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && (!abort)) {
					int state = parser.next();
					if ((state == KXmlParser.START_TAG) && (parser.getName().equals("rte"))) {
						name = "no_named_track";
						desc = null;
						Vector landmarks = new Vector();

						// Read until the end of the route
						while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
								&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rte") != 0))) {
							
							state = parser.next();
							if (state == KXmlParser.START_TAG) {
								if (parser.getName().compareTo("name") == 0) {
									name = parser.nextText();
								} else if (parser.getName().compareTo("desc") == 0) {
									desc = parser.nextText();
								} else if (parser.getName().compareTo("rtept") == 0) {
	
									// Read until the end of the route point
									while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
											&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rtept") != 0))) {
	
										state = parser.next();	
										// Same waypoint detection as the forced branch: anything
										// inside <rtept> other than a <wpt> start tag is skipped.
										if ((state == KXmlParser.START_TAG) && (parser.getName().compareTo("wpt") == 0)) {
	
											// landmark annotations
											CategorisedLandmark clm = parseLandmark(parser);
											// The duplicate lookup uses the identifier and author
											// that the export writes under <extensions>; a file
											// without them gives -1 and "no_author", the defaults
											// set in parseLandmark.
											Landmark lm = clm.getLandmark();
											String[] categories = clm.getCategories();
	
											// If you don't force the import
											// If the landmark doesn't already exists
											
											auxLandmark = lStore.getLandmark(lm.getIdentifier(), lm.getAuthor());
											// When a landmark already exists, the rest of the
											// current route is still read, but no more of its
											// landmarks are added and the route is not stored.
											// Then the outer loop stops and InterruptedException
											// is thrown.
											if (auxLandmark == null && !abort) {
												// Unlike the forced branch, the landmark is handed
												// to the store with the identifier from the file
												// still set.
												lStore.addLandmark(lm, additionalCategory);
												// As in the forced branch, the landmark read back
												// from the store, under the id it got there, takes
												// the categories and goes in the route.
												Landmark[] aux = lStore.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(),
														lm.getDescription(), lm.getAuthor(), null, null, 1, 102, 50);
												// Categories added if the landmark
												// has any
												if (categories != null) {
													for (int j = 0; j < categories.length; j++) {
														lStore.addLandmark(aux[0], categories[j]);
													}
												}
	
												// Add landmark to the route's list
												landmarks.add(aux[0]);
												
											} else {
												
												// The landmark already exists, so the import is aborted
												abort();
											}
										}
									}
								}
							}
						}
						// Add route to the store
						Landmark[] lms = new Landmark[landmarks.size()];
						// The array is built even after an abort, but it is only turned into a
						// Route while the flag is still clear.
						for (int i = 0; i < landmarks.size(); i++) 
							lms[i] = (Landmark) landmarks.get(i);
						
						// A route in which any landmark was found in the store is dropped;
						// landmarks of that route added before the match stay in the store.
						if (!abort) {
							Route auxRoute = new Route(name, desc, lms);
							lStore.addRoute(auxRoute);
							numberOfImportedRoutes++;
						}
					}
				}
			}
		} catch (Exception e) {
			// Every exception from parsing or from the store reaches the caller: I/O, store and
			// security errors keep their type, the others come as an IOException. Routes stored
			// before the failure stay in the store.
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof LandmarkException) throw (LandmarkException) e;
			if (e instanceof SecurityException) throw (SecurityException) e;
			// For example, a non-numeric <ele> makes Float.parseFloat throw NumberFormatException,
			// which reaches the caller as an IOException carrying that exception's toString text.
			throw new IOException(e.toString());
		}
		
		// If the operation has been aborted
		if (abort) {
			// The flag is cleared before throwing so the same object can run another import or
			// export afterwards.
			abort = false;
			throw new InterruptedException("Abort!!");
		} else return numberOfImportedRoutes;
	}
	
	/**
	 * Exports the routes of the array passed to the <code>OutputStream</code> given.
	 *
	 * @param routes array with the routes to export
	 * @param category this category will be exported as well
	 * @param output stream to export to
	 * @throws IOException If the data can not be written to the stream
	 * @throws InterruptedException If export was aborted
	 * @throws NullPointerException If any of the parameters equals null 
	 * @throws IllegalArgumentException If the <code>Route[]</code> passed as 1st parameter is empty.
	 */
	public void exportRoutes(Route[] routes,
						   String category,
						   OutputStream output)
					throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
		
		// category may be null or empty; it is then not written for any landmark.
		if ((routes == null) || (output == null)) {
			throw new NullPointerException("Argument passed equals null.");
		}
		
		// An empty array is rejected instead of being written as a <gpx> element with no routes.
		if (routes.length == 0) {
			throw new IllegalArgumentException("Empty array passed.");
		}	
			
		// Write XML header
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		int i = 0, j;
		
		// Header and root element go out before the loop and </gpx> after it, even when aborted,
		// so an aborted export still ends with well-formed XML holding the routes written so far.
		bw.write(ExchangeFormatRouteGPX.GPX_ROUTE_HEADER + '\n');
		bw.write(ExchangeFormatRouteGPX.GPX_ROUTE_TAG_GPX + '\n');
		
			// abort is tested before each route and each landmark, so on abort the current
			// landmark and route are closed off before the loops end.
			for (j=0; (!abort) && (j < routes.length); j++) {
				
				Route route = routes[j];
				bw.write(PAD + "<rte>" + '\n');
				
				bw.write(PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(route.getName()) + "</name>" + '\n');
				// A description equal to the text "null" is treated like a missing one and left
				// out; the same test is used for the other optional text fields below.
				if ((route.getDescription() != null) && (route.getDescription().compareTo("null") != 0))
					bw.write(PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(route.getDescription()) + "</desc>" + '\n');
				
				// getGeometry gives the route's landmarks in order; each becomes one <rtept>
				// holding one <wpt>, the shape importRoutes reads.
				Landmark[] landmarks = route.getGeometry();
				for (i=0; (!abort) && (i < landmarks.length); i++) {
				
					Landmark lm = landmarks[i];
					
					AddressInfo aI = lm.getAddressInfo();
					GeographicArea area = lm.getGeographicArea();
					// The point written in the lat and lon attributes comes from the qualified
					// coordinates, while the area below is written on its own under <extensions>.
					QualifiedCoordinates qc = lm.getQualifiedCoordinates();				
					
					// Start <wpt> tag of Landmark
					bw.write(PAD + PAD + "<rtept>" + '\n');
					// lat and lon are written with Java's default double text, which
					// Double.parseDouble in parseLandmark reads back unchanged.
					bw.write(PAD + PAD + PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">" + '\n');
						// NaN means no value, so <ele>, <hdop> and <vdop> are left out for it;
						// parseLandmark starts each of them at NaN, so a missing value is still
						// missing after import.
						if (!Float.isNaN(qc.getAltitude()))
							bw.write(PAD + PAD + PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>" + '\n');
					
						// The time is written in UTC, as the 'Z' says, and parseLandmark reads it so.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						// Seconds are kept and milliseconds dropped, so a timestamp read back
						// after import can be up to 999 ms earlier than the one exported.
						Date d = new Date(lm.getTimestamp());
						bw.write(PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>" + '\n');
							
						// Text values pass through ExchangeFormatLandmarkGPX.escapeXml before
						// being placed in elements or attributes; numbers are written as they are.
						bw.write(PAD + PAD + PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getName()) + "</name>" + '\n');
						if ((lm.getDescription() != null) && (lm.getDescription().compareTo("null") != 0))
							bw.write(PAD + PAD + PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getDescription()) + "</desc>" + '\n');
						if ((lm.getURL() != null) && (lm.getURL().compareTo("null") != 0))
							bw.write(PAD + PAD + PAD + PAD + "<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(lm.getURL()) + "\"/>" + '\n');
						
						if (!Float.isNaN(qc.getHorizontalAccuracy()))
							bw.write(PAD + PAD + PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>" + '\n');
						if (!Float.isNaN(qc.getVerticalAccuracy()))
							bw.write(PAD + PAD + PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>" + '\n');
					
						// The extensions block carries the fields GPX has no element for;
						// parseLandmark reads back author, identifier, category, address and area
						// from it.
						bw.write(PAD + PAD + PAD + PAD + "<extensions>" + '\n');
							// An author that is null or "null" is left out; the import then falls
							// back to "no_author".
							if ((lm.getAuthor() != null) && (lm.getAuthor().compareTo("null") != 0))
								bw.write(PAD + PAD + PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getAuthor()) + "</author>" + '\n');
							// The identifier is what a non-forced import checks, with the author.
							bw.write(PAD + PAD + PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>" + '\n');
							
							// Each of the address fields 1 to 17 has its own element name, and
							// parseAddress maps the same names back to the same numbers, so a
							// change on one side needs the same change on the other.
							if (aI != null) {
								bw.write(PAD + PAD + PAD + PAD + PAD + "<address>" + '\n');
								
									if ((aI.getField(1) != null) && (aI.getField(1).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<extension>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(1)) + "</extension>" + '\n');
									if ((aI.getField(2) != null) && (aI.getField(2).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<street>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(2)) + "</street>" + '\n');
									if ((aI.getField(3) != null) && (aI.getField(3).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<postal_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(3)) + "</postal_code>" + '\n');
									if ((aI.getField(4) != null) && (aI.getField(4).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<city>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(4)) + "</city>" + '\n');
									if ((aI.getField(5) != null) && (aI.getField(5).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<county>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(5)) + "</county>" + '\n');
									if ((aI.getField(6) != null) && (aI.getField(6).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<state>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(6)) + "</state>" + '\n');
									if ((aI.getField(7) != null) && (aI.getField(7).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<country>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(7)) + "</country>" + '\n');
									if ((aI.getField(8) != null) && (aI.getField(8).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<country_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(8)) + "</country_code>" + '\n');
									if ((aI.getField(9) != null) && (aI.getField(9).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<district>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(9)) + "</district>" + '\n');
									if ((aI.getField(10) != null) && (aI.getField(10).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_name>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(10)) + "</building_name>" + '\n');
									if ((aI.getField(11) != null) && (aI.getField(11).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_floor>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(11)) + "</building_floor>" + '\n');
									if ((aI.getField(12) != null) && (aI.getField(12).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_room>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(12)) + "</building_room>" + '\n');
									if ((aI.getField(13) != null) && (aI.getField(13).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_zone>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(13)) + "</building_zone>" + '\n');
									if ((aI.getField(14) != null) && (aI.getField(14).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<crossing1>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(14)) + "</crossing1>" + '\n');
									if ((aI.getField(15) != null) && (aI.getField(15).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<crossing2>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(15)) + "</crossing2>" + '\n');
									if ((aI.getField(16) != null) && (aI.getField(16).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<url>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(16)) + "</url>" + '\n');
									if ((aI.getField(17) != null) && (aI.getField(17).compareTo("null") != 0))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<phone_number>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(17)) + "</phone_number>" + '\n');
								
								bw.write(PAD + PAD + PAD + PAD + PAD + "</address>" + '\n');
							}
							
							// Categories
							if ((category != null) && (category.length() != 0))
								bw.write(PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + '\n');
							
							// <area> is always written; for a polygon with no points it stays
							// empty, parseGeoArea then returns null, and the import builds a point
							// landmark from lat and lon.
							bw.write(PAD + PAD + PAD + PAD + PAD + "<area>" + '\n');
							
							// A rectangle is written as the first two coordinates from
							// getCoordinates, which parseGeoArea reads back in the same order.
							if (area instanceof RectangleGeographicArea) {
								RectangleGeographicArea rga = (RectangleGeographicArea)area;
								Coordinates c[] = rga.getCoordinates();
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<rectangle>" + '\n');
									// First coordinate
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>"+ '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + '\n');
										if (!Float.isNaN(c[0].getAltitude()))
											bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>"+ '\n');
									// Second coordinate
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + '\n');
										if (!Float.isNaN(c[1].getAltitude()))
											bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + '\n');
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</rectangle>" + '\n');
							} else if (area instanceof CircleGeographicArea) {
								// Only the radius is written; on import the circle is centred on
								// the waypoint's own lat, lon and elevation.
								CircleGeographicArea cga = (CircleGeographicArea)area;
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<circle>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + '\n');
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</circle>" + '\n');
							} else if (area instanceof PolygonGeographicArea) {
								// Area kinds other than these three, and a null area, fall to the
								// final else and end the export with IOException after part of the
								// document has been written.
								PolygonGeographicArea pga = (PolygonGeographicArea)area;
								Coordinates c[] = pga.getCoordinates();
								if (c.length > 0) {
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<polygon>" + '\n');
									for (int k=0; k < c.length; k++) {
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + '\n');
											bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[k].getLatitude() + "</lat>" + '\n');
											bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[k].getLongitude() + "</lon>" + '\n');
											if (!Float.isNaN(c[k].getAltitude()))
												bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[k].getAltitude() + "</alt>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + '\n');
									}
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</polygon>" + '\n');
								}
							} else
								throw new IOException("IOError");
						
							bw.write(PAD + PAD + PAD + PAD + PAD + "</area>" + '\n');
						bw.write(PAD + PAD + PAD + PAD + "</extensions>" + '\n');
					bw.write(PAD + PAD + PAD + "</wpt>" + '\n');
					// End landmark's <wpt> tag
					bw.write(PAD + PAD + "</rtept>" + '\n');
				}				
				bw.write(PAD + "</rte>" + '\n');
			}
		
		bw.write("</gpx>" + '\n');
		// Closing the writer also closes the OutputStream passed in, so the caller cannot write
		// more to it afterwards.
		bw.close();
		
		// If the operation has been aborted
		if (abort) {
			abort = false;
			throw new InterruptedException("Abort!!");
		}
	}
	
	/**
	 * Exports all the <code>Route</code> present on <code>LandmarkStore</code> to the <code>OutputStream</code> given.
	 *
	 * @param route_store store holding the routes to export
	 * @param category extra category written for every landmark
	 * @param output stream to export to
	 * @throws IOException If the data can not be written to the stream
	 * @throws NullPointerException if the output equals null
	 * @throws InterruptedException if export was aborted
	 */
	public void exportAllRoutes(LandmarkStore route_store,
			                    String category,
			                    OutputStream output) throws IOException, InterruptedException, NullPointerException {

		// Only output is checked; route_store is used without a check, and the header is written
		// before it is first read.
		if (output == null)
			throw new NullPointerException("Output passed equals null.");
		
		// Write XML header
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		int j,i;
		
		bw.write(ExchangeFormatRouteGPX.GPX_ROUTE_HEADER + '\n');
		bw.write(ExchangeFormatRouteGPX.GPX_ROUTE_TAG_GPX + '\n');
		
		// Routes are listed by name and each is fetched again with getRoute, so the output order
		// follows getRoutesNames.
		Vector route_names = route_store.getRoutesNames();
		
		// As in exportRoutes, abort is tested before each route and each landmark, and the open
		// elements are still closed afterwards.
		for (j=0; !abort && j < route_names.size(); j++) {
			
			Route route = route_store.getRoute((String)route_names.get(j));
			bw.write(PAD + "<rte>" + '\n');
			
			bw.write(PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(route.getName()) + "</name>" + '\n');
			if ((route.getDescription() != null) && (route.getDescription().compareTo("null") != 0))
				bw.write(PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(route.getDescription()) + "</desc>" + '\n');
			
			Landmark[] landmarks = route.getGeometry();
			for (i=0; !abort && i < landmarks.length; i++) {
			
				Landmark lm = landmarks[i];
				// Unlike exportRoutes, each landmark also gets the categories the store holds for
				// it, which the import gives back through the <category> elements.
				Enumeration categories = route_store.getCategoriesOfLandmark(lm);
				
				AddressInfo aI = lm.getAddressInfo();
				GeographicArea area = lm.getGeographicArea();
				QualifiedCoordinates qc = lm.getQualifiedCoordinates();				
				
				// Start <wpt> tag of Landmark
				bw.write(PAD + PAD + "<rtept>" + '\n');
				// The waypoint layout from here on matches exportRoutes, apart from the
				// categories; both must change together or the two exports will differ for the
				// same landmark.
				bw.write(PAD + PAD + PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">" + '\n');
					if (!Float.isNaN(qc.getAltitude()))
						bw.write(PAD + PAD + PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>" + '\n');
				
					// The time is written in UTC, as the 'Z' says, and parseLandmark reads it so.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d = new Date(lm.getTimestamp());
					bw.write(PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>" + '\n');
						
					bw.write(PAD + PAD + PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getName()) + "</name>" + '\n');
					if ((lm.getDescription() != null) && (lm.getDescription().compareTo("null") != 0))
						bw.write(PAD + PAD + PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getDescription()) + "</desc>" + '\n');
					if ((lm.getURL() != null) && (lm.getURL().compareTo("null") != 0))
						bw.write(PAD + PAD + PAD + PAD + "<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(lm.getURL()) + "\"/>" + '\n');
					
					if (!Float.isNaN(qc.getHorizontalAccuracy()))
						bw.write(PAD + PAD + PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>" + '\n');
					if (!Float.isNaN(qc.getVerticalAccuracy()))
						bw.write(PAD + PAD + PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>" + '\n');
				
					bw.write(PAD + PAD + PAD + PAD + "<extensions>" + '\n');
						if ((lm.getAuthor() != null) && (lm.getAuthor().compareTo("null") != 0))
							bw.write(PAD + PAD + PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(lm.getAuthor()) + "</author>" + '\n');
						// The identifier is written even when it is -1, so every exported waypoint
						// carries one.
						bw.write(PAD + PAD + PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>" + '\n');
						
						if (aI != null) {
							bw.write(PAD + PAD + PAD + PAD + PAD + "<address>" + '\n');
							
								if ((aI.getField(1) != null) && (aI.getField(1).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<extension>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(1)) + "</extension>" + '\n');
								if ((aI.getField(2) != null) && (aI.getField(2).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<street>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(2)) + "</street>" + '\n');
								if ((aI.getField(3) != null) && (aI.getField(3).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<postal_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(3)) + "</postal_code>" + '\n');
								if ((aI.getField(4) != null) && (aI.getField(4).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<city>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(4)) + "</city>" + '\n');
								if ((aI.getField(5) != null) && (aI.getField(5).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<county>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(5)) + "</county>" + '\n');
								if ((aI.getField(6) != null) && (aI.getField(6).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<state>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(6)) + "</state>" + '\n');
								if ((aI.getField(7) != null) && (aI.getField(7).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<country>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(7)) + "</country>" + '\n');
								if ((aI.getField(8) != null) && (aI.getField(8).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<country_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(8)) + "</country_code>" + '\n');
								if ((aI.getField(9) != null) && (aI.getField(9).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<district>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(9)) + "</district>" + '\n');
								if ((aI.getField(10) != null) && (aI.getField(10).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_name>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(10)) + "</building_name>" + '\n');
								if ((aI.getField(11) != null) && (aI.getField(11).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_floor>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(11)) + "</building_floor>" + '\n');
								if ((aI.getField(12) != null) && (aI.getField(12).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_room>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(12)) + "</building_room>" + '\n');
								if ((aI.getField(13) != null) && (aI.getField(13).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<building_zone>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(13)) + "</building_zone>" + '\n');
								if ((aI.getField(14) != null) && (aI.getField(14).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<crossing1>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(14)) + "</crossing1>" + '\n');
								if ((aI.getField(15) != null) && (aI.getField(15).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<crossing2>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(15)) + "</crossing2>" + '\n');
								if ((aI.getField(16) != null) && (aI.getField(16).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<url>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(16)) + "</url>" + '\n');
								if ((aI.getField(17) != null) && (aI.getField(17).compareTo("null") != 0))
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<phone_number>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(17)) + "</phone_number>" + '\n');
							
							bw.write(PAD + PAD + PAD + PAD + PAD + "</address>" + '\n');
						}
						
						// Write categories
						// Loop through all categories
						while (categories.hasMoreElements()) {
							String cat = (String) categories.nextElement();
							// One <category> element for each category, in the order the
							// enumeration gives them, followed by the extra category if one was
							// passed.
							bw.write(PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(cat) + "</category>" + '\n');
						}		
						
						// Extra category
						if ((category != null) && (category.length() != 0))
							bw.write(PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + '\n');
						
						bw.write(PAD + PAD + PAD + PAD + PAD + "<area>" + '\n');
						
						if (area instanceof RectangleGeographicArea) {
							RectangleGeographicArea rga = (RectangleGeographicArea)area;
							Coordinates c[] = rga.getCoordinates();
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<rectangle>" + '\n');
								// First coordinate
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>"+ '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + '\n');
									if (!Float.isNaN(c[0].getAltitude()))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + '\n');
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>"+ '\n');
								// Second coordinate
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + '\n');
									if (!Float.isNaN(c[1].getAltitude()))
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + '\n');
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + '\n');
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</rectangle>" + '\n');
						} else if (area instanceof CircleGeographicArea) {
							CircleGeographicArea cga = (CircleGeographicArea)area;
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<circle>" + '\n');
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + '\n');
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</circle>" + '\n');
						} else if (area instanceof PolygonGeographicArea) {
							PolygonGeographicArea pga = (PolygonGeographicArea)area;
							Coordinates c[] = pga.getCoordinates();
							if (c.length > 0) {
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<polygon>" + '\n');
								for (int k=0; k < c.length; k++) {
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[k].getLatitude() + "</lat>" + '\n');
										bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[k].getLongitude() + "</lon>" + '\n');
										if (!Float.isNaN(c[k].getAltitude()))
											bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[k].getAltitude() + "</alt>" + '\n');
									bw.write(PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + '\n');
								}
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "</polygon>" + '\n');
							}
						} else
							throw new IOException("IOError");
					
						bw.write(PAD + PAD + PAD + PAD + PAD + "</area>" + '\n');
					bw.write(PAD + PAD + PAD + PAD + "</extensions>" + '\n');
				bw.write(PAD + PAD + PAD + "</wpt>" + '\n');
				// End landmark's <wpt> tag
				bw.write(PAD + PAD + "</rtept>" + '\n');
			}				
			bw.write(PAD + "</rte>" + '\n');
		}
		
		bw.write("</gpx>" + '\n');
		bw.close();
		
		// If the operation has been aborted
		if (abort) {
			abort = false;
			throw new InterruptedException("Abort!!");
		}	
	}

	/**
	 * Allows the running export or import process to be aborted.
	 */
	public void abort() {
		// The running import or export stops at its next check and throws InterruptedException,
		// which clears the flag.
		abort = true;
	}

	
	// Auxiliary functions	
	private static CategorisedLandmark parseLandmark(KXmlParser parser) throws XmlPullParserException, IOException, ParseException {
		// Called with the parser on a <wpt> START_TAG; it reads to the matching </wpt> and returns
		// the landmark with the categories listed in its extensions, passing over elements it does
		// not know.
		Landmark lm = null;
		CategorisedLandmark clm = null;
		
		QualifiedCoordinates qc = null;
		GeographicArea ga = null;
		
		// lat and lon come from attributes; a missing one makes Double.parseDouble throw
		// NullPointerException and bad text throws NumberFormatException, and importRoutes reports
		// both as IOException.
		double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
		double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
		// NaN marks altitude and accuracies as unknown until <ele>, <hdop> or <vdop> supplies
		// them.
		float alt = Float.NaN;
		float haccuracy = Float.NaN;
		float vaccuracy = Float.NaN;
		// Defaults for a waypoint without <name>, <desc>, <link> or <author>.
		String name = "no_named";
		String desc = null;
		String url = null;
		String extraInfo = null;
		AddressInfo address = null;
		String author = "no_author";
		// Stays -1 when the file has no <identifier>, which is also the value the forced import
		// sets.
		int identifier = -1;
		long marcatiempo;
		// Without a <time> element the landmark gets the time of parsing.
		Date utilDate = new Date();
		marcatiempo = utilDate.getTime();
		Vector categories = new Vector();
		
		// Read until the end of the waypoint
		while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
				&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("wpt") != 0))) {
			
			// Each start tag is matched by name; nextText moves to the element's end tag, so its
			// text is never seen again by this loop.
			int state = parser.next();
			if (state == KXmlParser.START_TAG) {
				if (parser.getName().compareTo("ele") == 0) {
					alt = Float.parseFloat(parser.nextText()); 
					
				} else if (parser.getName().compareTo("time") == 0) {					
					String s = parser.nextText();
					// The text is read as UTC, as the 'Z' says, which is also how the export
					// writes it.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d = sdf.parse(s);
					marcatiempo = d.getTime();
					
				} else if (parser.getName().compareTo("name") == 0) {
					name = parser.nextText();
					
				} else if (parser.getName().compareTo("desc") == 0) {
					desc = parser.nextText();
					
				} else if (parser.getName().compareTo("link") == 0) {
					// Only the href attribute is read; the parser stays on the start tag, and the
					// loop moves past </link> on its next calls.
					url = parser.getAttributeValue(null, "href");
					
				} else if (parser.getName().compareTo("hdop") == 0) {
					haccuracy = Float.parseFloat(parser.nextText()); 
					
				} else if (parser.getName().compareTo("vdop") == 0) {
					vaccuracy = Float.parseFloat(parser.nextText());
					
				} else if (parser.getName().compareTo("extensions") == 0) {
					// Reads up to </extensions>; children without a matching name are skipped.
					while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
							&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("extensions") != 0))) {
						
						state = parser.next();
						if (state == KXmlParser.START_TAG)
							if (parser.getName().compareTo("author") == 0) {
								author = parser.nextText();
								
							} else if (parser.getName().compareTo("identifier") == 0) {
								// Integer.parseInt is used, so an identifier that is not a number,
								// or lies outside int range, throws NumberFormatException.
								identifier = Integer.parseInt(parser.nextText());
								
							} else if (parser.getName().compareTo("category") == 0) {
								// Every <category> is kept, in file order.
								categories.add(parser.nextText());
						
							} else if (parser.getName().compareTo("address") == 0) {						
								address = parseAddress(parser);
							
							} else if (parser.getName().compareTo("area") == 0) {								
								// The coordinates are built at <area> from the values read so far;
								// the export writes <ele>, <hdop> and <vdop> before <extensions>,
								// so they are set by then, but values that come later in a file
								// are left out of them.
								qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
								ga = parseGeoArea(parser, qc);
							}
					}
				} 
			}		
		}
		
		// With an area the landmark gets only the area and no coordinates of its own; without one
		// it gets a point from lat, lon and the values read.
		if (ga == null) {
			qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
			lm = new Landmark(name, desc, qc, address, identifier, null, author, url, extraInfo);
		}
		else 
			lm = new Landmark(name, desc, null, address, identifier, ga, author, url, extraInfo);
		// The timestamp is set after construction, from <time> or from the time of parsing.
		lm.setTimestamp(marcatiempo);
		
		// The categories are added in file order to a wrapper around the landmark, which
		// importRoutes takes apart again.
		clm = new CategorisedLandmark(lm);
		for (int i=0; i < categories.size(); i++) {
			clm.addCategory((String)categories.get(i));
		}
			
		return clm;
	}
	
	private static AddressInfo parseAddress(KXmlParser parser) throws XmlPullParserException, IOException {
		// Reads from the <address> start tag to its end tag, storing each known child's text under
		// the field number the export uses for it; unknown children are skipped, and an empty
		// <address> returns the AddressInfo as its constructor made it.
		AddressInfo address = new AddressInfo();
		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && 
				((parser.getEventType() != XmlPullParser.END_TAG || (parser.getName().compareTo("address") != 0)))) {
			
			int state = parser.next();
			if (state == KXmlParser.START_TAG) {
				if (parser.getName().compareTo("extension") == 0) {
					address.setField(1, parser.nextText());
					
				} else if (parser.getName().compareTo("street") == 0) {
					address.setField(2, parser.nextText());
					
				} else if (parser.getName().compareTo("postal_code") == 0) {
					address.setField(3, parser.nextText());
					
				} else if (parser.getName().compareTo("city") == 0) {
					address.setField(4, parser.nextText());
					
				} else if (parser.getName().compareTo("county") == 0) {
					address.setField(5, parser.nextText());
					
				} else if (parser.getName().compareTo("state") == 0) {
					address.setField(6, parser.nextText());
					
				} else if (parser.getName().compareTo("country") == 0) {
					address.setField(7, parser.nextText());
					
				} else if (parser.getName().compareTo("country_code") == 0) {
					address.setField(8, parser.nextText());
					
				} else if (parser.getName().compareTo("district") == 0) {
					address.setField(9, parser.nextText());
					
				} else if (parser.getName().compareTo("building_name") == 0) {
					address.setField(10, parser.nextText());
					
				} else if (parser.getName().compareTo("building_floor") == 0) {
					address.setField(11, parser.nextText());
					
				} else if (parser.getName().compareTo("building_room") == 0) {
					address.setField(12, parser.nextText());
					
				} else if (parser.getName().compareTo("building_zone") == 0) {
					address.setField(13, parser.nextText());
					
				} else if (parser.getName().compareTo("crossing1") == 0) {
					address.setField(14, parser.nextText());
					
				} else if (parser.getName().compareTo("crossing2") == 0) {
					address.setField(15, parser.nextText());
					
				} else if (parser.getName().compareTo("url") == 0) {
					address.setField(16, parser.nextText());
					
				} else if (parser.getName().compareTo("phone_number") == 0) {
					address.setField(17, parser.nextText());					
				} 
			}		
		}
		return address;
	}
	
	private static GeographicArea parseGeoArea(KXmlParser parser, QualifiedCoordinates qc) throws XmlPullParserException, IOException {
		// Reads from <area> to </area> and returns the circle, rectangle or polygon found, or null
		// if there is none; if several are present, the last one read is returned.
		GeographicArea ga = null;
		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && ((parser.getEventType() != XmlPullParser.END_TAG || (parser.getName().compareTo("area") != 0)))) {
			
			int state = parser.next();
			if (state == KXmlParser.START_TAG) {
				if (parser.getName().compareTo("circle") == 0) {
					while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
							&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("circle") != 0))) {
						
						state = parser.next();						
						if (state == KXmlParser.START_TAG) {
							if (parser.getName().compareTo("radius") == 0) {
								// The circle is centred on qc, the waypoint's own coordinates,
								// with the radius taken from <radius>.
								CircleGeographicArea cga = new CircleGeographicArea(qc, Float.parseFloat(parser.nextText()));
								ga = cga;
							}
						}
					}
					
				} else if (parser.getName().compareTo("rectangle") == 0) {
					Vector area = new Vector();
					while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
							&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rectangle") != 0))) {
						
						state = parser.next();
						if (state == KXmlParser.START_TAG) {					
							if (parser.getName().compareTo("coordinate") == 0) {
								// A <coordinate> without <lat> or <lon> gets 0.0 for it; a missing
								// <alt> stays NaN.
								double lati = 0.0, longi = 0.0;
								float alti = Float.NaN;
								while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
										&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("coordinate") != 0))) {
									
									state = parser.next();						
									if (state == KXmlParser.START_TAG) {
										if (parser.getName().compareTo("lat") == 0) {
											lati = Double.parseDouble(parser.nextText());
											
										} else if (parser.getName().compareTo("lon") == 0) {
											longi = Double.parseDouble(parser.nextText());
											
										} else if (parser.getName().compareTo("alt") == 0) {
											alti = Float.parseFloat(parser.nextText());
										}
									}
								}
								Coordinates c = new Coordinates(lati, longi, alti);
								area.add(c);
							}
						}
					}
					// Only the first two coordinates are used; with fewer than two, Vector.get
					// throws ArrayIndexOutOfBoundsException, which importRoutes reports as
					// IOException.
					RectangleGeographicArea rga = new RectangleGeographicArea((Coordinates)area.get(0), (Coordinates)area.get(1));
					ga = rga;
					
				} else if (parser.getName().compareTo("polygon") == 0) {

					Vector area = new Vector();
					while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
							&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("polygon") != 0))) {
						
						state = parser.next();
						if (state == KXmlParser.START_TAG) {					
							if (parser.getName().compareTo("coordinate") == 0) {
								double lati = 0.0, longi = 0.0;
								float alti = Float.NaN;
								while ((parser.getEventType() != KXmlParser.END_DOCUMENT)
										&& ((parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("coordinate") != 0))) {
									
									state = parser.next();						
									if (state == KXmlParser.START_TAG) {
										if (parser.getName().compareTo("lat") == 0) {
											lati = Double.parseDouble(parser.nextText());
											
										} else if (parser.getName().compareTo("lon") == 0) {
											longi = Double.parseDouble(parser.nextText());
											
										} else if (parser.getName().compareTo("alt") == 0) {
											alti = Float.parseFloat(parser.nextText());
										}
									}
								}
								Coordinates c = new Coordinates(lati, longi, alti);
								area.add(c);
							}
						}
					}
					// The polygon keeps every coordinate in file order; an empty <polygon> gives a
					// zero-length array.
					Coordinates co[] = new Coordinates[area.size()];
					for (int i=0; i < area.size(); i++)
						co[i] = (Coordinates)area.get(i);
					PolygonGeographicArea pga = new PolygonGeographicArea(co);
					ga = pga;
				} 
			}		
		}
		
		return ga;
	}
}
