package at.dalmetix.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import at.dalmetix.runtime.exceptions.StorageException;
import at.dalmetix.runtime.interfaces.IStorage;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Values kept in the app's shared preferences, so they outlive the process (the pages'
 * CFPersistentStorage).
 */
@EBean
public class Persistence implements IStorage {

    private static final String PREFERENCES_NAME = "CFPersistentStorage";

    @RootContext
    Context mContext;

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean valueExists(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Written at once; a write that does not reach storage throws.
     */
    @Override
    public void setValue(String key, String value) throws StorageException {
        if (!getPreferences().edit().putString(key, value).commit()) {
            throw new StorageException("Could not store value for " + key);
        }
    }

    @Override
    public String getString(String key) {
        return getPreferences().getString(key, null);
    }
}
