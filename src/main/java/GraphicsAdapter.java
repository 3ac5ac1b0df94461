import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adapts an lcdui Graphics to ImageDrawer. drawImage goes through MenuController.drawRotated, and
 * fillPolygon draws nothing.
 */
public class GraphicsAdapter implements ImageDrawer {

	private Graphics graphics;

	public GraphicsAdapter(Graphics g) {
		graphics = g;
	}

	public void drawImage(Image image, int x, int y, int anchor, int transform) {
		MenuController.drawRotated(graphics, image, x, y, anchor, transform);
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
			int pointCount, int argbColor) {
	}
}
