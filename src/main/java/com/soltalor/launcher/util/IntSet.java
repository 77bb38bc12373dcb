/*
 * Holds a set of ints in a sorted IntArray, so add and contains use binary search and iteration
 * yields ascending order. add inserts only absent values. of copies the given array and sorts it
 * without removing repeats. equals and toString delegate to the backing IntArray.
 */
package com.soltalor.launcher.util;

import com.soltalor.launcher.Utilities;

import java.util.Arrays;
import java.util.Iterator;

public class IntSet implements Iterable<Integer> {
   final IntArray values = new IntArray();

   public static IntSet of(IntArray values) {
      IntSet set = new IntSet();
      set.values.addAll(values);
      Arrays.sort(set.values.values, 0, set.values.size);
      return set;
   }

   public static IntSet fromIterable(Iterable values) {
      IntSet set = new IntSet();
      if (Utilities.ATLEAST_NOUGAT) {
         values.forEach(new IntSetConsumer(set));
      } else {
         for (Integer value : (Iterable<Integer>) values) {
            set.add(value);
         }
      }

      return set;
   }

   public static IntSet ofVarargs(int... values) {
      return of(IntArray.wrap(values));
   }

   public void add(int value) {
      // A miss returns -(insertion point) - 1, so -index - 1 is where the value keeps the array
      // sorted: with [2, 5], adding 3 gives -2 and inserts at 1.
      int index = Arrays.binarySearch(this.values.values, 0, this.values.size, value);
      if (index < 0) {
         this.values.add(-index - 1, value);
      }

   }

   public boolean contains(int value) {
      return Arrays.binarySearch(this.values.values, 0, this.values.size, value) >= 0;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         return !(obj instanceof IntSet) ? false : ((IntSet)obj).values.equals(this.values);
      }
   }

   @Override
   public Iterator<Integer> iterator() {
      return this.values.iterator();
   }

   @Override
   public String toString() {
      return "IntSet{" + this.values.toConcatString() + "}";
   }
}
