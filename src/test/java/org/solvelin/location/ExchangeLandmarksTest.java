/*
 * Exercises the CSV and GPX exchange handlers by exporting landmarks and routes from one
 * LandmarkStore into a byte array and importing them into another store. source builds a fixed
 * store, and describe and routes reduce a store to string lists, so roundTrip can compare source
 * and target by plain list equality. The remaining tests cover the last import argument: without
 * it, an import into a store that already holds a landmark from the file throws
 * InterruptedException, and with it that landmark is added again. They also cover CSV quoting of
 * separators and the export of chosen landmarks and routes under an extra category.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ExchangeLandmarksTest {

	/** A store with landmarks of each area shape, with and without address, and a route. */
	static LandmarkStore source(String name) throws Exception {
		LandmarkStore store = LandmarkStoreTest.newStore(name);
		AddressInfo address = new AddressInfo();
		address.setField(AddressInfo.CITY, "Valencia");
		Landmark market = LandmarkStoreTest.landmark("Market", 39.47, -0.37);
		market.setAddressInfo(address);
		store.addLandmark(market, "Shops");
		Landmark park = LandmarkStoreTest.landmark("Park", 39.48, -0.36);
		park.setGeographicArea(new RectangleGeographicArea(new Coordinates(39.47, -0.35, 0f), new Coordinates(39.49, -0.37, 0f)));
		store.addLandmark(park, "Parks");
		Landmark square = LandmarkStoreTest.landmark("Square", 39.46, -0.38);
		square.setGeographicArea(new PolygonGeographicArea(new Coordinates[] {new Coordinates(39.45, -0.39, 0f),
			new Coordinates(39.47, -0.39, 0f), new Coordinates(39.46, -0.37, 0f)}));
		store.addLandmark(square, null);
		// The route is built from the landmarks as read back from the store, not from the objects
		// handed to addLandmark.
		store.addRoute(new Route("Walk", "A walk", new Landmark[] {LandmarkStoreTest.stored(store, "Market"),
			LandmarkStoreTest.stored(store, "Park")}));
		return store;
	}

	/**
	 * One string per landmark, made of its name, description, coordinates, area class, first
	 * bounding-box corner, city (or null) and categories; sorting makes the comparison independent
	 * of the order the store lists them in.
	 */
	static List describe(LandmarkStore store) throws Exception {
		List result = new ArrayList();
		List landmarks = LandmarkStoreTest.list(store.getLandmarks());
		for (int i = 0; i < landmarks.size(); i++) {
			Landmark lm = (Landmark) landmarks.get(i);
			AddressInfo address = lm.getAddressInfo();
			result.add(lm.getName() + " " + lm.getDescription() + " " + lm.getQualifiedCoordinates().getLatitude() + ","
				+ lm.getQualifiedCoordinates().getLongitude() + " " + lm.getGeographicArea().getClass().getSimpleName()
				+ " " + lm.getGeographicArea().getBoundingBox().getCoordinates()[0] + " "
				+ (address == null ? null : address.getField(AddressInfo.CITY)) + " "
				+ LandmarkStoreTest.list(store.getCategoriesOfLandmark(lm)));
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Unlike describe, this list is not sorted, so two stores compare equal only if their routes
	 * come back in the same id order.
	 */
	static List routes(LandmarkStore store) {
		List result = new ArrayList();
		for (int i = 0; i < store.getRoutesIds().size(); i++) {
			Route route = store.getRoute(Integer.parseInt(store.getRoutesIds().get(i).toString()));
			// The CSV format has no column for a route's description.
			result.add(route.getName() + " " + LandmarkStoreTest.names(route.getGeometry()));
		}
		return result;
	}

	/**
	 * Landmarks go through a forced import into one fresh store, and routes through an unforced
	 * import into another fresh store, so every route point is new there and no
	 * InterruptedException is expected.
	 */
	static void roundTrip(ExchangeFormatHandler landmarks, ExchangeFormatHandlerRoute routes, String name) throws Exception {
		LandmarkStore source = source(name + "from");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		landmarks.exportAllLandmarks(source, null, out);
		LandmarkStore target = LandmarkStoreTest.newStore(name + "to");
		// All three landmarks of source come back: Market, Park and Square.
		assertEquals(3, landmarks.importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(name, describe(source), describe(target));

		out = new ByteArrayOutputStream();
		routes.exportAllRoutes(source, null, out);
		LandmarkStore routeTarget = LandmarkStoreTest.newStore(name + "routes");
		assertEquals(1, routes.importRoutes(new ByteArrayInputStream(out.toByteArray()), routeTarget, null, false));
		assertEquals(name, routes(source), routes(routeTarget));
		// The route import stores only the two points of Walk, Market and Park; Square is in no
		// route and is not carried.
		assertEquals(2, LandmarkStoreTest.list(routeTarget.getLandmarks()).size());
		source.closeLS();
		target.closeLS();
		routeTarget.closeLS();
	}

	@Test
	public void csvExportImportsBack() throws Exception {
		roundTrip(new ExchangeFormatLandmarkCSV(), new ExchangeFormatRouteCSV(), "csv");
	}

	@Test
	public void gpxExportImportsBack() throws Exception {
		roundTrip(new ExchangeFormatLandmarkGPX(), new ExchangeFormatRouteGPX(), "gpx");
	}

	@Test
	public void csvImportsStoreTheFilesLandmarksUnderIdsOfTheirOwn() throws Exception {
		LandmarkStore source = LandmarkStoreTest.newStore("walks");
		// Stored in another order than the routes name them.
		String[] names = {"Museum", "Lake", "Stop", "Garden", "Square"};
		Landmark[] stored = new Landmark[names.length];
		for (int i = 0; i < names.length; i++) {
			Landmark landmark = LandmarkStoreTest.landmark(names[i], 39.41 + i / 100.0, -0.3);
			landmark.setAuthor("me");
			source.addLandmark(landmark, null);
			stored[i] = LandmarkStoreTest.stored(source, names[i]);
		}
		// Both routes pass through Museum, and neither follows the storage order.
		source.addRoute(new Route("Art walk", null, new Landmark[] {stored[4], stored[0], stored[2]}));
		source.addRoute(new Route("Green", null, new Landmark[] {stored[1], stored[3], stored[0]}));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatRouteCSV().exportAllRoutes(source, null, out);
		LandmarkStore target = LandmarkStoreTest.newStore("walksto");
		assertEquals(2, new ExchangeFormatRouteCSV().importRoutes(new ByteArrayInputStream(out.toByteArray()), target, null, false));
		assertEquals(routes(source), routes(target));
		// Six route points are named, but Museum appears in both routes and is stored once, giving
		// 3 + 3 - 1 = 5 landmarks.
		assertEquals(5, LandmarkStoreTest.list(target.getLandmarks()).size());

		// A forced import adds the file's landmarks beside those of the same ids and author.
		out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkCSV().exportAllLandmarks(source, null, out);
		// A non-forced import stops at a landmark already stored, and the next import still runs.
		try {
			new ExchangeFormatLandmarkCSV().importLandmarks(new ByteArrayInputStream(out.toByteArray()), source, null, false);
			fail("stored landmark imported again");
		} catch (InterruptedException expected) {
		}
		// Target already holds the five landmarks from the route import, and the forced import of
		// five more brings it to ten.
		assertEquals(5, new ExchangeFormatLandmarkCSV().importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(10, LandmarkStoreTest.list(target.getLandmarks()).size());
		// The routes still name the same points after the duplicates arrive.
		assertEquals(routes(source), routes(target));
		source.closeLS();
		target.closeLS();
	}

	@Test
	public void gpxImportWithoutForceStopsAtAStoredLandmark() throws Exception {
		LandmarkStore store = LandmarkStoreTest.newStore("gpxagain");
		Landmark market = LandmarkStoreTest.landmark("Market", 39.47, -0.37);
		// With the author set, the exported landmark matches the stored one when it is read back
		// in.
		market.setAuthor("me");
		store.addLandmark(market, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkGPX().exportAllLandmarks(store, null, out);
		try {
			new ExchangeFormatLandmarkGPX().importLandmarks(new ByteArrayInputStream(out.toByteArray()), store, null, false);
			fail("stored landmark imported again");
		} catch (InterruptedException expected) {
		}
		// The failed unforced import left the store with its single landmark.
		assertEquals(1, LandmarkStoreTest.list(store.getLandmarks()).size());
		// A forced import adds it beside the stored one.
		assertEquals(1, new ExchangeFormatLandmarkGPX().importLandmarks(new ByteArrayInputStream(out.toByteArray()), store, null, true));
		assertEquals(2, LandmarkStoreTest.list(store.getLandmarks()).size());
		store.closeLS();
	}

	@Test
	public void gpxRouteImportWithoutForceStopsAtAStoredPoint() throws Exception {
		LandmarkStore source = source("gpxrouteagain");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkGPX().exportLandmarks(new Landmark[] {LandmarkStoreTest.stored(source, "Market")}, null, out);
		LandmarkStore target = LandmarkStoreTest.newStore("gpxrouteagainto");
		// Target now holds Market, the first point of the Walk route exported next.
		new ExchangeFormatLandmarkGPX().importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, null, true);
		out = new ByteArrayOutputStream();
		new ExchangeFormatRouteGPX().exportAllRoutes(source, null, out);
		try {
			new ExchangeFormatRouteGPX().importRoutes(new ByteArrayInputStream(out.toByteArray()), target, null, false);
			fail("route with a stored point imported");
		} catch (InterruptedException expected) {
		}
		// Neither the route nor its later point Park.
		assertEquals(0, target.getRoutesNames().size());
		assertEquals(1, LandmarkStoreTest.list(target.getLandmarks()).size());
		source.closeLS();
		target.closeLS();
	}

	@Test
	public void csvQuotesTextThatHoldsItsSeparators() throws Exception {
		LandmarkStore source = LandmarkStoreTest.newStore("csvquotes");
		// The name, description and categories hold a semicolon, a comma, quotes and a newline,
		// each of which the CSV writer has to quote for the import to restore them.
		Landmark bar = LandmarkStoreTest.landmark("Bar; grill", 39.47, -0.37);
		bar.setDescription("Open \"late\"\nand early");
		source.addLandmark(bar, "Food, drink");
		source.addRoute(new Route("Out; back", null, new Landmark[] {LandmarkStoreTest.stored(source, "Bar; grill")}));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkCSV().exportAllLandmarks(source, "Night; life", out);
		LandmarkStore target = LandmarkStoreTest.newStore("csvquotesto");
		assertEquals(1, new ExchangeFormatLandmarkCSV().importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		Landmark imported = LandmarkStoreTest.stored(target, "Bar; grill");
		assertEquals("Open \"late\"\nand early", imported.getDescription());
		List categories = LandmarkStoreTest.list(target.getCategoriesOfLandmark(imported));
		Collections.sort(categories);
		// The import gives the landmark both its own category and the one passed to
		// exportAllLandmarks, sorted here into a fixed order.
		assertEquals("[Food, drink, Night; life]", categories.toString());

		out = new ByteArrayOutputStream();
		new ExchangeFormatRouteCSV().exportAllRoutes(source, null, out);
		assertEquals(1, new ExchangeFormatRouteCSV().importRoutes(new ByteArrayInputStream(out.toByteArray()), target, null, false));
		assertEquals(routes(source), routes(target));
		source.closeLS();
		target.closeLS();
	}

	@Test
	public void exportOfGivenLandmarksAndRoutes() throws Exception {
		LandmarkStore source = source("given");
		Landmark market = LandmarkStoreTest.stored(source, "Market");
		// Food is added only to the landmark object in memory; the check below shows the GPX
		// export writes it along with the Visited category given to exportLandmarks.
		market.getCategories().add("Food");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkGPX().exportLandmarks(new Landmark[] {market}, "Visited", out);
		LandmarkStore target = LandmarkStoreTest.newStore("givento");
		assertEquals(1, new ExchangeFormatLandmarkGPX().importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		List categories = LandmarkStoreTest.list(target.getCategoriesOfLandmark(LandmarkStoreTest.stored(target, "Market")));
		assertTrue(categories.toString(), categories.contains("Food") && categories.contains("Visited"));

		out = new ByteArrayOutputStream();
		new ExchangeFormatLandmarkCSV().exportLandmarks(new Landmark[] {LandmarkStoreTest.stored(source, "Park")}, null, out);
		// The category passed to importLandmarks files the imported Park under Green.
		assertEquals(1, new ExchangeFormatLandmarkCSV().importLandmarks(new ByteArrayInputStream(out.toByteArray()), target, "Green", true));
		assertEquals(1, target.getNumberOfLandmarks("Green"));

		out = new ByteArrayOutputStream();
		Route walk = source.getRoute(Integer.parseInt(source.getRoutesIds().get(0).toString()));
		new ExchangeFormatRouteCSV().exportRoutes(new Route[] {walk}, null, out);
		// The same Walk route is imported once from CSV and once from GPX, both forced, so target
		// ends up with two routes.
		assertEquals(1, new ExchangeFormatRouteCSV().importRoutes(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		out = new ByteArrayOutputStream();
		new ExchangeFormatRouteGPX().exportRoutes(new Route[] {walk}, null, out);
		assertEquals(1, new ExchangeFormatRouteGPX().importRoutes(new ByteArrayInputStream(out.toByteArray()), target, null, true));
		assertEquals(2, target.getRoutesNames().size());
	}
}
