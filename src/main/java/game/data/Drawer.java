package game.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The panels of the layout file (ResourcePaths.uiFormPath): under "[n]" for panel n, one element a
 * line, "index x y w h colour word", on the 640x384 screen. The colour is RRGGBB, "~RRGGBB" for a
 * piece that only drawPiece and highlights show, or "-" for nothing drawn; the word is optional.
 */
public final class Drawer {
	public static short[][][] layouts;
	private static int[][] colours;
	private static String[][] words;
	public static int offsetX = 0;
	public static int offsetY = 0;
	private static final int NONE = -1;
	private static final int PIECE = 0x1000000;
	private static final int HIGHLIGHT = 0x60ffe040;
	private static int lastPanel = 0;
	private static final byte[] animTicks = new byte[64];

	public static void load() {
		Vector lines = new Vector();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(ResourceLoader.openStream(ResourcePaths.uiFormPath), "UTF-8"));
			String line;
			while((line = reader.readLine()) != null)
				if((line = line.trim()).length() > 0 && line.charAt(0) != '#')
					lines.addElement(line);
			reader.close();
		} catch(IOException e)
		{
			throw new IllegalStateException("layouts " + ResourcePaths.uiFormPath, e);
		}
		int[] sizes = new int[64];
		int panels = 0;
		int panel = 0;
		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			if(line.charAt(0) == '[')
				panels = Math.max(panels, (panel = Integer.parseInt(line.substring(1, line.length() - 1))) + 1);
			else
				sizes[panel] = Math.max(sizes[panel], Integer.parseInt(line.split(" ")[0]) + 1);
		}
		layouts = new short[panels][][];
		colours = new int[panels][];
		words = new String[panels][];
		for(int p = 0; p < panels; p++)
		{
			layouts[p] = new short[sizes[p]][4];
			colours[p] = new int[sizes[p]];
			words[p] = new String[sizes[p]];
			Arrays.fill(colours[p], NONE);
		}
		for(int i = 0; i < lines.size(); i++)
		{
			String[] f = ((String)lines.elementAt(i)).split(" +");
			if(f[0].charAt(0) == '[')
			{
				panel = Integer.parseInt(f[0].substring(1, f[0].length() - 1));
				continue;
			}
			int e = Integer.parseInt(f[0]);
			for(int k = 0; k < 4; k++)
				layouts[panel][e][k] = Short.parseShort(f[k + 1]);
			if(!f[5].equals("-"))
				colours[panel][e] = f[5].charAt(0) == '~' ? PIECE | Integer.parseInt(f[5].substring(1), 16) : Integer.parseInt(f[5], 16);
			words[panel][e] = f.length > 6 ? f[6] : null;
		}
	}

	/** Before a panel is drawn: no slide offset. */
	public static void prepare() {
		offsetX = 0;
		offsetY = 0;
	}

	public static short[] getRect(int panel, int elem) {
		return layouts[panel][elem];
	}

	public static void drawElement(Graphics g, int panel, int elem) {
		drawElementAt(g, panel, elem, 0, 0);
	}

	/** The element moved by dx, dy; pieces and empty elements are left out. */
	static void drawElementAt(Graphics g, int panel, int elem, int dx, int dy) {
		lastPanel = panel;
		int colour = colours[panel][elem];
		short[] r = layouts[panel][elem];
		if(colour != NONE && (colour & PIECE) == 0)
			paint(g, colour, words[panel][elem], r[0] + dx - offsetX, r[1] + dy - offsetY, r[2], r[3]);
	}

	private static void paint(Graphics g, int colour, String word, int x, int y, int w, int h) {
		g.setColor(colour & 0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(0xd0d0d0);
		g.drawRect(x, y, w - 1, h - 1);
		word(g, word, x, y, w, h);
	}

	private static void word(Graphics g, String word, int x, int y, int w, int h) {
		if(word != null)
		{
			g.setColor(0xffffff);
			g.drawString(word, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** A piece drawn over another element, moved dx to the side. */
	public static void drawPiece(Graphics g, int panel, int piece, int atPanel, int atElem, int dx) {
		short[] at = layouts[atPanel][atElem];
		short[] r = layouts[panel][piece];
		paint(g, colours[panel][piece], words[panel][piece], at[0] + dx - offsetX, at[1] - offsetY, r[2], r[3]);
	}

	public static void highlight(Graphics g, int panel, int elem) {
		mark(g, panel, elem, 0, 0);
	}

	/** Marks an element of a frame drawn at another panel's element. */
	public static void highlightAt(Graphics g, int frame, int elem, int panel, int at) {
		short[] origin = layouts[panel][at];
		mark(g, frame, elem, origin[0], origin[1]);
	}

	private static void mark(Graphics g, int panel, int elem, int dx, int dy) {
		short[] r = layouts[panel][elem];
		int x = r[0] + dx - offsetX;
		int y = r[1] + dy - offsetY;
		ResourceLoader.fillTranslucent(g, x, y, r[2], r[3], HIGHLIGHT);
		g.setColor(0xffe040);
		g.drawRect(x, y, r[2] - 1, r[3] - 1);
		word(g, words[panel][elem], x, y, r[2], r[3]);
	}

	/** Text in an element's rect; gap is added between lines. */
	public static void drawString(Graphics g, String text, int panel, int elem, int anchor, int colour, int gap) {
		short[] r = layouts[panel][elem];
		Renderer.drawWrapped(g, text, 0, r[0] - offsetX, r[1] - offsetY, r[2], r[3], anchor, colour, gap);
	}

	public static void drawLabel(Graphics g, String text, int panel, int elem, int anchor, int colour, int gap) {
		drawString(g, text, panel, elem, anchor, colour, gap);
	}

	/** A row of the list in the last panel drawn, indented by inset. */
	public static void drawListItem(Graphics g, String text, int elem, int colour, int inset) {
		short[] r = layouts[lastPanel][elem];
		Renderer.drawWrapped(g, text, 0, r[0] + inset - offsetX, r[1] + (r[3] - g.getFont().getHeight()) / 2 - offsetY, r[2] - inset, r[3], Graphics.TOP | Graphics.LEFT, colour, 0);
	}

	public static void drawCentered(Graphics g, String text, short[] rect) {
		g.setColor(0xffffff);
		g.drawString(text, rect[0] + rect[2] / 2 - offsetX, rect[1] + rect[3] - 2 - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** One frame of an element's reveal in the last panel drawn; true once it is over. */
	public static boolean animate(Graphics g, int elem) {
		if(animTicks[elem] % 2 == 0)
			highlight(g, lastPanel, elem);
		if(++animTicks[elem] < 8)
			return false;
		animTicks[elem] = 0;
		return true;
	}
}
