/*
 * Keeps matching lists of target coordinates and radii. Each valid fix is checked against every
 * target, and matched targets are removed while the lock is held. The listener is then called for
 * each of them after the lock is released.
 */
package org.solvelin.location;

import java.util.Vector;

/**
 * Tells a ProximityListener once when a valid fix comes within the radius of registered
 * coordinates, then drops that registration.
 */
public class ProximityProcessor {

	private final ProximityListener listener;
	/**
	 * Index i here and in radii describe one registration. Both are added and removed together, so
	 * they stay in step.
	 */
	private final Vector coordinates = new Vector();
	private final Vector radii = new Vector();

	public ProximityProcessor(ProximityListener listener) {
		this.listener = listener;
	}

	public synchronized void registerCoordinates(Coordinates coords, float radius) {
		coordinates.addElement(coords);
		radii.addElement(new Float(radius));
	}

	public void processLocation(Location location) {
		if (location == null || !location.isValid() || location.getQualifiedCoordinates() == null) {
			return;
		}
		Vector reached = new Vector();
		synchronized (this) {
			// Walking from the end lets removeElementAt run without skipping an unvisited entry.
			// Inserting each match at 0 restores registration order.
			for (int i = coordinates.size() - 1; i >= 0; i--) {
				Coordinates coords = (Coordinates) coordinates.elementAt(i);
				float radius = ((Float) radii.elementAt(i)).floatValue();
				if (location.getQualifiedCoordinates().distance(coords) <= radius) {
					reached.insertElementAt(coords, 0);
					coordinates.removeElementAt(i);
					radii.removeElementAt(i);
				}
			}
		}
		// The callbacks run outside the synchronized block, so other threads can register while
		// listeners run.
		for (int i = 0; i < reached.size(); i++) {
			listener.proximityEvent((Coordinates) reached.elementAt(i), location);
		}
	}
}
