/*
 * Decodes image bytes, dithers a picture onto the small palette of a ColorType and encodes the
 * result back to bytes, so data normally flows toBufferedImage, then floydSteinbergDithering, then
 * toBytes. Dithering first copies every pixel into a float grid, and spreadError then adds each
 * pixel's rounding error into that grid. Channel values there are never clamped, so they can drift
 * outside 0 to 255.
 */
package com.jalvinix.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Static helpers for decoding and encoding image bytes and for Floyd–Steinberg dithering onto the
 * colours a label can print.
 */
public class ImageUtils {

	/**
	 * toBytes lower-cases these names to get the ImageIO format names "png" and "bmp".
	 */
	public enum ImageFormatType {
		PNG, BMP
	}

	public enum ColorType {
		BINARY(Color.BLACK, Color.WHITE), TERNARY_RED(Color.BLACK, Color.WHITE, Color.RED),
		TERNARY_YELLOW(Color.BLACK, Color.WHITE, Color.YELLOW);

		private final Color[] palette;

		ColorType(Color... palette) {
			this.palette = palette;
		}

		/**
		 * Picks the palette colour with the smallest squared RGB distance, and on a tie keeps the
		 * earlier one. For pixel (200,40,40) on TERNARY_RED: black scores 43200, white 95475 and
		 * red 6225, so red wins.
		 */
		private Color nearest(float[] pixel) {
			Color nearest = palette[0];
			float nearestDistance = Float.MAX_VALUE;
			for (Color color : palette) {
				float red = pixel[0] - color.getRed();
				float green = pixel[1] - color.getGreen();
				float blue = pixel[2] - color.getBlue();
				float distance = red * red + green * green + blue * blue;
				if (distance < nearestDistance) {
					nearest = color;
					nearestDistance = distance;
				}
			}
			return nearest;
		}
	}

	public static BufferedImage toBufferedImage(byte[] bytes) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	public static BufferedImage floydSteinbergDithering(BufferedImage image, ColorType colorType) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Floats keep the fractions of spread error.
		float[][][] pixels = new float[height][width][];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// new Color(int) reads only RGB, so alpha is dropped here.
				Color color = new Color(image.getRGB(x, y));
				pixels[y][x] = new float[] { color.getRed(), color.getGreen(), color.getBlue() };
			}
		}
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float[] pixel = pixels[y][x];
				Color nearest = colorType.nearest(pixel);
				result.setRGB(x, y, nearest.getRGB());
				// For a grey of 100 mapped to black, the error is 100 per channel, and the pixel
				// to the right then gains 100*7/16 = 43.75.
				float[] error = { pixel[0] - nearest.getRed(), pixel[1] - nearest.getGreen(),
						pixel[2] - nearest.getBlue() };
				// The weights 7, 3, 5 and 1 sum to 16 and reach only pixels to the right or below,
				// so the row-by-row, left-to-right order means each pixel has taken all of its
				// error before it is rounded.
				spreadError(pixels, x + 1, y, error, 7);
				spreadError(pixels, x - 1, y + 1, error, 3);
				spreadError(pixels, x, y + 1, error, 5);
				spreadError(pixels, x + 1, y + 1, error, 1);
			}
		}
		return result;
	}

	private static void spreadError(float[][][] pixels, int x, int y, float[] error, int sixteenths) {
		// y is only ever y or y+1 and so never negative, while x-1 can be -1 at the left edge.
		// Error aimed outside the image is discarded.
		if (y >= pixels.length || x < 0 || x >= pixels[y].length)
			return;
		for (int channel = 0; channel < 3; channel++)
			pixels[y][x][channel] += error[channel] * sixteenths / 16;
	}

	public static byte[] toBytes(BufferedImage image, ImageFormatType imageFormatType) throws IOException {
		// The BMP writer writes nothing for an image with alpha, so both formats get plain RGB.
		BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		// A new TYPE_INT_RGB image starts black, so the source is drawn over black.
		rgbImage.createGraphics().drawImage(image, 0, 0, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(rgbImage, imageFormatType.toString().toLowerCase(), bytes);
		return bytes.toByteArray();
	}
}
