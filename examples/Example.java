import com.jalvinix.graphics.GraphicsUtils;

/**
 * Example caller: measures a text, dithers a picture to black and white, dithers a label picture
 * for a label colour and checks a URL.
 * Arguments: text, picture path, label picture path, label colour, URL.
 */
public class Example {

	public static void main(String[] args) {
		String width = GraphicsUtils.getTextWidth(args[0], "SansSerif", "1.0", "0", 12) + " ("
				+ GraphicsUtils.getTextWidth("0.1", args[0], "SansSerif", "1.0", "0", 12) + " with tracking 0.1)";
		int height = GraphicsUtils.getTextHeight(args[0], "SansSerif", "1.0", "0", 12);
		String blackAndWhite = GraphicsUtils.ditherImage(args[1], false);
		String label = GraphicsUtils.ditherImage(args[2], args[3]);
		boolean there = GraphicsUtils.fileCheck(args[4]);
		System.out.println("Width: " + width);
		System.out.println("Height: " + height);
		System.out.println("Black and white: " + blackAndWhite);
		System.out.println("Label: " + label);
		System.out.println("URL is there: " + there);
	}
}
