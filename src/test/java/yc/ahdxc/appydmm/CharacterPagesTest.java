/*
 * Drives the character pages through Robolectric taps from Play, then checks the statics the menus
 * change: gold, crystals, stats, trained values, halo and skill levels, and the tip or message
 * texts. Each test calls open first, because Play's constructor resets the shared statics and
 * builds a new activity, so tests don't depend on each other's order. tap and tapAt aim at the
 * middle of layout rects from Drawer, so moving a rect moves the tap with it.
 */
package yc.ahdxc.appydmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.SoundManager;
import game.data.Avatar;
import game.data.GameSession;
import game.data.GameState;
import game.data.Halo;
import game.data.Inventory;
import game.data.Item;
import game.data.ItemTable;
import game.data.MenuScreen;
import game.data.PriceTable;
import game.data.RecordStore;
import game.data.Texts;

@RunWith(RobolectricTestRunner.class)
public class CharacterPagesTest {
    /**
     * Set by open; every helper below taps through this instance.
     */
    private Play play;

    /** A new game, the offer put off, then the page of HUD button hud. */
    private Avatar open(int hud) {
        // Play.started has already tapped the title's start button, so this is a new game with
        // 2000 gold at level 1.
        play = Play.started();
        play.tap(420, 258);
        tap(21, hud);
        return GameState.player;
    }

    private void tap(int panel, int elem) {
        // Panel -1 gives a zero origin, so the element's own rect is read as screen coordinates.
        play.tapAt(panel, elem, -1, 0);
    }

    /** Where id stands in the list shown (bag cells are panel 1 elements 20-35). */
    private static int index(int id) {
        int i = 0;
        // There is no bound check: an id missing from the list runs off the array's end and fails
        // the test.
        while (MenuScreen.equipLists[MenuScreen.listColumn][i] != id)
            i++;
        return i;
    }

    @Test
    public void trainingRollsConfirmSavesAndSurvivesReopeningCancelDrops() {
        Avatar hero = open(1);
        // Level 1 through the caps formula checked in the next test: 100+600, 50+300, 10+70,
        // 10+100.
        assertArrayEquals(new int[] {700, 350, 80, 110}, MenuScreen.trainingCaps);
        tap(0, 17);
        // At level 1 the gold roll costs the first bracket's 500, leaving 1500.
        assertEquals(2000 - PriceTable.trainingCosts[0], GameState.gold);
        int[] rolled = MenuScreen.tempStats.clone();
        for (int i = 0; i < 4; i++)
            assertTrue(rolled[i] >= 0 && rolled[i] <= MenuScreen.trainingCaps[i]);
        int life = hero.stats[5], attack = hero.stats[6];
        // The confirm button of frame 19, drawn at panel 0 element 40.
        play.tapAt(19, 1, 0, 40);
        assertArrayEquals(rolled, Avatar.trainedStats);
        assertEquals(life + rolled[0], hero.stats[5]);
        assertEquals(attack + rolled[2], hero.stats[6]);
        Avatar.trainedStats = new int[4];
        // Clearing the trained values and then reading the training record shows that confirming
        // also wrote it.
        RecordStore.load("RMS_SJF_PEIYANG");
        assertArrayEquals(rolled, Avatar.trainedStats);

        tap(0, 18);
        assertEquals(3, GameState.crystals);
        // A crystal roll never lands below the values already trained.
        for (int i = 0; i < 4; i++)
            assertTrue(MenuScreen.tempStats[i] >= rolled[i]);
        play.tapAt(19, 2, 0, 40);
        // Cancel zeroes the rolled values and keeps the trained ones.
        assertArrayEquals(new int[4], MenuScreen.tempStats);
        assertArrayEquals(rolled, Avatar.trainedStats);

        // Leaving and reopening must return to mode 0 with the trained values kept.
        tap(0, 10);
        tap(21, 1);
        assertEquals(0, MenuScreen.mode);
        assertArrayEquals(rolled, Avatar.trainedStats);
    }

    @Test
    public void trainingPriceByLevelBracketCapsAndShortfalls() {
        Avatar hero = open(1);
        int[] levels = {10, 11, 20, 21, 30, 31, 40, 41, 50, 51, 60, 61, 70, 71, 99};
        // The bracket is (level - 1) / 10 capped at 7: 10 gives row 0, 11 gives 1, 71 and 99 both
        // give 7.
        int[] rows = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
        for (int i = 0; i < levels.length; i++) {
            int l = hero.stats[0] = (short) levels[i];
            // setMode recomputes prices and caps from the level just written to stats[0].
            MenuScreen.setMode(0);
            assertEquals("level " + l, PriceTable.trainingCosts[rows[i]], MenuScreen.prices[0]);
            assertArrayEquals(new int[] {l * 100 + 600, l * 50 + 300, l * 10 + 70, l * 10 + 100}, MenuScreen.trainingCaps);
        }
        // With every value already at its cap, a crystal roll can only give back the caps.
        Avatar.trainedStats = MenuScreen.trainingCaps.clone();
        tap(0, 18);
        assertArrayEquals(MenuScreen.trainingCaps, MenuScreen.tempStats);
        assertEquals(3, GameState.crystals);

        GameState.crystals = 1;
        tap(0, 18);
        assertEquals("魔晶不足，请到商城购买魔晶！", GameState.tipText);
        assertEquals(1, GameState.crystals);
        // One gold short of the level-99 price, which is the dearest row.
        GameState.gold = PriceTable.trainingCosts[7] - 1;
        tap(0, 17);
        assertEquals("金钱不足,请到商城购买金钱！", GameState.tipText);
        assertEquals(PriceTable.trainingCosts[7] - 1, GameState.gold);
    }

    @Test
    public void bagListsUseAPotionAndTakeOffAndPutOnTheSword() {
        Avatar hero = open(1);
        // Kind 0 items of types 9 and 7; the tabs at elements 18 and 19 each put one of them in
        // the first cell.
        hero.addItem(Item.create((short) 0, (short) 9), 2);
        hero.addItem(Item.create((short) 0, (short) 7), 1);
        tap(0, 6);
        assertEquals(1, MenuScreen.mode);
        tap(1, 18);
        tap(1, 20);
        assertEquals(9, MenuScreen.selectedItem.getTypeId());
        tap(1, 19);
        tap(1, 20);
        assertEquals(7, MenuScreen.selectedItem.getTypeId());

        tap(1, 17);
        // The potion heals 50, so 60 lost keeps the result from being clipped at full life.
        hero.stats[4] -= 60;
        int life = hero.stats[4];
        tap(1, 20 + index(0));
        play.tapAt(17, 1, 1, 53);
        assertEquals(life + 50, hero.stats[4]);
        // The stack count, kept in data[2], drops by one.
        assertEquals(4, ((Item) hero.consumables.get("0")).data[2]);
        assertEquals(Avatar.useMessages[0], MenuScreen.messageText);
        assertTrue(MenuScreen.messageShown);
        // A tap in the middle of the screen lands in drawMessage's box and closes it.
        play.tap(320, 192);

        // stats[22] holds the id of the worn weapon; -1 means none.
        short sword = hero.stats[22];
        int attack = hero.stats[6];
        tap(1, 20 + index(sword));
        play.tapAt(15, 1, 1, 53);
        assertEquals(-1, hero.stats[22]);
        // Taking the starting sword off removes its 10 attack, and putting it back restores it.
        assertEquals(attack - 10, hero.stats[6]);
        play.tapAt(16, 1, 1, 53);
        assertEquals(sword, hero.stats[22]);
        assertEquals(attack, hero.stats[6]);
    }

    @Test
    public void bagRefusesTooHighALevelBeforeTheWrongClass() {
        Avatar hero = open(1);
        short sword = hero.stats[22];
        Item staff = Item.create((short) 1, (short) 1);
        // Kind 1 type 1 is a piece with both a level above 1 and another class, so two checks
        // stand in its way.
        hero.addItem(staff, false);
        tap(0, 6);
        tap(1, 20 + index(staff.getId()));
        play.tapAt(16, 1, 1, 53);
        assertTrue(MenuScreen.messageShown);
        assertEquals("所需等级不够!", MenuScreen.messageText);
        // The tap closes the message so the next button reaches the bag.
        play.tap(1, 1);
        hero.levelUp(10);
        play.tapAt(16, 1, 1, 53);
        assertEquals("当前职业无法装备!", MenuScreen.messageText);
        // data[6] stays 0, as it is on a piece taken off in the next test.
        assertEquals(0, staff.data[6]);
        assertEquals(sword, hero.stats[22]);
    }

    @Test
    public void slotViewListsThatSlotsPiecesAndEquipsFromThere() {
        Avatar hero = open(1);
        Item old = (Item) hero.equipment.get("" + hero.stats[22]);
        Item iron = Item.create((short) 1, (short) 0), silver = Item.create((short) 1, (short) 2);
        hero.addItem(iron, false);
        hero.addItem(silver, false);
        tap(0, 6);
        tap(1, 11);
        int[] ids = MenuScreen.equipLists[0].clone();
        // The list's order is not asserted, so the ids are sorted before the comparison.
        Arrays.sort(ids);
        assertArrayEquals(new int[] {old.getId(), iron.getId(), silver.getId()}, ids);

        // Frame 13 lists the slot's pieces from element 2 on; here a refusal shows as a tip rather
        // than a message.
        tap(13, 2 + index(silver.getId()));
        play.tapAt(16, 1, 1, 53);
        assertEquals("所需等级不够!", GameState.tipText);
        assertEquals(old.getId(), hero.stats[22]);
        tap(13, 2 + index(iron.getId()));
        play.tapAt(16, 1, 1, 53);
        assertEquals(iron.getId(), hero.stats[22]);
        assertEquals(0, old.data[6]);
    }

    @Test
    public void skillBarTakesALearnedSkillOnly() {
        Avatar hero = open(1);
        tap(0, 7);
        tap(2, 18);
        tap(2, 12);
        assertEquals(0, hero.skillBar[1]);
        // A skill put on the bar starts with a fifth of its cooldown on its timer.
        assertEquals(hero.skills[0].getCooldown() / 5, hero.skillTimers[1]);
        tap(2, 19);
        tap(2, 13);
        // The second skill is not learned, so its slot stays empty.
        assertEquals(-1, hero.skillBar[2]);
    }

    @Test
    public void haloUpgradesWithGoldOrCrystalsAndALockedOneSaysSo() {
        Avatar hero = open(1);
        Halo.unlockHalo((byte) 4);
        tap(0, 8);
        // The halo buttons start at element 27, so 31 is halo 4 and 29 halo 2.
        tap(3, 31);
        int life = hero.stats[5];
        tap(3, 17);
        // haloCosts is indexed by halo, current level and then column, with 1 for gold and 2 for
        // crystals.
        assertEquals(2000 - ItemTable.haloCosts[4][1][1], GameState.gold);
        assertEquals(2, Halo.haloLevels[4]);
        assertEquals(Texts.haloResults[4], GameState.tipText);
        assertTrue(hero.stats[5] > life);
        tap(3, 18);
        assertEquals(5 - ItemTable.haloCosts[4][2][2], GameState.crystals);
        assertEquals(3, Halo.haloLevels[4]);

        GameState.gold = 5000;
        // Halo 0 is still locked, so the upgrade is refused and no gold is taken.
        tap(3, 27);
        tap(3, 17);
        assertEquals("光环尚未开启！", GameState.tipText);
        assertEquals(5000, GameState.gold);
    }

    @Test
    public void haloPaysItsRowsCostStopsAtTopAndSaysWhatIsShort() {
        open(1);
        Halo.unlockHalo((byte) 2);
        tap(0, 8);
        tap(3, 29);
        GameState.gold = 0;
        GameState.crystals = 0;
        // With no gold and no crystals the two buttons give their own shortage codes and the level
        // does not move.
        tap(3, 17);
        assertEquals(Texts.haloResults[2], GameState.tipText);
        tap(3, 18);
        assertEquals(Texts.haloResults[3], GameState.tipText);
        assertEquals(1, Halo.haloLevels[2]);

        Halo.haloLevels[2] = 8;
        // Exactly the price of level 8 leaves 0 gold and reaches 9, the top; a further tap is
        // refused and costs nothing.
        GameState.gold = ItemTable.haloCosts[2][8][1];
        tap(3, 17);
        assertEquals(0, GameState.gold);
        assertEquals(9, Halo.haloLevels[2]);
        GameState.gold = 50000;
        tap(3, 17);
        assertEquals(Texts.haloResults[0], GameState.tipText);
        assertEquals(50000, GameState.gold);
        assertEquals(9, Halo.haloLevels[2]);
    }

    @Test
    public void systemTogglesSoundShowsHelpAndExitsToTheTitle() throws Exception {
        open(1);
        tap(0, 9);
        // musicStream is private, so it is read by reflection: 0 while sound is off and not 0 once
        // it is back on.
        Field stream = SoundManager.class.getDeclaredField("musicStream");
        stream.setAccessible(true);
        tap(4, 11);
        assertFalse(SoundManager.enabled);
        assertEquals(0, stream.getInt(SoundManager.player));
        tap(4, 11);
        assertTrue(SoundManager.enabled);
        assertTrue(stream.getInt(SoundManager.player) != 0);

        tap(4, 10);
        assertNotNull(Inventory.helpImage);
        tap(34, 1);
        assertFalse(MenuScreen.helpOpen);
        assertEquals(4, MenuScreen.mode);

        tap(4, 13);
        // The exit needs confirming on frame 14 before the title comes back and the session stops.
        tap(14, 2);
        assertEquals(GameState.TITLE, GameState.state);
        assertFalse(Inventory.inGame);
        assertFalse(GameSession.running);
        // Starting again from the title gives a new game, not the one just left.
        play.tap(320, 265);
        assertTrue(GameSession.running);
        assertEquals(2000, GameState.gold);
        assertEquals(1, GameState.player.stats[0]);
    }

    @Test
    public void skillPageSelectsOverTwoPagesAndUpgrades() {
        Avatar hero = open(7);
        assertEquals(24, MenuScreen.mode);
        // The pixel at 422,78 shows the bare background until a skill on the page is chosen.
        assertEquals(0xff2a3a4a, play.draw().getPixel(422, 78));
        tap(24, 6);
        assertTrue(0xff2a3a4a != play.draw().getPixel(422, 78));
        tap(24, 10);
        assertEquals(1, MenuScreen.slotPage);
        tap(24, 5);
        hero.levelUp(20);
        tap(24, 17);
        assertEquals(1, hero.skills[4].getLevel());
        // Level 20 allows skill 4's first level, which costs skillCosts[4][0].
        assertEquals(2000 - ItemTable.skillCosts[4][0], GameState.gold);
        assertEquals(Texts.skillInfos[0], GameState.tipText);
        tap(24, 8);
        tap(24, 20);
        // The buttons tapped on the first page again take no gold.
        assertEquals(2000 - ItemTable.skillCosts[4][0], GameState.gold);
        tap(24, 9);
        assertEquals(0, MenuScreen.slotPage);
    }

    @Test
    public void skillUpgradeCodesPayNothing() {
        Avatar hero = open(7);
        tap(24, 18);
        assertEquals(Texts.skillInfos[2], GameState.tipText);
        GameState.gold = 100;
        // Each refusal code leaves the gold as it was.
        tap(24, 17);
        assertEquals(Texts.skillInfos[1], GameState.tipText);
        assertEquals(100, GameState.gold);
        // Level 14 is the top, so with enough gold and level the upgrade is still refused, and no
        // other skill is changed.
        hero.skills[0].setLevel(14);
        hero.levelUp(30);
        GameState.gold = 5000;
        tap(24, 17);
        assertEquals(Texts.skillInfos[3], GameState.tipText);
        assertEquals(5000, GameState.gold);
        assertEquals(14, hero.skills[0].getLevel());
        assertEquals(0, hero.skills[1].getLevel());
    }
}
