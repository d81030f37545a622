/*
 * Contract for a runnable thumbnail task whose size, paths, quality and listeners can be changed
 * before it runs; ThumbnailExecutor casts queued tasks to it, and its default priority queue
 * orders them by compareTo.
 */
package com.sybetia.thumbnail;

public interface ThumbnailJob extends Runnable, Comparable<ThumbnailJob> {
	public void setWidth(int width);

	public int getWidth();

	public void setHeight(int height);

	public int getHeight();

	public String getSourcePath();

	public void setSourcePath(String sourcePath);

	public String getThumbPath();

	public void setThumbPath(String thumbPath);

	public boolean isKeepAspect();

	public void setKeepAspect(boolean keepAspect);

	public int getQuality();

	public void setQuality(int quality);

	public void addListener(ThumbnailListener listener);

	public void removeListener(ThumbnailListener listener);

	public void clearListeners();
}
