/*
 * Measures text with fonts built from numeric strings, turns image files into Base64 data URIs
 * after Floyd–Steinberg dithering, checks a URL with an HTTP HEAD request, and installs a default
 * TLS socket factory for HttpsURLConnection. Each measuring method builds a Font from a
 * TextAttribute map and reads metrics through the Graphics2D of a throwaway image. Both
 * ditherImage overloads read a file, dither it through ImageUtils or DetherImageAlgo, and encode
 * the result as PNG or BMP. main installs the TLS factory, then runs the path-and-flag overload
 * once.
 */
package com.jalvinix.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;

public class GraphicsUtils {

	/**
	 * Weight, posture and tracking arrive as strings parsed by Float.valueOf, so a null or
	 * non-numeric value throws here. Tracking is a fraction of the font size: 0.1 at size 20 adds
	 * about 2 pixels per character.
	 */
	public static int getTextWidth(String trackValue, String text, String fontFamily, String fontWeight, String fontStyle,
			int fontSize) {
		Map<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();
		fontAttributes.put(TextAttribute.FAMILY, fontFamily);
		fontAttributes.put(TextAttribute.WEIGHT, Float.valueOf(fontWeight));
		fontAttributes.put(TextAttribute.POSTURE, Float.valueOf(fontStyle));
		fontAttributes.put(TextAttribute.SIZE, fontSize);
		fontAttributes.put(TextAttribute.TRACKING, Float.valueOf(trackValue));

		Font font = new Font(fontAttributes);
		// The 100x100 size has no effect on the result; the image only supplies a Graphics2D with
		// a default render context for the metrics.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = image.createGraphics();

		FontMetrics metrics = graphics2D.getFontMetrics(font);
		// stringWidth gives whole pixels, so fractional advances are rounded.
		return metrics.stringWidth(text);
	}

	/**
	 * Same as the tracking overload but with no TRACKING attribute, so the font uses its default
	 * spacing.
	 */
	public static int getTextWidth(String text, String fontFamily, String fontWeight, String fontStyle,
			int fontSize) {
		Map<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();
		fontAttributes.put(TextAttribute.FAMILY, fontFamily);
		fontAttributes.put(TextAttribute.WEIGHT, Float.valueOf(fontWeight));
		fontAttributes.put(TextAttribute.POSTURE, Float.valueOf(fontStyle));
		fontAttributes.put(TextAttribute.SIZE, fontSize);

		Font font = new Font(fontAttributes);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = image.createGraphics();

		FontMetrics metrics = graphics2D.getFontMetrics(font);
		return metrics.stringWidth(text);
	}

	/**
	 * Height comes from getStringBounds under an identity transform with antialiasing and
	 * fractional metrics on, not from the Graphics2D metrics.
	 */
	public static int getTextHeight(String text, String fontFamily, String fontWeight, String fontStyle,
			int fontSize) {
		Map<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();
		fontAttributes.put(TextAttribute.FAMILY, fontFamily);
		fontAttributes.put(TextAttribute.WEIGHT, Float.valueOf(fontWeight));
		fontAttributes.put(TextAttribute.POSTURE, Float.valueOf(fontStyle));
		fontAttributes.put(TextAttribute.SIZE, fontSize);

		Font font = new Font(fontAttributes);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = image.createGraphics();

		FontMetrics metrics = graphics2D.getFontMetrics(font);

		AffineTransform affinetransform = new AffineTransform();
		FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
		// The int cast truncates, so a bounds height of 14.9 becomes 14.
		return (int) font.getStringBounds(text, frc).getHeight();
	}

	/**
	 * On any caught exception the bare "data:image/" prefix is returned, which callers can use to
	 * detect failure.
	 */
	public static String ditherImage(String filePath, String labelType) {
		String result = "data:image/";
		ImageUtils.ImageFormatType imageFormatType = null;
		try {
			// A path with no dot gives lastIndexOf -1, so the whole path becomes the file type and
			// the image is treated as BMP.
			String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);

			System.out.println("fileType : " + fileType);

			byte[] fileContent = FileUtils.readFileToByteArray(new File(filePath));

			String base64Content = Base64.getEncoder().encodeToString(fileContent);

			System.out.println("Base64 Content: " + base64Content);

			ImageUtils.ColorType colorType;

			// A null labelType throws here; the catch then returns the bare prefix. Any label
			// other than RED or YELLOW selects BINARY.
			if (labelType.equalsIgnoreCase("RED"))
				colorType = ImageUtils.ColorType.TERNARY_RED;
			else if (labelType.equalsIgnoreCase("YELLOW"))
				colorType = ImageUtils.ColorType.TERNARY_YELLOW;
			else
				colorType = ImageUtils.ColorType.BINARY;

			// Every extension except png, jpg included, is re-encoded as BMP.
			if (fileType.equalsIgnoreCase("png"))
				imageFormatType = ImageUtils.ImageFormatType.PNG;
			else
				imageFormatType = ImageUtils.ImageFormatType.BMP;

			// The Base64 round trip returns the original file bytes, so toBufferedImage decodes
			// the raw file contents.
			BufferedImage bufferedImage = ImageUtils.toBufferedImage(Base64.getDecoder().decode(base64Content));
			bufferedImage = ImageUtils.floydSteinbergDithering(bufferedImage, colorType);
			String encodeToString = Base64.getEncoder()
					.encodeToString(ImageUtils.toBytes(bufferedImage, imageFormatType));

			// Gives "data:image/", then the lowercased format name, then ";base64," and the
			// encoded bytes.
			result = result + imageFormatType.toString().toLowerCase() + ";base64," + encodeToString;
			System.out.println("Result : " + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null path returns an empty string, unlike other failures, which return the "data:image/"
	 * prefix.
	 */
	public static String ditherImage(String inputFilePath, boolean saveImage) {
		if (null == inputFilePath) {
			System.err.println("Image File Path  is empty");
			return "";
		}
		String result = "data:image/";
		// With factor 1, 1 % 1 is 0 and the original image is kept. With 0.5, 0.5 % 1 is 0.5 and a
		// 400x300 image is resized to 200x150.
		float resize_factor = 1;

		ImageUtils.ImageFormatType imageFormatType = null;

		// Split at the last dot so that dots in folder or file names are kept
		int extensionDot = inputFilePath.lastIndexOf(".");
		// A path without a dot keeps its whole name and gets an empty extension.
		String currentPath = extensionDot < 0 ? inputFilePath : inputFilePath.substring(0, extensionDot);
		String ext = extensionDot < 0 ? "" : inputFilePath.substring(extensionDot + 1);

		// For "pics/a.png" the output is "pics/a_ditheredImage.png".
		String outputFilePath = currentPath.concat("_ditheredImage.").concat(ext);

		try {

			String ImageFileExtention = inputFilePath.substring(inputFilePath.lastIndexOf(".") + 1);

			System.out.println("Input File: " + inputFilePath + " ImageFileType : " + ImageFileExtention);

				// ImageIO.read returns null when no reader fits the file, so getWidth throws and
				// the catch returns the prefix.
				BufferedImage originalImage = ImageIO.read(new File(inputFilePath));
				int imageWidth = originalImage.getWidth();
				int imageHeight = originalImage.getHeight();

				System.out.println("Original Image Height x Width : " + imageHeight + "X" + imageWidth);

				BufferedImage resized = (resize_factor % 1) == 0 ? originalImage
						: DetherImageAlgo.resizeImage(originalImage, Math.round(resize_factor * imageWidth),
								Math.round(resize_factor * imageHeight));

				BufferedImage detherImageResult = DetherImageAlgo.floydSteinbergDithering(resized);

				imageFormatType = ImageFileExtention.equalsIgnoreCase("png") ? ImageUtils.ImageFormatType.PNG
						: ImageUtils.ImageFormatType.BMP;

				DecimalFormat f = new DecimalFormat("#0.00");

				System.out.println("Resize Factor: " + f.format(resize_factor));
				System.out.println("Dither Image Height X Width : " + detherImageResult.getHeight() + "X"
						+ detherImageResult.getWidth());

				// The file is written before encoding, so it can exist even if the Base64 step
				// later fails.
				if (saveImage) {
					File outPutFile = new File(outputFilePath);
					// The saved file takes the format of its extension, or PNG where no writer has it,
					// while the returned data is PNG or BMP.
					if (!ImageIO.write(detherImageResult, ext, outPutFile))
						ImageIO.write(detherImageResult, "png", outPutFile);
					System.out.println("Output File: " + outputFilePath);
				}

				String encodeToString = Base64.getEncoder()
						.encodeToString(ImageUtils.toBytes(detherImageResult, imageFormatType));

				result = result + imageFormatType.toString().toLowerCase() + ";base64," + encodeToString;
				System.out.println("Result : " + result);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Failed to dither image : " + e.getMessage());
		}
		return result;
	}

	/**
	 * Only a 200 response gives true; codes such as 204 or 404 and any exception, including a
	 * malformed URL or a non-HTTP scheme failing the cast, give false.
	 */
	public static boolean fileCheck(String URLName) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			// Only this connection stops following redirects, so a 3xx here yields false.
			con.setInstanceFollowRedirects(false);
			// HEAD asks for the status without the response body.
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void acceptCertificate() {
		try {
			// Default trust managers and hostname verification stay in effect
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			// Applies to every HttpsURLConnection created afterwards in this JVM that does not set
			// its own socket factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		try {

			// The TLS factory is installed before any work; the dither call itself makes no
			// network request.
			acceptCertificate();

			GraphicsUtils.ditherImage("C:\\Users\\exampleuser\\Pictures\\Colorful-Thread.png", false);

			// System.exit ends the JVM with status 0 whatever other threads are running; it is
			// skipped only if an exception reaches the outer catch.
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
