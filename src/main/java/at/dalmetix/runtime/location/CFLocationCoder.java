package at.dalmetix.runtime.location;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load and store data to {@link org.json.JSONObject}s and {@link org.json.JSONArray}s.
 *
 * Used internally.
 *
 */
public class CFLocationCoder {

    /**
     * This method creates a new {@link org.json.JSONObject} from the {@link android.location.Location} object.
     *
     * The default implementation converts a Location with latitude and longitude into a following JSONObject:
     * <pre>
     *     {
     *         'longitude': &lt;longitude&gt;,
     *         'latitude': &lt;latitude&gt;
     *     }
     * </pre>
     * @param location Location to convert
     * @return serialized location as JSONObject {@link org.json.JSONObject}
     */
    public static JSONObject fromLocation(Location location) {
        // A null location is not rejected: it serializes with latitude and longitude both 0.0.
        return toJSON(toCFLocation(location));
    }

    /**
     * This method creates a new {@link org.json.JSONArray} from a list of {@link android.location.Location}.
     *
     * The default implementation converts a Location with latitude and longitude into a following JSONObject:
     * <pre>
     *     {
     *         'longitude': &lt;longitude&gt;,
     *         'latitude': &lt;latitude&gt;
     *     }
     * </pre>.
     * @param locations List of locations to convert
     * @return serialized locations as JSONArray {@link org.json.JSONArray}
     */
    public static JSONArray fromLocations(ArrayList<Location> locations) {
        // The list itself must not be null. Null entries become 0.0/0.0 objects, so the output
        // always has the same length and order as the input.
        ArrayList<CFLocation> locs = new ArrayList<CFLocation>();
        for (Location l : locations) {
            locs.add(toCFLocation(l));
        }
        return toJSON(locs);
    }

    private static CFLocation toCFLocation(Location location) {
        // These defaults are what a null location turns into. A real fix at exactly 0,0 looks the
        // same in the output.
        double longitude = 0.0, latitude = 0.0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        // The constructor takes longitude first, then latitude.
        return new CFLocation(longitude, latitude);
    }

    /**
     * convert an object to JSONObject
     * @param o object to convert
     */
    public static JSONObject toJSON(Object o) {
        // The object goes through a Jackson string and then into org.json, so Jackson's getters
        // and annotations decide the field names. Any failure is logged and null is returned, so
        // callers must handle null.
        ObjectMapper mapper = new ObjectMapper();
        JSONObject object = null;
        try {
            String json = mapper.writeValueAsString(o);
            object = new JSONObject(json);
            // This logs the full serialized payload, including coordinates, at debug level.
            Log.d(CFLocationCoder.class.getName(), "Converted " + o.getClass().getName() + " to JSON: " + object);
        } catch (Exception e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + o.getClass().getName() + " to JSON", e);
        }
        return object;
    }

    /**
     * convert a collection into a JSONArray
     * @param collection collection to convert
     */
    public static JSONArray toJSON(Collection<? extends Object> collection) {
        // Same round trip as the single-object version. Returns null on any failure instead of
        // throwing.
        ObjectMapper mapper = new ObjectMapper();
        JSONArray object = null;
        try {
            String json = mapper.writeValueAsString(collection);
            object = new JSONArray(json);
        } catch (Exception e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + collection.getClass().getName() + " to JSON", e);
        }
        return object;
    }

    /**
     * This method creates a new {@link org.json.JSONObject} from the {@link at.dalmetix.runtime.location.CFGeofence} object.
     *
     * @param region Region to convert
     * @return serialized region as JSONObject {@link org.json.JSONObject}
     */
    public static JSONObject fromCFGeofence(CFGeofence region) {
        // Returns null if the geofence cannot be serialized.
        return toJSON(region);
    }

    /**
     * This method creates a new {@link org.json.JSONArray} from a collection of {@link at.dalmetix.runtime.location.CFGeofence}.
     *
     * @param regions Collection of CFGeofence to convert
     * @return serialized regions as JSONArray {@link org.json.JSONArray}
     */
    public static JSONArray fromCFGeofences(Collection<CFGeofence> regions) {
        // Returns null if serialization fails. An empty collection gives an empty array.
        return toJSON(regions);
    }

    /**
     * This method creates a new {@link at.dalmetix.runtime.location.CFGeofence} from a JSON string.
     *
     * @param json JSON string to convert
     *
     * @return CFGeofence {@link at.dalmetix.runtime.location.CFGeofence}, or null if it could not be parsed
     */
    public static CFGeofence getCFGeofenceFromJSON(String json) {
        ObjectMapper om = new ObjectMapper();
        CFGeofence value = null;
        try {
            // JsonParseException is a subclass of IOException, so the first catch gets syntax
            // errors and the second gets mapping and I/O errors. Both return null.
            value = om.readValue(json, CFGeofence.class);
        } catch (JsonParseException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        } catch (IOException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        }
        return value;
    }

    /**
     * This method creates a new ArrayList of CFGeofences from a JSON array string.
     *
     * @param json JSON string to convert
     *
     * @return ArrayList of CFGeofences, or null if it could not be parsed
     */
    public static ArrayList<CFGeofence> getCFGeofencesFromJSON(String json) {
        ObjectMapper om = new ObjectMapper();
        ArrayList<CFGeofence> value = null;
        try {
            // The anonymous TypeReference keeps the element type, so entries become CFGeofence
            // rather than maps. The cast relies on Jackson building an ArrayList for List by
            // default.
            value = (ArrayList<CFGeofence>) om.readValue(json, new TypeReference<List<CFGeofence>>() {
            });
        } catch (JsonParseException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        } catch (IOException e) {
            Log.e(CFLocationCoder.class.getName(), "Error converting " + CFGeofence.class.getName() + " from JSON", e);
        }
        return value;

    }

}
