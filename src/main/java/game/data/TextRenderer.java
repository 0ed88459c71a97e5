package game.data;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hit tests on the layout's rects, and the numbers, icons and messages drawn in them.
 */
public final class TextRenderer {
	/** Number colours by style: 2 plain, 3 lower, 4 higher, 5 trained of its cap, 6 money. */
	private static final int[] STYLE_COLOURS = {0xffffff, 0xffffff, 0xffffff, 0xff5050, 0x50ff50, 0x80d0ff, 0xffd700};
	private static final int ICON = 24;
	private static final int ICON_COLUMNS = 8;
	private static Image icons = null;

	public static boolean hit(int panel, int elem, int x, int y) {
		short[] r = Drawer.getRect(panel, elem);
		return x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3];
	}

	/** Hit on an element of a frame drawn at another panel's element. */
	public static boolean hitAt(int frame, int elem, int panel, int at, int x, int y) {
		short[] origin = Drawer.getRect(panel, at);
		return hit(frame, elem, x - origin[0], y - origin[1]);
	}

	public static void drawNumber(Graphics g, String text, int panel, int elem, int style) {
		short[] r = Drawer.getRect(panel, elem);
		drawText(g, text, r[0] + r[2] / 2 - Drawer.offsetX, r[1] + r[3] / 2 - Drawer.offsetY, style, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Cell icon of the icon sheet, centred in the element; negative icons are none. */
	public static void drawIcon(Graphics g, int panel, int elem, int icon) {
		if(icon < 0)
			return;
		if(icons == null)
			icons = ResourceLoader.loadImage("icons");
		short[] r = Drawer.getRect(panel, elem);
		g.drawRegion(icons, icon % ICON_COLUMNS * ICON, icon / ICON_COLUMNS * ICON, ICON, ICON, 0, r[0] + r[2] / 2 - Drawer.offsetX, r[1] + r[3] / 2 - Drawer.offsetY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** The icon of the player's piece with this id, if there is one. */
	public static void drawEquipIcon(Graphics g, int panel, int elem, int id) {
		Item item = (Item)GameState.player.equipment.get("" + id);
		if(item != null)
			drawIcon(g, panel, elem, item.getIcon());
	}

	/** Whether the chosen piece beats the one worn, beside the bag's action button. */
	public static void drawComparison(Graphics g, Item item, boolean better, int statIndex) {
		short[] r = Drawer.getRect(1, 53);
		drawText(g, better ? "更好" : "不如", r[0] - 4, r[1] + r[3] / 2, better ? 4 : 3, Graphics.RIGHT | Graphics.VCENTER);
	}

	/** A stack count in a bag cell of panel 1. */
	public static void drawAmount(Graphics g, String text, int row) {
		drawCorner(g, text, 1, row);
	}

	/** A stack count in a trade row of panel 7. */
	public static void drawCount(Graphics g, String text, int row) {
		drawCorner(g, text, 7, row);
	}

	private static void drawCorner(Graphics g, String text, int panel, int elem) {
		short[] r = Drawer.getRect(panel, elem);
		drawText(g, text, r[0] + r[2] - 2 - Drawer.offsetX, r[1] + r[3] - Drawer.offsetY, 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public static void drawText(Graphics g, String text, int x, int y, int style) {
		drawText(g, text, x, y, style, Graphics.TOP | Graphics.LEFT);
	}

	private static void drawText(Graphics g, String text, int x, int y, int style, int anchor) {
		g.setColor(STYLE_COLOURS[style]);
		g.drawString(text, x, y, anchor);
	}

	/** A box in the middle of the screen. */
	public static void drawMessage(Graphics g, String text) {
		ResourceLoader.fillTranslucent(g, 140, 150, 360, 84, 0xe0202840);
		g.setColor(0xffd700);
		g.drawRect(140, 150, 359, 83);
		Renderer.drawWrapped(g, text, 0, 150, 160, 340, 64, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
	}

	/** A number on the plate of the number font. */
	public static void drawDigits(Graphics g, Image font, int value, int x, int y) {
		g.drawImage(font, x, y, Graphics.TOP | Graphics.LEFT);
		drawText(g, String.valueOf(value), x + font.getWidth() / 2, y + font.getHeight() / 2, 6, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static void drawCountdown(Graphics g, int seconds) {
		drawText(g, String.valueOf(Math.max(0, seconds)), 320, 12, 6, Graphics.TOP | Graphics.HCENTER);
	}
}
