package game.data;

import app.purchase.ShopManager;

/**
 * A consumable stack (kind 0, id = type id) or a piece of equipment (kind 1, an id of its own from
 * 1000 up, so the two never meet in one key set).
 */
public final class Item {
	/** data: 0 id, 1 type id, 2 stack count, 3 kind, 4 upgrade level, 6 equipped 0/1, 7 to 9 extra
	 * attack, defence and life, 10 category, 11 slot kind (necklace 0, ring 1), 12 quality 0-4,
	 * 13 gold grade 0/1. */
	public short[] data = new short[14];
	public static final String[] useResults = Avatar.useMessages;
	static short nextId = 1000;
	/** Upgrade level above which a piece is of the gold grade. */
	private static final int GRADE_TOP = 10;
	private static final int GOLD_TOP = 15;

	public static Item create(short kind, short typeId) {
		Item item = new Item();
		item.data[1] = typeId;
		item.data[2] = 1;
		item.data[3] = kind;
		if(kind == 0)
		{
			item.data[0] = typeId;
			item.data[10] = DataTable.consumableData[typeId][1];
		} else
		{
			item.data[0] = nextId++;
			item.data[10] = DataTable.equipmentData[typeId][1];
			item.data[11] = (short)(typeId >= 25 ? 1 : 0);
		}
		return item;
	}

	private short[] table() {
		return data[3] == 0 ? DataTable.consumableData[data[1]] : DataTable.equipmentData[data[1]];
	}

	public int getKind() {
		return data[3];
	}

	public int getCategory() {
		return data[10];
	}

	public short getTypeId() {
		return data[1];
	}

	public short getId() {
		return data[0];
	}

	public short getIcon() {
		return table()[0];
	}

	/** Equipment slot 0-5: the category, with rings in slot 5. */
	public int getSlot() {
		return data[10] + data[11];
	}

	public short getLevel() {
		return data[3] == 0 ? 1 : table()[4];
	}

	public int getClassNeeded() {
		return table()[2];
	}

	public String getName() {
		if(data[3] == 0)
			return DataTable.consumableNames[data[1]];
		return DataTable.equipmentNames[data[1]] + (data[4] > 0 ? "+" + data[4] : "");
	}

	/** The stat a piece adds: base raised 20% a quality step and 10% an upgrade, doubled in gold. */
	public int getValue() {
		return table()[5] * (100 + data[12] * 20 + data[4] * 10) / 100 * (data[13] + 1);
	}

	public String getDescription(boolean full) {
		if(data[3] == 0)
			return getName() + "&" + DataTable.consumableTexts[data[1]];
		String text = getName() + "&" + Avatar.STAT_NAMES[getSlot()] + "+" + getValue();
		if(full)
			text += "&需要等级:" + getLevel() + "&强化:" + data[4] + (data[13] == 1 ? "(黄金)" : "");
		return text;
	}

	public short getPrice() {
		return (short)(table()[data[3] == 0 ? 4 : 6] * (data[4] + 1));
	}

	/** Gold for the next upgrade. */
	public int getPrimaryValue() {
		return (data[4] + 1) * 200 * (table()[3] + 1);
	}

	/** Crystals for the next upgrade. */
	public int getSecondaryValue() {
		return data[4] / 3 + 1;
	}

	/**
	 * 0 raised, 1 short of gold, 2 short of crystals, 3 failed (gold only, 8% more likely each
	 * level), 4 at the top of its grade: level 10, or 15 once exchange 5 opens the gold grade.
	 */
	public int upgrade(int currency) {
		if(data[4] >= (ShopManager.exchanged[5] ? GOLD_TOP : GRADE_TOP))
			return 4;
		if(currency == 0)
		{
			if(GameState.gold < getPrimaryValue())
			{
				MenuScreen.goldShortage = true;
				return 1;
			}
			GameState.gold -= getPrimaryValue();
			if(!ResourceLoader.isBelow(ResourceLoader.random(0, 99), 100 - data[4] * 8))
				return 3;
		} else
		{
			if(GameState.crystals < getSecondaryValue())
			{
				MenuScreen.essenceShortage = true;
				return 2;
			}
			GameState.crystals -= getSecondaryValue();
		}
		data[4]++;
		if(data[4] > GRADE_TOP)
			data[13] = 1;
		GameState.player.refreshStats((byte)0);
		return 0;
	}

	/** Quality 0-4 from the roll, and each full five of it an upgrade level. */
	public void setQuality(int quality) {
		data[12] = (short)(quality % 5);
		data[4] += quality / 5;
	}

	public void setGrade(int grade) {
		data[4] = (short)grade;
	}

	public String getGradeText() {
		return String.valueOf(data[4]);
	}

	public int getUseType() {
		return table()[2];
	}

	public int getUseResult() {
		return GameState.player.useItem(this);
	}

	public static boolean isBetter(Item current, Item other) {
		return other.getSlot() == current.getSlot() && other.getValue() > current.getValue();
	}

	public static void setAttributes(Item item, int[] values) {
		for(int i = 0; i < values.length; i++)
			item.data[7 + i] = (short)values[i];
	}
}
