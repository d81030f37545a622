package com.sybetia.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class ScreenUtils {

	/**
	 * Gets the screen size; when the default screen has the same height as
	 * <code>Toolkit.getDefaultToolkit().getScreenSize()</code> but is narrower
	 * (e.g. with multiple screens), the width of the default screen is used.
	 */
	public static Dimension getScreenSize2() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle screenBounds = ge.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		// Only the width is narrowed, and only when the heights match, as with screens side by
		// side; the height always stays the toolkit value.
		if (screenBounds.getHeight() == dim.getHeight() && screenBounds.getWidth() < dim.getWidth()) {
			dim.width = (int) screenBounds.getWidth();
		}
		return dim;
	}
}
