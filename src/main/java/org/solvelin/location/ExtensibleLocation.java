package org.solvelin.location;

/**
 * Location cuyos campos pueden asignarse mediante métodos 'set', por
 * ejemplo con datos leídos de un fichero o introducidos por teclado.
 *
 */

public class ExtensibleLocation extends Location {
	
	// MÉTODOS SET PARA MODIFICAR LOS CAMPOS DE UN OBJETO 'Location'
	
	public void setAddressInfo(AddressInfo addressInfo) {
		// The fields are assigned directly without checks, so null is accepted.
		this.addressInfo = addressInfo;
	}

	@Override
	public void setCourse(float course)
			throws IllegalArgumentException {
		// This delegates to Location, so that class's validation and IllegalArgumentException
		// apply unchanged.
		super.setCourse(course);
	}

	public void setLocationMethod(int locationMethod) {
		this.locationMethod = locationMethod;
	}

	public void setQualifiedCoordinates(
			QualifiedCoordinates qualifiedCoordinates) {
		this.qualifiedCoordinates = qualifiedCoordinates;
	}

	@Override
	public void setSpeed(float speed)
			throws IllegalArgumentException {
		// This delegates to Location, so that class's validation and IllegalArgumentException
		// apply unchanged.
		super.setSpeed(speed);
	}

	public void setTimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setValidity(boolean valid) {
		this.valid = valid;
	}
	
	// MÉTODOS 'SET' PARA AÑADIR LA INFORMACIÓN QUE FALTA DE UN 'LOCATION'
	
	public void setExtraInfo_LIF(String extraInfo_LIF) {
		this.extraInfo_LIF = extraInfo_LIF;
	}
	
	public void setExtraInfo_NMEA(String extraInfo_NMEA) {
		this.extraInfo_NMEA = extraInfo_NMEA;
	}
	
	public void setExtraInfo_WIFI(String extraInfo_WIFI) {
		this.extraInfo_WIFI = extraInfo_WIFI;
	}
	
	public void setExtraInfo_Text(String extraInfo_Text) {
		this.extraInfo_Text = extraInfo_Text;
	}

}
