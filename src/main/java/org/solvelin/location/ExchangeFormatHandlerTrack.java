package org.solvelin.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface that establishes the methods that must be implemented to import and
 * export tracks from and to a specific format.
 * @see ExchangeFormatHandler
 *
 */
public interface ExchangeFormatHandlerTrack {

	/**
	 * Method invoked to import tracks (keep in mind that landmarks belonging to 
	 * these tracks must also be imported) from an input stream to a track store.
	 * At the same time some identifiers (name, description, and so on...) can be
	 * added to the imported tracks. 
	 * <b>NOTE:</b> problems of things that can happen to a track and leave it in
	 * an incorrect state, for example: incorrect format, already existing 
	 * identifier, and so on... can be solved leaving that track unimported and
	 * importing the rest of them. At the end of the process, this method returns
	 * the number of tracks imported successfully. 
	 * 
	 * @param input InputStream with the tracks imported. It CANNOT be null
	 * @param store TrackStore where the tracks imported would be stored. It CANNOT 
	 * be null.
	 * @param category Category which would be assigned to the tracks imported. It 
	 * CAN be null.
	 * @param ignoreIdentifiers boolean value to establish the method behave 
	 * whether the identifier had to be considered to import a track as well as 
	 * ignored by the method importing.
	 * @return int which indicates the number of tracks imported.
	 * @throws SecurityException if the method has not the correct permissions to
	 * execute or read the input.
	 * @throws IOException if there was some problem handling the input or track
	 * store to export the tracks.
	 * @throws NullPointerException if some of the compulsory parameters were null.
	 * @throws InterruptedException if the method was interrupted by abort() method.	  
	 * @throws TrackException if some track would be in an incorrect state to be 
	 * imported.
	 */
	public int importTracks(InputStream input,TrackStore store, 
			String category, boolean ignoreIdentifiers) throws SecurityException,IOException,
			InterruptedException,TrackException,NullPointerException;
	
	/**
	 * Method invoked to export an array of tracks to an OutputStream.
	 * <b>NOTE:</b> Keep in mind that all the tracks are exported with their
	 * landmarks (if these landmarks have been already exported the method controls
	 * it). At the same time, this method can assign a category to all the tracks
	 * does not contain any. 
	 * 
	 * @param tracks Array of the tracks which must be exported.
	 * @param category Category to be assigned by the method to those tracks that
	 * not contain any.
	 * @param output OutputStream where the tracks would be exported. It CANNOT be 
	 * null
	 * @throws IOException if there was some problem handling the input or track
	 * store to export the tracks.
	 * @throws InterruptedException if the method was interrupted by abort() method.
	 * @throws NullPointerException if some of the compulsory parameters were null.
	 * @throws IllegalArgumentException if the array of tracks which must be exported
	 * is empty.
	 */
	 
	public void exportTracks(Track2[] tracks,String category,OutputStream output)
		throws IOException,InterruptedException,NullPointerException,IllegalArgumentException;
	
	/**
	 * Method invoked to export all tracks from a track store.
	 * <b>NOTE:</b> Keep in mind that all the tracks are exported with their
	 * landmarks (if these landmarks have been already exported the method controls
	 * it). At the same time, this method can assign a category to all the tracks
	 * does not contain any. 
	 * 
	 * @param trackStore TrackStore where all the tracks would be exported.
	 * @param category Category to be assigned by the method to those tracks that
	 * not contain any. It CAN be null.
	 * @param output OutputStream where the tracks would be exported. It CANNOT be
	 * null.
	 * @throws IOException if there was some problem handling with trackStore or
	 * output to export the tracks.
	 * @throws InterruptedException if the method was interrupted by abort() method.
	 * @throws NullPointerException if some of the compulsory parameters were null.
	 */
	public void exportAllTracks(TrackStore trackStore,String category,
								OutputStream output)
							throws IOException,InterruptedException,NullPointerException;

	/**
	 * Method that interrupts the import and export process.
	 * <b>NOTE:</b> it would invoke when a user cannot wait because the process
	 * it has taken too long. When this method is invoked, the methods that are
	 * running when this method is invoked will raise an InterruptedException 
	 * once this process has been interrupted.
	 */
	public void abort();

}
