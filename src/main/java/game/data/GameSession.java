package game.data;

/**
 * Whether a game is being played; the map's per-frame checks run only then.
 */
public final class GameSession {
	public static boolean running = false;
}
