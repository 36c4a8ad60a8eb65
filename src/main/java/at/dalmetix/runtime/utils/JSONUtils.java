package at.dalmetix.runtime.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities to store values in JSON objects
 */
public final class JSONUtils {

  private static final String TAG = JSONUtils.class.getName();

  private JSONUtils() {
  }

  /**
   * Put a string value at the given index of an array
   * @param arr array to employ
   * @param index index where to put
   * @param value value to write
   * @return updated array
   */
  public static JSONArray StringToArray(JSONArray arr, int index, String value) {
    // A negative index throws JSONException, which is only logged. An index past the end pads the
    // gap with nulls.
    try {
      arr.put(index, value);
    } catch (JSONException e) {
      // Failures never reach the caller. The returned array is then left as it was.
      Log.e(TAG, e.toString());
    }

    // The same instance is returned so calls can be nested.
    return arr;
  }

  /**
   * Add a string value as key-value pair to an object
   * @param obj object to employ
   * @param label label to use
   * @param value value to put
   * @return updated object
   */
  public static JSONObject StringToObject(JSONObject obj, String label, String value) {
    // A null value removes the label instead of storing it.
    try {
      obj.put(label, value);
    } catch (JSONException e) {
      // A failed put is logged and the object returned without the new pair.
      Log.e(TAG, e.toString());
    }

    return obj;
  }

  /**
   * Add an array as a value to an object
   * @param obj object to employ
   * @param label label to use
   * @param value  array to set
   * @return updated object
   */
  public static JSONObject ArrayToObject(JSONObject obj, String label, JSONArray value) {
    try {
      obj.put(label, value);
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

    return obj;
  }

  /**
   * Put an array as a child at the given index of an array
   * @param arr array to employ
   * @param index index where to put value
   * @param value array to set as child
   * @return updated array
   */
  public static JSONArray ArrayToArray(JSONArray arr, int index, JSONArray value) {
    try {
      arr.put(index, value);
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

    return arr;
  }

  /**
   * Add an object as a value to an object
   * @param obj object to employ
   * @param label label to use
   * @param value child object to set
   * @return updated object
   */
  public static JSONObject ObjectToObject(JSONObject obj, String label, JSONObject value) {
    try {
      obj.put(label, value);
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

    return obj;
  }

  /**
   * Put an object as a child at the given index of an array
   * @param arr array to employ
   * @param index index of where to put argument
   * @param value child object to set
   * @return updated array
   */
  public static JSONArray ObjectToArray(JSONArray arr, int index, JSONObject value) {
    try {
      arr.put(index, value);
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

    return arr;
  }

}
