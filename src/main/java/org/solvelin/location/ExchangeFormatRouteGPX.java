/*
 * Converts routes between a LandmarkStore and GPX 1.1 text. importRoutes pulls events from a
 * KXmlParser and, for each rte, gathers its name, its description and the wpt elements nested in
 * rtept. parseLandmark, parseAddress and parseGeoArea each consume the parser up to their own
 * element's end tag, so every caller resumes just past the element it handed over. Each parsed
 * landmark is stored, fetched back from the store and then linked into a Route. exportRoutes and
 * exportAllRoutes write the same layout by hand, so the extension elements they emit are the ones
 * the parse methods read back. The only shared state is the abort flag: the import and export
 * loops poll it, and they clear it when they throw InterruptedException.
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
 * Reads and writes routes as GPX 1.1. Landmark data that has no GPX element goes inside
 * <extensions>. After abort() the running import or export on this instance stops and throws
 * InterruptedException, which clears the flag.
 */
public class ExchangeFormatRouteGPX implements ExchangeFormatHandlerRoute{	
   
	/**	 
	* Flag that indicates if it's necessary to abandon the process 
	*/	
	volatile boolean abort = false;

	/*
	 * solveLin Mobile - gpx schema v1.1
	 */
	private static final String GPX_ROUTE_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Opening root element that both export methods write right after the header. Its default
	 * namespace covers every unprefixed element, including those inside extensions. The import
	 * matches element names only and never reads this element or its attributes.
	 */
	private static final String GPX_ROUTE_TAG_GPX = "<gpx " +
			"version=\"1.1\" " +
			"creator=\"solveLin Mobile - http://www.project.example\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xmlns=\"http://www.topografix.com/GPX/1/1\" " +
			"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
	/**
	 * One indentation step, and each nesting level adds one more, so a lat inside
	 * rectangle/coordinate sits eight steps deep. Indentation is cosmetic: the import loops react
	 * only to start and end tags and skip whitespace text events.
	 */
	private static final String PAD = "  ";

/**	
	 * Import. 
	 * 
	 * Import routes that are stored in a GPX document 
	 * 
	 * @param in		
	 * 		- InputStream that contains the XML to import
	 * 
	 * @param layer
	 * 		- LandmarkStore where the routes and their 
	 * 		landmarks are to be imported
	 * 
	 * @param category
	 * 		- category added to every imported landmark
	 * 
	 * @param replace				
	 * 		- if true, landmarks are added without checking if they 
	 * 		already exist; otherwise the import is aborted when one exists
	 * 
	 * @return int
	 * 		return the number of routes imported
	 * 
	 * @throws InterruptedException 
	 * 		if the implementing method is stopped before it can complete
	 *
	 * @throws NullPointerException 
	 * 		if the parameter 'in' or 'layer' equals null
	 * */
	public int importRoutes(InputStream in, LandmarkStore layer, String category, boolean replace) 
	throws SecurityException, IOException, InterruptedException, LandmarkException, NullPointerException{
		
		// Checked before the try block, so a null argument fails with this exception rather than
		// being wrapped into an IOException by the catch below.
		if(in == null || layer == null)
			throw new NullPointerException("Parameter passed equals null");
		// Counts only routes passed to addRoute. After an abort the count is discarded and
		// InterruptedException is thrown instead.
		int routesImported = 0;
		// A new parser for each call, so concurrent calls on one instance share only the abort
		// flag.
		KXmlParser parser = new KXmlParser();	
		try	
		{		
			
				// With replace, every wpt is stored unconditionally. A landmark already in the
				// store, or one that occurs in two routes of the file, is added again each time it
				// is met.
				if(replace){
					// The input encoding is fixed to UTF-8, matching what both export methods
					// write.
					parser.setInput(in, "UTF-8");
					// In this branch abort is tested only here, between top-level events. A route
					// already being read runs to its end tag and is stored before the loop stops.
					while(parser.getEventType() != XmlPullParser.END_DOCUMENT && !this.abort){
						// next() runs before the tag test, so the first event examined is the one
						// after the document start. Any element other than rte, such as gpx itself
						// or a top-level wpt, is stepped through without effect.
						int tag = parser.next();
						if(tag == XmlPullParser.START_TAG && parser.getName().equals("rte")){
							// These defaults stay when the rte has no name or desc child. desc
							// stays null, which the export methods treat as absent.
							String nombre = "no_named_track";			
							String desc = null;
							// Holds the stored landmarks in document order; they become the route
							// geometry.
							Vector p_name = new Vector();
							// Reads until the rte end tag. A name or desc start tag seen here is
							// taken as the route's own, because those inside a wpt are consumed by
							// parseLandmark first and never reach this test.
							while(parser.getEventType() != XmlPullParser.END_DOCUMENT && 
										(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rte")!=0)){
								int event = parser.next();
								if(event == XmlPullParser.START_TAG){
									// nextText leaves the parser on the end tag of name or desc,
									// so the loop test sees that tag rather than the end of rte.
									if(parser.getName().compareTo("name") == 0)
										nombre = parser.nextText();
									else if(parser.getName().compareTo("desc") == 0)
										desc = parser.nextText();
									else if(parser.getName().compareTo("rtept") == 0){									
										// Scans one rtept. Every wpt inside it becomes a point, so
										// an rtept holding two wpt adds two points in order.
										while(parser.getEventType() != XmlPullParser.END_DOCUMENT && 
												(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rtept")!=0)){
											int event2 = parser.next();
											if(event2 == XmlPullParser.START_TAG && parser.getName().compareTo("wpt") == 0){
												// parseLandmark returns with the parser on the wpt
												// end tag, and the enclosing loop steps past it.
												CategorisedLandmark clm = this.parseLandmark(parser);
												Landmark lm = clm.getLandmark();
												String[] categories = clm.getCategories();
												// The landmark is stored under the category argument
												// first. Categories read from the file's extensions
												// are attached afterwards to the fetched copy.
												layer.addLandmark(lm, category);
												// Queries the store with the landmark's own area,
												// address, name, description and author to get back
												// the stored instance, and takes aux[0] as that
												// instance. If several stored landmarks match, the
												// order the store returns them in decides which one
												// is used.
												Landmark[] aux = layer.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), 
														lm.getDescription(), lm.getAuthor(), null, null, 1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);
												// Each file category is attached by a separate
												// addLandmark call on the stored instance with that
												// category.
												if(categories != null)															
													for(int aux1 = 0; aux1 < categories.length; aux1++)
														layer.addLandmark(aux[0], categories[aux1]);		
												// The fetched instance goes into the route instead
												// of lm, so the route refers to the landmark as the
												// store holds it.
												p_name.add(aux[0]);
											}
										}
									}
								}
								
							}
								// Copies the Vector into the array that Route takes. A route with
								// no wpt yields an empty array and is still stored.
								Landmark[] points = new Landmark[p_name.size()];
								for(int aux = 0; aux < p_name.size(); aux++){
									points[aux] = (Landmark)p_name.get(aux);
								}
								Route auxRoute = new Route(nombre, desc,points);
								layer.addRoute(auxRoute);
								routesImported++;
						}
					}
				} 
				else
				{						//No se quiere sobreescribir			
					// Uses the same UTF-8 input as the replace branch. This branch differs in how
					// each wpt is matched against the store and in dropping the route after an
					// abort.
					parser.setInput(in, "UTF-8");
					// Landmarks this import stores, which later points of its routes may share
					Vector added = new Vector();
					// A duplicate landmark calls abort(). The current route is still read, but no
					// more of its points are added and the route is not stored. The loop then ends,
					// and InterruptedException takes the place of the returned count.
					while(parser.getEventType() != XmlPullParser.END_DOCUMENT && !this.abort){
						int tag = parser.next();
						if(tag == XmlPullParser.START_TAG && parser.getName().equals("rte")){
							// Same defaults as in the replace branch.
							String nombre = "no_named_track";			
							String desc = null;
							Vector p_name = new Vector();
							while(parser.getEventType() != XmlPullParser.END_DOCUMENT && 
										(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rte")!=0)){
								int event = parser.next();
								if(event == XmlPullParser.START_TAG){
									if(parser.getName().compareTo("name") == 0)
										nombre = parser.nextText();
									else if(parser.getName().compareTo("desc") == 0)
										desc = parser.nextText();
									else if(parser.getName().compareTo("rtept") == 0){									
										while(parser.getEventType() != XmlPullParser.END_DOCUMENT && 
												(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().compareTo("rtept")!=0)){
											int event2 = parser.next();
											if(event2 == XmlPullParser.START_TAG && parser.getName().compareTo("wpt") == 0){
												// The wpt is parsed whether or not it will be
												// stored, so the parser always moves past the whole
												// element, even after an abort.
												CategorisedLandmark clm = this.parseLandmark(parser);
												Landmark lm = clm.getLandmark();
												String[] categories = clm.getCategories();
												// Duplicates are found by the same store query
												// that fetches the stored landmark below.
												Landmark[] existing = layer.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), 
														lm.getDescription(), lm.getAuthor(), null, null, 1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);
												// There are three cases for a file point P. If P
												// matches nothing in the store, it is stored with
												// the category argument and its file categories. If
												// P matches a landmark this import stored for an
												// earlier point, that landmark is reused. If P
												// matches one that was in the store before the
												// import, or abort is already set, abort() is
												// called. Example: in an empty store, a file whose
												// two routes share point A stores A once and links
												// both routes to it.
												if(!this.abort && (existing == null || existing.length == 0)){
													// Stored under the category argument; the file
													// categories follow on the fetched copy.
													layer.addLandmark(lm, category);	
													// The stored landmark, under the id the store gave it: adding lm
													// again would store it a second time.
													Landmark[] stored = layer.getLandmarks(lm.getGeographicArea(), lm.getAddressInfo(), lm.getName(), 
															lm.getDescription(), lm.getAuthor(), null, null, 1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);
													// Adds each category from the file's extensions with
													// its own addLandmark call on the fetched instance.
													if(categories != null){														
														for(int aux = 0; aux < categories.length; aux++)
															layer.addLandmark(stored[0], categories[aux]);
													}
													// Recorded both in the route and in added. A later
													// point of any route in this file that matches it,
													// as judged by Vector.contains, then reuses it
													// instead of aborting.
													p_name.add(stored[0]);
													added.add(stored[0]);
												}	
												else if(!this.abort && added.contains(existing[0]))
													p_name.add(existing[0]);
												else
													this.abort();
											}
										}
									}
								}			
							}
										
								// The array is built even when the route will be dropped; the
								// abort test below decides whether it reaches the store.
								Landmark[] points = new Landmark[p_name.size()];
								for(int aux = 0; aux < p_name.size(); aux++)
									points[aux] = (Landmark)p_name.get(aux);
								// Once abort is set, this route and every later one are dropped.
								// Landmarks already added by this import stay in the store.
								if(!this.abort){
									Route auxRoute = new Route(nombre, desc,points);
									layer.addRoute(auxRoute);
									routesImported++;
								}
							}
						}
					}
		} catch (Exception e){
			// The stack trace is printed before any exception is rethrown or wrapped.
			e.printStackTrace();
			// IOException, LandmarkException and SecurityException propagate unchanged. Anything
			// else becomes an IOException carrying the original's toString(). That includes an
			// XmlPullParserException, a ParseException from a bad time, a NumberFormatException
			// from a bad number, and an index error from a rectangle with fewer than two
			// coordinates.
			if(e instanceof IOException)
				throw (IOException) e;
			if(e instanceof LandmarkException)
				throw (LandmarkException) e;
			if(e instanceof SecurityException)
				throw (SecurityException) e;
			throw new IOException(e.toString());
		}
		
		// Reached only when the try block completes. The flag is reset before throwing so that the
		// next call on this instance starts clear.
		if(this.abort){		 		
			this.abort = false;
			throw new InterruptedException("Abort!!");		 		
		}
		return routesImported;		
	 }
	/**	 
	 * 
	 * Export a route array to an OutputStream in GPX format
	 * 
	 * @param rutas 
	 * 		- Array of Route to export
	 * 
	 * @param category
	 * 		- String that contains the category to add to landmarks
	 * 
	 * @param out 				
	 * 		- OutputStream where the XML exported has to be written
	 * 
	 * @throws IOException				
	 * 		- if an io error occurs
	 * 
	 * @throws InterruptedException
	 * 		- if the implementing method is stopped before it can complete
	 * 
	 * @throws NullPointerException
	 * 		- if the argument passed equals null			
	 * 
	 * @throws IllegalArgumentException
	 * 		- if the array passed is empty
	 * 
	 * */		
	public void exportRoutes(Route[] rutas, String category, OutputStream out)
	 throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
		// Both checks run before anything is written, so a null or empty argument leaves out
		// untouched.
		if(rutas == null || out == null)
			throw new NullPointerException("Argument passed equals null.");		
		if(rutas.length == 0)
			throw new IllegalArgumentException("Empty array passed.");	
		// Writes through a buffer in UTF-8, matching the encoding the header declares. close() at
		// the end flushes the buffer and also closes out.
		BufferedWriter bufferOut = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			// Header and root element come first. The matching gpx end tag is written after the
			// loop even when it stops on abort, so an aborted export is still a closed document
			// holding the routes and points written so far.
			bufferOut.write(ExchangeFormatRouteGPX.GPX_ROUTE_HEADER + "\n");
			bufferOut.write(ExchangeFormatRouteGPX.GPX_ROUTE_TAG_GPX + "\n");			
			// abort is tested before each route and, below, before each point. A point already
			// begun is always written in full, and its route is always closed.
			for(int aux=0; !this.abort && aux < rutas.length; aux++){
				Route ruta = rutas[aux];
				bufferOut.write(ExchangeFormatRouteGPX.PAD + "<rte>" + "\n");
				// The route name is always written, escaped with
				// ExchangeFormatLandmarkGPX.escapeXml. desc is left out when it is null or the
				// literal text null, the same test used for every optional string below.
				bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(ruta.getName()) + "</name>" + "\n");
				if (ruta.getDescription()!=null && ruta.getDescription().compareTo("null")!=0 )
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(ruta.getDescription()) + "</desc>" + "\n");	
				// Each geometry landmark becomes one rtept holding one wpt, the shape that
				// importRoutes reads back as one point per wpt.
				Landmark[] points = ruta.getGeometry();
				for(int aux2=0; !this.abort && aux2 < points.length; aux2++){
					Landmark punto = points[aux2];
					AddressInfo aI = punto.getAddressInfo();
					GeographicArea area = punto.getGeographicArea();		
					// Supplies the wpt lat and lon attributes and the ele, hdop and vdop values.
					QualifiedCoordinates qc = punto.getQualifiedCoordinates();
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<rtept>"+ "\n");
					// Coordinates are printed with Java's default double formatting. For example,
					// 0.0001 appears as 1.0E-4, which Double.parseDouble in parseLandmark reads
					// back.
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">"+ "\n");	
					// NaN means no value, so ele is omitted. parseLandmark then keeps its NaN
					// default, and a missing altitude survives the round trip.
					if(!Float.isNaN(qc.getAltitude())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>"+ "\n");
					}
					// The 'Z' is a literal character: the time is formatted in UTC, as
					// parseLandmark reads it back.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					// The timestamp is taken as milliseconds since the epoch and printed to whole
					// seconds, so milliseconds are lost. A timestamp of 1500 ms reads back as 1000
					// ms.
					Date d = new Date(punto.getTimestamp());	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>"+ "\n");	
					// name is always present, so parseLandmark's no_named default applies only to
					// files that come from elsewhere.
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getName()) + "</name>"+ "\n");
					if (punto.getDescription()!=null && punto.getDescription().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<desc>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getDescription()) + "</desc>" + "\n");
					// The URL goes into the href attribute of link, which parseLandmark reads with
					// getAttributeValue rather than as element text.
					if (punto.getURL()!=null && punto.getURL().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(punto.getURL()) + "\"/>" + "\n");
					// hdop and vdop carry the horizontal and vertical accuracy values unchanged.
					// parseLandmark reads them back into the same two fields of
					// QualifiedCoordinates.
					if(!Float.isNaN(qc.getHorizontalAccuracy())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>"+ "\n");
					}
					if(!Float.isNaN(qc.getVerticalAccuracy())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>"+ "\n");
					}	
					// extensions is always written, because area is always written inside it.
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<extensions>"+ "\n");
					if (punto.getAuthor()!=null && punto.getAuthor().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getAuthor()) + "</author>" + "\n");
					if (punto.getExtraInfo()!=null && punto.getExtraInfo().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<extraInfo>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getExtraInfo()) + "</extraInfo>" + "\n");
					// Address fields 1 to 17 are each written under their own element name when
					// set. parseAddress maps the same names back to the same indexes, so the two
					// lists must change together.
					if(aI!=null){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<address>"+ "\n");
						if (aI.getField(1)!=null && aI.getField(1).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<extension>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(1)) + "</extension>"+ "\n");
						if (aI.getField(2)!=null && aI.getField(2).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<street>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(2)) + "</street>"+ "\n");
						if (aI.getField(3)!=null && aI.getField(3).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<postal_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(3)) + "</postal_code>"+ "\n");
						if (aI.getField(4)!=null && aI.getField(4).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<city>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(4)) + "</city>"+ "\n");	
						if (aI.getField(5)!=null && aI.getField(5).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<county>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(5)) + "</county>"+ "\n");
						if (aI.getField(6)!=null && aI.getField(6).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<state>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(6)) + "</state>"+ "\n");
						if (aI.getField(7)!=null && aI.getField(7).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<country>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(7)) + "</country>"+ "\n");
						if (aI.getField(8)!=null && aI.getField(8).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<country_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(8)) + "</country_code>"+ "\n");		
						if (aI.getField(9)!=null && aI.getField(9).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<district>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(9)) + "</district>"+ "\n");
						if (aI.getField(10)!=null && aI.getField(10).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_name>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(10)) + "</building_name>"+ "\n");			
						if (aI.getField(11)!=null && aI.getField(11).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_floor>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(11)) + "</building_floor>"+ "\n");
						if (aI.getField(12)!=null && aI.getField(12).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_room>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(12)) + "</building_room>"+ "\n");
						if (aI.getField(13)!=null && aI.getField(13).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_zone>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(13)) + "</building_zone>"+ "\n");
						if (aI.getField(14)!=null && aI.getField(14).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<crossing1>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(14)) + "</crossing1>"+ "\n");
						if (aI.getField(15)!=null && aI.getField(15).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<crossing2>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(15)) + "</crossing2>"+ "\n");
						if (aI.getField(16)!=null && aI.getField(16).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<url>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(16)) + "</url>"+ "\n");
						if (aI.getField(17)!=null && aI.getField(17).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<phone_number>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(17)) + "</phone_number>"+ "\n");	
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "</address>"+ "\n");
						}
					// The category argument is written on every point as one more category
					// element. On import it becomes an ordinary category of each landmark.
					if (category!=null && !category.equals("")){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + "\n");
					}
					// area is always opened. When a polygon has no coordinates it stays empty,
					// parseGeoArea then returns null, and the import rebuilds the landmark from
					// the wpt coordinates instead.
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<area>" + "\n");

					// Only the first two coordinates from getCoordinates are written. parseGeoArea
					// passes them to RectangleGeographicArea in the same order.
					if (area instanceof RectangleGeographicArea) {
						RectangleGeographicArea rga = (RectangleGeographicArea) area;
						Coordinates[] c = rga.getCoordinates();
						// Export rectangle area
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<rectangle>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + "\n");
						// alt is omitted when NaN; parseGeoArea then defaults it to NaN again.
						if (!Float.isNaN(c[0].getAltitude()))
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + "\n");
						if (!Float.isNaN(c[1].getAltitude()))
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</rectangle>" + "\n");
					} else if (area instanceof CircleGeographicArea) {
						// Only the radius is written. parseGeoArea builds the circle around
						// coordinates made from the wpt's own lat, lon, ele, hdop and vdop, so the
						// centre comes from the point data.
						CircleGeographicArea cga = (CircleGeographicArea) area;
						// Export circle area
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<circle>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</circle>" + "\n");
					} else if (area instanceof PolygonGeographicArea) {
						// Every vertex is written in order as one coordinate element.
						PolygonGeographicArea pga = (PolygonGeographicArea) area;
						Coordinates[] c = pga.getCoordinates();
						// Export polygon area
						if (c.length > 0) {
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<polygon>" + "\n");
							for (int aux3 = 0; aux3 < c.length; aux3++) {						
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[aux3].getLatitude() + "</lat>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[aux3].getLongitude() + "</lon>" + "\n");
								if (!Float.isNaN(c[aux3].getAltitude()))
									bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[aux3].getAltitude() + "</alt>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
							}							
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</polygon>" + "\n");
						}
					} else {
						// Any other area, including a null one because instanceof is false for
						// null, ends the export with an IOException before the document is
						// finished.
						throw new IOException("IOError");
					}	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "</area>" + "\n");
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "</extensions>"+ "\n");					
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + "</wpt>"+ "\n");
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "</rtept>"+ "\n");
				}
				bufferOut.write(ExchangeFormatRouteGPX.PAD + "</rte>" + "\n");
			}			
			bufferOut.write("</gpx>" + "\n");
			// Closing flushes the buffer; without it the tail of the document would stay
			// unwritten.
			bufferOut.close();
						 		
		
			// Checked after close, so the caller gets InterruptedException only once the partial
			// document is complete. The flag is reset first.
			if(this.abort){		 		
				this.abort = false;
				throw new InterruptedException("Abort!!");		 		
			}
	 }  
	
	/**	 
	 * 	
	 * Export all routes stored in a LandmarkStore in GPX format  
	 * 
	 * @param layer 
	 * 		- LandmarkStore whose routes are exported
	 * 
	 * @param category
	 * 		- String that contains the category to add to landmarks
	 *  
	 * @param out 				
	 * 		- OutputStream where the XML exported has to be written
	 * 
	 * @throws IOException				
	 * 		- if an io error occurs
	 * 
	 * @throws InterruptedException	 
	 * 		- if the implementing method is stopped before it can complete
	 * 
	 * @throws NullPointerException
	 * 		- if the output passed equals null
	 * */												 	
	public void exportAllRoutes(LandmarkStore layer, String category, OutputStream out)
	throws IOException, InterruptedException, NullPointerException {
		
		// Only out is checked. A null layer fails with NullPointerException at getRoutesIds, after
		// the header has gone into the buffer.
		if(out == null)
			throw new NullPointerException("Output passed equals null.");	
		
		// Same writer setup, header and root as in exportRoutes. An empty store yields a gpx
		// element with no routes.
		BufferedWriter bufferOut = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			bufferOut.write(ExchangeFormatRouteGPX.GPX_ROUTE_HEADER + "\n");
			bufferOut.write(ExchangeFormatRouteGPX.GPX_ROUTE_TAG_GPX + "\n");
			// Route ids come back as strings and are parsed to int for getRoute, so a non-numeric
			// id throws NumberFormatException out of this method.
			Vector rutas = layer.getRoutesIds();
			// Each route is loaded from the store inside the loop, so an abort stops the export
			// before the next lookup.
			for(int aux=0; !this.abort && aux < rutas.size(); aux++){
				Route ruta = layer.getRoute( Integer.parseInt((String)rutas.get(aux)));
				bufferOut.write(ExchangeFormatRouteGPX.PAD + "<rte>" + "\n");
				bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(ruta.getName()) + "</name>" + "\n");
				if (ruta.getDescription()!=null && ruta.getDescription().compareTo("null")!=0 )
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(ruta.getDescription()) + "</desc>" + "\n");	
				Landmark[] points = ruta.getGeometry();
				// Points are written as in exportRoutes, except that each landmark's stored
				// categories are also emitted.
				for(int aux2=0; !this.abort && aux2 < points.length; aux2++){	
					Landmark punto = points[aux2];
					// Fetched before the point is written. These categories are written ahead of
					// the category argument, so a landmark already in that category gets it twice
					// in the output.
					Enumeration categories = layer.getCategoriesOfLandmark(punto);	
					AddressInfo aI = punto.getAddressInfo();
					GeographicArea area = punto.getGeographicArea();		
					QualifiedCoordinates qc = punto.getQualifiedCoordinates();
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "<rtept>"+ "\n");
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + "<wpt lat=\"" + qc.getLatitude() + "\" lon=\"" + qc.getLongitude() + "\">"+ "\n");	
					if(!Float.isNaN(qc.getAltitude())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>"+ "\n");
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d = new Date(punto.getTimestamp());	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>"+ "\n");	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getName()) + "</name>"+ "\n");
					if (punto.getDescription()!=null && punto.getDescription().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<desc>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getDescription()) + "</desc>" + "\n");
					if (punto.getURL()!=null && punto.getURL().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(punto.getURL()) + "\"/>" + "\n");
					if(!Float.isNaN(qc.getHorizontalAccuracy())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>"+ "\n");
					}
					if(!Float.isNaN(qc.getVerticalAccuracy())){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>"+ "\n");
					}	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD +"<extensions>"+ "\n");
					if (punto.getAuthor()!=null && punto.getAuthor().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getAuthor()) + "</author>" + "\n");
					if (punto.getExtraInfo()!=null && punto.getExtraInfo().compareTo("null")!=0 )
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<extraInfo>" + ExchangeFormatLandmarkGPX.escapeXml(punto.getExtraInfo()) + "</extraInfo>" + "\n");
					if(aI!=null){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<address>"+ "\n");
						if (aI.getField(1)!=null && aI.getField(1).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<extension>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(1)) + "</extension>"+ "\n");
						if (aI.getField(2)!=null && aI.getField(2).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<street>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(2)) + "</street>"+ "\n");
						if (aI.getField(3)!=null && aI.getField(3).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<postal_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(3)) + "</postal_code>"+ "\n");
						if (aI.getField(4)!=null && aI.getField(4).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<city>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(4)) + "</city>"+ "\n");	
						if (aI.getField(5)!=null && aI.getField(5).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<county>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(5)) + "</county>"+ "\n");
						if (aI.getField(6)!=null && aI.getField(6).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<state>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(6)) + "</state>"+ "\n");
						if (aI.getField(7)!=null && aI.getField(7).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<country>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(7)) + "</country>"+ "\n");
						if (aI.getField(8)!=null && aI.getField(8).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<country_code>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(8)) + "</country_code>"+ "\n");		
						if (aI.getField(9)!=null && aI.getField(9).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<district>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(9)) + "</district>"+ "\n");
						if (aI.getField(10)!=null && aI.getField(10).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_name>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(10)) + "</building_name>"+ "\n");			
						if (aI.getField(11)!=null && aI.getField(11).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_floor>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(11)) + "</building_floor>"+ "\n");
						if (aI.getField(12)!=null && aI.getField(12).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_room>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(12)) + "</building_room>"+ "\n");
						if (aI.getField(13)!=null && aI.getField(13).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<building_zone>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(13)) + "</building_zone>"+ "\n");
						if (aI.getField(14)!=null && aI.getField(14).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<crossing1>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(14)) + "</crossing1>"+ "\n");
						if (aI.getField(15)!=null && aI.getField(15).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<crossing2>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(15)) + "</crossing2>"+ "\n");
						if (aI.getField(16)!=null && aI.getField(16).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<url>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(16)) + "</url>"+ "\n");
						if (aI.getField(17)!=null && aI.getField(17).compareTo("null")!=0 )
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<phone_number>" + ExchangeFormatLandmarkGPX.escapeXml(aI.getField(17)) + "</phone_number>"+ "\n");	
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "</address>"+ "\n");
					}
					// Each stored category of the landmark becomes its own category element.
					while (categories.hasMoreElements()){
						String cat = (String) categories.nextElement();
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(cat) + "</category>" + "\n");
					}
					if (category!=null && !category.equals("")){
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + "\n");
					}
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "<area>" + "\n");
					// Area output matches exportRoutes: two rectangle corners, the circle radius
					// only, or the polygon vertices, and otherwise an IOException.
					if (area instanceof RectangleGeographicArea) {
						RectangleGeographicArea rga = (RectangleGeographicArea) area;
						Coordinates[] c = rga.getCoordinates();
						// Export rectangle area
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<rectangle>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>" + "\n");
						if (!Float.isNaN(c[0].getAltitude()))
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude() + "</alt>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>" + "\n");
						if (!Float.isNaN(c[1].getAltitude()))
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude() + "</alt>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</rectangle>" + "\n");
					} else if (area instanceof CircleGeographicArea) {
						CircleGeographicArea cga = (CircleGeographicArea) area;
						// Export circle area
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<circle>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>" + "\n");
						bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</circle>" + "\n");
					} else if (area instanceof PolygonGeographicArea) {
						PolygonGeographicArea pga = (PolygonGeographicArea) area;
						Coordinates[] c = pga.getCoordinates();
						// Export polygon area
						if (c.length > 0) {
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "<polygon>" + "\n");
							for (int aux3 = 0; aux3 < c.length; aux3++) {						
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<coordinate>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[aux3].getLatitude() + "</lat>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[aux3].getLongitude() + "</lon>" + "\n");
								if (!Float.isNaN(c[aux3].getAltitude()))
									bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[aux3].getAltitude() + "</alt>" + "\n");
								bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + PAD + "</coordinate>" + "\n");
							}							
							bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + PAD + "</polygon>" + "\n");
						}
					} else {
						throw new IOException("IOError");
					}	
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + PAD + "</area>" + "\n");
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + PAD + "</extensions>"+ "\n");					
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + PAD + "</wpt>"+ "\n");
					bufferOut.write(ExchangeFormatRouteGPX.PAD + PAD + "</rtept>"+ "\n");	
				}
				bufferOut.write(ExchangeFormatRouteGPX.PAD + "</rte>" + "\n");
			}			
			bufferOut.write("</gpx>" + "\n");
			bufferOut.close();	 		
		
			// Same abort handling as in exportRoutes: the closed partial document stays in out and
			// the flag is reset before throwing.
			if(this.abort){		 		
				this.abort = false;
				throw new InterruptedException("Abort!!");		 		
			}
	 }
	
	/**
	 * 
	 * Abort. 
	 * 
	 * Aborts the running import or export. 
	 * */
	public void abort(){ 
		// Only sets the flag; the running loop sees it at its next check, and volatile makes a
		// write from another thread visible to it. The flag stays set until an import or export
		// clears it. Calling abort() while nothing runs therefore makes the next call on this
		// instance stop at its first check and throw.
		this.abort = true;		 	
	}
	
	/**
	 * Method to parse a landmark from a Kxml parser
	 * @param _parser
	 * 					parser where read the landmark
	 * @return
	 * 	CategorisedLandmark with the landmark and its categories  
	 * @throws XmlPullParserException
	 * @throws IOException  
	 * @throws ParseException
	 */
	private static CategorisedLandmark parseLandmark(KXmlParser _parser)	
	throws XmlPullParserException, IOException, ParseException {		
		Landmark lm = null;
		CategorisedLandmark clm = null;
		QualifiedCoordinates qc = null;
		GeographicArea ga = null;
		
		// The parser must stand on the wpt start tag, because lat and lon are read from its
		// attributes. A missing attribute makes parseDouble throw.
		double lat = Double.parseDouble(_parser.getAttributeValue(null, "lat"));
		double lon = Double.parseDouble(_parser.getAttributeValue(null, "lon"));	
		// NaN marks an altitude or accuracy absent from the file, which matches what the export
		// methods omit.
		float alt = Float.NaN;	
		float haccuracy = Float.NaN;
		float vaccuracy = Float.NaN;
		// Defaults for elements the wpt lacks. The timestamp falls back to the moment of parsing.
		String name = "no_named";
		String desc = "";
		String url = "";
		String extraInfo = "";
		AddressInfo address = null;
		String author = "no_author";
		Date utilDate = new Date();
		long marcatiempo = utilDate.getTime();
		
		// Category texts from extensions in document order, copied into the CategorisedLandmark at
		// the end.
		Vector categories = new Vector();
		// Consumes input up to the wpt end tag and leaves the parser there for the caller.
		// Children are matched by name at any depth not consumed by the extensions loop, so a name
		// inside an unknown child element would also set the point name.
		while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("wpt")!=0)) {
			int event = _parser.next();		
			if (event == XmlPullParser.START_TAG) {
				if (_parser.getName().compareTo("ele") == 0)
					alt = Float.parseFloat(_parser.nextText());
				else if (_parser.getName().compareTo("time") == 0) {
					// The format accepts only whole seconds followed by a literal Z and reads them
					// as UTC. Fractional seconds or a numeric offset make parse throw
					// ParseException, which importRoutes turns into an IOException.
					String s = _parser.nextText();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");	
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d = sdf.parse(s);
					marcatiempo = d.getTime();	
				}
				else if(_parser.getName().compareTo("name") == 0)
					name = _parser.nextText();
				else if(_parser.getName().compareTo("desc") == 0)
					desc = _parser.nextText();
				else if (_parser.getName().compareTo("link") == 0)
					url = _parser.getAttributeValue(null, "href");
				else if (_parser.getName().compareTo("hdop") == 0)
					haccuracy = Float.parseFloat(_parser.nextText());
				else if (_parser.getName().compareTo("vdop") == 0)
					vaccuracy = Float.parseFloat(_parser.nextText());
				//TAG extensions
				else if(_parser.getName().compareTo("extensions") == 0){
					// Reads up to the extensions end tag. address and area are handed to their own
					// parsers, which consume up to their end tags.
					while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("extensions")!=0)) {
						int event1 = _parser.next();		
						if (event1 == XmlPullParser.START_TAG) {
							if (_parser.getName().compareTo("author") == 0)
								author = _parser.nextText();
							else if (_parser.getName().compareTo("extraInfo") == 0)
								extraInfo = _parser.nextText();
							else if (_parser.getName().compareTo("category") == 0)
								categories.add(_parser.nextText());
							else if (_parser.getName().compareTo("address") == 0)
								address = parseAddress(_parser);
							else if (_parser.getName().compareTo("area") == 0){
								// Built when area is reached, so it holds the ele, hdop and vdop
								// read before extensions. parseGeoArea uses it only as a circle's
								// centre.
								qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
								ga = parseGeoArea(_parser, qc);
							}
						}
					}
				}
			}
		}
		// With no area, or an area that parseGeoArea returned null for, the landmark carries the
		// point coordinates. Otherwise it gets null coordinates plus the area, and the wpt lat and
		// lon reach it only as a circle's centre.
		if(ga == null){
			qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
			lm = new Landmark(name, desc, qc, address, -1, null, author, url, extraInfo);
		}
		else
			lm = new Landmark(name, desc, null, address, -1, ga, author, url, extraInfo);
		// Applies the parsed time, or the parsing time when the wpt had none.
		lm.setTimestamp(marcatiempo);
		clm = new CategorisedLandmark(lm);
		// Categories are added one at a time in document order.
		for(int aux=0; aux<categories.size(); aux++){
			clm.addCategory((String)categories.get(aux));
		}
		return clm;
	}
	
	/**
	 * Reads one address element into a new AddressInfo and stops on its end tag. Element names map
	 * to field indexes 1 to 17, the same mapping both export methods write, and unknown children
	 * are skipped. An empty address yields an AddressInfo on which setField was never called.
	 */
	private static AddressInfo parseAddress(KXmlParser _parser) throws XmlPullParserException, IOException{
		AddressInfo address = new AddressInfo();
		while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("address")!=0)) {
			int event = _parser.next();		
			if (event == XmlPullParser.START_TAG) {
				if (_parser.getName().compareTo("extension") == 0)
					address.setField(1, _parser.nextText());
				else if (_parser.getName().compareTo("street") == 0)
					address.setField(2, _parser.nextText());
				else if (_parser.getName().compareTo("postal_code") == 0)
					address.setField(3, _parser.nextText());
				else if (_parser.getName().compareTo("city") == 0)
					address.setField(4, _parser.nextText());
				else if (_parser.getName().compareTo("county") == 0)
					address.setField(5, _parser.nextText());
				else if (_parser.getName().compareTo("state") == 0)
					address.setField(6, _parser.nextText());
				else if (_parser.getName().compareTo("country") == 0)
					address.setField(7, _parser.nextText());
				else if (_parser.getName().compareTo("country_code") == 0)
					address.setField(8, _parser.nextText());
				else if (_parser.getName().compareTo("district") == 0)
					address.setField(9, _parser.nextText());
				else if (_parser.getName().compareTo("building_name") == 0)
					address.setField(10, _parser.nextText());
				else if (_parser.getName().compareTo("building_floor") == 0)
					address.setField(11, _parser.nextText());
				else if (_parser.getName().compareTo("building_room") == 0)
					address.setField(12, _parser.nextText());
				else if (_parser.getName().compareTo("building_zone") == 0)
					address.setField(13, _parser.nextText());
				else if (_parser.getName().compareTo("crossing1") == 0)
					address.setField(14, _parser.nextText());
				else if (_parser.getName().compareTo("crossing2") == 0)
					address.setField(15, _parser.nextText());
				else if (_parser.getName().compareTo("url") == 0)
					address.setField(16, _parser.nextText());
				else if (_parser.getName().compareTo("phone_number") == 0)
					address.setField(17, _parser.nextText());
			}
		}
		return address;
	}
	
	/**
	 * Reads the shape inside area, stops on the area end tag, and returns null when area holds no
	 * circle, rectangle or polygon. If several shapes appear, the last one read replaces the
	 * earlier ones.
	 */
	private static GeographicArea parseGeoArea(KXmlParser _parser, QualifiedCoordinates qc) throws XmlPullParserException, IOException{
		GeographicArea ga = null;
		while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("area")!=0)) {
			int event = _parser.next();		
			if (event == XmlPullParser.START_TAG) {
				if (_parser.getName().compareTo("circle") == 0) {
					while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("circle")!=0)) {
						int event1 = _parser.next();		
						if (event1 == XmlPullParser.START_TAG) {
							if (_parser.getName().compareTo("radius") == 0) {
								// Built from the radius text around qc. A circle without a radius
								// element leaves ga unchanged.
								CircleGeographicArea cga = new CircleGeographicArea(qc, Float.parseFloat(_parser.nextText()));
								ga = cga;
							}
						}
					}
				} else if (_parser.getName().compareTo("rectangle") == 0) {
					// Collects every coordinate element of the rectangle, though only the first
					// two are used.
					Vector area = new Vector();
					while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("rectangle")!=0)) {
						int event1 = _parser.next();		
						if (event1 == XmlPullParser.START_TAG) {
							if (_parser.getName().compareTo("coordinate") == 0) {
								// A missing lat or lon child is read as 0, and a missing alt as
								// NaN.
								double lati = 0;
								double longi = 0;
								float alti = Float.NaN;
								while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("coordinate")!=0)) {
									int event2 = _parser.next();		
									if (event2 == XmlPullParser.START_TAG) {
										if (_parser.getName().compareTo("lat") == 0)
											lati = Double.parseDouble(_parser.nextText());
										else if (_parser.getName().compareTo("lon") == 0)
											longi = Double.parseDouble(_parser.nextText());
										else if (_parser.getName().compareTo("alt") == 0)
											alti = Float.parseFloat(_parser.nextText());
									}
								}
								Coordinates c = new Coordinates(lati, longi, alti);
								area.add(c);
							}
						}
					}
					// Fewer than two coordinates make get(1) throw an index exception, which
					// importRoutes wraps as an IOException. A third or later coordinate is
					// ignored.
					RectangleGeographicArea rga = new RectangleGeographicArea((Coordinates) area.get(0), (Coordinates) area.get(1));
					ga = rga;
				} else if (_parser.getName().compareTo("polygon") == 0) {
					Vector area = new Vector();
					while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("polygon")!=0)) {
						int event1 = _parser.next();		
						if (event1 == XmlPullParser.START_TAG) {
							if (_parser.getName().compareTo("coordinate") == 0) {
								double lati = 0;
								double longi = 0;
								float alti = Float.NaN;
								while (_parser.getEventType() != XmlPullParser.END_DOCUMENT && (_parser.getEventType() != XmlPullParser.END_TAG || _parser.getName().compareTo("coordinate")!=0)) {
									int event2 = _parser.next();		
									if (event2 == XmlPullParser.START_TAG) {
										if (_parser.getName().compareTo("lat") == 0)
											lati = Double.parseDouble(_parser.nextText());
										else if (_parser.getName().compareTo("lon") == 0)
											longi = Double.parseDouble(_parser.nextText());
										else if (_parser.getName().compareTo("alt") == 0)
											alti = Float.parseFloat(_parser.nextText());
									}
								}
								Coordinates c = new Coordinates(lati, longi, alti);
								area.add(c);
							}
						}
					}
					// Holds all vertices in document order. A polygon with no coordinate children
					// still yields a PolygonGeographicArea with an empty array, unlike an empty
					// area, which yields null.
					Coordinates[] co = new Coordinates[area.size()];
					for(int aux=0; aux<area.size(); aux++)
						co[aux] = (Coordinates) area.get(aux);
					PolygonGeographicArea pga = new PolygonGeographicArea(co);
					ga = pga;
				}
			}
		}		
		return ga;
	}
}
