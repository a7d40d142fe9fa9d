package org.solvelin.location;

/**
 * <code>AveragingListener</code> interface. An <code>AveragingListener</code>
 * is notified of the progress and the result of an averaging process, in
 * which the Location samples received are filtered by their quality and their
 * coordinates averaged.
 *
 * @see AbstractLocationProvider#startAveraging
 * @see AbstractLocationProvider#stopAveraging
 * @see AbstractLocationProvider#cancelAveraging
 *
 */
public interface AveragingListener {

  /**
   * This method will be called when the averaging is finished, either because
   * all the needed samples were taken or because the averaging was stopped.
   * The method will receive a Location object with the averaged coordinates
   * and horizontal and vertical accuracies, and the number of samples taken
   * and filtered out.
   *
   * If the averaging is cancelled, the callback is not called.
   *
   * @param acs The average <code>Location<code> obtained
   * @param sampleSize The number of samples taken to average
   * @param filtered The number of samples that have been filtered out by the
   * horizontal accuracy of the Location messages
   * @param filteredV The number of samples that have been filtered out by the
   * vertical accuracy of the Location messages
   * @param filteredD The number of samples that have been filtered out by
   * dangerous deviation of the estimations
   */
  public void averagingFinished(Location acs, int sampleSize, int filtered,
	  int filteredV, int filteredD);

  /**
   * The averaging process has been run and updates on its progression are
   * available.
   *
   * @param loc The averaged location update <code>Location<code>
   * @param progress Progress information
   */
  public void averagingProcess(Location loc, int progress);

  /**
   * This method lets the listener know that the averaging mode has been
   * cancelled.
   *
   */
  public void averagingCancelled();
}
