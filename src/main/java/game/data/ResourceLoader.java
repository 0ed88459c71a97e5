package game.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import lcdui.BitmapImage;

import yc.ahdxc.appydmm.JLZGAPP;

/**
 * Assets, images and random numbers.
 */
public final class ResourceLoader {
	private static final Random random = new Random();
	private static int[] pixels = new int[0];

	/** An asset; the leading '/' of a J2ME resource path is dropped. */
	public static DataInputStream openStream(String path) throws IOException {
		return new DataInputStream(JLZGAPP.instance.getAssets().open(path.startsWith("/") ? path.substring(1) : path));
	}

	/** The image /img/name.png. */
	public static Image loadImage(String name) {
		try
		{
			DataInputStream in = openStream("/img/" + name + ".png");
			Image image = BitmapImage.create(in);
			in.close();
			return image;
		} catch(IOException e)
		{
			throw new IllegalStateException("image " + name, e);
		}
	}

	/** The image already held, or else loaded anew. */
	public static Image reloadImage(String name, Image old) {
		return old != null ? old : loadImage(name);
	}

	/** From a to b, both included. */
	public static int random(int a, int b) {
		return a + random.nextInt(b - a + 1);
	}

	public static boolean isBelow(int value, int limit) {
		return value < limit;
	}

	/** Fills the rect with a colour that keeps its alpha (0xAARRGGBB); the pixel buffer is kept. */
	public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
		if(pixels.length < w * h)
			pixels = new int[w * h];
		Arrays.fill(pixels, 0, w * h, argb);
		g.drawRGB(pixels, 0, w, x, y, w, h, true);
	}
}
