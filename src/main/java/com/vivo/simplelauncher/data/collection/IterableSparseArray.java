/*
 * Sparse array keyed by long that works in for-each loops, walking its values from the highest
 * index down to zero. Because keys are kept sorted, that is from the largest key to the smallest.
 */
package com.vivo.simplelauncher.data.collection;

import android.util.LongSparseArray;

import java.util.Iterator;

public class IterableSparseArray<E> extends LongSparseArray<E> implements Iterable<E> {

    @Override
    public IterableSparseArray<E> clone() {
        return (IterableSparseArray<E>)super.clone();
    }

    public boolean hasKey(long key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new ReverseIterator();
    }

    /**
     * Counting down means that removing the element just returned shifts only entries already
     * visited, so the index of every unvisited entry stays valid.
     */
    class ReverseIterator implements Iterator<E> {
        private int index;
        public ReverseIterator() {
            index = IterableSparseArray.this.size() -1;
        }

        @Override
        public boolean hasNext() {
            return index >= 0;
        }

        @Override
        public E next() {
            return IterableSparseArray.this.valueAt(index--);
        }

        @Override
        public void remove() {
            // next() has already moved past the returned element
            IterableSparseArray.this.removeAt(index + 1);
        }
    }

}
