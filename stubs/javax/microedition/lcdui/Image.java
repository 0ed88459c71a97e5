package javax.microedition.lcdui;

/** Stand-in for J2ME's Image (not served for Android); lcdui.BitmapImage holds an android Bitmap. */
public abstract class Image {
	public abstract int getWidth();

	public abstract int getHeight();
}
