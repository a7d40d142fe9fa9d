/*
 * Reads and writes routes as semicolon-separated text, one row per landmark of a route, with the
 * route name in the first column. importRoutes groups consecutive rows that share that name into
 * one route, adds each landmark to the LandmarkStore, then adds the route built from the landmarks
 * the store returns. exportRoutes and exportAllRoutes write the same 32-column layout that import
 * reads back by position. Reading rows, quoting and unquoting go through
 * ExchangeFormatLandmarkCSV, and split here breaks a row or the area column into fields. The
 * static abort flag is cleared when each operation starts and set by abort(); it ends the running
 * loop early, and the method then throws InterruptedException after closing the stream.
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
 * Class in charge of importing/exporting routes in .csv format.
 */

public class ExchangeFormatRouteCSV implements ExchangeFormatHandlerRoute {


    /**
     * Shared by every instance of this class; once abort() sets it, every running import or export
     * loop in this class stops at its next check. Each import or export clears it when it starts.
     */
    private static volatile boolean abort = false;

    /**
     * @see ExchangeFormatHandlerRoute#importRoutes(java.io.InputStream,
     *      LandmarkStore, java.lang.String, boolean)
     */
    public int importRoutes(InputStream input, LandmarkStore store,
            String additionalCategory, boolean forced) throws SecurityException,
            IOException, InterruptedException, LandmarkException,
            NullPointerException {

        if (input == null || store == null) {
            throw new NullPointerException(
            "Parameter passed equals null");
        }
        // Cleared here so that an abort() from an earlier run does not end this import at once; an
        // abort() that arrives before this line is lost.
        abort = false;
        int numberOfImportedRoutes = 0;

        // InputStreamReader uses the platform default charset, and br.close() at the end also
        // closes input.
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        // skip the header line
        String line = br.readLine();

        // From here on rows come from ExchangeFormatLandmarkCSV.readRow, and line is null once the
        // data ends, which stops both the route loop and the landmark loop.
        line = ExchangeFormatLandmarkCSV.readRow(br);
        // Abort is only checked between routes, so a route whose rows are being read is finished
        // and stored before the loop stops.
        while (line != null && !abort) {
            Vector route;
            route = new Vector();
            // Columns by position: 0 route name; 1 to 7 landmark name, description, identifier,
            // author, extra info, timestamp and URL; 8 to 24 the 17 address fields; 25 categories,
            // which is not read here; 26 area; 27 to 29 latitude, longitude and altitude; 30 and
            // 31 the two accuracies, as in the export header.
            String[] fields = split(line, ";");
            String name = fields[0];
            // Consecutive rows with the same first column form one route, and the first pass
            // always runs because name was just taken from fields[0]. A later row with another
            // name leaves its fields loaded, and the next outer pass splits that same line again.
            while (name.equals(fields[0])) {
                GeographicArea area;
                AddressInfo addressInfo = new AddressInfo();
                area = null;
                Landmark lm = null;
                // Address field i (1 to 17) comes from column i + 7, so columns 8 to 24 are used;
                // the literal text "null" leaves the field unset.
                for (int i = 1; i <= 17; i++) {
                    if (!fields[i + 7].equals("null")) {
                        addressInfo.setField(i, fields[i + 7]);
                    }
                }
                // The area column holds comma-separated numbers, and their count picks the shape.
                // One value is a circle radius around the row's point, six values are the two
                // corners of a rectangle, and any other count is a polygon of latitude, longitude
                // and altitude triples.
                String[] lineArea = split(fields[26], ",");
                if (lineArea.length == 1) {
                    Coordinates centerPoint = new Coordinates(Double
                            .parseDouble(fields[27]), Double
                            .parseDouble(fields[28]), Float
                            .parseFloat(fields[29]));
                    CircleGeographicArea cga = new CircleGeographicArea(centerPoint,
                            Float.parseFloat(lineArea[0]));
                    area = cga;
                } else if (lineArea.length == 6) {
                    Coordinates lrc = new Coordinates(Double
                            .parseDouble(lineArea[0]), Double
                            .parseDouble(lineArea[1]), Float
                            .parseFloat(lineArea[2]));
                    Coordinates ulc = new Coordinates(Double
                            .parseDouble(lineArea[3]), Double
                            .parseDouble(lineArea[4]), Float
                            .parseFloat(lineArea[5]));
                    RectangleGeographicArea rga = new RectangleGeographicArea(lrc,
                            ulc);
                    area = rga;
                } else {
                    // Only whole triples are used: nine values give three points, and with eight
                    // values the last two are ignored, giving two points.
                    int longi = lineArea.length / 3;
                    Coordinates[] co = new Coordinates[longi];
                    for (int j = 0; j < longi; j++) {
                        co[j] = new Coordinates(Double
                                .parseDouble(lineArea[3 * j]), Double
                                .parseDouble(lineArea[3 * j + 1]), Float
                                .parseFloat(lineArea[3 * j + 2]));
                    }
                    PolygonGeographicArea pga = new PolygonGeographicArea(co);
                    area = pga;
                }
                // Text columns that hold the literal "null" become null. The identifier must parse
                // as an int, so a bad value there throws NumberFormatException out of the import.
                lm = new Landmark(fields[1], fields[2].equals("null") ? null : fields[2], null,
                        addressInfo, Integer.parseInt(fields[3]), area,
                        fields[4].equals("null") ? null : fields[4],
                        fields[7].equals("null") ? null : fields[7],
                        fields[5].equals("null") ? null : fields[5]);
                // The stored point and its two accuracies come from columns 27 to 31; for a
                // circle, the same three position columns also gave its center.
                QualifiedCoordinates qC = new QualifiedCoordinates(Double.parseDouble(fields[27]),
                        Double.parseDouble(fields[28]), Float.parseFloat(fields[29]),
                        Float.parseFloat(fields[30]), Float.parseFloat(fields[31]));
                lm.setQualifiedCoordinates(qC);
                lm.setTimestamp(Long.parseLong(fields[6]));
                route.add(lm);
                // Reading ahead here lets the loop test compare the next row's route name; at end
                // of data the break leaves line null for the outer loop.
                line = ExchangeFormatLandmarkCSV.readRow(br);
                if (line != null) {
                    fields = split(line, ";");
                } else break;
            }
            // Landmarks are only added to the store once the whole group has been parsed, in row
            // order, each with additionalCategory.
            Landmark[] landmarks = new Landmark[route.size()];
            for (int k = 0; k < route.size(); k++) {
                landmarks[k] = (Landmark) route.get(k);
                store.addLandmark(landmarks[k], additionalCategory);
                // The store is queried with the parsed landmark's area, address, name, description
                // and author, and the first landmark returned takes the parsed one's place in the
                // array passed to the route.
                Landmark[] aux = store.getLandmarks(landmarks[k].getGeographicArea(), landmarks[k]
                                            .getAddressInfo(), landmarks[k].getName(), landmarks[k].getDescription(),
                                            landmarks[k].getAuthor(), null, null, 1, 102, 50);
                landmarks[k] = aux[0];
            }
            // The route takes its name from the group's first row and is added after all its
            // landmarks. Each group counts once, so two groups with the same name that are not
            // adjacent are added and counted as two routes.
            Route r = new Route(name, null, landmarks);
            store.addRoute(r);
            numberOfImportedRoutes++;
        }
        br.close();
        // The check comes after close, so an aborted import still releases the stream; routes
        // stored before the abort stay in the store, and no count is returned.
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
        return numberOfImportedRoutes;
    }

    /**
     * @see ExchangeFormatHandlerRoute#exportRoutes(Route[],
     *      java.lang.String, java.io.OutputStream)
     */
    public void exportRoutes(Route[] routes, String category,
            OutputStream output) throws IOException, InterruptedException,
            NullPointerException, IllegalArgumentException {

        if (routes == null || output == null) {
            throw new NullPointerException("Argument passed equals null.");
        }
        if (routes.length == 0) {
            throw new IllegalArgumentException("Empty array passed.");
        }
        // Cleared before writing so that this export runs even after an earlier abort().
        abort = false;
        // The platform default charset is used, and bw.close() also closes output.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
        // The header has 32 columns. importRoutes skips this line and reads every later row by
        // position, so the values appended below must keep this order.
        bw.write(
                "NAME;NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n");
        // Abort is checked before each landmark row, so after an abort the file ends with the last
        // whole row written.
        for (int j = 0; !abort && j < routes.length; j++) {
            Route route = (Route) routes[j];
            String name = route.getName();
            // Each landmark of the route's geometry becomes one row that starts with the route
            // name, which is how import regroups them; a route with no landmarks writes no row.
            Landmark[] landmarks = route.getGeometry();
            for (int k = 0; !abort && k < landmarks.length; k++) {
                Landmark lm = (Landmark) landmarks[k];
                AddressInfo aI = lm.getAddressInfo();
                GeographicArea area = lm.getGeographicArea();
                // Text values holding ';', a quote or a line break are quoted, so the file is read
                // back by column position.
                String line = ExchangeFormatLandmarkCSV.csvField(name, ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getName(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getDescription(), ';') + ";" +
                                        lm.getIdentifier() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getAuthor(), ';') + ";" +
                                        ExchangeFormatLandmarkCSV.csvField(lm.getExtraInfo(), ';') + ";" + lm.getTimestamp() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getURL(), ';') + ";";
                // The 17 address fields fill columns 8 to 24 in field order 1 to 17, which matches
                // the i + 7 mapping on import.
                for (int i = 1; i <= 17;i++) {
                    line += ExchangeFormatLandmarkCSV.csvField(aI.getField(i), ';') + ";";
                }
                // Column 25 holds only the category argument, quoted first for commas and then for
                // semicolons, or it is left empty.
                if (category == null || category == "") {
                    line += ";";
                } else {
                    line += ExchangeFormatLandmarkCSV.csvField(ExchangeFormatLandmarkCSV.csvField(category, ','), ';') + ";";
                }
                // Rectangle: the area column gets both corners as six comma-separated numbers,
                // which import reads back as a rectangle, followed by the center's latitude and
                // longitude, and the altitude column takes the second corner's altitude. An area
                // that is none of the three shapes, null included, makes the export throw
                // IOException.
                if (area instanceof RectangleGeographicArea) {
                    RectangleGeographicArea rga = (RectangleGeographicArea) area;
                    Coordinates[] c = rga.getCoordinates();
                    Coordinates cp = rga.getCenterPoint();
                    line += c[0].getLatitude() + "," + c[0].getLongitude() + "," + c[0].getAltitude() + "," +
                                            c[1].getLatitude() + "," + c[1].getLongitude() + "," + c[1].getAltitude() + ";" +
                                            cp.getLatitude() + ";" + cp.getLongitude() + ";" + c[1].getAltitude();
                } else if (area instanceof CircleGeographicArea) {
                    // Circle: the area column holds only the radius, so import sees one value and
                    // rebuilds the circle around columns 27 to 29.
                    CircleGeographicArea cga = (CircleGeographicArea) area;
                    Coordinates cp = cga.getCenterPoint();
                    line += cga.getRadius() + ";" + cp.getLatitude() + ";" +
                                            cp.getLongitude() + ";" + cp.getAltitude();
                } else if (area instanceof PolygonGeographicArea) {
                    // Polygon: each point becomes a comma-separated triple in the area column, and
                    // the position columns then get the center's latitude and longitude and the
                    // second point's altitude.
                    PolygonGeographicArea pga = (PolygonGeographicArea) area;
                    Coordinates[] c = pga.getCoordinates();
                    if (c.length > 0) {
                        line += c[0].getLatitude() + "," + c[0].getLongitude() + "," + c[0].getAltitude();
                        for (int i = 1; i < c.length; i++) {
                            line += "," + c[i].getLatitude() + "," + c[i].getLongitude() + "," + c[i].getAltitude();
                        }
                        line += ";";
                    }
                    Coordinates cp = pga.getCenterPoint();
                    line += cp.getLatitude() + ";" + cp.getLongitude() + ";" + c[1].getAltitude();
                } else throw new IOException("IOError");
                // Columns 30 and 31 take the horizontal and vertical accuracy; latitude, longitude
                // and altitude were already written from the area, not from these qualified
                // coordinates.
                QualifiedCoordinates qc = lm.getQualifiedCoordinates();
                line += ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy() + "\n";
                bw.write(line);
            }
        }
        bw.close();
        // Thrown after close, so the stream is released, and the rows written before the abort
        // remain in output.
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
    }

    /**
     * @see ExchangeFormatHandlerRoute#exportAllRoutes(LandmarkStore,
     *      java.lang.String, java.io.OutputStream)
     */
    public void exportAllRoutes(LandmarkStore store, String category,
            OutputStream output) throws IOException, InterruptedException,
            NullPointerException {

        if (output == null) {
            throw new NullPointerException(
            "Output passed equals null.");
        }
        abort = false;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
        bw.write(
                "NAME;NOMBRE;DESCRIPCION;IDENTIFIER;AUTHOR;EXTRAINFO;MARCATIEMPO;URL;EXTENSION;STREET;POSTAL_CODE;CITY;COUNTY;STATE;COUNTRY;COUNTRY_CODE;DISTRICT;BUILDING_NAME;BUILDING_FLOOR;BUILDING_ROOM;BUILDING_ZONE;CROSSING1;CROSSING2;URL;PHONE_NUMBER;CATEGORIES;AREA;LATITUDE;LONGITUDE;ALTITUDE;HAccuracy;VAccuracy\n");

        // Routes are written in the order of the store's name list, each fetched by name; the row
        // layout matches exportRoutes except for the category column.
        Vector names = store.getRoutesNames();
        for (int j = 0; !abort && j < names.size(); j++) {
            Route route = (Route) store.getRoute((String) names.get(j));
            String name = route.getName();
            Landmark[] landmarks = route.getGeometry();
            for (int k = 0; !abort && k < landmarks.length; k++) {
                Landmark lm = (Landmark) landmarks[k];
                // Fetched for every landmark, before the category argument is tested, because both
                // branches below read the stored categories.
                Enumeration categories = store.getCategoriesOfLandmark(lm);
                AddressInfo aI = lm.getAddressInfo();
                GeographicArea area = lm.getGeographicArea();
                String line = ExchangeFormatLandmarkCSV.csvField(name, ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getName(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getDescription(), ';') + ";" +
                lm.getIdentifier() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getAuthor(), ';') + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getExtraInfo(), ';') + ";" + lm.getTimestamp() + ";" + ExchangeFormatLandmarkCSV.csvField(lm.getURL(), ';') + ";";
                for (int i = 1; i <= 17;i++) {
                    line += ExchangeFormatLandmarkCSV.csvField(aI.getField(i), ';') + ";";
                }
                // With a category, the stored categories come first and the argument last, as in
                // "a,b,extra". Without one, only the stored ones are written ("a,b"), or the
                // column is left empty. Import does not read this column.
                // The column is built apart and then quoted as one field, as its categories are
                // quoted inside it.
                String column = "";
                if (category != null && !category.equals("")) {
                    String cat;
                    while (categories.hasMoreElements()) {
                        cat = (String) categories.nextElement();
                        column += ExchangeFormatLandmarkCSV.csvField(cat, ',') + ",";
                    }
                    line += ExchangeFormatLandmarkCSV.csvField(column + ExchangeFormatLandmarkCSV.csvField(category, ','), ';') + ";";
                } else {
                    if (categories.hasMoreElements()) {
                        String cat = (String) categories.nextElement();
                        column += ExchangeFormatLandmarkCSV.csvField(cat, ',');
                        while (categories.hasMoreElements()) {
                            cat = (String) categories.nextElement();
                            column += "," + ExchangeFormatLandmarkCSV.csvField(cat, ',');
                        }
                    }
                    line += ExchangeFormatLandmarkCSV.csvField(column, ';') + ";";
                }
                // The area, position and accuracy columns are written exactly as in exportRoutes.
                if (area instanceof RectangleGeographicArea) {
                    RectangleGeographicArea rga = (RectangleGeographicArea) area;
                    Coordinates[] c = rga.getCoordinates();
                    Coordinates cp = rga.getCenterPoint();
                    line += c[0].getLatitude() + "," + c[0].getLongitude() + "," + c[0].getAltitude() + "," +
                    c[1].getLatitude() + "," + c[1].getLongitude() + "," + c[1].getAltitude() + ";" +
                    cp.getLatitude() + ";" + cp.getLongitude() + ";" + c[1].getAltitude();
                } else if (area instanceof CircleGeographicArea) {
                    CircleGeographicArea cga = (CircleGeographicArea) area;
                    Coordinates cp = cga.getCenterPoint();
                    line += cga.getRadius() + ";" + cp.getLatitude() + ";" +
                    cp.getLongitude() + ";" + cp.getAltitude();
                } else if (area instanceof PolygonGeographicArea) {
                    PolygonGeographicArea pga = (PolygonGeographicArea) area;
                    Coordinates[] c = pga.getCoordinates();
                    if (c.length > 0) {
                        line += c[0].getLatitude() + "," + c[0].getLongitude() + "," + c[0].getAltitude();
                        for (int i = 1; i < c.length; i++) {
                            line += "," + c[i].getLatitude() + "," + c[i].getLongitude() + "," + c[i].getAltitude();
                        }
                        line += ";";
                    }
                    Coordinates cp = pga.getCenterPoint();
                    line += cp.getLatitude() + ";" + cp.getLongitude() + ";" + c[1].getAltitude();
                } else throw new IOException("IOError");
                QualifiedCoordinates qc = lm.getQualifiedCoordinates();
                line += ";" + qc.getHorizontalAccuracy() + ";" + qc.getVerticalAccuracy() + "\n";
                bw.write(line);
            }
        }
        bw.close();
        if (abort) {
            throw new InterruptedException("Abort!!");
        }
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
        // "" + input turns a null input into the text "null", so it yields one field instead of
        // throwing.
        ArrayList arrAux = new ArrayList();
        String sAux = "" + input;
        // A field that starts with a quote runs to its closing quote, separators included.
        int pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
        // Each pass cuts the text at the next separator outside a leading quoted field, unquotes
        // the piece and keeps the rest; a negative quoteEnd result starts the search at 0.
        // Example: x;"a;b";y gives x, the unquoted "a;b", and y.
        while (pos >= 0) {
            String token = sAux.substring(0, pos);
            arrAux.add(ExchangeFormatLandmarkCSV.unquote(token));
            sAux = sAux.substring(pos + 1);
            pos = sAux.indexOf(separator, Math.max(ExchangeFormatLandmarkCSV.quoteEnd(sAux), 0));
        }
        // Text left after the last separator becomes the final field. An empty rest adds nothing,
        // so a;b; and a;b both give two fields, and an empty input gives an empty array.
        if (sAux.length() > 0) {
            arrAux.add(ExchangeFormatLandmarkCSV.unquote(sAux));
        }
        String[] res = new String[arrAux.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = (String) arrAux.get(i);
        }
        return res;
    }


    /**
     * Sets the shared flag, which the loops poll. It can be called from another thread while an
     * import or export runs, and the volatile field makes the write visible to that loop.
     */
    public void abort() {
        abort = true;
    }

}
