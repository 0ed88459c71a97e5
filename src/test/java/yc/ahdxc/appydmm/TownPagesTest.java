/*
 * Checks the town pages opened from the map's panel 21: upgrade, tasks, trade, storage, dungeon
 * and reward, saving, leaving and death. Each test first calls town(), which starts or reloads a
 * game, dismisses the offer and sets p and h. tap presses an element of a UI panel; results come
 * from static game fields, or, where only the screen changes, from px pixels.
 */
package yc.ahdxc.appydmm;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.purchase.ShopManager;
import game.data.*;

@RunWith(RobolectricTestRunner.class)
public class TownPagesTest {
    private Play p;
    private Avatar h;

    /** A new game (or the saved one) on its map, the full-version offer put off. */
    private void town() {
        p = Play.started();
        p.tap(420, 258);
        // Set again on each call, so a test calling town() twice reads the reloaded player through
        // h.
        h = GameState.player;
    }

    private void tap(int panel, int e) {
        p.tapAt(panel, e, -1, 0);
    }

    /** Into the first dungeon at its one difficulty. */
    private void dungeon() {
        // (21, 4) opens the dungeon page, mode 9; (9, 19) picks the first dungeon and (9, 11)
        // enters.
        tap(21, 4);
        tap(9, 19);
        tap(9, 11);
    }

    private boolean blank(int[] a) {
        // One distinct colour means nothing drawn over the fill; an empty array counts as not
        // blank.
        return Arrays.stream(a).distinct().count() == 1;
    }

    /** The pixels inside an element's border. */
    private int[] px(int panel, int e) {
        // r is x, y, width, height; the 2 px inset skips the border, so 30 by 14 at (10, 20) reads
        // 26 * 10 = 260 pixels from (12, 22), freshly drawn.
        short[] r = Drawer.getRect(panel, e);
        int[] a = new int[(r[2] - 4) * (r[3] - 4)];
        p.draw().getPixels(a, 0, r[2] - 4, r[0] + 2, r[1] + 2, r[2] - 4, r[3] - 4);
        return a;
    }

    private void tip(String s) {
        assertEquals(s, GameState.tipText);
    }

    @Test
    public void upgradeRaisesAWornPieceForCrystalsOrGold() {
        town();
        tap(21, 2);
        assertEquals(5, MenuScreen.mode);
        // (5, 16) upgrades the worn weapon for 1 crystal; (5, 15) upgrades the piece (5, 11) picks
        // for 200 gold; each reaches grade 1.
        tap(5, 9);
        Item sword = MenuScreen.equipItem;
        assertEquals(h.stats[22], sword.getId());
        tap(5, 16);
        tip(Texts.upgradeResults[0]);
        assertEquals(4, GameState.crystals);
        assertEquals(1, sword.data[4]);
        assertEquals(24, h.stats[6]);
        tap(5, 11);
        tap(5, 15);
        assertEquals(1800, GameState.gold);
        assertEquals(1, MenuScreen.equipItem.data[4]);
        assertEquals(175, h.stats[5]);
    }

    @Test
    public void upgradeStopsAtItsGradeAndSendsShortagesToTheMall() {
        town();
        tap(21, 2);
        tap(5, 10);
        tap(5, 16);
        assertEquals(5, GameState.crystals);
        tap(5, 9);
        Item sword = MenuScreen.equipItem;
        // At grade 10 the crystal upgrade is refused; the gold one, with the full version, marks
        // upgradePending, and (14, 2) opens the mall at tab 1 item 5, the exchange that lifts this
        // limit.
        sword.data[4] = 10;
        tap(5, 16);
        tip("已达到当前最高等级");
        assertFalse(MenuScreen.upgradePending);
        ShopManager.fullVersionBought = true;
        tap(5, 15);
        assertTrue(MenuScreen.upgradePending);
        assertEquals(2000, GameState.gold);
        tap(14, 2);
        assertEquals(35, MenuScreen.mode);
        assertEquals(1, MenuScreen.shopTab);
        assertEquals(5, MenuScreen.shopItem);
        tap(35, 10);
        tap(21, 2);
        tap(5, 9);
        // With exchanged[5], 10 goes to 11 for 4 of 5 crystals and data[13] becomes 1; 15 stops
        // again.
        ShopManager.exchanged[5] = true;
        tap(5, 16);
        assertEquals(11, sword.data[4]);
        assertEquals(1, sword.data[13]);
        assertEquals(1, GameState.crystals);
        sword.data[4] = 15;
        tap(5, 16);
        assertTrue(MenuScreen.upgradePending);
        tap(14, 3);
        // No crystals sets essenceShortage; 199 gold is 1 short of the 200 taken above, and (14,
        // 3) clears goldShortage, staying on page 5.
        sword.data[4] = 0;
        GameState.crystals = 0;
        tap(5, 16);
        tip("魔晶不足!");
        assertTrue(MenuScreen.essenceShortage);
        tap(14, 2);
        assertEquals(35, MenuScreen.mode);
        tap(35, 10);
        tap(21, 2);
        tap(5, 9);
        GameState.gold = 199;
        tap(5, 15);
        tip("金钱不足!");
        assertTrue(MenuScreen.goldShortage);
        tap(14, 3);
        assertFalse(MenuScreen.goldShortage);
        assertEquals(5, MenuScreen.mode);
        assertEquals(0, sword.data[4]);
    }

    @Test
    public void tasksListRunningThenUnhandedThenDoneFiveAPage() {
        town();
        // The list puts running tasks 2 to 6 (state 1) first, then task 1 (99), then task 0 (100).
        int[] st = {100, 99, 1, 1, 1, 1, 1};
        for (int i = 0; i < 7; i++)
            Task.tasks[i].state = (short) st[i];
        tap(21, 3);
        assertEquals(6, MenuScreen.mode);
        Vector l = MenuScreen.taskList;
        assertEquals(Task.tasks[2], l.get(0));
        assertEquals("小试身手(未提交)", ((Task) l.get(5)).label);
        assertEquals("初入江湖(已完成)", ((Task) l.get(6)).label);
        // Pages show only on screen: (6, 9) blanks elements 14 and 5, (6, 3) changes 14, and (6,
        // 8) then (6, 3) restores the first drawing.
        int[] first = px(6, 14);
        assertFalse(blank(first));
        assertFalse(blank(px(6, 7)));
        tap(6, 9);
        assertTrue(blank(px(6, 14)));
        assertTrue(blank(px(6, 5)));
        tap(6, 3);
        assertFalse(Arrays.equals(first, px(6, 14)));
        tap(6, 8);
        tap(6, 3);
        assertArrayEquals(first, px(6, 14));
    }

    @Test
    public void tradeBuysSeparatePiecesAndSellsAllButTheWornOnes() {
        town();
        tap(21, 6);
        assertEquals(12, MenuScreen.mode);
        tap(12, 2);
        assertEquals(8, MenuScreen.mode);
        tap(7, 10);
        // Two buys at 200 take 2000 to 1600 and add two pieces, 2 to 4.
        tap(7, 22);
        tap(7, 22);
        tip("买入成功!");
        assertEquals(1600, GameState.gold);
        assertEquals(4, h.equipment.size());
        // (7, 25) turns to owned goods; rows 10 to 13 give a worn (data[6] 1) and an unworn piece,
        // the last of each kept.
        tap(7, 25);
        int worn = 0, free = 0;
        for (int r = 10; r < 14; r++) {
            tap(7, r);
            if (MenuScreen.hoverItem.data[6] == 1) worn = r; else free = r;
        }
        tap(7, worn);
        tap(7, 22);
        tip("不能出售正在使用的装备!");
        tap(7, free);
        Item sold = MenuScreen.hoverItem;
        // It sells for 20 gold and leaves the map.
        tap(7, 22);
        tip("卖出成功!");
        assertEquals(1620, GameState.gold);
        assertNull(h.equipment.get("" + sold.getId()));
        assertEquals(3, h.equipment.size());
    }

    @Test
    public void tradeCountsPricesAndPages() {
        town();
        tap(21, 6);
        tap(12, 2);
        // A second (7, 19) keeps row 11 on type 25, so paging stops there.
        tap(7, 19);
        tap(7, 11);
        assertEquals(25, MenuScreen.hoverItem.getTypeId());
        tap(7, 19);
        tap(7, 11);
        assertEquals(25, MenuScreen.hoverItem.getTypeId());
        tap(7, 18);
        tap(7, 11);
        assertEquals(5, MenuScreen.hoverItem.getTypeId());
        tap(8, 8);
        // The two raises and one lowering buy what brings stack 0 to 7 for 40 gold; at 59 gold the
        // next order is refused.
        tap(7, 21);
        tap(7, 21);
        tap(7, 20);
        tap(7, 22);
        assertEquals(1960, GameState.gold);
        assertEquals(7, ((Item) h.consumables.get("0")).data[2]);
        GameState.gold = 59;
        tap(7, 21);
        tap(7, 22);
        tip("金钱不足!");
        assertEquals(59, GameState.gold);
        assertEquals(7, ((Item) h.consumables.get("0")).data[2]);
        tap(7, 25);
        tap(7, 21);
        tap(8, 8);
        Item stack = MenuScreen.hoverItem;
        int n = stack.data[2];
        // n + 2 raises still sell only n, 2 gold each: 5 gives 59 + 10 = 69.
        for (int i = 0; i < n + 2; i++)
            tap(7, 21);
        tap(7, 22);
        assertEquals(59 + 2 * n, GameState.gold);
        assertNull(h.consumables.get("" + stack.getId()));
    }

    @Test
    public void storageTakesAStackAndGivesItBack() {
        town();
        tap(21, 6);
        tap(12, 3);
        assertEquals(7, MenuScreen.mode);
        tap(8, 8);
        tap(7, 10);
        String k = "" + MenuScreen.hoverItem.getId();
        // The whole stack of 5 moves under its key and back, leaving storage empty.
        tap(7, 22);
        tip("存入成功!");
        assertNull(h.consumables.get(k));
        assertEquals(5, ((Item) Inventory.storedItems.get(k)).data[2]);
        tap(7, 25);
        tap(8, 3);
        tap(7, 22);
        tip("取出成功!");
        assertTrue(Inventory.storedItems.isEmpty());
        assertEquals(5, ((Item) h.consumables.get(k)).data[2]);
    }

    @Test
    public void storageKeepsWornPiecesAndEmptyTabsSelectNothing() {
        town();
        Item helmet = Item.create((short) 1, (short) 5);
        // Added unworn; tab (8, 7) is empty, so nothing is selected.
        h.addItem(helmet, false);
        tap(21, 6);
        tap(12, 3);
        tap(8, 7);
        assertNull(MenuScreen.hoverItem);
        tap(8, 3);
        // The other rows hold worn pieces and are refused.
        for (int r = 10; r < 13; r++) {
            tap(7, r);
            if (MenuScreen.hoverItem != helmet) {
                tap(7, 22);
                tip("不能存入正在使用的装备!");
            }
        }
        for (int r = 10; MenuScreen.hoverItem != helmet; r++)
            tap(7, r);
        tap(7, 22);
        assertEquals(helmet, Inventory.storedEquipment.get("" + helmet.getId()));
        assertEquals(2, h.equipment.size());
        tap(7, 25);
        tap(8, 3);
        assertNull(MenuScreen.hoverItem);
        tap(8, 4);
        tap(7, 22);
        assertTrue(Inventory.storedEquipment.isEmpty());
        assertEquals(helmet, h.equipment.get("" + helmet.getId()));
    }

    @Test
    public void dungeonEntryCostsStaminaAndKeepsLifeAndMana() {
        town();
        h.stats[4] = 77;
        h.stats[2] = 33;
        dungeon();
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(2, GameState.currentMap);
        assertTrue(GameState.inDungeon);
        // Entry leaves stamina stats[47] at 25 and life stats[4] and mana stats[2] as set; the
        // monster has 40 life.
        assertEquals(25, h.stats[47]);
        assertEquals(77, h.stats[4]);
        assertEquals(33, h.stats[2]);
        assertEquals(40, GameState.monster.maxLife);
    }

    @Test
    public void dungeonNeedsAPickADifficultyAndStamina() {
        town();
        // The rating makes a difficulty pick needed; (9, 20) alone picks no dungeon, and (426,
        // 340) picks the difficulty.
        GameState.dungeonRatings[0][0] = 1;
        h.stats[47] = 4;
        tap(21, 4);
        tap(9, 11);
        tip("请选择一个副本");
        tap(9, 20);
        tap(9, 11);
        tip("请选择一个副本");
        tap(9, 19);
        tap(9, 11);
        tip("请选择难度");
        p.tap(426, 340);
        tap(9, 11);
        tip("体力不足");
        assertEquals(4, h.stats[47]);
        assertEquals(9, MenuScreen.mode);
        // Entry takes 5 stamina (5 to 0); with 4 it is refused; this monster has 80 life.
        h.stats[47] = 5;
        tap(9, 11);
        assertEquals(0, h.stats[47]);
        assertEquals(80, GameState.monster.maxLife);
    }

    @Test
    public void aKillOpensTheRewardUntilItsCountdownEnds() {
        town();
        dungeon();
        // After two taps the reward opens, difficulty 1 unlocks and task 0 moves to 99.
        tap(21, 11);
        tap(21, 11);
        assertEquals(10, MenuScreen.mode);
        assertTrue(GameState.dungeonUnlocked[0][1]);
        assertEquals(99, Task.tasks[0].state);
        int gold = GameState.gold + MenuScreen.rewardGold[0];
        tap(10, 3);
        tap(10, 2);
        assertEquals(gold, GameState.gold);
        // The right pick costs 1 crystal (5 to 4) and adds rightItem.
        tap(10, 7);
        tap(10, 8);
        assertEquals(4, GameState.crystals);
        assertEquals(3, h.equipment.size());
        assertTrue(h.equipment.contains(MenuScreen.rightItem));
        // 8000 back still leaves the page; 10000 in all closes it onto map 2.
        MenuScreen.startTime -= 8000;
        p.frame();
        assertEquals(10, MenuScreen.mode);
        MenuScreen.startTime -= 2000;
        p.frame();
        assertEquals(GameState.MAP, GameState.state);
        assertFalse(Battle.rewardActive);
        assertEquals(2, GameState.currentMap);
    }

    @Test
    public void rewardRollsStayInRangeAndTheRightPickNeedsACrystal() {
        town();
        // A frame with rewardActive set opens the page; without crystals the right pick is
        // refused.
        GameState.crystals = 0;
        Battle.rewardActive = true;
        p.frame();
        tap(10, 6);
        tip("魔晶不足，请到商城购买魔晶！");
        assertEquals(2, h.equipment.size());
        tap(10, 10);
        assertEquals(GameState.MAP, GameState.state);
        assertFalse(Battle.rewardActive);
        MenuScreen.dungeonIndex = 2;
        // Sixty rolls keep gold within 450 to 500 and the right item's type at 2 mod 5.
        for (int i = 0; i < 60; i++) {
            Battle.win();
            MenuScreen.setMode(10);
            MenuScreen.setMode(10);
            int gold = MenuScreen.rewardGold[0];
            Item right = MenuScreen.rightItem;
            assertTrue(gold >= 450 && gold <= 500);
            assertEquals(2, right.getTypeId() % 5);
            assertTrue(right.data[12] <= 4 && right.data[4] <= 2);
        }
    }

    @Test
    public void savingRefillsForGoldAndGoesBackToTheMap() {
        town();
        h.stats[4] = 10;
        h.stats[2] = 5;
        tap(21, 5);
        assertEquals(11, MenuScreen.mode);
        // Saving costs 100 gold and refills life and mana to stats[5] and stats[3].
        tap(11, 3);
        tip("成功存档");
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(1900, GameState.gold);
        assertEquals(h.stats[5], h.stats[4]);
        assertEquals(h.stats[3], h.stats[2]);
        assertTrue(p.app.getSharedPreferences("data", 0).contains("RMS_SJF_HEROSMS"));
    }

    @Test
    public void saveCostsStaminaAndRoundTrip() {
        town();
        tap(21, 5);
        // (11, 4) leaves 500 gold and stamina 40; the reload gives back what was set before (11,
        // 2), with gold still 99.
        tap(11, 4);
        assertEquals(500, GameState.gold);
        assertEquals(40, h.stats[47]);
        tap(21, 5);
        GameState.gold = 99;
        tap(11, 3);
        tip("金钱不足,请到商城购买金钱！");
        assertEquals(11, MenuScreen.mode);
        Task.tasks[0].state = 99;
        Inventory.move((Item) h.consumables.get("3"), true);
        h.stats[0] = 7;
        tap(11, 2);
        assertEquals(99, GameState.gold);
        town();
        assertEquals(99, GameState.gold);
        assertEquals(40, h.stats[47]);
        assertEquals(7, h.stats[0]);
        assertEquals(99, Task.tasks[0].state);
        assertEquals(5, ((Item) Inventory.storedItems.get("3")).data[2]);
        assertEquals(1, h.consumables.size());
    }

    @Test
    public void leavingADungeonAsksThenGoesToTownKeepingLifeAndMana() {
        town();
        dungeon();
        h.stats[4] = 60;
        h.stats[2] = 20;
        Task.tasks[0].state = 99;
        // Mode 97 asks first: (14, 3) stays, (14, 2) goes to map 1 keeping life and mana, task 0
        // goes 99 to 100 and gold 2000 to 2500.
        tap(21, 9);
        assertEquals(97, MenuScreen.mode);
        tap(14, 3);
        assertEquals(GameState.MAP, GameState.state);
        assertTrue(GameState.inDungeon);
        tap(21, 9);
        tap(14, 2);
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(1, GameState.currentMap);
        assertFalse(GameState.inDungeon);
        assertEquals(60, h.stats[4]);
        assertEquals(20, h.stats[2]);
        assertEquals(100, Task.tasks[0].state);
        assertEquals(2500, GameState.gold);
        tap(21, 9);
        assertEquals(GameState.MAP, GameState.state);
    }

    @Test
    public void deathRevivesInPlaceForGold() {
        town();
        h.stats[4] = 0;
        // The next frame sees death; (14, 2) revives on map 0 for 1000 of 2000 gold, at full life.
        p.frame();
        assertEquals(GameState.DEAD, GameState.state);
        assertEquals(99, MenuScreen.mode);
        tap(14, 2);
        tip("复活啦");
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(1000, GameState.gold);
        assertEquals(h.stats[5], h.stats[4]);
        assertEquals(0, GameState.currentMap);
    }

    @Test
    public void deathShortOfGoldOffersTheMallElseTownAtHalf() {
        town();
        // 999 is short of 1000: the first (14, 2) prompts, the second opens the mall, and leaving
        // it returns to death, prompt cleared.
        GameState.gold = 999;
        h.stats[4] = -5;
        p.frame();
        tap(14, 2);
        assertTrue(MenuScreen.goldPurchasePrompt);
        assertEquals(999, GameState.gold);
        tap(14, 2);
        assertEquals(35, MenuScreen.mode);
        tap(35, 10);
        assertEquals(GameState.DEAD, GameState.state);
        assertEquals(99, MenuScreen.mode);
        assertFalse(MenuScreen.goldPurchasePrompt);
        // Town gives half life and mana, rounded down; with exchanged[6], full.
        tap(14, 3);
        assertEquals(1, GameState.currentMap);
        assertEquals(h.stats[5] / 2, h.stats[4]);
        assertEquals(h.stats[3] / 2, h.stats[2]);
        ShopManager.exchanged[6] = true;
        h.stats[4] = 0;
        p.frame();
        tap(14, 3);
        assertEquals(h.stats[5], h.stats[4]);
        assertEquals(h.stats[3], h.stats[2]);
    }
}
