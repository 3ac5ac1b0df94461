/*
 * Draws one menu screen: a title or logo, an optional message, and a column of options taken from
 * optionCodes. The message is either printed once or wrapped into a scrolling black panel. paint
 * draws the whole screen, then paintSelection draws the scrolling text and the highlighted row on
 * top of it. handleKeys turns queued key codes into selection or scroll changes and returns a
 * chosen option code. loadImages must run first, since it sets the shared images, font and
 * arrowPoints buffer.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

	public static int lineHeight = 15 + 5;
	public static Image upScrollImage;
	public static Image downScrollImage;
	public static Image cornerImage;
	public static Image logoImage;

	public Vector lines;
	public int selectedIndex;
	public int[] optionCodes;
	public String title;
	public String message;
	public int menuY;
	public static int itemHeight = 2;
	public static int rowHeight = 24;
	public static int topY = 50;
	/**
	 * Computed once when the class loads, so every arrow table below depends on screenWidth at
	 * that moment.
	 */
	public static final int centerX = BowlingCanvas.screenWidth / 2;
	/**
	 * Corner x points for the highlight polygon; row parity chooses this set or the mirrored
	 * downArrowX.
	 */
	public static final int[] upArrowX = { centerX - 36, centerX - 44, centerX + 45,
			centerX + 44 };
	public static final int[] downArrowX = { centerX + 36, centerX + 44, centerX - 45,
			centerX - 44 };
	public static final int[] upArrowXLeft = { centerX - 39, centerX - 36,
			centerX + 40, centerX + 40 };
	public static final int[] downArrowXLeft = { centerX + 39, centerX + 36,
			centerX - 40, centerX - 40 };
	/**
	 * arrowOffsetsY gives the highlight polygon's y points relative to the selected row, while
	 * paint uses arrowOffsetsX as the y points of each unselected row.
	 */
	public static final int[] arrowOffsetsY = { -3, 22, 16, 1 };
	public static final int[] arrowOffsetsX = { 18, 0, 6, 14 };
	public static int scrollLeft = 2;
	public static int scrollTop = topY - 5;
	public static int scrollWidth = BowlingCanvas.screenWidth - 4;
	public static int scrollHeight = 120;
	/**
	 * One scratch buffer shared by all screens and refilled before each fillPolygon call.
	 */
	public static int[] arrowPoints;
	public boolean scrollable;
	public boolean centered;
	public int scrollPos;
	public int lastTime;
	public static Font menuFont;
	/**
	 * For a centered screen this is the length of the rolling cycle rather than a scroll limit.
	 */
	public int maxScroll;
	public int targetScroll;

	public MenuScreen(String title, String message, int menuY,
			int[] optionCodes, boolean scrollable, boolean centered) {
		this.optionCodes = optionCodes;
		this.title = title;
		selectedIndex = 0;
		this.message = message;
		this.menuY = menuY;
		this.scrollable = scrollable;
		this.centered = centered;
		if (scrollable && message != null) {
			lines = BowlingCanvas.wrapText(message, scrollWidth - 11, menuFont);
			// For example, 10 wrapped lines give 20*10+20-120 = 100 pixels of scroll. Centered
			// adds 2*120-20 = 220, making a 320-pixel cycle in which the text rolls in from below
			// and out past the top.
			maxScroll = lineHeight * lines.size() + lineHeight - scrollHeight;
			if (centered) {
				maxScroll += 2 * scrollHeight - lineHeight;
			}
		}
		scrollPos = 0;
		targetScroll = 0;
	}

	/**
	 * gameImages needs at least 11 entries. The constructor wraps scrollable text with menuFont,
	 * so scrollable screens can be built only after this runs.
	 */
	public static void loadImages(Image[] gameImages) {
		try {
			downScrollImage = ImageCache.createLazyImage("/downarrow.png");
			upScrollImage = ImageCache.createLazyImage("/uparrow.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		cornerImage = gameImages[9];
		logoImage = gameImages[10];
		arrowPoints = new int[10];
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
	}

	/**
	 * Applies each queued code in order, then empties the queue, and the last select or code 12
	 * sets the return value. On option screens, codes 8 and 2 move the selection with wrap-around,
	 * so 3 options at index 2 go to 0. On non-centered scroll screens they move targetScroll by 30
	 * within 0..maxScroll.
	 */
	public int handleKeys(Vector pressedKeys) {
		int returnValue = 0;
		for (Enumeration e = pressedKeys.elements(); e.hasMoreElements();) {
			switch (((Integer) e.nextElement()).intValue()) {
			case 8:
				if (scrollable) {
					if (!centered) {
						targetScroll += 30;
						if (targetScroll > maxScroll) {
							targetScroll = maxScroll;
						}
						if (targetScroll < 0) {
							targetScroll = 0;
						}
					}
				} else {
					selectedIndex = (selectedIndex + 1) % optionCodes.length;
				}
				break;
			case 2:
				if (scrollable) {
					if (!centered) {
						targetScroll -= 30;
						if (targetScroll < 0) {
							targetScroll = 0;
						}
					}
				} else {
					selectedIndex = (selectedIndex + optionCodes.length - 1)
							% optionCodes.length;
				}
				break;
			case 12:
				returnValue = 21;
				break;
			case 5:
				returnValue = optionCodes[selectedIndex];
				// A chosen code other than 6 also calls MusicPlayer.play(0).
				if (returnValue != 6) {
					MusicPlayer.play(0);
				}
				break;
			}
		}
		pressedKeys.removeAllElements();
		return returnValue;
	}

	public void paint(Graphics g) {
		ImageDrawer drawer = GraphicsFactory.createDrawer(g);
		ImageCache.drawLazy(g, cornerImage, 1, 1, Graphics.TOP | Graphics.LEFT);
		if (title == null) {
			ImageCache.drawLazy(g, logoImage, 43, 16, Graphics.TOP | Graphics.LEFT);
		} else {
			BowlingCanvas.drawText(g, drawer, title, centerX + 10, 16,
					Graphics.HCENTER, false);
		}
		if (message != null) {
			if (scrollable) {
				g.setColor(0x000000);
				g.fillRect(scrollLeft, scrollTop, scrollWidth, scrollHeight);
				Image source = null;
				try {
					source = BowlingCanvas.getAlphaBlendImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				g.setClip(0, scrollTop, scrollWidth, scrollHeight);
				// Stipples the alpha image down the panel one row at a time, shifting x between 0
				// and 1 on alternate rows.
				for (int i = 0; i < scrollHeight; i++) {
					ImageCache.drawLazy(g, source, i % 2 == 0 ? 0 : 1, i
							+ scrollTop, Graphics.TOP | Graphics.LEFT);
				}
				g.setClip(0, 0, BowlingCanvas.screenWidth,
						BowlingCanvas.screenHeight);
				// A centered screen's roll in paintSelection is measured from this frame.
				lastTime = BowlingCanvas.frameCounter;
			} else {
				BowlingCanvas.drawText(g, null, message, centerX, topY - 8,
						Graphics.HCENTER, false);
			}
		}
		// Each option gets a 24-pixel row starting menuY below topY; paintSelection later draws
		// over the selected row.
		int optionY = topY + menuY;
		// Paint all
		for (int n = 0; n < optionCodes.length; n++) {
			for (int i = 0; i < 4; i++) {
				arrowPoints[i] = arrowOffsetsX[i] + optionY;
			}
			drawer
					.fillPolygon((n & 1) == 0 ? upArrowXLeft : downArrowXLeft, 0,
							arrowPoints, 0, 4, 0xff7b2e8c);
			BowlingCanvas.drawText(g, null,
					BowlingCanvas.optionLabels[optionCodes[n]], centerX, optionY
							+ itemHeight, Graphics.HCENTER, false);
			optionY += rowHeight;
		}
	}

	/** Paints the scrolling message and the highlighted option */
	public void paintSelection(Graphics g, Image backgroundImage) {
		if (message != null && scrollable) {
			g.setColor(0x000000);
			// Clears a fixed band from y 46 to 166 across 176 pixels before the text is drawn
			// again.
			g.fillRect(0, 46, 176, 166 - 46 + 1);
		}
		ImageDrawer drawer = GraphicsFactory.createDrawer(g);
		if (message != null && scrollable) {
			if (centered) {
				// The roll runs from -scrollHeight up to maxScroll minus scrollHeight, so the text
				// starts below the panel. For example, 30 frames after lastTime with maxScroll 320
				// gives -90.
				scrollPos = (BowlingCanvas.frameCounter - lastTime) % maxScroll;
				scrollPos -= scrollHeight;
			} else {
				if (scrollPos < targetScroll) {
					scrollPos += 5;
				} else if (scrollPos > targetScroll) {
					scrollPos -= 5;
				}
				// Each arrow shows only while there is more text above or below the current
				// offset.
				if (scrollPos > 0) {
					ImageCache.drawLazy(g, upScrollImage, scrollLeft,
							scrollTop + 1, Graphics.TOP | Graphics.LEFT);
				}
				if (scrollPos < maxScroll) {
					ImageCache.drawLazy(g, downScrollImage, scrollLeft,
							scrollHeight + scrollTop - 10, Graphics.TOP | Graphics.LEFT);
				}
			}
			int start = scrollPos / lineHeight;
			// Two extra lines cover the partly visible lines at both edges.
			int end = start + (scrollHeight / lineHeight) + 2;
			if (end > lines.size()) {
				end = lines.size();
			}
			g.setClip(scrollLeft, scrollTop, scrollWidth, scrollHeight);
			int y = (scrollTop - (scrollPos % lineHeight)) + 2;
			// Division truncates toward zero, so a negative offset is corrected here. scrollPos
			// -50 gives start -2 and y 45+10+2 = 57, and adding 40 puts the first line at 97.
			if (start < 0) {
				y -= start * lineHeight;
				start = 0;
			}
			g.setColor(0xffffff);
			g.setFont(menuFont);
			for (int line = start; line < end; line++) {
				String text = (String) lines.elementAt(line);
				if (centered) {
					g.drawString(text, BowlingCanvas.screenWidth / 2, y,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(text, scrollLeft + 11, y, Graphics.TOP
							| Graphics.LEFT);
				}
				y += lineHeight;
			}
			g.setClip(0, 0, BowlingCanvas.screenWidth,
					BowlingCanvas.screenHeight);
		}
		int selectedY = topY + menuY + (selectedIndex * rowHeight) - 2;
		for (int i = 0; i < 4; i++) {
			arrowPoints[i] = arrowOffsetsY[i] + selectedY;
		}
		// The clip keeps the background image to the row band, where it erases the old highlight
		// before the polygon and highlighted label are drawn.
		g.setClip(30, selectedY, BowlingCanvas.screenWidth - 60, rowHeight);
		ImageCache.drawLazy(g, backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawer.fillPolygon((selectedIndex & 1) == 0 ? upArrowX : downArrowX, 0,
				arrowPoints, 0, 4, 0xffff6bd0);
		BowlingCanvas.drawText(g, drawer,
				BowlingCanvas.optionLabels[optionCodes[selectedIndex]],
				centerX, selectedY + itemHeight, Graphics.HCENTER, true);
		g.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
	}
}
