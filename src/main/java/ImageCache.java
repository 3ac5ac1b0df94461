import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageCache draws placeholder images by loading their data on demand and
 * keeping only the most recently loaded few in memory.
 */
public class ImageCache {
    private static int maxLoaded = 5;
    
    /**
     * Maps each placeholder image to its resource path and loaded data.
     */
    private static Hashtable imageMap = null;
    
    private static LazyImage[] recentImages = new LazyImage[maxLoaded];
    
    /**
     * Ring index of the slot to reuse next. Once all slots are full, it holds the oldest loaded
     * image.
     */
    private static int nextSlot = 0;
    
    private static class LazyImage {
        public String path;
        public Image image;
        public LazyImage () {
            image = null;
        }
    }
    
    /**
     * A lazy image loads its own data from a path (a resource location) the
     * first time it is drawn.  At most maxLoaded lazy images stay loaded; the
     * oldest one is released when another is loaded.
     * 
     * @param path A resources path.  The image is not loaded here, but rather on the first
     * call to drawLazy.
     * @return A 1x1 placeholder image that stands for the lazy image.
     */
    public static Image createLazyImage ( String path ) {
        // drawLazy reads imageMap without a null check, so createLazyImage must run before the
        // first draw.
        if ( imageMap == null )
            imageMap = new Hashtable();
        LazyImage li = new LazyImage();
        li.path = path;
        // The placeholder object itself is the map key. Callers keep and pass it in place of the
        // real image.
        Image im = Image.createImage( 1, 1 );
        imageMap.put( im, li );
        return im;
    }
    
    /**
     * Draws any image, loading it first if it is a lazy image.
     * @param im Image to draw.
     */
    public static void drawLazy ( Graphics g, Image im, int x, int y, int anchor) {
        LazyImage li = (LazyImage) imageMap.get( im );
        // Images not made by createLazyImage are drawn as they are.
        if ( li == null ) {
            g.drawImage( im, x, y, anchor );
            return;
        }
        if ( li.image == null ) {
            // Evicts the oldest entry by dropping its data; it reloads on its next draw.
            if ( recentImages[nextSlot] != null ) {
                recentImages[nextSlot].image = null;
                System.gc();
            }
            try {
                li.image = Image.createImage( li.path );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            recentImages[nextSlot] = li;
            nextSlot = (nextSlot + 1) % maxLoaded;
        }
        g.drawImage( li.image, x, y, anchor );
    }
    
    /**
     * Uses the same caching as drawLazy, but draws through an ImageDrawer with a transform.
     */
    public static void drawLazyWrapped ( ImageDrawer drawer, Image im, int x, int y, int anchor, int transform) {
        LazyImage li = (LazyImage) imageMap.get( im );
        if ( li == null ) {
            drawer.drawImage( im, x, y, anchor, transform );
            return;
        }
        if ( li.image == null ) {
            if ( recentImages[nextSlot] != null ) {
                recentImages[nextSlot].image = null;
                System.gc();
            }
            try {
                li.image = Image.createImage( li.path );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            recentImages[nextSlot] = li;
            nextSlot = (nextSlot + 1) % maxLoaded;
        }
        drawer.drawImage( li.image, x, y, anchor, transform );
    }
}
