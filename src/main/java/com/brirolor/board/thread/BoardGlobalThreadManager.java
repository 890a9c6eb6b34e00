/*
 * Provides one process-wide pool of 16 threads that callers reach through getInstance and feed
 * with addRun. The holder class builds the pool only when getInstance is first called, and class
 * loading keeps that creation thread-safe.
 */
package com.brirolor.board.thread;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoardGlobalThreadManager {

    private ExecutorService mThreadPool;
    private static final int THREAD_COUNT = 16;


    public static BoardGlobalThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final BoardGlobalThreadManager INSTANCE = new BoardGlobalThreadManager();
    }

    private BoardGlobalThreadManager() {
        initPool();
    }

    private void initPool() {

        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("GlobalThreadManager--pool").build();


        // Core and maximum sizes are both 16, so the 4000 ms keep-alive does not retire core
        // threads. Up to 1024 (16 × 64) tasks can wait in the queue. Once all threads are busy and
        // the queue is full, AbortPolicy makes execute, and so addRun, throw
        // RejectedExecutionException.
        mThreadPool = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 4000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(THREAD_COUNT * 64),
                namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }


    public void addRun(Runnable r) {
        mThreadPool.execute(r);
    }

}
