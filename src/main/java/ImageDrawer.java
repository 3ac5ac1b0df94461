import javax.microedition.lcdui.Image;

/**
 * Drawing target that takes a transform alongside the anchor, and fills polygons.
 */
public interface ImageDrawer
{

    public abstract void drawImage(Image image, int x, int y, int anchor, int transform);

    public abstract void fillPolygon(int xPoints[], int xOffset, int yPoints[], int yOffset, int pointCount, int argbColor);
}
