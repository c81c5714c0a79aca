/*
 * Keeps saved query descriptions keyed by id, in insertion order, skipping a description that is
 * already stored.
 */
package ru.dorvania.irealtor.tablet.singletones;

import java.util.LinkedHashMap;
import java.util.Map;

public class SavedQuery {
    /**
     * Null until set or the first add; after set, the order follows whatever map was given.
     */
    private Map<Long, String> data;
    public static final int MAX_LAST_QUERIES_COUNT = 25;

    public Map<Long, String> get() {
        return data;
    }

    public void set(Map<Long, String> data) {
        this.data = data;
    }

    /**
     * A description already stored is skipped even under a new id, while an existing id with a new
     * description replaces the value in place.
     */
    public void add(long id, String description) {
        if (data == null) {
            data = new LinkedHashMap<Long, String>();
            data.put(id, description);
        }else {
            if (!data.containsValue(description)){
                data.put(id, description);
            }
        }
    }

    public int getCount(){
        return data != null ? data.size() : 0;
    }
}
