/*
 * Draws J2ME Graphics calls on an android Canvas with one 16 px font.
 */
package lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Part of the J2ME stand-in: Graphics drawn on an android Canvas, with one 16 px font. */
public final class CanvasGraphics extends Graphics {
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final int base;
	private final Font font = new Font() {
		public int getHeight() {
			return (int) paint.getTextSize() + 2;
		}

		public int stringWidth(String text) {
			return (int) Math.ceil(paint.measureText(text));
		}
	};

	public CanvasGraphics(Canvas canvas) {
		this.canvas = canvas;
		this.base = canvas.save();
		paint.setTextSize(16);
		paint.setAntiAlias(true);
	}

	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public Font getFont() {
		return font;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void drawString(String text, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		int left = anchorX(x, font.stringWidth(text), anchor);
		int top = anchorY(y, font.getHeight(), anchor);
		canvas.drawText(text, left, top - paint.ascent(), paint);
	}

	/**
	 * Ignores transform, which J2ME applies as rotation or mirroring.
	 */
	public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		int left = anchorX(x, w, anchor);
		int top = anchorY(y, h, anchor);
		canvas.drawBitmap(((BitmapImage) image).bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(left, top, left + w, top + h), null);
	}

	/**
	 * Ignores the alpha flag; J2ME draws pixels opaque when it is false.
	 */
	public void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		canvas.drawBitmap(Bitmap.createBitmap(argb, offset, scanlength, w, h, Bitmap.Config.ARGB_8888), x, y, null);
	}
}
