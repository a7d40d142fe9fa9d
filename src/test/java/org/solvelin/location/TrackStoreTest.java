/*
 * Exercises TrackStore, and its CSV and GPX exchange formats, on stores created as files in the
 * test JVM's home directory. The helpers build tracks whose points have fixed coordinates and
 * timestamps. describe reduces a whole store to sorted strings of names, categories, segment
 * latitudes and point times, so a store filled by an import can be compared with the store that
 * was exported. newStore runs TestSupport.start before it creates a store. Every test uses its own
 * store names, so no test sees tracks left by another.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class TrackStoreTest {

	static {
		// GPX times are UTC whatever the machine's zone: this JVM runs one an hour away from it.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
	}

	/**
	 * Tests expect a stored name, category or description that is longer than 32 characters to
	 * come back as LONG.substring(0, 32).
	 */
	static final String LONG = "A name much longer than thirty-two characters";

	/** A point at the given time, in whole seconds since 2023-03-23 10:00:00 UTC. */
	static TrackPoint point(double lat, double lon, int second) {
		TrackPoint point = new TrackPoint(new QualifiedCoordinates(lat, lon, 20f, Float.NaN, Float.NaN));
		// For example, second 5 gives base + 5000 ms, which the GPX tests expect to see written
		// with a seconds field of 05 in UTC.
		point.setTimestamp(1679565600000L + second * 1000L);
		return point;
	}

	/**
	 * Segment i has two points: one at latitude lat + i * 0.01, and one 0.001 further north and
	 * slightly further west, at seconds 10i and 10i + 5. So track("Walk", 39.47, 2) has segments
	 * starting near 39.47 and 39.48.
	 */
	static Track2 track(String name, double lat, int segments) {
		TrackSegment2[] parts = new TrackSegment2[segments];
		for (int i = 0; i < segments; i++) {
			parts[i] = new TrackSegment2(new TrackPoint[] {point(lat + i * 0.01, -0.37, 10 * i),
				point(lat + i * 0.01 + 0.001, -0.371, 10 * i + 5)}, "part " + i);
		}
		// The author "me" is what getTrack and the author filters in
		// tracksAreStoredFoundUpdatedAndDeleted look up. The track's own timestamp is the base
		// time.
		Track2 track = new Track2(name, name + " description", parts, -1, "me", null, null);
		track.setTimestamp(1679565600000L);
		return track;
	}

	static TrackStore newStore(String name) throws Exception {
		TestSupport.start();
		TrackStore.createTrackStore(new File(System.getProperty("user.home"), name).getPath(), TrackStore.AUTHMODE_PUBLIC);
		return TrackStore.getInstance(name);
	}

	/**
	 * Takes the first track of that name in any category. Collections.list gives an ArrayList, so
	 * get(0) throws when no track has the name.
	 */
	static Track2 stored(TrackStore store, String name) throws Exception {
		return (Track2) Collections.list(store.getTracks(null, name)).get(0);
	}

	static List names(Track2[] tracks) {
		List names = new ArrayList();
		for (int i = 0; i < tracks.length; i++) {
			names.add(tracks[i].getName());
		}
		return names;
	}

	/** Names, categories, segments, points and their times, in a comparable form. */
	static List describe(TrackStore store) throws Exception {
		return describe(store, true);
	}

	/**
	 * With categories false, the category part prints as null, which lets CSV round trips, which
	 * drop categories, still compare equal. Sorting removes any dependence on the order in which
	 * the store enumerates tracks.
	 */
	static List describe(TrackStore store, boolean categories) throws Exception {
		List result = new ArrayList();
		for (Object o : Collections.list(store.getTracks())) {
			Track2 track = (Track2) o;
			StringBuffer text = new StringBuffer(track.getName() + " "
				+ (categories ? Collections.list(store.getCategoriesOfTrack(track)) : null));
			for (int i = 0; i < track.getPoints().length; i++) {
				TrackPoint[] points = track.getPoints()[i].getGeometry();
				text.append(" |");
				for (int j = 0; j < points.length; j++) {
					// Each point appears as latitude@timestamp, and each segment starts with " |".
					// Two tracks therefore match only if their segment split, latitudes and times
					// all match.
					text.append(" " + points[j].getCoordinate().getLatitude() + "@" + points[j].getTimestamp());
				}
			}
			result.add(text.toString());
		}
		Collections.sort(result);
		return result;
	}

	@Test
	public void storesAreCreatedListedOpenedAndDeleted() throws Exception {
		TrackStore store = newStore("runs");
		assertTrue(Arrays.asList(TrackStore.listTrackStores()).contains("runs"));
		store.addTrack(track("Morning", 39.4, 1), null);
		store.closeTS();
		// A fresh getInstance after closeTS must read the track back from the store file.
		assertEquals(1, Collections.list(TrackStore.getInstance("runs").getTracks()).size());
		assertNotNull(TrackStore.getInstance(null));
		TrackStore.deleteTrackStore("runs");
		assertFalse(Arrays.asList(TrackStore.listTrackStores()).contains("runs"));
	}

	@Test
	public void categoriesAndTheGlobalOnes() throws Exception {
		TrackStore store = newStore("trackcategories");
		store.addCategory("Runs");
		store.addTrack(track("Morning", 39.4, 1), "Runs");
		// "Rides" was never added with addCategory, yet it is listed below, so addTrack with an
		// unknown category creates it.
		store.addTrack(track("Evening", 39.5, 1), "Rides");
		store.addTrack(track("Night", 39.6, 1), LONG);
		// The category given as LONG is listed in its truncated 32-character form.
		assertTrue(Collections.list(store.getCategories()).containsAll(Arrays.asList(new String[] {"Runs", "Rides",
			LONG.substring(0, 32)})));
		assertEquals(Arrays.asList(new String[] {"Runs"}), Collections.list(store.getCategoriesOfTrack(stored(store, "Morning"))));
		assertEquals(1, store.getNumberOfTracks("Rides"));
		store.renameCategory("Rides", "Bike rides");
		assertEquals(1, store.getNumberOfTracks("Bike rides"));
		// Evening's only category was the renamed one, so the count drops from 1 to 0.
		store.removeTrackFromCategory(stored(store, "Evening"), "Bike rides");
		assertEquals(0, store.getNumberOfTracks("Bike rides"));
		store.removeTrackFromAllCategories(stored(store, "Morning"));
		assertEquals(0, store.getNumberOfTracks("Runs"));
		store.deleteCategory("Runs");
		assertFalse(Collections.list(store.getCategories()).contains("Runs"));
		// For a category the user made, the display name in any language is the name itself.
		assertEquals("Runs", store.getCategoryDisplayName("Runs", "es"));
		// A copy equal in content but not the same object, so the refusals below must come from
		// comparing values, not references.
		String sports = new String(TrackStore.SPORTS);
		try {
			store.deleteCategory(sports);
			fail("global category deleted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			store.renameCategory(sports, "Games");
			fail("global category renamed");
		} catch (IllegalArgumentException expected) {
		}
		// After both refused calls, the global category is still listed.
		assertTrue(Collections.list(store.getCategories()).contains(TrackStore.SPORTS));
		store.closeTS();
	}

	@Test
	public void tracksAreStoredFoundUpdatedAndDeleted() throws Exception {
		TrackStore store = newStore("tracks");
		Track2 walk = track("Walk", 39.47, 2);
		// The second segment gets a description of over 32 characters, which is read back
		// truncated below.
		walk.getPoints()[1].setDescription(LONG);
		store.addTrack(walk, "Walks");
		store.addTrack(track("Climb", 40.40, 1), null);
		store.addTrack(track("Ride", 39.40, 3), "Rides");

		Track2 stored = stored(store, "Walk");
		assertEquals(2, stored.getPoints().length);
		assertEquals(LONG.substring(0, 32), stored.getPoints()[1].getDescription());
		// The same track is found again by its identifier together with its author "me".
		assertEquals(stored.getName(), store.getTrack(stored.getIdentifier(), "me").getName());
		stored.setDescription("Sunday walk");
		store.updateTrack(stored);
		assertEquals("Sunday walk", stored(store, "Walk").getDescription());
		// The same id and author again updates instead of inserting.
		Track2 again = stored(store, "Walk");
		again.setDescription(LONG);
		store.addTrack(again, "Walks");
		// Walk, Climb and Ride are still the only three tracks.
		assertEquals(3, Collections.list(store.getTracks()).size());
		assertEquals(LONG.substring(0, 32), stored(store, "Walk").getDescription());

		// Of the tracks in "Walks", only Walk, at 39.47, -0.37, falls inside these latitude 39 to
		// 40 and longitude -1 to 0 bounds.
		assertEquals(1, Collections.list(store.getTracks("Walks", 39.0, 40.0, -1.0, 0.0)).size());
		// A 10 km circle around 39.45, -0.37 holds Walk, about 2.2 km north, and Ride, about 5.6
		// km south. Climb, at 40.40, lies about 105 km away. The two found tracks come back sorted
		// by name.
		Track2[] near = store.getTracks(new CircleGeographicArea(new Coordinates(39.45, -0.37, 0f), 10000), null, null, null,
			null, null, -1, -1, TrackStore.SORT_ORDER_ASCENDING, TrackStore.SORT_BY_NAME);
		assertEquals(Arrays.asList(new String[] {"Ride", "Walk"}), names(near));
		// Climb starts at the reference point itself, so an ascending sort by distance puts it
		// first.
		Track2[] byDistance = store.getTracks(null, null, null, "me", null, new Coordinates(40.4, -0.37, 0f), 2, -1,
			TrackStore.SORT_ORDER_ASCENDING, TrackStore.SORT_BY_DISTANCE);
		assertEquals("Climb", byDistance[0].getName());
		// Descending by distance from 40.4, -0.37: Ride, about 1 degree (about 111 km) south,
		// comes before Walk, about 0.93 degrees south, and then Climb.
		assertEquals(Arrays.asList(new String[] {"Ride", "Walk", "Climb"}), names(store.getTracks(null, null, null, "me", null,
			new Coordinates(40.4, -0.37, 0f), -1, -1, TrackStore.SORT_ORDER_DESCENDING, TrackStore.SORT_BY_DISTANCE)));
		// No category, and a name: the tracks outside every category.
		assertEquals(Arrays.asList(new String[] {"Climb"}), names(store.getTracks(null, "C%", null, null, "", null, -1, -1,
			TrackStore.SORT_ORDER_NO_SORTING, TrackStore.SORT_BY_NAME)));
		// "%" matches any run of characters: Ride and Climb contain an i, but only Climb lies
		// outside every category, so the count is 1.
		assertEquals(1, store.getCountTracks(null, "%i%", null, null, "", null, -1, -1,
			TrackStore.SORT_ORDER_NO_SORTING, TrackStore.SORT_BY_NAME));

		// Removing segment index 1 of Ride's three segments returns true and leaves two.
		assertTrue(store.deleteTrackSegmentOfTrack(stored(store, "Ride"), 1));
		assertEquals(2, stored(store, "Ride").getPoints().length);
		store.deleteTrack(stored(store, "Climb"));
		// Only Walk and Ride remain once Climb is deleted.
		assertEquals(2, Collections.list(store.getTracks()).size());

		// An absent description or URL is stored as absent, not as the text "null".
		store.addTrack(new Track2("Plain", null, walk.getPoints(), -1, "me", null, null), null);
		// Plain was built with null for its description and for the last two constructor
		// arguments, so getURL must read back as null.
		assertNull(stored(store, "Plain").getURL());
		Track2 walked = stored(store, "Walk");
		walked.setDescription(null);
		store.updateTrack(walked);
		assertNull(stored(store, "Walk").getDescription());
		store.closeTS();
	}

	/**
	 * Fills a source store with three tracks, two of them in categories, and exports the whole
	 * store. It then imports the output with force into a new target and requires three imported
	 * tracks and equal describe output. The format name is used as the assertion message and as
	 * the store name prefix.
	 */
	static void roundTrip(ExchangeFormatHandlerTrack format, String name) throws Exception {
		TrackStore source = newStore(name + "from");
		source.addTrack(track("Walk", 39.47, 2), "Walks");
		source.addTrack(track("Climb", 40.40, 1), null);
		source.addTrack(track("Ride", 39.40, 1), "Rides");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		format.exportAllTracks(source, null, out);
		TrackStore target = newStore(name + "to");
		assertEquals(3, format.importTracks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		// The CSV format has no column for categories.
		boolean categories = format instanceof ExchangeFormatTrackGPX;
		assertEquals(name, describe(source, categories), describe(target, categories));
		source.closeTS();
		target.closeTS();
	}

	@Test
	public void csvExportImportsBack() throws Exception {
		roundTrip(new ExchangeFormatTrackCSV(), "csv");
	}

	@Test
	public void gpxExportImportsBack() throws Exception {
		roundTrip(new ExchangeFormatTrackGPX(), "gpx");
	}

	@Test
	public void importWithoutForceStopsAtAStoredTrack() throws Exception {
		// Each format runs against its own store, again0 for GPX and again1 for CSV.
		ExchangeFormatHandlerTrack[] formats = {new ExchangeFormatTrackGPX(), new ExchangeFormatTrackCSV()};
		for (int i = 0; i < formats.length; i++) {
			TrackStore store = newStore("again" + i);
			Track2 walk = track("Walk", 39.47, 2);
			walk.setTimestamp(1679565700000L);
			store.addTrack(walk, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			formats[i].exportAllTracks(store, null, out);
			try {
				// Importing a track the store already holds, without force, must throw
				// InterruptedException and leave the stored track and its description untouched.
				formats[i].importTracks(new ByteArrayInputStream(out.toByteArray()), store, null, false);
				fail("stored track imported again");
			} catch (InterruptedException expected) {
			}
			assertEquals(1, Collections.list(store.getTracks()).size());
			assertEquals("Walk description", stored(store, "Walk").getDescription());
			// Only GPX is checked for a forced import of an already-stored track; the stored count
			// goes from 1 to 2.
			if (i == 0) {
				// A forced GPX import adds it beside the stored one.
				assertEquals(1, formats[i].importTracks(new ByteArrayInputStream(out.toByteArray()), store, null, true));
				assertEquals(2, Collections.list(store.getTracks()).size());
			}
			store.closeTS();
		}
	}

	@Test
	public void gpxOfGivenTracksWithMillisecondsAndLongNames() throws Exception {
		TrackStore target = newStore("gpxgiven");
		// Exactly 32 characters, so the name is kept whole and matches the stored track's name.
		String name = "Thirty-two characters long name.";
		// A track of the same name already sits in category "Old" at latitude 40.0. The loop below
		// picks the imported one out by its first latitude, 39.5.
		store(target, name, "Old");
		String gpx = "<?xml version=\"1.0\"?><gpx><trk><name>" + name + "</name><extensions><category>New</category></extensions>"
			+ "<trkseg><trkpt lat=\"39.5\" lon=\"-0.4\"><time>2023-03-23T10:00:05.250Z</time></trkpt>"
			+ "<trkpt lat=\"39.6\" lon=\"-0.4\"><time>2023-03-23T10:00:06Z</time></trkpt></trkseg></trk></gpx>";
		assertEquals(1, new ExchangeFormatTrackGPX().importTracks(new ByteArrayInputStream(gpx.getBytes()), target, null, true));
		Track2 imported = null;
		for (Object o : Collections.list(target.getTracks(null, name))) {
			if (((Track2) o).getPoints()[0].getGeometry()[0].getCoordinate().getLatitude() == 39.5) {
				imported = (Track2) o;
			}
		}
		// A time of 05.250Z must keep its milliseconds: base + 5250 ms. The next point, at 06Z, is
		// base + 6000 ms.
		assertEquals(1679565605250L, imported.getPoints()[0].getGeometry()[0].getTimestamp());
		assertEquals(1679565606000L, imported.getPoints()[0].getGeometry()[1].getTimestamp());
		// The imported track is in "New" only, not in the category of the stored track with the
		// same name.
		assertEquals(Arrays.asList(new String[] {"New"}), Collections.list(target.getCategoriesOfTrack(imported)));
		target.closeTS();
	}

	@Test
	public void gpxExportsWriteUtcTimesAndEscapedText() throws Exception {
		TrackStore source = newStore("gpxtext");
		// The ampersand and angle brackets must be escaped in the XML, or the import below would
		// fail or change the name.
		source.addTrack(track("Fish & Chips <2>", 39.47, 1), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatTrackGPX().exportAllTracks(source, null, out);
		// The track's second point is at base + 5 s. Under the default zone set above, this still
		// has to be written with a Z suffix and a seconds field of 05.
		assertTrue(out.toString().indexOf("<time>2023-03-23T10:00:05Z</time>") >= 0);
		TrackStore target = newStore("gpxtextto");
		assertEquals(1, new ExchangeFormatTrackGPX().importTracks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(describe(source), describe(target));

		// Routes are checked the same way, with stores and landmarks built by LandmarkStoreTest's
		// helpers. The Bakery landmark is also at base + 5 s.
		LandmarkStore landmarks = LandmarkStoreTest.newStore("gpxtextroutes");
		Landmark bakery = LandmarkStoreTest.landmark("Bakery", 39.47, -0.37);
		bakery.setTimestamp(1679565605000L);
		landmarks.addLandmark(bakery, null);
		landmarks.addLandmark(LandmarkStoreTest.landmark("Bar", 39.48, -0.37), null);
		landmarks.addRoute(new Route("Eat & drink", "Bread & wine", new Landmark[] {LandmarkStoreTest.stored(landmarks, "Bakery"),
			LandmarkStoreTest.stored(landmarks, "Bar")}));
		out = new ByteArrayOutputStream();
		new ExchangeFormatRouteGPX().exportAllRoutes(landmarks, null, out);
		assertTrue(out.toString().indexOf("<time>2023-03-23T10:00:05Z</time>") >= 0);
		LandmarkStore routes = LandmarkStoreTest.newStore("gpxtextroutesto");
		// The route's name and description both contain an ampersand, and exactly one route must
		// come back under its original name.
		assertEquals(1, new ExchangeFormatRouteGPX().importRoutes(new ByteArrayInputStream(out.toByteArray()), routes, null, true));
		assertEquals(Arrays.asList(new String[] {"Eat & drink"}), routes.getRoutesNames());
		out = new ByteArrayOutputStream();
		// A single landmark exported on its own must also carry its time in UTC.
		new ExchangeFormatLandmarkGPX().exportLandmarks(new Landmark[] {bakery}, null, out);
		assertTrue(out.toString().indexOf("<time>2023-03-23T10:00:05Z</time>") >= 0);
	}

	/**
	 * Builds a one-segment track at latitude 40.0 and only then sets its real name.
	 */
	static void store(TrackStore store, String name, String category) throws Exception {
		Track2 track = track("x", 40.0, 1);
		track.setName(name);
		store.addTrack(track, category);
	}

	@Test
	public void csvOfConsecutiveOneSegmentTracks() throws Exception {
		TrackStore source = newStore("csvsingle");
		source.addTrack(track("First", 39.1, 1), null);
		source.addTrack(track("Second", 39.2, 1), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Exports a given array of tracks rather than the whole store. Both tracks have one
		// segment and follow each other in the output, and both must come back as separate tracks.
		new ExchangeFormatTrackCSV().exportTracks(new Track2[] {stored(source, "First"), stored(source, "Second")}, null, out);
		TrackStore target = newStore("csvsingleto");
		assertEquals(2, new ExchangeFormatTrackCSV().importTracks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(describe(source), describe(target));

		// A name that holds the separator is quoted.
		source.addTrack(track("Fish; \"chips\"", 39.3, 1), null);
		out = new ByteArrayOutputStream();
		new ExchangeFormatTrackCSV().exportAllTracks(source, null, out);
		target = newStore("csvquotesto");
		// The third track, whose name holds the separator and quotes, must come back with the same
		// name, so all three describe lines match.
		assertEquals(3, new ExchangeFormatTrackCSV().importTracks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(describe(source), describe(target));
	}
}
