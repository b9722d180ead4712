package com.cydevex.woniuguanjia.utils;

/**
 * Callbacks for KeyQueue. Both methods run on the queue's worker thread.
 */
public interface IComplete {
    /**
     * 当队列中某一个任务在执行的时候
     *
     * @param syncData 当前这个任务
     * @param isLast   是否是这个队列中的最后一个任务
     */
    void run(SyncData syncData, boolean isLast);

    /**
     * 当这个任务队列已经执行完毕
     */
    void complete();
}
