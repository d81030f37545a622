/*
 * Makes sure a thumbnail file exists at about the requested size and tells listeners, without
 * giving them an image. run() checks the stored file's dimensions in isThumbCurrent. If the check
 * fails, it rebuilds the file through createThumbnail and scaleAndSave and then flushes the new
 * image at once. It then calls publishResult. Failures are logged and reported through the
 * inherited notifyFailed.
 */
package com.sybetia.thumbnail;

import com.sybetia.image.ImageUtils;
import com.sybetia.util.FileUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;

public class ThumbnailCheckJob extends AbstractThumbnailJob implements ImageObserver {
	// INSTANCE VARS

	// scaling hint passed to the image loader
	private int scaleHint = (-1);

	// METHODS

	public ThumbnailCheckJob(String fullPath, String thumbPath) {
		super(fullPath, thumbPath);
		scaleHint = ImageUtils.getScaleHint();
	}

	public ThumbnailCheckJob(int width, int height, String fullPath, String thumbPath) {
		super(width, height, fullPath, thumbPath);
		scaleHint = ImageUtils.getScaleHint();
	}

	public ThumbnailCheckJob(int width, int height, String fullPath, String thumbPath, int quality, boolean keepAspect) {
		super(width, height, fullPath, thumbPath, quality, keepAspect);
		scaleHint = ImageUtils.getScaleHint();
	}

	public void run() {
		try {
			if (log.isDebugEnabled())
				log.debug("Processing thumb: " + getThumbPath());	
			if (!isThumbCurrent(getThumbPath(), getWidth(), getHeight(), scaleHint)) {
				if (log.isDebugEnabled())
					log.debug("Creating thumb: " + getThumbPath());	
				Image image = createThumbnail(getSourcePath(), getThumbPath(), getWidth(), getHeight(), scaleHint, isKeepAspect(), getQuality());
				// The scaled image is only needed on disk, so it is released here.
				image.flush();
				image = null;
			}
			// This runs whether or not the thumb was rebuilt; if the file was already current, the
			// event's source width and height are still -1.
			publishResult();
		}
		catch (Exception e) {
			log.error("Error creating thumbnail", e);
			notifyFailed(e);
		}
	}

	private boolean isThumbCurrent(String thumbPath, int width, int height, int scaleHint) throws Exception {
		if (!FileUtil.fileExists(thumbPath))
			return (false);

		// Only the stored file's dimensions are read here; this job does not keep a loaded image.
		Dimension dim = ImageUtils.getImageSize(thumbPath);
		int imageWidth = dim.width;
		int imageHeight = dim.height;
		// The file counts as current when either size matches: a 125x60 file passes a 125x125
		// request, while a 90x60 file fails it.
		if ((imageWidth != width) && (imageHeight != height)) {
			return (false);
		}
		else {
			return (true);
		}
	}

	private Image createThumbnail(String fullPath, String thumbPath, int width, int height, int scaleHint, boolean keepAspect, int quality) throws Exception {
		Image image = null;
		if (fullPath.toLowerCase().endsWith(".gif")) {
			try {
				image = ImageUtils.loadGifImage(fullPath);
			}
			catch (Exception e) {
				// problem loading gif image, fall back to the standard loader
				image = ImageUtils.loadImage(fullPath, scaleHint);
			}
		}
		else if (fullPath.toLowerCase().endsWith(".bmp")) {
			image = ImageUtils.loadBitmap(fullPath);
		}
		else {
			image = ImageUtils.loadImage(fullPath, scaleHint);
		}
		return (scaleAndSave(image, thumbPath, width, height, keepAspect, quality));
	}

	private Image scaleAndSave(Image image, String thumbPath, int width, int height, boolean keepAspect, int quality) throws Exception {
		imageWidth = image.getWidth(this);
		imageHeight = image.getHeight(this);

		// -1 from getWidth or getHeight means AWT does not yet know the size, so the image is not
		// scaled and an IOException is raised.
		if ((imageWidth != (-1)) && (imageHeight != (-1))) {
			String thumbDir = FileUtil.getParentPath(thumbPath);
			if (!FileUtil.fileExists(thumbDir)) {
				if (log.isDebugEnabled())
					log.debug("Creating path for thumbnail: " + thumbDir);
				FileUtil.makeDirectories(thumbDir);
			}
			if (log.isDebugEnabled())
				log.debug("Creating thumbnail: (" + width + "x" + height + ") " + thumbDir);

			BufferedImage bufferedImage = ImageUtils.scaleImage(image, imageWidth, imageHeight, width, height, keepAspect);
			ImageUtils.saveImage(thumbPath, bufferedImage, quality);
			image.flush();
			image = null;
			return (bufferedImage);
		}
		else {
			throw new IOException("Failed to load image");
		}
	}

	public boolean imageUpdate(Image image, int infoflags, int x, int y, int w, int h) {
		return (true);
	}

	private void publishResult() {
		// The constructor used here takes no image, so listeners get a SUCCESS status and getImage
		// returns null; the result is the file at thumbPath.
		ThumbnailEvent evt = new ThumbnailEvent(this, getSourcePath(), thumbPath, imageWidth, imageHeight, width, height);
		for (ThumbnailListener listener : listeners) {
			listener.onResult(evt);
		}
	}

	public int compareTo(ThumbnailJob o) {
		// Orders jobs by source path, the same order ImageThumbnailJob uses.
		return (sourcePath.compareTo(o.getSourcePath()));
	}
}
