package game.data;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The storage in town, keyed like the bag by "" + item id, and the help image.
 */
public final class Inventory {
	public static Image helpImage = null;
	public static Hashtable storedItems = new Hashtable();
	public static Hashtable storedEquipment = new Hashtable();
	public static boolean inGame = false;

	/**
	 * Moves a whole stack or piece from the bag into storage (deposit) or back. Equipped pieces
	 * stay in the bag.
	 */
	public static boolean move(Item item, boolean deposit) {
		Avatar hero = GameState.player;
		String key = "" + item.getId();
		boolean consumable = item.getKind() == 0;
		Hashtable store = consumable ? storedItems : storedEquipment;
		if(!deposit)
		{
			store.remove(key);
			if(consumable)
				hero.addConsumable(item, false, null);
			else
				hero.addItem(item, false);
			return true;
		}
		int count = item.data[2];
		if(consumable ? !hero.removeConsumable(item, count) : !hero.removeEquipment(item, 1))
			return false;
		Item stored = (Item)store.get(key);
		if(stored != null)
		{
			stored.data[2] += count;
		} else
		{
			item.data[2] = (short)count;
			store.put(key, item);
		}
		return true;
	}
}
