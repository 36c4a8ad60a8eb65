package at.dalmetix.runtime.interfaces;

import at.dalmetix.runtime.exceptions.StorageException;

/**
 * String values by key, as the pages' storage bridges read and write them.
 */
public interface IStorage {

    boolean valueExists(String key);

    void setValue(String key, String value) throws StorageException;

    /**
     * The stored value, or null when the key has none.
     */
    String getString(String key);
}
