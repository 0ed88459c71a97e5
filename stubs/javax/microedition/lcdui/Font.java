package javax.microedition.lcdui;

/** Stand-in for J2ME's Font (not served for Android): the measures the game asks of a Graphics' font. */
public abstract class Font {
	public abstract int getHeight();

	public abstract int stringWidth(String text);
}
