package org.solvelin.location;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Pairs a landmark with its category names, kept without duplicates in insertion order.
 */
class CategorisedLandmark {
	
	private final Vector categories = new Vector();
	private final Landmark landmark;
	
	public CategorisedLandmark(Landmark landmark) {
		this.landmark = landmark;
	}
	
	/**
	 * Adds a category to which the landmark belongs.
	 * 
	 * @param category Category to add.
	 * @return True if category was added.
	 * @throws NullPointerException If category is null. 
	 */
	public boolean addCategory(String category) {
		if (category == null) {
			throw new NullPointerException();
		}
		// Names longer than 32 characters are refused with false. A duplicate name returns true
		// without being added again.
		if (category.length() > 32) {
			return false;
		}
		if (!categories.contains(category)) {
			categories.addElement(category);
		}
		return true;
	}

	/**
	 * Returns the set of categories to which the landmark belongs.
	 * 
	 * @return Array with categories. Length of the array is greater than 0,
	 * or null if landmark does not belong to any category.
	 */
	public String[] getCategories() {
		// With no categories this returns null, not an empty array.
		if (categories.size() == 0) {
			return null;
		}
		String[] cats = new String[categories.size()];
		Enumeration en = categories.elements();
		for (int i = 0; en.hasMoreElements(); i++) {
			cats[i] = (String)en.nextElement();
		}
		return cats;
	}

	/**
	 * Gets the landmark.
	 * 
	 * @return Landmark.
	 */
	public Landmark getLandmark() {
		return landmark;
	}

	/**
	 * Gets the categorisation state of the landmark.
	 * 
	 * @param category Category to check.
	 * @return True if the landmark is a member of the specified category.
	 */
	public boolean inCategory(String category) {
		if (categories.contains(category)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes a landmark from a category.
	 * 
	 * @param category Category to remove.
	 */
	public void removeCategory(String category) {
		// Categories are matched with equals().
		if (categories.contains(category)) {
			categories.removeElement(category);
		}
	}
}
