/*
 * Reads and writes landmarks as GPX 1.1 XML, with a custom <extensions> block on each waypoint
 * that carries author, identifier, extra info, address fields, categories and a geographic area.
 * Import pulls events from a KXmlParser and hands each <wpt> start tag to parseLandmark, which
 * passes <address> and <area> on to parseAddress and parseGeoArea; the result is added to a
 * LandmarkStore and filed under the given category and under any categories listed in the file.
 * The two export methods write the same element layout by hand through a UTF-8 BufferedWriter, one
 * from an array and one from a whole store, and escape text with escapeXml. The tags and address
 * field numbers the exporters write must match those the parsers look for, or a round trip loses
 * data. One abort flag on the instance is shared by all three operations; each checks it between
 * waypoints and clears it when it reports the abort.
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
 * Clase que implementa el interfaz ExchangeFormatHandler para soporte de import/export
 * de Landmarks en el formato GPX.
 * 
 */
public class ExchangeFormatLandmarkGPX implements ExchangeFormatHandler{

	/**
	 * XML declaration written as the first line of every export; it names UTF-8, which matches the
	 * encoding of the OutputStreamWriter the exporters open.
	 */
	private final static String GPX_LANDMARK_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    
    /**
     * Opening root element written right after the header; it declares GPX 1.1 as the default
     * namespace, and the closing </gpx> written after the waypoint loop must be the last element
     * for the output to be well formed.
     */
    private final static String GPX_LANDMARK_TAG_GPX = "<gpx version=\"1.1\" creator=\"solveLin Mobile - http://www.solvelin.gva.es\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";

    /**
     * Double quote character constant for GPX output processing.
     */
    private final static String DQ = "\"";
    /**
     * Line breaker for GPX output processing.
     */
    private final static String EOL = "\n";

    /**
     * Left pad for GPX output processing.
     */
    private final static String PAD = "  ";
    
	/**
	 * Once abort() sets this flag, the running import or export on this instance stops before its
	 * next waypoint and ends with InterruptedException, which clears it.
	 */
	boolean abort = false;
    
    /**
     * Parses the stream as UTF-8 and adds each <wpt> to landmarkStore under categoryName and under
     * every <category> the waypoint carries, then returns how many were added. With force set,
     * every waypoint is added as a new landmark. Without it, the import stops at the first
     * waypoint whose identifier and author match a stored landmark, keeps those added before it,
     * and ends with InterruptedException instead of returning the count.
     */
    public int importLandmarks(InputStream input, LandmarkStore landmarkStore, String categoryName, boolean force) 
    	throws SecurityException, IOException, InterruptedException,
    	LandmarkException, NullPointerException {
		int numberOfImportedLandmarks = 0;
		// Both null checks run before the parser is built, so nothing is read from the stream when
		// either argument is missing; a null categoryName is passed on to the store as it is.
		if (input == null || landmarkStore == null)
			throw new NullPointerException("Parameter passed equals null");
		KXmlParser parser = new KXmlParser();
		try {
			if (force){
				parser.setInput(input,"UTF-8");
				// getEventType reports the event reached by the last next call, so the loop ends
				// once END_DOCUMENT has been consumed or as soon as abort is set between
				// waypoints; a flag already set on entry stops it before any waypoint is read.
				while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!abort)){
					int state = parser.next();
					if (state == XmlPullParser.START_TAG){
						// Only <wpt> start tags are handled here; parseLandmark consumes
						// everything up to the matching </wpt>, so tags inside a waypoint never
						// reach this check.
						if (parser.getName().equals("wpt")){
							CategorisedLandmark clm = parseLandmark(parser);
							//Importamos un Landmark siempre, no comprobamos si es repetido
							Landmark lm = clm.getLandmark();
							// The file's identifier is that of the store that exported it: the
							// landmark is added under a new one.
							long timestamp = lm.getTimestamp();
							// Resetting the identifier to -1 lets the store take the landmark as
							// new; the timestamp read just before is written back right after, so
							// the value parsed from <time> is the one stored.
							lm.setIdentifier(-1);
							lm.setTimestamp(timestamp);
							String [] categories = clm.getCategories();
							// The landmark goes into the caller's category first; the file's own
							// categories are added afterwards to the stored copy found by the
							// lookup below.
							landmarkStore.addLandmark(lm,categoryName);
							// Obtener el Landmark insertado para añadir categorias
							Landmark[] aux = landmarkStore.getLandmarks(lm.getGeographicArea(),lm.getAddressInfo(),lm.getName(),lm.getDescription(),lm.getAuthor(),null,null,1,-1,LandmarkStore.SORT_ORDER_NO_SORTING,LandmarkStore.SORT_BY_NAME);
							// Añadir  categorias vienen en el landmark
							if (categories != null){
								// The stored copy is aux[0], the first landmark the store returns
								// for a query on the new landmark's area, address, name,
								// description and author; each category name from the file is
								// added for it one at a time.
								for (int j=0;j<categories.length;j++)
									landmarkStore.addLandmark(aux[0],categories[j]);
							}
							// Counted once per waypoint, however many categories it was filed
							// under.
							numberOfImportedLandmarks ++;		
						}
					}
				}
			}
			else{
				// Same UTF-8 setup as the forced branch; the duplicate test below is the only
				// difference between the two.
				parser.setInput(input,"UTF-8");
				while ((parser.getEventType() != XmlPullParser.END_DOCUMENT) && (!abort)){
					int state = parser.next();
					if (state == XmlPullParser.START_TAG){
						if (parser.getName().equals("wpt")){
							// Unlike the forced branch, the identifier and author from the file
							// are kept, because the duplicate test looks them up in the store; a
							// waypoint without them is checked with parseLandmark's defaults,
							// identifier -1 and author no_author.
							CategorisedLandmark clm = parseLandmark(parser);
							Landmark lm = clm.getLandmark();
							String [] categories = clm.getCategories();
							//Comprobar si el landmark a importar ya existe
							if (landmarkStore.getLandmark(lm.getIdentifier(),lm.getAuthor()) == null){
								//Si no existe, lo importamos con su categoria y las categorias que tenga
								landmarkStore.addLandmark(lm,categoryName);
								//Obtener el Landmark insertado para añadir categorias
								Landmark[] aux = landmarkStore.getLandmarks(lm.getGeographicArea(),lm.getAddressInfo(),lm.getName(),lm.getDescription(),lm.getAuthor(),null,null,1,-1,LandmarkStore.SORT_ORDER_NO_SORTING,LandmarkStore.SORT_BY_NAME);                       
								//Añadir las categorias si las hay
								if (categories != null) {
									for (int j=0;j<categories.length;j++)
										landmarkStore.addLandmark(aux[0],categories[j]);
								}			
								// On the duplicate path the counter is not raised and abort() ends
								// the loop, so the count is not returned; waypoints already added
								// stay in the store.
								numberOfImportedLandmarks ++;
							} else{
								//Abortar la importacion por encontrarse un landmark repetido
								abort();
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// IOException from the parser or the stream passes through unchanged.
			throw e;
		} catch (NumberFormatException e) {
			// This catch must stay above the RuntimeException one because NumberFormatException is
			// a subclass of it; it turns bad numeric text in lat, lon, ele, hdop, vdop,
			// identifier, radius or a coordinate into IOException. A missing lat or lon attribute
			// instead makes parseDouble throw NullPointerException, which the next catch passes
			// on.
			throw new IOException(e.toString());
		} catch (RuntimeException e) {
			// Other unchecked failures, including the NullPointerException and SecurityException
			// named in the signature, are rethrown unchanged instead of being wrapped by the catch
			// below.
			throw e;
		} catch (Exception e) {
			// Store failures are passed on as they are. Parse failures are reported as
			// IOException.
			if (e instanceof LandmarkException) throw (LandmarkException) e;
			// What reaches here is a checked parse failure, such as XmlPullParserException or a
			// ParseException from a <time> value that does not fit the expected pattern.
			throw new IOException(e.toString());
		}
		// Tested only after the parser loop, so an abort from abort() or from a duplicate discards
		// the count; the flag is cleared before throwing so the same instance can run again.
		if (abort) { abort = false; throw new InterruptedException("Abort!!"); }
		// Example: a file with three <wpt> elements imported with force set returns 3.
		return numberOfImportedLandmarks;
	}

    /**
     * Writes a complete GPX document for the given landmarks to output and closes the writer,
     * which also closes output. A null array or stream gives NullPointerException and an empty
     * array gives IllegalArgumentException, both before anything is written.
     */
    public void exportLandmarks(Landmark[] landmarks, String categoryName, OutputStream output) throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {
    	if (landmarks == null || output == null ) 
    		throw new NullPointerException("Argument passed equals null.");
    		
		if (landmarks.length==0){
			throw new IllegalArgumentException("Empty array passed.");
		}
        else {
        	// The writer wraps the caller's stream for the whole call; output is buffered, and all
        	// of it reaches the stream only when close runs at the end.
        	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		    bw.write(ExchangeFormatLandmarkGPX.GPX_LANDMARK_HEADER+"\n");
		    bw.write(ExchangeFormatLandmarkGPX.GPX_LANDMARK_TAG_GPX+"\n");

			// abort is tested before each landmark, so a landmark already begun is written whole,
			// and the document is still closed after an abort.
			for (int k=0; !abort && k < landmarks.length; k++) {
				Landmark lm = landmarks[k];
				AddressInfo aI =lm.getAddressInfo();
				GeographicArea area = lm.getGeographicArea();
				// The waypoint's lat and lon attributes come from these qualified coordinates; the
				// area, if any, is written separately inside <extensions>.
				QualifiedCoordinates qc = lm.getQualifiedCoordinates();
						
				/*
				<extensions>
					<author></author>
					<identifier></identifier>
					<extraInfo></extraInfo>
					<address>
						<extension></extension>
						...
					</address>
					<category></category>
				</extensions>
				*/
		
		    	//Exportar Coordenadas
				bw.write(PAD + "<wpt lat=" + DQ + qc.getLatitude() + DQ  + " lon=" + DQ + qc.getLongitude() + DQ + ">");
				bw.write(ExchangeFormatLandmarkGPX.EOL);							
					
				//Elevation
				if (!Float.isNaN(qc.getAltitude())){
					// NaN marks an unknown altitude; leaving <ele> out makes parseLandmark keep
					// its own NaN default for it.
					bw.write(PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				
				//Time
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");               
				// Formatting in UTC matches the literal Z suffix and the parser's UTC setting; the
				// pattern has no milliseconds, so a timestamp of 1500 is written as
				// 1970-01-01T00:00:01Z and reads back as 1000.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date d = new Date(lm.getTimestamp());
				bw.write(PAD + PAD + "<time>" + sdf.format(d) + "</time>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);							
					
				//Nombre
				bw.write(PAD + PAD + "<name>" + escapeXml(lm.getName()) + "</name>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);

				//Descripcion
				if (lm.getDescription() != null && lm.getDescription().compareTo("null") != 0) {
					// Description, link, author, extraInfo and each address field are skipped both
					// when null and when equal to the text null, which is what escapeXml makes of
					// a null; the name above is written without such a test.
					bw.write(PAD + PAD + "<desc>" + escapeXml(lm.getDescription()) + "</desc>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				
				//url
				if (lm.getURL() != null && lm.getURL().compareTo("null") != 0) {
					// The URL goes in the href attribute, which is where parseLandmark reads it
					// from; escapeXml also escapes any double quote that would otherwise end the
					// attribute early.
					bw.write(PAD + PAD + "<link href=" + DQ + escapeXml(lm.getURL()) + DQ +"/>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				
				//horizontal accuracy
				if (!Float.isNaN(qc.getHorizontalAccuracy())){
					// hdop and vdop carry the coordinates' horizontal and vertical accuracy as
					// they are; parseLandmark reads them back into the same places of
					// QualifiedCoordinates.
					bw.write(PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				
				//vertical accuracy
				if (!Float.isNaN(qc.getVerticalAccuracy())){
					bw.write(PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				// Everything from here to </extensions> is this code's own content rather than
				// standard GPX waypoint data; parseLandmark reads it in its nested loop.
				bw.write(PAD + PAD + "<extensions>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);					
				
				//author
				if (lm.getAuthor() != null && lm.getAuthor().compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + "<author>" + escapeXml(lm.getAuthor()) + "</author>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);		
				}
				
				//identifier, which a non-forced import checks with the author
				bw.write(PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
					
				//extraInfo
				if (lm.getExtraInfo() != null && lm.getExtraInfo().compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + "<extraInfo>" + escapeXml(lm.getExtraInfo()) + "</extraInfo>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);		
				}

				//addressInfo
				if (aI != null) {					
					// Each AddressInfo field index from 1 to 17 maps to one fixed tag name;
					// parseAddress uses the same mapping, so a change here must also be made there
					// and in exportAllLandmarks.
					bw.write(PAD + PAD + PAD + "<address>");					
					bw.write(ExchangeFormatLandmarkGPX.EOL);		
									
					// Example: field 4 holding Valencia is written as <city>Valencia</city> and
					// read back into field 4.
					if (aI.getField(1) != null && aI.getField(1).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<extension>" + escapeXml(aI.getField(1)) + "</extension>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(2) != null && aI.getField(2).compareTo("null") != 0){
						bw.write(PAD + PAD + PAD + PAD + "<street>" + escapeXml(aI.getField(2)) + "</street>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(3) != null && aI.getField(3).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<postal_code>" + escapeXml(aI.getField(3)) + "</postal_code>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(4) != null && aI.getField(4).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<city>" + escapeXml(aI.getField(4)) + "</city>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(5) != null && aI.getField(5).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<county>" + escapeXml(aI.getField(5)) + "</county>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(6) != null && aI.getField(6).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<state>" + escapeXml(aI.getField(6)) + "</state>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(7) != null && aI.getField(7).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<country>" + escapeXml(aI.getField(7)) + "</country>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(8) != null && aI.getField(8).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<country_code>" + escapeXml(aI.getField(8)) + "</country_code>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(9) != null && aI.getField(9).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<district>" + escapeXml(aI.getField(9)) + "</district>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(10) != null && aI.getField(10).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<building_name>" + escapeXml(aI.getField(10)) + "</building_name>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(11) != null && aI.getField(11).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<building_floor>" + escapeXml(aI.getField(11)) + "</building_floor>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(12) != null && aI.getField(12).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<building_room>" + escapeXml(aI.getField(12)) + "</building_room>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(13) != null && aI.getField(13).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<building_zone>" + escapeXml(aI.getField(13)) + "</building_zone>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(14) != null && aI.getField(14).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<crossing1>" + escapeXml(aI.getField(14)) + "</crossing1>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(15) != null && aI.getField(15).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<crossing2>" + escapeXml(aI.getField(15)) + "</crossing2>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(16) != null && aI.getField(16).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<url>" + escapeXml(aI.getField(16)) + "</url>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					if (aI.getField(17) != null && aI.getField(17).compareTo("null") != 0) {
						bw.write(PAD + PAD + PAD + PAD + "<phone_number>" + escapeXml(aI.getField(17)) + "</phone_number>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					// </address> is written even when no field passed its test, giving an empty
					// element that parseAddress turns into an AddressInfo with no field set.
					bw.write(PAD + PAD + PAD + "</address>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);		
				}
								
				//categories
				if (lm.getCategories().size()>0) {
					for (int i=0; i<lm.getCategories().size(); i++) {
						bw.write(PAD + PAD + PAD +"<category>"+ escapeXml(lm.getCategories().get(i)) +"</category>");
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}	
				}
				// A non-empty categoryName is written as one more <category> on every waypoint, so
				// importing the file also files each landmark under it, besides the import's own
				// category.
				if (categoryName!=null && !categoryName.equals("")) {
					bw.write(PAD + PAD + PAD +"<category>"+ escapeXml(categoryName) +"</category>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);					
				}
				
				//GeoArea
				/*
				<area>
					<rectangle>
						<coordinate>
							<lat></lat>
							<lon></lon>
							<alt></alt>
						</coordinate>
						<coordinate>
							<lat></lat>
							<lon></lon>
							<alt></alt>
						</coordinate>
					</rectangle>
					
					<circle>
						<radius></radius>
					</circle>
					<polygon>
						<coordinate>
							<lat></lat>
							<lon></lon>
							<alt></alt>
						</coordinate>
						<coordinate>
							<lat></lat>
							<lon></lon>
							<alt></alt>
						</coordinate>
						<coordinate>
							<lat></lat>
							<lon></lon>
							<alt></alt>
						</coordinate>
						...
					</polygon>					
				</area>*/

				bw.write(PAD + PAD + PAD + "<area>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				// <area> is always written; for a null area it stays empty, parseGeoArea returns
				// null, and the import rebuilds the landmark from the waypoint coordinates.
				if (area instanceof RectangleGeographicArea){
					RectangleGeographicArea rga = (RectangleGeographicArea) area;
					// Only the first two coordinates are written, the same two that parseGeoArea
					// passes to the RectangleGeographicArea constructor.
					Coordinates[] c = rga.getCoordinates();
					bw.write(PAD + PAD + PAD + PAD + "<rectangle>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					// Corner altitude is optional; when it is absent, the parser leaves it NaN.
					if (!Float.isNaN(c[0].getAltitude())) {
						bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude()+"</alt>");		
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}							
					bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					if (!Float.isNaN(c[1].getAltitude())) {
						bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude()+"</alt>");		
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}							
					bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + "</rectangle>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				} else if (area instanceof CircleGeographicArea){
					CircleGeographicArea cga = (CircleGeographicArea) area;
					bw.write(PAD + PAD + PAD + PAD + "<circle>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					// Only the radius is written: parseGeoArea passes the waypoint's own
					// coordinates together with this radius to CircleGeographicArea, so no other
					// point of the circle is kept in the file.
					bw.write(PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					bw.write(PAD + PAD + PAD + PAD + "</circle>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				} else if (area instanceof PolygonGeographicArea){
					PolygonGeographicArea pga = (PolygonGeographicArea) area;
					Coordinates[] c = pga.getCoordinates();
					// A polygon with no coordinates writes no <polygon> element, leaving <area>
					// empty, so it comes back as a landmark without an area.
					if (c.length > 0){
						bw.write(PAD + PAD + PAD + PAD + "<polygon>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
						// Every vertex is written in array order, and parseGeoArea rebuilds its
						// array in that same order.
						for (int i=0; i<c.length; i++){
							bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
							bw.write(ExchangeFormatLandmarkGPX.EOL);
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[i].getLatitude() + "</lat>");	
							bw.write(ExchangeFormatLandmarkGPX.EOL);
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[i].getLongitude() + "</lon>");	
							bw.write(ExchangeFormatLandmarkGPX.EOL);
							if (!Float.isNaN(c[i].getAltitude())) {
								bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[i].getAltitude()+"</alt>");		
								bw.write(ExchangeFormatLandmarkGPX.EOL);
							}						
							bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
							bw.write(ExchangeFormatLandmarkGPX.EOL);
						}
						bw.write(PAD + PAD + PAD + PAD + "</polygon>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
				} else if (area != null) {
					// A landmark with an area of another type ends the export here. Landmarks
					// after it are not written.
					throw new IOException("IOError");				
				}
				bw.write(PAD + PAD + PAD + "</area>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);					
								
				bw.write(PAD + PAD + "</extensions>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);	

				bw.write(PAD + "</wpt>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);					

			} //Fin del for

			// The root element is closed after the loop, whether the loop finished or stopped on
			// abort.
			bw.write("</gpx>");			
			bw.write(ExchangeFormatLandmarkGPX.EOL);					
			// Closing the BufferedWriter flushes the buffered text and also closes the caller's
			// OutputStream.
			bw.close();
			// As in import, the flag is cleared before InterruptedException so the instance can be
			// used again; the caller still holds a well-formed file with the landmarks written
			// before the abort.
			if (abort) { abort = false; throw new InterruptedException("Abort!!"); }
        }
    }
    
    /**
     * Writes the same GPX layout as exportLandmarks, but for every landmark the store enumerates,
     * taking each landmark's categories from the store. Only output is null-checked here, and
     * there is no empty-input check, so an empty store yields a document with no <wpt> element.
     */
    public void exportAllLandmarks(LandmarkStore landmarkStore, String categoryName, OutputStream output) throws IOException, InterruptedException, NullPointerException {
    	if (output == null) 
    		throw new NullPointerException("Output passed equals null.");
    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
	    bw.write(ExchangeFormatLandmarkGPX.GPX_LANDMARK_HEADER+"\n");
	    bw.write(ExchangeFormatLandmarkGPX.GPX_LANDMARK_TAG_GPX+"\n");
    	// The enumeration advances only while abort is clear, so a stop leaves the rest of the
    	// store unvisited and the document still gets closed.
    	for (Enumeration e = landmarkStore.getLandmarks(); !abort && e.hasMoreElements(); ) {
			Landmark lm = (Landmark)e.nextElement();
			// Categories are fetched from the store once per landmark, before anything of it is
			// written, and are emitted later inside <extensions>.
			Enumeration categories = landmarkStore.getCategoriesOfLandmark(lm);
			AddressInfo aI =lm.getAddressInfo();
			GeographicArea area = lm.getGeographicArea();
			QualifiedCoordinates qc = lm.getQualifiedCoordinates();
					
			/*
			<extensions>
				<author></author>
				<identifier></identifier>
				<extraInfo></extraInfo>
				<address>
					<extension></extension>
					...
				</address>
				<category></category>
			</extensions>
			*/
	
	    	//Exportar Coordenadas
			bw.write(PAD + "<wpt lat=" + DQ + qc.getLatitude() + DQ  + " lon=" + DQ + qc.getLongitude() + DQ + ">");
			bw.write(ExchangeFormatLandmarkGPX.EOL);							
				
			//Elevation
			if (!Float.isNaN(qc.getAltitude())){
				bw.write(PAD + PAD + "<ele>" + qc.getAltitude() + "</ele>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			}
			
			//Time
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");               
			// Same UTC format as in exportLandmarks; the sub-second part of the timestamp is
			// dropped.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = new Date(lm.getTimestamp());
			bw.write(PAD + PAD + "<time>" + sdf.format(d) + "</time>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);							
				
			//Nombre
			bw.write(PAD + PAD + "<name>" + escapeXml(lm.getName()) + "</name>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);

			//Descripcion
			if (lm.getDescription() != null && lm.getDescription().compareTo("null") != 0) {
				bw.write(PAD + PAD + "<desc>" + escapeXml(lm.getDescription()) + "</desc>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			}
			
			//url
			if (lm.getURL() != null && lm.getURL().compareTo("null") != 0) {
				bw.write(PAD + PAD + "<link href=" + DQ + escapeXml(lm.getURL()) + DQ +"/>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			}
			
			//horizontal accuracy
			if (!Float.isNaN(qc.getHorizontalAccuracy())){
				bw.write(PAD + PAD + "<hdop>" + qc.getHorizontalAccuracy() + "</hdop>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			}
			
			//vertical accuracy
			if (!Float.isNaN(qc.getVerticalAccuracy())){
				bw.write(PAD + PAD + "<vdop>" + qc.getVerticalAccuracy() + "</vdop>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			}
			bw.write(PAD + PAD + "<extensions>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);					
			
			//author
			if (lm.getAuthor() != null && lm.getAuthor().compareTo("null") != 0) {
				bw.write(PAD + PAD + PAD + "<author>" + escapeXml(lm.getAuthor()) + "</author>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);		
			}
			
			//identifier, which a non-forced import checks with the author
			bw.write(PAD + PAD + PAD + "<identifier>" + lm.getIdentifier() + "</identifier>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);
				
			//extraInfo
			if (lm.getExtraInfo() != null && lm.getExtraInfo().compareTo("null") != 0) {
				bw.write(PAD + PAD + PAD + "<extraInfo>" + escapeXml(lm.getExtraInfo()) + "</extraInfo>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);		
			}

			//addressInfo
			if (aI != null) {					
				bw.write(PAD + PAD + PAD + "<address>");					
				bw.write(ExchangeFormatLandmarkGPX.EOL);		
								
				// Field numbers and tag names are the same as in exportLandmarks and parseAddress.
				if (aI.getField(1) != null && aI.getField(1).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<extension>" + escapeXml(aI.getField(1)) + "</extension>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(2) != null && aI.getField(2).compareTo("null") != 0){
					bw.write(PAD + PAD + PAD + PAD + "<street>" + escapeXml(aI.getField(2)) + "</street>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(3) != null && aI.getField(3).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<postal_code>" + escapeXml(aI.getField(3)) + "</postal_code>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(4) != null && aI.getField(4).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<city>" + escapeXml(aI.getField(4)) + "</city>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(5) != null && aI.getField(5).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<county>" + escapeXml(aI.getField(5)) + "</county>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(6) != null && aI.getField(6).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<state>" + escapeXml(aI.getField(6)) + "</state>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(7) != null && aI.getField(7).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<country>" + escapeXml(aI.getField(7)) + "</country>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(8) != null && aI.getField(8).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<country_code>" + escapeXml(aI.getField(8)) + "</country_code>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(9) != null && aI.getField(9).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<district>" + escapeXml(aI.getField(9)) + "</district>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(10) != null && aI.getField(10).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<building_name>" + escapeXml(aI.getField(10)) + "</building_name>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(11) != null && aI.getField(11).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<building_floor>" + escapeXml(aI.getField(11)) + "</building_floor>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(12) != null && aI.getField(12).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<building_room>" + escapeXml(aI.getField(12)) + "</building_room>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(13) != null && aI.getField(13).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<building_zone>" + escapeXml(aI.getField(13)) + "</building_zone>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(14) != null && aI.getField(14).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<crossing1>" + escapeXml(aI.getField(14)) + "</crossing1>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(15) != null && aI.getField(15).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<crossing2>" + escapeXml(aI.getField(15)) + "</crossing2>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(16) != null && aI.getField(16).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<url>" + escapeXml(aI.getField(16)) + "</url>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				if (aI.getField(17) != null && aI.getField(17).compareTo("null") != 0) {
					bw.write(PAD + PAD + PAD + PAD + "<phone_number>" + escapeXml(aI.getField(17)) + "</phone_number>");
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
				bw.write(PAD + PAD + PAD + "</address>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);		
			}
							
			//categories
			while (categories.hasMoreElements()) {
				String cat = (String)categories.nextElement();
				bw.write(PAD + PAD + PAD +"<category>"+ escapeXml(cat) +"</category>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);	
			}	
			// The caller's category is written after the store's ones, even when the landmark
			// already belongs to it, in which case the name appears twice.
			if (categoryName!=null && !categoryName.equals("")) {
				bw.write(PAD + PAD + PAD +"<category>"+ escapeXml(categoryName) +"</category>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);					
			}
			
			//GeoArea
			/*
			<area>
				<rectangle>
					<coordinate>
						<lat></lat>
						<lon></lon>
						<alt></alt>
					</coordinate>
					<coordinate>
						<lat></lat>
						<lon></lon>
						<alt></alt>
					</coordinate>
				</rectangle>
				
				<circle>
					<radius></radius>
				</circle>
				<polygon>
					<coordinate>
						<lat></lat>
						<lon></lon>
						<alt></alt>
					</coordinate>
					<coordinate>
						<lat></lat>
						<lon></lon>
						<alt></alt>
					</coordinate>
					<coordinate>
						<lat></lat>
						<lon></lon>
						<alt></alt>
					</coordinate>
					...
				</polygon>					
			</area>*/

			bw.write(PAD + PAD + PAD + "<area>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);
			// Area handling mirrors exportLandmarks: two rectangle corners, only the circle
			// radius, polygon vertices when there are any, and an empty <area> for a null area.
			if (area instanceof RectangleGeographicArea){
				RectangleGeographicArea rga = (RectangleGeographicArea) area;
				Coordinates[] c = rga.getCoordinates();
				bw.write(PAD + PAD + PAD + PAD + "<rectangle>");
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[0].getLatitude() + "</lat>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[0].getLongitude() + "</lon>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				if (!Float.isNaN(c[0].getAltitude())) {
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[0].getAltitude()+"</alt>");		
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}							
				bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[1].getLatitude() + "</lat>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[1].getLongitude() + "</lon>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				if (!Float.isNaN(c[1].getAltitude())) {
					bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[1].getAltitude()+"</alt>");		
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}							
				bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + "</rectangle>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			} else if (area instanceof CircleGeographicArea){
				CircleGeographicArea cga = (CircleGeographicArea) area;
				bw.write(PAD + PAD + PAD + PAD + "<circle>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + PAD + "<radius>" + cga.getRadius() + "</radius>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
				bw.write(PAD + PAD + PAD + PAD + "</circle>");	
				bw.write(ExchangeFormatLandmarkGPX.EOL);
			} else if (area instanceof PolygonGeographicArea){
				PolygonGeographicArea pga = (PolygonGeographicArea) area;
				Coordinates[] c = pga.getCoordinates();
				// An empty polygon again writes nothing between <area> and </area>.
				if (c.length > 0){
					bw.write(PAD + PAD + PAD + PAD + "<polygon>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
					for (int i=0; i<c.length; i++){
						bw.write(PAD + PAD + PAD + PAD + PAD + "<coordinate>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
						bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lat>" + c[i].getLatitude() + "</lat>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
						bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<lon>" + c[i].getLongitude() + "</lon>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
						if (!Float.isNaN(c[i].getAltitude())) {
							bw.write(PAD + PAD + PAD + PAD + PAD + PAD + "<alt>" + c[i].getAltitude()+"</alt>");		
							bw.write(ExchangeFormatLandmarkGPX.EOL);
						}						
						bw.write(PAD + PAD + PAD + PAD + PAD + "</coordinate>");	
						bw.write(ExchangeFormatLandmarkGPX.EOL);
					}
					bw.write(PAD + PAD + PAD + PAD + "</polygon>");	
					bw.write(ExchangeFormatLandmarkGPX.EOL);
				}
			} else if (area != null) {
				// A landmark with an area of another type ends the export here.
				throw new IOException("IOError");				
			}
			bw.write(PAD + PAD + PAD + "</area>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);					
							
			bw.write(PAD + PAD + "</extensions>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);	

			bw.write(PAD + "</wpt>");
			bw.write(ExchangeFormatLandmarkGPX.EOL);					

		} //Fin del while

		// The root element is closed once the enumeration ends or abort stops it.
		bw.write("</gpx>");			
		bw.write(ExchangeFormatLandmarkGPX.EOL);					
		bw.close();
		// The flag is cleared before InterruptedException is thrown, after the output has been
		// closed.
		if (abort) { abort = false; throw new InterruptedException("Abort!!"); }
	}
			
	/**
	 * Only sets the flag; the loops in the import and in both exports poll it between waypoints,
	 * and importLandmarks calls this itself when it meets a duplicate.
	 */
	public void abort() {
		abort = true;
	}

	/**
	 * Escapes the five predefined XML entities and copies every other character unchanged.
	 * Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Each character is handled once, so an
	 * existing &amp; becomes &amp;amp;.
	 */
	static String escapeXml(Object value) {
		// String.valueOf turns a null into the text null, so callers get that text instead of an
		// exception.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// Escaping the apostrophe as well keeps the result usable inside attributes quoted
			// with either quote character.
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Expects the parser to sit on a <wpt> start tag and reads up to its matching end tag,
	 * returning the landmark together with the categories listed in its <extensions>. Values
	 * missing from the file keep the defaults set below.
	 */
	private static CategorisedLandmark parseLandmark(KXmlParser parser) throws XmlPullParserException, IOException, ParseException {
		Landmark lm = null;
        CategorisedLandmark clm = null;
		QualifiedCoordinates qc = null;
	    GeographicArea ga = null;
	    // lat and lon are read from the start tag's attributes before the parser moves on, because
	    // after next() the attributes belong to another event.
	    double lat = Double.parseDouble(parser.getAttributeValue(null,"lat"));
		double lon = Double.parseDouble(parser.getAttributeValue(null,"lon"));
		float alt = Float.NaN;
		float haccuracy = Float.NaN;
		float vaccuracy = Float.NaN;				
		// Defaults for absent elements: name no_named, author no_author, identifier -1, and NaN
		// for the altitude and both accuracies.
		String name = "no_named";
		String desc = "";
		String url = "";
		String extraInfo = "";
		AddressInfo address = null;
		String author = "no_author";
		int identifier = -1;
        // Without a <time> element the timestamp is the moment of parsing.
        Date utilDate = new Date();
        long marcatiempo = utilDate.getTime();
		Vector categories = new Vector();
		
		// Stops at </wpt> or at the end of the document; tags this code does not know are stepped
		// through without effect.
		while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
			(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("wpt")==0))){
			int state = parser.next();
			if(state == XmlPullParser.START_TAG) {
				//Elevation
				if (parser.getName().compareTo("ele")==0) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the loop test sees next.
					alt = Float.parseFloat(parser.nextText());	
				//Timestamp
				} else if (parser.getName().compareTo("time")==0) {
					//Parsear nextText para transformar a epoch (milisegundos desde 01/01/1970)
                    String s = parser.nextText();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // SimpleDateFormat is lenient by default, so out-of-range parts roll over
                    // instead of failing, while text that does not fit the pattern throws
                    // ParseException. Example: 1970-01-01T00:00:10Z gives 10000.
                    Date d = sdf.parse(s);
                    marcatiempo = d.getTime();
                    
				//Name
				} else if (parser.getName().compareTo("name")==0) {
					name = parser.nextText();
				//Description
				} else if (parser.getName().compareTo("desc")==0) {
					desc = parser.nextText();
				//URL
				} else if (parser.getName().compareTo("link")==0) {
					// The URL is taken from href and not from element text; a <link> without href
					// leaves url null.
					url = parser.getAttributeValue(null,"href");
				//Horizontal Accuracy
				} else if (parser.getName().compareTo("hdop")==0) {
					haccuracy = Float.parseFloat(parser.nextText());
				//Vertical Accuracy
				} else if (parser.getName().compareTo("vdop")==0) {
					vaccuracy = Float.parseFloat(parser.nextText());
				//extensions
				} else if (parser.getName().compareTo("extensions")==0){
					// Nested loop that runs until </extensions>; the outer loop then resumes at
					// that end tag and goes on to </wpt>.
					while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
							(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("extensions")==0))){
							state = parser.next();
							if(state == XmlPullParser.START_TAG) {
								//Author
								if (parser.getName().compareTo("author")==0) {
									author = parser.nextText();
								//Identifier
								} else if (parser.getName().compareTo("identifier")==0) {
									// Integer.parseInt throws NumberFormatException on non-numeric
									// text, which importLandmarks reports as IOException.
									identifier = Integer.parseInt(parser.nextText());
								//ExtraInfo
								} else if (parser.getName().compareTo("extraInfo")==0) {
									extraInfo = parser.nextText();
								//category
								} else if (parser.getName().compareTo("category")==0) {
										// Categories keep file order and any duplicates; each one
										// is added to the CategorisedLandmark after the loop.
										categories.add(parser.nextText());
								//address
								} else if (parser.getName().compareTo("address")==0){
									address = parseAddress(parser);
								//area
								} else if (parser.getName().compareTo("area")==0){
									// The area gets the coordinates known at this point, so ele,
									// hdop and vdop must come before <extensions>, as the
									// exporters write them; values that appear after <area> are
									// not in the area's coordinates.
									qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);
									ga = parseGeoArea(parser, qc);
								}
							}
						}
				}
			}
		}
		
		// A landmark gets either plain coordinates or an area, never both: with an area the
		// coordinates argument is null, so for a rectangle or polygon the waypoint's lat and lon
		// are not kept in the result.
		if (ga == null) {
			qc = new QualifiedCoordinates(lat, lon, alt, haccuracy, vaccuracy);		
			lm = new Landmark(name, desc, qc, address, identifier, null, author, url, extraInfo);
		} else {
			lm = new Landmark(name, desc, null, address, identifier, ga, author, url, extraInfo);
		}		
        // The timestamp is set after construction, so the parsed or default value is the one the
        // landmark carries.
        lm.setTimestamp(marcatiempo);
        clm = new CategorisedLandmark(lm);
        for(int i=0;i<categories.size();i++)
            clm.addCategory((String)categories.get(i));
        return clm;
	}
	
	/**
	 * Called on an <address> start tag; fills AddressInfo fields 1 to 17 from matching child tags
	 * until </address>, and returns the object even when none matched. A repeated tag overwrites
	 * the earlier value for its field.
	 */
	private static AddressInfo parseAddress(KXmlParser parser) throws XmlPullParserException, IOException {
		AddressInfo address = new AddressInfo();
		
		while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
				(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("address")==0))){
				int state = parser.next();
				if(state == XmlPullParser.START_TAG) {
					//Extension
					if (parser.getName().compareTo("extension")==0) {
						// Field numbers must match the exporters' order: field 1 is written as
						// <extension> and field 17 as <phone_number>.
						address.setField(1, parser.nextText());	
					//Street
					} else if (parser.getName().compareTo("street")==0) {
						address.setField(2, parser.nextText());	
					//Postal Code
					} else if (parser.getName().compareTo("postal_code")==0) {
						address.setField(3, parser.nextText());	
					//City
					} else if (parser.getName().compareTo("city")==0) {
						address.setField(4, parser.nextText());	
					//County
					} else if (parser.getName().compareTo("county")==0) {
						address.setField(5, parser.nextText());	
					//State
					} else if (parser.getName().compareTo("state")==0) {
						address.setField(6, parser.nextText());	
					//Country
					} else if (parser.getName().compareTo("country")==0) {
						address.setField(7, parser.nextText());	
					//Country_code
					} else if (parser.getName().compareTo("country_code")==0) {
						address.setField(8, parser.nextText());	
					//District
					} else if (parser.getName().compareTo("district")==0) {
						address.setField(9, parser.nextText());	
					//Building_name
					} else if (parser.getName().compareTo("building_name")==0) {
						address.setField(10, parser.nextText());	
					//Building_floor
					} else if (parser.getName().compareTo("building_floor")==0) {
						address.setField(11, parser.nextText());	
					//building_ROOM
					} else if (parser.getName().compareTo("building_room")==0) {
						address.setField(12, parser.nextText());	
					//building_ZONE
					} else if (parser.getName().compareTo("building_zone")==0) {
						address.setField(13, parser.nextText());	
					//crossing1
					} else if (parser.getName().compareTo("crossing1")==0) {
						address.setField(14, parser.nextText());	
					//crossing2
					} else if (parser.getName().compareTo("crossing2")==0) {
						address.setField(15, parser.nextText());	
					//url
					} else if (parser.getName().compareTo("url")==0) {
						address.setField(16, parser.nextText());	
					//Phone Number
					} else if (parser.getName().compareTo("phone_number")==0) {
						address.setField(17, parser.nextText());								
					}
				}
			}			
		return address;
	}
	
	/**
	 * Called on an <area> start tag; reads until </area> and returns a circle, rectangle or
	 * polygon, or null when the element holds none of them. If several shapes appear, the last one
	 * read replaces the earlier ones.
	 */
	private static GeographicArea parseGeoArea(KXmlParser parser, QualifiedCoordinates qc) throws XmlPullParserException, IOException {
		GeographicArea ga = null;
		CircleGeographicArea cga;
		RectangleGeographicArea rga;
		PolygonGeographicArea pga;
		Coordinates c;
		
		while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
				(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("area")==0))){
				int state = parser.next();
				if(state == XmlPullParser.START_TAG) {
					if (parser.getName().compareTo("circle")==0) {
						while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
								(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("circle")==0))){
								state = parser.next();
								if(state == XmlPullParser.START_TAG) {
									//Radius
									if (parser.getName().compareTo("radius")==0) {
										// The circle is built from the waypoint coordinates passed
										// in by parseLandmark and the parsed radius; a later
										// <radius> in the same circle replaces it.
										cga = new CircleGeographicArea(qc, Float.parseFloat(parser.nextText()));
										ga = (GeographicArea)cga;
									}
								}
						}
					} else if (parser.getName().compareTo("rectangle")==0) {
						Vector area = new Vector();
						while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
								(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("rectangle")==0))){
								state = parser.next();
								if(state == XmlPullParser.START_TAG) {
									//Coordinate
									if (parser.getName().compareTo("coordinate")==0) {
										// A coordinate missing lat or lon gets 0 for it, and a
										// missing alt stays NaN.
										double lati = 0;
										double longi = 0;
										float alti = Float.NaN;
										while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
												(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("coordinate")==0))){
												state = parser.next();
												if(state == XmlPullParser.START_TAG) {
													//lat
													if (parser.getName().compareTo("lat")==0) {
														lati = Double.parseDouble(parser.nextText());
													} else if (parser.getName().compareTo("lon")==0) {
														longi = Double.parseDouble(parser.nextText());
													} else if (parser.getName().compareTo("alt")==0) {
														alti = Float.parseFloat(parser.nextText());
													}
												}
										}
										c = new Coordinates(lati, longi, alti);
										area.add(c);
									}
								}
						}
						// Only the first two coordinates are used and any more are ignored; with
						// fewer than two, Vector.get throws ArrayIndexOutOfBoundsException, an
						// unchecked error that importLandmarks rethrows as it is. Example: corners
						// (1, 2) and (3, 4) without alt give two Coordinates with NaN altitude.
						rga = new RectangleGeographicArea((Coordinates)area.get(0),(Coordinates)area.get(1));
						ga = (GeographicArea)rga;
					} else if (parser.getName().compareTo("polygon")==0) {
						Vector area = new Vector();
						while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
								(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("polygon")==0))){
								state = parser.next();
								if(state == XmlPullParser.START_TAG) {
									//Coordinate
									if (parser.getName().compareTo("coordinate")==0) {
										double lati = 0;
										double longi = 0;
										float alti = Float.NaN;
										while((parser.getEventType() != XmlPullParser.END_DOCUMENT) && 
												(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().compareTo("coordinate")==0))){
												state = parser.next();
												if(state == XmlPullParser.START_TAG) {
													//lat
													if (parser.getName().compareTo("lat")==0) {
														lati = Double.parseDouble(parser.nextText());
													} else if (parser.getName().compareTo("lon")==0) {
														longi = Double.parseDouble(parser.nextText());
													} else if (parser.getName().compareTo("alt")==0) {
														alti = Float.parseFloat(parser.nextText());
													}
												}
										}
										c = new Coordinates(lati, longi, alti);
										area.add(c);
									}
								}
						}
						// The Vector is copied into an array in read order; an empty <polygon>
						// gives an array of length zero.
						Coordinates [] co = new Coordinates[area.size()];
						for(int i = 0; i < area.size(); i++)
						{
							co[i] = (Coordinates)area.get(i);
						}
						pga = new PolygonGeographicArea(co);
						ga = (GeographicArea)pga;
					}
				}

			}			
		// ga stays null when <area> holds no shape, which parseLandmark takes as a landmark
		// without an area.
		return ga;
	}
}
