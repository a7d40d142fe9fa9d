package org.solvelin.mobile.location.tracklog;

/**
 * Holds one waypoint link. Any field may be null. GPXTracklogger writes and escapes all three
 * values, while CSVTracklogger writes only the href.
 */
public class Link {
	
	// atributos
	private String linkText;
	private String linkType;
	private String linkHref;
	
	
	/**
	 * Constructor.
	 */
	public Link(String _text, String _type, String _href) {
		linkText = _text;
		linkType = _type;
		linkHref = _href;
	}

	
	/**
	 * Getter of the linkText
	 * @return linkText
	 */
	public String getLinkText() {
		return linkText;
	}
	
	
	/**
	 * Getter of the linkType
	 * @return linkType
	 */
	public String getLinkType() {
		return linkType;
	}
	
	
	/**
	 * Getter of the linkHref
	 * @return linkHref
	 */
	public String getLinkHref() {
		return linkHref;
	}
	
}
