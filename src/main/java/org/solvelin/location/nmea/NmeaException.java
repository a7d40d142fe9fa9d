package org.solvelin.location.nmea;

/**
 * Thrown by NMEA classes when a problem is found while parsing NMEA
 * messages.
 *
 */
public class NmeaException extends Exception {

  /**
   *  Constructor for NmeaException.
   */
  public NmeaException() { }

  /**
   *  Constructor for NmeaException.
   *
   * @param message Description of Parameter
   */
  public NmeaException(String message) {
    // Only the message is kept. Callers here put the offending sentence text into it.
    super(message);
  }

}
