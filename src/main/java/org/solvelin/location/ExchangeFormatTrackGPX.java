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
import org.xmlpull.v1.XmlPullParserException;

/**
 * Analizador MINIMALISTA de archivos en formato GPX 1.1
 * (<a href="http://www.topografix.com/GPX/1/1/gpx.xsd">
 * http://www.topografix.com/GPX/1/1/gpx.xsd</a>).
 *
 * Esta clase implementa la interfaz ExchangeFormatHandlerTrack.
 *
 */
public class ExchangeFormatTrackGPX implements ExchangeFormatHandlerTrack {

	public final static String GPX_TRACK_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	public final static String GPX_TRACK_TAG_GPX = "<gpx version=\"1.1\" " +
			"creator=\"solveLin Mobile - http://www.fieldmaps.example\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xmlns=\"http://www.topografix.com/GPX/1/1\" " +
			"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";

	private static final String PAD = "  ";

	/**
	 * This is shared by the import and export methods and is checked once per track. The call it
	 * stops throws InterruptedException and clears it.
	 */
	volatile boolean abort = false;


	/**
	 * The track stored last under the name, that is the one just imported: identifiers grow
	 * with each track stored.
	 */
	private static Track2 lastStored(TrackStore store, String name) throws IOException {
		Track2 last = null;
		for (Enumeration e = store.getTracks(null, name); e.hasMoreElements();) {
			Track2 track = (Track2) e.nextElement();
			if (last == null || track.getIdentifier() > last.getIdentifier()) {
				last = track;
			}
		}
		return last;
	}

	/**
	 * Este método permite importar las trazas GPX leídas del flujo indicado
	 * en el primer parámetro.
	 *
	 *
	 *  @param gpxFile InputStream que permitirá el acceso al contenido del fichero
	 *                 GPX
	 *
	 * @param store Destino de la/s traza/s importadas del fichero GPX
	 *
	 * @param category Categoría asociada a esas pistas.
	 *
	 * @param forced forced=true permitirá la importación inequívoca de todas
	 * las trazas contenidas en el fichero GPX. forced=false verificará la
	 * unicidad de cada traza que se importe, respecto de las existentes en
	 * <code>store</code>
	 *
	 * @returns el número de trazas importadas de <code>gpxFile</code>
	 *
	 * @throws InterruptedException si el proceso ha sido abortado.
	 * @throws NullPointerException si <code>gpxFile</code> o <code>store</code>
	 * son nulos.
	 */

	public int importTracks(InputStream gpxFile, TrackStore store, String category, boolean forced)
			throws SecurityException, IOException, InterruptedException, TrackException, NullPointerException {
		int numberOfImportedTracks = 0;

		if ((gpxFile == null) || (store == null)) throw new NullPointerException("Parameter passed equals null");

		try {

			KXmlParser parser = new KXmlParser();

			if (forced) { // IMPORTACION FORZADA

				parser.setInput(gpxFile, "UTF-8");

				while (parser.getEventType() != KXmlParser.END_DOCUMENT && (abort == false)){    // ES FIN DE DOCUMENTO ???
	            	int state = parser.next();
	            	if (state == KXmlParser.START_TAG) {
	                	if (parser.getName().equals("trk")) {
	                		// parseTrack returns with the parser on the closing </trk> tag, so the
	                		// next parser.next() call continues with whatever follows this track.
	                		CategorisedTrack ctr = parseTrack(parser);
	                		Track2 tr = ctr.getTrack();
	                		// The file's identifier is that of the store that exported it: the
	                		// track is added under a new one.
	                		tr.setIdentifier(-1);
	                		String[] categories = ctr.getCategories();
	                		// The track is stored first under the import category. Its own
	                		// categories from the file are then added to the stored instance, the
	                		// track of that name stored last, not to tr.
	                		store.addTrack(tr, category);
	                    	// RECUPERO LA TRAZA PARA ASIGNARLE LAS CATEGORIAS
	                    	Track2 aux = lastStored(store, tr.getName());
	                    	if (categories != null)
	                    		for (int j=0; j<categories.length; j++)
	                    			store.addTrack(aux ,categories[j]);
	                		numberOfImportedTracks ++;
	                	}
	                }
	            }
			}

			else { // IMPORTACION CON VERIFICACION DE UNICIDAD

				parser.setInput(gpxFile, "UTF-8");

				while (parser.getEventType() != KXmlParser.END_DOCUMENT && (abort == false)){    // ES FIN DE DOCUMENTO ???
	            	int state = parser.next();
	            	if (state == KXmlParser.START_TAG) {
	                	if (parser.getName().equals("trk")) {
	                		CategorisedTrack ctr = parseTrack(parser);
	                		Track2 tr = ctr.getTrack();
	                		String[] categories = ctr.getCategories();
	                		// A track whose identifier and author are already in the store stops
	                		// the import through abort(). Tracks added before it stay in the
	                		// store, and the method ends with InterruptedException.
	                		if (store.getTrack(tr.getIdentifier(), tr.getAuthor()) == null) { // ESTA TRAZA NO ESTA YA EN EL REPOSITORIO
	                			store.addTrack(tr, category);
		                    	// RECUPERO LA TRAZA PARA ASIGNARLE LAS CATEGORIAS
		                    	Track2 aux = lastStored(store, tr.getName());
		                    	if (categories != null)
		                    		for (int j=0; j<categories.length; j++) {
		                    			store.addTrack(aux ,categories[j]);
		                    		}
		                		numberOfImportedTracks++;
	                		}
	                		else abort(); // TRAZA YA ESTA EN EL REPOSITORIO
	                	}
		            }
	        	}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof TrackException) throw (TrackException) e;
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			throw new IOException(e.getMessage());
		}

		// This runs after the try block, so an abort from abort() or from a duplicate track always
		// ends in InterruptedException instead of a count.
		if (abort == true) { abort = false; throw new InterruptedException("Abort!!"); }

		return numberOfImportedTracks;

	}

	/**
	 * Exporta en formato GPX las trazas indicadas en el primer
	 * parámetro.
	 *
	 *  @param vectorTracks array de punteros a trazas objeto de exportación al
	 *         fichero GPX.
	 *
	 *  @param category Categoría asociada a esas pistas.
	 *
	 *  @param targetStream Flujo de salida en el que se escribe el GPX.
	 *  @throws IOException Algún error surgido al escribir en el flujo de salida.
	 *
	 */

	public void exportTracks (Track2[] vectorTracks, String category,
			OutputStream targetStream)
		throws IOException, InterruptedException, NullPointerException, IllegalArgumentException {

		// Both arguments are checked before anything is written, so a rejected call leaves
		// targetStream untouched.
		if ((vectorTracks == null) || (targetStream == null)) throw new NullPointerException("Argument passed equals null.");
		if (vectorTracks.length == 0) throw new IllegalArgumentException("Empty array passed.");

		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(targetStream, "UTF-8"));
		bw.write(GPX_TRACK_HEADER + "\n");
		bw.write(GPX_TRACK_TAG_GPX + "\n");
		Track2 tr;
	    // Abort is checked only before each track. The closing </gpx> is still written, so the
	    // output ends well-formed after the last complete track.
	    for (int k=0; (abort==false) && (k < vectorTracks.length); k++) {
			tr = vectorTracks[k];
	    	bw.write(PAD + "<trk>" + "\n");
	    	bw.write(PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getName()) + "</name>" + "\n");
	    	// This is skipped both for null and for the literal text "null". The same rule applies
	    	// to the URL below.
	    	if ((tr.getDescription() !=null) && (!((tr.getDescription()).equals("null")))) // VALOR VALIDO???
	    		bw.write(PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getDescription()) + "</desc>" + "\n");

	    	// GENERAMOS LA RESOURCE (O URL)
	    	if ((tr.getURL()!=null) && (!((tr.getURL()).equals("null")))) // VALOR VALIDO???
	    		bw.write(PAD + PAD + "<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(tr.getURL()) + "\"/>\n");
	    	// GENERAMOS LOS ATRIBUTOS DE EXTENSION
			bw.write(PAD + PAD + "<extensions>" + "\n");
	    	// Author and categories are written inside <extensions>, which is where parseTrack
	    	// reads them back.
	    	bw.write(PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getAuthor()) + "</author>" + "\n");
	    	// The identifier is what a non-forced import checks, with the author.
	    	bw.write(PAD + PAD + PAD + "<identifier>" + tr.getIdentifier() + "</identifier>" + "\n");
	    	// GENERAMOS LAS CATEGORIAS
	    	if (tr.getCategories().size()>0)
		    	for (int i=0; i<tr.getCategories().size(); i++)
		    		bw.write(PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getCategories().get(i)) + "</category>" + "\n");
	    	// The extra category is written after the track's own categories. A null or empty
	    	// category adds nothing, and on reimport all of them become categories of the track.
	    	if ((category!=null) && (!category.equals(""))) // GENERAMOS LA NUEVA CATEGORIA
	    		bw.write(PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + "\n");
	    	bw.write(PAD + PAD + "</extensions>" + "\n");
	    	// ESCRIBE LOS SEGMENTOS DE LAS TRAZAS
	    	TrackSegment2[] tsegments = tr.getPoints();
	    	// With null or no segments, the <trk> is written without any <trkseg>.
	    	if (tsegments != null && tsegments.length > 0) {
	    		for(int j=0; j<tsegments.length; j++) {
	    			bw.write(PAD + PAD + "<trkseg>" + "\n");
	    			TrackSegment2 segment = tsegments[j];
	    			// ESCRIBE LOS PUNTOS DE LOS SEGMENTOS
	    			TrackPoint[] tpoints = segment.getGeometry();
	    			for (int i=0; i<tpoints.length; i++) {
	    				TrackPoint tp = tpoints[i];
	    				QualifiedCoordinates co = tp.getCoordinate();
	    				bw.write(PAD + PAD + PAD + "<trkpt lat=\"" + co.getLatitude() + "\" lon=\"" + co.getLongitude() + "\">" + "\n");
	    				// NaN altitude omits <ele>, and parseTrack restores NaN when <ele> is
	    				// missing.
	    				if (!Float.isNaN(co.getAltitude()))
	    					bw.write(PAD + PAD + PAD + PAD + "<ele>" + co.getAltitude() + "</ele>" + "\n");
	        			// PASO LA FECHA DE LA TRAZA AL FORMATO DE GPX
	        			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	        			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	        			Date d = new Date(tp.getTimestamp());
	    				bw.write(PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>" + "\n");
	        			// FIN FECHA
	    				bw.write(PAD + PAD + PAD + "</trkpt>" + "\n");
	    			}
	    			// ESCRIBE LA INFORMACION SOBRE LOS SEGMENTOS
	    			bw.write(PAD + PAD + PAD + "<extensions>" + "\n");
	    			// The segment description goes in a per-segment <extensions><desc>, which
	    			// parseTrack reads back as the segment's name.
	    			bw.write(PAD + PAD + PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(segment.getDescription()) + "</desc>" + "\n");
	    			bw.write(PAD + PAD + PAD + "</extensions>" + "\n");
	    			// FIN INFORMACION SOBRE LOS SEGMENTOS
	    			bw.write(PAD + PAD + "</trkseg>" + "\n");
	    		}
	    	}
			bw.write(PAD + "</trk>" + "\n");
	    }
	    bw.write("</gpx>\n");
	    // Closing the BufferedWriter also closes targetStream, so the caller cannot write to it
	    // afterwards.
	    bw.close();

	    if (abort == true) { abort = false; throw new InterruptedException("Abort!!"); }
	}

	/**
	 * 	Exporta en formato GPX todas las trazas del repositorio
	 *
	 *  @param store repositorio que contiene las trazas como objetos Track.
	 *  @param category Categoría asociada a las trazas exportadas.
	 *  @param targetStream Flujo de salida en el que se escribe el GPX.
	 *
	 *  @throws IOException Algún error surgido al escribir en el flujo de salida.
	 */
	public void exportAllTracks(TrackStore store, String category,
			OutputStream targetStream) throws IOException,
			InterruptedException, NullPointerException {

		if (targetStream == null) throw new NullPointerException("Output passed equals null.");

		// There is no null check on store, so a null store fails at store.getTracks with
		// NullPointerException after the header is already written.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(targetStream, "UTF-8"));
		bw.write(GPX_TRACK_HEADER + "\n");
		bw.write(GPX_TRACK_TAG_GPX + "\n");
		Enumeration tracks = store.getTracks();
		while ((abort==false) && tracks.hasMoreElements()) {
			Track2 tr = (Track2) tracks.nextElement();
			// Categories come from the store here, not from tr.getCategories() as in exportTracks.
			Enumeration categories = store.getCategoriesOfTrack(tr);
			String cat;
			bw.write(PAD + "<trk>" + "\n");
			bw.write(PAD + PAD + "<name>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getName()) + "</name>" + "\n");
			if ((tr.getDescription() !=null) && (!((tr.getDescription()).equals("null")))) // VALOR VALIDO???
				bw.write(PAD + PAD + "<desc>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getDescription()) + "</desc>" + "\n");

			// GENERAMOS LA RESOURCE (O URL)
			if ((tr.getURL()!=null) && (!((tr.getURL()).equals("null")))) // VALOR VALIDO???
				bw.write(PAD + PAD + "<link href=\"" + ExchangeFormatLandmarkGPX.escapeXml(tr.getURL()) + "\"/>\n");
			// GENERAMOS LOS ATRIBUTOS DE EXTENSION
			bw.write(PAD + PAD + "<extensions>" + "\n");
			bw.write(PAD + PAD + PAD + "<author>" + ExchangeFormatLandmarkGPX.escapeXml(tr.getAuthor()) + "</author>" + "\n");
			bw.write(PAD + PAD + PAD + "<identifier>" + tr.getIdentifier() + "</identifier>" + "\n");
			// GENERAMOS LAS CATEGORIAS
			while (categories.hasMoreElements()) {
				cat = (String) categories.nextElement();
				bw.write(PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(cat) + "</category>" + "\n");
    		}
			if ((category!=null) && (!category.equals(""))) // GENERAMOS LA NUEVA CATEGORIA
				bw.write(PAD + PAD + PAD + "<category>" + ExchangeFormatLandmarkGPX.escapeXml(category) + "</category>" + "\n");
			bw.write(PAD + PAD + "</extensions>" + "\n");
			// ESCRIBE LOS SEGMENTOS DE LAS TRAZAS
			TrackSegment2[] tsegments = tr.getPoints();
			if (tsegments != null && tsegments.length > 0) {
				for(int k=0; k<tsegments.length; k++) {
					bw.write(PAD + PAD + "<trkseg>" + "\n");
					TrackSegment2 segment = tsegments[k];
					// ESCRIBE LOS PUNTOS DE LOS SEGMENTOS
					TrackPoint[] tpoints = segment.getGeometry();
					for (int i=0; i < tpoints.length; i++) {
						TrackPoint tp = tpoints[i];
						QualifiedCoordinates co = tp.getCoordinate();
						bw.write(PAD + PAD + PAD + "<trkpt lat=\"" + co.getLatitude() + "\" lon=\"" + co.getLongitude() + "\">" + "\n");
						if (!Float.isNaN(co.getAltitude()))
							bw.write(PAD + PAD + PAD + PAD + "<ele>" + co.getAltitude() + "</ele>" + "\n");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date d = new Date(tp.getTimestamp());
						bw.write(PAD + PAD + PAD + PAD + "<time>" + sdf.format(d) + "</time>" + "\n");
						bw.write(PAD + PAD + PAD + "</trkpt>" + "\n");
					}
					// No segment <extensions> are written here, so on import every segment gets a
					// generated name such as "<name>_0".
					bw.write(PAD + PAD + "</trkseg>" + "\n");
				}
			}
			bw.write(PAD + "</trk>" + "\n");
		}
		bw.write("</gpx>\n");
		// This also closes targetStream.
		bw.close();

		if (abort == true) { abort = false; throw new InterruptedException("Abort!!"); }
	}

	/**
	 * Aborta el proceso de exportación/importación del servicio.
	 */
	public void abort() {
		// The flag is read between tracks, so the track in progress is completed first.
		// importTracks also calls this itself when it finds a duplicate track.
		abort = true;
	}

	// PRIVATE METHODS

	private static CategorisedTrack parseTrack(KXmlParser parser)
		throws XmlPullParserException, IOException, ParseException {
		Track2 tr = null;
		CategorisedTrack ctr = null;
		String name = "no_named";
		String desc = null;
		String url = null;
		String author = "no_author";
		int identifier = -1;
		String tsDesc = null; //segment description
		int cont = 0;

		Vector categories = new Vector();
		Vector vsegments = new Vector();

	    // The method is entered while the parser is on <trk>. It consumes events until the
	    // matching </trk> or the end of the document, and it leaves the parser on that end tag.
	    while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && 	    // fin de fichero
    	    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("trk") == 0))))    // fin de etiqueta trk
	    {
	        int state = parser.next();
	        if  (state == KXmlParser.START_TAG) {
	        	// nextText leaves the parser on the element's own end tag, so the loop test never
	        	// mistakes </name> or </desc> for </trk>.
	        	if (parser.getName().compareTo("name") == 0) name = parser.nextText();
	        	else
	        	if (parser.getName().compareTo("desc") == 0) desc = parser.nextText();
	        	else
	        	if (parser.getName().compareTo("link") == 0) url = parser.getAttributeValue(null, "href");
	        	else
	        	if (parser.getName().compareTo("extensions") == 0) {
	        		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) &&
	        		    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("extensions") == 0)))) {
	        				state = parser.next();
	        				if (state == KXmlParser.START_TAG) {
	        					if (parser.getName().compareTo("author") == 0) author = parser.nextText();
	        					else
	        					if (parser.getName().compareTo("identifier") == 0) identifier = Integer.parseInt(parser.nextText());
	        					else
	        					if (parser.getName().compareTo("category") == 0) categories.add(parser.nextText());
	        				}
	        		}
	        	}
	        	else
	        	if (parser.getName().compareTo("trkseg") == 0) {
					Vector vpoints = new Vector();
	        		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // FIN DE FICHERO
	        			    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("trkseg") == 0)))) { // FIN DE ETIQUETA trkseg
	        				state = parser.next();
	        				if (state == KXmlParser.START_TAG) {
	        					// Both lat and lon must be present. A missing attribute gives null
	        					// to Double.parseDouble, which throws NullPointerException out of
	        					// this method.
	        					if (parser.getName().compareTo("trkpt") == 0) { // SEGUN LA ESPECIFICACION GPX 1.1, UN PUNTO BIEN FORMADO
	        																	// DEBE CONTENER, AL MENOS, LAT Y LON
	                            double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
	                            double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
	                            float alt = Float.NaN;
	                            // If a point has no <time>, its timestamp is the moment of
	                            // parsing.
	                            Date utilDate = new Date();
	                            long marcatiempo = utilDate.getTime();
	                            while ((parser.getEventType() != KXmlParser.END_DOCUMENT) &&  // FIN DE FICHERO
	                                   (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("trkpt") == 0)))) { // FIN DE ETIQUETA trkpt
	            				state = parser.next();
	            				if (state == KXmlParser.START_TAG) {
	            					if (parser.getName().compareTo("ele") == 0) {
	                                    alt = Float.parseFloat(parser.nextText());
	            					}
	            					else
	            					if (parser.getName().compareTo("time") == 0) {
	            						String s = parser.nextText();
	            						Date d;
	            						try {
	                					// PASO LA FECHA DE GPX AL FORMATO DE java.util.Date
	                					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	                					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	                					d = sdf.parse(s);
	            						}
	            						catch (Exception e){
	            							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	            							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	            							d = sdf.parse(s);

	                    				}
	            						marcatiempo = d.getTime();
	            						// FIN FECHA
	            					}
	            				}
	            			}
		                    // A missing <ele> leaves altitude as NaN, which the export methods
		                    // turn back into an omitted <ele>. The last two values are always NaN.
		                    QualifiedCoordinates qc = new QualifiedCoordinates(lat, lon, alt, Float.NaN, Float.NaN);
		                    TrackPoint tp = new TrackPoint(qc);
		                    tp.setTimestamp(marcatiempo);
		                    vpoints.add(tp);

	        		} // FIN DEL CASO trkpt
		              	else
	        		if (parser.getName().compareTo("extensions") == 0) {
	            		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) &&  // FIN DE FICHERO
	                           (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("extensions") == 0)))) { // FIN DE ETIQUETA extensions
	            				state = parser.next();
	            				if (state == KXmlParser.START_TAG) {
	            					if (parser.getName().compareTo("desc") == 0) {
	            						String aux = parser.nextText();
	            						if ((aux.equals(null)) || (aux.equals("")) || (aux.equals("null")))	{
	            							System.out.println("El nombre del segmento="+name);
	            							// An empty or "null" description gets a generated name
	            							// built from the track name and a counter that is
	            							// shared by all segments of this track, for example
	            							// "Walk_0", then "Walk_1".
	            							tsDesc = name +"_"+cont;
	            							cont = cont + 1;
	            						}
	            						else tsDesc = aux;
	            					}
	            				}
	        			}
	        		}
	              }
		        }
	        	TrackPoint[] points = new TrackPoint[vpoints.size()];
	        	for (int i=0; i<vpoints.size(); i++) points[i] = ((TrackPoint) vpoints.get(i));
	        	// A segment without an extensions <desc> is named the same way, for example the
	        	// third unnamed segment of "Walk" becomes "Walk_2".
	        	if (tsDesc == null) {
					tsDesc = name +"_"+cont;
					cont = cont + 1;
				}
	        	TrackSegment2 segment = new TrackSegment2(points, tsDesc);
	        	// This is reset so the next segment does not inherit this segment's description.
	        	tsDesc = null;
	        	vsegments.add(segment);
	    		}
	        }
	    }

	    TrackSegment2[] segments = new TrackSegment2[vsegments.size()];
		for (int j=0; j<vsegments.size(); j++) segments[j] = ((TrackSegment2) vsegments.get(j));

    	// The track is built only after </trk>, so the order of name, desc, link and extensions in
    	// the file does not matter.
    	tr = new Track2(name, desc, segments, identifier,author, url, null);
    	ctr = new CategorisedTrack(tr);
    	for (int i=0; i<categories.size(); i++) {
    		String category = (String) categories.get(i);
    		ctr.addCategory(category);
    	}

		return ctr;
	}

	/**
	 * This reads the children of <address> until its end tag and maps each known tag to a field
	 * index from 1 to 17. Unknown tags are ignored.
	 */
	private static AddressInfo parseAddress(KXmlParser parser)
		throws XmlPullParserException, IOException {

		AddressInfo address = new AddressInfo();

		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) &&                // fin de fichero
			    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("address") == 0)))) { // fin de etiqueta address
			int state = parser.next();
			if (state == KXmlParser.START_TAG) {

				if (parser.getName().compareTo("extension") == 0) address.setField(1, parser.nextText());
				else
				if (parser.getName().compareTo("street") == 0) address.setField(2, parser.nextText());
				else
				if (parser.getName().compareTo("postal_code") == 0) address.setField(3, parser.nextText());
				else
				if (parser.getName().compareTo("city") == 0) address.setField(4, parser.nextText());
				else
				if (parser.getName().compareTo("county") == 0) address.setField(5, parser.nextText());
				else
				if (parser.getName().compareTo("state") == 0) address.setField(6, parser.nextText());
				else
				if (parser.getName().compareTo("country") == 0) address.setField(7, parser.nextText());
				else
				if (parser.getName().compareTo("country_code") == 0) address.setField(8, parser.nextText());
				else
				if (parser.getName().compareTo("district") == 0) address.setField(9, parser.nextText());
				else
				if (parser.getName().compareTo("building_name") == 0) address.setField(10, parser.nextText());
				else
				if (parser.getName().compareTo("building_floor") == 0) address.setField(11, parser.nextText());
				else
				if (parser.getName().compareTo("building_room") == 0) address.setField(12, parser.nextText());
				else
				if (parser.getName().compareTo("building_zone") == 0) address.setField(13, parser.nextText());
				else
				if (parser.getName().compareTo("crossing1") == 0) address.setField(14, parser.nextText());
				else
				if (parser.getName().compareTo("crossing2") == 0) address.setField(15, parser.nextText());
				else
				if (parser.getName().compareTo("url") == 0) address.setField(16, parser.nextText());
				else
				if (parser.getName().compareTo("phone_number") == 0) address.setField(17, parser.nextText());

			}
		}

		return address;
	}

	/**
	 * Only the first child of a circle, rectangle or polygon element is read. The circle uses qc
	 * as its centre, and the last shape found wins. The method returns null if no shape is
	 * present, or if a circle has no <radius>.
	 */
	private static GeographicArea parseGeoArea(KXmlParser parser, QualifiedCoordinates qc)
		throws XmlPullParserException, IOException {
		GeographicArea ga = null;

		while ((parser.getEventType() != KXmlParser.END_DOCUMENT) &&                // fin de fichero
			    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("area") == 0)))) {     // fin de etiqueta area
			int state = parser.next();
			if (state == KXmlParser.START_TAG) {
				//Tipo de area: circulo
				if (parser.getName().compareTo("circle") == 0) {
					while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // fin de fichero
						    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("circle") == 0)))) { // fin de etiqueta circle
						state = parser.next();
						if (state == KXmlParser.START_TAG) {
							if (parser.getName().compareTo("radius") == 0) {
								CircleGeographicArea cga = new CircleGeographicArea(qc, Float.parseFloat(parser.nextText()));
								ga = (GeographicArea)cga;
							}
						}
					}
				}else
					//Tipo de area: rectangulo
					if (parser.getName().compareTo("rectangle") == 0) {
						Vector area = new Vector();
						while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // fin de fichero
							    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("rectangle") == 0)))) { // fin de etiqueta rectangle
							state = parser.next();
							if ((state == KXmlParser.START_TAG) && (parser.getName().compareTo("coordinate") == 0)) {  //Coordenada
								// A coordinate missing <lat> or <lon> keeps 0 for it. A missing
								// <alt> stays NaN.
								double lati = 0;
								double longi = 0;
								float alti = Float.NaN;
								while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // fin de fichero
									    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("coordinate") == 0)))) { // fin de etiqueta coordinate
									state = parser.next();
									if (state == KXmlParser.START_TAG) {
										if (parser.getName().compareTo("lat") == 0) {
											 lati = Double.parseDouble(parser.nextText());
										 }else
										 if (parser.getName().compareTo("lon") == 0) {
											 longi = Double.parseDouble(parser.nextText());
										 }else
										 if (parser.getName().compareTo("alt") == 0) {
											 alti = Float.parseFloat(parser.nextText());
										 }
									}
								}
								Coordinates c = new Coordinates(lati,longi,alti);
								area.add(c);
							}
						}
						// A rectangle needs at least two <coordinate> elements. With fewer,
						// Vector.get throws ArrayIndexOutOfBoundsException, and any extra
						// coordinates are ignored.
						RectangleGeographicArea rga = new RectangleGeographicArea((Coordinates)area.get(0), (Coordinates)area.get(1));
						ga = (GeographicArea)rga;
					}else
						//Tipo de area: poligono
						if (parser.getName().compareTo("polygon") == 0) {
							Vector area = new Vector();
							while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // fin de fichero
								    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("polygon") == 0)))) { // fin de etiqueta polygon
								state = parser.next();
								if ((state == KXmlParser.START_TAG) && (parser.getName().compareTo("coordinate") == 0)) {
									double lati = 0;
									double longi = 0;
									float alti = Float.NaN;
									//Coordenada
									while ((parser.getEventType() != KXmlParser.END_DOCUMENT) && // fin de fichero
										    (!((parser.getEventType() == KXmlParser.END_TAG) && (parser.getName().compareTo("coordinate") == 0)))) { // fin de etiqueta coordinate
										state = parser.next();
										if (state == KXmlParser.START_TAG) {
											if (parser.getName().compareTo("lat") == 0) {
												 lati = Double.parseDouble(parser.nextText());
											 }else
											 if (parser.getName().compareTo("lon") == 0) {
												 longi = Double.parseDouble(parser.nextText());
											 }else
											 if (parser.getName().compareTo("alt") == 0) {
												 alti = Float.parseFloat(parser.nextText());
											 }
										}
									}
									Coordinates c = new Coordinates(lati,longi,alti);
									area.add(c);
								}
							}
							// The polygon keeps every coordinate in file order, and the array may
							// be empty.
							Coordinates[] co = new Coordinates[area.size()];
							for(int i=0; i<area.size(); i++) {
								co[i] = (Coordinates)area.get(i);
							}
							PolygonGeographicArea pga = new PolygonGeographicArea(co);
							ga = (GeographicArea)pga;
						}
			}

		}
		return ga;
	}

}
