/*
 * Runs the in-game shop, which covers three things: real-money products ordered through
 * PurchaseManager, crystal exchanges that unlock halos or perks, and gift packs unlocked by
 * accumulated spend. A purchase takes two steps. First, startPurchase records pendingProduct and
 * sends the order. Then handlePaymentResult, when called, grants the goods once the listener has
 * set orderState to 100, resetting it to 0 first. Goods, flags and spend points live in static
 * fields and are saved through RecordStore after each successful grant, exchange or claim.
 */
package app.purchase;

import game.data.GameFlags;
import game.data.GameState;
import game.data.Halo;
import game.data.Item;
import game.data.RecordStore;
import yc.ahdxc.appydmm.JLZGAPP;

public final class ShopManager {

    public static int selectedIndex = 0;

    public static final String[] productNames = {
            "购买金币",
            "购买魔晶",
            "等级提升",
            "自动拾取",
            "购买硬卡"
    };

    /**
     * Indexed [row][item]: row 0 pairs with the five real-money products, row 1 with the eight
     * crystal exchanges, and row 2 with the eight gift packs.
     */
    public static final String[][] itemDescriptions = {
            {
                    "立刻摆脱贫困，拥有5万金钱，现在购买，更将免费赠送10个魔晶！  需信息费2元.",
                    "作为特殊道具，魔晶必不可少，还等什么，立刻将30块魔晶收入囊中，现在购买，更额外赠送2万金币！ 需信息费2元.",
                    "立刻提升等级5级，不再受等级困扰，畅享游戏乐趣！ 需信息费2元.",
                    "只需一次购买，立刻避免捡东西带来的麻烦，自动拾取游戏内物品，畅享街机般游戏乐趣！ 需信息费2元.",
                    "数十个小时的游戏时长，106件属性不一的装备，21个效果各异的技能，5大主城，85张副本地图，流畅绚丽的动作特效，还等什么！需信息费4元."
            },
            {
                    "使用10块魔晶，仅需一次兑换，立刻激活专注光环，你将受到命中率和闪避的额外属性加成，可在系统中的称号界面查看！",
                    "使用10块魔晶，仅需一次兑换，立刻激活祝福光环，你将受到防御力和幸运值的额外属性加成，可在系统中的称号界面查看！",
                    "使用10块魔晶，仅需一次兑换，立刻激活勇气光环，你将受到攻击力的额外属性加成，可在系统中的称号界面查看！",
                    "使用10块魔晶，仅需一次兑换，立刻激活永生光环，你将受到魔法和生命恢复速度的额外属性加成，可在系统中的称号界面查看！",
                    "使用10块魔晶，仅需一次兑换，立刻激活知识光环，你将受到暴击率的额外属性加成，可在系统中的称号界面查看！",
                    "使用15块魔晶，仅需一次兑换，可以将装备最高等级提升至黄金品阶，带来装备属性翻倍的无限惊喜！",
                    "使用15块魔晶，仅需一次兑换，立刻满状态复活，不再受到死亡惩罚！",
                    "使用15块魔晶，仅需一次兑换，技能再没有冷却时间，使用起来随心所欲！"
            },
            {
                    "激活正版即赠送！魔晶5个、药剂10个",
                    "还需消费x元即赠送!魔晶10个、药剂20个",
                    "还需消费x元即赠送！魔晶15个、药剂30个",
                    "还需消费x元即赠送！魔晶15个、金币3万、药剂30个",
                    "还需消费x元即赠送！魔晶30个、金币7万",
                    "还需消费x元即赠送！魔晶50个、金币15万",
                    "还需消费x元即赠送！魔晶70个、金币30万、药剂50个",
                    "还需消费x元即赠送！魔晶100个、金币50万、药剂100个"
            }
    };

    public static final String[] exchangeResults = {
            "消费不够",
            "兑换成功",
            "已经兑换"
    };

    /**
     * Indexed by exchangeCrystal's outcome: 0 when already exchanged, 1 when crystals are short, 2
     * on success.
     */
    public static final String[] exchangeMessages = {
            "已购买",
            "魔晶不足,请到商城购买魔晶",
            "购买成功"
    };

    /**
     * Shown by claimReward when a pack's spend threshold is not met. For every index but 0, it
     * follows the remaining amount.
     */
    public static final String[] giftLabels = {
            "激活正版即赠送！魔晶5个、药剂10个",
            "即赠送!魔晶10个、药剂20个",
            "即赠送！魔晶15个、药剂30个",
            "即赠送！魔晶15个、金币3万、药剂30个",
            "即赠送！魔晶30个、金币7万",
            "即赠送！魔晶50个、金币15万",
            "即赠送！魔晶70个、金币30万、药剂50个",
            "即赠送！魔晶100个、金币50万、药剂100个"
    };

    /**
     * Price in yuan per product index. The points handlePaymentResult adds for each product equal
     * these amounts.
     */
    public static final int[] productCosts = {2, 2, 2, 2, 4};

    public static boolean[] purchasedFlags = new boolean[5];

    /**
     * purchasedFlags is set for a product only when its entry here is false. With these initial
     * values, only products 3 and 4 get marked as purchased.
     */
    public static boolean[] grantedFlags = {true, true, true, false, false};

    public static boolean fullVersionBought = false;

    /**
     * Crystal price of each exchange, by the same index as row 1 of itemDescriptions.
     */
    public static final int[] crystalCosts = {10, 10, 10, 10, 10, 15, 15, 15};

    /**
     * Spend points needed for each gift pack; claimReward compares purchasePoints against these.
     */
    public static final int[] rewardThresholds = {0, 6, 10, 20, 30, 50, 70, 100};

    /**
     * Yuan spent on completed purchases, raised by handlePaymentResult and read by claimReward.
     */
    public static int purchasePoints = 0;

    /**
     * Index of the product whose order was last started. It stays -1 until startPurchase sets it
     * and is not cleared after the grant.
     */
    public static int pendingProduct = -1;

    /**
     * Paycode sent to the SDK for each product, by product index.
     */
    private static String[] productCodes = {
            "30000288729402",
            "30000288729403",
            "30000288729404",
            "30000288729405",
            "30000288729401"
    };

    /**
     * Marks each crystal exchange as done, so each one succeeds at most once.
     */
    public static boolean[] exchanged = new boolean[8];

    /**
     * Marks each gift pack as claimed; both claimReward and grantReward set it.
     */
    public static boolean[] rewardClaimed = new boolean[8];

    // 订购完成后发放所购商品
    public static void handlePaymentResult() {
        // Acts only on a finished order. State 100 grants pendingProduct and resets the state to 0
        // before anything else, and -1 just resets it. With state 0 nothing happens, so repeated
        // calls grant nothing extra.
        if (PurchaseManager.getOrderState() == 100) {
            PurchaseManager.orderState = 0;
            int product = pendingProduct;
            // Products 0 to 2 stack on each purchase. Products 3 and 4 give goods and spend points
            // only the first time, guarded by their own flags.
            if (product == 0) {
                GameState.gold += 50000;
                GameState.crystals += 10;
                purchasePoints += 2;
            }
            if (product == 1) {
                GameState.gold += 20000;
                GameState.crystals += 30;
                purchasePoints += 2;
            }
            if (product == 2) {
                GameState.player.levelUp(5);
                purchasePoints += 2;
                // The level change is saved to the hero record, in addition to the shop record
                // saved below.
                RecordStore.save("RMS_SJF_HEROSMS", RecordStore.data);
            }
            if (product == 3) {
                if (!GameFlags.autoPickup) {
                    GameFlags.autoPickup = true;
                    purchasePoints += 2;
                }
            }
            if (product == 4) {
                if (!fullVersionBought) {
                    fullVersionBought = true;
                    purchasePoints += 4;
                    // Buying the full version moves the player to map 1 at (146, 293). The current
                    // map is loaded first if it is 0, and life and mana are kept from stats[4] and
                    // stats[2]. The new position is then copied into savedState[8] and [9].
                    GameState.setState(GameState.MAP);
                    if (GameState.currentMap == 0) {
                        GameState.loadMap();
                        GameState.refreshMap();
                    }
                    GameState.savedLife = GameState.player.stats[4];
                    GameState.savedMana = GameState.player.stats[2];
                    GameState.setState(GameState.MAP);
                    GameState.enterMap(1, 146, 293, 1, false);
                    GameState.playerX = 146;
                    GameState.playerY = 293;
                    GameState.player.savedState[8] = GameState.playerX;
                    GameState.player.savedState[9] = GameState.playerY;
                    GameState.refreshMap();
                }
            }
            if (!grantedFlags[product]) {
                purchasedFlags[product] = true;
            }
            GameState.tipText = "购买成功";
            GameState.showTip = true;
            // Saves points and flags to the shop record after every grant.
            RecordStore.save("RMS_SJF_SMS", RecordStore.data);
        }
        if (PurchaseManager.getOrderState() == -1) {
            PurchaseManager.orderState = 0;
        }
    }

    /**
     * Starts an order only when orderState is 0. While an order is pending, or its result is not
     * yet handled, the call is ignored. index must be 0 to 4 to fit productCodes.
     */
    public static void startPurchase(int index) {
        if (PurchaseManager.getOrderState() == 0) {
            pendingProduct = index;
            PurchaseManager.orderProduct(JLZGAPP.instance, productCodes[index]);
        }
    }

    /**
     * Returns 0 if already exchanged, 1 if crystals are short, and 2 on success. For example,
     * index 5 with 12 crystals returns 1, since its cost is 15; with 20 crystals it leaves 5 and
     * returns 2.
     */
    public static int exchangeCrystal(int index) {
        int result = 0;
        if (exchanged[index]) {
            GameState.showMessage(exchangeMessages[0]);
            result = 0;
        } else if (GameState.crystals >= crystalCosts[index]) {
            GameState.crystals -= crystalCosts[index];
            // Exchanges 0 to 4 unlock halos in a different order from their index: 0 to 1, 1 to 3,
            // 2 to 0, 3 to 4, 4 to 2.
            if (index == 0) {
                Halo.haloUnlocked[1] = true;
            } else if (index == 1) {
                Halo.haloUnlocked[3] = true;
            } else if (index == 2) {
                Halo.haloUnlocked[0] = true;
            } else if (index == 3) {
                Halo.haloUnlocked[4] = true;
            } else if (index == 4) {
                Halo.haloUnlocked[2] = true;
            } else if (index == 5) {

            } else if (index == 6) {

            } else if (index == 7) {
                // 取消全部技能冷却
                int i = 0;
                // Resets the cooldown of skills 0 to 6, so player.skills must hold at least seven
                // entries.
                while (i < 7) {
                    GameState.player.skills[i].setCooldown(0);
                    i++;
                }
            }
            // Stats are refreshed after every successful exchange, so a newly unlocked halo takes
            // effect at once.
            GameState.player.refreshStats((byte) 1);
            exchanged[index] = true;
            GameState.showMessage(exchangeMessages[2]);
            RecordStore.save("RMS_SJF_SMS", RecordStore.data);
            result = 2;
        } else {
            GameState.showMessage(exchangeMessages[1]);
            result = 1;
        }
        return result;
    }

    /**
     * Returns 0 when spend is below the threshold, and -1 for pack 0 without the full version. It
     * returns 1 when a pack above 0 is granted, and 2 when pack 0 is granted or the pack was
     * already claimed. For example, index 3 needs 20 points; with 14 points it shows 还需消费6元 plus
     * the label and returns 0.
     */
    public static int claimReward(int index) {
        if (purchasePoints >= rewardThresholds[index]) {
            if (!rewardClaimed[index]) {
                if (index == 0) {
                    if (fullVersionBought) {
                        grantReward(index);
                        rewardClaimed[index] = true;
                        GameState.showMessage("恭喜获得礼包");
                        RecordStore.save("RMS_SJF_SMS", RecordStore.data);
                    } else {
                        GameState.showMessage("尚未购买游戏");
                        return -1;
                    }
                } else {
                    grantReward(index);
                    rewardClaimed[index] = true;
                    GameState.showMessage("恭喜获得礼包");
                    RecordStore.save("RMS_SJF_SMS", RecordStore.data);
                    return 1;
                }
            } else {
                GameState.showMessage("礼包已经领取");
            }
            return 2;
        }
        if (index != 0) {
            GameState.showMessage("还需消费" + (rewardThresholds[index] - purchasePoints) + "元" + giftLabels[index]);
        } else {
            GameState.showMessage(giftLabels[index]);
        }
        return 0;
    }

    /**
     * Adds each pack's crystals, gold and item stacks. Packs 1 to 3, 6 and 7 give Item.create(0,
     * 2) and (0, 5) in equal counts. Pack 0 gives (0, 1) and (0, 4), and only when
     * fullVersionBought is set.
     */
    private static void grantReward(int index) {
        if (index == 0) {
            if (fullVersionBought) {
                GameState.crystals += 5;
                Item item = Item.create((short) 0, (short) 1);
                GameState.player.addItem(item, 10);
                Item item2 = Item.create((short) 0, (short) 4);
                GameState.player.addItem(item2, 10);
            }
        }
        if (index == 1) {
            rewardClaimed[1] = true;
            GameState.crystals += 10;
            Item i = Item.create((short) 0, (short) 2);
            GameState.player.addItem(i, 20);
            Item d = Item.create((short) 0, (short) 5);
            GameState.player.addItem(d, 20);
        } else if (index == 2) {
            rewardClaimed[2] = true;
            GameState.crystals += 15;
            Item i = Item.create((short) 0, (short) 2);
            GameState.player.addItem(i, 30);
            Item d = Item.create((short) 0, (short) 5);
            GameState.player.addItem(d, 30);
        } else if (index == 3) {
            rewardClaimed[3] = true;
            GameState.gold += 30000;
            GameState.crystals += 15;
            Item i = Item.create((short) 0, (short) 2);
            GameState.player.addItem(i, 30);
            Item d = Item.create((short) 0, (short) 5);
            GameState.player.addItem(d, 30);
        } else if (index == 4) {
            rewardClaimed[4] = true;
            GameState.gold += 70000;
            GameState.crystals += 30;
        } else if (index == 5) {
            rewardClaimed[5] = true;
            GameState.gold += 150000;
            GameState.crystals += 50;
        } else if (index == 6) {
            rewardClaimed[6] = true;
            GameState.gold += 300000;
            GameState.crystals += 70;
            Item i = Item.create((short) 0, (short) 2);
            GameState.player.addItem(i, 50);
            Item d = Item.create((short) 0, (short) 5);
            GameState.player.addItem(d, 50);
        } else if (index == 7) {
            rewardClaimed[7] = true;
            GameState.gold += 500000;
            GameState.crystals += 100;
            Item i = Item.create((short) 0, (short) 2);
            GameState.player.addItem(i, 100);
            Item d = Item.create((short) 0, (short) 5);
            GameState.player.addItem(d, 100);
        }
    }
}
