/*
 * A geofence circle for JSON mapping: CFLocation coordinates plus an id and a radius, read from
 * the keys "id" and "radius"; unknown keys are ignored.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFGeofence extends CFLocation {

	@JsonProperty("id")
	private String mId;
	@JsonProperty("radius")
	private double mRadius;

	public CFGeofence() {
		super();
	}

	public CFGeofence(double latitude, double longitude, String id, double radius) {
		// Arguments arrive latitude first but go to the superclass longitude first.
		super(longitude, latitude);
		mId = id;
		mRadius = radius;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public double getRadius() {
		return mRadius;
	}

	public void setRadius(double radius) {
		this.mRadius = radius;
	}
}
