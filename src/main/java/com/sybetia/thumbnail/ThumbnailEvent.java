/*
 * Carries the outcome of one thumbnail job to its listeners: the job, the source and thumbnail
 * paths, the measured source size, the requested size, and either a scaled image or the exception
 * that stopped the job. The constructor chosen fixes the status. The two without an exception give
 * SUCCESS, the one with an exception gives FAILURE, and no setter changes it afterwards. Fields a
 * constructor leaves out stay null, so getImage is null for image-less successes and for failures,
 * and getException is null for successes.
 */
package com.sybetia.thumbnail;

import java.awt.Image;

public class ThumbnailEvent {
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;

	// INSTANCE VARS
	private ThumbnailJob task;
	private Image image;
	private String sourcePath;
	private String thumbPath;
	/**
	 * -1 when the job reported before measuring the source, for example after reusing an existing
	 * thumb.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * The size asked of the job, which may differ from the scaled result when the aspect ratio was
	 * kept.
	 */
	private int requestedWidth;
	private int requestedHeight;
	/**
	 * Every constructor overwrites this -1, so getStatus returns only SUCCESS or FAILURE.
	 */
	private int status = (-1);
	private Exception exception;

	// METHODS

	public ThumbnailEvent(ThumbnailJob task, String sourcePath, String thumbPath, int imageWidth, int imageHeight, int requestedWidth, int requestedHeight) {
		status = SUCCESS;
		this.task = task;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.requestedWidth = requestedWidth;
		this.requestedHeight = requestedHeight;
	}

	public ThumbnailEvent(ThumbnailJob task, Image image, String sourcePath, String thumbPath, int imageWidth, int imageHeight, int requestedWidth, int requestedHeight) {
		status = SUCCESS;
		this.task = task;
		this.image = image;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.requestedWidth = requestedWidth;
		this.requestedHeight = requestedHeight;
	}

	public ThumbnailEvent(ThumbnailJob task, String sourcePath, String thumbPath, int imageWidth, int imageHeight, int requestedWidth, int requestedHeight, Exception exception) {
		status = FAILURE;
		this.task = task;
		this.sourcePath = sourcePath;
		this.thumbPath = thumbPath;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.requestedWidth = requestedWidth;
		this.requestedHeight = requestedHeight;
		this.exception = exception;
	}

	public ThumbnailJob getTask() {
		return task;
	}

	public void setTask(ThumbnailJob task) {
		this.task = task;
	}

	public Image getImage() {
		return (image);
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return (imageHeight);
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getRequestedWidth() {
		return (requestedWidth);
	}

	public void setRequestedWidth(int requestedWidth) {
		this.requestedWidth = requestedWidth;
	}

	public int getRequestedHeight() {
		return (requestedHeight);
	}

	public void setRequestedHeight(int requestedHeight) {
		this.requestedHeight = requestedHeight;
	}

	public Exception getException() {
		return (exception);
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public int getStatus() {
		return (status);
	}
}
