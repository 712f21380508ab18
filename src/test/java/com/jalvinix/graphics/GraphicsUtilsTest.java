/*
 * Tests GraphicsUtils' text measurement, its URL check, its main method and both ditherImage
 * overloads. Dithering tests write the synthetic picture() to a file, decode the data URI that
 * comes back with decode, and check its pixels with assertColours. The TemporaryFolder rule gives
 * each test a fresh directory.
 */
package com.jalvinix.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class GraphicsUtilsTest {

	/**
	 * Packed ARGB ints, the form getRGB returns.
	 */
	private static final int BLACK = Color.BLACK.getRGB(), WHITE = Color.WHITE.getRGB();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wideningTextAndTrackingGiveLargerWidths() {
		int shortWidth = GraphicsUtils.getTextWidth("label", "SansSerif", "1.0", "0", 12);
		assertTrue(GraphicsUtils.getTextWidth("label text", "SansSerif", "1.0", "0", 12) > shortWidth);
		assertTrue(shortWidth > 0);
		// A tracking of "0" must give the same width as the overload without tracking.
		assertEquals(shortWidth, GraphicsUtils.getTextWidth("0", "label", "SansSerif", "1.0", "0", 12));
		assertTrue(GraphicsUtils.getTextWidth("0.2", "label", "SansSerif", "1.0", "0", 12) > shortWidth);
	}

	@Test
	public void largerFontGivesLargerHeight() {
		assertTrue(GraphicsUtils.getTextHeight("label", "SansSerif", "1.0", "0", 24) > GraphicsUtils
				.getTextHeight("label", "SansSerif", "1.0", "0", 12));
	}

	@Test
	public void fileCheckIsTrueOnlyFor200() throws IOException {
		// Port 0 lets the system choose a free port. The handler answers 200 only for /there.png
		// and 404 otherwise, and -1 sends no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/there.png") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertTrue(GraphicsUtils.fileCheck(url + "/there.png"));
			assertFalse(GraphicsUtils.fileCheck(url + "/missing.png"));
		} finally {
			server.stop(0);
		}
		// After the server stops, the check must return false rather than throw.
		assertFalse(GraphicsUtils.fileCheck(url + "/there.png"));
	}

	@Test
	public void mainDithersItsSamplePictureAndExitsWith0() throws Exception {
		// Runs main in a separate JVM with the temp folder as its working directory. The picture
		// is saved under this exact name in that folder, and the test expects exit code 0 and a
		// PNG data URI in the output.
		write(picture(), "png", folder.newFile("C:\\Users\\exampleuser\\Pictures\\Colorful-Thread.png"));
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), GraphicsUtils.class.getName()).directory(folder.getRoot())
				.redirectErrorStream(true).start();
		String output = new String(IOUtils.toByteArray(process.getInputStream()), "UTF-8");
		assertEquals(0, process.waitFor());
		assertTrue(output, output.contains("Result : data:image/png;base64,"));
	}

	@Test
	public void ditherForRedLabelGivesPngOfBlackWhiteAndRed() throws IOException {
		File label = write(picture(), "png", new File(folder.newFolder("labels"), "label.png"));
		BufferedImage dithered = decode(GraphicsUtils.ditherImage(label.getPath(), "red"), "png");
		assertColours(dithered, BLACK, WHITE, Color.RED.getRGB());
	}

	@Test
	public void ditherForLabelBranches() throws IOException {
		String label = write(picture(), "png", folder.newFile("label.png")).getPath();
		// Colour names are expected to match regardless of case, and an unknown colour such as
		// "green" falls back to black and white.
		assertColours(decode(GraphicsUtils.ditherImage(label, "YELLOW"), "png"), BLACK, WHITE, Color.YELLOW.getRGB());
		assertColours(decode(GraphicsUtils.ditherImage(label, "green"), "png"), BLACK, WHITE);
		String bmp = write(picture(), "bmp", folder.newFile("label.bmp")).getPath();
		// A BMP input is expected to give a BMP data URI.
		assertNotNull(decode(GraphicsUtils.ditherImage(bmp, "red"), "bmp"));
		// An unreadable path gives only the bare prefix.
		assertEquals("data:image/", GraphicsUtils.ditherImage(folder.getRoot() + "/missing.png", "red"));
	}

	@Test
	public void ditherToBlackAndWhiteSavesBesideTheInput() throws IOException {
		File input = write(picture(), "png", folder.newFile("pic.png"));
		assertColours(decode(GraphicsUtils.ditherImage(input.getPath(), true), "png"), BLACK, WHITE);
		// The saved copy is the input name plus "_ditheredImage", with the same extension.
		assertColours(ImageIO.read(new File(folder.getRoot(), "pic_ditheredImage.png")), BLACK, WHITE);
	}

	@Test
	public void ditherToBlackAndWhiteBranches() throws IOException {
		File input = write(picture(), "jpg", folder.newFile("pic.jpg"));
		// A JPEG input with false is expected to give a BMP data URI and to save no file.
		assertNotNull(decode(GraphicsUtils.ditherImage(input.getPath(), false), "bmp"));
		assertFalse(new File(folder.getRoot(), "pic_ditheredImage.jpg").exists());
		// A null path gives an empty string.
		assertEquals("", GraphicsUtils.ditherImage(null, true));
		assertEquals("data:image/", GraphicsUtils.ditherImage(folder.getRoot() + "/missing.png", true));
	}

	/** A grey ramp from black to white above a red and a yellow block. */
	private static BufferedImage picture() {
		BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 16; y++) {
				// The ramp runs from 0 at x=0 through 129 at x=32 to 255 at x=63.
				int grey = x * 255 / 63;
				image.setRGB(x, y, y < 8 ? new Color(grey, grey, grey).getRGB()
						: (x < 32 ? Color.RED : Color.YELLOW).getRGB());
			}
		}
		return image;
	}

	private static File write(BufferedImage image, String format, File file) throws IOException {
		ImageIO.write(image, format, file);
		return file;
	}

	private static BufferedImage decode(String dataUri, String format) throws IOException {
		String prefix = "data:image/" + format + ";base64,";
		assertTrue(dataUri, dataUri.startsWith(prefix));
		byte[] bytes = Base64.getDecoder().decode(dataUri.substring(prefix.length()));
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	/**
	 * Checks the size, that only the given colours occur, that the ramp's ends stay dark and light, and
	 * that its darker half still gets white dots from the spread error.
	 */
	private static void assertColours(BufferedImage image, Integer... colours) {
		assertEquals(64, image.getWidth());
		assertEquals(16, image.getHeight());
		Set<Integer> found = new HashSet<>();
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 16; y++)
				found.add(image.getRGB(x, y));
		// Comparing sets means every listed colour must occur, not just a subset. In black and
		// white, red (255,0,0) scores 65025 against black and 130050 against white, so it becomes
		// black, while yellow becomes white. Those blocks therefore supply both colours.
		assertEquals(new HashSet<>(Arrays.asList(colours)), found);
		int whiteInDarkerHalf = 0;
		for (int y = 0; y < 8; y++) {
			assertEquals(BLACK, image.getRGB(0, y));
			assertEquals(WHITE, image.getRGB(63, y));
			for (int x = 0; x < 32; x++)
				whiteInDarkerHalf += image.getRGB(x, y) == WHITE ? 1 : 0;
		}
		// Greys in x<32 are at most 125, so each is rounded to black at first, and only the spread
		// error can tip some of them to white.
		assertTrue(whiteInDarkerHalf > 0);
	}
}
