/*
 * Produces a thumbnail for one source image and hands the image to listeners. It reuses a stored
 * thumbnail when its size is close enough; otherwise it loads the source with a loader chosen by
 * extension, scales it, saves it and returns the scaled copy. run() tries loadExistingThumb, falls
 * back to createThumbnail and scaleAndSave, then calls notifyDone. Any exception is logged and
 * reported through notifyFailed instead.
 */
package com.sybetia.thumbnail;

import com.sybetia.image.ImageUtils;
import com.sybetia.util.FileUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;

public class ImageThumbnailJob extends AbstractThumbnailJob implements ImageObserver {
	// INSTANCE VARS

	// scaling hint passed to the image loader
	private int scaleHint = (-1);

	// METHODS

	public ImageThumbnailJob(String fullPath, String thumbPath) {
		super(fullPath, thumbPath);
		scaleHint = ImageUtils.getScaleHint();
	}

	public ImageThumbnailJob(int width, int height, String fullPath, String thumbPath) {
		super(width, height, fullPath, thumbPath);
		scaleHint = ImageUtils.getScaleHint();
	}

	public ImageThumbnailJob(int width, int height, String fullPath, String thumbPath, int quality, boolean keepAspect) {
		super(width, height, fullPath, thumbPath, quality, keepAspect);
		scaleHint = ImageUtils.getScaleHint();
	}

	public void run() {
		try {
			Image image = loadExistingThumb(getThumbPath(), getWidth(), getHeight(), scaleHint);
			if (image == null) {
				// the existing thumb does not match, create a new one
				image = createThumbnail(getSourcePath(), getThumbPath(), getWidth(), getHeight(), scaleHint, isKeepAspect(), getQuality());
			}
			// When the stored thumb was reused, scaleAndSave never ran, so the event reports -1
			// for the source width and height.
			notifyDone(image);
		}
		catch (Exception e) {
			log.error("Error creating thumbnail", e);
			notifyFailed(e);
		}
	}

	private Image loadExistingThumb(String thumbPath, int width, int height, int scaleHint) throws Exception {
		if (!FileUtil.fileExists(thumbPath))
			return (null);

		Image image = ImageUtils.loadImage(thumbPath, scaleHint);
		int imageWidth = image.getWidth(this);
		int imageHeight = image.getHeight(this);
		// The stored thumb is rejected only when both sizes differ: for a 125x125 request, a
		// 125x94 file is reused, but a 100x80 file is flushed and rebuilt.
		if ((imageWidth != width) && (imageHeight != height)) {
			image.flush();
			image = null;
			return (image);
		}
		else {
			return (image);
		}
	}

	private Image createThumbnail(String fullPath, String thumbPath, int width, int height, int scaleHint, boolean keepAspect, int quality) throws Exception {
		Image image = null;
		// The check is case-insensitive, so "Photo.GIF" takes the gif loader.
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
		// AWT returns -1 while a size is still unknown; the branch below turns that into an
		// IOException rather than scaling an unmeasured image.
		imageWidth = image.getWidth(this);
		imageHeight = image.getHeight(this);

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
			// The loaded source is released; the caller gets the scaled copy, which is the image
			// written to thumbPath.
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

	public int compareTo(ThumbnailJob o) {
		// Orders jobs by source path, so a priority queue hands out "a/2.jpg" before "b/1.jpg".
		return (getSourcePath().compareTo(o.getSourcePath()));
	}
}
