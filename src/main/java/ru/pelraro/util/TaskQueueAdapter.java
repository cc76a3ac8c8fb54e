/*
 * Implements BlockingQueue for a pool by guarding every TaskQueue call with one ReentrantLock and
 * one condition. offer adds a task and signals. take and the timed poll wait on the condition
 * while the queue is empty. The other methods lock only around a single read or removal. The queue
 * is never full, so put and the timed offer never block, and the iterator walks a copy of the
 * waiting tasks.
 */
package ru.pelraro.util;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.utils.datastructures.TaskQueue;

/**
 * A pool's work queue over its own {@link TaskQueue}: unbounded, it hands the pool's threads the
 * waiting tasks in the task queue's order and makes them wait while there is none.
 */
public class TaskQueueAdapter extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {

    private final TaskQueue tasks;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled once per added task; a woken waiter rechecks the size, since another thread may
     * have taken the task first.
     */
    private final Condition notEmpty = lock.newCondition();

    public TaskQueueAdapter(TaskQueue tasks) {
        this.tasks = tasks;
    }

    @Override
    public boolean offer(Runnable task) {
        // BlockingQueue forbids null elements, so a null task is refused before the lock is taken.
        if (task == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            tasks.add(task);
            // One added task needs only one waiting thread, so a single signal is enough.
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(Runnable task) {
        // The queue has no bound, so put adds at once.
        offer(task);
    }

    @Override
    public boolean offer(Runnable task, long timeout, TimeUnit unit) {
        // The timeout is not used, because an unbounded queue never has to wait for space.
        return offer(task);
    }

    @Override
    public Runnable poll() {
        lock.lock();
        try {
            return tasks.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable take() throws InterruptedException {
        // lockInterruptibly lets an interrupted pool thread leave even while it waits for the
        // lock, and await also throws InterruptedException.
        lock.lockInterruptibly();
        try {
            while (tasks.size() == 0) {
                notEmpty.await();
            }
            return tasks.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (tasks.size() == 0) {
                if (nanos <= 0) {
                    return null;
                }
                // awaitNanos returns the time left, so repeated wakeups keep to the overall limit.
                // For example, a 100 ms wait woken after 30 ms with nothing to take waits about 70
                // ms more.
                nanos = notEmpty.awaitNanos(nanos);
            }
            return tasks.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable peek() {
        lock.lock();
        try {
            return tasks.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object task) {
        lock.lock();
        try {
            return tasks.remove(task);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return tasks.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        // Integer.MAX_VALUE is the BlockingQueue convention for an unbounded queue.
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(Collection<? super Runnable> target) {
        return drainTo(target, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super Runnable> target, int maxElements) {
        lock.lock();
        try {
            int moved = 0;
            // Stops at maxElements or at an empty queue, whichever comes first. For example, with
            // 5 tasks waiting and a maximum of 3, it moves 3 tasks and returns 3.
            while (moved < maxElements && tasks.size() > 0) {
                target.add(tasks.poll());
                moved++;
            }
            return moved;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The tasks waiting now; removing through it removes from the queue.
     */
    @Override
    public Iterator<Runnable> iterator() {
        lock.lock();
        try {
            // The copy is taken under the lock, so later adds and polls don't show in the
            // iteration and never disturb it.
            final Iterator<Runnable> snapshot = tasks.toList().iterator();
            return new Iterator<Runnable>() {
                private Runnable last;

                @Override
                public boolean hasNext() {
                    return snapshot.hasNext();
                }

                @Override
                public Runnable next() {
                    last = snapshot.next();
                    return last;
                }

                @Override
                public void remove() {
                    // Goes through the adapter's remove, so the lock is taken and the last
                    // returned task leaves the live queue.
                    TaskQueueAdapter.this.remove(last);
                }
            };
        } finally {
            lock.unlock();
        }
    }
}
