/*
 * Loads image files as drawables scaled for the screen, from one of two roots chosen by the
 * runtime. The same relative name is read either from the APK's "content/" asset folder or from
 * "content/" under the app's private files directory. Both paths decode through one shared density
 * step, and any IOException is wrapped in ResourceException.
 */
package at.dalmetix.runtime.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.exceptions.ResourceException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RuntimeResources {

  private static Drawable loadDrawableFromStream(Context context, InputStream istr) {

    // A stream that cannot be decoded gives null, which fails the instanceof test and is returned
    // as is.
    Drawable drawable = BitmapDrawable.createFromStream(istr, null);

    // Only bitmap drawables get their density adjusted
    if (drawable instanceof BitmapDrawable) {
        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;

        // Treat the source image as XHDPI and scale it to the display density
        bmpDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);

        // With the bitmap marked as 320 dpi, a 100 px wide image on a 480 dpi screen draws 150 px
        // wide (100 × 480 / 320).
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        bmpDrawable.setTargetDensity(metrics);
      }

    return drawable;
  }

  private static Drawable loadBitmapDrawableFromCompiledAssets(Context context, String fileName) throws ResourceException {

    AssetManager assetManager = context.getAssets();

    try {
      InputStream istr = assetManager.open("content/" + fileName);
      Drawable drawable = loadDrawableFromStream(context, istr);
      istr.close();
      return drawable;
    } catch (IOException e) {
      throw new ResourceException(e);
    }

  }

  private static Drawable loadBitmapFromDynamicAssets(Context context, String fileName) throws ResourceException {

    try {
      InputStream istr = new BufferedInputStream(
          new FileInputStream(context.getFilesDir().getAbsolutePath() + "/content/" + fileName));
      Drawable drawable = loadDrawableFromStream(context, istr);
      istr.close();

      return drawable;

    } catch (IOException e) {
      throw new ResourceException(e);
    }

  }

  /**
   * When CFRuntime_ reports a remote app, the file is read from the files directory. Otherwise it
   * is read from the bundled assets.
   */
  public static Drawable loadBitmapDrawableFromAssets(Context context, String fileName)
      throws ResourceException {
    if (!CFRuntime_.getInstance_(context).isRemoteApp())
      return loadBitmapDrawableFromCompiledAssets(context, fileName);
    else
      return loadBitmapFromDynamicAssets(context, fileName);
  }

}
