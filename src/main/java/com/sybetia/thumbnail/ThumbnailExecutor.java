package com.sybetia.thumbnail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool for thumbnail jobs. Every task given to it must be a ThumbnailJob, or the listener
 * casts throw ClassCastException.
 */
public class ThumbnailExecutor extends ThreadPoolExecutor {
	// INSTANCE VARS
	private List<ThumbnailExecutorListener> listeners = new ArrayList<ThumbnailExecutorListener>();
	private boolean countTasks = false; // self-terminate when no tasks left
	private final ReentrantLock countLock = new ReentrantLock();
	private AtomicInteger pendingCount = new AtomicInteger(0);
	private long idleTimeout = 0l; // delay before self terminating
	private DelayedShutdown shutdownTask;

	// METHODS

	public ThumbnailExecutor(int corePoolSize, int maxPoolSize) {
		// The default queue orders jobs by compareTo, that is by source path, not by submission
		// order. Because this queue is unbounded, no more than corePoolSize threads are started.
		super(corePoolSize, maxPoolSize, 5, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
	}

	/**
	 * Create a thumbnail executor with the specified parameters
	 * @param corePoolSize The core number of threads to run
	 * @param maxPoolSize The maximum number of threads to run
	 * @param countTasks True to self-terminate when task count is zero
	 * @param idleTimeout Amount of time to wait when last task queued to terminate, use zero to immediately terminate
	 */
	public ThumbnailExecutor(int corePoolSize, int maxPoolSize, boolean countTasks, long idleTimeout) {
		super(corePoolSize, maxPoolSize, 5, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
		this.countTasks = countTasks;
		this.idleTimeout = idleTimeout;
	}

	public ThumbnailExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> queue) {
		super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, queue);
	}

	/**
	 * Create a thumbnail executor with a supplied task queue
	 * @param corePoolSize The core number of threads to run
	 * @param maxPoolSize The maximum number of threads to run
	 * @param countTasks True to self-terminate when task count is zero
	 * @param idleTimeout Amount of time to wait when last task queued to terminate, use zero to immediately terminate
	 * @param queue The job queue
	 */
	public ThumbnailExecutor(int corePoolSize, int maxPoolSize, boolean countTasks, long idleTimeout, BlockingQueue<Runnable> queue) {
		super(corePoolSize, maxPoolSize, 5, TimeUnit.SECONDS, queue);
		this.countTasks = countTasks;
		this.idleTimeout = idleTimeout;
	}

	public void cancelTasksFor(String sourcePath) {
		BlockingQueue<Runnable> queue = getQueue();
		// Assumes the queue holds only ThumbnailJobs. Only jobs still waiting are affected;
		// running ones finish normally.
		for (ThumbnailJob task : (BlockingQueue<ThumbnailJob>) ((BlockingQueue) queue)) {
			if (task.getSourcePath().equals(sourcePath)) {
				if (queue.remove(task))
					taskFinished(task);
				// Clearing listeners means a job that a worker took before the removal still sends
				// no events.
				task.clearListeners();
			}
		}
	}

	public void cancelTasksWithPrefix(String prefix) {
		BlockingQueue<Runnable> queue = getQueue();
		for (ThumbnailJob task : (BlockingQueue<ThumbnailJob>) ((BlockingQueue) queue)) {
			if (task.getSourcePath().startsWith(prefix)) {
				if (queue.remove(task))
					taskFinished(task);
				task.clearListeners();
			}
		}
	}

	/**
	 * Update the image size for all queued thumbnail jobs.
	 */
	public void setQueuedDimensions(int width, int height) {
		BlockingQueue<Runnable> queue = getQueue();
		// Only queued jobs get the new size. Ordering is unaffected, since it depends on the
		// source path alone.
		for (ThumbnailJob task : (BlockingQueue<ThumbnailJob>) ((BlockingQueue) queue)) {
			task.setWidth(width);
			task.setHeight(height);
		}
	}

	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		fireBeforeTask((ThumbnailJob) r);
	}

	public void execute(Runnable command) {
		// The task is counted before it is handed over, so a fast task cannot finish and drop the
		// count to zero before it was counted.
		taskSubmitted(command);
		try {
			super.execute(command);
		} catch (RejectedExecutionException e) {
			// A rejected task never runs, so it is no longer counted.
			taskFinished(command);
			throw e;
		}
	}

	protected void afterExecute(Runnable r, Throwable t) {
		// afterTask listeners run before the count drops, so they may still queue follow-up work.
		fireAfterTask((ThumbnailJob) r);
		taskFinished(r);
		super.afterExecute(r, t);
	}

	public void addListener(ThumbnailExecutorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ThumbnailExecutorListener listener) {
		listeners.remove(listener);
	}

	protected void terminated() {
		super.terminated();
		fireTerminated();
	}

	protected void fireBeforeTask(ThumbnailJob task) {
		for (ThumbnailExecutorListener listener : listeners) {
			listener.beforeTask(this, task);
		}
	}

	protected void fireAfterTask(ThumbnailJob task) {
		for (ThumbnailExecutorListener listener : listeners) {
			listener.afterTask(this, task);
		}
	}

	protected void fireTerminated() {
		for (ThumbnailExecutorListener listener : listeners) {
			listener.onTerminated(this);
		}
	}

	private void taskSubmitted(Runnable r) {
		if (!countTasks)
			return;

		countLock.lock();
		try {
			pendingCount.incrementAndGet();
		} finally {
			countLock.unlock();
		}
	}

	private void taskFinished(Runnable r) {
		if (!countTasks)
			return;

		countLock.lock();
		try {
			// when the last task finishes, shut down either immediately or,
			// with an idle timeout, after the timeout if no task was submitted
			// in the meantime
			pendingCount.decrementAndGet();
			if (pendingCount.get() == 0) {
				if (idleTimeout > 0l) {
					// While a delayed shutdown is waiting, another drop to zero does not start a
					// second one.
					if (shutdownTask == null) {
						shutdownTask = new DelayedShutdown();
						new Thread(shutdownTask).start();
					}
				}
				else {
					// With a zero timeout the pool shuts down as soon as the last counted task
					// ends, and later execute calls are rejected.
					shutdown();
				}
			}
		} finally {
			countLock.unlock();
		}
	}

	class DelayedShutdown implements Runnable {
		@Override
		public void run() {
			try {
				// An interrupt only cuts the wait short; the pending check still runs.
				Thread.sleep(idleTimeout);
			}
			catch (Throwable e) {
				// intentionally ignored
			}
			// Checks and clears under the lock taskFinished holds, so a drop to zero cannot fall
			// between the check and the clearing and find no timer to start.
			countLock.lock();
			try {
				// Shuts down only if no task arrived during the wait. Otherwise the next drop to
				// zero starts a new timer.
				if (pendingCount.get() == 0)
					shutdown();
			}
			finally {
				shutdownTask = null;
				countLock.unlock();
			}
		}
	}
}
