/*
 * Keeps an unlock flag and a level for each of the five HALO_TEXTS entries in static arrays, and
 * builds their display strings and upgrade costs. unlockHalo puts a halo at level 1. upgradeHalo
 * charges gold or crystals from ItemTable.haloCosts and raises the level up to 9. Both call
 * GameState.player.refreshStats with 1 so the player's stats follow the new level. The text
 * getters split one HALO_TEXTS entry, and getHaloDescription puts the next level number in place
 * of an X. All of this state is static and shared by every caller.
 */
package game.data;

public final class Halo {

    /**
     * Each entry has three parts: a name before the first '|', a title between that '|' and '||',
     * and a description after '||' whose first X is replaced by a level number. The number of
     * entries sets the size of both state arrays.
     */
    public static final String[] HALO_TEXTS = { 
            "\u52c7\u6c14|\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u52c7\u6c14\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684\u653b\u51fb\u529b||\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u52c7\u6c14\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684X%\u653b\u51fb\u529b", 
            "\u4e13\u6ce8|\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u4e13\u6ce8\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684\u547d\u4e2d\u7387\u548c\u95ea\u907f||\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u4e13\u6ce8\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684X%\u547d\u4e2d\u7387\u548c\u95ea\u907f", 
            "\u77e5\u8bc6|\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u6c38\u751f\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684\u66b4\u51fb\u7387||\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u6c38\u751f\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684X%\u66b4\u51fb\u7387", 
            "\u795d\u798f|\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u795d\u798f\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684\u9632\u5fa1\u548c\u5e78\u8fd0\u503c||\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u795d\u798f\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684X%\u9632\u5fa1\u548c\u5e78\u8fd0\u503c", 
            "\u6c38\u751f|\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u77e5\u8bc6\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2\u7684\u9b54\u6cd5\u548c\u751f\u547d\u6062\u590d\u901f\u5ea6||\u65bd\u52a0\u4e00\u4e2a\u6c38\u4e45\u7684\u77e5\u8bc6\u5149\u73af\uff0c\u63d0\u5347\u4e3b\u89d2X%\u7684\u9b54\u6cd5\u548c\u751f\u547d\u6062\u590d\u901f\u5ea6" 
    };

    public static boolean[] haloUnlocked = new boolean[HALO_TEXTS.length];
    /**
     * Indexed by halo id. It starts at 0, unlockHalo sets it to 1, and upgradeHalo never raises it
     * past 9.
     */
    public static int[] haloLevels = new int[HALO_TEXTS.length];

    /**
     * Ids outside 0 to 4 change no array but still trigger the stats update and the refresh.
     */
    public static void unlockHalo(byte id) {
        switch (id) {
            case 0: 
                haloUnlocked[0] = true;
                haloLevels[0] = 1;
                break;
            case 1: 
                haloUnlocked[1] = true;
                haloLevels[1] = 1;
                break;
            case 2: 
                haloUnlocked[2] = true;
                haloLevels[2] = 1;
                break;
            case 3: 
                haloUnlocked[3] = true;
                haloLevels[3] = 1;
                break;
            case 4: 
                haloUnlocked[4] = true;
                haloLevels[4] = 1;
                break;
        }
        // This runs after the switch, so refreshStats reads the level that was just set.
        GameState.player.refreshStats((byte) 1);
        UiUpdater.refresh();
    }

    /**
     * Returns 0 at level 9 or above, 2 when short of gold, 3 when short of crystals, and 4 after
     * raising. Currency 0 charges gold from column 1 and currency 1 charges crystals from column 2 of
     * the current level's row.
     */
    public static int upgradeHalo(int haloId, int currency) {
        int result = 0;
        // The cap is checked before any cost lookup, so at level 9 or above haloCosts is never
        // indexed with that level.
        if (haloLevels[haloId] >= 9) {
            result = 0;
        } else if (currency == 0 && GameState.gold < ItemTable.haloCosts[haloId][haloLevels[haloId]][1]) {
            result = 2;
        } else if (currency == 1 && GameState.crystals < ItemTable.haloCosts[haloId][haloLevels[haloId]][2]) {
            result = 3;
        } else if (haloLevels[haloId] >= 9) {
            result = 0;
        } else {
            if (currency == 0) {
                // Example: at level 2 with currency 0, haloCosts[id][2][1] gold is deducted, the
                // level becomes 3, and 4 is returned.
                GameState.gold -= ItemTable.haloCosts[haloId][haloLevels[haloId]][1];
            }
            if (currency == 1) {
                GameState.crystals -= ItemTable.haloCosts[haloId][haloLevels[haloId]][2];
            }
            haloLevels[haloId]++;
            GameState.player.refreshStats((byte) 1);
            result = 4;
        }
        return result;
    }

    public static void initHalos() {
    }

    /**
     * Returns column type of the cost row for the current level; for example, type 1 is the gold
     * that upgradeHalo would charge. From level 9 up it gives 0 and reads no row.
     */
    public static int getHaloValue(int haloId, int type) {
        int value = 0;
        if (haloLevels[haloId] >= 9) {
            value = 0;
        } else {
            value = ItemTable.haloCosts[haloId][haloLevels[haloId]][type];
        }
        return value;
    }

    public static String getHaloName(byte id) {
        String name = "";
        if (id < 0) {
            name = "";
        } else {
            // The name is everything before the first '|'. Negative ids give an empty string, but
            // an id equal to or past the array length throws.
            int start = HALO_TEXTS[id].indexOf("|");
            name = HALO_TEXTS[id].substring(0, start);
        }
        return name;
    }

    public static String getHaloTitle(byte id) {
        String title = "";
        if (id < 0) {
            title = "";
        } else {
            // Adding 1 skips the single '|'. The search for "||" then finds the end of the title,
            // because the name and title contain no other '|'.
            int start = HALO_TEXTS[id].indexOf("|") + 1;
            int end = HALO_TEXTS[id].indexOf("||");
            title = HALO_TEXTS[id].substring(start, end);
        }
        return title;
    }

    public static String getHaloDescription(byte id) {
        String result = "";
        if (haloLevels[id] >= 9) {
            // From level 9 up a fixed string replaces the template, so no X substitution happens.
            result = "\u6ee1\u7ea7\u4e86";
        } else {
            // Adding 2 skips both '|' characters of the separator.
            int start = HALO_TEXTS[id].indexOf("||") + 2;
            int length = HALO_TEXTS[id].length();
            result = HALO_TEXTS[id].substring(start, length);
            int marker = result.indexOf("X");
            if (marker != -1) {
                String prefix = result.substring(0, marker);
                String suffix = result.substring(marker + 1, result.length());
                // Only the first X is replaced, and it gets the next level: at level 3 the text
                // shows 4.
                result = prefix + String.valueOf(haloLevels[id] + 1) + suffix;
            }
        }
        return result;
    }
}
