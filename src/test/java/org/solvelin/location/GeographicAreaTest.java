/*
 * Checks containment, bounding boxes and centres for three kinds of geographic area. A circle is
 * tested with points a known distance east and north of its centre. A rectangle is given by two
 * corners, including one that spans the equator. Polygons are given as vertex arrays. The around
 * helper places triangle vertices on a small ring about one point, so polygon containment can be
 * checked for edges that pass north or south of that point.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeographicAreaTest {

	@Test
	public void circleContainsBoxAndCenter() {
		Coordinates center = new Coordinates(60, 10, 0f);
		CircleGeographicArea circle = new CircleGeographicArea(center, 1000);
		// 900 m east at 60 degrees north: inside the circle, and so inside its box.
		Coordinates east = new Coordinates(60, 10 + 900 / (111194.93 * 0.5), 0f);
		// At 60 degrees north a degree of longitude spans 111194.93 × 0.5 ≈ 55597 m, so the east
		// point sits about 0.0162 degrees from the centre, well within the 1000 m radius.
		assertTrue(circle.containsCoordinates(east));
		assertTrue(circle.getBoundingBox().containsCoordinates(east));
		// 0.01 degrees of latitude is about 1112 m, beyond the 1000 m radius, so this point is
		// excluded.
		assertFalse(circle.containsCoordinates(new Coordinates(60.01, 10, 0f)));
		// The circle hands back the very Coordinates object it was built with.
		assertSame(center, circle.getCenterPoint());
	}

	@Test
	public void rectangleContainsBoxAndCenter() {
		// The corners span latitudes 40 to 50 and longitudes 0 to 10, so the centre checked below
		// is (45, 5), and points at longitude 11 or latitude 39 lie outside.
		RectangleGeographicArea rectangle = new RectangleGeographicArea(new Coordinates(40, 10, 0f), new Coordinates(50, 0, 0f));
		assertTrue(rectangle.containsCoordinates(new Coordinates(45, 5, 0f)));
		assertFalse(rectangle.containsCoordinates(new Coordinates(45, 11, 0f)));
		assertFalse(rectangle.containsCoordinates(new Coordinates(39, 5, 0f)));
		// A rectangle serves as its own bounding box.
		assertSame(rectangle, rectangle.getBoundingBox());
		assertEquals(45, rectangle.getCenterPoint().getLatitude(), 1e-9);
		assertEquals(5, rectangle.getCenterPoint().getLongitude(), 1e-9);
		// Across the equator with the upper-left latitude above 45.
		RectangleGeographicArea tall = new RectangleGeographicArea(new Coordinates(-10, 10, 0f), new Coordinates(50, 0, 0f));
		assertTrue(tall.containsCoordinates(new Coordinates(20, 5, 0f)));
		assertTrue(tall.containsCoordinates(new Coordinates(-5, 5, 0f)));
		assertFalse(tall.containsCoordinates(new Coordinates(55, 5, 0f)));
	}

	/** A point 0.01 degrees from (45, 0) at the azimuth. */
	static Coordinates around(double azimuth) {
		// The latitude step is 0.01·cos(azimuth), and the longitude step is divided by cos 45° so
		// both axes cover about the same ground; azimuth 90 gives (45, 0.01/0.7071 ≈ 0.01414).
		double a = Math.toRadians(azimuth);
		return new Coordinates(45 + 0.01 * Math.cos(a), 0.01 * Math.sin(a) / Math.cos(Math.toRadians(45)), 0f);
	}

	@Test
	public void polygonContainsAPointWhoseEdgesTurnAcrossNorthOrSouth() {
		// Each triangle surrounds this point when no gap between its sorted vertex azimuths
		// reaches 180 degrees; for 60, 150 and 250 the gaps are 90, 100 and 170.
		Coordinates inside = new Coordinates(45, 0, 0f);
		// Edges seen from the point turning from 250 to 60 degrees, and from 300 to 170.
		assertTrue(new PolygonGeographicArea(new Coordinates[] {around(250), around(60), around(150)}).containsCoordinates(inside));
		// Sorted azimuths 60, 170 and 300 leave gaps of 110, 130 and 120 degrees, all below 180,
		// so the point is inside here as well.
		assertTrue(new PolygonGeographicArea(new Coordinates[] {around(300), around(170), around(60)}).containsCoordinates(inside));
	}

	@Test
	public void polygonContainsInEitherVertexOrder() {
		// Both arrays hold the same 10-degree square with the vertices in opposite orders, so
		// containment must not depend on winding.
		Coordinates[] counter = {new Coordinates(0, 0, 0f), new Coordinates(0, 10, 0f),
			new Coordinates(10, 10, 0f), new Coordinates(10, 0, 0f)};
		Coordinates[] clockwise = {new Coordinates(0, 0, 0f), new Coordinates(10, 0, 0f),
			new Coordinates(10, 10, 0f), new Coordinates(0, 10, 0f)};
		Coordinates inside = new Coordinates(3, 4, 0f);
		assertTrue(new PolygonGeographicArea(counter).containsCoordinates(inside));
		assertTrue(new PolygonGeographicArea(clockwise).containsCoordinates(inside));
		// Inside the bounding box, outside the triangle.
		Coordinates[] triangle = {new Coordinates(0, 0, 0f), new Coordinates(10, 0, 0f), new Coordinates(0, 10, 0f)};
		PolygonGeographicArea polygon = new PolygonGeographicArea(triangle);
		// The hypotenuse runs where latitude + longitude = 10; (8, 8) sums to 16 and lies outside,
		// while (2, 2) sums to 4 and lies inside.
		assertFalse(polygon.containsCoordinates(new Coordinates(8, 8, 0f)));
		assertTrue(polygon.containsCoordinates(new Coordinates(2, 2, 0f)));
		// Index 1 of the box corners carries the largest latitude, which is 10 for this triangle.
		assertEquals(10, polygon.getBoundingBox().getCoordinates()[1].getLatitude(), 0);
		// The centre latitude is the mean of the vertex latitudes: (0 + 10 + 0) / 3.
		assertEquals(10.0 / 3, polygon.getCenterPoint().getLatitude(), 1e-9);
	}
}
