package game.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.purchase.ShopManager;
import yc.ahdxc.appydmm.JLZGAPP;

/**
 * The saved records, each one string in the shared preferences named by data: RMS_SJF_GAME (the
 * world), RMS_SJF_HEROSMS (the hero), RMS_SJF_PEIYANG (training) and RMS_SJF_SMS (what was bought).
 * One list of fields per record serves both writing and reading.
 */
public final class RecordStore {
	public static final String data = "data";
	public static final String[] NAMES = {"RMS_SJF_GAME", "RMS_SJF_HEROSMS", "RMS_SJF_PEIYANG", "RMS_SJF_SMS"};
	private static DataInputStream in = null;
	private static DataOutputStream out = null;

	private static SharedPreferences store(String name) {
		return JLZGAPP.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Writes the named record with the values of now. */
	public static void save(String name, String storeName) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		fieldsOf(name);
		store(storeName).edit().putString(name, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
	}

	/** Reads the named record back; false when there is none. */
	public static boolean load(String name) {
		String text = store(data).getString(name, null);
		if(text == null)
			return false;
		in = new DataInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		fieldsOf(name);
		return true;
	}

	/** Runs the record's fields through the stream set up, then drops it. */
	private static void fieldsOf(String name) {
		try
		{
			fields(name);
		} catch(IOException e)
		{
			throw new IllegalStateException(name, e);
		} finally
		{
			in = null;
			out = null;
		}
	}

	private static void fields(String name) throws IOException {
		Avatar hero = GameState.player;
		if(name.equals(NAMES[0]))
		{
			GameState.gold = io(GameState.gold);
			GameState.crystals = io(GameState.crystals);
			GameState.chapter = io(GameState.chapter);
			GameState.currentMap = io(GameState.currentMap);
			GameState.playerX = io(GameState.playerX);
			GameState.playerY = io(GameState.playerY);
			GameState.inDungeon = io(GameState.inDungeon ? 1 : 0) != 0;
			io(Halo.haloLevels);
			for(int i = 0; i < Task.tasks.length; i++)
			{
				Task.tasks[i].state = (short)io(Task.tasks[i].state);
				Task.tasks[i].progress = io(Task.tasks[i].progress);
			}
			for(int c = 0; c < GameState.dungeonUnlocked.length; c++)
			{
				io(GameState.dungeonUnlocked[c]);
				io(GameState.dungeonRatings[c]);
			}
			io(Inventory.storedItems);
			io(Inventory.storedEquipment);
		} else if(name.equals(NAMES[1]))
		{
			io(hero.stats);
			io(hero.skillBar);
			for(int i = 0; i < hero.skills.length; i++)
				hero.skills[i].setLevel(io(hero.skills[i].getLevel()));
			io(hero.equipment);
			io(hero.consumables);
		} else if(name.equals(NAMES[2]))
		{
			io(Avatar.trainedStats);
		} else if(name.equals(NAMES[3]))
		{
			io(ShopManager.purchasedFlags);
			io(ShopManager.exchanged);
			io(ShopManager.rewardClaimed);
			io(Halo.haloUnlocked);
			ShopManager.fullVersionBought = io(ShopManager.fullVersionBought ? 1 : 0) != 0;
			GameFlags.autoPickup = io(GameFlags.autoPickup ? 1 : 0) != 0;
			ShopManager.purchasePoints = io(ShopManager.purchasePoints);
			for(int i = 0; i < hero.skills.length; i++)
				hero.skills[i].setCooldown(io(hero.skills[i].getCooldown()));
		}
	}

	/** Writes the value, or reads one in its place. */
	private static int io(int value) throws IOException {
		if(in != null)
			return in.readInt();
		out.writeInt(value);
		return value;
	}

	private static void io(int[] values) throws IOException {
		for(int i = 0; i < values.length; i++)
			values[i] = io(values[i]);
	}

	private static void io(short[] values) throws IOException {
		for(int i = 0; i < values.length; i++)
			values[i] = (short)io(values[i]);
	}

	private static void io(boolean[] values) throws IOException {
		for(int i = 0; i < values.length; i++)
			values[i] = io(values[i] ? 1 : 0) != 0;
	}

	/** Items keyed by "" + id; read equipment ids move Item's next id past them. */
	private static void io(Hashtable items) throws IOException {
		int count = io(items.size());
		Enumeration all = items.elements();
		if(in != null)
			items.clear();
		for(int i = 0; i < count; i++)
		{
			Item item = in != null ? new Item() : (Item)all.nextElement();
			io(item.data);
			if(in != null)
			{
				items.put("" + item.getId(), item);
				if(item.getKind() == 1 && item.getId() >= Item.nextId)
					Item.nextId = (short)(item.getId() + 1);
			}
		}
	}
}
