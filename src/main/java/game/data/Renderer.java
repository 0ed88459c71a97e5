package game.data;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a rect: '&' starts a new line, a line may open with '#0' (the given colour), '#1' (grey)
 * or '#2' (red), and long lines wrap at the rect's width. Lines below the rect are left out.
 */
public final class Renderer {
	private static final int[] CODE_COLOURS = {-1, 0x909090, 0xff5050};

	public static void drawWrapped(Graphics g, String text, int skipLines, int x, int y, int w, int h, int anchor, int colour, int gap) {
		Font font = g.getFont();
		int lineHeight = font.getHeight() + gap;
		int line = 0;
		int top = y;
		int left = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
		String[] paragraphs = text.split("&", -1);
		for(int p = 0; p < paragraphs.length; p++)
		{
			String rest = paragraphs[p];
			int lineColour = colour;
			if(rest.length() >= 2 && rest.charAt(0) == '#' && Character.isDigit(rest.charAt(1)))
			{
				int code = rest.charAt(1) - '0';
				lineColour = code < CODE_COLOURS.length && CODE_COLOURS[code] != -1 ? CODE_COLOURS[code] : colour;
				rest = rest.substring(2);
			}
			do
			{
				int end = rest.length();
				while(end > 1 && font.stringWidth(rest.substring(0, end)) > w)
					end--;
				if(line++ >= skipLines)
				{
					if(top - y >= h && top != y)
						return;
					g.setColor(lineColour);
					g.drawString(rest.substring(0, end), left, top, anchor);
					top += lineHeight;
				}
				rest = rest.substring(end);
			} while(rest.length() > 0);
		}
	}
}
