package org.solvelin.location.comm;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * Implementation of the ConnectionSettings abstract class for file connections
 * 
 * 
 */
public class FileConnectionSettings extends ConnectionSettings {

    private static Logger logger = Logger.getLogger(FileConnectionSettings.class);
    
    /**
     * File name key
     */
    public static final String KEY_FILE_NAME = "file_name";
    
    /**
     * Simulation delay key
     */
    public static final String KEY_DELAY = "delay";

    /**
     * Used until a "delay" property is set: 1000 ms between simulated chunks.
     */
    private static final long DEFAULT_SIMULATION_DELAY = 1000;

    /**
     * Name of the file on disk
     */
	private String fileName;

	/**
	 * Time between send chunks to simulate sending time in milliseconds
	 */
	private long simulationDelay = DEFAULT_SIMULATION_DELAY;

	/**
	 * A null name throws. The name goes both to the field and to the "file_name" property. The
	 * default delay is put into the properties only once set through setProperty.
	 */
	public FileConnectionSettings(String fileName) throws IllegalArgumentException {
		// File mode
		super(0);
		if (fileName == null)
			throw new IllegalArgumentException("File name can't be null.");
		this.fileName = fileName;
		props.setProperty(KEY_FILE_NAME, fileName);
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Updates only the field. setProperty updates both the field and the properties.
	 */
	public void setFileName(String fileName) throws IllegalArgumentException {
		if (fileName == null)
			throw new IllegalArgumentException("File name can't be null.");
		this.fileName = fileName;
	}

	public long getSimulationDelay() {
		return simulationDelay;
	}

	/**
	 * Zero is accepted; only negative values throw.
	 */
	public void setSimulationDelay(long delay) throws IllegalArgumentException {
		if (delay < 0)
			throw new IllegalArgumentException("Simulation delay must be > 0.");
		this.simulationDelay = delay;
	}

    /* (non-Javadoc)
     * @see org.solvelin.location.comm.ConnectionSettings#setProperty(java.lang.String, java.lang.String)
     */
    public void setProperty(String key, String value) throws IllegalArgumentException {

        // Keys match in any case, and unknown keys are ignored. A non-numeric delay such as "abc"
        // is rethrown as IllegalArgumentException.
        if (key.compareToIgnoreCase(KEY_DELAY) == 0) {
            try {
                setSimulationDelay(Long.parseLong(value));
                props.setProperty(KEY_DELAY, Long.toString(simulationDelay));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid value for property '" + KEY_DELAY + "': " + value
                        + " - " + e.getMessage());
            }
        } else if (key.compareToIgnoreCase(KEY_FILE_NAME) == 0) {
            setFileName(value);
            props.setProperty(KEY_FILE_NAME, value);
        }
        
    }

    /* (non-Javadoc)
	 * @see org.solvelin.location.comm.ConnectionSettings#conflicts(org.solvelin.location.comm.ConnectionSettings)
	 */
	public boolean conflicts(ConnectionSettings conn) {
		// Only the file name counts here, so two settings differing only in delay conflict yet are
		// not equal.
		if (conn instanceof FileConnectionSettings) {
			FileConnectionSettings fileConn = (FileConnectionSettings) conn;
			if (fileConn.fileName.equals(this.fileName)) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Returns true if <code>obj</code> is an instance of FileConnectionSettings and it has the same properties as
	 * <code>this</code>, false otherwise.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		if (obj == null || !(obj instanceof FileConnectionSettings))
			return false;
		else {
			FileConnectionSettings fileConn = (FileConnectionSettings) obj;
			if (fileConn.fileName.equals(this.fileName) && fileConn.simulationDelay == this.simulationDelay) {
				return true;
			} else {
				return false;
			}

		}
	}

	/**
	 * Returns a hash code value for this object. This method is supported for the benefit of hashtables such as those
	 * provided by java.util.Hashtable.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects get equal hashes.
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(fileName);
		hcb.append(simulationDelay);
		return hcb.toHashCode();
	}

	
}
