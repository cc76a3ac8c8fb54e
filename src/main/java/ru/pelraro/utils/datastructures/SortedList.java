package ru.pelraro.utils.datastructures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list kept in the natural order of its items: insert puts an item after the equal ones and
 * returns where it went.
 */
public class SortedList<T extends Comparable<? super T>> {

    private final List<T> items = new ArrayList<>();

    public int insert(T item) {
        int index = Collections.binarySearch(items, item);
        if (index < 0) {
            index = -index - 1;
        } else {
            while (index < items.size() && items.get(index).compareTo(item) == 0) {
                index++;
            }
        }
        items.add(index, item);
        return index;
    }

    /**
     * The index of an item equal to the given one, or a negative number when there is none.
     */
    public int binarySearch(T item) {
        return Collections.binarySearch(items, item);
    }

    public boolean contains(T item) {
        return binarySearch(item) >= 0;
    }

    public T get(int index) {
        return items.get(index);
    }

    public T remove(int index) {
        return items.remove(index);
    }

    public int size() {
        return items.size();
    }
}
