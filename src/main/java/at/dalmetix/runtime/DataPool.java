package at.dalmetix.runtime;

import at.dalmetix.runtime.interfaces.IStorage;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Values kept in memory for the life of the process (the pages' CFVariableStorage). Singleton, so
 * every page sees the same values.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DataPool implements IStorage {

    private final Map<String, String> mValues = new HashMap<>();

    @Override
    public boolean valueExists(String key) {
        return mValues.containsKey(key);
    }

    @Override
    public void setValue(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public String getString(String key) {
        return mValues.get(key);
    }
}
