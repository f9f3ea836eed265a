package com.q2.app.core.utils.use_cases;

/**
 * A persistent key/value store for strings.
 */
public interface LocalStorage {
    /**
     * @return the stored value, or null when nothing is stored under key
     */
    String get(String key);

    void save(String key, String value);

    void delete(String key);
}
