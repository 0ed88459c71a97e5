package game.data;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Hashtable;

import app.audio.SoundManager;
import app.audio.Sounds;
import app.purchase.ShopManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import lcdui.CanvasGraphics;

/**
 * The game screen and the game's state. It draws the 640x384 screen scaled to the view, turns
 * touches back into 640x384 points, and a timer runs the map's per-frame checks. States: 2 title,
 * 4 map, 5 dead (the revive prompt, mode 99, each time it is entered), 17 menu (MenuScreen).
 */
public final class GameState extends View {
	public static final byte TITLE = 2;
	public static final byte MAP = 4;
	public static final byte DEAD = 5;
	public static final byte MENU = 17;
	private static final int TITLE_PANEL = 20;
	private static final int HUD_PANEL = 21;
	/** The page each HUD button 1 to 9 opens; the last, leave, only in a dungeon. */
	private static final int[] HUD_MODES = {0, 5, 6, 9, 11, 12, 24, 35, 97};
	/** HUD element: the status line, and where the monster stands. */
	private static final int HUD_STATUS = 10;
	private static final int HUD_MONSTER = 11;
	private static final int FRAME_MS = 50;
	private static final int TIP_FRAMES = 40;
	private static final String[] MAP_NAMES = {"新手村", "主城", "幽暗森林", "废弃矿洞", "恶魔巢穴", "龙之谷"};
	private static final int[] MAP_COLOURS = {0x2e5e2e, 0x5a4a32, 0x1e3a28, 0x3a3a44, 0x4a1e1e, 0x3c2a4a};
	/** Per dungeon: map id, type (0 normal, 1 special), name. */
	public static final String[][] dungeons = {{"2", "0", "幽暗森林"}, {"3", "0", "废弃矿洞"}, {"4", "1", "恶魔巢穴"}, {"5", "1", "龙之谷"}};

	public static GameState view;
	public static byte state = 0;
	public static byte lastState = 0;
	public static int gold;
	public static int crystals;
	public static Avatar player;
	public static Monster monster = null;
	public static String tipText = "";
	public static boolean showTip = false;
	private static int tipTime = 0;
	public static int chapter;
	public static int townMap = 1;
	public static int currentMap;
	public static int playerX;
	public static int playerY;
	public static boolean inDungeon;
	public static int dungeonType;
	public static short savedLife;
	public static short savedMana;
	public static boolean[][] dungeonUnlocked;
	public static int[][] dungeonRatings;
	public static boolean skipPurchase;
	public static Image normalDungeonImage;
	public static Image specialDungeonImage;
	public static Image equippedMark;
	public static Image progressImage;
	public static Image numberFont;
	private static Image monsterImage;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			tick();
			invalidate();
			handler.postDelayed(this, FRAME_MS);
		}
	};

	public GameState(Context context) {
		super(context);
		view = this;
	}

	/** Reads the resource names, then the layouts and images, and shows the title. */
	public void start() {
		ResourcePaths.loadResourcePaths();
		Drawer.load();
		normalDungeonImage = ResourceLoader.loadImage("dungeon");
		specialDungeonImage = ResourceLoader.loadImage("dungeon_special");
		equippedMark = ResourceLoader.loadImage("equipped");
		progressImage = ResourceLoader.loadImage("progress");
		numberFont = ResourceLoader.loadImage("digits");
		monsterImage = ResourceLoader.loadImage("monster");
		setState(TITLE);
		SoundManager.playMusic(SoundManager.music);
		handler.post(frame);
	}

	public void stop() {
		handler.removeCallbacks(frame);
		SoundManager.reset();
	}

	/** Leaving the menu ends its page; entering the dead state opens the revive prompt. */
	public static void setState(byte s) {
		if(state == MENU && s != MENU)
			MenuScreen.resetState();
		lastState = state;
		state = s;
		if(s == DEAD)
			MenuScreen.setMode(99);
	}

	private static void openMenu(int mode) {
		setState(MENU);
		MenuScreen.setMode(mode);
	}

	/** One tip over the screen for a moment. */
	public static void showMessage(String text) {
		tipText = text;
		showTip = true;
		tipTime = 0;
	}

	/** A new game: level 1 on map 0, chapter 0, the first task running. */
	public static void reset() {
		gold = 2000;
		crystals = 5;
		chapter = 0;
		currentMap = 0;
		playerX = 146;
		playerY = 293;
		inDungeon = false;
		dungeonType = 0;
		skipPurchase = false;
		monster = null;
		Battle.rewardActive = false;
		Avatar.trainedStats = new int[4];
		Halo.haloUnlocked = new boolean[Halo.HALO_TEXTS.length];
		Halo.haloLevels = new int[Halo.HALO_TEXTS.length];
		player = new Avatar();
		Task.reset();
		dungeonUnlocked = new boolean[1][dungeons.length];
		dungeonUnlocked[0][0] = true;
		dungeonRatings = new int[1][dungeons.length];
		Inventory.storedItems = new Hashtable();
		Inventory.storedEquipment = new Hashtable();
	}

	/** Drops what a game had loaded: the tip and the page images. */
	public static void cleanup() {
		showTip = false;
		Inventory.helpImage = null;
		MenuScreen.passedImage = null;
	}

	/** The saved game when there is one, else a new game. */
	private static void startGame() {
		reset();
		for(int i = 0; i < RecordStore.NAMES.length; i++)
			RecordStore.load(RecordStore.NAMES[i]);
		player.refreshStats((byte)0);
		GameSession.running = true;
		Inventory.inGame = true;
		loadMap();
		setState(MAP);
	}

	public static void saveGame() {
		for(int i = 0; i < 3; i++)
			RecordStore.save(RecordStore.NAMES[i], RecordStore.data);
	}

	/** Sets up the current map: a dungeon's monster, and in town the tasks are handed in. */
	public static void loadMap() {
		monster = null;
		if(inDungeon)
		{
			int strength = (Math.max(0, MenuScreen.dungeonIndex) + 1) * (Math.max(0, MenuScreen.difficultyIndex) + 1) * (dungeonType + 1);
			monster = new Monster(40 * strength, 10 * strength);
		}
		if(currentMap == townMap)
			Task.handIn();
		refreshMap();
	}

	/** The hero keeps the position of the map, and the screen is drawn again. */
	public static void refreshMap() {
		player.savedState[8] = playerX;
		player.savedState[9] = playerY;
		UiUpdater.refresh();
	}

	/** Onto a map at x, y with savedLife and savedMana. */
	public static void enterMap(int map, int x, int y, int dir, boolean dungeon) {
		currentMap = map;
		playerX = x;
		playerY = y;
		player.direction = dir;
		inDungeon = dungeon;
		player.stats[4] = savedLife;
		player.stats[2] = savedMana;
		loadMap();
		setState(MAP);
	}

	public static void exitToMap(int map) {
		enterMap(map, 146, 293, 1, false);
	}

	/** The map as a solid colour with its name, the player and a dungeon's monster. */
	public static void drawBackground(Graphics g) {
		g.setColor(MAP_COLOURS[currentMap]);
		g.fillRect(0, 0, 640, 384);
		g.setColor(0xffffff);
		g.drawString(MAP_NAMES[currentMap], 320, 52, Graphics.TOP | Graphics.HCENTER);
		player.getSprite().draw(g, 0, (short)0, playerX, playerY, false, player.direction);
		if(monster != null)
		{
			short[] r = Drawer.getRect(HUD_PANEL, HUD_MONSTER);
			g.drawImage(monsterImage, r[0] + r[2] / 2, r[1] + r[3], Graphics.BOTTOM | Graphics.HCENTER);
			TextRenderer.drawText(g, monster.life + "/" + monster.maxLife, r[0], r[1] - 18, 3);
		}
	}

	private void tick() {
		if(state == MAP && GameSession.running)
		{
			if(player.invincibleTime > 0)
				player.invincibleTime--;
			if(player.stats[4] <= 0)
				setState(DEAD);
			else if(Battle.rewardActive)
				openMenu(10);
			else if(currentMap == 0 && !ShopManager.fullVersionBought && !skipPurchase)
				openMenu(98);
			else if(monster != null)
				monster.update();
		}
		Input.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saved = canvas.save();
		canvas.scale(getWidth() / 640f, getHeight() / 384f);
		Graphics g = new CanvasGraphics(canvas);
		if(state == TITLE)
		{
			MenuScreen.drawPanel(g, TITLE_PANEL);
		} else if(state == MAP)
		{
			drawBackground(g);
			for(int i = 1; i <= hudButtons(); i++)
				Drawer.drawElement(g, HUD_PANEL, i);
			Drawer.drawString(g, "生命" + player.stats[4] + "/" + player.stats[5] + " 魔法" + player.stats[2] + "/" + player.stats[3] + " 金币" + gold + " 魔晶" + crystals, HUD_PANEL, HUD_STATUS, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
		} else
		{
			MenuScreen.render(g);
		}
		if(showTip)
		{
			if(tipTime == 0)
				tipTime = TIP_FRAMES;
			TextRenderer.drawMessage(g, tipText);
			if(--tipTime == 0)
				showTip = false;
		}
		canvas.restoreToCount(saved);
	}

	private static int hudButtons() {
		return inDungeon ? HUD_MODES.length : HUD_MODES.length - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)(event.getX() * 640 / getWidth());
		int y = (int)(event.getY() * 384 / getHeight());
		MenuScreen.hoverX = x;
		MenuScreen.hoverY = y;
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			MenuScreen.updateHover(x, y);
		} else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			MenuScreen.cursorVisible = true;
			tap(x, y);
		}
		invalidate();
		return true;
	}

	private void tap(int x, int y) {
		if(state == TITLE)
		{
			if(TextRenderer.hit(TITLE_PANEL, 1, x, y))
			{
				SoundManager.player.play(Sounds.click);
				startGame();
			}
		} else if(state == MAP)
		{
			for(int i = 1; i <= hudButtons(); i++)
				if(TextRenderer.hit(HUD_PANEL, i, x, y))
				{
					SoundManager.player.play(Sounds.click);
					openMenu(HUD_MODES[i - 1]);
					return;
				}
			if(monster != null && TextRenderer.hit(HUD_PANEL, HUD_MONSTER, x, y))
				monster.hit();
		} else
		{
			MenuScreen.handleInput(this, x, y);
		}
	}

	public void keyPressed(int keyCode) {
		Input.press(keyCode);
	}
}
