/*
 * Reads the whole stream and throws IOException on undecodable data, as J2ME's createImage does.
 */
package lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Part of the J2ME stand-in: an Image decoded into an android Bitmap. */
public final class BitmapImage extends Image {
	final Bitmap bitmap;

	private BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** J2ME's Image.createImage(InputStream). */
	public static Image create(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return new BitmapImage(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
