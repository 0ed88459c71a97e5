package game.data;

/**
 * The end of a dungeon fight: rewardActive opens the reward page (mode 10) on the map.
 */
public final class Battle {
	public static boolean rewardActive = false;

	/**
	 * The dungeon is cleared: its rating rises to the difficulty played, the next dungeon opens,
	 * running tasks advance and the rewards of mode 10 are set from the dungeon.
	 */
	public static void win() {
		int dungeon = MenuScreen.dungeonIndex;
		int chapter = GameState.chapter;
		Monster.releaseAll();
		if(dungeon >= 0)
		{
			GameState.dungeonRatings[chapter][dungeon] = Math.max(GameState.dungeonRatings[chapter][dungeon], Math.min(3, MenuScreen.difficultyIndex + 1));
			if(dungeon + 1 < GameState.dungeons.length)
				GameState.dungeonUnlocked[chapter][dungeon + 1] = true;
		}
		Task.advance();
		int tier = Math.min(4, Math.max(0, dungeon));
		Config.rewardValues[0] = 300 + 100 * tier;
		Config.rewardValues[1] = ResourceLoader.random(0, 5) * 5 + tier;
		rewardActive = true;
	}
}
