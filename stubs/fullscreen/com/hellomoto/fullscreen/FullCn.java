package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the handset maker's full-screen Canvas, which the phone itself would provide. Here
 * it is a plain MIDP 2.0 Canvas: full-screen mode comes from Canvas.setFullScreenMode.
 */
public abstract class FullCn extends Canvas {
}
