import javax.microedition.lcdui.Image;

/**
 * Drawing target that takes a transform alongside the anchor, and tile runs.
 */
public interface ImageDrawer
{

    public abstract void drawImage(Image img, int x, int y, int anchor, int transform);

    public abstract void drawTiles(int tiles[], int tileCount, int tilesets[], int tilesetOffset, int tilesetIndex, int tilesetCount);
}
