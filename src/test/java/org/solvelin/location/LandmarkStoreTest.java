/*
 * Exercises the landmark store end to end. It creates, lists, reopens and deletes named stores,
 * and checks categories, including the global ones. It stores landmarks with and without address
 * data and queries them by area, name pattern, address, author, category and distance, with
 * sorting and a result limit. It also builds routes out of stored landmarks. Each test opens its
 * own store through newStore, and the identifiers used for update, delete and route calls come
 * from landmarks read back through stored. Text longer than 32 characters comes back cut to its
 * first 32.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

public class LandmarkStoreTest {

	/**
	 * Longer than 32 characters, so the tests can check that categories and descriptions keep only
	 * their first 32.
	 */
	static final String LONG = "A name much longer than thirty-two characters";

	static List list(Enumeration e) {
		// The store may return null for an empty result, so null is mapped to an empty list.
		return e == null ? new ArrayList() : Collections.list(e);
	}

	static Landmark landmark(String name, double lat, double lon) {
		// Every test landmark gets the description name + " description", fixed accuracy values
		// and no address.
		return new Landmark(name, name + " description", new QualifiedCoordinates(lat, lon, 10f, 5f, 5f), null);
	}

	static List names(Landmark[] landmarks) {
		List names = new ArrayList();
		for (int i = 0; i < landmarks.length; i++) {
			names.add(landmarks[i].getName());
		}
		return names;
	}

	static Landmark stored(LandmarkStore store, String name) throws Exception {
		// Takes the first landmark with that name; if none matches, get(0) on the empty list
		// throws IndexOutOfBoundsException.
		return (Landmark) list(store.getLandmarks(null, name)).get(0);
	}

	static LandmarkStore newStore(String name) throws Exception {
		// The library is started before any store is created.
		TestSupport.start();
		// The store file is created under the user's home directory, but it is then opened by its
		// bare name.
		LandmarkStore.createLandmarkStore(new File(System.getProperty("user.home"), name).getPath(),
			LandmarkStore.AUTHMODE_PUBLIC);
		return LandmarkStore.getInstance(name);
	}

	@Test
	public void storesAreCreatedListedOpenedAndDeleted() throws Exception {
		LandmarkStore store = newStore("parks");
		assertTrue(Arrays.asList(LandmarkStore.listLandmarkStores()).contains("parks"));
		store.addLandmark(landmark("Fountain", 39.47, -0.37), null);
		assertEquals(1, list(store.getLandmarks()).size());
		store.closeLS();
		// Reopening by name after closeLS still finds the landmark, so it was persisted.
		assertEquals(1, list(LandmarkStore.getInstance("parks").getLandmarks()).size());
		// A null name still yields a store instance.
		assertNotNull(LandmarkStore.getInstance(null));
		LandmarkStore.deleteLandmarkStore("parks");
		assertFalse(Arrays.asList(LandmarkStore.listLandmarkStores()).contains("parks"));
	}

	@Test
	public void categoriesAndTheGlobalOnes() throws Exception {
		LandmarkStore store = newStore("categories");
		assertTrue(list(store.getCategories()).contains(LandmarkStore.SPORTS));
		store.addCategory("Fountains");
		// An empty name read from input, not the literal.
		try {
			store.addCategory(new String(""));
			fail("empty category added");
		} catch (IllegalArgumentException expected) {
		}
		// A category made by addCategory, then one made by addLandmark.
		store.addLandmark(landmark("Fountain", 39.47, -0.37), "Fountains");
		store.addLandmark(landmark("Bench", 39.48, -0.37), "Benches");
		// A category name longer than 32 characters is created cut to its first 32, as checked
		// just below.
		store.addLandmark(landmark("Kiosk", 39.49, -0.37), LONG);
		assertTrue(list(store.getCategories()).containsAll(Arrays.asList(new String[] {"Fountains", "Benches",
			LONG.substring(0, 32)})));
		// The landmark reports only the category it was added under.
		assertEquals(Arrays.asList(new String[] {"Fountains"}), list(store.getCategoriesOfLandmark(stored(store, "Fountain"))));
		// The new name is cut to 32 characters too, giving "Benches and seats for a long res".
		store.renameCategory("Benches", "Benches and seats for a long rest in the park");
		assertTrue(list(store.getCategories()).contains("Benches and seats for a long res"));
		store.deleteCategory("Fountains");
		assertFalse(list(store.getCategories()).contains("Fountains"));
		// A name that is not a global category is shown as itself, even after it was deleted.
		assertEquals("Fountains", store.getCategoryDisplayName("Fountains", "es"));
		// Global categories, even as other String objects, can be neither deleted nor renamed.
		String sports = new String(LandmarkStore.SPORTS);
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
		// Both rejected attempts left the global category in the list.
		assertTrue(list(store.getCategories()).contains(LandmarkStore.SPORTS));
		store.closeLS();
	}

	@Test
	public void landmarksAreStoredFoundUpdatedAndDeleted() throws Exception {
		LandmarkStore store = newStore("landmarks");
		AddressInfo address = new AddressInfo();
		address.setField(AddressInfo.CITY, "Valencia");
		address.setField(AddressInfo.STREET, "Colon");
		Landmark withAddress = landmark("Market", 39.47, -0.37);
		withAddress.setAddressInfo(address);
		withAddress.setAuthor("me");
		store.addLandmark(withAddress, "Shops");
		Landmark plain = landmark("Tower", 39.48, -0.38);
		// A null description must read back as null rather than as an empty string.
		plain.setDescription(null);
		plain.setAuthor("me");
		store.addLandmark(plain, "Sights");
		AddressInfo other = new AddressInfo();
		other.setField(AddressInfo.CITY, "Alicante");
		Landmark third = landmark("Castle", 38.35, -0.48);
		third.setAddressInfo(other);
		third.setAuthor("me");
		store.addLandmark(third, "Sights");

		// A landmark without address reads back without one.
		Landmark tower = stored(store, "Tower");
		assertNull(tower.getAddressInfo());
		assertNull(tower.getDescription());
		// Looking up by identifier and author returns the same landmark.
		assertEquals(tower.getIdentifier(), store.getLandmark(tower.getIdentifier(), "me").getIdentifier());
		tower.setDescription(LONG);
		store.updateLandmark(tower);
		// The updated description is stored cut to 32 characters.
		assertEquals(LONG.substring(0, 32), stored(store, "Tower").getDescription());
		assertEquals("Valencia", stored(store, "Market").getAddressInfo().getField(AddressInfo.CITY));
		// The same id and author again updates instead of inserting.
		Landmark market = stored(store, "Market");
		market.setDescription("Central market");
		store.addLandmark(market, "Shops");
		// Still three landmarks, confirming the second add of Market replaced it rather than
		// inserting a copy.
		assertEquals(3, list(store.getLandmarks()).size());
		assertEquals("Central market", stored(store, "Market").getDescription());

		// Tower and Castle were both added under "Sights".
		assertEquals(2, store.getNumberOfLandmarks("Sights"));
		assertEquals(Arrays.asList(new Object[] {stored(store, "Castle")}),
			list(store.getLandmarks("Sights", 38.0, 39.0, -1.0, 0.0)));
		// A 3000 m circle around (39.475, −0.375) holds Market and Tower, each under a kilometre
		// away, but not Castle, more than 100 km south; ascending name order puts Market first.
		Landmark[] inValencia = store.getLandmarks(new CircleGeographicArea(new Coordinates(39.475, -0.375, 0f), 3000),
			null, null, null, null, null, null, -1, -1, LandmarkStore.SORT_ORDER_ASCENDING, LandmarkStore.SORT_BY_NAME);
		assertEquals(Arrays.asList(new String[] {"Market", "Tower"}), names(inValencia));
		// Filters that match no landmark leave none in the area either.
		CircleGeographicArea valencia = new CircleGeographicArea(new Coordinates(39.475, -0.375, 0f), 3000);
		assertEquals(0, store.getLandmarks(valencia, null, "Nowhere", null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME).length);
		assertEquals(0, store.getCountLandmarks(valencia, null, "Nowhere", null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME));
		// The "Sights" filter keeps its two landmarks, sorted descending by the CITY address field
		// even though Tower has no address.
		Landmark[] byCity = store.getLandmarks(null, null, null, null, null, "Sights", null, -1, -1,
			LandmarkStore.SORT_ORDER_DESCENDING, AddressInfo.CITY);
		assertEquals(2, byCity.length);
		// All three landmarks have author "me"; sorted by distance from (38.3, −0.5), the limit of
		// 2 keeps Castle, a few kilometres off, and then Market, which is slightly nearer than
		// Tower.
		Landmark[] byDistance = store.getLandmarks(null, null, null, null, "me", null, new Coordinates(38.3, -0.5, 0f), 2, -1,
			LandmarkStore.SORT_ORDER_ASCENDING, LandmarkStore.SORT_BY_DISTANCE);
		assertEquals(Arrays.asList(new String[] {"Castle", "Market"}), names(byDistance));
		// Only Market's address matches the Valencia/Colon filter; Castle's city is Alicante.
		Landmark[] byAddress = store.getLandmarks(null, address, null, null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME);
		assertEquals(Arrays.asList(new String[] {"Market"}), names(byAddress));
		// With % as a wildcard, "%a%" matches Market and Castle; Tower has no "a".
		assertEquals(2, store.getCountLandmarks(null, null, "%a%", null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME));

		store.removeLandmarkFromCategory(stored(store, "Castle"), "Sights");
		// After Castle is removed, only Tower is left in "Sights".
		assertEquals(1, store.getNumberOfLandmarks("Sights"));
		store.removeLandmarkFromAllCategories(stored(store, "Market"));
		// Market was the only landmark in "Shops".
		assertEquals(0, store.getNumberOfLandmarks("Shops"));
		// No category, and a name: the landmarks outside every category.
		assertEquals(Arrays.asList(new String[] {"Market"}), names(store.getLandmarks(null, null, "M%", null, null, "",
			null, -1, -1, LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME)));
		// Market and Castle, taken out of its category above.
		assertEquals(2, store.getCountLandmarks(null, null, "%a%", null, null, "", null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME));
		store.deleteLandmark(stored(store, "Castle"));
		// deleteLandmark removes the landmark itself, not just its category links.
		assertEquals(2, list(store.getLandmarks()).size());
		store.closeLS();
	}

	@Test
	public void routesOfStoredLandmarks() throws Exception {
		LandmarkStore store = newStore("routes");
		store.addLandmark(landmark("Start", 39.47, -0.37), null);
		store.addLandmark(landmark("Middle", 39.48, -0.37), null);
		store.addLandmark(landmark("End", 39.49, -0.37), null);
		// The routes are built from the copies read back from the store, not from the objects
		// passed to addLandmark.
		Landmark start = stored(store, "Start");
		Landmark middle = stored(store, "Middle");
		Landmark end = stored(store, "End");
		store.addRoute(new Route("Walk", "A walk", new Landmark[] {start, middle, end}));
		store.addRoute(new Route("Back", "The way back", new Landmark[] {end, start}));
		// Route names come back in the order the routes were added.
		assertEquals(Arrays.asList(new String[] {"Walk", "Back"}), store.getRoutesNames());
		// The id is read back through toString and parsed, whatever type the list holds it as.
		int walkId = Integer.parseInt(store.getRoutesIds().get(0).toString());
		Route walk = store.getRoute(walkId);
		assertEquals(walkId, walk.getIdentifier());
		assertEquals(Arrays.asList(new String[] {"Start", "Middle", "End"}), names(walk.getGeometry()));
		// Start is a waypoint of both routes.
		assertEquals(2, store.getRoutesOfLandmark(start.getIdentifier(), start.getAuthor()).size());
		assertTrue(store.deleteWaypointOfRoute(walkId, middle.getIdentifier()));
		assertEquals(2, store.getRoute(walkId).getGeometry().length);
		// Ascending name order puts "Back" before "Walk".
		Route[] sorted = store.getRoutes(null, null, null, null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_ASCENDING, LandmarkStore.SORT_BY_NAME);
		assertEquals("Back", sorted[0].getName());
		// "W%" matches only Walk; the CITY sort key is also accepted for routes.
		assertEquals(1, store.getRoutes(null, null, "W%", null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_ASCENDING, AddressInfo.CITY).length);
		assertEquals(2, store.getCountRoutes(null, null, null, null, null, null, null, -1, -1,
			LandmarkStore.SORT_ORDER_NO_SORTING, LandmarkStore.SORT_BY_NAME));
		store.deleteRoute("Back");
		assertEquals(Arrays.asList(new String[] {"Walk"}), store.getRoutesNames());
		store.closeLS();
	}
}
