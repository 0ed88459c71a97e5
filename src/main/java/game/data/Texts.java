package game.data;

/**
 * Texts of the menu pages, indexed by the result codes that give them.
 */
public final class Texts {
	/** Lines of the three save options, free, 100 and 1500 gold. */
	public static final String[][] saveOptions = {
		{"普通存档", "免费"},
		{"恢复存档", "100金币,恢复生命魔法"},
		{"豪华存档", "1500金币,恢复并体力+10"}
	};

	/** Item.upgrade codes: done, short of gold, short of crystals, failed, at the top of its grade. */
	public static final String[] upgradeResults = {
		"强化成功!", "金钱不足!", "魔晶不足!", "强化失败!",
		"已达到当前品阶最高等级,是否到商城兑换黄金品阶?"
	};

	/** Halo.upgradeHalo codes 0, 2, 3 and 4. */
	public static final String[] haloResults = {
		"光环已满级!", "", "金钱不足!", "魔晶不足!", "光环升级成功!"
	};

	/** Skill.upgrade codes: done, short of gold, level too low, at level 14. */
	public static final String[] skillInfos = {
		"技能升级成功!", "金钱不足!", "等级不足!", "技能已满级!"
	};
}
