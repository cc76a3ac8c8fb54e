package ru.pelraro.utils.datastructures;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The tasks that wait for a pool's threads: the first taken is the one of highest priority (tasks
 * that compare, as the arbiter's command tasks do), and among equals the one that came first. It
 * does not lock: the pool's queue adapter guards it.
 */
public class TaskQueue {

    private final PriorityQueue<Entry> entries = new PriorityQueue<>();
    private long arrivals;

    public void add(Runnable task) {
        entries.add(new Entry(task, arrivals++));
    }

    public Runnable peek() {
        Entry head = entries.peek();
        return head == null ? null : head.task;
    }

    public Runnable poll() {
        Entry head = entries.poll();
        return head == null ? null : head.task;
    }

    public boolean remove(Object task) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().task.equals(task)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public int size() {
        return entries.size();
    }

    /**
     * The waiting tasks, in no particular order.
     */
    public List<Runnable> toList() {
        List<Runnable> tasks = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            tasks.add(entry.task);
        }
        return tasks;
    }

    private static final class Entry implements Comparable<Entry> {
        private final Runnable task;
        private final long arrival;

        private Entry(Runnable task, long arrival) {
            this.task = task;
            this.arrival = arrival;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compareTo(Entry other) {
            if (task instanceof Comparable && other.task instanceof Comparable && task.getClass() == other.task.getClass()) {
                int byPriority = ((Comparable<Object>) task).compareTo(other.task);
                if (byPriority != 0) {
                    return byPriority;
                }
            }
            return Long.compare(arrival, other.arrival);
        }
    }
}
