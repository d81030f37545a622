package com.sybetia.image;

import com.sybetia.util.FileUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Loads, measures, scales and saves images through javax.imageio.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * The java.awt.Image SCALE_ hint used when scaling.
	 */
	public static int getScaleHint() {
		return Image.SCALE_SMOOTH;
	}

	/**
	 * Loads the image at path with any reader that knows its format. The image is decoded whole,
	 * so the scale hint does not change how it loads.
	 */
	public static Image loadImage(String path, int scaleHint) throws IOException {
		BufferedImage image = ImageIO.read(new File(path));
		if (image == null)
			throw new IOException("Unsupported image: " + path);
		return image;
	}

	public static Image loadGifImage(String path) throws IOException {
		return read(path, "gif");
	}

	public static Image loadBitmap(String path) throws IOException {
		return read(path, "bmp");
	}

	/**
	 * Reads the size from the image's header without decoding its pixels.
	 */
	public static Dimension getImageSize(String path) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				throw new IOException("Unsupported image: " + path);
			ImageReader reader = readers.next();
			try {
				reader.setInput(in, true, true);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			}
			finally {
				reader.dispose();
			}
		}
	}

	/**
	 * Scales the image to width x height; with keepAspect it is fitted inside that box instead.
	 */
	public static BufferedImage scaleImage(Image image, int imageWidth, int imageHeight, int width, int height, boolean keepAspect) {
		if (keepAspect) {
			double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
			width = Math.max(1, (int) Math.round(imageWidth * scale));
			height = Math.max(1, (int) Math.round(imageHeight * scale));
		}
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, null);
		}
		finally {
			g.dispose();
		}
		return scaled;
	}

	/**
	 * Saves the image in the format its file name's extension names; quality (0-100) is the
	 * compression quality of formats that have one, such as JPEG.
	 */
	public static void saveImage(String path, BufferedImage image, int quality) throws IOException {
		String extension = FileUtil.getExtension(path);
		Iterator<ImageWriter> writers = extension == null ? null : ImageIO.getImageWritersBySuffix(extension);
		if (writers == null || !writers.hasNext())
			throw new IOException("Unsupported image format: " + path);
		ImageWriter writer = writers.next();
		if (!writer.getOriginatingProvider().canEncodeImage(image)) {
			// formats without alpha, such as JPEG and BMP, get an opaque copy
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
			image = rgb;
		}
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			if (param.getCompressionType() == null)
				param.setCompressionType(param.getCompressionTypes()[0]);
			param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
		}
		File file = new File(path);
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally {
			writer.dispose();
		}
	}

	/**
	 * True when the URL's path names an image file by its extension.
	 */
	public static boolean isImageUrl(String url) {
		String path = url.replaceFirst("[?#].*$", "");
		path = path.substring(path.lastIndexOf('/') + 1);
		String extension = FileUtil.getExtension(path);
		String mimeType = extension == null ? null : FileUtil.getMimeType(extension);
		return mimeType != null && mimeType.startsWith("image/");
	}

	private static Image read(String path, String format) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
			if (in == null || !readers.hasNext())
				throw new IOException("Cannot read " + format + " image: " + path);
			ImageReader reader = readers.next();
			try {
				reader.setInput(in, true, true);
				return reader.read(0);
			}
			finally {
				reader.dispose();
			}
		}
	}
}
