package game.data;

/**
 * The task chain: state 0 not given, 1 to 98 running, 99 done but not handed in, 100 done. A
 * running task counts dungeon clears; entering the town hands finished tasks in for their gold
 * and gives the next task.
 */
public final class Task {
	private static final String[] NAMES = {
		"初入江湖", "小试身手", "勇闯副本", "再接再厉", "百炼成钢", "威名远扬", "一代宗师"
	};
	private static final int[] GOALS = {1, 2, 3, 4, 5, 6, 8};
	private static final int[] REWARDS = {500, 1000, 2000, 3000, 5000, 8000, 12000};

	public static Task[] tasks;

	public short state = 0;
	public String label;
	public int progress = 0;
	private final int index;

	private Task(int index) {
		this.index = index;
		this.label = NAMES[index];
	}

	/** A new game: every task not given but the first, which runs. */
	public static void reset() {
		tasks = new Task[NAMES.length];
		for(int i = 0; i < tasks.length; i++)
			tasks[i] = new Task(i);
		tasks[0].state = 1;
	}

	/** A dungeon was cleared. */
	public static void advance() {
		for(int i = 0; i < tasks.length; i++)
			if(tasks[i].state > 0 && tasks[i].state < 99 && ++tasks[i].progress >= GOALS[i])
				tasks[i].state = 99;
	}

	/** In town: finished tasks are handed in and the next one starts. */
	public static void handIn() {
		for(int i = 0; i < tasks.length; i++)
			if(tasks[i].state == 99)
			{
				tasks[i].state = 100;
				GameState.gold += REWARDS[i];
				if(i + 1 < tasks.length && tasks[i + 1].state == 0)
					tasks[i + 1].state = 1;
			}
	}

	public String getName() {
		return NAMES[index];
	}

	public String getTarget() {
		return "目标: 通关副本" + GOALS[index] + "次";
	}

	public String getProgress() {
		return "进度: " + Math.min(progress, GOALS[index]) + "/" + GOALS[index];
	}

	public String getReward() {
		return "奖励: 金币" + REWARDS[index];
	}
}
