/*
 * List guarded by a version number: each mutating call except clear() takes the version the caller
 * expects, and unless it matches the current one it changes nothing and returns false.
 * updateVersion swaps the version the same way, so after updateVersion(5, 0) on a new list,
 * addIfVersion(x, 0) returns false and addIfVersion(x, 5) adds x.
 */
package com.vivo.simplelauncher.data.collection;

import java.util.ArrayList;
import java.util.List;

public class VersionedList<E> {
    private final ArrayList<E> items = new ArrayList<>();
    private long version = 0;

    public VersionedList() {

    }

    /**
     * Copies the given elements in order; a null list leaves it empty, and the version starts at 0
     * either way.
     */
    public VersionedList(List<E> mutilist) {
        if (mutilist != null) {
            for (E e : mutilist) {
                items.add(e);
            }
        }
    }

    public E get(int index) {
        return items.get(index);
    }

    public boolean clear() {
        items.clear();
        return true;
    }

    public boolean removeAtIfVersion(int index, long versionRemove) {
        if (version != versionRemove) {
            return false;
        }
        items.remove(index);
        return true;
    }

    public boolean clearIfVersion(long versionClear) {
        if (version != versionClear) {
            return false;
        }
        items.clear();
        return true;
    }

    public boolean updateVersion(long newVersion, long oldVersion) {
        if (version != oldVersion) {
            return false;
        }
        version = newVersion;
        return true;
    }

    public boolean addIfVersion(E e, long versionA) {
        if (version != versionA) {
            return false;
        }
        items.add(e);
        return true;
    }

    public boolean add(E e, long versionA) {
        return addIfVersion(e, versionA);
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns true whenever the version matches, even if e was not in the list.
     */
    public boolean removeIfVersion(E e, long versionR) {
        if (version != versionR) {
            return false;
        }
        items.remove(e);
        return true;
    }

    public boolean isEmpty() {
        return items.size() == 0 ? true : false;
    }

}
