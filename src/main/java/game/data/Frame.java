package game.data;

import javax.microedition.lcdui.Graphics;

/**
 * A small panel (a frame) drawn with its rects taken from the top-left of another panel's element.
 */
public final class Frame {
	public static void draw(Graphics g, int frame, int panel, int elem) {
		short[] origin = Drawer.getRect(panel, elem);
		for(int i = 0; i < Drawer.layouts[frame].length; i++)
			Drawer.drawElementAt(g, frame, i, origin[0], origin[1]);
	}
}
