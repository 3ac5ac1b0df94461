/*
 * Wraps an lcdui Graphics in a GraphicsAdapter so callers can draw through ImageDrawer.
 */
import javax.microedition.lcdui.Graphics;

public class GraphicsFactory {

	public static ImageDrawer createDrawer(Graphics g) {
		return new GraphicsAdapter(g);
	}
}
