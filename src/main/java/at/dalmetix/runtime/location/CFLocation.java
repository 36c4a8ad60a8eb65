/*
 * Plain holder of a coordinate pair that Jackson fills through the annotated fields and that is
 * serialized back the same way. The empty constructor lets Jackson create instances before it sets
 * the fields.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point as the page sees it: "longitude" and "latitude". Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFLocation {

    @JsonProperty("longitude")
    private double mLongitude;
    @JsonProperty("latitude")
    private double mLatitude;

    public CFLocation() {
    }

    /**
     * Arguments come longitude first, in field order, not latitude first.
     */
    public CFLocation(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }
}
