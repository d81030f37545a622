/*
 * Holds the settings and listener list shared by thumbnail jobs, and turns a job's outcome into a
 * ThumbnailEvent for every registered listener. Subclasses do the work in run(), set imageWidth
 * and imageHeight once they have measured the source, then call notifyDone with the image or
 * notifyFailed with the exception. Both notify methods read the fields when called, so setters
 * used before run() shape both the work and the reported event. Listeners are called in
 * registration order on the thread that runs the job.
 */
package com.sybetia.thumbnail;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractThumbnailJob implements ThumbnailJob {
	protected Logger log = Logger.getLogger(getClass());
	protected List<ThumbnailListener> listeners = new ArrayList<ThumbnailListener>();
	protected int width = 125;
	protected int height = 125;
	/**
	 * -1 means the source has not been measured; it stays -1 in events when a job reports without
	 * scaling a source.
	 */
	protected int imageWidth = -1;
	protected int imageHeight = -1;
	protected boolean keepAspect = true;
	protected int quality = 75;
	protected String sourcePath;
	protected String thumbPath;

	/**
	 * Keeps the defaults of 125x125, quality 75 and a preserved aspect ratio.
	 */
	public AbstractThumbnailJob(String sourcePath, String thumbPath) {
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
	}

	public AbstractThumbnailJob(int width, int height, String sourcePath, String thumbPath) {
		this.width = width;
		this.height = height;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
	}

	public AbstractThumbnailJob(int width, int height, String sourcePath, String thumbPath, int quality, boolean keepAspect) {
		this.width = width;
		this.height = height;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
		this.quality = quality;
		this.keepAspect = keepAspect;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String path) {
		this.sourcePath = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public boolean isKeepAspect() {
		return keepAspect;
	}

	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void addListener(ThumbnailListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ThumbnailListener listener) {
		listeners.remove(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * One SUCCESS event goes to every listener; a listener must not add or remove listeners inside
	 * onResult, because the loop walks the list while it is changing.
	 */
	protected void notifyDone(Image image) {
		ThumbnailEvent evt = new ThumbnailEvent(this, image, sourcePath, thumbPath, imageWidth, imageHeight, width, height);
		for (ThumbnailListener listener : listeners) {
			listener.onResult(evt);
		}
	}

	protected void notifyFailed(Exception e) {
		ThumbnailEvent evt = new ThumbnailEvent(this, sourcePath, thumbPath, imageWidth, imageHeight, width, height, e);
		for (ThumbnailListener listener : listeners) {
			listener.onResult(evt);
		}
	}

	public Logger getLogger() {
		return log;
	}

	/**
	 * Returns the live list, so changes made through it change who is notified.
	 */
	public List<ThumbnailListener> getListeners() {
		return listeners;
	}
}
