/*
 * Adds value iteration to LongSparseArray: the iterator walks values in key order by index, from 0
 * up to the current size.
 */
package com.midelor.util;

import android.util.LongSparseArray;

import java.util.Iterator;

/**
 * A {@link LongSparseArray} whose values can be iterated over.
 */
public class LongArrayMap<E> extends LongSparseArray<E> implements Iterable<E>  {

    @Override
    public LongArrayMap<E> clone() {
        return ((LongArrayMap<E>) super.clone());
    }

    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    class ValueIterator implements Iterator<E> {

        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < size();
        }

        @Override
        public E next() {
            return valueAt(index++);
        }

        /**
         * Removal through the iterator is unsupported; entries must be removed on the map itself.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
