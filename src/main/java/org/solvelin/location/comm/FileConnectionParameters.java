package org.solvelin.location.comm;

/**
 * Interface to be implemented by the parameters of a file connection.
 * 
 * 
 */
public interface FileConnectionParameters {

	/**
	 * Plain accessor pairs; validation is left to implementations.
	 */
	String getFileName();

	void setFileName(String fileName);

	int getUpdateMillis();

	void setUpdateMillis(int updateMillis);

}
