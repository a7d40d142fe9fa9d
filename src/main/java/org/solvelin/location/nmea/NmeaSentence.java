package org.solvelin.location.nmea;

import org.solvelin.location.utils.StringUtils;

/**
 * Models a NMEA 0183 sentence.
 *
 */
public class NmeaSentence {

  private final String rawData;
  private final String sentenceId;
  private final int checksum;
  private int sentenceStart;
  private int sentenceEnd;
  private int paramStart;
  private String talkerId = null;
  private String[] fields = null;
  private int computedSum = -1;


  /**
   *  Creates a NmeaSentence object for a given NmeaSentence string.
   *
   * @param data the NmeaSentence string
   */
  public NmeaSentence(String data) throws NmeaException {

    // Shorter strings cannot hold a two-character talker ID, a sentence ID and a comma.
    if (data.length() < 6) {
      throw new NmeaException("Bad NMEA sentence, sentence too short: " + data);
    }

    try {
      // Without a '$', indexOf gives -1, so parsing starts at index 0.
      sentenceStart = data.indexOf('$') + 1;
      paramStart = data.indexOf(',') + 1;
      sentenceEnd = data.indexOf('*');
      if (sentenceEnd < 0) {
        // no checksum in sentence
        sentenceEnd = data.length();
        checksum = -1;
      }
      else {
        // The two characters after '*' are read as hex, so "*47" gives 71. Fewer than two
        // characters, or non-hex ones, make the sentence rejected.
        checksum = Integer.parseInt(data.substring(sentenceEnd + 1, sentenceEnd + 3), 16);
      }

      rawData = data;
      // Skips the two-character talker ID, so "$GPGGA,..." gives "GGA".
      sentenceId = data.substring(sentenceStart + 2, paramStart - 1);
    }
    catch (Throwable e) {
      throw new NmeaException("Error while processing NMEA sentence: " + data);
    }
  }


  /**
   *  Gets the rawData of the NMEA sentence, in String format.
   *
   * @return The rawData value
   */
  public String getRawData() {
    return rawData;
  }


  /**
   *  Returns the ID of the equipment to which extended parameters refer.
   *
   * @return The talkerId value (a 2-char String)
   */
  public String getTalkerId() throws NmeaException {

    try {
      if (talkerId == null) {
        talkerId = rawData.substring(sentenceStart, sentenceStart + 2);
      }
      return talkerId;
    }
    catch (Throwable e) {
      throw new NmeaException("Error while trying to get talker ID from NMEA sentence: " +
          rawData);
    }
  }


  /**
   *  Gets the sentenceId of the NMEA sentence, in String format.
   *
   * @return The sentenceId value
   */
  public String getSentenceId() {
    return sentenceId;
  }


  /**
   *  Gets an Array of String, with the parameters of the sentence.
   *
   * @return The fields value
   */
  public String[] getFields() throws NmeaException {

    try {
      if (fields == null) {
        StringBuffer params = new StringBuffer(rawData.substring(paramStart, sentenceEnd));
        // Appending '*' keeps a trailing empty field from being lost in the split. The star is cut
        // off afterwards, leaving "" as the last field.
        if (params.charAt(params.length() - 1) == ',') {
          // add dummy star at end of field set
          params = params.append("*");
          fields = StringUtils.splitString(params.toString(), ",");
          // remove star added before
          int last = fields.length - 1;
          fields[last] = fields[last].substring(0, fields[last].indexOf('*'));
        }
        else {
          fields = StringUtils.splitString(params.toString(), ",");
        }
      }
      // An empty split is reported as an error rather than returned. The split result is cached
      // after the first call.
      if (fields != null && fields.length != 0) {
        return fields;
      }
    }
    catch (Throwable e) {
    }

    throw new NmeaException("Error while trying to split NMEA sentence: " +
          rawData);
  }


  /**
   *  Returns true if the NMEA sentence has a valid checksum.
   *
   * @return true if the sentence is valid
   */
  public boolean isValid() {

    // A sentence without a checksum is accepted.
    if (checksum == -1) {
      return true;
    }
    if (computedSum == -1) {
      computedSum = 0;
      // XOR of every character between '$' and '*', both excluded. A body "AB" gives 0x41^0x42 =
      // 0x03, which matches "*03". The sum is cached after the first call.
      for (int i = sentenceStart; i < sentenceEnd; i++) {
        char c = rawData.charAt(i);
        computedSum = computedSum ^ c;
      }
    }
    return checksum == computedSum;
  }

}
