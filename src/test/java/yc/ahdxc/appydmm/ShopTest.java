/*
 * Drives the mall and the full-version offer through screen taps and checks the static game state
 * they change. Purchase answers every order unpaid until a test calls answerPaidInTests(true).
 * mall, buy and tile turn an item index into tap points on fixed grids. Play.started() is called
 * again where a test checks what a fresh start reads back.
 */
package yc.ahdxc.appydmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.purchase.PurchaseManager;
import app.purchase.ShopManager;
import game.data.GameFlags;
import game.data.GameState;
import game.data.Halo;
import game.data.Item;
import game.data.MenuScreen;
import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** A new game, the offer put off ("later"), the mall opened from the HUD. */
    private static Play mall() {
        // The new game opens on the offer (menu mode 98); (420, 258) is its "later" and (527, 19)
        // opens the mall, mode 35.
        Play play = Play.started();
        play.tap(420, 258);
        play.tap(527, 19);
        return play;
    }

    /** Tab 0 item i (panel 35 elements 6-9), then "yes" (panel 38 element 2). */
    private static void buy(Play play, int i) {
        // Two columns 290 apart, rows 130 apart: i = 3 gives (175 + 290, 120 + 130) = (465, 250),
        // a point tapped directly below.
        play.tap(175 + 290 * (i % 2), 120 + 130 * (i / 2));
        play.tap(220, 258);
    }

    /** Item i of the exchange or gift tab (panels 36/37 elements 6-13). */
    private static void tile(Play play, int i) {
        // Four columns 154 apart, rows 150 apart: i = 5 gives (244, 270), i = 7 gives (552, 270).
        play.tap(90 + 154 * (i % 4), 120 + 150 * (i / 4));
    }

    private static int bag(int id) {
        // Stack count data[2] of the Item keyed by the id as a decimal string; a missing id gives
        // null and so a NullPointerException.
        return ((Item) GameState.player.consumables.get("" + id)).data[2];
    }

    @Test
    public void buysGoldInTheMall() {
        Play play = mall();
        assertEquals(35, MenuScreen.mode);
        // A new game holds 2000 gold and 5 crystals, so item 0 adds 50000 gold, 10 crystals and 2
        // purchase points.
        Purchase.answerPaidInTests(true);
        buy(play, 0);
        assertEquals(52000, GameState.gold);
        assertEquals(15, GameState.crystals);
        assertEquals(2, ShopManager.purchasePoints);
        assertEquals("购买成功", GameState.tipText);
    }

    @Test
    public void exchangesCrystalsForAHalo() {
        Play play = mall();
        // On the exchange tab (164, 21), tile 0 takes 10 of the 40 crystals.
        GameState.crystals = 40;
        play.tap(164, 21);
        tile(play, 0);
        play.tap(220, 258);
        assertEquals(30, GameState.crystals);
        assertTrue(Halo.haloUnlocked[1]);
        assertEquals("购买成功", GameState.tipText);
    }

    @Test
    public void theFullVersionBoughtFromTheOfferOpensTheTownAndItsGift() {
        Play play = Play.started();
        // Paid before the first tap, the offer's "yes" buys the full version, moves the player to
        // map 1 at (146, 293) and adds 4 points.
        Purchase.answerPaidInTests(true);
        play.tap(220, 258);
        assertTrue(ShopManager.fullVersionBought);
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(1, GameState.currentMap);
        assertEquals(146, GameState.playerX);
        assertEquals(293, GameState.playerY);
        assertEquals(4, ShopManager.purchasePoints);

        // Gift tile 0 adds 5 crystals to the starting 5 and 10 each of consumables 1 and 4.
        play.tap(527, 19);
        play.tap(264, 21);
        tile(play, 0);
        assertEquals("恭喜获得礼包", GameState.tipText);
        assertEquals(10, GameState.crystals);
        assertEquals(10, bag(1));
        assertEquals(10, bag(4));
    }

    @Test
    public void theOfferStaysWhenUnpaidAndLaterLeavesItForThatGame() {
        Play play = Play.started();
        assertEquals(0, GameState.currentMap);
        assertEquals(98, MenuScreen.mode);
        // Unpaid, "yes" leaves the offer in mode 98; "later" sets skipPurchase and, after five
        // frames, the game is on map 0, not the bought map 1.
        play.tap(220, 258);
        assertEquals(GameState.MENU, GameState.state);
        assertEquals(98, MenuScreen.mode);
        assertFalse(ShopManager.fullVersionBought);

        play.tap(420, 258);
        assertTrue(GameState.skipPurchase);
        for (int i = 0; i < 5; i++) {
            play.frame();
        }
        assertEquals(GameState.MAP, GameState.state);
        assertEquals(0, GameState.currentMap);
    }

    @Test
    public void anUnpaidOrderGrantsNothingAndFreesTheNextOrder() {
        Play play = mall();
        // The unpaid order grants nothing, orderState falls back to 0 and RMS_SJF_SMS stays
        // unwritten, so the next paid order still goes through.
        buy(play, 0);
        assertEquals(2000, GameState.gold);
        assertEquals(5, GameState.crystals);
        assertEquals(0, ShopManager.purchasePoints);
        assertEquals(0, PurchaseManager.orderState);
        assertNull(play.app.getSharedPreferences("data", 0).getString("RMS_SJF_SMS", null));

        Purchase.answerPaidInTests(true);
        buy(play, 1);
        assertEquals(22000, GameState.gold);
        assertEquals(35, GameState.crystals);
    }

    @Test
    public void levelsAndAutoPickupAreBoughtWithinTheirLimitsAndReadBackByANewStart() {
        Play play = mall();
        Purchase.answerPaidInTests(true);
        buy(play, 2);
        assertEquals(6, GameState.player.stats[0]);
        buy(play, 3);
        assertTrue(GameFlags.autoPickup);
        assertEquals(4, ShopManager.purchasePoints);

        // (465, 250) is item 3 again, already bought: only a tip, no dialog. At stats[0] 99 item 2
        // opens the dialog, left with (420, 258); at 100 it is refused.
        play.tap(465, 250);
        assertEquals("已经购买", GameState.tipText);
        assertFalse(MenuScreen.dialogOpen);
        GameState.player.stats[0] = 99;
        play.tap(175, 250);
        assertTrue(MenuScreen.dialogOpen);
        play.tap(420, 258);
        GameState.player.stats[0] = 100;
        play.tap(175, 250);
        assertEquals("等级已满", GameState.tipText);
        assertFalse(MenuScreen.dialogOpen);
        assertEquals(4, ShopManager.purchasePoints);

        // The reload gives stats[0] 6, the bought value, not the 100 written into memory above.
        Play.started();
        assertEquals(4, ShopManager.purchasePoints);
        assertTrue(GameFlags.autoPickup);
        assertTrue(ShopManager.purchasedFlags[3]);
        assertEquals(6, GameState.player.stats[0]);
    }

    @Test
    public void exchangesCostCrystalsOnceEachAndDoWhatTheySay() {
        Play play = mall();
        play.tap(164, 21);
        // The worn weapon is keyed by stats[22]; at grade data[4] 10 its upgrade(1) returns 4
        // before exchange 5 and 0 after it.
        Item sword = (Item) GameState.player.equipment.get("" + GameState.player.stats[22]);
        sword.data[4] = 10;
        assertEquals(4, sword.upgrade(1));
        tile(play, 5);
        play.tap(220, 258);
        assertEquals("魔晶不足,请到商城购买魔晶", GameState.tipText);
        assertEquals(5, GameState.crystals);
        assertFalse(ShopManager.exchanged[5]);

        GameState.crystals = 100;
        // Tiles 0 to 4 unlock halos 1, 3, 0, 4, 2 in turn and cost 50 of 100 crystals.
        int[] halo = {1, 3, 0, 4, 2};
        for (int i = 0; i < 5; i++) {
            assertFalse(Halo.haloUnlocked[halo[i]]);
            tile(play, i);
            play.tap(220, 258);
            assertTrue(Halo.haloUnlocked[halo[i]]);
        }
        assertEquals(50, GameState.crystals);
        tile(play, 5);
        play.tap(220, 258);
        assertEquals(0, sword.upgrade(1));
        tile(play, 7);
        play.tap(220, 258);
        for (int i = 0; i < GameState.player.skills.length; i++) {
            assertEquals(0, GameState.player.skills[i].getCooldown());
        }
        int left = GameState.crystals;
        tile(play, 0);
        assertEquals("已经购买", GameState.tipText);
        assertFalse(MenuScreen.dialogOpen);
        assertEquals(left, GameState.crystals);
    }

    @Test
    public void giftsWaitForTheirThresholdAndTheFullVersionAndAreGivenOnce() {
        Play play = mall();
        play.tap(264, 21);
        tile(play, 0);
        assertEquals("尚未购买游戏", GameState.tipText);
        assertFalse(ShopManager.rewardClaimed[0]);
        assertEquals(5, GameState.crystals);

        Purchase.answerPaidInTests(true);
        // (64, 21) returns to tab 0; two paid buys make 4 points and 25 crystals, still short for
        // gift 1.
        play.tap(64, 21);
        buy(play, 0);
        buy(play, 0);
        play.tap(264, 21);
        tile(play, 1);
        assertEquals("还需消费2元即赠送!魔晶10个、药剂20个", GameState.tipText);
        assertEquals(25, GameState.crystals);
        play.tap(64, 21);
        // A third buy makes 6 points: gift 1 then adds 10 crystals (35 to 45) and 20 each of
        // consumables 2 and 5, once.
        buy(play, 0);
        play.tap(264, 21);
        tile(play, 1);
        assertEquals("恭喜获得礼包", GameState.tipText);
        assertEquals(45, GameState.crystals);
        assertEquals(20, bag(2));
        assertEquals(20, bag(5));
        tile(play, 1);
        assertEquals("礼包已经领取", GameState.tipText);
        assertEquals(45, GameState.crystals);

        Play.started();
        assertTrue(ShopManager.rewardClaimed[1]);
    }
}
