package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;

/**
 * Merging a chunk of items from the server into the stored ones.
 */
public class ContentMerger {

    /**
     * ENTITY: the chunk holds every item there is, so stored items before and after it go too.
     * CHUNK: the chunk is one part; only the stored items within its bounds are merged.
     */
    public enum Range {
        ENTITY, CHUNK
    }

    /**
     * Merges one chunk, sorted as the comparator sorts. A chunk item that matches a stored item
     * (the comparator gives 0) is merged into it; one without a match is saved as new; stored items
     * within the chunk's bounds that no chunk item matched are removed.
     */
    public static abstract class Merger<Key, T> {

        private final Comparator<T> comparator;

        /**
         * Compares the items by id; T must be an {@link Identifier} with comparable ids.
         */
        @SuppressWarnings("unchecked")
        public Merger() {
            this(new Comparator<T>() {
                @Override
                public int compare(T first, T second) {
                    return ((Comparable<Object>) ((Identifier<?>) first).getId()).compareTo(((Identifier<?>) second).getId());
                }
            });
        }

        public Merger(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        /**
         * The stored items within the bounds of the chunk.
         *
         * @param item the last item of the chunk
         * @param overallItem the first item of the chunk
         */
        public abstract List<T> queryChanges(T item, T overallItem, List<T> notDetected);

        public abstract long count();

        public Range getRange() {
            return Range.CHUNK;
        }

        /**
         * Removes the stored items before the first chunk item (all of them when it is null).
         *
         * @return the number removed
         */
        public int removeBeforeChunk(T first) {
            return 0;
        }

        /**
         * Removes the stored items after the last chunk item (all of them when it is null).
         *
         * @return the number removed
         */
        public int removeAfterChunk(T last) {
            return 0;
        }

        public void mergeList(List<T> items) {
            if (items.isEmpty()) {
                if (getRange() == Range.ENTITY) {
                    removeBeforeChunk(null);
                }
                onMergeFinished();
                return;
            }
            T first = items.get(0);
            T last = items.get(items.size() - 1);
            if (getRange() == Range.ENTITY) {
                removeBeforeChunk(first);
                removeAfterChunk(last);
            }
            List<T> stored = new ArrayList<>(queryChanges(last, first, items));
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                T match = takeMatch(stored, item);
                if (match == null) {
                    saveItem(item, i);
                } else {
                    mergeItemPair(item, match, i);
                }
            }
            if (!stored.isEmpty()) {
                removeElements(stored, items.size());
            }
            onMergeFinished();
        }

        private T takeMatch(List<T> stored, T item) {
            for (Iterator<T> iterator = stored.iterator(); iterator.hasNext(); ) {
                T candidate = iterator.next();
                if (comparator.compare(candidate, item) == 0) {
                    iterator.remove();
                    return candidate;
                }
            }
            return null;
        }

        /**
         * @param local the chunk item
         * @param remote the stored item it matches
         */
        public void mergeItemPair(T local, T remote, int index) {
            updateElement(local, remote, index);
        }

        public void saveItem(T item, int index) {
            addElement(item, index);
        }

        public void removeElements(List<T> notDetected, int position) {
        }

        /**
         * @param notDetected the chunk item
         * @param actual the stored item that takes its state
         */
        public void updateElement(T notDetected, T actual, int position) {
        }

        public void addElement(T newItem, int position) {
        }

        public void onMergeFinished() {
        }
    }
}
