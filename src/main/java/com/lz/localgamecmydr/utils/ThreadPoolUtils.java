/*
 * Provides one shared ThreadPoolExecutor for background work. Callers submit Runnables or
 * FutureTasks and can cancel a FutureTask by interrupting it.
 */
package com.lz.localgamecmydr.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {


    private static int CORE_POOL_SIZE = 5;
    private static int MAX_POOL_SIZE = 100;
    /**
     * Passed with TimeUnit.SECONDS, so threads above the core five end after 10000 idle seconds.
     */
    private static int KEEP_ALIVE_TIME = 10000;
    /**
     * With 5 core threads and this 10-slot queue, the 6th to 15th concurrent tasks wait in the
     * queue. Tasks 16 onward start extra threads, up to 100 threads in total. Past 100 running and
     * 10 queued, the executor's default policy throws RejectedExecutionException.
     */
    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Numbers threads from 0 so they can be told apart in thread dumps.
            return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory);
    private ThreadPoolUtils(){
    }

    public static void execute(Runnable runnable){
        threadPool.execute(runnable);
    }

    public static void execute(FutureTask futureTask){
        threadPool.execute(futureTask);
    }

    public static void cancel(FutureTask futureTask){
        // true interrupts the task's thread if it is already running; a task not yet started never
        // runs.
        futureTask.cancel(true);
    }
}
