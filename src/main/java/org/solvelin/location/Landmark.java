package org.solvelin.location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class provides the implementation of a landmark, which is represented
 * by a point in the space, a name (short text describing the landmark) and
 * optionally, other data such as the landmark's address, a description
 * (longer text describing the landmark), extra information in a
 * vendor-specific encoding, an author, a url for more information, and
 * the timestamp.
 * The latter attributes are null if not set.
 */
public class Landmark {
    
	/**
	 * Marker for a landmark with no store identifier. The full constructor maps any identifier of
	 * 0 or below to this value.
	 */
	private static int NO_IDENTIFIER = -1;
	
	/**
     * Field that holds the address information of the landmark
     */
	private AddressInfo addressInfo;	

	/**
     * Field that holds the coordinates of the landmark 
     */
	private QualifiedCoordinates coordinates;	
		
	/**
     * Field that holds the description of the landmark  
     */
	private String description;	
		
	/**
     * Field that holds de name of the landmark  
     */
	private String name;	
	
	private String author;	
	private String extraInfo;
	private String url;
	private int identifier;
	private long timestamp;
	private GeographicArea geographicArea;

	/**
	 * Names of the categories the landmark is exported with; never null.
	 */
	private final List categories = new ArrayList();
	
    /**
     * Constructs a landmark with the given  information.
     *  
     * @param name The landmark's name 
     * @param description The landmark's description 
     * @param coordinates coordinates The qualified coordinates of this landmark 
     * @param addressInfo The address info of this landmark 
     * @throws NullPointerException if name is null.
     */

	public Landmark(final String name,final String description,
			final QualifiedCoordinates coordinates,
			final AddressInfo addressInfo) throws NullPointerException
	{
		// The name is the only mandatory field. Both constructors and setName reject null.
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
		this.description = description;
		this.coordinates = coordinates;
		this.addressInfo = addressInfo;
		this.author = null;
		this.extraInfo = null;
		this.url = null;
		this.identifier = NO_IDENTIFIER;
		// Without coordinates there is no area. Otherwise the area is a zero-radius circle on the
		// same point, so both getters describe one location.
		if (coordinates == null){
			geographicArea = null;
		} else {
			// Only latitude, longitude and altitude are carried over to the area. The accuracy
			// values stay with the qualified coordinates.
			Coordinates c = new Coordinates (coordinates.getLatitude(), 
					coordinates.getLongitude(), coordinates.getAltitude());
			geographicArea = new CircleGeographicArea(c, 0);
		}
		// Creation time in milliseconds since the epoch. Most setters below overwrite it with the
		// time of the change.
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}
	

	/**
	 * Constructs a landmark with the given information.
	 *  
	 * @param name The landmark's name 
	 * @param description The landmark's description 
	 * @param coordinates coordinates The qualified coordinates of this 
	 * landmark 
	 * @param addressInfo The address info of this landmark
	 * @param identifier The identifier in the store
	 * @param area The extent of the landmark
	 * @param author the authorship of the landmark
	 * @param url a URI where the landmark comes from
	 * @param extraInfo Vendor-specific description
	 * @throws NullPointerException if name is null.
	 */
	
	public Landmark(final String name,final String description,
			final QualifiedCoordinates coordinates,
			final AddressInfo addressInfo, final int identifier, 
			final GeographicArea area, final String author, final String url,
			final String extraInfo) throws NullPointerException
	{
		if (name == null) {
			throw new NullPointerException();
		}
		// Start with no position, so a null coordinates together with a null area leave both
		// fields null.
		this.coordinates = null;
		this.geographicArea = null;
		// An explicit area takes precedence. When both are given, the coordinates argument is
		// ignored and rebuilt from the area's center.
		if ((coordinates != null) && (area == null)){
			this.coordinates = coordinates;
			Coordinates c = new Coordinates (coordinates.getLatitude(), 
					coordinates.getLongitude(), coordinates.getAltitude());
			geographicArea = new CircleGeographicArea(c, 0);
		} else if (area != null){
			Coordinates c = area.getCenterPoint(); 
			// An area carries no accuracy, so both accuracy values are NaN.
			QualifiedCoordinates qc = new QualifiedCoordinates(c.getLatitude(),
					c.getLongitude(), c.getAltitude(), Float.NaN, Float.NaN);
			this.coordinates = qc;
			geographicArea = area;
		} 
		this.name = name;
		this.description = description;
		this.addressInfo = addressInfo;
		// Identifiers of 0 or below become NO_IDENTIFIER. For example, 0 gives -1 and 7 stays 7.
		if (identifier > 0){ 
			this.identifier = identifier;
		} else {
			this.identifier = NO_IDENTIFIER ;
		}
		this.author = author;
		this.url = url;
		this.extraInfo = extraInfo;
		Date utilDate = new Date();
		timestamp = utilDate.getTime();
	}
	
	
    /**
     * Returns the landmark's address info if set, null otherwise.
     * 
     * @return the landmark's address info.
     */
	public AddressInfo getAddressInfo()
	{
		return this.addressInfo;
	}
    
	/**
     * Returns the landmark's description if set, null otherwise.
     * 
     * @return the landmark's description.
     */
	public String getDescription()
	{
		return this.description;
	}
	
    /**
     * Returns the landmark's name.
     * 
     * @return the landmark's name.
     */
	public String getName()
	{
		return this.name;
	}
	
    /**
     * Returns the landmark's qualified coordinates.
     * 
     * @return the landmark's qualified coordinates.
     */
	public QualifiedCoordinates getQualifiedCoordinates()
	{
		return this.coordinates;
	}
	
	/**
	 * Returns the landmark's author.
	 * @return the landmark's author.
	 */
	public String getAuthor()
	{
		return this.author;
	}
	
	/**
	 * Returns the landmark's extra info.
	 * @return the landmark's extra info.
	 */
	public String getExtraInfo()
	{
		return this.extraInfo;
	}
	
	/**
	 * Returns the landmark's identifier.
	 * @return the landmark's identifier or <= 0 if there isn't any
	 */
	public int getIdentifier()
	{
		return this.identifier;
	}

	/**
     * Returns the landmark's timestamp.
     * 
     * @return the landmark's timestamp.
     */
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	/**
	 * Returns the URL of the landmark.
	 * @return the URL of the landmark.
	 */
	public String getURL()
	{
		return this.url;
	}
	
	/**
	 * Returns the names of the categories of the landmark, which the GPX export writes.
	 * @return the list of category names, never null.
	 */
	public List getCategories()
	{
		return categories;
	}

	/**
	 * Returns the geographic area associated to the landmark.
	 * @return the geographic area associated to the landmark.
	 */
	public GeographicArea getGeographicArea()
	{
		return this.geographicArea;
	}
		
	/**
	 * Sets the landmark's address info.
     * 
	 * @param addressInfo address info.
	 */
	public void setAddressInfo(final AddressInfo addressInfo)
	{
		this.addressInfo = addressInfo;
		Date utilDate = new Date();
		timestamp = utilDate.getTime();		
	}

	/**
	 * Sets this landmark's description.
     * 
	 * @param description The new description of this landmark
	 */
	public void setDescription(final String description)
	{
		this.description = description;
		Date utilDate = new Date();
		timestamp = utilDate.getTime();
	}

	/**
	 * Sets this landmark's name.
     * 
	 * @param name the new name
	 * @throws NullPointerException if the name is null
	 */
	public void setName(final String name) throws NullPointerException
	{
		if (name == null){
			throw new NullPointerException();
		}
		this.name = name;
		Date utilDate = new Date();
		timestamp = utilDate.getTime();
	}

	/**
	 * Sets this landmark's qualified coordinates.
     * 
	 * @param coordinates the new qualified coordinates of the landmark
	 */
	public void setQualifiedCoordinates(final QualifiedCoordinates coordinates)
	{
		// Only the coordinates change here. geographicArea keeps whatever it held before.
		this.coordinates = coordinates;
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}
	
	/**
	 * Sets the landmark's author.
	 * 
	 * @param author the author of the landmark
	 */
	public void setAuthor(final String author)
	{
		this.author = author;
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}
	

	/**
	 * Sets the landmark's extra info.
	 * 
	 * @param extraInfo the extra info of the landmark
	 */
	public void setExtraInfo(final String extraInfo)
	{
		this.extraInfo = extraInfo;
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}	

	/**
	 * Sets the landmark's identifier.
	 * 
	 * @param identifier the identifier of the landmark in the store
	 */
	public void setIdentifier(final int identifier)
	{
		// Stored as given, without the constructor's check for values above 0, so 0 or a negative
		// value is kept.
		this.identifier = identifier;
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}

	
	/**
	 * Sets the landmark's geographic area.
	 * 
	 * @param geographicArea the geographic area of the landmark
	 */
	public void setGeographicArea(final GeographicArea geographicArea)
	{
		// A null area clears the area but leaves the coordinates as they were. A non-null area
		// replaces them with its center, with NaN accuracies.
		this.geographicArea = geographicArea;
		if (geographicArea != null){
			coordinates = new QualifiedCoordinates(geographicArea.getCenterPoint().
				getLatitude(), geographicArea.getCenterPoint().getLongitude(), 
				geographicArea.getCenterPoint().getAltitude(), Float.NaN, Float.NaN);
		}
		Date utilDate = new Date(); 
		timestamp = utilDate.getTime();
	}

	/**
	 * Sets the landmark's timestamp.
	 * 
	 * @param ts the timestamp of the landmark
	 */
	public void setTimestamp (final long ts)
	{
		// The only place the timestamp takes a caller-chosen value. The other setters overwrite it
		// with the current time.
		this.timestamp = ts;
	}

	/**
	 * Sets the landmark's url.
	 * 
	 * @param u the url of the landmark
	 */
	public void setURL (final String u)
	{
		// Unlike most setters, this one does not refresh the timestamp.
		this.url = u;
	}	

	/**
	 * Indicates whether some other object is "equal to" this landmark.
	 * @param obj the reference object with which to compare.
	 * @return true if this object is equal to the obj argument; false otherwise.
	 */
	public boolean equals(final Object obj)
	{
		// Compares address, coordinates, description, name, author, extra info, identifier and URL
		// with null-safe equality. Timestamp and geographic area are not compared.
		if ((obj == null) || ((!(obj instanceof Landmark))))
		{
			return false;
		}
		Landmark temp = (Landmark) obj;

		//Now comparing each field
		if (!ObjectUtils.equals(temp.getAddressInfo(), addressInfo))
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getQualifiedCoordinates(), coordinates))
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getDescription(), description))
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getName(), name))
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getAuthor(), author))
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getExtraInfo(), extraInfo))
		{
			return false;
		}

		if ((temp.getIdentifier()) != identifier)
		{
			return false;
		}

		if (!ObjectUtils.equals(temp.getURL(), url))
		{
			return false;
		}

		return true;
	}


	/**
	 * Returns a hash code value for this landmark.
	 * @return a hash code value for this landmark.
	 */
	public int hashCode()
	{
		// Null fields are skipped rather than appended.
		HashCodeBuilder hcb = new HashCodeBuilder();
		if (addressInfo != null)
		{
			hcb.append(addressInfo);
		}
		if (coordinates != null)
		{
			hcb.append(coordinates);
		}

		if (description != null)
		{
			hcb.append(description);
		}

		if (name != null)
		{
			hcb.append(name);
		}

		if (author != null)
		{
			hcb.append(author);
		}

		if (extraInfo != null)
		{
			hcb.append(extraInfo);
		}		

		if (url != null)
		{
			hcb.append(url);
		}		

		return hcb.toHashCode();
	}

}
