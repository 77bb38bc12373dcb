/*
 * Only values[0..size) are live; slots past size are stale and ignored by equals, toConcatString
 * and the iterator. wrap adopts the caller's array without copying it, so writes through either
 * side are shared until growth reallocates values.
 */
package com.soltalor.launcher.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable list of ints with its backing array and count open to IntSet, which sorts and
 * searches them in place.
 */
public class IntArray implements Iterable<Integer> {
    int[] values;
    int size;

    public IntArray() {
        this(10);
    }

    /**
     * A capacity of 0 is valid: the first add calls ensureCapacity(1), which grows the array to
     * max(1, 0) = 1.
     */
    private IntArray(int capacity) {
        values = new int[capacity];
    }

    public static IntArray wrap(int... array) {
        IntArray list = new IntArray(0);
        list.values = array;
        list.size = array.length;
        return list;
    }

    /** Inserts value at index, moving the later values up by one. */
    public void add(int index, int value) {
        ensureCapacity(size + 1);
        // Shifts the tail [index, size) up by one slot; index must lie in 0..size, or arraycopy
        // throws.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
    }

    public void addAll(IntArray other) {
        ensureCapacity(size + other.size);
        System.arraycopy(other.values, 0, values, size, other.size);
        size += other.size;
    }

    private void ensureCapacity(int count) {
        if (count > values.length) {
            // Grows to at least double, so repeated adds copy only now and then. A full capacity
            // of 10 becomes 20 on add; adding 25 more to 10 values grows it to max(35, 20) = 35.
            values = Arrays.copyOf(values, Math.max(count, values.length * 2));
        }
    }

    /** The values joined by commas, e.g. "1, 4, 7". */
    public String toConcatString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(values[i]);
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntArray)) {
            return false;
        }
        IntArray other = (IntArray) obj;
        // Compares only the live prefixes, so lists with different capacities or different stale
        // tails still count as equal.
        return size == other.size && Arrays.equals(
                Arrays.copyOf(values, size), Arrays.copyOf(other.values, other.size));
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size;
            }

            @Override
            public Integer next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                return values[next++];
            }
        };
    }
}
