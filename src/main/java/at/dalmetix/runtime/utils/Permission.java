/*
 * Groups Android runtime permissions under lowercase type names and wraps the support library's
 * request and check calls. A type name goes to getPermissionsByType to get its permission array,
 * and that array is then checked or requested as one unit. The callback result is read by
 * isPermissionGranted.
 */
package at.dalmetix.runtime.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Handles permissions.
 */
public final class Permission {

  public static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION};

  public static final String[] CAMERA = {Manifest.permission.CAMERA};

  public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR};

  public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS,
        Manifest.permission.GET_ACCOUNTS};

  public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private Permission() {
  }

  /**
   * The context must be an Activity, because the cast fails with ClassCastException for any other
   * context.
   */
  public static void requestPermissions(Context context, String[] perms, int requestCode) {
    ActivityCompat.requestPermissions((Activity) context, perms, requestCode);
  }

  /**
   * Returns true only if every listed permission is granted, and stops at the first one that is
   * not. An empty array returns true.
   */
  public static boolean checkSelfPermission(Context context, String[] perms) {
    for (String perm : perms)
      if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
        return false;

    return true;
  }

  public static boolean checkSelfPermission(Context context, String type) {
    // An unknown type has no group and is not granted.
    String[] perms = getPermissionsByType(type);
    return perms != null && checkSelfPermission(context, perms);
  }

  /**
   * Matching ignores case, so "Camera" and "CAMERA" both give CAMERA. A null type throws
   * NullPointerException, and any unlisted name gives null.
   */
  public static String[] getPermissionsByType(String type) {
    String[] perms;

    switch (type.toLowerCase()) {
      case "location":
        perms = Permission.LOCATION;
        break;
      case "camera":
        perms = Permission.CAMERA;
        break;
      case "calendar":
        perms = Permission.CALENDAR;
        break;
      case "contacts":
        perms = Permission.CONTACTS;
        break;
      case "storage":
        perms = Permission.STORAGE;
        break;
      default:
        perms = null;
    }

    return perms;
  }

  /**
   * Only the first result is read, so a multi-permission group counts as granted when its first
   * entry is granted. An empty result array gives false.
   */
  public static boolean isPermissionGranted(int[] grantResults) {
    return (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
  }

}
