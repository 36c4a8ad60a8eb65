/*
 * Pairs an event name with a CFGeofence for JSON mapping under the keys "event" and "fence",
 * ignoring unknown keys.
 */
package at.dalmetix.runtime.location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFGeofenceData {

    @JsonProperty("event")
    private String mEvent;
    @JsonProperty("fence")
    private CFGeofence mFence;

    /**
     * Jackson needs this no-argument constructor to create the object before filling its fields.
     */
    public CFGeofenceData() {

    }

    public CFGeofenceData(String event, CFGeofence fence) {
        mEvent = event;
        mFence = fence;
    }

    public String getEvent() {
        return mEvent;
    }

    public void setEvent(String event) {
        this.mEvent = event;
    }

    public CFGeofence getFence() {
        return mFence;
    }

    public void setFence(CFGeofence fence) {
        this.mFence = fence;
    }
}
