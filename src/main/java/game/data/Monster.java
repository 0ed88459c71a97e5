package game.data;

/**
 * The dungeon's monster: it strikes the player once a second, and the player's taps strike it.
 */
public final class Monster {
	public int life;
	public final int maxLife;
	private final int attack;
	private int timer = 0;

	public Monster(int life, int attack) {
		this.life = this.maxLife = life;
		this.attack = attack;
	}

	/** One frame: every 20th frame a strike of attack less defence, at least 1. */
	public void update() {
		Avatar player = GameState.player;
		if(++timer % 20 == 0 && player.invincibleTime == 0)
			player.stats[4] -= Math.max(1, attack - player.stats[7]);
	}

	/** The player's strike; the dungeon is cleared when life runs out. */
	public void hit() {
		life -= Math.max(1, GameState.player.stats[6]);
		if(life <= 0)
			Battle.win();
	}

	public static void releaseAll() {
		GameState.monster = null;
	}
}
