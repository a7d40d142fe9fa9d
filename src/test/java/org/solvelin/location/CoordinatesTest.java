/*
 * Checks Coordinates.distance and azimuthTo on points one degree from the origin in each direction
 * and on one long real pair, within one metre, a thousandth of a degree, two kilometres and 0.05
 * degrees.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoordinatesTest {

	@Test
	public void distanceAndAzimuthBetweenKnownPoints() {
		Coordinates origin = new Coordinates(0, 0, 0f);
		// One degree along the equator or a meridian: 6371000 * PI / 180 metres.
		assertEquals(111194.93, origin.distance(new Coordinates(0, 1, 0f)), 1);
		assertEquals(111194.93, origin.distance(new Coordinates(1, 0, 0f)), 1);
		// Azimuth turns clockwise from north, so the east point gives 90, west 270, south 180 and
		// north 0.
		assertEquals(90f, origin.azimuthTo(new Coordinates(0, 1, 0f)), 0.001);
		assertEquals(270f, origin.azimuthTo(new Coordinates(0, -1, 0f)), 0.001);
		assertEquals(180f, origin.azimuthTo(new Coordinates(-1, 0, 0f)), 0.001);
		assertEquals(0f, origin.azimuthTo(new Coordinates(1, 0, 0f)), 0.001);
		// Madrid to Paris, about 1053 km to the north-north-east.
		Coordinates madrid = new Coordinates(40.4168, -3.7038, 0f);
		Coordinates paris = new Coordinates(48.8566, 2.3522, 0f);
		assertEquals(1053000, madrid.distance(paris), 2000);
		assertEquals(24.96, madrid.azimuthTo(paris), 0.05);
	}
}
