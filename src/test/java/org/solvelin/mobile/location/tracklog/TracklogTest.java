/*
 * Tests track logging in two ways. The static TracklogManager is configured with folder, file name
 * and GPX type, then started, fed trackpoints, cleared, stopped and closed, and its output is
 * parsed back as XML. GPXTracklogger and CSVTracklogger are driven directly through open, start,
 * store, stop and close. Each test uses a fresh temporary folder under the home directory, so
 * files from earlier runs can't interfere.
 */
package org.solvelin.mobile.location.tracklog;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.solvelin.location.QualifiedCoordinates;
import org.w3c.dom.Document;

public class TracklogTest {

	static Trackpoint point(double lat, long time) {
		// The arguments are latitude, a fixed longitude of -0.37, altitude 15 and two accuracies
		// of 5; the CSV check reads the 15.0 back after the longitude.
		Trackpoint point = new Trackpoint(new QualifiedCoordinates(lat, -0.37, 15f, 5f, 5f));
		point.setTimestamp(time);
		return point;
	}

	static File folder() throws Exception {
		return Files.createTempDirectory(new File(System.getProperty("user.home")).toPath(), "tracklog").toFile();
	}

	@Test
	public void managerWritesAGpxTrackLogAndClearsIt() throws Exception {
		File folder = folder();
		// TracklogManager keeps its settings in static state, so they are set before
		// startTracking.
		TracklogManager.setFolderName(folder.getPath());
		TracklogManager.setFileName("walk.gpx");
		TracklogManager.setType(TracklogManager.TRACKLOG_TYPE_GPX);
		TracklogManager.startTracking();
		TracklogManager.storeTrackpoint(point(39.1, 1679565600000L));
		// Clearing drops the first point, which is why only two trkpt elements remain.
		TracklogManager.clearTracklog();
		TracklogManager.storeTrackpoint(point(39.2, 1679565605000L));
		TracklogManager.storeTrackpoint(point(39.3, 1679565610000L));
		TracklogManager.stopTracking();
		TracklogManager.closeTracklog();

		// GPX 1.1, and only the points stored after the clear.
		Document gpx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "walk.gpx"));
		assertEquals("gpx", gpx.getDocumentElement().getNodeName());
		assertEquals("1.1", gpx.getDocumentElement().getAttribute("version"));
		assertEquals(2, gpx.getElementsByTagName("trkpt").getLength());
		assertEquals("39.2", ((org.w3c.dom.Element) gpx.getElementsByTagName("trkpt").item(0)).getAttribute("lat"));
		// The first time element belongs to the first point kept, written in UTC with a Z suffix.
		assertEquals("2023-03-23T10:00:05Z", gpx.getElementsByTagName("time").item(0).getTextContent());
	}

	@Test
	public void loggersWriteWaypointsAndCsv() throws Exception {
		File folder = folder();
		Waypoint waypoint = new Waypoint(new QualifiedCoordinates(39.5, -0.4, 12f, 5f, 5f), "Fountain", "Old <fountain>", "Water", "POI");
		waypoint.setTimestamp(1679565600000L);
		waypoint.getLinkList().add(new Link("Photo", "image/jpeg", "http://localhost/fountain.jpg"));
		Tracklogger gpx = new GPXTracklogger();
		gpx.open(new File(folder, "points.gpx").getPath());
		gpx.storeWaypoint(waypoint);
		gpx.close();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "points.gpx"));
		// The angle brackets in the description must be escaped on writing to parse back
		// unchanged.
		assertEquals("Old <fountain>", doc.getElementsByTagName("desc").item(0).getTextContent());
		assertEquals("http://localhost/fountain.jpg", doc.getElementsByTagName("href").item(0).getTextContent());

		// A waypoint taken while tracking stands before the track, as GPX 1.1 wants.
		gpx.open(new File(folder, "both.gpx").getPath());
		gpx.start();
		gpx.storeTrackpoint(point(39.1, 1679565600000L));
		gpx.storeWaypoint(waypoint);
		gpx.storeTrackpoint(point(39.2, 1679565605000L));
		gpx.stop();
		gpx.close();
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "both.gpx"));
		// Only element children are collected, so whitespace text nodes don't affect the order
		// check.
		org.w3c.dom.NodeList children = doc.getDocumentElement().getChildNodes();
		List names = new java.util.ArrayList();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof org.w3c.dom.Element) names.add(children.item(i).getNodeName());
		}
		assertEquals("[wpt, trk]", names.toString());
		assertEquals(2, doc.getElementsByTagName("trkpt").getLength());

		Tracklogger csv = new CSVTracklogger();
		File file = new File(folder, "walk.csv");
		csv.open(file.getPath());
		csv.start();
		csv.storeTrackpoint(point(39.1, 1679565600000L));
		csv.storeWaypoint(waypoint);
		csv.stop();
		csv.close();
		List lines = Files.readAllLines(file.toPath());
		// One line comes before the trackpoint and waypoint records.
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).toString(), lines.get(1).toString().contains(";39.1;-0.37;15.0;"));
		// The waypoint's fourth and third constructor arguments, POI then Water, must appear in
		// that order in the CSV line.
		assertTrue(lines.get(2).toString(), lines.get(2).toString().contains(";Fountain;Old <fountain>;POI;Water;http://localhost/fountain.jpg"));
	}
}
