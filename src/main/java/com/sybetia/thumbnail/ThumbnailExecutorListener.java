/*
 * Callbacks ThumbnailExecutor makes around each job it runs, and once after it terminates.
 */
package com.sybetia.thumbnail;

import java.util.EventListener;

public interface ThumbnailExecutorListener extends EventListener {
	public void beforeTask(ThumbnailExecutor executor, ThumbnailJob task);

	public void afterTask(ThumbnailExecutor executor, ThumbnailJob task);

	public void onTerminated(ThumbnailExecutor executor);
}
