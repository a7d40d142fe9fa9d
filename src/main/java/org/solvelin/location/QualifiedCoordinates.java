/*
 * Extends Coordinates with horizontal and vertical accuracy. Both can be changed after
 * construction, and both take part in equality and hashing.
 */
package org.solvelin.location;

/**
 * Coordinates with their horizontal and vertical accuracy in metres; NaN means unknown.
 */
public class QualifiedCoordinates extends Coordinates {

	private float horizontalAccuracy;
	private float verticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return verticalAccuracy;
	}

	/**
	 * Changing either accuracy changes hashCode, so an instance already stored as a hash key no
	 * longer matches its stored hash.
	 */
	public void setHorizontalAccuracy(float horizontalAccuracy) {
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public void setVerticalAccuracy(float verticalAccuracy) {
		this.verticalAccuracy = verticalAccuracy;
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		QualifiedCoordinates other = (QualifiedCoordinates) obj;
		// Float.compare counts NaN as equal to NaN, so two unknown accuracies match. It also tells
		// 0.0 apart from -0.0.
		return Float.compare(horizontalAccuracy, other.horizontalAccuracy) == 0
			&& Float.compare(verticalAccuracy, other.verticalAccuracy) == 0;
	}

	public int hashCode() {
		// floatToIntBits maps every NaN to one bit pattern, so hashes stay consistent with the NaN
		// rule in equals.
		int result = 31 * super.hashCode() + Float.floatToIntBits(horizontalAccuracy);
		return 31 * result + Float.floatToIntBits(verticalAccuracy);
	}
}
