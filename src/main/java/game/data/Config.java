package game.data;

/**
 * The dungeon reward (mode 10), left then right: type 0 equipment, 1 consumable, 2 gold, with an
 * item type id or a gold amount. Battle.win sets the values of each cleared dungeon.
 */
public final class Config {
	public static int[] rewardTypes = {2, 0};
	public static int[] rewardValues = {300, 0};
}
