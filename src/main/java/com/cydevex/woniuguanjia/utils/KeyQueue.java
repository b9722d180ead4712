/*
 * Feeds a list of SyncData items one at a time to an IComplete callback on a single background
 * thread. Each next step waits until the caller calls next(). The item list, lock and condition
 * are static, so they are shared by every instance and survive onDestroy. Typical order: create or
 * setIComplete, enqueue the items, start(), then call next() after each item has been handled. The
 * worker takes the first item, calls run(item, isLast) and waits on the condition. When the list
 * is empty or the worker is stopped, it calls complete().
 */
package com.cydevex.woniuguanjia.utils;

import jake.yang.core.library.utils.log.CoreLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KeyQueue {
    private IComplete complete;
    private static final List<SyncData> sList = new ArrayList<>();
    private static ReentrantLock lock = new ReentrantLock();
    private static Condition condition = lock.newCondition();
    /**
     * A single thread, so a newly started MyRunnable runs only after the previous one returns.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private MyRunnable mMyRunnable;
    private static KeyQueue sKeyQueue;

    private KeyQueue() {

    }

    private KeyQueue(IComplete complete) {
        this.complete = complete;
    }

    /**
     * Affects only the next start(); a running MyRunnable keeps the callback it was built with.
     */
    public KeyQueue setIComplete(IComplete iComplete) {
        complete = iComplete;
        return sKeyQueue;
    }

    /**
     * The callback is used only when the instance is first built; later calls ignore it.
     */
    public static KeyQueue create(IComplete iComplete) {
        if (sKeyQueue == null) {
            synchronized (KeyQueue.class) {
                if (sKeyQueue == null) {
                    sKeyQueue = new KeyQueue(iComplete);
                }
            }
        }
        return sKeyQueue;
    }

    public static KeyQueue create() {
        if (sKeyQueue == null) {
            synchronized (KeyQueue.class) {
                if (sKeyQueue == null) {
                    sKeyQueue = new KeyQueue();
                }
            }
        }
        return sKeyQueue;
    }

    /**
     * Stops any earlier worker before queueing a new one. Because the executor has one thread, the
     * old worker finishes and fires its complete() first.
     */
    public void start() {
        if (executor != null) {
            if (mMyRunnable != null) {
                mMyRunnable.stop();
            }
            mMyRunnable = new MyRunnable(complete);
            executor.execute(mMyRunnable);
        }
    }


    /**
     * Replaces the whole list under the lock, dropping items a running worker has not yet taken.
     */
    public KeyQueue enqueue(List<SyncData> list) {
        lock.lock();
        try {
            sList.clear();
            sList.addAll(list);
        } finally {
            lock.unlock();
        }
        return sKeyQueue;
    }

    /**
     * Wakes the worker for the next item; with an empty list, it makes the worker stop.
     */
    public KeyQueue next() {
        if (mMyRunnable != null)
            mMyRunnable.update();
        return sKeyQueue;
    }

    public void stop() {
        if (mMyRunnable != null)
            mMyRunnable.stop();
    }

    /**
     * Ends the worker without a complete() callback and clears the singleton, so the next create()
     * builds a fresh instance and executor.
     */
    public void onDestroy() {
        if (mMyRunnable != null)
            mMyRunnable.destroy();
        sList.clear();
        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
        }
        complete = null;
        sKeyQueue = null;
    }

    private static class MyRunnable implements Runnable {
        private volatile IComplete mComplete;

        private volatile boolean mIsStop;

        /**
         * Reset before each run() call, so a next() made inside run() on this thread still counts
         * and skips the wait.
         */
        private boolean mSignalled;

        MyRunnable(IComplete complete) {
            mComplete = complete;
        }

        @Override
        public void run() {
            // Example with items A, B, C: run(A,false) then wait; next() → run(B,false) then wait;
            // next() → run(C,true). The list is now empty, so the loop stops and complete() fires.
            while (!mIsStop) {
                try {
                    lock.lock();
                    if (sList.size() > 0) {
                        SyncData syncData = sList.remove(0);
                        mSignalled = false;
                        if (mComplete != null) {
                            CoreLogger.e("qqqqqqqqqqqqqqqqqqqqq=" + sList.size());
                            mComplete.run(syncData, sList.size() == 0);
                        }
                        if (sList.size() != 0) {
                            // The loop re-checks the flags to ignore spurious wakeups; await
                            // releases the lock so update can acquire it.
                            while (!mSignalled && !mIsStop) {
                                condition.await();
                            }
                        } else {
                            mIsStop = true;
                        }
                    } else {
                        mIsStop = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
            }
            // Reads the callback once, because destroy can null it from another thread; after
            // destroy, complete() is skipped.
            IComplete complete = mComplete;
            if (complete != null) {
                complete.complete();
            }
        }

        void destroy() {
            lock.lock();
            try {
                mIsStop = true;
                mComplete = null;
                condition.signal();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Signals so a waiting worker wakes, sees the flag and leaves; complete() is still called.
         */
        void stop() {
            mIsStop = true;
            if (condition != null) {
                lock.lock();
                condition.signal();
                lock.unlock();
            }
        }

        void update() {
            if (condition != null) {
                // Marks stop in advance when no items remain, so the woken worker exits instead of
                // waiting again.
                if (sList.size() <= 0) {
                    mIsStop = true;
                }
                lock.lock();
                mSignalled = true;
                condition.signal();
                lock.unlock();
            }
        }

    }
}
