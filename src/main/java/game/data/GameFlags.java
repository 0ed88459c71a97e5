package game.data;

/**
 * Flags bought in the mall.
 */
public final class GameFlags {
	public static boolean autoPickup = false;
}
