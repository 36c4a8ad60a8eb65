package at.dalmetix.runtime.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class LocalFileAccess {

    /**
     * File Uri of root/directory/fileName. The directory is created when missing; the file is not.
     */
    public static Uri getOutputMediaFileUri(File root, String fileName, String directory) {
        File dir = new File(root, directory);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, fileName));
    }

    public static Drawable getDrawableById(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
