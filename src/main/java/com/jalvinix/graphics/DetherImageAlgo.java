package com.jalvinix.graphics;

import java.awt.image.BufferedImage;

/**
 * Static helpers for scaling an image and dithering it to black and white.
 */
public class DetherImageAlgo {

	public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
		BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		resized.createGraphics().drawImage(image, 0, 0, width, height, null);
		return resized;
	}

	public static BufferedImage floydSteinbergDithering(BufferedImage image) {
		return ImageUtils.floydSteinbergDithering(image, ImageUtils.ColorType.BINARY);
	}
}
