package org.solvelin.location;

import static org.junit.Assert.*;

import org.junit.Test;

public class LandmarkTest {

	@Test
	public void equalLandmarksHashAlike() {
		QualifiedCoordinates coordinates = new QualifiedCoordinates(40, 0, 10f, Float.NaN, Float.NaN);
		Landmark a = new Landmark("Tower", "A tower", coordinates, null);
		Landmark b = new Landmark("Tower", "A tower", null, null);
		// Another extent with the same centre: equals ignores the area.
		b.setGeographicArea(new CircleGeographicArea(new Coordinates(40, 0, 10f), 100));
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		Landmark c = new Landmark("Bridge", "A tower", coordinates, null);
		assertFalse(a.equals(c));
		assertFalse(a.hashCode() == c.hashCode());

		// A track without points, which its constructors accept, hashes and compares too.
		Track2 empty = new Track2("Empty", null, null);
		empty.hashCode();
		assertFalse(empty.equals(TrackStoreTest.track("Empty", 40, 1)));
		assertFalse(TrackStoreTest.track("Empty", 40, 1).equals(empty));
	}
}
