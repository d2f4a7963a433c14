package com.jalsano.app.network;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Request parameters that keep their order and allow one key several times (Rails style
 * "a[]=1&a[]=2"). It is a Map so it can go wherever request params are taken; entrySet() and
 * keySet() list every pair, repeated keys included, and get() returns the first value.
 */
public class VolleyParams extends AbstractMap<String, String> {

    /**
     * Insertion order is the order the pairs are sent in, and one key may sit in several entries.
     */
    private ArrayList<Map.Entry<String, String>> mEntries = new ArrayList<>();

    /**
     * Appends a pair, even when the key is already there.
     */
    public void add(String key, String value) {
        mEntries.add(new SimpleEntry<String, String>(key, value));
    }

    /**
     * Replaces the value of the first pair with this key, or appends a new pair.
     */
    @Override
    public String put(String key, String value) {
        for (Map.Entry<String, String> entry : mEntries) {
            if (entry.getKey().equals(key)) {
                // Only the first pair with the key changes; later pairs with the same key keep
                // their values. Returns the old value, as Map.put does.
                return entry.setValue(value);
            }
        }
        add(key, value);
        return null;
    }

    /**
     * Appends all pairs of the other params, in their order.
     */
    public void contact(VolleyParams params) {
        for (Map.Entry<String, String> entry : params.mEntries) {
            add(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        // A live view over mEntries that is never deduplicated, so size() counts repeated keys.
        // AbstractMap's get, containsKey and keySet all work through this view.
        return new AbstractSet<Map.Entry<String, String>>() {
            @Override
            public Iterator<Map.Entry<String, String>> iterator() {
                return mEntries.iterator();
            }

            @Override
            public int size() {
                return mEntries.size();
            }
        };
    }

    /**
     * The pairs as "k1=v1&k2=v2", not URL-encoded.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mEntries) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null key or value is written as the text "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
