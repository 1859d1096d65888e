package com.netease.ntunisdk.evonet;

import com.netease.ntunisdk.evonet.base.Logger;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每个队列（PAY、UniSDK、LOG）拥有独立的线程池和有界任务队列：
 * - PAY：2-4个线程，队列容量128
 * - UniSDK：3-5个线程，队列容量256
 * - LOG：1-2个线程，队列容量512
 */
public class CommonNetTask {
    
    private static final String TAG = "UniSDK_NetTask";
    
    // Key: queue_name, Value: NetTask instance
    private static final Map<String, CommonNetTask> INSTANCES = new ConcurrentHashMap<>(3);
    
    /**
     * Guards creation so that each queue name gets at most one instance.
     */
    private static final Object LOCK = new Object();
    
    // Queue name
    private final String queueName;
    
    // ExecutorService for this queue
    private volatile ExecutorService executorService;
    
    // Lock for shutdown operation
    private final Object executorLock = new Object();
    
    // 有界任务队列，容量按队列类型设置
    private final LinkedBlockingQueue<Runnable> taskQueue;
    
    /**
     * Private constructor
     *
     * @param queueName Queue name
     */
    private CommonNetTask(String queueName) {
        this.queueName = queueName;
        
        // taskQueue must be assigned before createExecutorService, which hands this field to the
        // pool. ThreadPoolExecutor throws NullPointerException for a null work queue.
        int capacity = getQueueCapacity(queueName);
        this.taskQueue = new LinkedBlockingQueue<>(capacity);
        
        this.executorService = createExecutorService(queueName);
    }
    
    /**
     * Get or create NetTask instance for the specified queue
     * 
     * @param queueName Queue name (PAY, UniSDK, LOG); invalid names fall back to UniSDK
     * @return NetTask instance for the queue
     */
    public static CommonNetTask getInstance(String queueName) {
        // Any name that fails the check shares the UniSDK instance instead of creating a new one.
        if (!CommonNetQueue.isValidQueueName(queueName)) {
            Logger.i("Invalid queue name: " + queueName + ". Must be one of: PAY, UniSDK, LOG");
            queueName = "UniSDK";
            Logger.i("Use default queue: UniSDK");
        }
        
        // Double-checked: the lock-free get serves the common path, and the second get under LOCK
        // stops two threads from both creating an instance.
        CommonNetTask instance = INSTANCES.get(queueName);
        if (instance == null) {
            synchronized (LOCK) {
                instance = INSTANCES.get(queueName);
                if (instance == null) {
                    instance = new CommonNetTask(queueName);
                    INSTANCES.put(queueName, instance);
                }
            }
        }
        return instance;
    }
    
    /**
     * Get default NetTask instance (UniSDK queue)
     * 
     * @return Default NetTask instance
     */
    public static CommonNetTask getInstance() {
        return getInstance("UniSDK");
    }
    
    /**
     * 根据队列类型获取合适的容量
     * 
     * @param queueName 队列名称
     * @return BlockingQueue容量
     */
    private static int getQueueCapacity(String queueName) {
        if ("PAY".equals(queueName)) {
            return 128;
        } else if ("LOG".equals(queueName)) {
            return 512;
        } else {
            return 256;
        }
    }
    
    /**
     * 为不同请求类型配置不同的线程池大小
     * - 支付请求（PAY）：2-4个线程
     * - 普通请求（UniSDK）：3-5个线程
     * - 日志请求（LOG）：1-2个线程
     * 
     * @param queueName Queue name
     * @return Configured ExecutorService
     */
    private ExecutorService createExecutorService(String queueName) {
        int corePoolSize;
        int maximumPoolSize;
        long keepAliveTime = 60L; // 60 seconds
        
        if ("PAY".equals(queueName)) {
            corePoolSize = 2;
            maximumPoolSize = 4;
        } else if ("LOG".equals(queueName)) {
            corePoolSize = 1;
            maximumPoolSize = 2;
        } else {
            corePoolSize = 3;
            maximumPoolSize = 5;
        }
        
        // With a bounded queue, the pool starts only core threads until the queue is full, then
        // grows to the maximum. For PAY that is 2 running, 128 queued, then 2 more threads. The
        // 133rd concurrent task runs on the caller's thread. Core threads never time out here, so
        // the 60 s keep-alive applies only to the extra threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                corePoolSize,           // Core pool size
                maximumPoolSize,        // Maximum pool size
                keepAliveTime,          // Idle thread timeout
                TimeUnit.SECONDS,       // Time unit
                taskQueue,              // Bounded work queue
                new NetTaskThreadFactory(queueName),              // Thread factory
                new ThreadPoolExecutor.CallerRunsPolicy() {       // Rejection policy: caller runs (backpressure)
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        if (e.isShutdown()) {
                            throw new RejectedExecutionException("ExecutorService is shut down for " + queueName);
                        }
                        super.rejectedExecution(r, e);
                    }
                }
        );
        
        return executor;
    }
    
    /**
     * Submit a task to the queue
     * 
     * @param task Task to execute
     * @return true if task was submitted successfully, false otherwise
     */
    public boolean execute(Runnable task) {
        if (task == null) {
            Logger.w(TAG, "task is null");
            return false;
        }
        
        // 线程池已关闭时不再接收任务
        if (!isAvailable()) {
            Logger.e(TAG, "ExecutorService is not available for " + queueName);
            return false;
        }
        
        try {
            // When the pool and queue are saturated, this runs the task on the calling thread and
            // returns only after it finishes.
            executorService.execute(task);
            Logger.d(TAG, String.format(Locale.ROOT, "Task submitted to %s, queue_size=%d", 
                    queueName, taskQueue.size()));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "Execute task failed for " + queueName + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Check if a NetTask instance exists for the queue
     * 
     * @param queueName Queue name to check
     * @return true if instance exists, false otherwise
     */
    public static boolean hasInstance(String queueName) {
        return INSTANCES.containsKey(queueName);
    }
    
    /**
     * 检查ExecutorService是否可用
     * 
     * @return true if ExecutorService is available, false otherwise
     */
    public boolean isAvailable() {
        return executorService != null && !executorService.isShutdown() && !executorService.isTerminated();
    }
    
    /**
     * Get the number of tasks in the queue
     * 
     * @return Number of pending tasks
     */
    public int getQueueSize() {
        return taskQueue != null ? taskQueue.size() : 0;
    }
    
    /**
     * Check if the queue is empty
     * 
     * @return true if queue is empty, false otherwise
     */
    public boolean isQueueEmpty() {
        return taskQueue == null || taskQueue.isEmpty();
    }
    
    /**
     * Get iterator for the task queue
     * 
     * @return Iterator of tasks, or null if queue is not available
     */
    public synchronized Iterator<Runnable> getQueueIterator() {
        // Synchronizes on this instance, not on the queue. The LinkedBlockingQueue iterator is
        // weakly consistent and may miss concurrent changes.
        return taskQueue != null ? taskQueue.iterator() : null;
    }
    
    /**
     * Clear all tasks from the queue
     */
    public void clearQueue() {
        if (taskQueue != null) {
            int size = taskQueue.size();
            // Removed tasks never run. Tasks already running are not affected.
            taskQueue.clear();
            Logger.i(TAG, String.format("Cleared %d tasks from %s", size, queueName));
        }
    }
    
    /**
     * 获取队列剩余容量
     * 
     * @return 队列剩余容量
     */
    public int getRemainingCapacity() {
        return taskQueue.remainingCapacity();
    }
    
    /**
     * 检查线程池是否已关闭
     * 
     * @return true表示已关闭，false表示正常运行
     */
    public boolean isShutdown() {
        return executorService != null && executorService.isShutdown();
    }
    
    /**
     * 关闭ExecutorService（强制关闭，立即停止所有任务）
     */
    public void shutdown() {
        // shutdownNow interrupts running tasks and drains the queue. The list of unstarted tasks
        // it returns is discarded, so those tasks are lost.
        synchronized (executorLock) {
            if (executorService != null) {
                try {
                    // 强制关闭，立即停止所有任务（不等待队列中的任务完成）
                    executorService.shutdownNow();
                    Logger.i(TAG, String.format("ExecutorService shutdown for %s", queueName));
                } catch (Exception e) {
                    Logger.e(TAG, "Shutdown ExecutorService failed for " + queueName + ": " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * 优雅关闭ExecutorService（等待队列中的任务完成后再关闭）
     * 
     * 此方法会：
     * 1. 停止接收新任务
     * 2. 等待队列中的任务完成（最多waitTimeoutMs毫秒）
     * 3. 如果超时仍未完成，强制关闭
     * 
     * @param waitTimeoutMs 等待任务完成的最大时间（毫秒）
     * @return true表示成功关闭，false表示超时后强制关闭
     */
    public boolean shutdownGracefully(long waitTimeoutMs) {
        // executorLock is held while awaiting, so shutdown() on another thread blocks for up to
        // waitTimeoutMs.
        synchronized (executorLock) {
            if (executorService == null) {
                return true;
            }
            
            try {
                // 第一步：停止接收新任务
                executorService.shutdown();
                
                // 第二步：等待队列中的任务完成
                boolean terminated = executorService.awaitTermination(waitTimeoutMs, TimeUnit.MILLISECONDS);
                
                if (!terminated) {
                    // 超时，强制关闭
                    Logger.w(TAG, "Timeout waiting for tasks to complete, force shutdown " + queueName);
                    executorService.shutdownNow();
                }
                
                Logger.i(TAG, String.format("ExecutorService gracefully shutdown for %s", queueName));
                // Returns false whenever the wait timed out, even though shutdownNow was then
                // issued.
                return terminated;
                
            } catch (InterruptedException e) {
                Logger.e(TAG, "Shutdown interrupted for " + queueName + ": " + e.getMessage());
                executorService.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so callers can still
                // see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
    
    /**
     * 重启ExecutorService
     */
    public void restart() {
        synchronized (executorLock) {
            shutdown();
            
            // 使用相同的创建逻辑重新创建ExecutorService
            executorService = createExecutorService(queueName);
            Logger.i(TAG, String.format("ExecutorService restarted for %s", queueName));
        }
    }
    
    /**
     * Get current queue status
     * 
     * @return Status string with queue information
     */
    public String getStatus() {
        if (executorService instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) executorService;
            return String.format(Locale.ROOT, 
                    "NetTask[%s]: active=%d, queued=%d, completed=%d, total=%d",
                    queueName,
                    tpe.getActiveCount(),
                    tpe.getQueue().size(),
                    tpe.getCompletedTaskCount(),
                    tpe.getTaskCount());
        }
        return String.format("NetTask[%s]: unavailable", queueName);
    }
    
    @Override
    public String toString() {
        return "CommonNetTask{" +
                "queueName='" + queueName + '\'' +
                ", queueSize=" + getQueueSize() +
                ", remainingCapacity=" + getRemainingCapacity() +
                ", isShutdown=" + isShutdown() +
                '}';
    }
    
    /**
     * Custom thread factory for NetTask threads (non-daemon, normal priority)
     */
    private static class NetTaskThreadFactory implements ThreadFactory {
        /**
         * Numbering starts at 1 per factory. After restart, names such as "NetTask-PAY-1" appear
         * again.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        
        NetTaskThreadFactory(String queueName) {
            this.namePrefix = "NetTask-" + queueName + "-";
        }
        
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            // Non-daemon threads keep the process alive. Core threads stay until the pool is shut
            // down.
            thread.setDaemon(false);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
    
    /**
     * Custom thread factory for NetTask threads
     */
    private static class NetThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        
        NetThreadFactory(String queueName) {
            this.namePrefix = "UniSDK-NetTask-" + queueName + "-";
        }
        
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            
            // 强制设置线程属性
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            
            return thread;
        }
    }
}
