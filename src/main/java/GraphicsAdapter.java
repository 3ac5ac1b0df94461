import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adapts an lcdui Graphics to ImageDrawer. drawImage goes through MenuController.drawRotated, and
 * drawTiles draws nothing.
 */
public class GraphicsAdapter implements ImageDrawer {

	private Graphics graphics;

	public GraphicsAdapter(Graphics g) {
		graphics = g;
	}

	public void drawImage(Image image, int x, int y, int w, int h) {
		MenuController.drawRotated(graphics, image, x, y, w, h);
	}

	public void drawTiles(int[] sources, int offset, int[] dests, int len,
			int tile, int color) {
	}
}
