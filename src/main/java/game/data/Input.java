package game.data;

/**
 * Keys pressed since the last frame, as bit masks: 1 up, 2 down, 4 left, 8 right, 65536 fire
 * (read with 327680) and 131072 back.
 */
public final class Input {
	private static final int[] MASKS = {0, 1, 2, 4, 8, 65536, 131072};
	private static int pressed = 0;

	/** Key codes 1 to 6: up, down, left, right, fire, back. */
	public static void press(int keyCode) {
		if(keyCode > 0 && keyCode < MASKS.length)
			pressed |= MASKS[keyCode];
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static void clear() {
		pressed = 0;
	}
}
