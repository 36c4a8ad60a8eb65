/*
 * Wraps a private SharedPreferences file named from the context's class name plus "_RecentList".
 * It exposes one string key, "recentList", for reading with default "" and, through an editor, for
 * writing.
 */
package at.dalmetix.gui.appdownload;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class RecentList_
        extends SharedPreferencesHelper {

    public RecentList_(Context context) {
        super(context.getSharedPreferences(getLocalClassName(context)+"_RecentList", Context.MODE_PRIVATE));
    }

    public RecentList_.RecentListEditor_ edit() {
        return new RecentList_.RecentListEditor_(getSharedPreferences());
    }

    /**
     * Strips the package prefix and its dot from the context's class name. For example, package
     * "a.b" with class "a.b.ui.Main" gives "ui.Main", and any class not under the package keeps
     * its full name. With the application context passed by RecentListHelper_, the file name
     * follows that context's class.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();

        int packageNameLength = packageName.length();
        // The character after the prefix must be '.', so a class "a.bc.Main" under package "a.b"
        // is not cut to "c.Main". A class name equal to the package name is also kept whole.
        if (!className.startsWith(packageName)
                || className.length() <= packageNameLength
                || className.charAt(packageNameLength) != '.') {
            return className;
        }

        return className.substring(packageNameLength + 1);
    }

    public StringPrefField recentList() {
        return stringField("recentList", "");
    }
    
    public static final class RecentListEditor_
            extends EditorHelper<RecentList_.RecentListEditor_> {

        RecentListEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<RecentList_.RecentListEditor_> recentList() {
            return stringField("recentList");
        }
    }
}
