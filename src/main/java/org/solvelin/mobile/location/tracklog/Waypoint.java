package org.solvelin.mobile.location.tracklog;

import java.util.Vector;

import org.solvelin.location.QualifiedCoordinates;

/**
 * A named point of a track log, with its description, symbol, type and links.
 */
public class Waypoint extends Trackpoint {

	private final String name;
	private final String desc;
	private final String sym;
	private final String type;
	private final Vector linkList = new Vector();

	public Waypoint(QualifiedCoordinates coordinate, String name, String desc, String sym, String type)
			throws NullPointerException {
		super(coordinate);
		this.name = name;
		this.desc = desc;
		this.sym = sym;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getSym() {
		return sym;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the Links of the waypoint, to which more may be added
	 */
	public Vector getLinkList() {
		return linkList;
	}
}
