/*
 * A fixed-capacity FIFO list stored as a ring inside an ArrayList: head is the slot of element 0,
 * tail is the slot after the last element, and every logical index is mapped to a slot through
 * wrapIndex. One extra slot is allocated and always left empty, so head == tail can only mean
 * empty. Appending and removing at the front cost O(1), while inserting or removing in the middle
 * shifts elements through shiftElements.
 */
package com.lorvevel.liblinker.common;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class CircularArrayList<E> extends AbstractList<E> implements RandomAccess {

    /**
     * Because this is true, the range check in shiftElements never runs.
     */
    private static final boolean assertionsOff = true;
    private final List<E> buffer;
    private final int capacity;
    private int head = 0;
    private int tail = 0;

    public CircularArrayList(int capacity) {
        // One slot more than requested: a capacity of 3 gives a 4-slot buffer that holds at most 3
        // elements.
        this.capacity = capacity + 1;
        this.buffer = new ArrayList<E>(Collections.nCopies(this.capacity, (E) null));
    }

    public int getCapacity() {
        return capacity - 1;
    }

    @Override
    public void add(int index, E element) {
        int currentSize = size();
        // The list is full when size reaches capacity - 1. AbstractList.add(E) calls this method
        // with index size(), so a plain append fails here too.
        if (currentSize == capacity - 1) {
            throw new IllegalStateException(
                    "CircularArrayList is filled to capacity. " +
                            "(You may want to remove from front before adding more to back.)");
        }
        if (index < 0 || index > currentSize) {
            throw new IndexOutOfBoundsException();
        }

        // Adjust tail to the right by one.  (Later elements shifted right below.)
        tail = wrapIndex(tail + 1);
        // Shift elements to the right.
        if (index < currentSize) {
            shiftElements(index, currentSize);
        }
        // Set value at index.
        set(index, element);
    }

    @Override
    public E get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return buffer.get(wrapIndex(head + index));
    }

    @Override
    public E remove(int index) {
        int currentSize = size();
        if (index < 0 || index >= currentSize) {
            throw new IndexOutOfBoundsException();
        }

        E toRemove = get(index);

        // The elements before index move one slot to the right and overwrite the removed slot, and
        // head then steps past the old first slot.
        if (index > 0) {
            // Shift elements to the right
            shiftElements(0, index);
        }
        // Advance head by one.
        head = wrapIndex(head + 1);

        return toRemove;
    }

    @Override
    public E set(int index, E element) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return buffer.set(wrapIndex(head + index), element);
    }

    @Override
    public int size() {
        // Adds capacity when the ring has wrapped: with internal capacity 4, head 3 and tail 1,
        // the size is 1 - 3 + 4 = 2.
        return tail - head + (tail < head ? capacity : 0);
    }

    /**
     * Maps any int into 0..capacity-1; for example, -1 becomes 3 when capacity is 4.
     */
    private int wrapIndex(int index) {
        int m = index % capacity;
        if (m < 0) { // Java modulus can be negative
            m += capacity;
        }
        return m;
    }

    /**
     * Shifts elements from [start,end) to the right by 1 (starting from end - 1).
     */
    private void shiftElements(int start, int end) {
        if (!assertionsOff && !(end > start)) {
            throw new AssertionError();
        }
        for (int i = end - 1; i >= start; i--) {
            set(i + 1, get(i));
        }
    }
}
