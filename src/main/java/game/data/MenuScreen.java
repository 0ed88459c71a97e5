/*
 * Runs a set of numbered menu pages from static state: stat rolling, bag and equipment, skill bar,
 * halos, settings, upgrades, tasks, trade and storage, dungeon choice, reward cards, saving, skill
 * levels, the mall, and several yes/no prompts. setMode calls leaveMode on the old mode, records
 * it in previousMode and resets the new page's fields. Each frame, render draws the page for the
 * current mode, then any shortage prompt, then performs a return that input asked for. handleInput
 * takes one pointer position, lets any open overlay (message, shortage prompt, purchase dialog)
 * swallow it first, and otherwise hands it to the page's handler. Draw methods also set selection
 * fields such as selectedItem, pageCount and qualityIndex, which the next tap's handler reads, so
 * input depends on at least one frame having been drawn since the selection changed.
 */
package game.data;

import java.util.Enumeration;
import java.util.Vector;

import app.audio.SoundManager;
import app.audio.Sounds;
import app.purchase.ShopManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static and the constructor does nothing, so every caller shares one copy of the
 * menu state.
 */
public final class MenuScreen {

	/**
	 * Always reset to 0 before use and added to qualityIndex + 22 to form a stats index.
	 */
	public static byte itemOffset;
	/**
	 * Written by drawCategoryList and drawSlotList from listRow or bagIndex during rendering, then
	 * read by the bag handlers, so a tap acts on the item shown in the last frame.
	 */
	public static Item selectedItem;
	public static Item heldItem;
	public static int dungeonPageState;
	/**
	 * The chosen dungeon's rating, with rating 3 reduced to 2; the page shows difficultyLevels + 1
	 * difficulty buttons inside frame difficultyLevels + 29.
	 */
	public static int difficultyLevels;
	/**
	 * Loaded the first time mode 9 is entered and kept afterwards.
	 */
	public static Image passedImage;
	/**
	 * While true, handleInput sends every tap to the two buttons of panel 38 before any page
	 * handler runs.
	 */
	public static boolean dialogOpen;
	public static String pendingText;
	/**
	 * In mode 99, switches the prompt from the revive offer to the offer to buy gold.
	 */
	public static boolean goldPurchasePrompt;
	/**
	 * Holds GameState.chapter when a dungeon is entered.
	 */
	public static int savedMode;
	public static boolean upgradePending;
	/**
	 * Both shortage flags are drawn by render after any page and checked by handleInput before any
	 * page, so either one blocks the whole menu until answered.
	 */
	public static boolean goldShortage;
	public static boolean essenceShortage;
	/**
	 * Becomes true once the reveal animation of the picked left card has finished; rightShown does
	 * the same for the right card.
	 */
	public static boolean leftShown;
	public static boolean rightShown;
	/**
	 * 7 / itemsPerPage with integer division, 1 for the default of 4.
	 */
	public static byte slotPageCount;
	public static Item equipItem;
	/**
	 * 0 shows the bag category list, 1 shows the list for one equipment slot.
	 */
	public static int subPageIndex;
	/**
	 * Hover state: when cursorVisible is set, draw methods highlight whatever element lies under
	 * hoverX and hoverY. Several handlers also test frame buttons against hoverX and hoverY rather
	 * than the tap position.
	 */
	public static boolean cursorVisible;
	public static int hoverX;
	public static int hoverY;
	/**
	 * Per-stat upper bounds for rolled values, set by setMode(0) from the player's level.
	 */
	public static int[] trainingCaps;
	/**
	 * Rolled values waiting for confirm or cancel; a new zeroed array replaces them after either
	 * choice.
	 */
	public static int[] tempStats;
	/**
	 * prices[0] is the gold cost from PriceTable by level band and prices[1] the crystal cost,
	 * fixed at 2.
	 */
	public static int[] prices;
	/**
	 * True after a successful roll; render then shows confirm frame 19 and colours each rolled
	 * value against the current one.
	 */
	public static boolean trainingPending;
	/**
	 * While true, the next tap only dismisses the message.
	 */
	public static boolean messageShown;
	private static Item tempItem;
	/**
	 * Counter compared with the width of GameState.progressImage before actionState 3 may finish.
	 */
	private static int tempCounter;
	/**
	 * Number of pages in the list on screen, recomputed while drawing and read by the next-page
	 * handlers as their bound.
	 */
	private static int pageCount;
	/**
	 * Zero-based page of whichever list is shown: 4 rows in trade, 16 in the bag category list, 20
	 * in the slot list.
	 */
	private static int pageOffset;
	/**
	 * Start of the 10-second countdown on the reward page.
	 */
	public static long startTime;
	/**
	 * Index 0 to 3 of the card picked on each side, or -1 while that side has no pick; each side
	 * can be picked once per entry into mode 10.
	 */
	public static int leftPick;
	public static int rightPick;
	public static Item leftItem;
	public static Item rightItem;
	/** The gold rolled for each side of the reward page, when that side is gold. */
	public static int[] rewardGold = new int[2];
	public static byte resultCode;
	/**
	 * Which list the trade page shows: 0 builds items from the shop catalogue, 1 and 2 read the
	 * bag, 3 reads storage. Mode 8 uses 0 and 1, mode 7 uses 2 and 3, and tradeLabels is indexed
	 * by this value.
	 */
	public static byte source;
	public static byte lastSource;
	/**
	 * Trade tab: for sources 0 to 2, lists 0 to 4 hold equipment grouped by equipmentData column 3
	 * and lists 5 and 6 consumables; for source 3, list 0 holds stored items and lists 1 to 5
	 * stored equipment.
	 */
	public static int category;
	public static byte shopIndex;
	public static short shopBase;
	/**
	 * The four items of the current trade page, rebuilt by rebuildPage and read for the name and
	 * price columns.
	 */
	public static Item[] slotItems;
	/**
	 * Nested state of the bag page: menuState, subState inside it and actionState inside that;
	 * leaveMode(1) zeroes all three.
	 */
	public static byte menuState;
	public static byte subState;
	public static byte actionState;
	/**
	 * An equipment category 0 to 4 copied unchanged; adding 22 gives the stats index that holds
	 * the id of the item equipped in that category.
	 */
	public static byte qualityIndex;
	/**
	 * -1 means no page has been set; previousMode is written by setMode before each switch.
	 */
	public static int mode = -1;
	public static int previousMode = -1;
	public static int pendingMode = -1;
	private static int listOffset = 0;
	private static boolean listActive = false;
	/**
	 * Built by buildTaskList: tasks with state 1 to 98 first, then state 99, then state 100.
	 */
	public static Vector taskList = null;
	/**
	 * Number of five-row pages in taskList.
	 */
	private static byte taskPages = 0;
	private static byte taskPage = 0;
	/**
	 * Row 0 to 4 on the current task page; set to -1 after paging, so no row is marked until one
	 * is tapped.
	 */
	private static int taskCursor = 0;
	private static byte taskSelected = -1;
	private static int taskCount = 0;
	/**
	 * One label per trade source, indexed by source in messages and by mode on the two list
	 * buttons.
	 */
	private static final String[] tradeLabels = {"\u4e70\u5165", "\u5356\u51fa", "\u5b58\u5165", "\u53d6\u51fa"};
	/**
	 * Absolute index into slotLists[category], not a row on the page; -1 when nothing is chosen.
	 */
	public static int slotCursor = -1;
	/**
	 * Item shown in the trade detail panel and acted on by the trade button; for source 0 it is a
	 * fresh catalogue item rather than an owned one.
	 */
	public static Item hoverItem = null;
	/**
	 * Trade quantity, kept at 1 or more by the minus button.
	 */
	private static short itemCount = 1;
	/**
	 * Id lists per trade category, replaced by reloadItems with seven lists and by loadCategory
	 * with one.
	 */
	private static short[][] slotLists = new short[6][];
	/**
	 * equipFailed and holdRequested each make initEquipLists return at once; keepPage stops it
	 * from resetting menuState first.
	 */
	static boolean equipFailed = false;
	static boolean holdRequested = false;
	static boolean keepPage = false;
	static boolean extraFlag = false;
	/**
	 * Slot type derived from the selected equipped item: category 0 gives 0, 1 gives 1, 2 gives 4,
	 * 3 gives 3, and 4 gives 2 or 5 by data[11]; anything else gives -1.
	 */
	public static int equipType = -1;
	public static int listColumn = -1;
	public static int listRow = -1;
	public static int actionCursor = -1;
	/**
	 * Chosen equipment slot 0 to 5; getEquipId(equipSlotIndex + 22) gives the id equipped there.
	 */
	public static int equipSlotIndex = -1;
	/**
	 * Bag id lists parsed from inventory keys: [0] category-0 consumables followed by all
	 * equipment (or one slot's equipment after loadCategory), [1] category-4 consumables, [2]
	 * category-1 consumables.
	 */
	public static int[][] equipLists = new int[3][];
	private static int[] equipColors = null;
	static boolean levelLocked = false;
	static boolean sameItem = false;
	static boolean lockFlag = false;
	static boolean equipRequested = false;
	static boolean resetStats = false;
	public static short shortFlag = 0;
	/**
	 * Any nonzero value makes the next render call GameState.setState(GameState.lastState) after
	 * drawing and then clear it; handlers store 4, but only being nonzero matters.
	 */
	public static int pendingReturn = 0;
	public static byte shopTab = 0;
	public static byte shopItem = -1;
	public static int dungeonIndex = -1;
	public static int difficultyIndex = 0;
	/**
	 * Gold charged by each of the three save options, in button order.
	 */
	public static final int[] storeCosts = {0, 100, 1500};
	public static byte spareIndex = -1;
	public static boolean spareFlag = false;
	public static byte[] slotCodes = {-1, -1, -1, -1, -1};
	/**
	 * Skill index 0 to 6 chosen on the skill bar or skill page, or -1; lastSlot keeps the last
	 * skill put on the bar so its details stay shown.
	 */
	private static byte pendingSlot = -1;
	private static byte lastSlot = -1;
	private static byte pageSlot = -1;
	/**
	 * Skills shown per page on the skill page.
	 */
	public static byte itemsPerPage = 4;
	public static byte slotPage = 0;
	public static int haloIndex = -1;
	/**
	 * Bag cell 0 to 19 chosen on the slot list page; -1 means the page shows the item equipped in
	 * equipSlotIndex instead.
	 */
	public static int bagIndex = -1;
	public static int equipSlot = -1;
	/**
	 * Animation state of the avatar sprite, passed to update after each draw so it advances one
	 * step per frame.
	 */
	static short[] avatarPos = new short[2];
	/**
	 * Stats indices of the six values listed under the avatar.
	 */
	public static short[] statIndices = {3, 5, 6, 7, 8, 13};
	public static int markIndex = -1;
	public static boolean markFlag = false;
	public static int spareCount = 0;
	static Image spareImage = null;
	public static short[] spareSlots = {0, 19, 22, 25, 28};
	public static String messageText = "";
	public static int messageTimer = 0;
	private static int taskLayout = 1;
	private static int spareNum = 0;
	private static int spareTotal = 0;
	public static boolean helpOpen = false;
	private static boolean exitPrompt = false;
	private static boolean copyPrompt = false;
	private static int spareA = 0;
	private static int spareB = 0;
	public static int spareCounter = 0;
	public static int spareLimit = 31;
	public static int[][] barSlots = {{9, 12, 15}, {18, 21, 24}, {28, 34, 35}};
	public static int[] textPos = {6, 5, 16, 8, 5, 16, 11, 5, 16, 16, 5, 16, 18, 5, 16, 22, 11, 18, 26, 5, 16, 30, 5, 16, 33, 5, 16};
	public static short[] tabIds = {7, 8, 9};
	public static int spareTick = 0;

	public MenuScreen() {
		
	}
	
	/**
	 * Rebuilds taskList in three passes over Task.tasks, each keeping array order and skipping
	 * null entries, and marks the labels of tasks in states 99 and 100 with a status suffix. The
	 * labels are changed on the Task objects themselves, so each check for an existing "(" keeps
	 * repeated calls from adding the suffix twice.
	 */
	public static void buildTaskList() {
		taskLayout = 0;
		taskCount = 0;
		listOffset = 0;
		Task tasks[] = Task.tasks;
		taskList = new Vector();
		for(int i = 0; i < tasks.length; i++)
			if(tasks[i] != null && tasks[i].state > 0 && tasks[i].state < 99)
				taskList.addElement(tasks[i]);

		for(int i = 0; i < tasks.length; i++)
			if(tasks[i] != null && tasks[i].state == 99)
			{
				// A label that already has any "(" is kept as it is.
				if(tasks[i].label.indexOf("(") == -1)
					tasks[i].label += "(\u672A\u63D0\u4EA4)";
				taskList.addElement(tasks[i]);
			}

		for(int i = 0; i < tasks.length; i++)
			if(tasks[i] != null && tasks[i].state == 100)
			{
				// A state-100 task still carrying the state-99 suffix has everything from its
				// first "(" replaced by the completion suffix, e.g. "Name(old)" becomes "Name"
				// followed by the new suffix.
				if(tasks[i].label.indexOf("(\u672A\u63D0\u4EA4)") != -1)
				{
					String info = tasks[i].label;
					int index = info.indexOf("(");
					tasks[i].label = info.substring(0, index) + "(\u5df2\u5b8c\u6210)";
				}
				if(tasks[i].label.indexOf("(") == -1)
					tasks[i].label += "(\u5df2\u5b8c\u6210)";
				taskList.addElement(tasks[i]);
			}

		// Rounds up to whole pages of five: 11 tasks give 3 pages, 10 give 2, and 0 give 0.
		taskPages = (byte)(taskList.size() % 5 != 0 ? taskList.size() / 5 + 1 : taskList.size() / 5);
		// taskLayout is 0 only for a nonzero multiple of three: 6 tasks give 0, while 7 tasks or
		// an empty list give 1.
		if(taskList.size() % 3 == 0 && taskPages != 0)
			taskLayout = 0;
		else
			taskLayout = 1;
		taskPage = 0;
		taskCursor = 0;
	}

	/**
	 * Leaves the current mode, records it in previousMode, then resets the fields of the new page.
	 * Modes 4, 11, 12, 97, 98 and 99 have no case and only change mode.
	 */
	public static void setMode(int m) {
		leaveMode(previousMode = mode);
		mode = m;
		switch(m)
		{
		case 0:
			equipSlot = -1;
			tempStats = new int[4];
			trainingCaps = new int[4];
			// Caps grow linearly with level stats[0]; at level 10 they are 1600, 800, 170 and 200.
			trainingCaps[0] = GameState.player.stats[0] * 100 + 600;
			trainingCaps[1] = GameState.player.stats[0] * 50 + 300;
			trainingCaps[2] = GameState.player.stats[0] * 10 + 70;
			trainingCaps[3] = GameState.player.stats[0] * 10 + 100;
			prices = new int[2];
			short level = GameState.player.stats[0];
			// levels 41 to 50 keep the initial index 4
			int index = 4;
			// Level bands of ten choose the cost index: up to 10 gives 0, up to 20 gives 1, up to
			// 30 gives 2, up to 40 gives 3, 51 to 60 gives 5, 61 to 70 gives 6 and above 70 gives
			// 7; level 55, for example, uses trainingCosts[5].
			if(level <= 10)
				index = 0;
			else
			if(level <= 20)
				index = 1;
			else
			if(level <= 30)
				index = 2;
			else
			if(level <= 40)
				index = 3;
			else
			if(level > 50)
			{
				if(level <= 60)
					index = 5;
				else
				if(level <= 70)
					index = 6;
				else
					index = 7;
			}
			prices[0] = PriceTable.trainingCosts[index];
			prices[1] = 2;
			break;

		case 1:
			// Rebuilds the bag lists and puts the bag view back on column 0, page 0.
			initEquipLists();
			break;

		case 2:
			pendingSlot = -1;
			lastSlot = -1;
			break;

		case 3:
			haloIndex = -1;
			break;

		case 5:
			equipSlot = -1;
			equipItem = null;
			break;

		case 6:
			buildTaskList();
			break;

		case 7:
		case 8:
			slotCursor = -1;
			category = 0;
			// Mode 7 opens on the bag list used for deposits (source 2), mode 8 on the shop
			// catalogue (source 0).
			source = (byte)(m == 7 ? 2 : 0);
			reloadItems();
			break;

		case 9:
			if(passedImage == null)
				passedImage = ResourceLoader.loadImage("passed");
			// Clears both choices so the enter button demands a new dungeon and difficulty.
			difficultyIndex = -1;
			dungeonPageState = 0;
			dungeonIndex = -1;
			difficultyLevels = 0;
			break;

		case 10:
			// Read by render each frame to count down ten seconds.
			startTime = System.currentTimeMillis();
			leftPick = -1;
			rightPick = -1;
			rightShown = false;
			leftShown = false;
			// Each side's item depends on Config.rewardTypes: 0 creates it with kind argument 1,
			// as trade does for equipment lists; 1 with kind argument 0; 2 uses item 8 as the
			// picture and rolls gold between value - 50 and value.
			if(Config.rewardTypes[0] == 0)
				leftItem = Item.create((short)1, (short)Config.rewardValues[0]);
			if(Config.rewardTypes[0] == 1)
				leftItem = Item.create((short)0, (short)Config.rewardValues[0]);
			if(Config.rewardTypes[0] == 2)
			{
				leftItem = Item.create((short)0, (short)8);
				rewardGold[0] = ResourceLoader.random(Config.rewardValues[0] - 50, Config.rewardValues[0]);
			}
			if(Config.rewardTypes[1] == 0)
			{
				rightItem = Item.create((short)1, (short)Config.rewardValues[1]);
				// Thresholds 45, 85, 95 and 98 are tested in turn through isBelow and the first
				// that passes gives quality 0 to 3; if none passes the quality is 4, unless
				// isBelow(roll, 100) also fails, which sets it back to 0.
				int roll = ResourceLoader.random(0, 100);
				int quality = 4;
				if(ResourceLoader.isBelow(roll, 45))
					quality = 0;
				else
				if(ResourceLoader.isBelow(roll, 85))
					quality = 1;
				else
				if(ResourceLoader.isBelow(roll, 95))
					quality = 2;
				else
				if(ResourceLoader.isBelow(roll, 98))
					quality = 3;
				else
				if(!ResourceLoader.isBelow(roll, 100))
					quality = 0;
				// Adds 0, 5 or 10 depending on random(0, 2); e.g. quality 2 with a draw of 1
				// becomes 7.
				quality += ResourceLoader.random(0, 2) * 5;
				rightItem.setQuality(quality);
			}
			if(Config.rewardTypes[1] == 1)
				rightItem = Item.create((short)0, (short)Config.rewardValues[1]);
			if(Config.rewardTypes[1] == 2)
			{
				rightItem = Item.create((short)0, (short)8);
				// The right side's gold is doubled after the roll: a value of 200 rolls 150 to 200
				// and pays 300 to 400.
				rewardGold[1] = ResourceLoader.random(Config.rewardValues[1] - 50, Config.rewardValues[1]) * 2;
			}
			break;

		case 24:
			pendingSlot = -1;
			pageSlot = -1;
			// Integer division, so with 4 skills per page the count is 1 and the pages are 0 and
			// 1.
			slotPageCount = (byte)(7 / itemsPerPage);
			slotPage = 0;
			break;

		case 35:
			shopTab = 0;
			shopItem = -1;
			dialogOpen = false;
			pendingText = null;
			break;
		}
	}

	/**
	 * Only the trade modes use this: the cursor shows when the pointer is over one of the four
	 * list rows that holds an item on the current page. With 6 items on page 1 only rows 0 and 1
	 * count, since 6 - 4 = 2.
	 */
	public static void updateHover(int px, int py) {
		switch(mode)
		{
		case 7:
		case 8:
			cursorVisible = false;
			for(int i = 0; i < 4; i++)
				if(TextRenderer.hit(8, i + 10, px, py) && i < slotLists[category].length - pageOffset * 4)
				{
					cursorVisible = true;
					break;
				}

			break;
		}
	}

	/**
	 * Draws the page for the current mode, then the shortage prompts over any page, then performs
	 * a pending return. The return runs after drawing, so a return asked for during input takes
	 * effect during the following render.
	 */
	public static void render(Graphics g) {
		switch(mode)
		{
		case 0:
			GameState.drawBackground(g);
			// Dims the background over the full 640 by 384 screen with a translucent black fill.
			ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
			drawPanel(g, 0);
			Drawer.highlight(g, 0, 5);
			drawGoldCount(g, 0, 21);
			drawGold(g, 0, 22);
			drawEquipIcons(g);
			if(cursorVisible)
			{
				for(int i = 1; i <= 32; i++)
					if(TextRenderer.hit(0, i, hoverX, hoverY))
						Drawer.highlight(g, 0, i);

			}
			short info[] = Drawer.getRect(0, 38);
			// The avatar is drawn 25 pixels left and 15 up from the bottom-right corner of panel
			// element 38, and update then advances avatarPos for the next frame.
			GameState.player.getSprite().draw(g, 0, avatarPos[0], (info[0] + info[2]) - 25, (info[1] + info[3]) - 15, false, GameState.player.direction);
			GameState.player.getSprite().update((short)0, avatarPos);
			for(int i = 0; i < statIndices.length; i++)
				TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[statIndices[i]]), 0, i + 23, 2);

			TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[0]), 0, 37, 2);
			if(equipSlot != -1)
			{
				Drawer.highlight(g, 0, equipSlot + 11);
				Item equipped = getEquippedItem(equipSlot);
				if(equipped != null)
					Drawer.drawString(g, equipped.getDescription(true), 0, 39, 20, 62203, -1);
			}
			// Each trained value is shown as current/cap. While a roll is pending, a rolled value
			// below the current one uses style 3 and any other uses style 4.
			for(int i = 0; i < Avatar.trainedStats.length; i++)
			{
				TextRenderer.drawNumber(g, Avatar.trainedStats[i] + "/" + trainingCaps[i], 0, i + 29, 5);
				if(!trainingPending)
					TextRenderer.drawNumber(g, String.valueOf(tempStats[i]), 0, i + 33, 2);
				else
				if(tempStats[i] < Avatar.trainedStats[i] && trainingPending)
					TextRenderer.drawNumber(g, tempStats[i] + "/", 0, i + 33, 3);
				else
					TextRenderer.drawNumber(g, tempStats[i] + "/", 0, i + 33, 4);
			}

			TextRenderer.drawNumber(g, String.valueOf(prices[0]), 0, 41, 6);
			TextRenderer.drawNumber(g, String.valueOf(prices[1]), 0, 42, 6);
			if(trainingPending)
			{
				// Confirm frame 19 is placed relative to element 40 of panel 0, and its two
				// buttons are hit-tested with the same anchor.
				Frame.draw(g, 19, 0, 40);
				if(cursorVisible)
				{
					for(int i = 1; i <= 2; i++)
						if(TextRenderer.hitAt(19, i, 0, 40, hoverX, hoverY))
							Drawer.highlightAt(g, 19, i, 0, 40);

				}
			}
			break;

		case 1:
			GameState.drawBackground(g);
			ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
			drawStatusPage(g);
			drawGoldCount(g, 0, 21);
			drawGold(g, 0, 22);
			switch(subPageIndex)
			{
			case 0:
				drawCategoryList(g);
				break;

			case 1:
				drawSlotList(g);
				break;
			}
			if(messageShown)
				TextRenderer.drawMessage(g, messageText);
			break;

		case 2:
			drawSkillBarPage(g);
			break;

		case 3:
			drawHaloPage(g);
			break;

		case 4:
			GameState.drawBackground(g);
			ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
			drawPanel(g, 4);
			Drawer.highlight(g, 4, 8);
			// With sound off, an extra piece is drawn over the sound toggle.
			if(!SoundManager.enabled)
				Drawer.drawPiece(g, 4, 12, 4, 11, 0);
			if(exitPrompt)
			{
				drawPanel(g, 14);
				Drawer.drawString(g, "\u786E\u5B9A\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F", 14, 4, 17, 16774656, 0);
			}
			// The help image is loaded only while help is open and set back to null as soon as it
			// is closed.
			if(helpOpen)
			{
				if(Inventory.helpImage == null)
					Inventory.helpImage = ResourceLoader.reloadImage("help", Inventory.helpImage);
				g.drawImage(Inventory.helpImage, 0, 0, 0);
				drawPanel(g, 34);
			} else
			{
				Inventory.helpImage = null;
			}
			break;

		case 5:
			GameState.drawBackground(g);
			ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
			drawPanel(g, 5);
			drawUpgradePage(g);
			if(equipSlot != -1)
			{
				Drawer.highlight(g, 5, equipSlot + 9);
				if(equipItem != null)
				{
					Drawer.drawString(g, equipItem.getDescription(true), 5, 27, 20, 62203, -1);
					TextRenderer.drawNumber(g, String.valueOf(equipItem.getPrimaryValue()), 5, 28, 6);
					TextRenderer.drawNumber(g, String.valueOf(equipItem.getSecondaryValue()), 5, 29, 6);
				}
				if(upgradePending)
				{
					drawPanel(g, 14);
					Drawer.drawString(g, Texts.upgradeResults[4], 14, 4, 20, 62203, -1);
				}
			}
			break;

		case 6:
			drawTaskPage(g);
			break;

		case 7:
		case 8:
			drawTradePage(g);
			break;

		case 9:
			drawDungeonPage(g);
			break;

		case 10:
			drawPanel(g, 10);
			// Left cards are elements 2 to 5 and right cards 6 to 9. Once a card is picked,
			// Drawer.animate runs every frame until it returns true, and only then is the reward
			// icon drawn.
			if(leftPick != -1 && !leftShown && Drawer.animate(g, leftPick + 2))
				leftShown = true;
			if(leftShown && leftItem != null)
			{
				short icon = leftItem.getIcon();
				TextRenderer.drawIcon(g, 10, leftPick + 2, icon);
				if(Config.rewardTypes[0] == 2)
				{
					short rect[] = Drawer.getRect(10, leftPick + 2);
					// The gold amount sits 60 pixels right and 20 pixels down from the card's
					// top-left corner, shifted by the drawer offsets.
					int rx = (rect[0] + 60) - Drawer.offsetX;
					int ry = (rect[1] + 35) - Drawer.offsetY;
					TextRenderer.drawText(g, String.valueOf(rewardGold[0]), rx, ry - 15, 6);
				}
			}
			if(rightPick != -1 && !rightShown && Drawer.animate(g, rightPick + 6))
				rightShown = true;
			if(rightShown && rightItem != null)
			{
				short icon = rightItem.getIcon();
				TextRenderer.drawIcon(g, 10, rightPick + 6, icon);
				if(Config.rewardTypes[1] == 2)
				{
					short rect[] = Drawer.getRect(10, rightPick + 6);
					int rx = (rect[0] + 60) - Drawer.offsetX;
					int ry = (rect[1] + 35) - Drawer.offsetY;
					TextRenderer.drawText(g, String.valueOf(rewardGold[1]), rx, ry - 15, 6);
				}
			}
			// Whole seconds left out of ten by integer division: after 3.4 s it shows 7. At zero
			// or below the screen switches to the map, checked on every frame.
			int time = (int)(10L - (System.currentTimeMillis() - startTime) / 1000L);
			TextRenderer.drawCountdown(g, time);
			if(time <= 0)
				GameState.setState(GameState.MAP);
			break;

		case 11:
			drawSavePage(g);
			break;

		case 12:
			drawPanel(g, 12);
			break;

		case 24:
			drawSkillPage(g);
			break;

		case 35:
			drawMallPage(g);
			break;

		case 97:
			GameState.drawBackground(g);
			drawPanel(g, 14);
			Drawer.drawString(g, "\u786E\u5B9A\u9000\u51FA\u526F\u672C\uFF1F", 14, 4, 17, 16774656, 0);
			break;

		case 98:
			GameState.drawBackground(g);
			drawPanel(g, 38);
			Drawer.drawString(g, ShopManager.itemDescriptions[0][4], 38, 4, 20, 62203, -1);
			break;

		case 99:
			drawPanel(g, 14);
			if(goldPurchasePrompt)
			{
				Drawer.drawString(g, "\u91D1\u5E01\u4E0D\u8DB3\uFF0C\u662F\u5426\u8D2D\u4E70\u91D1\u5E01\uFF1F", 14, 4, 20, 62203, -1);
			} else
			{
				Drawer.drawString(g, "\u6d88\u8d391000\u91d1\u5e01\uff0c\u7acb\u523b\u539f\u5730\u590d\u6d3b\uff0c\u7ee7\u7eed\u5f53\u524d\u6311\u6218\uff0c\u907f\u514d\u6d6a\u8d39\u5b9d\u8d35\u7684\u4f53\u529b\u503c\uff01", 14, 4, 20, 62203, -1);
			}
			break;
		}
		// Drawn after every page so the prompt sits on top; handleInput gives these prompts
		// priority as well.
		if(essenceShortage)
		{
			drawPanel(g, 14);
			Drawer.drawString(g, "\u9B54\u6676\u4E0D\u8DB3 \uFF0C\u662F\u5426\u8D2D\u4E70\u9B54\u6676\uFF1F", 14, 4, 20, 62203, -1);
		}
		if(goldShortage)
		{
			drawPanel(g, 14);
			Drawer.drawString(g, "\u91D1\u94B1\u4E0D\u8DB3 \uFF0C\u662F\u5426\u8D2D\u4E70\u91D1\u94B1\uFF1F", 14, 4, 20, 62203, -1);
		}
		
		if(pendingReturn != 0)
		{
			// Cleared before setState so the return is not repeated on the next frame.
			pendingReturn = 0;
			GameState.setState(GameState.lastState);
		}
	}

	/**
	 * Prepares the drawer and then draws every element of the panel's layout in index order, so
	 * later elements cover earlier ones.
	 */
	public static void drawPanel(Graphics g, int panel) {
		Drawer.prepare();
		int length = Drawer.layouts[panel].length;
		for(int i = 0; i < length; i++)
			Drawer.drawElement(g, panel, i);
	}

	/**
	 * Gold in number style 6 at the given panel and element.
	 */
	private static void drawGold(Graphics g, int page, int row) {
		TextRenderer.drawNumber(g, String.valueOf(GameState.gold), page, row, 6);
	}

	/**
	 * Overlays come first, in a fixed order: an open message, the shortage prompts, then the
	 * purchase dialog. Each consumes the tap even if no button was hit. Pages 0 to 4 then share
	 * one tab strip, and only after that does the current page get the tap.
	 */
	public static void handleInput(GameState gs, int px, int py) {
		if(messageShown)
		{
			// Dismissing the message also forwards key 6 to the game state.
			gs.keyPressed(6);
			SoundManager.player.play(Sounds.back);
			messageShown = false;
			return;
		}
		if(essenceShortage || goldShortage)
		{
			// Button 2 clears both shortage flags and opens the mall; button 3 only clears them.
			if(TextRenderer.hit(14, 2, px, py))
			{
				essenceShortage = false;
				goldShortage = false;
				setMode(35);
			}
			if(TextRenderer.hit(14, 3, px, py))
			{
				essenceShortage = false;
				goldShortage = false;
			}
			return;
		}
		if(dialogOpen)
		{
			// Button 2 buys the chosen item on mall tab 0 or exchanges crystals on tab 1; button 3
			// closes the dialog.
			if(TextRenderer.hit(38, 2, px, py))
			{
				dialogOpen = false;
				if(shopTab == 0)
					ShopManager.startPurchase(shopItem);
				if(shopTab == 1)
					ShopManager.exchangeCrystal(shopItem);
			}
			if(TextRenderer.hit(38, 3, px, py))
				dialogOpen = false;
			return;
		}
		if(mode == 0 || mode == 1 || mode == 3 || mode == 2 || mode == 4)
		{
			// The return button is ignored while help or the upgrade prompt is open.
			if(TextRenderer.hit(0, 10, px, py) && !helpOpen && !upgradePending)
			{
				SoundManager.player.play(Sounds.back);
				pendingReturn = 4;
				return;
			}
			// Elements 5 to 9 of panel 0 switch directly to modes 0 to 4; tapping the current tab
			// only consumes the tap.
			for(int i = 0; i < 5; i++)
			{
				if(TextRenderer.hit(0, i + 5, px, py))
				{
					if(mode != i)
					{
						SoundManager.player.play(Sounds.back);
						mode = i;
						setMode(i);
					}
					return;
				}
			}
		}
		switch(mode)
		{
		case 0:
			for(int i = 0; i < 6; i++)
				if(TextRenderer.hit(0, i + 11, px, py))
				{
					equipSlot = i;
					SoundManager.player.play(Sounds.click);
					return;
				}

			if(TextRenderer.hit(0, 17, px, py))
			{
				// tryBuy(0) takes the gold without checking, so the balance is checked here first.
				if(GameState.gold < prices[0])
				{
					GameState.showMessage("\u91D1\u94B1\u4E0D\u8DB3,\u8BF7\u5230\u5546\u57CE\u8D2D\u4E70\u91D1\u94B1\uFF01");
					return;
				}
				trainingPending = tryBuy(0);
				return;
			}
			if(TextRenderer.hit(0, 18, px, py))
			{
				if(GameState.crystals < prices[1])
				{
					GameState.showMessage("\u9B54\u6676\u4E0D\u8DB3\uFF0C\u8BF7\u5230\u5546\u57CE\u8D2D\u4E70\u9B54\u6676\uFF01");
					return;
				}
				trainingPending = tryBuy(1);
				return;
			}
			// Confirm copies the rolled values into Avatar.trainedStats, refreshes stats and saves
			// the record; cancel drops the roll. The cost was already taken in tryBuy either way.
			if(trainingPending)
			{
				if(TextRenderer.hitAt(19, 1, 0, 40, px, py))
				{
					SoundManager.player.play(Sounds.click);
					for(int i = 0; i < 4; i++)
						Avatar.trainedStats[i] = tempStats[i];

					GameState.player.refreshStats((byte)8);
					RecordStore.save("RMS_SJF_PEIYANG", RecordStore.data);
					tempStats = new int[4];
					trainingPending = false;
					return;
				}
				if(TextRenderer.hitAt(19, 2, 0, 40, px, py))
				{
					SoundManager.player.play(Sounds.click);
					tempStats = new int[4];
					trainingPending = false;
					return;
				}
			}
			break;

		case 1:
			switch(subPageIndex)
			{
			case 0:
				// Column tabs 17 to 19 choose the bag list and clear the row choice.
				for(int i = 0; i < 3; i++)
				{
					if(TextRenderer.hit(1, i + 17, px, py))
					{
						SoundManager.player.play(Sounds.click);
						menuState = 1;
						listColumn = i;
						listRow = -1;
						return;
					}
				}
				switch(menuState)
				{
				case 1:
					equipType = -1;
					switch(subState)
					{
					case 0:
						// In subState 0 the unequip button of frame 15 takes off selectedItem and
						// moves on to the list state.
						if(TextRenderer.hitAt(15, 1, 1, 53, hoverX, hoverY))
						{
							GameState.player.unequip(selectedItem);
							subState = 1;
						}
						break;

					case 1:
						actionState = 0;
						if(TextRenderer.hit(1, 37, px, py))
						{
							// pageCount here comes from the last drawCategoryList call.
							if(pageOffset < pageCount - 1)
							{
								pageOffset++;
								listRow = -1;
								SoundManager.player.play(Sounds.click);
							}
							break;
						}
						if(TextRenderer.hit(1, 36, px, py))
						{
							if(pageOffset > 0)
							{
								pageOffset--;
								listRow = -1;
								SoundManager.player.play(Sounds.click);
							}
							break;
						}
						// Equipment slot rows 11 to 16 open the slot list page and load only that
						// slot's equipment into equipLists[0].
						for(int i = 0; i < 6; i++)
						{
							if(TextRenderer.hit(1, i + 11, px, py))
							{
								SoundManager.player.play(Sounds.click);
								subPageIndex = 1;
								equipSlotIndex = i;
								loadCategory(i);
								return;
							}
						}

						for(int i = 0; i < 16; i++)
						{
							if(TextRenderer.hit(1, i + 20, px, py))
							{
								SoundManager.player.play(Sounds.click);
								// Only the row is stored; drawCategoryList turns it into
								// selectedItem on the next frame.
								listRow = i;
								return;
							}
						}

						if(selectedItem != null)
						{
							if(selectedItem.getKind() == 1)
							{
								if(selectedItem.data[6] == 0)
								{
									if(TextRenderer.hitAt(16, 1, 1, 53, hoverX, hoverY))
									{
										SoundManager.player.play(Sounds.click);
										// checkEquip result 0 equips the item, 1 shows a level
										// message, 2 shows a class message, and any other value
										// sets equipFailed, which freezes initEquipLists.
										switch(GameState.player.checkEquip(selectedItem))
										{
										case 0:
											GameState.player.equip(selectedItem);
											break;

										case 1:
											messageShown = true;
											messageText = "\u6240\u9700\u7B49\u7EA7\u4E0D\u591F!";
											levelLocked = true;
											break;

										case 2:
											messageShown = true;
											messageText = "\u5F53\u524D\u804C\u4E1A\u65E0\u6CD5\u88C5\u5907!";
											break;

										default:
											equipFailed = true;
											break;
										}
									}
								} else
								if(TextRenderer.hitAt(15, 1, 1, 53, hoverX, hoverY))
								{
									SoundManager.player.play(Sounds.click);
									GameState.player.unequip(selectedItem);
								}
							}
							if(selectedItem.getKind() == 0 && TextRenderer.hitAt(17, 1, 1, 53, hoverX, hoverY))
							{
								SoundManager.player.play(Sounds.click);
								// useItem returns an index into Avatar.useMessages; the lists are
								// rebuilt only when the stack count data[2] has dropped to 0.
								messageText = Avatar.useMessages[GameState.player.useItem(selectedItem)];
								messageShown = true;
								if(selectedItem.data[2] == 0)
									initEquipLists();
							}
						}
						if(selectedItem != null)
						{
							if(selectedItem.data[6] == 1)
							{
								// Only equipped items (data[6] == 1) get a slot type; anything
								// else clears equipType.
								int type = 0;
								switch(selectedItem.getCategory())
								{
								case 0:
									break;

								case 1:
									type = 1;
									break;

								case 2:
									type = 4;
									break;

								case 3:
									type = 3;
									break;

								case 4:
									short slotKind = selectedItem.data[11];
									if(slotKind == 0)
									{
										type = 2;
										break;
									}
									if(slotKind == 1)
									{
										type = 5;
										break;
									}
									// fall through

								default:
									type = -1;
									break;
								}
								equipType = type;
							} else
							{
								equipType = -1;
							}
						}
						break;

					case 2:
						switch(actionState)
						{
						case 0:
							// Key-driven action menu: inputs 1 and 2 move actionCursor through 0
							// to 2 with wrap-around (0 moves to -1 and wraps to 2), input 131072
							// returns to the list, and input 327680 runs the entry under the
							// cursor for the current column.
							if(Input.isPressed(1))
							{
								if(--actionCursor == -1)
									actionCursor = 2;
								break;
							}
							if(Input.isPressed(2))
							{
								if(++actionCursor == 3)
									actionCursor = 0;
								break;
							}
							if(Input.isPressed(131072))
							{
								Input.clear();
								subState = 1;
								actionCursor = -1;
								break;
							}
							if(Input.isPressed(327680))
							{
								if(listColumn == 0)
								{
									switch(actionCursor)
									{
									case 0:
										actionState = 2;
										break;

									case 1:
										messageText = Avatar.useMessages[GameState.player.useItem(selectedItem)];
										messageShown = true;
										initEquipLists();
										menuState = 1;
										subState = 1;
										break;

									case 2:
										actionState = 4;
										break;
									}
									break;
								}
								if(listColumn == 1)
								{
									if(selectedItem.getKind() == 0 && selectedItem.getCategory() == 2)
									{
										switch(actionCursor)
										{
										case 0:
											actionState = 2;
											break;

										case 1:
											actionState = 1;
											break;

										case 2:
											equipRequested = true;
											actionState = 3;
											break;
										}
										break;
									}
									if(selectedItem.data[6] == 0)
									{
										switch(actionCursor)
										{
										case 0:
											actionState = 2;
											break;

										case 1:
											switch(GameState.player.checkEquip(selectedItem))
											{
											case 1:
												levelLocked = true;
												break;

											case 2:
												messageShown = true;
												messageText = "\u5F53\u524D\u804C\u4E1A\u65E0\u6CD5\u88C5\u5907!";
												break;

											default:
												heldItem = GameState.player.getReplaced(selectedItem);
												equipFailed = true;
												break;
											}
											break;

										case 2:
											actionState = 1;
											break;

										case 3:
											actionState = 4;
											break;
										}
										break;
									}
									switch(actionCursor)
									{
									case 0:
										actionState = 2;
										break;

									case 1:
										actionState = 5;
										break;

									case 2:
										actionState = 1;
										break;
									}
								}
							}
							break;

						case 1:
							if(Input.isPressed(327680))
							{
								// For use type 5, a result equal to useResults[1] only sets
								// sameItem and stays in this state; any other result is shown and
								// the bag is rebuilt.
								if(selectedItem.getUseType() == 5)
								{
									if((messageText = Item.useResults[selectedItem.getUseResult()]).equals(Item.useResults[1]))
									{
										sameItem = true;
										break;
									}
									messageShown = true;
									initEquipLists();
									menuState = 1;
									subState = 1;
									break;
								}
								messageText = Item.useResults[selectedItem.getUseResult()];
								messageShown = true;
								initEquipLists();
								menuState = 1;
								subState = 1;
								break;
							}
							if(Input.isPressed(131072))
							{
								Input.clear();
								actionState = 0;
							}
							break;

						case 2:
							int count;
							// Row keys wrap within count rows, so stepping up from row 0 goes to
							// count - 1.
							if(listColumn == 0)
								count = GameState.player.consumables.size() - equipLists[4].length;
							else
								count = GameState.player.equipment.size() + equipLists[4].length;
							if(Input.isPressed(4))
							{
								if(--listRow == -1)
								{
									count--;
									listRow = count;
								}
								break;
							}
							if(Input.isPressed(8))
							{
								if(++listRow == count)
									listRow = 0;
								break;
							}
							if(Input.isPressed(131072))
							{
								Input.clear();
								actionState = 0;
							}
							break;

						case 3:
							// Finishes only when tempCounter has reached the progress image width
							// and confirm is pressed. The new item takes the grade of
							// selectedItem; non-consumables may get their attributes reset to 1000
							// each and are marked in data[13] when the grade text is "6" outside
							// category 0. One selectedItem is consumed afterwards.
							if(tempCounter == GameState.progressImage.getWidth() && Input.isPressed(327680))
							{
								tempCounter = 0;
								if(tempItem.getKind() != 0)
									tempItem.setGrade(Integer.parseInt(selectedItem.getGradeText()));
								if(tempItem.getKind() == 0)
								{
									GameState.player.addItem(tempItem, 1);
								} else
								{
									if(resetStats)
									{
										Item.setAttributes(tempItem, new int[] {
											1000, 1000, 1000
										});
										resetStats = false;
									}
									if(selectedItem.getGradeText().equals("6") && selectedItem.getCategory() != 0)
										tempItem.data[13] = 1;
									GameState.player.addItem(tempItem, false);
								}
								GameState.player.removeConsumable(selectedItem, 1);
								initEquipLists();
								menuState = 1;
								subState = 1;
							}
							break;

						case 4:
							if(Input.isPressed(327680))
							{
								// A false result from the remove call leaves the item in place and
								// shows a message instead of clearing the selection.
								if(selectedItem.getKind() == 0)
								{
									if(GameState.player.removeConsumable(selectedItem, 1))
									{
										subState = 1;
										selectedItem = null;
									} else
									{
										messageText = "\u4E0D\u80FD\u4E22\u5F03\u5F53\u524D\u7684\u7269\u54C1!";
										messageShown = true;
										subState = 1;
									}
								} else
								if(GameState.player.removeEquipment(selectedItem, 1))
								{
									subState = 1;
									selectedItem = null;
								} else
								{
									messageText = "\u4E0D\u80FD\u4E22\u5F03\u5F53\u524D\u7684\u7269\u54C1!";
									messageShown = true;
									subState = 1;
								}
								initEquipLists();
								menuState = 1;
								break;
							}
							if(Input.isPressed(131072))
							{
								Input.clear();
								subState = 1;
							}
							break;

						case 5:
							// Hands the item over to heldItem; holdRequested then makes
							// initEquipLists return without rebuilding.
							holdRequested = true;
							heldItem = selectedItem;
							selectedItem = null;
							break;
						}
						break;
					}
					break;
				}
				break;

			case 1:
				// Element 25 of panel 13 returns to the category list, since initEquipLists sets
				// subPageIndex back to 0.
				if(TextRenderer.hit(13, 25, px, py))
				{
					SoundManager.player.play(Sounds.click);
					initEquipLists();
					return;
				}
				for(int i = 0; i < 6; i++)
				{
					if(TextRenderer.hit(1, i + 11, px, py))
					{
						SoundManager.player.play(Sounds.click);
						subPageIndex = 1;
						equipSlotIndex = i;
						bagIndex = -1;
						loadCategory(equipSlotIndex);
						return;
					}
				}
				// Bag cells 2 to 21 choose bagIndex; selectedItem is cleared and drawSlotList sets
				// it from the cell on the next frame.
				for(int i = 0; i < 20; i++)
				{
					if(TextRenderer.hit(13, i + 2, px, py))
					{
						SoundManager.player.play(Sounds.click);
						bagIndex = i;
						selectedItem = null;
						return;
					}
				}
				if(selectedItem != null)
				{
					if(selectedItem.getKind() == 1)
					{
						if(selectedItem.data[6] == 0)
						{
							if(TextRenderer.hitAt(16, 1, 1, 53, hoverX, hoverY))
							{
								switch(GameState.player.checkEquip(selectedItem))
								{
								case 0:
									GameState.player.equip(selectedItem);
									break;

								case 1:
									messageText = "\u6240\u9700\u7B49\u7EA7\u4E0D\u591F!";
									GameState.showMessage("\u6240\u9700\u7B49\u7EA7\u4E0D\u591F!");
									levelLocked = true;
									break;

								case 2:
									messageShown = true;
									messageText = "\u5F53\u524D\u804C\u4E1A\u65E0\u6CD5\u88C5\u5907!";
									break;

								default:
									equipFailed = true;
									break;
								}
							}
						} else
						if(TextRenderer.hitAt(15, 1, 1, 53, hoverX, hoverY))
						{
							SoundManager.player.play(Sounds.click);
							GameState.player.unequip(selectedItem);
						}
					}
					break;
				}
				if(TextRenderer.hit(13, 25, px, py))
				{
					SoundManager.player.play(Sounds.click);
					initEquipLists();
				}
				break;
			}
			break;

		case 2:
			// Skill badges 18 to 24 choose a skill and clear lastSlot.
			for(int i = 0; i < 7; i++)
				if(TextRenderer.hit(2, i + 18, px, py))
				{
					SoundManager.player.play(Sounds.click);
					pendingSlot = (byte)i;
					lastSlot = -1;
					return;
				}

			// Only skills with level above 0 can be placed; a bar cell 11 to 14 then takes the
			// skill index and a starting timer.
			if(pendingSlot != -1 && GameState.player.skills[pendingSlot].getLevel() > 0)
			{
				for(int i = 0; i < 4; i++)
				{
					if(!TextRenderer.hit(2, i + 11, px, py))
						continue;
					SoundManager.player.play(Sounds.click);
					GameState.player.skillBar[i] = pendingSlot;
					// The bar timer starts at cooldown / 5. Example: cooldown 30 gives 6.
					GameState.player.skillTimers[i] = (short)(GameState.player.skills[pendingSlot].getCooldown() / 5);
					lastSlot = pendingSlot;
					pendingSlot = -1;
					break;
				}

			}
			break;

		case 3:
			// Halo rows 27 to 31 choose haloIndex; buttons 17 and 18 call upgradeHalo with 0 or 1,
			// and the returned code indexes Texts.haloResults. Locked halos only get a message.
			for(int i = 0; i < 5; i++)
			{
				if(!TextRenderer.hit(3, i + 27, px, py))
					continue;
				haloIndex = i;
				SoundManager.player.play(Sounds.click);
				return;
			}

			if(TextRenderer.hit(3, 17, px, py) && haloIndex != -1)
			{
				if(!Halo.haloUnlocked[haloIndex])
				{
					GameState.showMessage("\u5149\u73AF\u5C1A\u672A\u5F00\u542F\uFF01");
					return;
				}
				int ret = Halo.upgradeHalo(haloIndex, 0);
				SoundManager.player.play(Sounds.click);
				GameState.showMessage(Texts.haloResults[ret]);
				return;
			}
			if(TextRenderer.hit(3, 18, px, py) && haloIndex != -1)
			{
				if(!Halo.haloUnlocked[haloIndex])
				{
					GameState.showMessage("\u5149\u73AF\u5C1A\u672A\u5F00\u542F\uFF01");
					return;
				}
				int ret = Halo.upgradeHalo(haloIndex, 1);
				SoundManager.player.play(Sounds.click);
				GameState.showMessage(Texts.haloResults[ret]);
			}
			break;

		case 4:
			if(exitPrompt)
			{
				// Confirming the exit stops the session, releases avatar and monster data when
				// present, resets GameState and sound, and goes to the title.
				if(TextRenderer.hit(14, 2, px, py))
				{
					exitPrompt = false;
					GameSession.running = false;
					if(GameState.player != null)
						Avatar.releaseAll();
					if(GameState.monster != null)
						Monster.releaseAll();
					GameState.cleanup();
					GameState.reset();
					Inventory.inGame = false;
					GameState.setState(GameState.TITLE);
					SoundManager.reset();
					return;
				}
				if(TextRenderer.hit(14, 3, px, py))
					exitPrompt = false;
				return;
			}
			if(helpOpen)
			{
				if(TextRenderer.hit(34, 1, px, py))
					helpOpen = false;
				return;
			}
			if(TextRenderer.hit(4, 13, px, py))
			{
				exitPrompt = true;
				return;
			}
			if(TextRenderer.hit(4, 10, px, py))
			{
				helpOpen = true;
				return;
			}
			if(TextRenderer.hit(4, 11, px, py))
			{
				// Flips SoundManager.enabled; turning it on plays a click and restarts the current
				// music, turning it off stops the music.
				byte newValue = 0;
				if(!SoundManager.enabled)
					newValue = 1;
				SoundManager.enabled = newValue != 0;
				if(newValue != 0)
				{
					SoundManager.player.play(Sounds.back);
					SoundManager.playMusic(SoundManager.music);
				} else
				{
					SoundManager.stopMusic();
				}
				return;
			}
			if(TextRenderer.hit(4, 9, px, py))
			{
				SoundManager.player.play(Sounds.back);
				pendingReturn = 4;
				return;
			}
			break;

		case 5:
			handleUpgradePage(px, py);
			break;

		case 6:
			handleTaskList(px, py);
			break;

		case 7:
		case 8:
			if(TextRenderer.hit(7, 23, px, py))
			{
				SoundManager.player.play(Sounds.back);
				pendingReturn = 4;
				break;
			}
			// Elements 25 and 24 switch between the two lists of the current mode (3 or 1, and 2
			// or 0) and start again at page 0 with quantity 1.
			if(TextRenderer.hit(7, 25, px, py))
			{
				SoundManager.player.play(Sounds.click);
				source = (byte)(mode == 7 ? 3 : 1);
				pageOffset = 0;
				itemCount = 1;
				reloadItems();
				hoverItem = null;
				break;
			}
			if(TextRenderer.hit(7, 24, px, py))
			{
				SoundManager.player.play(Sounds.click);
				source = (byte)(mode == 7 ? 2 : 0);
				pageOffset = 0;
				itemCount = 1;
				reloadItems();
				break;
			}
			for(int i = 0; i < 4; i++)
			{
				// A row can be hit on either element 10 to 13 or element 48 to 51; rows past the
				// end of the list are skipped. slotCursor becomes row + page * 4, so row 1 on page
				// 2 gives 9.
				if((!TextRenderer.hit(7, i + 10, px, py) && !TextRenderer.hit(7, i + 48, px, py)) || i >= slotLists[category].length - pageOffset * 4)
					continue;
				SoundManager.player.play(Sounds.click);
				if((slotCursor = i + pageOffset * 4) < slotLists[category].length)
				{
					itemCount = 1;
					hoverItem = source == 0 ? Item.create(category == 5 || category == 6 ? (short)0 : (short)1, slotLists[category][slotCursor]) : ownedItem(slotLists[category][slotCursor]);
					return;
				}
				hoverItem = null;
				return;
			}

			if(TextRenderer.hit(7, 20, px, py))
			{
				// Quantity goes down only for consumable categories in sources 0 and 1, and never
				// below 1.
				if(source == 0 && (category == 5 || category == 6) && hoverItem != null)
				{
					if(itemCount > 1)
						itemCount--;
					SoundManager.player.play(Sounds.click);
				}
				if(source == 1 && (category == 5 || category == 6) && hoverItem != null)
				{
					if(itemCount > 1)
						itemCount--;
					SoundManager.player.play(Sounds.click);
				}
				break;
			}
			if(TextRenderer.hit(7, 21, px, py))
			{
				// Buying has no upper bound on quantity; selling stops at the stack size data[2],
				// so a stack of 3 goes 1, 2, 3 and then stays at 3.
				if(source == 0 && (category == 5 || category == 6))
				{
					itemCount++;
					SoundManager.player.play(Sounds.click);
				}
				if(source == 1 && (category == 5 || category == 6) && hoverItem != null)
				{
					itemCount = itemCount <= hoverItem.data[2] - 1 ? (short)(itemCount + 1) : itemCount;
					SoundManager.player.play(Sounds.click);
				}
				break;
			}
			if(TextRenderer.hit(7, 18, px, py))
			{
				if(pageOffset > 0)
				{
					pageOffset--;
					rebuildPage();
					slotCursor = -1;
					hoverItem = null;
					SoundManager.player.play(Sounds.click);
				}
				break;
			}
			if(TextRenderer.hit(7, 19, px, py))
			{
				if(pageOffset < pageCount - 1)
				{
					pageOffset++;
					rebuildPage();
					slotCursor = -1;
					hoverItem = null;
					SoundManager.player.play(Sounds.click);
				}
				break;
			}
			if(TextRenderer.hit(7, 22, px, py))
			{
				SoundManager.player.play(Sounds.click);
				if(source == 0 && hoverItem != null)
				{
					// The total itemCount * price must be covered by gold. Equipment is added once
					// per unit, and hoverItem is recreated after each add; consumables get a new
					// kind-0 item of the same id per unit. The gold is then taken in one step.
					short price = hoverItem.getPrice();
					if(GameState.gold >= itemCount * price)
					{
						for(int i = 0; i < itemCount; i++)
							if(category != 5 && category != 6)
							{
								GameState.player.addItem(hoverItem, false);
								hoverItem = source == 0 ? Item.create(category != 5 && category != 6 ? (short)1 : (short)0, slotLists[category][slotCursor]) : (category != 5 && category != 6 ? (Item)GameState.player.equipment.get("" + slotLists[category][slotCursor]) : (Item)GameState.player.consumables.get("" + slotLists[category][slotCursor]));
							} else
							{
								Item item = Item.create((short)0, hoverItem.data[1]);
								GameState.player.addConsumable(item, false, null);
							}

						GameState.player.addGold(-price * itemCount);
						GameState.showMessage(messageText = tradeLabels[source] + "\u6210\u529F!");
						resultCode = 1;
						break;
					}
					messageText = "\u91D1\u94B1\u4E0D\u8DB3!";
					GameState.showMessage("\u91D1\u94B1\u4E0D\u8DB3!");
					break;
				}
				if(source == 1 && hoverItem != null)
				{
					// Items priced 0 cannot be sold.
					if(hoverItem.getPrice() == 0)
					{
						messageText = "\u5F53\u524D\u7269\u54C1\u4E0D\u53EF\u5356\u51FA\uFF01";
						GameState.showMessage("\u5F53\u524D\u7269\u54C1\u4E0D\u53EF\u5356\u51FA\uFF01");
						break;
					}
					if(hoverItem.data[2] >= itemCount)
					{
						if(category != 5 && category != 6)
						{
							// A failed removal only stops the sale when the item is equipped
							// (data[6] == 1).
							if(!GameState.player.removeEquipment(hoverItem, itemCount) && hoverItem.data[6] == 1)
							{
								messageText = "\u4E0D\u80FD\u51FA\u552E\u6B63\u5728\u4F7F\u7528\u7684\u88C5\u5907!";
								GameState.showMessage("\u4E0D\u80FD\u51FA\u552E\u6B63\u5728\u4F7F\u7528\u7684\u88C5\u5907!");
								resultCode = 1;
								break;
							}
						} else
						{
							GameState.player.removeConsumable(hoverItem, itemCount);
						}
						// Selling pays a tenth of the price per unit, rounded down first: price
						// 250 with quantity 2 pays 25 * 2 = 50.
						GameState.player.addGold(hoverItem.getPrice() / 10 * itemCount);
						GameState.showMessage(messageText = tradeLabels[source] + "\u6210\u529F!");
						itemCount = 1;
						reloadItems();
						// hoverItem is cleared once its stack is used up, so the detail panel does
						// not show an empty stack.
						if(hoverItem.data[2] == 0)
							hoverItem = null;
					} else
					{
						messageText = "\u5BF9\u4E0D\u8D77,\u6570\u91CF\u4E0D\u8DB3!";
						resultCode = 1;
						hoverItem = null;
						GameState.showMessage(messageText);
					}
				}
				// Storage: source 2 deposits the whole stack or piece, source 3 takes it back.
				if(source >= 2 && hoverItem != null)
				{
					// A false result from Inventory.move shows the refusal message; either way the
					// lists are rebuilt and the selection cleared.
					if(Inventory.move(hoverItem, source == 2))
						GameState.showMessage(messageText = tradeLabels[source] + "\u6210\u529F!");
					else
						GameState.showMessage(messageText = "\u4E0D\u80FD\u5B58\u5165\u6B63\u5728\u4F7F\u7528\u7684\u88C5\u5907!");
					reloadItems();
					hoverItem = null;
				}
			}
			// a finished sale also goes on to the category tabs
			int tabCount = source == 0 ? 6 : 7;
			for(int i = 0; i < tabCount; i++)
			{
				if(TextRenderer.hit(8, i + 3, px, py))
				{
					SoundManager.player.play(Sounds.click);
					category = i;
					slotCursor = 0;
					pageOffset = 0;
					rebuildPage();
					itemCount = 1;
					if(source == 0 && slotLists[category].length == 0)
					{
						hoverItem = null;
						slotCursor = -1;
						break;
					}
					if(source != 0 && slotLists[category].length == 0)
					{
						hoverItem = null;
						slotCursor = -1;
						break;
					}
					hoverItem = source == 0 ? Item.create(category != 5 && category != 6 ? (short)1 : (short)0, slotLists[category][slotCursor]) : ownedItem(slotLists[category][slotCursor]);
				}
			}
			break;

		case 9:
			handleDungeonSelect(px, py);
			break;

		case 10:
			handleRewardPage(px, py);
			break;

		case 11:
			handleSaveMenu(px, py);
			break;

		case 12:
			// Element 2 opens the shop catalogue page (mode 8), element 3 the storage page (mode
			// 7).
			if(TextRenderer.hit(12, 2, px, py))
				setMode(8);
			else
			if(TextRenderer.hit(12, 3, px, py))
				setMode(7);
			break;

		case 24:
			handleSkillPage(px, py);
			break;

		case 35:
			handleMallPage(px, py);
			break;

		case 97:
			if(TextRenderer.hit(14, 2, px, py))
			{
				// Keeps current life and mana for the return to the town map.
				GameState.savedLife = GameState.player.stats[4];
				GameState.savedMana = GameState.player.stats[2];
				GameState.exitToMap(GameState.townMap);
			} else
			if(TextRenderer.hit(14, 3, px, py))
			{
				SoundManager.player.play(Sounds.click);
				pendingReturn = 4;
			}
			break;

		case 98:
			if(TextRenderer.hit(38, 2, px, py))
			{
				SoundManager.player.play(Sounds.click);
				ShopManager.startPurchase(4);
			}
			if(TextRenderer.hit(38, 3, px, py))
			{
				SoundManager.player.play(Sounds.click);
				pendingReturn = 4;
				GameState.skipPurchase = true;
			}
			break;

		case 99:
			if(goldPurchasePrompt)
			{
				if(TextRenderer.hit(14, 2, px, py))
				{
					GameState.setState(GameState.MENU);
					setMode(35);
					goldPurchasePrompt = false;
				}
				if(TextRenderer.hit(14, 3, px, py))
					goldPurchasePrompt = false;
				break;
			}
			// Revive costs 1000 gold: it clears two status bits, refills stats 4 and 2 from their
			// maxima 5 and 3, starts action 15 with 60 invincibility and returns to the map.
			// Without enough gold it switches to the buy-gold prompt.
			if(TextRenderer.hit(14, 2, px, py))
				if(GameState.gold >= 1000)
				{
					GameState.gold -= 1000;
					Input.clear();
					GameState.player.clearStatus(16384);
					GameState.player.clearStatus(8192);
					GameState.player.stats[4] = GameState.player.stats[5];
					GameState.player.stats[2] = GameState.player.stats[3];
					GameState.player.setAction((short)15);
					GameState.player.invincibleTime = 60;
					GameState.setState(GameState.MAP);
					GameState.showMessage("\u590D\u6D3B\u5566");
				} else
				{
					goldPurchasePrompt = true;
				}
			// Declining sends the player to the town map with full life and mana if exchanged[6]
			// is set, otherwise half, rounded down: stats[5] of 801 gives 400.
			if(TextRenderer.hit(14, 3, px, py))
			{
				Input.clear();
				GameState.player.clearStatus(16384);
				GameState.player.clearStatus(8192);
				if(ShopManager.exchanged[6])
				{
					GameState.savedLife = GameState.player.stats[5];
					GameState.savedMana = GameState.player.stats[3];
				} else
				{
					GameState.savedLife = (short)(GameState.player.stats[5] / 2);
					GameState.savedMana = (short)(GameState.player.stats[3] / 2);
				}
				GameState.enterMap(GameState.townMap, 146, 293, 1, false);
			}
			break;
		}
	}

	/**
	 * Runs the current mode's leave step without changing mode.
	 */
	public static void resetState() {
		leaveMode(mode);
	}

	public static void setSavedMode(int s) {
		savedMode = s;
	}

	/**
	 * Without an open dialog, elements 3 to 5 switch tabs and the tab's rows choose an item: tab 0
	 * opens the confirm dialog, tab 1 opens it only for items not yet exchanged, and tab 2 claims
	 * a reward at once. With the dialog open, the panel 14 buttons confirm or close it.
	 */
	private static void handleMallPage(int px, int py) {
		if(!dialogOpen)
		{
			for(int i = 0; i < 3; i++)
				if(TextRenderer.hit(35, i + 3, px, py))
				{
					SoundManager.player.play(Sounds.click);
					shopTab = (byte)i;
					shopItem = -1;
					return;
				}

			switch(shopTab)
			{
			case 0:
				for(int i = 0; i < 4; i++)
				{
					// Item 2 is refused at level 100 or above.
					if(!TextRenderer.hit(35, i + 6, px, py))
						continue;
					SoundManager.player.play(Sounds.click);
					shopItem = (byte)i;
					// Item 3 can only be bought once (GameFlags.autoPickup), and item 2 is refused at level
					// 100 or above.
					if(i == 3)
					{
						if(GameFlags.autoPickup)
						{
							GameState.showMessage("\u5DF2\u7ECF\u8D2D\u4E70");
							return;
						}
					} else
					if(i == 2)
					{
						if(GameState.player.stats[0] >= 100)
						{
							GameState.showMessage("\u7B49\u7EA7\u5DF2\u6EE1");
							return;
						}
						dialogOpen = true;
						return;
					}
					dialogOpen = true;
					return;
				}

				if(TextRenderer.hit(35, 10, px, py))
				{
					SoundManager.player.play(Sounds.click);
					pendingReturn = 4;
				}
				return;

			case 1:
				for(int i = 0; i < 8; i++)
					if(TextRenderer.hit(36, i + 6, px, py))
					{
						SoundManager.player.play(Sounds.click);
						shopItem = (byte)i;
						if(!ShopManager.exchanged[i])
							dialogOpen = true;
						else
							GameState.showMessage("\u5DF2\u7ECF\u8D2D\u4E70");
						return;
					}

				if(TextRenderer.hit(36, 14, px, py))
				{
					SoundManager.player.play(Sounds.click);
					pendingReturn = 4;
				}
				return;

			case 2:
				for(int i = 0; i < 8; i++)
					if(TextRenderer.hit(37, i + 6, px, py))
					{
						SoundManager.player.play(Sounds.click);
						shopItem = (byte)i;
						ShopManager.claimReward(i);
						return;
					}

				if(TextRenderer.hit(37, 14, px, py))
				{
					SoundManager.player.play(Sounds.click);
					pendingReturn = 4;
				}
				return;

			default:
				return;
			}
		}
		if(TextRenderer.hit(14, 2, px, py))
		{
			SoundManager.player.play(Sounds.click);
			dialogOpen = false;
			if(shopTab == 0)
				ShopManager.startPurchase(shopItem);
			else
			if(shopTab == 1)
				ShopManager.exchangeCrystal(shopItem);
		}
		if(TextRenderer.hit(14, 3, px, py))
		{
			SoundManager.player.play(Sounds.click);
			dialogOpen = false;
		}
	}

	/**
	 * Draws the active tab with its chosen row. Tab 1 marks exchanged items on elements 15 to 22;
	 * tab 2 marks claimed rewards on 17 to 24 and, for unclaimed ones, rewards whose threshold
	 * exceeds purchasePoints on 25 to 32.
	 */
	private static void drawMallPage(Graphics g) {
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		switch(shopTab)
		{
		case 0:
			drawPanel(g, 35);
			Drawer.highlight(g, 35, 3);
			if(shopItem != -1)
				Drawer.highlight(g, 35, shopItem + 6);
			if(GameFlags.autoPickup)
				Drawer.highlight(g, 35, 11);
			if(dialogOpen)
			{
				drawPanel(g, 14);
				Drawer.drawString(g, ShopManager.itemDescriptions[0][shopItem], 14, 4, 20, 62203, -1);
			}
			break;

		case 1:
			drawPanel(g, 36);
			Drawer.highlight(g, 35, 4);
			if(shopItem != -1)
				Drawer.highlight(g, 36, shopItem + 6);
			for(int i = 0; i < 8; i++)
				if(ShopManager.exchanged[i])
					Drawer.highlight(g, 36, i + 15);

			if(dialogOpen)
			{
				drawPanel(g, 14);
				Drawer.drawString(g, ShopManager.itemDescriptions[1][shopItem], 14, 4, 20, 62203, -1);
			}
			break;

		case 2:
			drawPanel(g, 37);
			Drawer.highlight(g, 37, 5);
			if(shopItem != -1)
				Drawer.highlight(g, 37, shopItem + 6);
			for(int i = 0; i < 8; i++)
				if(ShopManager.rewardClaimed[i])
					Drawer.highlight(g, 37, i + 17);
				else
				if(ShopManager.purchasePoints < ShopManager.rewardThresholds[i])
					Drawer.highlight(g, 37, i + 25);

			break;
		}
		
		// Crystals and gold are shown at the same panel 37 positions on every tab.
		drawGoldCount(g, 37, 16);
		drawGold(g, 37, 15);
	}

	/**
	 * Despite the name, draws the crystal count, in style 6.
	 */
	private static void drawGoldCount(Graphics g, int page, int row) {
		TextRenderer.drawNumber(g, String.valueOf(GameState.crystals), page, row, 6);
	}

	public static void updateState() {
	}

	/**
	 * Only modes 0, 1 and 10 have anything to undo; leaving mode 10 clears Battle.rewardActive.
	 */
	private static void leaveMode(int oldMode) {
		switch(oldMode)
		{
		case 0:
			equipSlot = -1;
			break;

		case 1:
			menuState = 0;
			subState = 0;
			actionState = 0;
			break;

		case 10:
			Battle.rewardActive = false;
			break;
		}
	}

	/**
	 * Entering needs both a dungeon and a difficulty plus at least 5 in stats[47], which is then
	 * reduced by 5. Column 1 of the dungeon row gives the dungeon type, column 0 the map id,
	 * entered at position 146, 293.
	 */
	private static void handleDungeonSelect(int px, int py) {
		if(TextRenderer.hit(9, 14, px, py))
		{
			pendingReturn = 4;
			return;
		}
		if(TextRenderer.hit(9, 11, px, py))
		{
			if(difficultyIndex != -1 && dungeonIndex != -1)
			{
				if(GameState.player.stats[47] >= 5)
				{
					GameState.player.stats[47] -= 5;
					savedMode = GameState.chapter;
					GameState.savedLife = GameState.player.stats[4];
					GameState.savedMana = GameState.player.stats[2];
					GameState.dungeonType = Integer.parseInt(GameState.dungeons[dungeonIndex][1]);
					GameState.enterMap(Integer.parseInt(GameState.dungeons[dungeonIndex][0]), 146, 293, 1, true);
					return;
				}
				GameState.showMessage("\u4f53\u529b\u4e0d\u8db3");
				return;
			}
			if(dungeonIndex == -1)
				GameState.showMessage("\u8BF7\u9009\u62E9\u4E00\u4E2A\u526F\u672C");
			else
			if(difficultyIndex == -1)
				GameState.showMessage("\u8BF7\u9009\u62E9\u96BE\u5EA6");
		}
		// The loop stops at the first locked dungeon, so only a leading run of unlocked ones can
		// be chosen: with unlocked flags T, T, F, T only dungeons 0 and 1 respond, and at most 15
		// are tested.
		for(int i = 0; i < 15 && i < GameState.dungeons.length && GameState.dungeonUnlocked[GameState.chapter][i]; i++)
			if(TextRenderer.hit(9, i + 19, px, py))
			{
				dungeonIndex = i;
				// A rating of 0 selects difficulty 0 at once; a higher rating clears the
				// difficulty so the player must pick one.
				if((difficultyLevels = GameState.dungeonRatings[GameState.chapter][dungeonIndex]) == 3)
					difficultyLevels = 2;
				if(difficultyLevels > 0)
				{
					difficultyIndex = -1;
					return;
				}
				difficultyIndex = 0;
				return;
			}

		// Difficulty buttons sit in frame difficultyLevels + 29, anchored at element 18 of panel
		// 9, and are tested against the hover position.
		for(int i = 0; i < difficultyLevels + 1; i++)
			if(TextRenderer.hitAt(difficultyLevels + 29, i + 1, 9, 18, hoverX, hoverY))
			{
				difficultyIndex = i;
				return;
			}

	}

	private static void drawDungeonPage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 9);
		// Uses the same stop-at-first-locked rule as the input handler. Each entry gets an icon by
		// type, its name, and, at rating 3, the passed image drawn 43 pixels left and 32 up from
		// the cell centre.
		for(int i = 0; i < GameState.dungeons.length && GameState.dungeonUnlocked[GameState.chapter][i]; i++)
		{
			int mapType = Integer.parseInt(GameState.dungeons[i][1]);
			short rect[] = Drawer.getRect(9, i + 19);
			int rx = rect[0] + rect[2] / 2 - Drawer.offsetX;
			int ry = rect[3] / 2 + rect[1] - Drawer.offsetY;
			if(mapType == 0)
				g.drawImage(GameState.normalDungeonImage, rx, ry, 3);
			else
				g.drawImage(GameState.specialDungeonImage, rx, ry, 3);
			short nameRect[] = Drawer.getRect(9, i + 19);
			Drawer.drawCentered(g, GameState.dungeons[i][2], nameRect);
			if(GameState.dungeonRatings[GameState.chapter][i] == 3)
			{
				Image image = passedImage;
				rx -= 43;
				ry -= 32;
				g.drawImage(image, rx, ry, 0);
			}
		}

		if(dungeonIndex != -1)
		{
			Frame.draw(g, difficultyLevels + 29, 9, 18);
			Drawer.highlight(g, 9, dungeonIndex + 19);
		}
		if(difficultyIndex != -1)
		{
			Drawer.highlightAt(g, difficultyLevels + 29, difficultyIndex + 1, 9, 18);
		}
		if(cursorVisible)
		{
			// Hover highlights cover fixed elements 1 to 18 and only dungeon cells that are
			// unlocked.
			for(int i = 1; i < GameState.dungeons.length + 19; i++)
			{
				if(i < 19 && TextRenderer.hit(9, i, hoverX, hoverY))
					Drawer.highlight(g, 9, i);
				if(i >= 19 && GameState.dungeonUnlocked[GameState.chapter][i - 19] && TextRenderer.hit(9, i, hoverX, hoverY))
					Drawer.highlight(g, 9, i);
			}

			for(int i = 1; i <= difficultyLevels + 1; i++)
				if(TextRenderer.hitAt(difficultyLevels + 29, i, 9, 18, hoverX, hoverY))
					Drawer.highlightAt(g, difficultyLevels + 29, i, 9, 18);

		}
		short rect[] = Drawer.getRect(9, 15);
		int rx = rect[0] + rect[2] / 2 - Drawer.offsetX;
		int ry = rect[3] / 2 + rect[1] - Drawer.offsetY;
		// Shows stats[47], the value the enter button spends.
		TextRenderer.drawDigits(g, GameState.numberFont, GameState.player.stats[47], rx - 15, ry - 10);
	}

	public static int getSavedMode() {
		return savedMode;
	}

	/**
	 * Looks up the item equipped in slot 0 to 5 through its stats entry 22 to 27 and the equipment
	 * table keyed by the id as a string; an empty slot gives whatever that key returns.
	 */
	private static Item getEquippedItem(int slot) {
		return (Item)GameState.player.equipment.get(String.valueOf(GameState.player.getEquipId(slot + 22)));
	}

	/**
	 * Options 0 to 2 cost storeCosts[i]. Option 1 also refills life and mana, and option 2 does
	 * the same and adds 10 through addStamina. The gold is taken after saveGame has run, and then
	 * a return is requested.
	 */
	private static void handleSaveMenu(int px, int py) {
		if(TextRenderer.hit(11, 5, px, py))
		{
			SoundManager.player.play(Sounds.back);
			pendingReturn = 4;
		} else
		{
			for(int i = 0; i < 3; i++)
				if(TextRenderer.hit(11, i + 2, px, py))
				{
					if(GameState.gold >= storeCosts[i])
					{
						SoundManager.player.play(Sounds.save);
						switch(i)
						{
						case 0:
							GameState.saveGame();
							break;

						case 1:
							GameState.player.stats[2] = GameState.player.stats[3];
							GameState.player.stats[4] = GameState.player.stats[5];
							GameState.player.refreshStats((byte)0);
							GameState.saveGame();
							break;

						case 2:
							GameState.player.stats[2] = GameState.player.stats[3];
							GameState.player.stats[4] = GameState.player.stats[5];
							GameState.player.refreshStats((byte)0);
							GameState.player.addStamina(10);
							GameState.saveGame();
							break;
						}
						GameState.gold -= storeCosts[i];
						GameState.showMessage("\u6210\u529F\u5B58\u6863");
						SoundManager.player.play(Sounds.back);
						pendingReturn = 4;
					} else
					{
						GameState.showMessage("\u91D1\u94B1\u4E0D\u8DB3,\u8BF7\u5230\u5546\u57CE\u8D2D\u4E70\u91D1\u94B1\uFF01");
					}
				}

		}
	}

	private static void drawSavePage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 11);
		if(cursorVisible)
		{
			for(int i = 1; i <= 14; i++)
				if(TextRenderer.hit(11, i, hoverX, hoverY))
					Drawer.highlight(g, 11, i);

		}
		// Labels of the three option groups fill consecutive elements from 6: with group lengths 2
		// and 3, group 1 starts at 8 and group 2 at 11.
		for(int i = 0; i < Texts.saveOptions.length; i++)
		{
			for(int j = 0; j < Texts.saveOptions[i].length; j++)
				if(i == 1)
					Drawer.drawLabel(g, Texts.saveOptions[i][j], 11, Texts.saveOptions[0].length + 6 + j, 20, 62203, 0);
				else
				if(i == 2)
					Drawer.drawLabel(g, Texts.saveOptions[i][j], 11, Texts.saveOptions[0].length + Texts.saveOptions[1].length + 6 + j, 20, 62203, 0);
				else
					Drawer.drawLabel(g, Texts.saveOptions[i][j], 11, j + 6, 20, 62203, 0);

		}

		short rect[] = Drawer.getRect(11, 14);
		int rx = rect[0] + rect[2] / 2 - Drawer.offsetX;
		int ry = rect[3] / 2 + rect[1] - Drawer.offsetY;
		TextRenderer.drawDigits(g, GameState.numberFont, GameState.gold, rx - 45, ry - 13);
	}

	/**
	 * Rebuilds all trade lists for the current source and resets the cursor. Each tier array is
	 * sized to the full item count so any split fits, which requires equipmentData column 3 to lie
	 * in 0 to 4.
	 */
	private static void reloadItems() {
		slotCursor = -1;
		slotLists = new short[7][];
		lastSource = source;
		switch(source)
		{
		case 0:
			slotCursor = -1;
			category = 0;
			// shopBase is the shop's table value times ten.
			shopBase = DataTable.shopInfo[shopIndex][0];
			shopBase = (short)(shopBase * 10);
			short armorIds[][] = new short[5][DataTable.shopEquipment[shopIndex].length];
			short armorCounts[] = new short[5];
			for(int i = 0; i < armorIds[0].length; i++)
			{
				short itemId = DataTable.shopEquipment[shopIndex][i];
				short tier = DataTable.equipmentData[itemId][3];
				armorIds[tier][armorCounts[tier]++] = itemId;
			}

			for(int i = 0; i < 5; i++)
			{
				slotLists[i] = new short[armorCounts[i]];
				System.arraycopy(armorIds[i], 0, slotLists[i], 0, armorCounts[i]);
			}

			short sigilIds[][] = new short[2][DataTable.shopConsumables[shopIndex].length];
			short sigilCounts[] = new short[2];
			for(int i = 0; i < sigilIds[0].length; i++)
			{
				short itemId = DataTable.shopConsumables[shopIndex][i];
				Item item = Item.create((short)0, itemId);
				// Only consumables of category 0 or 2 are listed; any other category is dropped.
				if(item.getCategory() == 0)
					sigilIds[0][sigilCounts[0]++] = itemId;
				else
				if(item.getCategory() == 2)
					sigilIds[1][sigilCounts[1]++] = itemId;
			}

			for(int i = 0; i < 2; i++)
			{
				slotLists[i + 5] = new short[sigilCounts[i]];
				System.arraycopy(sigilIds[i], 0, slotLists[i + 5], 0, sigilCounts[i]);
			}

			rebuildPage();
			break;

		case 1:
		case 2:
			short inventoryIds[][] = new short[5][GameState.player.equipment.size()];
			short inventoryCounts[] = new short[5];
			for(Enumeration e = GameState.player.equipment.elements(); e.hasMoreElements();)
			{
				Item item = (Item)e.nextElement();
				short tier = DataTable.equipmentData[item.getTypeId()][3];
				inventoryIds[tier][inventoryCounts[tier]++] = item.getId();
			}

			for(int i = 0; i < 5; i++)
			{
				slotLists[i] = new short[inventoryCounts[i]];
				System.arraycopy(inventoryIds[i], 0, slotLists[i], 0, inventoryCounts[i]);
			}

			short gemIds[][] = new short[2][GameState.player.consumables.size()];
			short gemCounts[] = new short[2];
			for(Enumeration e = GameState.player.consumables.elements(); e.hasMoreElements();)
			{
				Item item = (Item)e.nextElement();
				// Bag consumables of category 0 go to list 5 and category 4 to list 6.
				if(item.getCategory() == 0)
					gemIds[0][gemCounts[0]++] = item.getId();
				if(item.getCategory() == 4)
					gemIds[1][gemCounts[1]++] = item.getId();
			}

			for(int i = 0; i < 2; i++)
			{
				slotLists[i + 5] = new short[gemCounts[i]];
				System.arraycopy(gemIds[i], 0, slotLists[i + 5], 0, gemCounts[i]);
			}

			rebuildPage();
			break;

		case 3:
			// Storage fills list 0 with category-0 items and lists 1 to 5 with equipment tiers;
			// list 6 is left unset, and this case does not call rebuildPage.
			slotLists[0] = new short[Inventory.storedItems.size()];
			int storedCount = 0;
			for(Enumeration e = Inventory.storedItems.elements(); e.hasMoreElements();)
			{
				Item item = (Item)e.nextElement();
				if(item.getCategory() == 0)
				{
					slotLists[0][storedCount] = item.getId();
					storedCount++;
				}
			}

			short cityItemIds[][] = new short[5][Inventory.storedEquipment.size()];
			short cityItemCounts[] = new short[5];
			for(Enumeration e = Inventory.storedEquipment.elements(); e.hasMoreElements();)
			{
				Item item = (Item)e.nextElement();
				short tier = DataTable.equipmentData[item.getTypeId()][3];
				cityItemIds[tier][cityItemCounts[tier]++] = item.getId();
			}

			for(int i = 0; i < 5; i++)
			{
				slotLists[i + 1] = new short[cityItemCounts[i]];
				System.arraycopy(cityItemIds[i], 0, slotLists[i + 1], 0, cityItemCounts[i]);
			}

			break;
		}
	}

	/**
	 * The left card is free; the right card costs one crystal. Each side pays out its reward once,
	 * when its pick is made, and taps after that are ignored.
	 */
	private static void handleRewardPage(int px, int py) {
		if(TextRenderer.hit(10, 10, px, py))
		{
			SoundManager.player.play(Sounds.back);
			pendingReturn = 4;
			return;
		}
		for(int i = 0; i < 4; i++)
			if(TextRenderer.hit(10, i + 2, px, py) && leftPick == -1)
			{
				leftPick = i;
				if(Config.rewardTypes[0] == 0)
					GameState.player.addItem(leftItem, false);
				if(Config.rewardTypes[0] == 1)
					GameState.player.addConsumable(leftItem, false, null);
				if(Config.rewardTypes[0] == 2)
					GameState.gold += rewardGold[0];
				SoundManager.player.play(Sounds.back);
				return;
			}

		for(int i = 0; i < 4; i++)
			if(TextRenderer.hit(10, i + 6, px, py) && rightPick == -1)
			{
				if(GameState.crystals > 0)
				{
					rightPick = i;
					GameState.crystals--;
					if(Config.rewardTypes[1] == 0)
						GameState.player.addItem(rightItem, false);
					if(Config.rewardTypes[1] == 1)
						GameState.player.addConsumable(rightItem, false, null);
					if(Config.rewardTypes[1] == 2)
						GameState.gold += rewardGold[1];
				} else
				{
					GameState.showMessage("\u9B54\u6676\u4E0D\u8DB3\uFF0C\u8BF7\u5230\u5546\u57CE\u8D2D\u4E70\u9B54\u6676\uFF01");
				}
				SoundManager.player.play(Sounds.back);
				return;
			}

	}

	/**
	 * Shows skills slotPage * 4 up to index 6, so page 0 holds 0 to 3 and page 1 holds 4 to 6.
	 * Skills under the required level, and skills at level 14 or more, get piece 37 on their
	 * upgrade button; other learned skills get piece 11.
	 */
	private static void drawSkillPage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 24);
		drawGold(g, 24, 38);
		for(int i = slotPage * itemsPerPage; i < 7 && i < (slotPage + 1) * itemsPerPage; i++)
		{
			Drawer.drawPiece(g, 24, 3, 24, i % 4 + 21, -6);
			if(GameState.player.stats[0] >= GameState.player.skills[i].getRequiredLevel())
			{
				TextRenderer.drawIcon(g, 24, i % itemsPerPage + 21, GameState.player.skills[i].getIconIndex());
				int level = GameState.player.skills[i].getLevel();
				if(level >= 14)
					Drawer.drawPiece(g, 24, 37, 24, i % 4 + 17, 0);
				else
					Drawer.drawPiece(g, 24, 11, 24, i % 4 + 17, 0);
			} else
			{
				TextRenderer.drawIcon(g, 24, i % itemsPerPage + 21, GameState.player.skills[i].getIconIndex());
				Drawer.drawPiece(g, 24, 37, 24, i % 4 + 17, 0);
			}
			short tooltipRect[] = Drawer.getRect(24, i % itemsPerPage + 25);
			Renderer.drawWrapped(g, GameState.player.skills[i].getTooltip(), 0, tooltipRect[0] - Drawer.offsetX, tooltipRect[1] - Drawer.offsetY, tooltipRect[2], tooltipRect[3], 20, 62203, 0);
			short costRect[] = Drawer.getRect(24, i % itemsPerPage + 29);
			Renderer.drawWrapped(g, String.valueOf(GameState.player.skills[i].getSkillCost()), 0, costRect[0] - Drawer.offsetX, costRect[1] - Drawer.offsetY, costRect[2] + 100, costRect[3], 20, 62203, 0);
		}

		if(pendingSlot != -1)
		{
			Drawer.highlight(g, 24, pendingSlot % itemsPerPage + 5);
			// pendingSlot % 4 + slotPage * 4 equals pendingSlot, because paging clears
			// pendingSlot, so a selection is always on the current page.
			TextRenderer.drawIcon(g, 24, 33, GameState.player.skills[pendingSlot % itemsPerPage + slotPage * itemsPerPage].getIconIndex());
			Drawer.drawLabel(g, GameState.player.skills[pendingSlot % itemsPerPage + slotPage * itemsPerPage].getName(), 24, 34, 20, 62203, 0);
			Drawer.drawString(g, GameState.player.skills[pendingSlot].describeUpgrade(false), 24, 35, 20, 62203, -1);
			Drawer.drawString(g, GameState.player.skills[pendingSlot].describeUpgrade(true), 24, 36, 20, 62203, -1);
		}
	}

	/**
	 * The gold roll can land below the current trained value, since it starts at 0. The crystal
	 * roll starts at the current value. Example with trainedStats[0] = 100: gold rolls 0 to 150,
	 * crystals roll 100 to 140. Every result is then capped at trainingCaps.
	 */
	private static boolean tryBuy(int type) {
		// The gold path takes the cost without a balance check, which the caller performs.
		if(type == 0)
		{
			GameState.gold -= prices[0];
			tempStats[0] = ResourceLoader.random(0, Avatar.trainedStats[0] + 50);
			tempStats[1] = ResourceLoader.random(0, Avatar.trainedStats[1] + 30);
			tempStats[2] = ResourceLoader.random(0, Avatar.trainedStats[2] + 5);
			tempStats[3] = ResourceLoader.random(0, Avatar.trainedStats[3] + 7);
		} else
		{
			if(GameState.crystals < prices[1])
			{
				GameState.showMessage("\u9B54\u6676\u4E0D\u8DB3\uFF0C\u8BF7\u5230\u5546\u57CE\u8D2D\u4E70\u9B54\u6676\uFF01");
				return false;
			}
			GameState.crystals -= prices[1];
			tempStats[0] = ResourceLoader.random(Avatar.trainedStats[0], Avatar.trainedStats[0] + 40);
			tempStats[1] = ResourceLoader.random(Avatar.trainedStats[1], Avatar.trainedStats[1] + 20);
			tempStats[2] = ResourceLoader.random(Avatar.trainedStats[2], Avatar.trainedStats[2] + 8);
			tempStats[3] = ResourceLoader.random(Avatar.trainedStats[3], Avatar.trainedStats[3] + 10);
		}
		// The cap comes from trainingCaps, which setMode(0) sets from the level. Example: at level 10
		// stat 0 stops at 1600.
		for(int i = 0; i < 4; i++)
			if(tempStats[i] >= trainingCaps[i])
				tempStats[i] = trainingCaps[i];

		return true;
	}

	/**
	 * Rebuilds equipLists from the inventory tables' keys parsed as ints, in the tables'
	 * enumeration order, then puts the bag view back on column 0, page 0, with no row, slot or
	 * cell chosen.
	 */
	private static void initEquipLists() {
		if(equipFailed || holdRequested)
			return;
		if(!keepPage)
			menuState = 0;
		equipColors = (new int[] {
			60159, 8604854, 3248705, 16696880
		});
		Enumeration consumableKeys = GameState.player.consumables.keys();
		int consumableIds[] = new int[GameState.player.consumables.size()];
		int consumableCount = 0;
		while(consumableKeys.hasMoreElements())
		{
			String currentKey = (String)consumableKeys.nextElement();
			if(((Item)GameState.player.consumables.get(currentKey)).getCategory() == 0)
			{
				consumableIds[consumableCount] = Integer.parseInt(currentKey);
				consumableCount++;
			}
		}
		Enumeration equipmentKeys = GameState.player.equipment.keys();
		int equipmentIds[] = new int[GameState.player.equipment.size()];
		int equipmentCount = 0;
		while(equipmentKeys.hasMoreElements())
		{
			equipmentIds[equipmentCount] = Integer.parseInt((String)equipmentKeys.nextElement());
			equipmentCount++;
		}
		equipLists[0] = new int[equipmentCount + consumableCount];
		// Category-0 consumables come first and all equipment follows, so drawCategoryList tries
		// the consumable table before the equipment table.
		System.arraycopy(consumableIds, 0, equipLists[0], 0, consumableCount);
		System.arraycopy(equipmentIds, 0, equipLists[0], consumableCount, equipmentCount);
		Enumeration gemKeys = GameState.player.consumables.keys();
		int gemData[] = new int[GameState.player.consumables.size()];
		int gemCount = 0;
		while(gemKeys.hasMoreElements())
		{
			String currentKey = (String)gemKeys.nextElement();
			if(((Item)GameState.player.consumables.get(currentKey)).getCategory() == 4)
			{
				gemData[gemCount] = Integer.parseInt(currentKey);
				gemCount++;
			}
		}
		equipLists[1] = new int[gemCount];
		System.arraycopy(gemData, 0, equipLists[1], 0, gemCount);
		Enumeration enchantKeys = GameState.player.consumables.keys();
		int enchantData[] = new int[GameState.player.consumables.size()];
		int enchantCount = 0;
		while(enchantKeys.hasMoreElements())
		{
			String currentKey = (String)enchantKeys.nextElement();
			if(((Item)GameState.player.consumables.get(currentKey)).getCategory() == 1)
			{
				enchantData[enchantCount] = Integer.parseInt(currentKey);
				enchantCount++;
			}
		}
		equipLists[2] = new int[enchantCount];
		System.arraycopy(enchantData, 0, equipLists[2], 0, enchantCount);
		menuState = 1;
		listColumn = 0;
		subState = 1;
		pageOffset = 0;
		listRow = -1;
		equipSlotIndex = -1;
		bagIndex = -1;
		subPageIndex = 0;
	}

	/**
	 * Fills equipLists[0] with the ids of equipment for one slot column: columns 0 to 4 match the
	 * item category and leave out type ids 25 to 29. slotLists is replaced by a single unset list.
	 */
	private static void loadCategory(int column) {
		slotLists = new short[1][];
		Enumeration keys = GameState.player.equipment.keys();
		int typeData[] = new int[GameState.player.equipment.size()];
		int typeCount = 0;
		while(keys.hasMoreElements())
		{
			String currentKey = (String)keys.nextElement();
			Item currentItem = (Item)GameState.player.equipment.get(currentKey);
			// column 5 collects the type ids 25 to 29
			if(column == 5)
			{
				if(currentItem.getTypeId() == 25 || currentItem.getTypeId() == 26 || currentItem.getTypeId() == 27 || currentItem.getTypeId() == 28 || currentItem.getTypeId() == 29)
				{
					typeData[typeCount] = Integer.parseInt(currentKey);
					typeCount++;
				}
				continue;
			}
			if(currentItem.getCategory() == column && currentItem.getTypeId() != 25 && currentItem.getTypeId() != 26 && currentItem.getTypeId() != 27 && currentItem.getTypeId() != 28 && currentItem.getTypeId() != 29)
			{
				typeData[typeCount] = Integer.parseInt(currentKey);
				typeCount++;
			}
		}
		equipLists[0] = new int[typeCount];
		System.arraycopy(typeData, 0, equipLists[0], 0, typeCount);
	}

	private static void handleSkillPage(int px, int py) {
		// Element 16 returns; 9 and 10 page back and forward and clear the chosen skill.
		if(TextRenderer.hit(24, 16, px, py) && !helpOpen)
		{
			SoundManager.player.play(Sounds.back);
			pendingReturn = 4;
			return;
		}
		if(TextRenderer.hit(24, 9, px, py))
		{
			SoundManager.player.play(Sounds.back);
			if(slotPage > 0)
			{
				slotPage--;
				pendingSlot = -1;
			}
		} else
		if(TextRenderer.hit(24, 10, px, py))
		{
			// slotPage may reach slotPageCount itself, and drawSkillPage stops at skill 6, so the
			// last page holds 3 skills.
			if(slotPage < slotPageCount)
			{
				slotPage++;
				pendingSlot = -1;
			}
		} else
		{
			// Rows 5 to 8 only choose a skill; rows 17 to 20 choose it and call upgrade, whose
			// result indexes Texts.skillInfos.
			for(int i = 0; i < itemsPerPage && i + slotPage * itemsPerPage < 7; i++)
			{
				if(TextRenderer.hit(24, i + 5, px, py))
				{
					pendingSlot = (byte)(i + slotPage * itemsPerPage);
					return;
				}
				if(TextRenderer.hit(24, i + 17, px, py))
				{
					pendingSlot = (byte)(i + slotPage * itemsPerPage);
					int infoIndex = GameState.player.skills[i + slotPage * itemsPerPage].upgrade();
					GameState.showMessage(Texts.skillInfos[infoIndex]);
					return;
				}
			}

		}
	}

	/**
	 * Five tasks per page on rows 3 to 7, with state-100 tasks in a different colour. The clip is
	 * reset to the full screen before the chosen task's name, reward, target and progress are
	 * drawn.
	 */
	private static void drawTaskPage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 6);
		Drawer.highlight(g, 6, taskCursor + 3);
		if(taskCount != 0)
			taskCount = 0;
		for(int i = 0; i < 5; i++)
		{
			if(taskPage * 5 + i < taskList.size())
			{
				Task task = (Task)taskList.elementAt(taskPage * 5 + i);
				if(task.state == 100)
					Drawer.drawListItem(g, task.label, i + 3, 6906456, 9);
				else
					Drawer.drawListItem(g, task.label, i + 3, 0xffffff, 7);
				if(taskCursor == i)
				{
					g.setClip(0, 0, 640, 384);
					Drawer.drawString(g, task.getName(), 6, 11, 20, 0xffffff, 0);
					Drawer.drawLabel(g, task.getReward(), 6, 14, 20, 0xffffff, 0);
					Drawer.drawLabel(g, task.getTarget(), 6, 12, 20, 0xffffff, 0);
					Drawer.drawLabel(g, task.getProgress(), 6, 13, 20, 0xffffff, 0);
				}
			}
		}

	}

	/**
	 * Fills the 4 visible rows of the current page. Source 0 builds fresh catalogue items, sources
	 * 1 to 3 use owned or stored items.
	 */
	private static void rebuildPage() {
		slotItems = new Item[4];
		if(source == 0)
		{
			for(int i = 0; i < slotItems.length; i++)
				if(pageOffset * 4 + i < slotLists[category].length)
					slotItems[i] = Item.create(category != 5 && category != 6 ? (short)1 : (short)0, slotLists[category][pageOffset * 4 + i]);

			return;
		}
		for(int i = 0; i < slotItems.length; i++)
			if(pageOffset * 4 + i < slotLists[category].length)
				slotItems[i] = ownedItem(slotLists[category][pageOffset * 4 + i]);
	}

	/**
	 * The item of a trade list id: from the storage for source 3 (slot 0 items, the rest
	 * equipment), else from the bag (slots 5 and 6 consumables).
	 */
	private static Item ownedItem(short id) {
		if(source == 3)
			return (Item)(category == 0 ? Inventory.storedItems : Inventory.storedEquipment).get("" + id);
		return (Item)(category != 5 && category != 6 ? GameState.player.equipment : GameState.player.consumables).get("" + id);
	}

	/**
	 * Rows 3 to 7 move the cursor; element 9 goes forward and 8 back, each limited to existing
	 * pages and clearing the cursor.
	 */
	private static void handleTaskList(int px, int py) {
		if(TextRenderer.hit(6, 10, px, py) && !helpOpen)
		{
			SoundManager.player.play(Sounds.back);
			pendingReturn = 4;
			return;
		}
		for(int i = 0; i < 5; i++)
			if(TextRenderer.hit(6, i + 3, px, py))
			{
				taskCursor = i;
				SoundManager.player.play(Sounds.click);
				return;
			}

		if(TextRenderer.hit(6, 9, px, py))
		{
			if(taskPage < taskPages - 1)
			{
				taskPage++;
				taskCursor = -1;
				SoundManager.player.play(Sounds.click);
			}
		} else
		if(TextRenderer.hit(6, 8, px, py) && taskPage > 0)
		{
			taskPage--;
			taskCursor = -1;
			SoundManager.player.play(Sounds.click);
		}
	}

	/**
	 * Same avatar and stat column as the status page, plus the six equipped icons for stats
	 * entries 22 to 27 on elements 9 to 14.
	 */
	private static void drawUpgradePage(Graphics g) {
		if(cursorVisible)
		{
			for(int i = 1; i <= 29; i++)
				if(TextRenderer.hit(5, i, hoverX, hoverY))
					Drawer.highlight(g, 5, i);

		}
		short info[] = Drawer.getRect(5, 26);
		GameState.player.getSprite().draw(g, 0, avatarPos[0], (info[0] + info[2]) - 25, (info[1] + info[3]) - 15, false, GameState.player.direction);
		GameState.player.getSprite().update((short)0, avatarPos);
		for(int i = 0; i < statIndices.length; i++)
			TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[statIndices[i]]), 5, i + 19, 2);

		TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[0]), 5, 25, 2);
		TextRenderer.drawEquipIcon(g, 5, 9, GameState.player.getEquipId(22));
		TextRenderer.drawEquipIcon(g, 5, 10, GameState.player.getEquipId(23));
		TextRenderer.drawEquipIcon(g, 5, 11, GameState.player.getEquipId(24));
		TextRenderer.drawEquipIcon(g, 5, 12, GameState.player.getEquipId(25));
		TextRenderer.drawEquipIcon(g, 5, 13, GameState.player.getEquipId(26));
		TextRenderer.drawEquipIcon(g, 5, 14, GameState.player.getEquipId(27));
		drawGoldCount(g, 5, 17);
		drawGold(g, 5, 18);
	}

	private static void handleUpgradePage(int px, int py) {
		// While the prompt is open, yes opens the mall on tab 1 with item 5 chosen and no only
		// closes it.
		if(upgradePending)
		{
			if(TextRenderer.hit(14, 2, px, py))
			{
				setMode(35);
				shopTab = 1;
				shopItem = 5;
				upgradePending = false;
			} else
			if(TextRenderer.hit(14, 3, px, py))
				upgradePending = false;
		} else
		if(TextRenderer.hit(5, 8, px, py) && !helpOpen)
		{
			SoundManager.player.play(Sounds.back);
			pendingReturn = 4;
		} else
		if(TextRenderer.hit(5, 15, px, py))
		{
			if(equipItem != null)
			{
				// Result 4 opens the prompt only when ShopManager.fullVersionBought is set, and
				// otherwise shows a message; other results index Texts.upgradeResults.
				int code = equipItem.upgrade(0);
				SoundManager.player.play(Sounds.click);
				if(code == 4)
				{
					if(ShopManager.fullVersionBought)
						upgradePending = true;
					else
						GameState.showMessage("\u5DF2\u8FBE\u5230\u5F53\u524D\u6700\u9AD8\u7B49\u7EA7");
				} else
				{
					GameState.showMessage(Texts.upgradeResults[code]);
				}
			}
		} else
		if(TextRenderer.hit(5, 16, px, py))
		{
			if(equipItem != null)
			{
				int code = equipItem.upgrade(1);
				SoundManager.player.play(Sounds.click);
				if(code == 4)
				{
					if(ShopManager.fullVersionBought)
						upgradePending = true;
					else
						GameState.showMessage("\u5DF2\u8FBE\u5230\u5F53\u524D\u6700\u9AD8\u7B49\u7EA7");
				} else
				{
					GameState.showMessage(Texts.upgradeResults[code]);
				}
			}
		} else
		{
			// Rows 9 to 14 choose a slot and look up its equipped item, which may be null.
			for(int i = 0; i < 6; i++)
			{
				if(!TextRenderer.hit(5, i + 9, px, py))
					continue;
				equipSlot = i;
				SoundManager.player.play(Sounds.click);
				equipItem = getEquippedItem(equipSlot);
				break;
			}

		}
	}

	/**
	 * Panel 7 is used for the catalogue and panel 8 otherwise. The list buttons show tradeLabels 2
	 * and 3 in mode 7 and 0 and 1 otherwise; pageCount is set here, rounding up, so 9 items give 3
	 * pages.
	 */
	private static void drawTradePage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, source == 0 ? 7 : 8);
		if(category != 5 && category != 6)
		{
			// Equipment categories get pieces 44 and 45 drawn at the quantity buttons 20 and 21.
			Drawer.drawPiece(g, 7, 44, 7, 20, -90);
			Drawer.drawPiece(g, 7, 45, 7, 21, -170);
		}
		drawGold(g, 7, 26);
		Drawer.drawString(g, tradeLabels[mode == 7 ? 2 : 0], 7, 24, 17, 0xffffff, 0);
		Drawer.drawString(g, tradeLabels[mode == 7 ? 3 : 1], 7, 25, 17, 0xffffff, 0);
		Drawer.highlight(g, 7, source == 0 || source == 2 ? 24 : 25);
		if(category != -1)
		{
			if(source == 0)
				Drawer.highlight(g, 7, category + 3);
			else
				Drawer.highlight(g, 8, category + 3);
			pageCount = slotLists[category].length % 4 == 0 ? slotLists[category].length / 4 : slotLists[category].length / 4 + 1;
			if(slotCursor != -1)
				Drawer.highlight(g, 7, slotCursor % 4 + 10);
			if(cursorVisible)
			{
				// List rows 10 to 13 are highlighted on hover only when they hold an item on this
				// page.
				for(int i = 1; i <= 43; i++)
					if(TextRenderer.hit(7, i, hoverX, hoverY))
						if(i != 10 && i != 11 && i != 12 && i != 13)
						{
							if(source == 0)
								Drawer.highlight(g, 7, i);
							else
								Drawer.highlight(g, 8, i);
						} else
						if(i < slotLists[category].length + 10 - pageOffset * 4)
							Drawer.highlight(g, 7, i);

			}
			for(int i = pageOffset * 4; i < slotLists[category].length && i < (pageOffset + 1) * 4; i++)
			{
				Item item;
				short icon;
				// Catalogue rows draw the icon from the data tables on elements 48 and up; owned
				// rows draw the item's icon on elements 27 and up, with the equipped mark and, for
				// consumables, the stack count.
				if(source == 0)
				{
					icon = category != 5 && category != 6 ? DataTable.equipmentData[slotLists[category][i]][0] : DataTable.consumableData[slotLists[category][i]][0];
					item = null;
				} else
				{
					item = ownedItem(slotLists[category][i]);
					icon = -1;
				}
				if(item != null)
				{
					short itemIcon = item.getIcon();
					int row = i % 4 + 27;
					Drawer.drawPiece(g, 7, 46, 7, i % 4 + 27, -7);
					TextRenderer.drawIcon(g, 7, i % 4 + 27, itemIcon);
					if(item.data[6] == 1)
					{
						short rect[] = Drawer.getRect(7, row);
						g.drawImage(GameState.equippedMark, rect[0] + rect[2] - Drawer.offsetX, rect[3] + rect[1] - Drawer.offsetY + 3, 40);
					}
					if(category == 5 || category == 6)
						TextRenderer.drawCount(g, String.valueOf(item.data[2]), row);
				} else
				{
					Drawer.drawPiece(g, 7, 46, 7, i % 4 + 27, -3);
					TextRenderer.drawIcon(g, 7, i % 4 + 48, icon);
				}
			}

			for(int i = 0; i < slotItems.length; i++)
				if(slotItems[i] != null)
				{
					if(category != 5 && category != 6)
						Drawer.drawString(g, "\u7b49\u7ea7" + slotItems[i].getLevel() + ":" + slotItems[i].getName(), 7, i % 4 + 31, 20, 62203, 0);
					else
						Drawer.drawString(g, slotItems[i].getName(), 7, i % 4 + 31, 20, 62203, 0);
					if(source == 0)
						Drawer.drawString(g, "" + slotItems[i].getPrice(), 7, i % 4 + 35, 20, 62203, 0);
					else
						Drawer.drawString(g, "" + slotItems[i].getPrice() / 10, 7, i % 4 + 35, 20, 62203, 0);
				}

			if(hoverItem != null)
			{
				int tint;
				// The detail colour follows data[12] values 0 to 3, and data[13] == 1 overrides
				// it.
				switch(hoverItem.data[12])
				{
				case 0:
					g.setColor(62203);
					tint = 62203;
					break;

				case 1:
					g.setColor(3248705);
					tint = 3248705;
					break;

				case 2:
					g.setColor(3057625);
					tint = 3057625;
					break;

				case 3:
					g.setColor(16696880);
					tint = 16696880;
					break;

				default:
					tint = 62203;
					break;
				}
				if(hoverItem.data[13] == 1)
				{
					g.setColor(8604854);
					tint = 8604854;
				}
				TextRenderer.drawIcon(g, 7, 39, hoverItem.getIcon());
				Drawer.drawString(g, hoverItem.getName(), 8, 40, 20, tint, 0);
				Drawer.drawString(g, hoverItem.getDescription(true), 7, 41, 20, tint, 0);
				Drawer.drawString(g, source == 0 ? String.valueOf(hoverItem.getPrice() * itemCount) : String.valueOf(hoverItem.getPrice() / 10 * itemCount), 7, 42, 17, tint, 0);
				Drawer.drawString(g, String.valueOf(itemCount), 7, 43, 20, tint, 0);
			}
			if(slotCursor != -1)
				Drawer.highlight(g, 7, slotCursor % 4 + 48);
		}
		if(messageShown)
			TextRenderer.drawMessage(g, messageText);
	}

	/**
	 * Shows details of the chosen skill, or else the last one placed. When that skill is learned,
	 * all four bar cells are highlighted as targets; bar entries of -1 are left empty.
	 */
	private static void drawSkillBarPage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 2);
		drawGoldCount(g, 0, 21);
		drawGold(g, 0, 22);
		Drawer.highlight(g, 2, 7);
		for(int i = 0; i < 7; i++)
			TextRenderer.drawIcon(g, 2, i + 18, GameState.player.skills[i].getBadgeIndex());

		if(pendingSlot != -1 || lastSlot != -1)
		{
			byte slot = pendingSlot != -1 ? pendingSlot : lastSlot;
			Drawer.highlight(g, 2, slot + 18);
			TextRenderer.drawIcon(g, 2, 25, GameState.player.skills[slot].getIconIndex());
			Drawer.drawLabel(g, GameState.player.skills[slot].getName(), 2, 26, 20, 62203, 0);
			Drawer.drawString(g, GameState.player.skills[slot].describeUpgrade(false), 2, 27, 20, 62203, -1);
			if(GameState.player.skills[slot].getLevel() > 0)
			{
				for(int i = 0; i < 4; i++)
					Drawer.highlight(g, 2, i + 11);

			}
		}
		for(int i = 0; i < 4; i++)
			if(GameState.player.skillBar[i] != -1)
				TextRenderer.drawIcon(g, 2, i + 11, GameState.player.skills[GameState.player.skillBar[i]].getIconIndex());

	}

	private static void drawHaloPage(Graphics g) {
		GameState.drawBackground(g);
		ResourceLoader.fillTranslucent(g, 0, 0, 640, 384, 0x6f000000);
		drawPanel(g, 3);
		Drawer.highlight(g, 3, 13);
		drawGoldCount(g, 0, 21);
		drawGold(g, 0, 22);
		// Unlocked halos are marked on elements 32 to 36; hover highlights only unlocked halo
		// rows.
		for(int i = 0; i < 5; i++)
			if(Halo.haloUnlocked[i])
				Drawer.highlight(g, 3, i + 32);

		if(haloIndex != -1)
		{
			Drawer.highlight(g, 3, haloIndex + 27);
			Drawer.drawString(g, Halo.getHaloTitle((byte)haloIndex), 3, 21, 20, 62203, -1);
			Drawer.drawPiece(g, 3, haloIndex + 5, 3, 23, 0);
			Drawer.drawString(g, Halo.getHaloName((byte)haloIndex), 3, 22, 20, 62203, -1);
			Drawer.drawString(g, Halo.getHaloDescription((byte)haloIndex), 3, 24, 20, 62203, -1);
			TextRenderer.drawNumber(g, String.valueOf(Halo.getHaloValue(haloIndex, 1)), 3, 25, 6);
			TextRenderer.drawNumber(g, String.valueOf(Halo.getHaloValue(haloIndex, 2)), 3, 26, 6);
		}
		if(cursorVisible)
		{
			for(int i = 1; i <= 26; i++)
				if(TextRenderer.hit(3, i, hoverX, hoverY))
					Drawer.highlight(g, 3, i);

			for(int i = 0; i < 5; i++)
				if(TextRenderer.hit(3, i + 27, hoverX, hoverY) && Halo.haloUnlocked[i])
					Drawer.highlight(g, 3, i + 27);

		}
	}

	private static void drawSlotList(Graphics g) {
		drawPanel(g, 13);
		// With no bag cell chosen, the selection is the item equipped in the current slot;
		// otherwise the loop below sets it to the item in the chosen cell.
		if(bagIndex == -1)
			selectedItem = (Item)GameState.player.equipment.get(String.valueOf(GameState.player.getEquipId(equipSlotIndex + 22)));
		else
			selectedItem = null;
		if(cursorVisible)
		{
			for(int i = 1; i <= 25; i++)
				if(TextRenderer.hit(13, i, hoverX, hoverY))
					Drawer.highlight(g, 13, i);

		}
		if(bagIndex == -1 && selectedItem != null)
			Drawer.drawString(g, selectedItem.getDescription(true), 1, 52, 20, 62203, -1);
		// Twenty cells per page on elements 2 to 21. Items with data[12] nonzero or data[13] set
		// get a filled rectangle in the Graphics object's current colour.
		for(int i = pageOffset * 20; i < equipLists[0].length && i < (pageOffset + 1) * 20; i++)
		{
			Item item = (Item)GameState.player.equipment.get("" + equipLists[0][i]);
			if(item.data[12] != 0 || item.data[13] == 1)
			{
				short rect[] = Drawer.getRect(13, i % 20 + 2);
				g.fillRect(rect[0] - Drawer.offsetX + 3, rect[1] - Drawer.offsetY + 3, rect[2] - 6, rect[3] - 6);
			}
			TextRenderer.drawIcon(g, 13, i % 20 + 2, item.getIcon());
			if(item.data[6] == 1)
			{
				short rect[] = Drawer.getRect(13, i % 20 + 2);
				g.drawImage(GameState.equippedMark, rect[0] + rect[2] - Drawer.offsetX + 1, rect[3] + rect[1] - Drawer.offsetY + 3, 40);
			}
			if(bagIndex == i)
			{
				selectedItem = item;
				if(subState != 2 || actionState != 2)
					Drawer.drawString(g, item.getDescription(true), 1, 52, 20, 62203, -1);
			}
		}

		Drawer.highlight(g, 13, bagIndex + 2);
		// Unequipped items show frame 16 and equipped ones frame 15, each with a comparison
		// against the item equipped in the matching stats entry.
		if(selectedItem != null)
		{
			if(selectedItem.getKind() == 1)
			{
				switch(selectedItem.getCategory())
				{
				case 0:
					qualityIndex = 0;
					break;

				case 1:
					qualityIndex = 1;
					break;

				case 2:
					qualityIndex = 2;
					break;

				case 3:
					qualityIndex = 3;
					break;

				case 4:
					qualityIndex = 4;
					break;
				}
				itemOffset = 0;
				if(selectedItem.data[6] == 0)
				{
					Frame.draw(g, 16, 1, 53);
					if(cursorVisible && TextRenderer.hitAt(16, 1, 1, 53, hoverX, hoverY))
						Drawer.highlightAt(g, 16, 1, 1, 53);
					boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
					Item equippedItem = (Item)GameState.player.equipment.get(String.valueOf(GameState.player.getEquipId(equipSlotIndex + 22)));
					boolean better = equippedItem != null ? Item.isBetter(equippedItem, selectedItem) : equipped;
					TextRenderer.drawComparison(g, selectedItem, better, qualityIndex + 22 + itemOffset);
				} else
				{
					Frame.draw(g, 15, 1, 53);
					if(cursorVisible && TextRenderer.hitAt(15, 1, 1, 53, hoverX, hoverY))
						Drawer.highlightAt(g, 15, 1, 1, 53);
					boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
					Item equippedItem = (Item)GameState.player.equipment.get(String.valueOf(GameState.player.stats[qualityIndex + 22 + itemOffset]));
					boolean better = equippedItem != null ? Item.isBetter(equippedItem, selectedItem) : equipped;
					TextRenderer.drawComparison(g, selectedItem, better, qualityIndex + 22 + itemOffset);
				}
			}
		} else
		if(cursorVisible && TextRenderer.hitAt(18, 1, 1, 53, hoverX, hoverY) && selectedItem != null)
			Drawer.highlightAt(g, 18, 1, 1, 53);
		if(bagIndex == -1)
			Drawer.highlight(g, 1, equipSlotIndex + 11);
	}

	/**
	 * Column 0 mixes category-0 consumables and equipment: each id is looked up in the consumable
	 * table first and, if absent, in the equipment table. Rows are 16 per page on elements 20 to
	 * 35, and selectedItem is cleared each frame and set again from listRow.
	 */
	private static void drawCategoryList(Graphics g) {
		if(listColumn != -1)
			Drawer.highlight(g, 1, listColumn + 17);
		if(listRow != -1)
			Drawer.highlight(g, 1, listRow + 20);
		if(listColumn == 0)
		{
			selectedItem = null;
			int rows;
			if(listColumn == 1)
				rows = equipLists[listColumn].length + equipLists[4].length;
			else
				rows = equipLists[listColumn].length;
			pageCount = rows % 16 == 0 ? rows / 16 : rows / 16 + 1;
			for(int i = pageOffset * 16; i < equipLists[listColumn].length && i < (pageOffset + 1) * 16; i++)
			{
				Item item = (Item)GameState.player.consumables.get("" + equipLists[listColumn][i]);
				if(item != null && item.getCategory() == 0)
				{
					int row = i % 16 + 20;
					TextRenderer.drawIcon(g, 1, row, item.getIcon());
					TextRenderer.drawAmount(g, String.valueOf(item.data[2]), row);
					if(listRow == i % 16)
					{
						selectedItem = item;
						if(actionState != 2 && actionState != 1)
							Drawer.drawString(g, item.getDescription(true), 1, 52, 20, 62203, -1);
					}
				}
				if(item == null)
				{
					Item equipment = (Item)GameState.player.equipment.get(String.valueOf(equipLists[listColumn][i]));
					if(equipment.data[12] != 0 || equipment.data[13] == 1)
					{
						short rect[] = Drawer.getRect(1, i % 16 + 20);
						g.fillRect(rect[0] - Drawer.offsetX + 3, rect[1] - Drawer.offsetY + 3, rect[2] - 6, rect[3] - 6);
					}
					TextRenderer.drawIcon(g, 1, i % 16 + 20, equipment.getIcon());
					if(equipment.data[6] == 1)
					{
						short rect[] = Drawer.getRect(1, i % 16 + 20);
						g.drawImage(GameState.equippedMark, rect[0] + rect[2] - Drawer.offsetX + 2, rect[3] + rect[1] - Drawer.offsetY + 3, 40);
					}
					if(listRow == i % 16)
					{
						selectedItem = equipment;
						if(subState != 2 || actionState != 2)
							Drawer.drawString(g, equipment.getDescription(true), 1, 52, 20, 62203, -1);
					}
				}
			}

			drawSelectedItem(g);
		} else
		if(listColumn == 1)
		{
			for(int i = pageOffset * 16; i < equipLists[listColumn].length && i < (pageOffset + 1) * 16; i++)
			{
				Item item = (Item)GameState.player.consumables.get("" + equipLists[listColumn][i]);
				int row = i % 16 + 20;
				TextRenderer.drawIcon(g, 1, row, item.getIcon());
				TextRenderer.drawAmount(g, String.valueOf(item.data[2]), row);
				if(listRow == i % 16)
				{
					selectedItem = item;
					if(actionState != 2 && actionState != 1)
						Drawer.drawString(g, item.getDescription(true), 1, 52, 20, 62203, -1);
				}
			}

		} else
		if(listColumn == 2)
		{
			for(int i = pageOffset * 16; i < equipLists[listColumn].length && i < (pageOffset + 1) * 16; i++)
			{
				Item item = (Item)GameState.player.consumables.get("" + equipLists[listColumn][i]);
				int row = i % 16 + 20;
				TextRenderer.drawIcon(g, 1, row, item.getIcon());
				TextRenderer.drawAmount(g, String.valueOf(item.data[2]), row);
				if(listRow == i % 16)
				{
					selectedItem = item;
					if(actionState != 2 && actionState != 1)
						Drawer.drawString(g, item.getDescription(false), 1, 52, 20, 62203, -1);
				}
			}

		}
	}

	/**
	 * Consumables (kind 0) get the use frame 17; equipment gets the equip or unequip frame and a
	 * comparison, as in drawSlotList.
	 */
	private static void drawSelectedItem(Graphics g) {
		if(selectedItem != null)
		{
			if(selectedItem.getKind() == 0)
			{
				Frame.draw(g, 17, 1, 53);
				if(cursorVisible && TextRenderer.hitAt(17, 1, 1, 53, hoverX, hoverY))
					Drawer.highlightAt(g, 17, 1, 1, 53);
			}
			if(selectedItem.getKind() == 1)
			{
				switch(selectedItem.getCategory())
				{
				case 0:
					qualityIndex = 0;
					break;

				case 1:
					qualityIndex = 1;
					break;

				case 2:
					qualityIndex = 2;
					break;

				case 3:
					qualityIndex = 3;
					break;

				case 4:
					qualityIndex = 4;
					break;
				}
				itemOffset = 0;
				if(selectedItem.data[6] == 0)
				{
					Frame.draw(g, 16, 1, 53);
					if(cursorVisible && TextRenderer.hitAt(16, 1, 1, 53, hoverX, hoverY))
						Drawer.highlightAt(g, 16, 1, 1, 53);
					boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
					Item equippedItem = (Item)GameState.player.equipment.get(String.valueOf(GameState.player.stats[qualityIndex + 22 + itemOffset]));
					boolean better = equippedItem != null ? Item.isBetter(equippedItem, selectedItem) : equipped;
					TextRenderer.drawComparison(g, selectedItem, better, qualityIndex + 22 + itemOffset);
				} else
				{
					Frame.draw(g, 15, 1, 53);
					if(cursorVisible && TextRenderer.hitAt(15, 1, 1, 53, hoverX, hoverY))
						Drawer.highlightAt(g, 15, 1, 1, 53);
					boolean equipped = selectedItem != null && selectedItem.data[6] == 1;
					Item equippedItem = (Item)GameState.player.equipment.get(String.valueOf(GameState.player.stats[qualityIndex + 22 + itemOffset]));
					boolean better = equippedItem != null ? Item.isBetter(equippedItem, selectedItem) : equipped;
					TextRenderer.drawComparison(g, selectedItem, better, qualityIndex + 22 + itemOffset);
				}
			}
		}
	}

	/**
	 * Bag-page header: panel 1, its tab highlight, hover highlights, the avatar with its stats,
	 * and the equipped icons.
	 */
	private static void drawStatusPage(Graphics g) {
		drawPanel(g, 1);
		Drawer.highlight(g, 1, 6);
		if(cursorVisible)
		{
			for(int i = 1; i <= 53; i++)
				if(TextRenderer.hit(1, i, hoverX, hoverY))
					Drawer.highlight(g, 1, i);

		}
		short info[] = Drawer.getRect(1, 51);
		GameState.player.getSprite().draw(g, 0, avatarPos[0], (info[0] + info[2]) - 25, (info[1] + info[3]) - 15, false, GameState.player.direction);
		GameState.player.getSprite().update((short)0, avatarPos);
		for(int i = 0; i < statIndices.length; i++)
			TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[statIndices[i]]), 1, i + 44, 2);

		TextRenderer.drawNumber(g, String.valueOf(GameState.player.stats[0]), 1, 50, 2);
		drawEquipIcons(g);
		
	}

	/**
	 * Equipped ids from stats entries 22 to 27 go to elements 11 to 16 of panel 1.
	 */
	private static void drawEquipIcons(Graphics g) {
		TextRenderer.drawEquipIcon(g, 1, 11, GameState.player.getEquipId(22));
		TextRenderer.drawEquipIcon(g, 1, 12, GameState.player.getEquipId(23));
		TextRenderer.drawEquipIcon(g, 1, 13, GameState.player.getEquipId(24));
		TextRenderer.drawEquipIcon(g, 1, 14, GameState.player.getEquipId(25));
		TextRenderer.drawEquipIcon(g, 1, 15, GameState.player.getEquipId(26));
		TextRenderer.drawEquipIcon(g, 1, 16, GameState.player.getEquipId(27));
	}

}
