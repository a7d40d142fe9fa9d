package org.solvelin.location;

import org.apache.log4j.Logger;

/**
 * Accumulates running sums of accepted samples and reports the mean position with RMS spreads as
 * accuracies. It finishes after maxSamples locations, counting filtered ones too.
 */
public class AveragingProcessor {

	//Filter options
	  /**
	   * Used to filter the received Location by Horizontal accuracy
	   */
	  public static final int AVERAGE_FILTER_HACC = 1;
	  /**
	   * Used to filter the received Location by Vertical accuracy
	   */
	  public static final int AVERAGE_FILTER_VACC = 2;
	  /**
	   * Used to filter the received Location by number of deviant samples
	   */
	  public static final int AVERAGE_FILTER_DEV = 4;

	  //Methods to calculate DRMS from UERE
	  /**
	   * Means that the DRMS value will be used without transformation
	   */
	  public static final double DRMS_MULT_DRMS = 1.00;
	  /**
	   * Means that DRMS value will be multiplied by 1.73 to obtain the 95
	   * percentile
	   */
	  public static final double DRMS_MULT_95_PERCENT = 1.73;
	  /**
	   * Means that DRMS value will be multiplied by 2 to obtain the 2*DRMS
	   */
	  public static final double DRMS_MULT_2DRMS = 2.00;
	  /**
	   * Average UERE for GPS
	   */
	  public static final double DRMS_UERE_GPS = 5.10;
	  /**
	   * Average UERE for DGPS
	   */
	  public static final double DRMS_UERE_DGPS = 1.50;
	  /**
	   * Minimum Horizontal error for GPS
	   */
	  public static final double DEFAULT_MIN_HACC =
		  org.solvelin.location.AveragingProcessor.DRMS_UERE_GPS
		  * org.solvelin.location.AveragingProcessor.DRMS_MULT_2DRMS;
	  /**
	   * Minimum Vertical error for GPS
	   */
	  public static final double DEFAULT_MIN_VACC = 12.75;
	  /**
	   * Horizontal error multiplier for calculate the DRMS depending of the UERE
	   * for 95% confidence interval (1.73)
	   */
	  public static final double DEFAULT_DRMS_MULT =
		  org.solvelin.location.AveragingProcessor.DRMS_MULT_95_PERCENT;
	  //Equivalence between lat lon increments or its accuracies and the ones
	  //calculated with the haversine
	  private static final double DEGREES_TO_METERS = 111194.92664455873;

	  private final org.solvelin.location.AveragingListener listener;
	  private final int maxSamples;
	  private final boolean filterHAcc;
	  private final boolean filterVAcc;
	  private final boolean filterDev;
	  /**
	   * Set by stop() or cancel(). From then on processLocation() ignores all input.
	   */
	  private boolean end = false;

	  private double minHAcc = org.solvelin.location.AveragingProcessor.
		  DEFAULT_MIN_HACC;
	  private double minVAcc = org.solvelin.location.AveragingProcessor.
		  DEFAULT_MIN_VACC;
	  private double maxDev;

	  /**
	   * Sized maxSamples. Since used never exceeds n, and the run ends when n reaches maxSamples,
	   * the index stays in range.
	   */
	  private QualifiedCoordinates[] sampleBuffer;

	  /**
	   * n counts every valid location processed, filtered ones included. used counts only accepted
	   * samples.
	   */
	  private int n = 0;
	  private int used = 0;
	  private int filteredHAcc = 0;
	  private int filteredVAcc = 0;
	  private int filteredDev = 0;

	  private double sum_lat = 0, sum_lon = 0, sum_alt = 0;
	  private double sum_sqr_lat = 0, sum_sqr_lon = 0, sum_sqr_alt = 0;
	  private double mean_lat = 0, mean_lon = 0, mean_alt = 0;
	  private double rms_h = 0, rms_v = 0;

	  private static final Logger logger = Logger.getLogger(
		  org.solvelin.location.AveragingProcessor.class);

	  /**
	   * Creates an instance of AveragingProcessor
	   *
	   * @param listener The <code>AveragingListener</code> to notify about updates
	   * @param maxSamples The number of samples to take before making the Location
	   * average
	   * @param filters Set of flags for enabling/disabling filtering
	   *
	   * @exception IllegalArgumentException if the number of samples which should be
	   * average <= 1 || the listener is null
	   * @see org.solvelin.location.AveragingListener
	   * @see org.solvelin.location.AveragingProcessor#AVERAGE_FILTER_HACC
	   * @see org.solvelin.location.AveragingProcessor#AVERAGE_FILTER_VACC
	   * @see org.solvelin.location.AveragingProcessor#AVERAGE_FILTER_DEV
	   */
	  public AveragingProcessor(final org.solvelin.location.AveragingListener listener,
		  final int maxSamples, final int filters) throws IllegalArgumentException {

		if (listener == null) {
			throw new IllegalArgumentException(
				"Location listener can not be null");
		}

		// At least two samples are required. The spread of a single sample is always zero.
		if (maxSamples < 2) {
			throw new IllegalArgumentException(
				"Parameter maxSamples should be >= 2");
		}

		this.listener = listener;
		this.maxSamples = maxSamples;
		// The filters are independent bits. For example, filters 5 enables the horizontal and
		// deviation filters but not the vertical one.
		this.filterHAcc = (filters & AVERAGE_FILTER_HACC) == AVERAGE_FILTER_HACC;
		this.filterVAcc = (filters & AVERAGE_FILTER_VACC) == AVERAGE_FILTER_VACC;
		this.filterDev = (filters & AVERAGE_FILTER_DEV) == AVERAGE_FILTER_DEV;
		this.sampleBuffer = new QualifiedCoordinates[maxSamples];

	  }

	  /**
	   * Establishes the minimum horizontal accuracy with which Location objects
	   * have to be received.
	   *
	   * @param minHAcc The minimum horizontal accuracy
	   */
	  public void setMinHorizontalAccuracy(final double minHAcc) {
		this.minHAcc = minHAcc;
	  }

	  /**
	   * Gets the minimum horizontal accuracy with which Locations have to be received
	   *
	   * @return The minimum horizontal accuracy
	   */
	  public double getMinHorizontalAccuracy() {
		return minHAcc;
	  }

	  /**
	   * Establishes the minimum vertical accuracy with which Location objects must
	   * be received.
	   *
	   * @param minVAcc The minimum vertical accuracy
	   *
	   */
	  public void setMinVerticalAccuracy(final double minVAcc) {
		this.minVAcc = minVAcc;
	  }

	  /**
	   * Gets the minimum vertical accuracy with which Locations have to be received
	   *
	   * @return The minimum vertical accuracy
	   */
	  public double getMinVerticalAccuracy() {
		return minVAcc;
	  }

	  /**
	   * Updates the current averaging process
	   *
	   * @param loc The current Location
	   */
	  public synchronized void processLocation(final Location loc) {

		if (!end && loc.isValid()) {

		  final QualifiedCoordinates sample = loc.getQualifiedCoordinates();
		  boolean useSample = true;
		  // A larger accuracy value means a larger error, so samples above the threshold are
		  // rejected. The default threshold is 5.10 * 2.00 = 10.2.
		  if (this.filterHAcc && (sample.getHorizontalAccuracy() > minHAcc)) {
			useSample = false;
			this.filteredHAcc++;
			org.solvelin.location.AveragingProcessor.logger.debug(
				sample.getLatitude() + ";" + sample.getLongitude() + ";" +
				sample.getAltitude() + ";" + sample.getHorizontalAccuracy() +
				";" + sample.getVerticalAccuracy() + ";" + "HAcc");
			if (org.solvelin.location.AveragingProcessor.logger.isTraceEnabled()) {
			org.solvelin.location.AveragingProcessor.logger.trace(
				"Skipped sample, did not meet horizontal accuracy requirement.");
			org.solvelin.location.AveragingProcessor.logger.trace(
				"Horizontal accuracy = " + sample.getHorizontalAccuracy());
			}
		  }
		  // Skipped once the horizontal filter has rejected the sample, so each sample adds to at
		  // most one filter counter.
		  if (this.filterVAcc && (sample.getVerticalAccuracy() > minVAcc) &&
			  useSample) {
			useSample = false;
			this.filteredVAcc++;
			org.solvelin.location.AveragingProcessor.logger.debug(
				sample.getLatitude() + ";" + sample.getLongitude() + ";" +
				sample.getAltitude() + ";" + sample.getHorizontalAccuracy() +
				";" + sample.getVerticalAccuracy() + ";" + "VAcc");

			if (org.solvelin.location.AveragingProcessor.logger.isTraceEnabled()) {
			org.solvelin.location.AveragingProcessor.logger.trace(
				"Skipped sample, did not meet vertical accuracy requirement.");
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Vertical accuracy = " + sample.getVerticalAccuracy());
			}
		  }

		  //Processed samples counter
		  n++;

		  //Add sample to buffer
		  if (useSample) {

			// used is incremented before the means are computed, so the divisions below are never
			// by zero.
			sampleBuffer[used++] = sample;

			final double lat = sample.getLatitude();
			final double lon = sample.getLongitude();
			final double alt = sample.getAltitude();

			sum_lat = sum_lat + lat;
			sum_lon = sum_lon + lon;
			sum_alt = sum_alt + alt;

			sum_sqr_lat = sum_sqr_lat + (lat * lat);
			sum_sqr_lon = sum_sqr_lon + (lon * lon);
			sum_sqr_alt = sum_sqr_alt + (alt * alt);

			mean_lat = sum_lat / used;
			mean_lon = sum_lon / used;
			mean_alt = sum_alt / used;

			// Variance is computed as mean of squares minus square of mean, with latitude and
			// longitude variances added. For samples (0,0) and (0.0001,0.0001), each variance is
			// 2.5e-9, the root is about 7.07e-5 degrees, and the result is about 7.9 m.
			rms_h = org.solvelin.location.AveragingProcessor.
				DEGREES_TO_METERS *
				Math.sqrt(Math.max(0, ((sum_sqr_lat + sum_sqr_lon) / used) -
						  (mean_lat * mean_lat) - (mean_lon * mean_lon)));
			// The altitude spread uses the same formula and stays in the altitude's own units.
			rms_v = Math.sqrt(Math.max(0, (sum_sqr_alt / used) - (mean_alt * mean_alt)));

			if (org.solvelin.location.AveragingProcessor.logger.isTraceEnabled()) {
			org.solvelin.location.AveragingProcessor.logger.trace(
				n + "st iteration.");
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Cummulated average latitude: " + mean_lat);
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Cummulated average longitude: " + mean_lon);
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Cummulated average altitude: " + mean_alt);
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Cummulated horizontal RMS: " + rms_h);
			org.solvelin.location.AveragingProcessor.
				logger.trace(
				"Cummulated vertical RMS: " + rms_v);
			}
		  }

		  // Test exit condition
		  if (n == maxSamples) {
			// The run ends when n reaches maxSamples, so the final average may rest on fewer
			// accepted samples than maxSamples.
			this.stop();
		  } //Update Listener
		  else if (useSample) {
			//Compose the QualifiedCoordinates with the corresponding info
			final QualifiedCoordinates qc = new QualifiedCoordinates(mean_lat,
				mean_lon, (float) mean_alt, (float) rms_h, (float) rms_v);
			// Progress is integer percent of locations processed. With n 3 and maxSamples 8 it is
			// 37.
			final Location partialAverage = new Location();
			partialAverage.qualifiedCoordinates = qc;
			//Fire the process updates to the listener
			this.listener.averagingProcess(partialAverage, (100 * n) /
					   maxSamples);

		  }
		}
	  }

	  /**
	   * Cancels the averagingProcess
	   */
	  public synchronized void cancel() {
		// Cancelling reports no average, only averagingCancelled().
		end = true;
		listener.averagingCancelled();
	  }

	  /**
	   * Stops the averagingProcess and calls the finished event on the listener
	   */
	  public synchronized void stop() {
		end = true;

		if (this.filterDev) {
		}

		// If every sample was filtered, the reported mean coordinates and spreads are the initial
		// zeros.
		QualifiedCoordinates qc = new QualifiedCoordinates(mean_lat,
			mean_lon, (float) mean_alt, (float) rms_h, (float) rms_v);
		Location average = new Location();
		average.qualifiedCoordinates = qc;
		// sampleSize is n, which counts filtered samples as well as accepted ones.
		this.listener.averagingFinished(average, n,
										this.filteredHAcc, this.filteredVAcc,
										this.filteredDev);
	  }

	  /**
	   * The average process has finished
	   *
	   * @return boolean Finished indicator
	   */
	  public synchronized boolean isFinished() {
		return end;
	  }
}
