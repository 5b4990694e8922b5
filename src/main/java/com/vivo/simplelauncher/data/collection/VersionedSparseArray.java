/*
 * Long-keyed sparse array whose puts and removals take effect only when the caller passes the
 * current version. setVersion changes that version with the same compare-then-set check, while
 * reads, size() and clear() ignore it.
 */
package com.vivo.simplelauncher.data.collection;

import android.util.LongSparseArray;

public class VersionedSparseArray<E> {
    private final LongSparseArray<E> values = new LongSparseArray<>();
    private long version = 0;

    public E valueAt(int index) {
        return values.valueAt(index);
    }

    public boolean clear() {
        values.clear();
        return true;
    }

    public boolean containsKey(long key) {
        return values.indexOfKey(key) >= 0;
    }

    public boolean setVersion(long versionTarget, long oldVersion) {
        if (version != oldVersion) {
           return false;
        }
        version = versionTarget;
        return true;
    }

    public boolean putIfVersion(long keyVp, E item, long versionVp) {
        if (version != versionVp) {
            return false;
        }
        values.put(keyVp, item);
        return true;
    }

    public boolean removeValueIfVersion(E item, long versionVr) {
        if (version != versionVr) {
           return false;
        }
        // indexOfValue does a linear scan comparing with ==, not equals(), so only that exact
        // instance is found, and only the first key holding it is removed.
        int index = values.indexOfValue(item);
        if (index < 0) {
            return false;
        }
        values.removeAt(index);
        return  true;
    }

    public int size() {
        return values.size();
    }
}
