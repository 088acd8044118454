package com.welretor.bean;

import java.io.Serializable;

/**
 * A selectable option: the key sent to the server and the name shown. Two items are equal when
 * their keys are.
 */
public class KVItem implements Serializable {
    private String key;
    private String name;

    public KVItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KVItem other = (KVItem) o;
        // The name is ignored, so two items with the same key but different names are equal. An
        // instance of a subclass never equals a KVItem.
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Uses the key alone, matching equals.
        return key == null ? 0 : key.hashCode();
    }
}
