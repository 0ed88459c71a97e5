package game.data;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player: stats, skills, bag and equipment. It is also its own sprite.
 */
public final class Avatar {
	/** Training bought in mode 0: max life, max mana, attack, defence. */
	public static int[] trainedStats = new int[4];
	public static final String[] useMessages = {"使用成功!", "已经是满的了!", "该物品不能直接使用!"};
	/** The stat each equipment slot adds to, and its name. */
	private static final int[] SLOT_STATS = {6, 7, 5, 8, 3, 13};
	static final String[] STAT_NAMES = {"攻击", "防御", "生命", "命中", "魔法", "暴击"};
	/** The stat each halo raises by its percent. */
	private static final int[] HALO_STATS = {6, 8, 13, 7, 5};
	private static Image image = null;

	/** 0 level, 1 class, 2 mana, 3 max mana, 4 life, 5 max life, 6 attack, 7 defence, 8 hit,
	 * 13 crit, 22 to 27 the id equipped in each slot (-1 none), 47 stamina. */
	public short[] stats = new short[48];
	public int[] skillIds = {0, 1, 2, 3, 4, 5, 6};
	public Skill[] skills = new Skill[7];
	public short[] skillBar = {-1, -1, -1, -1};
	public short[] skillTimers = new short[4];
	public Hashtable equipment = new Hashtable();
	public Hashtable consumables = new Hashtable();
	public int[] savedState = new int[10];
	public int direction = 1;
	public int invincibleTime = 0;
	public short action = 0;
	private int status = 0;

	/** A new hero at level 1 with iron sword and armour and a few potions. */
	public Avatar() {
		stats[0] = 1;
		stats[1] = 1;
		stats[47] = 30;
		for(int i = 22; i < 28; i++)
			stats[i] = -1;
		for(int i = 0; i < skills.length; i++)
			skills[i] = new Skill(skillIds[i]);
		skills[0].setLevel(1);
		for(short type = 0; type <= 10; type += 10)
		{
			Item item = Item.create((short)1, type);
			addItem(item, false);
			equip(item);
		}
		addItem(Item.create((short)0, (short)0), 5);
		addItem(Item.create((short)0, (short)3), 5);
		refreshStats((byte)0);
		stats[4] = stats[5];
		stats[2] = stats[3];
	}

	public Avatar getSprite() {
		return this;
	}

	/** The placeholder figure, its feet at x, y, bobbing with the frame. */
	public void draw(Graphics g, int layer, short frame, int x, int y, boolean flip, int dir) {
		if(image == null)
			image = ResourceLoader.loadImage("hero");
		g.drawImage(image, x, y - frame % 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void update(short action, short[] pos) {
		pos[0] = (short)((pos[0] + 1) % 4);
	}

	/** Works the derived stats out again from level, training, equipment and halos. */
	public void refreshStats(byte reason) {
		int level = stats[0];
		stats[3] = (short)(50 + level * 10 + trainedStats[1]);
		stats[5] = (short)(100 + level * 20 + trainedStats[0]);
		stats[6] = (short)(10 + level * 3 + trainedStats[2]);
		stats[7] = (short)(5 + level * 2 + trainedStats[3]);
		stats[8] = 80;
		stats[13] = 5;
		for(int slot = 0; slot < 6; slot++)
		{
			Item item = (Item)equipment.get("" + stats[22 + slot]);
			if(item != null)
			{
				stats[SLOT_STATS[slot]] += item.getValue();
				stats[6] += item.data[7];
				stats[7] += item.data[8];
				stats[5] += item.data[9];
			}
		}
		for(int h = 0; h < HALO_STATS.length; h++)
			if(Halo.haloUnlocked[h])
				stats[HALO_STATS[h]] += stats[HALO_STATS[h]] * ItemTable.haloCosts[h][Halo.haloLevels[h]][0] / 100;
		stats[2] = (short)Math.min(stats[2], stats[3]);
		stats[4] = (short)Math.min(stats[4], stats[5]);
	}

	public void levelUp(int levels) {
		stats[0] += levels;
		refreshStats((byte)0);
		stats[4] = stats[5];
		stats[2] = stats[3];
	}

	public void addGold(int amount) {
		GameState.gold += amount;
	}

	public void addStamina(int amount) {
		stats[47] += amount;
	}

	public void setAction(short action) {
		this.action = action;
	}

	public void clearStatus(int mask) {
		status &= ~mask;
	}

	public short getEquipId(int statIndex) {
		return stats[statIndex];
	}

	/** 0 can wear it, 1 level too low, 2 another class's. */
	public int checkEquip(Item item) {
		if(item.getLevel() > stats[0])
			return 1;
		if(item.getClassNeeded() != 0 && item.getClassNeeded() != stats[1])
			return 2;
		return 0;
	}

	public void equip(Item item) {
		Item old = getReplaced(item);
		if(old != null)
			old.data[6] = 0;
		stats[22 + item.getSlot()] = item.getId();
		item.data[6] = 1;
		refreshStats((byte)0);
	}

	public void unequip(Item item) {
		if(item.data[6] == 0)
			return;
		stats[22 + item.getSlot()] = -1;
		item.data[6] = 0;
		refreshStats((byte)0);
	}

	/** The piece now worn in the slot this one would take. */
	public Item getReplaced(Item item) {
		return (Item)equipment.get("" + stats[22 + item.getSlot()]);
	}

	/** Uses one of a consumable stack; returns an index into useMessages. */
	public int useItem(Item item) {
		int use = item.getUseType();
		int value = DataTable.consumableData[item.getTypeId()][3];
		if(use == 3)
			return 2;
		if(use == 0 && stats[4] >= stats[5] || use == 1 && stats[2] >= stats[3])
			return 1;
		if(use == 0)
			stats[4] = (short)Math.min(stats[5], stats[4] + value);
		else if(use == 1)
			stats[2] = (short)Math.min(stats[3], stats[2] + value);
		else
			addStamina(value);
		removeConsumable(item, 1);
		return 0;
	}

	/** A piece of equipment into the bag. */
	public void addItem(Item item, boolean show) {
		equipment.put("" + item.getId(), item);
	}

	/** n of a consumable into the bag. */
	public void addItem(Item item, int count) {
		item.data[2] = (short)count;
		addConsumable(item, false, null);
	}

	/** A consumable stack into the bag, joining the stack of its type. */
	public void addConsumable(Item item, boolean show, Object from) {
		Item stack = (Item)consumables.get("" + item.getId());
		if(stack != null)
			stack.data[2] += item.data[2];
		else
			consumables.put("" + item.getId(), item);
	}

	public boolean removeConsumable(Item item, int count) {
		Item stack = (Item)consumables.get("" + item.getId());
		if(stack == null || stack.data[2] < count)
			return false;
		stack.data[2] -= count;
		if(stack.data[2] == 0)
			consumables.remove("" + item.getId());
		return true;
	}

	/** False for a piece that is worn or not in the bag. */
	public boolean removeEquipment(Item item, int count) {
		if(item.data[6] == 1 || equipment.remove("" + item.getId()) == null)
			return false;
		return true;
	}

	public static void releaseAll() {
		GameState.player = null;
	}
}
