/*
 * Static holder that lets any class reach the running MIDlet, set by setMidlet, and a shared
 * public Hashtable.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AppRegistry {
    public static MIDlet midlet;
    private static Hashtable objectMap = new Hashtable();
    
    public static void setMidlet(MIDlet midlet) {
        AppRegistry.midlet = midlet;
    }
    
    public static Hashtable registry = new Hashtable();
}
