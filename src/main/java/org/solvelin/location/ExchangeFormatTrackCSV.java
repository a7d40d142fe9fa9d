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
import java.util.Vector;

/**
 * <P>
 * A class which implements the <code>ExchangeFormatHandlerTrack</code> interface.
 * Handles the import and export of the data in <i>CSV</i> format.
 * </P>
 */
public class ExchangeFormatTrackCSV implements ExchangeFormatHandlerTrack {

    /**
     * The flag is static, so abort() on any instance stops every import and export. Each import
     * and export sets it back to false when it starts.
     */
    private static volatile boolean abort = false;
    
    /**
     * Imports tracks in <i>CSV</i> format into the given store. Consecutive
     * lines with the same name, identifier and author form one track, and
     * consecutive lines with the same segment number form one segment.
     * When not forced, finding an already stored track aborts the import
     * after the current track.
     */
    public int importTracks(InputStream input, TrackStore store,
			  String additionalCategory, boolean forced) throws 
			  SecurityException, IOException, InterruptedException, TrackException, 
   		          NullPointerException {
	if (input == null || store == null)
    throw new NullPointerException("Parameter passed equals null");
	abort = false;
	
	int numberOfImportedTracks = 0;
	// Both reading and writing use the platform default charset, so a round trip keeps names and
	// authors intact only on the same platform settings.
	BufferedReader br = new BufferedReader(new InputStreamReader(input));
	try {

	// the first line is the header
	String line = br.readLine();
	// The second read skips the header. With a header-only file, line is null and split returns
	// {"null"}, but the loop guards stop before any token is used.
	line = ExchangeFormatLandmarkCSV.readRow(br);
	// line2 always holds the tokens of the line not yet consumed. The inner loops read one line
	// ahead, and that line becomes the first point of the next segment or track.
	String[] line2 = splitRow(line);
	if (forced) {

	while(line != null && !abort){
	    	    
	    // Columns follow the export header: 0 TIME, 1 LAT, 2 LON, 3 ELE, 4 NAME, 5 IDENTIFIER, 6
	    // SEGMENT, 7 AUTHOR. The track timestamp is taken from its first point.
	    long timestamp = Long.parseLong(line2[0]);
	    String name = line2[4];
	    int id =Integer.parseInt(line2[5]);                                                                        
	    // An empty author is the trailing empty field that splitRow gives back as "".
	    String aut = line2[7];     	    	    
	    boolean trackIsComplete = true;
	    
	    Vector vsegments = new Vector();
	    
	    TrackSegment2 segment = null;
	    
	    do{   	    	   
	    	int segmentNumber = Integer.parseInt(line2[6]);
	    	Vector vpoints = new Vector();
	    	
	    	do{
	    		QualifiedCoordinates qc = null;
	    		// An empty elevation field means no altitude, stored as NaN. This matches the
	    		// export, which writes an empty field for a NaN altitude.
	    		if (line2[3].equals("")){
	    			qc = new QualifiedCoordinates(Double.parseDouble(line2[1]),Double.parseDouble(line2[2]),Float.NaN,Float.NaN,Float.NaN);
	    		}else{
	    			qc = new QualifiedCoordinates(Double.parseDouble(line2[1]),Double.parseDouble(line2[2]),Float.parseFloat(line2[3]),Float.NaN,Float.NaN);
	    		}
	    		
	    		TrackPoint trackPoint = new TrackPoint(qc);
	    		trackPoint.setTimestamp(Long.parseLong(line2[0]));
	    		
	    		vpoints.add(trackPoint);
	    		
	    		line = ExchangeFormatLandmarkCSV.readRow(br);
	    		if (line != null){
	    			line2 = splitRow(line);
	    		}
	    	}while(line != null && Integer.parseInt(line2[6]) == segmentNumber
	    			// the next row may start another track with the same segment number
	    			&& line2[4].equals(name) && Integer.parseInt(line2[5]) == id && line2[7].equals(aut));
	    	
	    	TrackPoint[] points = new TrackPoint[vpoints.size()];
	    	for (int z=0; z<vpoints.size(); z++){
	    		points[z] = (TrackPoint)vpoints.get(z);
	    	}
	    	segment = new TrackSegment2(points,null);
	    	vsegments.add(segment);
	    	
	    	// A track ends when the input ends, or when name, identifier or author differ from its
	    	// first line. For example, segments 0,0,1 followed by a new name give one track with
	    	// two segments of 2 and 1 points.
	    	if (line == null || !line2[4].equals(name) || !(Integer.parseInt(line2[5])==id) || !line2[7].equals(aut) || abort){
	    		trackIsComplete = false;
	    	}
	    	
	    }while(trackIsComplete);
	    
	    TrackSegment2[] segments = new TrackSegment2[vsegments.size()];
	    for (int y=0; y<vsegments.size(); y++){
	    	segments[y] = (TrackSegment2)vsegments.get(y);
	    }
	    
	    Track2 tr = new Track2(name,null,segments,id,aut,null,null);
	    tr.setTimestamp(timestamp);
	    // add the track to the store.
	    store.addTrack(tr,additionalCategory);
	    numberOfImportedTracks++;
	}//while	
	}else{

	    while(line != null && !abort){
	    	    
	    	long timestamp = Long.parseLong(line2[0]);
	        String name = line2[4];
	        int id =Integer.parseInt(line2[5]);                                                                        
	        String aut = line2[7];
	        
	        // A stored track with the same identifier and author sets the abort flag. The current
	        // track is still read to its end, but not added, and then the outer loop stops.
	        boolean duplicate = store.getTrack(id, aut) != null;
	        
	        boolean trackIsComplete = true;
	        
	        Vector vsegments = new Vector();
	        
	        TrackSegment2 segment = null;
	        
	        do{   	    	   
	        	int segmentNumber = Integer.parseInt(line2[6]);
	        	Vector vpoints = new Vector();
	        	
	        	do{
	        		QualifiedCoordinates qc = null;
	        		if (line2[3].equals("")){
	        			qc = new QualifiedCoordinates(Double.parseDouble(line2[1]),Double.parseDouble(line2[2]),Float.NaN,Float.NaN,Float.NaN);
	        		}else{
	        			qc = new QualifiedCoordinates(Double.parseDouble(line2[1]),Double.parseDouble(line2[2]),Float.parseFloat(line2[3]),Float.NaN,Float.NaN);
	        		}
	        		
	        		TrackPoint trackPoint = new TrackPoint(qc);
	        		trackPoint.setTimestamp(Long.parseLong(line2[0]));
	        		
	        		vpoints.add(trackPoint);
	        		
	        		line = ExchangeFormatLandmarkCSV.readRow(br);
	        		if (line != null){
	        			line2 = splitRow(line);
	        		}
	        	}while(line != null && Integer.parseInt(line2[6]) == segmentNumber
	    			// the next row may start another track with the same segment number
	    			&& line2[4].equals(name) && Integer.parseInt(line2[5]) == id && line2[7].equals(aut));
	        	
	        	TrackPoint[] points = new TrackPoint[vpoints.size()];
	        	for (int z=0; z<vpoints.size(); z++){
	        		points[z] = (TrackPoint)vpoints.get(z);
	        	}
	        	segment = new TrackSegment2(points,null);
	        	vsegments.add(segment);
	        	
	        	if (line == null || !line2[4].equals(name) || !(Integer.parseInt(line2[5])==id) || !line2[7].equals(aut) || abort){
	        		trackIsComplete = false;
	        	}
	        	
	        }while(trackIsComplete);
	        
	        TrackSegment2[] segments = new TrackSegment2[vsegments.size()];
	        for (int y=0; y<vsegments.size(); y++){
	        	segments[y] = (TrackSegment2)vsegments.get(y);
	        }
	        
	        Track2 tr = new Track2(name,null,segments,id,aut,null,null);
	        tr.setTimestamp(timestamp);
	        // add the track to the store.
	        if (duplicate)   abort();
	        else {
	        store.addTrack(tr,additionalCategory);
	        numberOfImportedTracks++;
	        }
	    }//while
	}//else
	
	} finally {
		br.close();
	}
	// When aborted, the count of tracks already added is not returned. Those tracks stay in the
	// store.
	if (abort)
	    throw new InterruptedException("Abort!!");
	
	return numberOfImportedTracks;
    }

    /**
     * Exports a set of tracks to the <i>CSV</i> format.
     * 
     * @param tracks		 the tracks to export.
     * @param category		 category to assign to the exported tracks; the CSV format has no
     * 						 column for it, so it is not written.
     * @param output			 the <code>OutputStream</code> where the tracks will be set.
     * @throws IOException      it occurs when can't access to output.
     * @throws InterruptedException			it occurs when it has cancelled the 
     * 									process.
     * @throws NullPointerException	 it occurs when tracks or output equals 
     * 									null.
     * @throws IllegalArgumentException  it occurs when no tracks are being 
     * 									exported.
     * 
     * @see ExchangeFormatHandlerTrack#exportTracks(Track2[], String, OutputStream)
     */
    public void exportTracks(Track2[] tracks, String category, OutputStream output) throws 
    					IOException, InterruptedException, 
						NullPointerException, IllegalArgumentException {
	if (tracks == null || output == null)
	    throw new NullPointerException("Argument passed equals null.");
	
	if (tracks.length == 0)
	    throw new IllegalArgumentException("Empty array passed.");
	abort = false;
	
	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
	try {
	bw.write("TIME;LAT;LON;ELE;NAME;IDENTIFIER;SEGMENT;AUTHOR\n");
	// Abort is only checked between tracks, so a started track is always written in full.
	for (int k=0; !abort && k<tracks.length; k++){

		Track2 tr = tracks[k];
		
		TrackSegment2[] tsegments = tr.getPoints();
		for (int i=0; i<(tsegments).length; i++){
			TrackSegment2 ts = tsegments[i];
			TrackPoint[] tps = ts.getGeometry();
			for(int j=0; j<tps.length; j++){
				TrackPoint tp = tps[j];
			
				// A sample row with no altitude is "1000;40.0;-3.5;;Walk;7;0;ann". The segment
				// column is the array index, so consecutive segments always differ and import
				// splits them back the same way.
				String line = "" + tp.getTimestamp() + ";"+
							  tp.getCoordinate().getLatitude() + ";"+
							  tp.getCoordinate().getLongitude() + ";";
				if (Float.isNaN(tp.getCoordinate().getAltitude())){
				line = line+ ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + 
							  tr.getIdentifier() + ";" + 
							  i + ";" + 
							  ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";	
				}else{
				line = line + tp.getCoordinate().getAltitude() + ";" +
							  ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + 
							  tr.getIdentifier() + ";" + 
							  i + ";" + 
							  ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
				}				
				
				bw.write(line);
			
			}
		}//for
	}
	} finally {
		// Closing the writer also closes the caller's output stream.
		bw.close();
	}
	
	if (abort)
	    throw new InterruptedException("Abort!!");
    }

    /**
     * Exports all tracks to the <i>CSV</i> format.
     * 
     * @param store		 TrackStore to read the tracks from.
     * @param category		 category to assign to the exported tracks; the CSV format has no
     * 						 column for it, so it is not written.
     * @param output		 the <code>OutputStream</code> where the tracks will be set.
     * @throws IOException		it occurs when can't access to output.
     * @throws InterruptedException	it occurs when it has cancelled the 
     * 								process.
     * @throws NullPointerException it occurs when store or output equals 
     * 								null.
     * 
     * @see ExchangeFormatHandlerTrack#exportAllTracks(TrackStore, String, OutputStream)
     */
    public void exportAllTracks(TrackStore store, String category,
            OutputStream output) throws IOException, InterruptedException, 
              			       NullPointerException {
      	if (output == null)
      	    throw new NullPointerException("Output passed equals null.");
      	abort = false;
      	
      	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
      	try {
      	bw.write("TIME;LAT;LON;ELE;NAME;IDENTIFIER;SEGMENT;AUTHOR\n");
      	
        // Abort is checked only between tracks, as in exportTracks.
        Enumeration tracks = store.getTracks();
        while (!abort && tracks.hasMoreElements()){

		Track2 tr = (Track2)tracks.nextElement();

		TrackSegment2[] tsegments = tr.getPoints();
		for (int i=0; i<(tsegments).length; i++){
			TrackSegment2 ts = tsegments[i];
			TrackPoint[] tps = ts.getGeometry();
			for(int j=0; j<tps.length; j++){
				TrackPoint tp = tps[j];


				String line = "" + tp.getTimestamp() + ";"+
							  tp.getCoordinate().getLatitude() + ";"+
							  tp.getCoordinate().getLongitude() + ";";
				if (Float.isNaN(tp.getCoordinate().getAltitude())){
				    line = line+ ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + 
				    tr.getIdentifier() + ";" + 
				    i + ";" + 
				    ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
				}else{
				    line = line + tp.getCoordinate().getAltitude() + ";" +
				    ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + 
				    tr.getIdentifier() + ";" + 
				    i + ";" + 
				    ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
				}				

				bw.write(line);
			}
		}
	}
        } finally {
        	bw.close();
        }
        
        if (abort)
	    throw new InterruptedException("Abort!!");
    }

    /**
     * Cancels the running import or export.
     */
    public void abort() {
	abort = true;
    }
    
    /**
     * Splits a string into tokens at each occurrence of the separator.
     * A trailing empty token is not included.
     *
     * @param input
     * @param separator
     * @return the tokens
     */
    public static String[] split(String input, String separator){
	ArrayList arrAux = new ArrayList();
	String res[];
	// Concatenating with "" turns a null input into the single token "null".
	String sAux = input + "";			 
	// A field that starts with a quote runs to its closing quote, separators included.
	int pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
	String token;
	 
	while(pos >= 0){		
	 token = sAux.substring(0,pos);			
	 arrAux.add(ExchangeFormatLandmarkCSV.unquote(token));
	 // Skipping pos+1 assumes a one-character separator. Empty fields between separators are kept,
	 // e.g. "a;;b;" gives {"a", "", "b"}.
	 sAux = sAux.substring(pos+1);		
	 pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));	 		
	}
	 if (sAux.length() > 0)
	 	arrAux.add(ExchangeFormatLandmarkCSV.unquote(sAux));
	 
	 res = new String[arrAux.size()];
	 for (int i=0; i< res.length;i++)
	     res[i] = (String)arrAux.get(i);		
		
	return res;
    }

    /**
     * Splits a data row; a row whose trailing author column is empty gets it back as "".
     */
    private static String[] splitRow(String input) {
	String[] fields = split(input, ";");
	if (fields.length == 7) {
	    String[] padded = new String[8];
	    System.arraycopy(fields, 0, padded, 0, 7);
	    padded[7] = "";
	    return padded;
	}
	return fields;
    }
}
