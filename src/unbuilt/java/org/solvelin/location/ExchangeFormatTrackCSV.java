/*
 * Reads and writes tracks as semicolon-separated text with one row per track point, in the columns
 * time, latitude, longitude, elevation, name, identifier, segment number and author. importTracks
 * rebuilds a track from consecutive rows that share name, identifier and author, and a segment
 * from consecutive rows that share the segment number, then adds each track to the TrackStore. The
 * two export methods write that same layout and number segments by their index in the track. Rows
 * are read, quoted and unquoted through ExchangeFormatLandmarkCSV, and splitRow restores an empty
 * trailing author column. The static abort flag, cleared when each operation starts and set by
 * abort(), stops the loops, and the method then throws InterruptedException after closing the
 * stream.
 */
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
 * Class in charge of importing/exporting tracks in .csv format.
 */

public class ExchangeFormatTrackCSV implements ExchangeFormatHandlerTrack {


    /**
     * Shared by every instance of this class; each import or export clears it when it starts, and
     * once abort() sets it, the running import or export loop stops at its next check.
     */
    private static boolean abort = false;

    /**
     * @see ExchangeFormatHandlerTrack#importTracks(java.io.InputStream,
     *      TrackStore, java.lang.String, boolean)
     */
    public int importTracks(InputStream input, TrackStore store,
            String additionalCategory, boolean forced) throws SecurityException,
            IOException, InterruptedException, TrackException,
            NullPointerException {

        if (input == null || store == null) {
            throw new NullPointerException(
            "Parameter passed equals null");
        }

        // Cleared first so that an earlier abort() does not stop this import; in the non-forced
        // branch the same flag also signals a duplicate track.
        abort = false;
        String line, name, aut;
        int id;
        long timestamp;
        int s1;
        int numberOfImportedTracks = 0;
        Vector vpoints, vsegments;

        // The platform default charset is used, and br.close() at the end also closes input.
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        // skip the header line
        line = br.readLine();
        // The first data row is read before the branch. With no data rows, line is null and
        // splitRow gets null; because split turns null into the text "null", it returns one field
        // that neither loop reads, and the import returns 0.
        line = ExchangeFormatLandmarkCSV.readRow(br);
        String[] fields = splitRow(line);
        // When not forced, finding a track with the same identifier and author already in the
        // store sets abort. The track being read is not added. Then the import stops and throws
        // InterruptedException.
        if (forced) {
            // Abort is only checked before a new track and after each segment, so a segment whose
            // rows are being read is always finished first.
            while (line != null && !abort) {
                // The track's timestamp, name, identifier and author come from its first row; each
                // point later takes its timestamp from its own row.
                timestamp = Long.parseLong(fields[0]);
                name = fields[4];
                id = Integer.parseInt(fields[5]);
                aut = fields[7];
                vsegments = new Vector();
                // One pass per segment, ending when the next row belongs to another track, the
                // data ends, or abort is set.
                while (true) {
                    s1 = Integer.parseInt(fields[6]);
                    vpoints = new Vector();
                    while (true) {
                        QualifiedCoordinates qc = null;
                        // An empty elevation column gives a NaN altitude, which export writes back
                        // as an empty column. Both accuracies are always NaN, since the columns
                        // carry none.
                        if (fields[3].equals("")) {
                            qc = new QualifiedCoordinates(
                                    Double.parseDouble(fields[1]),
                                    Double.parseDouble(fields[2]),
                                    Float.NaN,
                                    Float.NaN,
                                    Float.NaN);
                        } else {
                            qc = new QualifiedCoordinates(
                                    Double.parseDouble(fields[1]),
                                    Double.parseDouble(fields[2]),
                                    Float.parseFloat(fields[3]),
                                    Float.NaN,
                                    Float.NaN);
                        }
                        TrackPoint tp1 = new TrackPoint(qc);
                        tp1.setTimestamp(Long.parseLong(fields[0]));
                        vpoints.add(tp1);
                        // Reading ahead lets the checks below see the next row; at end of data
                        // line stays null, and the breaks below end every loop.
                        line = ExchangeFormatLandmarkCSV.readRow(br);
                        if (line != null)
                            fields = splitRow(line);
                        else break;

                        // The run of points ends when the next row's segment number differs from
                        // s1. Example: segment column values 0, 0, 1 within one track give a
                        // segment of two points and then one of one point.
                        if (!(line != null && Integer.parseInt(fields[6]) == s1)) {
                            break;
                        }
                    }
                    TrackPoint[] points = new TrackPoint[vpoints.size()];
                    for (int z = 0; z < vpoints.size(); z++) {
                        points[z] = (TrackPoint) vpoints.get(z);
                    }
                    TrackSegment2 segment = new TrackSegment2(points, null);
                    vsegments.add(segment);

                    // The track ends when the next row differs in name, identifier or author; the
                    // identifier column must parse as an int, or NumberFormatException leaves the
                    // method.
                    if (!(line != null && fields[4].equals(name) && Integer
                            .parseInt(fields[5]) == id && fields[7].equals(aut))
                            || abort) {
                        break;
                    }
                }
                TrackSegment2[] segments = new TrackSegment2[vsegments.size()];
                for (int y = 0; y < vsegments.size(); y++) {
                    segments[y] = (TrackSegment2) vsegments.get(y);
                }
                // Only name, segments, identifier, author and the first row's timestamp come from
                // the file; the other track and segment arguments are null.
                Track2 tr = new Track2(name, null, segments, id, aut, null, null);
                tr.setTimestamp(timestamp);
                // A forced import adds each track read without checking the store for one with the
                // same identifier and author.
                store.addTrack(tr, additionalCategory);
                numberOfImportedTracks++;
            }
        } else {
            while (line != null && !abort) {
                timestamp = Long.parseLong(fields[0]);
                name = fields[4];
                id = Integer.parseInt(fields[5]);
                aut = fields[7];
                // The lookup happens before the track's rows are read. Because abort is then set,
                // the segment loop stops after the first segment, so only that segment's rows are
                // consumed before the outer loop ends.
                boolean duplicate = store.getTrack(id, aut) != null;
                if (duplicate)
                    abort();
                vsegments = new Vector();
                while (true) {
                    s1 = Integer.parseInt(fields[6]);
                    vpoints = new Vector();
                    while (true) {
                        QualifiedCoordinates qc = null;
                        if (fields[3].equals("")) {
                            qc = new QualifiedCoordinates(
                                    Double.parseDouble(fields[1]),
                                    Double.parseDouble(fields[2]),
                                    Float.NaN,
                                    Float.NaN,
                                    Float.NaN);
                        } else {
                            qc = new QualifiedCoordinates(
                                    Double.parseDouble(fields[1]),
                                    Double.parseDouble(fields[2]),
                                    Float.parseFloat(fields[3]),
                                    Float.NaN,
                                    Float.NaN);
                        }
                        TrackPoint tp1 = new TrackPoint(qc);
                        tp1.setTimestamp(Long.parseLong(fields[0]));
                        vpoints.add(tp1);
                        line = ExchangeFormatLandmarkCSV.readRow(br);
                        if (line != null)
                            fields = splitRow(line);
                        else break;

                        if (!(line != null && Integer.parseInt(fields[6]) == s1)) {
                            break;
                        }
                    }
                    TrackPoint[] points = new TrackPoint[vpoints.size()];
                    for (int z = 0; z < vpoints.size(); z++) {
                        points[z] = (TrackPoint) vpoints.get(z);
                    }
                    TrackSegment2 segment = new TrackSegment2(points, null);
                    vsegments.add(segment);

                    if (!(line != null && fields[4].equals(name) && Integer
                            .parseInt(fields[5]) == id && fields[7].equals(aut))
                            || abort) {
                        break;
                    }
                }
                TrackSegment2[] segments = new TrackSegment2[vsegments.size()];
                for (int y = 0; y < vsegments.size(); y++) {
                    segments[y] = (TrackSegment2) vsegments.get(y);
                }
                Track2 tr = new Track2(name, null, segments, id, aut, null, null);
                tr.setTimestamp(timestamp);
                // Only a track that is not a duplicate is added and counted; tracks added before
                // the duplicate stay in the store when InterruptedException is thrown.
                if (!duplicate) {
                store.addTrack(tr, additionalCategory);
                numberOfImportedTracks++;
                }
            }
        }
        br.close();
        // A duplicate in non-forced mode and an abort() call both end here with
        // InterruptedException, so a count is returned only for a run that reached the end of the
        // data.
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
        return numberOfImportedTracks;
    }


    /**
     * @see ExchangeFormatHandlerTrack#exportTracks(Track2[],
     *      java.lang.String, java.io.OutputStream)
     */
    public void exportTracks(Track2[] tracks, String category,
            OutputStream output) throws IOException, InterruptedException,
            NullPointerException, IllegalArgumentException {

        if (tracks == null || output == null) {
            throw new NullPointerException("Argument passed equals null.");
        }
        if (tracks.length == 0) {
            throw new IllegalArgumentException("Empty array passed.");
        }
        abort = false;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
        // importTracks skips this eight-column header and reads the rows below by position, in
        // this order.
        bw.write("TIME;LAT;LON;ELE;NAME;IDENTIFIER;SEGMENT;AUTHOR\n");
        // Abort is checked only before each track, so a track that has started is written in full.
        for (int k = 0; !abort && k < tracks.length; k++) {
            Track2 tr = (Track2) tracks[k];
            TrackSegment2[] tsegments = tr.getPoints();
            // The segment column is i, the segment's index in the track, so on import each change
            // of index starts a new segment.
            for (int i = 0; i < tsegments.length; i++) {
                TrackSegment2 ts = (TrackSegment2) tsegments[i];
                TrackPoint[] tps = ts.getGeometry();
                for (int j = 0; j < tps.length; j++) {
                    TrackPoint tp = (TrackPoint) tps[j];
                    String line = tp.getTimestamp() + ";" + tp.getCoordinate().getLatitude() + ";" +
                                            tp.getCoordinate().getLongitude() + ";";
                    // A NaN altitude leaves the elevation column empty (two semicolons in a row),
                    // which import turns back into NaN; otherwise the float value is written.
                    if (Float.isNaN(tp.getCoordinate().getAltitude())) {
                        line += ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + tr.getIdentifier() + ";" + i + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
                    } else {
                        // Name and author go through csvField so that a ';' inside them does not
                        // shift the columns that import reads by position.
                        line += tp.getCoordinate().getAltitude() + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + tr.getIdentifier() +
                                                ";" + i + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
                    }
                    bw.write(line);
                }
            }

        }
        // Closing the writer flushes the buffered rows and closes output; the abort check comes
        // after, so the stream is released either way.
        bw.close();
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
    }


    /**
     * @see ExchangeFormatHandlerTrack#exportAllTracks(TrackStore,
     *      java.lang.String, java.io.OutputStream)
     */
    public void exportAllTracks(TrackStore store, String category,
            OutputStream output) throws IOException, InterruptedException,
            NullPointerException {

        if (output == null) {
            throw new NullPointerException(
            "Output passed equals null.");
        }
        abort = false;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
        bw.write("TIME;LAT;LON;ELE;NAME;IDENTIFIER;SEGMENT;AUTHOR\n");
        // Tracks are written in the store's enumeration order, with rows built the same way as in
        // exportTracks.
        Enumeration tracks = store.getTracks();
        while (!abort && tracks.hasMoreElements()) {
            Track2 tr = (Track2) tracks.nextElement();
            TrackSegment2[] tsegments = tr.getPoints();
            for (int i = 0; i < tsegments.length; i++) {
                TrackSegment2 ts = (TrackSegment2) tsegments[i];
                TrackPoint[] tps = ts.getGeometry();
                for (int j = 0; j < tps.length; j++) {
                    TrackPoint tp = (TrackPoint) tps[j];
                    String line = tp.getTimestamp() + ";" + tp.getCoordinate().getLatitude() + ";" +
                    tp.getCoordinate().getLongitude() + ";";
                    if (Float.isNaN(tp.getCoordinate().getAltitude())) {
                        line += ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + tr.getIdentifier() + ";" + i + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
                    } else {
                        line += tp.getCoordinate().getAltitude() + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getName(), ';') + ";" + tr.getIdentifier() +
                        ";" + i + ";" + ExchangeFormatLandmarkCSV.csvField(tr.getAuthor(), ';') + "\n";
                    }
                    bw.write(line);
                }
            }
        }
        bw.close();
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
    }

    /**
     * Sets the shared flag that the loops poll; a running import or export on any instance of this
     * class sees the same field.
     */
    public void abort() {
        abort = true;
    }

    /**
     * Splits a data row; a row whose trailing author column is empty gets it back as "".
     */
    private static String[] splitRow(String input) {
        // split drops an empty last field, so a row such as 1;2.0;3.0;;t;5;0; comes back with 7
        // fields. The padded copy adds "" as the author, so fields[7] exists for such rows.
        String[] fields = split(input, ";");
        if (fields.length == 7) {
            String[] padded = new String[8];
            System.arraycopy(fields, 0, padded, 0, 7);
            padded[7] = "";
            return padded;
        }
        return fields;
    }

    /**
     * Splits an input string using the specified separator.
     *
     * @param input
     *            string to be split
     * @param separator
     *            separator
     * @return strings array
     */
    public static String[] split(String input, String separator) {

        ArrayList arrAux = new ArrayList();
        // Works the same as ExchangeFormatRouteCSV.split: null input becomes the text "null", a
        // leading quoted field keeps its separators, and an empty last field is dropped.
        String sAux = "" + input;
        // A field that starts with a quote runs to its closing quote, separators included.
        int pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
        while (pos >= 0) {
            String token = sAux.substring(0, pos);
            arrAux.add(ExchangeFormatLandmarkCSV.unquote(token));
            sAux = sAux.substring(pos + 1);
            pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
        }
        if (sAux.length() > 0)
            arrAux.add(ExchangeFormatLandmarkCSV.unquote(sAux));

        String[] res = new String[arrAux.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = (String) arrAux.get(i);
        }
        return res;
    }

}
