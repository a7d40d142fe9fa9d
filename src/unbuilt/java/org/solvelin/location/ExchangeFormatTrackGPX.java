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
 * Reads and writes tracks as GPX 1.1. One instance holds a single abort flag, which the import or
 * export that stops on it clears as it throws InterruptedException.
 */
public class ExchangeFormatTrackGPX implements ExchangeFormatHandlerTrack {
    // gpx format headers and tags
    
    /** gpx file header */
    public static final String GPX_TRACK_HEADER = 
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>";        
    /** opening tag */
    public static final String GPX_TRACK_TAG_GPX="<gpx version=\"1.1\" creator=\"solveLin Mobile - http://www.mobile-gis.example\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
    /**
     * One indent level. The trkpt lines hard-code six and eight spaces, which match three and four
     * levels.
     */
    private  final static String PAD="  ";
    
    /** aborting the process */
    boolean abort=false;
    
    /**
     * imports the tracks from gpx format to a TrackStore
     * @param input InputStream containing the tracks that
     *              need to be imported
     * @param trackStore TrackStore to which the tracks
     *                   should be added
     * @param category The category to be added for the tracks
     * @param forcedImport Whether the imported tracks should be forced to be
     *              imported even if they already exist in the DataStore
     * @return The number of tracks imported
     * @throws java.lang.SecurityException If the application doesn't have access to create file
     * @throws java.io.IOException If the import process fails due to this error.
     * @throws java.lang.InterruptedException if the user aborted the import process
     * @throws TrackException if thrown from the TrackStore when adding a track
     * @throws NullPointerException If the input or the track store equals null
     */
    public int importTracks(InputStream input, TrackStore trackStore, String category, boolean forcedImport) throws SecurityException, java.io.IOException, InterruptedException, TrackException,NullPointerException {
        // Fail before any parsing, so nothing is added to the store for bad arguments.
        if (input==null || trackStore==null) throw new NullPointerException("Parameter passed equals null");
        CategorisedTrack ctr;
        Track2 tr;
        String[] cats;
        /* carga del kxml */
        int numberOfImportedTracks=0;
        KXmlParser parser = new KXmlParser();
        try {
                // A forced import adds every trk it finds. Otherwise a track already stored under
                // the same identifier and author raises abort, which ends the whole run with an
                // InterruptedException, not just that track.
                if(forcedImport){	
	              
	                // The encoding is fixed to UTF-8 to match the header that export writes.
	                parser.setInput(input,"UTF-8");
	                // search for the "trk" tag, then parse it
		  while( parser.getEventType()!=XmlPullParser.END_DOCUMENT && !abort ) {
			  int eventType = parser.next();
			  if( eventType== XmlPullParser.START_TAG ) {
				  if( parser.getName().equals( "trk" )) {	
				      // parseTrack consumes events up to the matching </trk>, so this loop resumes
				      // after the track.
				      ctr =parseTrack(parser);
				      tr=ctr.getTrack();
				      // The file's identifier is that of the store that exported it: the track is
				      // added under a new one.
				      tr.setIdentifier(-1);
				      cats=ctr.getCategories();
						// The track is added under the caller's category first. The stored
						// instance is then looked up by name, and the first match receives each
						// category read from the file. If no match exists, nextElement throws and
						// the catch below ends the import.
						trackStore.addTrack(tr,category);
						 Enumeration auxen=trackStore.getTracks( null, tr.getName());
					     Track2 aux=(Track2)auxen.nextElement();				
					    if( cats!= null){
							   for(int j=0; j<cats.length;j++)
									   trackStore.addTrack(aux,cats[j]);
						}
					    ++numberOfImportedTracks;
				  }
		    		  
			  }  
              
		  }
	        	
                }else{
	                parser.setInput(input,"UTF-8");
	                // search for the "trk" tag, then parse it
  		while( parser.getEventType()!=XmlPullParser.END_DOCUMENT && !abort ) {
  			int eventType = parser.next();
  			if( eventType== XmlPullParser.START_TAG ) {
  				if( parser.getName().equals( "trk" )) {	

					   ctr =parseTrack(parser);
			           tr=ctr.getTrack();
					   cats=ctr.getCategories();
			          
			          // Duplicates are detected by identifier and author only, not by name.
			          if(trackStore.getTrack(tr.getIdentifier(), tr.getAuthor())==null){
						trackStore.addTrack(tr,category);
						Enumeration auxen=trackStore.getTracks( null, tr.getName());
						Track2 aux=(Track2)auxen.nextElement();				
						if( cats!= null){
							   for(int j=0; j<cats.length;j++)
									   trackStore.addTrack(aux,cats[j]);
						   }
			                   ++numberOfImportedTracks;
						}else{
							this.abort();
						}
  			     }    		  
            }  
       }
	        	
	}
            	
            
          
          } catch( Exception e ) {
  			// Any failure, including parse, I/O and store errors, is printed and passed to the
  			// caller. I/O and store errors keep their type; others are reported as an IOException.
  			e.printStackTrace(); 
  			if( e instanceof IOException ) throw (IOException)e;
  			if( e instanceof TrackException ) throw (TrackException)e;
  			if( e instanceof RuntimeException ) throw (RuntimeException)e;
  			throw new IOException( e.toString() );
                }
                // Checked after the try, so an abort wins over a partial count.
                if( abort ) { abort = false; throw new InterruptedException( "Abort!!" ); }
                return numberOfImportedTracks;
        }
    	
	/**
	 * exports the specified tracks to GPX format to an OutputStream
	 * @param tracks An array with the tracks to be exported
	 * @param category The category to be applied to the exported tracks
	 * @param output The output stream where the exported tracks
	 *               should be written out
	 * @throws java.io.IOException If an error occurs when writting to the output stream
	 * @throws java.lang.InterruptedException If the user aborted the export process
	 * @throws NullPointerException if the tracks or the output are null
	 * @throws IllegalArgumentException if tracks length equals zero (empty array)
	 */
	public void exportTracks(Track2[] tracks, String category, OutputStream output) throws java.io.IOException, InterruptedException,NullPointerException, IllegalArgumentException {
		// Preconditions are checked before anything is written, so the stream is untouched on bad
		// arguments.
		if(tracks==null || output==null) throw new NullPointerException("Argument passed equals null.");
		if(tracks.length==0) throw new IllegalArgumentException("Empty array passed.");
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		// -- Escribir las cabeceras
		bw.write(GPX_TRACK_HEADER + "\n" );
                bw.write(GPX_TRACK_TAG_GPX +"\n");
		// -- Escribir las tracks
		
		for (int k=0;!abort&&(k<tracks.length);++k)
		{
			Track2 tr = tracks[k];
			
  				bw.write(PAD+"<trk>" + "\n" );                               
                                bw.write(PAD + PAD + "<name>" + escapeXml(tr.getName()) + "</name>" + "\n");
				// A null description and the literal text "null" are both treated as absent.
				if( tr.getDescription() != null && !tr.getDescription().equals("null"))
				   bw.write(PAD + PAD + "<desc>" + escapeXml(tr.getDescription()) + "</desc>" + "\n" );
				
                                if( tr.getURL() != null && !tr.getURL().equals("null"))   
				   bw.write(PAD + PAD + "<link href=\"" +  escapeXml(tr.getURL()) + "\"/>" + "\n");
                                //escribe la extension
                                bw.write(PAD + PAD + "<extensions>" + "\n");
                                bw.write(PAD + PAD + PAD + "<author>" + escapeXml(tr.getAuthor()) + "</author>" + "\n");
                                // The identifier is what a non-forced import checks, with the author.
                                bw.write(PAD + PAD + PAD + "<identifier>" + tr.getIdentifier() + "</identifier>" + "\n");
				// The caller's category is written only when it is non-empty.
				if (category!=null&&!category.equals("")) bw.write(PAD + PAD + PAD + "<category>" + escapeXml(category) + "</category>" + "\n" );
 				bw.write(PAD + PAD + "</extensions>" + "\n");
				
				TrackSegment2[] tsegments = tr.getPoints();
				// A track with no segments is written with no trkseg elements.
				if (tsegments != null && tsegments.length>0)
				{	
					for (int j=0; j <tsegments.length; ++j)
					{	
						bw.write(PAD + PAD + "<trkseg>" + "\n" );
						
						TrackSegment2 segment=tsegments[j];
						
						TrackPoint[] tpoints = segment.getGeometry();
						for (int i = 0; i < tpoints.length; ++i)
						{
							TrackPoint tp = tpoints[i];
							QualifiedCoordinates co = tp.getCoordinate();
							bw.write("      <trkpt lat=\"" + co.getLatitude() + "\" lon=\"" + co.getLongitude() + "\">\n");
	                                                // NaN altitude means unknown, so the ele element is
	                                                // left out.
	                                                if (!Float.isNaN(co.getAltitude())) bw.write("        <ele>" + co.getAltitude()+ "</ele>\n");
	                                                // Every point gets its own timestamp. The Z in the
	                                                // pattern is a literal, and milliseconds are
	                                                // dropped.
	                                                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	                                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            		Date d = new Date(tp.getTimestamp());
	                                                bw.write("        <time>" + sdf.format(d)+ "</time>\n");
	                                                bw.write("      </trkpt>" + "\n" );
						}
						bw.write(PAD + PAD + "</trkseg>" + "\n" );
					}
					
				}
				bw.write(PAD + "</trk>" + "\n" );
		}
                bw.write("</gpx>" + "\n" );
		// Closing the writer also closes the caller's output stream.
		bw.close();
		// Thrown only after the document has been finished and closed.
		if (abort) {
			abort = false;
			throw new InterruptedException( "Abort!!" );
		}
	}


	/**
	 * exports all tracks from the specified track
	 * store to an OutputStream
	 * @param trackStore TrackStore from which the tracks
	 *                   should be exported
	 * @param category The category to be applied to the exported tracks
	 * @param output OutputStream to which the tracks should
	 *               be exported
	 * @throws java.io.IOException If an error occurs when writting to the output stream
	 * @throws java.lang.InterruptedException if the user aborted the export process
	 * @throws NullPointerException if the output is null
	 */
	public void exportAllTracks(TrackStore trackStore, String category, OutputStream output) throws java.io.IOException, InterruptedException,NullPointerException {
		// trackStore is not checked, so a null store fails at getTracks below.
		if(output==null) throw new NullPointerException("Output passed equals null.");
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		
		// -- Escribir las cabeceras
		bw.write(GPX_TRACK_HEADER + "\n" );
                bw.write(GPX_TRACK_TAG_GPX +"\n");
		// -- Escribir las tracks	
			
		Enumeration enumTracks = trackStore.getTracks();
		// Abort is checked between tracks, and the closing tags are still written.
		while(!abort && enumTracks.hasMoreElements()){

			Track2 tr=(Track2)enumTracks.nextElement();
			// Categories stored for the track are written first. The caller's category is then
			// added, even if it repeats one of them.
			Enumeration enumCategories =trackStore.getCategoriesOfTrack(tr);
			bw.write(PAD + "<trk>" + "\n" );                               
                                bw.write(PAD+PAD+"<name>" + escapeXml(tr.getName()) + "</name>" + "\n");
				if( tr.getDescription() != null && !tr.getDescription().equals("null"))
				   bw.write(PAD+PAD+"<desc>" + escapeXml(tr.getDescription()) + "</desc>" + "\n" );

                                if( tr.getURL() != null && !tr.getURL().equals("null"))   
				   bw.write(PAD+PAD+"<link href=\"" +  escapeXml(tr.getURL()) + "\"/>" + "\n");
                                //escribe la extension
                                bw.write(PAD+PAD+"<extensions>" + "\n");
                                bw.write(PAD + PAD + PAD + "<author>" + escapeXml(tr.getAuthor()) + "</author>" + "\n");
                                // The identifier is what a non-forced import checks, with the author.
                                bw.write(PAD + PAD + PAD + "<identifier>" + tr.getIdentifier() + "</identifier>" + "\n");
                                while(enumCategories.hasMoreElements()){
                                	String cat=(String)enumCategories.nextElement();
                                        bw.write(PAD+PAD+PAD+"<category>" + escapeXml(cat) + "</category>" + "\n" );
                                }
				if (category!=null&&!category.equals("")) bw.write(PAD+PAD+PAD+"<category>" + escapeXml(category) + "</category>" + "\n" );
                                bw.write(PAD+PAD+"</extensions>" + "\n");
				
				TrackSegment2[] tsegments = tr.getPoints();
				if (tsegments != null && tsegments.length>0)
				{
					
					for (int k=0; k <tsegments.length; ++k)
					{	
						bw.write(PAD+PAD+"<trkseg>" + "\n" );
                                    
						TrackSegment2 segment=tsegments[k];
						
						TrackPoint[] tpoints = segment.getGeometry();
						for (int i = 0; i < tpoints.length; ++i)
						{
							TrackPoint tp = tpoints[i];
							QualifiedCoordinates co = tp.getCoordinate();
							bw.write("      <trkpt lat=\"" + co.getLatitude() + "\" lon=\"" + co.getLongitude() + "\">\n");
	                                                if (!Float.isNaN(co.getAltitude())) bw.write("        <ele>" + co.getAltitude()+ "</ele>\n");
	                                                // As in exportTracks, each point carries its own
	                                                // timestamp, formatted to whole seconds with a
	                                                // literal Z.
	                                                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	                                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            		Date d = new Date(tp.getTimestamp());
	                                                bw.write("        <time>" + sdf.format(d)+ "</time>\n");
	                                                bw.write("      </trkpt>" + "\n" );
						}
						bw.write(PAD+PAD+"</trkseg>" + "\n" );
					}
				}
				bw.write(PAD + "</trk>" + "\n" );
			}
                bw.write("</gpx>" + "\n" );
		bw.close();	
		if (abort) {
			abort = false;
			throw new InterruptedException( "Abort!!" );
		}
	}


	/**
	 * aborts the process
	 */
	public void abort() {
		abort = true;
	}

	/** Escapes text for use in XML content or a double-quoted attribute. */
	private static String escapeXml( String s ) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Parses an xsd:dateTime as used by GPX, with optional fractional seconds and an optional
	 * Z, +hh:mm or -hh:mm zone. A time without a zone is read as UTC.
	 */
	private static long parseGpxTime( String s ) throws ParseException {
		s = s.trim();
		if (s.length() < 19) throw new ParseException(s, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		long t = sdf.parse(s.substring(0, 19)).getTime();
		int i = 19;
		if (i < s.length() && s.charAt(i) == '.') {
			int start = ++i;
			while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
			t += Integer.parseInt((s.substring(start, i) + "000").substring(0, 3));
		}
		if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
			int hh = Integer.parseInt(s.substring(i + 1, i + 3));
			int mm = Integer.parseInt(s.substring(s.length() - 2));
			long off = (hh * 60L + mm) * 60000L;
			t += (s.charAt(i) == '+') ? -off : off;
		}
		return t;
	}
	

	/**
	 * Expects the parser to be on a trk start tag. Reads until the matching </trk> or the end of
	 * the document, and never returns null. A missing name or author falls back to "no_named" or
	 * "no_author". Categories are returned beside the track, not inside it.
	 */
	private static CategorisedTrack parseTrack( KXmlParser parser ) throws XmlPullParserException, IOException, ParseException {
		CategorisedTrack ctr;
		Track2 tr = null;
		ctr=null;
		String name = "no_named";
		String desc = null;
		String url=null;
		String author="no_author";
		int identifier = -1;
		Vector categories=new Vector();
	    Vector vsegments=new Vector(); 
	    TrackSegment2 segment;
	    Vector vpoints;
		double  longi=0;
		double lati=0;
		float alti=Float.NaN;
		TrackPoint[]points;
		TrackPoint tp;
		QualifiedCoordinates qc;
		
		
		// Stops on the END_TAG named trk. The parser is left there so the caller's next() moves
		// past it.
		while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
			((parser.getEventType()!=XmlPullParser.END_TAG)||
			(parser.getName().compareTo("trk")!=0)) ) 
		{
			int state = parser.next();
			
			if( state == XmlPullParser.START_TAG )
			{
				if( parser.getName().compareTo("name") == 0) {                           
					name =parser.nextText();
				} else if( parser.getName().compareTo("desc") == 0) {                   
					desc=parser.nextText();
				} else if( parser.getName().compareTo("link") == 0) {  
					// Only the href attribute of link is kept; its child elements are ignored.
					url =parser.getAttributeValue(null, "href");
				}
                		else if( parser.getName().compareTo("extensions") == 0) {
                			
                			// author and category are read only inside extensions. Every category
                			// element is kept, in document order.
                			while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
            					((parser.getEventType()!=XmlPullParser.END_TAG)||
            					(parser.getName().compareTo("extensions")!=0)) ) {
                				state = parser.next();															
                				if(state == XmlPullParser.START_TAG){
                					if(parser.getName().compareTo("author") == 0 ){
                						author=parser.nextText();
                					}else if(parser.getName().compareTo("identifier") == 0 ){
                						identifier=Integer.parseInt(parser.nextText());
                					}else if( parser.getName().compareTo("category")==0){
                              			categories.add(parser.nextText());			           
                					}
                				}
                			}
                			
                		}
                		else if( parser.getName().compareTo("trkseg") == 0) {
				    // Inside a trkseg only trkpt, ele and time are read; name or desc there do not
				    // change the track.
				    vpoints=new Vector();
                                        
					while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
		        			((parser.getEventType()!=XmlPullParser.END_TAG)||
		        			(parser.getName().compareTo("trkseg")!=0)) ) 
		        		{	
		        			state = parser.next();
		        							
				        	if( state == XmlPullParser.START_TAG )
				        	{
				                     	if( parser.getName().compareTo("trkpt") == 0 ) {
				                            // lat and lon are required. A missing attribute or a
				                            // bad number throws out of this method and ends the
				                            // import.
				                            lati=Double.parseDouble(parser.getAttributeValue(null, "lat"));
				                    	    longi=Double.parseDouble(parser.getAttributeValue(null, "lon"));
				                    	    // Reset for each point, so a point without ele does
				                    	    // not inherit the previous altitude.
				                    	    alti=Float.NaN;
				                    	    // Points without a time element get the current time.
				                    	    Date utilDate=new Date();
				                    	    long marcatiempo=utilDate.getTime();
				                    	    while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
							        			((parser.getEventType()!=XmlPullParser.END_TAG)||
							        			(parser.getName().compareTo("trkpt")!=0)) ) 					
							        		{
				                            	state = parser.next();
				                            	if( state == XmlPullParser.START_TAG) {
				                            		if( parser.getName().compareTo("ele") == 0 ){
				                            			String s=parser.nextText();
				                            			alti=Float.parseFloat(s);                            			
				                            		}else if(parser.getName().compareTo("time")== 0){
				                            			String s=parser.nextText();
				                            			// Read as an xsd:dateTime in UTC unless the text
				                            			// gives a zone. Text that does not match throws
				                            			// ParseException.
				                            			Date d=new Date(parseGpxTime(s));
				                            			marcatiempo=d.getTime();                            			                    			
				                            		}
				                            	}
							        		}
				                            //crea el punto con coordenadas
				                            qc=new QualifiedCoordinates(lati,longi,alti,Float.NaN,Float.NaN);
				                            tp=new TrackPoint(qc);
				                            tp.setTimestamp(marcatiempo);				                            
				                            vpoints.add(tp);
				                    	}
				            	}    
		        		}
					//crea el segmento
					points=new TrackPoint[vpoints.size()];
		            for(int i=0; i<vpoints.size(); i++){
		            		points[i]=(TrackPoint)vpoints.get(i);
		            }  
		            segment=new TrackSegment2(points, null);
					vsegments.add(segment);
				}
			}
		}
        
       
		TrackSegment2 segments[]=new TrackSegment2[vsegments.size()];	
		for(int j=0; j<vsegments.size();j++)
			segments[j]=(TrackSegment2)vsegments.get(j);	
		
		tr=new Track2(name, desc, segments, identifier, author, url, null);
		ctr=new CategorisedTrack(tr);
		for(int i=0; i<categories.size();i++)
			ctr.addCategory((String)categories.get(i));		

		return ctr;
	}
	/**
	 * Reads until </address>, storing each known tag's text under a fixed index from 1 to 17.
	 * Unlisted tags are skipped.
	 */
	private static AddressInfo parseAddress( KXmlParser parser ) throws XmlPullParserException, IOException {
		
		AddressInfo address=new AddressInfo();
    	while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
    			((parser.getEventType()!=XmlPullParser.END_TAG)||
    			(parser.getName().compareTo("address")!=0)) )     		{

    			int state = parser.next();
    			
    			if( state == XmlPullParser.START_TAG )
    			{
    				if( parser.getName().compareTo("extension") == 0) {
    					address.setField(1, parser.nextText());                               
    	            } else if( parser.getName().compareTo("street") == 0) {                           
                        address.setField(2, parser.nextText());                               
    	            } else if( parser.getName().compareTo("postal_code") == 0) {
    	            	address.setField(3, parser.nextText());
    	            } else 	if( parser.getName().compareTo("city") == 0) {
    	            	address.setField(4, parser.nextText());  
    	            } else if( parser.getName().compareTo("county") == 0) {
    	            	address.setField(5, parser.nextText());
    	            } else if( parser.getName().compareTo("state") == 0) {
    	            	address.setField(6, parser.nextText());
    	            } else if( parser.getName().compareTo("country") == 0) {
    	            	address.setField(7, parser.nextText());
    	            } else if( parser.getName().compareTo("country_code") == 0) {
    	            	address.setField(8, parser.nextText());
    	            } else if( parser.getName().compareTo("district") == 0) {
    	            	address.setField(9, parser.nextText());
    				} else if( parser.getName().compareTo("building_name") == 0) {
    					address.setField(10, parser.nextText());
    				} else if( parser.getName().compareTo("building_floor") == 0) {
    					address.setField(11, parser.nextText());
    				} else if( parser.getName().compareTo("building_room") == 0) {
    					address.setField(12, parser.nextText());
    				} else if( parser.getName().compareTo("building_zone") == 0) {
    					address.setField(13, parser.nextText());
    				} else if( parser.getName().compareTo("crossing1") == 0) {
    					address.setField(14, parser.nextText());
    				} else if( parser.getName().compareTo("crossing2") == 0) {
    					address.setField(15, parser.nextText());
    				} else if( parser.getName().compareTo("url") == 0) {
    					address.setField(16, parser.nextText());
    				} else if( parser.getName().compareTo("phone_number") == 0) {
    					address.setField(17, parser.nextText());
    	            }   
    			}
    		}
    	return address;
    }
	/**
	 * Reads until </area>. qc is the circle's centre. Returns null when no shape is found; if
	 * several shapes appear, the last one read wins.
	 */
	private static GeographicArea parseGeoArea( KXmlParser parser, QualifiedCoordinates qc ) throws XmlPullParserException, IOException {
		
		GeographicArea ga=null;	
		CircleGeographicArea cga;
		PolygonGeographicArea pga;
		RectangleGeographicArea rga;
		Coordinates [] co;
		while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
		 ((parser.getEventType()!=XmlPullParser.END_TAG)||
		 (parser.getName().compareTo("area")!=0)) ) 
		{
			int state = parser.next();
			if( state == XmlPullParser.START_TAG )
			{
				if( parser.getName().compareTo("circle") == 0) { 
			       while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
					( (parser.getEventType()!=XmlPullParser.END_TAG)||
					 (parser.getName().compareTo("circle")!=0) ))
				    {
			    	   state = parser.next();
			    	   if( state == XmlPullParser.START_TAG )
					    {	
			    			if( parser.getName().compareTo("radius") == 0) {  
				        		cga= new CircleGeographicArea(qc, Float.parseFloat(parser.nextText()));
				        		ga=cga;
				       		} 
					    }
				    }
				}
				else if( parser.getName().compareTo("rectangle") == 0) { 
					Vector area=new Vector();
				    while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
				    	((parser.getEventType()!=XmlPullParser.END_TAG)||
				    	 (parser.getName().compareTo("rectangle")!=0)))
				    {
				    	state = parser.next();				        				        		
					    if( state == XmlPullParser.START_TAG )
					    {	
					    	if( parser.getName().compareTo("coordinate") == 0) {
					    		// A missing lat or lon stays 0, and a missing alt stays NaN.
					    		double lati=0;
					   		 	double longi=0;
					    		float alti=Float.NaN;
					    		
					    		while((parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
					    		 ((parser.getEventType()!=XmlPullParser.END_TAG)||
					    		  (parser.getName().compareTo("coordinate")!=0))){				    				
					    			state = parser.next();
					    			if(state == XmlPullParser.START_TAG){
					    				if( parser.getName().compareTo("lat") == 0 ){
					    					lati=Double.parseDouble(parser.nextText());
					    				}else if(parser.getName().compareTo("lon")== 0){
					    					longi=Double.parseDouble(parser.nextText());  
					    				}else if(parser.getName().compareTo("alt")== 0){
					    					alti=Float.parseFloat(parser.nextText());
					    				}
					    			}
					    		}
					    		Coordinates c=new Coordinates(lati,longi, alti);
					    		area.add(c);	 
					    	} 
				        		
					   	}
				    }
				    // Only the first two coordinates are used. Fewer than two makes Vector.get
				    // throw.
				    rga=new RectangleGeographicArea((Coordinates)area.get(0), (Coordinates)area.get(1));
				    ga=rga;
				}
				else if( parser.getName().compareTo("polygon") == 0) { 
					Vector area=new Vector();	
					while( (parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
						((parser.getEventType()!=XmlPullParser.END_TAG)||
						 (parser.getName().compareTo("polygon")!=0)))
				    {
				    	state = parser.next();
				    	if( state == XmlPullParser.START_TAG )
					    {	
				    		if( parser.getName().compareTo("coordinate") == 0) { 
				    			double lati=0;
					    		 double longi=0;
					    		 float alti=Float.NaN;
				    			while((parser.getEventType()!=XmlPullParser.END_DOCUMENT)&&
					    		 ((parser.getEventType()!=XmlPullParser.END_TAG)||
					    		  (parser.getName().compareTo("coordinate")!=0))){				    				
					    			state = parser.next();
					    			if(state == XmlPullParser.START_TAG){
					    				if( parser.getName().compareTo("lat") == 0 ){
					    					lati=Double.parseDouble(parser.nextText());
					    				}else if(parser.getName().compareTo("lon")== 0){
					    					longi=Double.parseDouble(parser.nextText());  
					    				}else if(parser.getName().compareTo("alt")== 0){
					    					alti=Float.parseFloat(parser.nextText());
					    				}
					    			}
					    		}
				    			 Coordinates c=new Coordinates(lati,longi,alti);
					    		 area.add(c);		    		
				    		}
				    	} 
				    }
				    // Polygon vertices keep document order; every coordinate read is used.
				    co=new Coordinates[area.size()];
				    for(int i=0; i<area.size();i++)
				    		co[i]=(Coordinates)area.get(i);
				    pga=new PolygonGeographicArea(co);
				    ga=pga;
				}
			}
		}  
		return ga;
	}	
}
