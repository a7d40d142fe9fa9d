package org.solvelin.location;

import java.util.Arrays;

/**
 * Textual address of a location, as a set of fields identified by the constants below.
 */
public class AddressInfo {

	public static final int EXTENSION = 1;
	public static final int STREET = 2;
	public static final int POSTAL_CODE = 3;
	public static final int CITY = 4;
	public static final int COUNTY = 5;
	public static final int STATE = 6;
	public static final int COUNTRY = 7;
	public static final int COUNTRY_CODE = 8;
	public static final int DISTRICT = 9;
	public static final int BUILDING_NAME = 10;
	public static final int BUILDING_FLOOR = 11;
	public static final int BUILDING_ROOM = 12;
	public static final int BUILDING_ZONE = 13;
	public static final int CROSSING1 = 14;
	public static final int CROSSING2 = 15;
	public static final int URL = 16;
	public static final int PHONE_NUMBER = 17;

	private final String[] fields = new String[PHONE_NUMBER + 1];

	public AddressInfo() {
	}

	/**
	 * @return the value of the field, or null when it is not set
	 * @throws IllegalArgumentException if the field is not one of the constants
	 */
	public String getField(int field) {
		check(field);
		return fields[field];
	}

	public void setField(int field, String value) {
		check(field);
		fields[field] = value;
	}

	private static void check(int field) {
		if (field < EXTENSION || field > PHONE_NUMBER) {
			throw new IllegalArgumentException("Unknown address field " + field);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof AddressInfo && Arrays.equals(fields, ((AddressInfo) obj).fields);
	}

	public int hashCode() {
		return Arrays.hashCode(fields);
	}
}
