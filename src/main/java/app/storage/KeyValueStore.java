/*
 * Declares a string key-value store with writes, single and bulk lookup, and removal.
 */
package app.storage;

import java.util.Map;

public interface KeyValueStore {

    void put(String key, String value);

    Map<String, String> getAll();

    String get(String key);

    void remove(String deviceRef);
}
