package javax.microedition.lcdui;

/**
 * Stand-in for J2ME's Graphics (not served for Android): the calls the game makes. It holds no
 * Android types, so that it loads the same under the host and under Robolectric (which never
 * takes javax classes into its sandbox); lcdui.CanvasGraphics draws it on an android Canvas.
 * Anchors: TOP|LEFT (or 0), HCENTER|VCENTER, BOTTOM|RIGHT, TOP|HCENTER, BOTTOM|HCENTER.
 */
public abstract class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public abstract void setColor(int rgb);

	public abstract Font getFont();

	public abstract void fillRect(int x, int y, int w, int h);

	public abstract void drawRect(int x, int y, int w, int h);

	/** Replaces the clip, as J2ME does, instead of narrowing it. */
	public abstract void setClip(int x, int y, int w, int h);

	public abstract void drawString(String text, int x, int y, int anchor);

	/** Transform 0 (none) only. */
	public abstract void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor);

	/** Pixels 0xAARRGGBB; alpha is always kept. */
	public abstract void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h, boolean alpha);

	public void drawImage(Image image, int x, int y, int anchor) {
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
	}

	protected static int anchorX(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	protected static int anchorY(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
