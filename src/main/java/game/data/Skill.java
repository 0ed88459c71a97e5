/*
 * Models one player skill. Its id indexes the text and value tables in DataTable and the cost and
 * required-level tables in ItemTable, and its level picks the row in those tables. A skill
 * advances in two ways. upgrade spends gold after checking the player's stats[0] and a level cap
 * of 14. levelUp sets a pending step that reset takes back to level 0. computeStats derives three
 * numbers from base table values and a level, and buildDescription puts them into the skill's text
 * template for describeUpgrade. Everything except the skill's own fields comes from the global
 * GameState.
 */
package game.data;

public final class Skill {
    
    private int skillId;

    public int level;

    /**
     * Set by levelUp and cleared by reset. While it is true, isActive reports true even at level
     * 0.
     */
    private boolean pending;
    private int points;
    private int maxLevel;
    private int cooldown;
    private int bonus;
    /**
     * It is -1 until setBonus gets a positive value, and it returns to -1 when setBonus gets a
     * negative one.
     */
    byte flag = -1;

    public Skill(int id) {
        // maxLevel defaults to 5. upgrade and describeUpgrade use a cap of 14 and do not read
        // maxLevel.
        this(id, 5);
    }

    public Skill(int id, int max) {
        this.skillId = id;
        this.level = 0;
        this.pending = false;
        this.points = 0;
        this.maxLevel = max;
        this.cooldown = 250;
        this.bonus = 0;
    }

    private String buildDescription(int lvl) {
        short[] stats = computeStats(lvl);
        String template = DataTable.skillTexts[this.skillId][1];
        // M and X both take stats[0], Y takes stats[2], and stats[1] is never used. Only the first
        // occurrence of each letter is replaced. For example, with base 10 at level 3 and a skill
        // key of 0 to 6, stats[0] is 10 + 2*5 = 20.
        int markIdx = template.indexOf("M");
        if (markIdx != -1) {
            String prefix = template.substring(0, markIdx);
            String suffix = template.substring(markIdx + 1, template.length());
            template = prefix + String.valueOf(stats[0]) + suffix;
        }
        markIdx = template.indexOf("X");
        if (markIdx != -1) {
            String prefix = template.substring(0, markIdx);
            String suffix = template.substring(markIdx + 1, template.length());
            template = prefix + String.valueOf(stats[0]) + suffix;
        }
        markIdx = template.indexOf("Y");
        if (markIdx != -1) {
            String prefix = template.substring(0, markIdx);
            String suffix = template.substring(markIdx + 1, template.length());
            template = prefix + String.valueOf(stats[2]) + suffix;
        }
        return template;
    }

    public final int getSkillId() {
        return this.skillId;
    }

    public final void setMaxLevel(int value) {
        this.maxLevel = value;
    }

    public final void setPending(boolean value) {
        this.pending = value;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * With nextLevel at level 0 only the cost separator is written and the description stays
     * empty. With nextLevel false, level 0 shows the level 1 text and any other level shows its
     * current level.
     */
    public final String describeUpgrade(boolean nextLevel) {
        String result;
        if (nextLevel && this.level >= 14) {
            result = "\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7!";
        } else {
            StringBuffer buf = new StringBuffer();
            // getSkillCost reads the cost row for the current level, so a leading '&' appears only
            // when that cost is positive.
            if (getSkillCost() > 0) {
                buf.append("&");
            }
            String desc = "";
            if (nextLevel) {
                if (this.level > 0) {
                    buf.append(
                            DataTable.skillTexts[this.skillId][2] + "&");
                    desc = buildDescription(this.level + 1);
                }
            } else if (this.level == 0) {
                buf.append(DataTable.skillTexts[this.skillId][2] + "&");
                desc = buildDescription(1);
            } else {
                buf.append(DataTable.skillTexts[this.skillId][2] + "&");
                desc = buildDescription(this.level);
            }
            result = buf.append(desc).toString();
        }
        return result;
    }

    public final void setPoints(int value) {
        this.points = value;
    }

    public final int getMaxLevel() {
        return this.maxLevel;
    }

    public final void setSkillId(int value) {
        this.skillId = value;
    }

    public final int getPoints() {
        return this.points;
    }

    public final void setLevel(int value) {
        this.level = value;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    public final void setCooldown(int value) {
        this.cooldown = value;
    }

    public final int getBonus() {
        return this.bonus;
    }

    public final void setBonus(int value) {
        this.bonus = value;
        // A negative value is clamped to 0 and resets flag to -1. Zero leaves flag as it was.
        if (this.bonus < 0) {
            this.flag = -1;
            this.bonus = 0;
        }
        if (value > 0) {
            this.flag = 0;
        }
    }

    public final boolean isActive() {
        return this.level > 0 || this.pending;
    }

    /**
     * Only indices 0 to 2 are filled; 3 to 6 stay 0. skillKey is the skill's position in
     * player.skillIds, and 0 when the id is absent.
     */
    public final short[] computeStats(int lvl) {
        // Seven entries are allocated, and callers read at least indices 0 and 2.
        short[] result = new short[7];
        int skillKey = 0;
        int i = 0;
        // A linear search in which the first matching position wins.
        while (i < GameState.player.skillIds.length) {
            if (GameState.player.skillIds[i] == this.skillId) {
                skillKey = i;
                break;
            }
            i++;
        }
        // These step-2 values remain only when skillKey is 7 or more, because cases 0 to 6
        // overwrite indices 0 and 2 with step 5. Index 1 always steps by 2. Example: with
        // skillValues[id][9] = 10 at level 3, key 2 gives 20 and key 8 gives 14. The casts to
        // short truncate large sums.
        result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 2);
        result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
        result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 2);
        switch (skillKey) {
            case 0:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 1:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 2:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 3:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 4:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 5:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;

            case 6:
                result[0] = (short) (DataTable.skillValues[this.skillId][9] + (lvl - 1) * 5);
                result[1] = (short) (DataTable.skillModifiers[this.skillId][4] + (lvl - 1) * 2);
                result[2] = (short) (DataTable.skillModifiers[this.skillId][9] + (lvl - 1) * 5);
                break;
        }
        return result;
    }

    public final int getSkillCost() {
        return ItemTable.skillCosts[this.skillId][this.level];
    }

    public final String getName() {
        return DataTable.skillTexts[this.skillId][0];
    }

    public final int getIconIndex() {
        int idx = 0;
        if (this.skillId >= 0) {
            if (this.level < 14) {
                // Adds one for every 5 levels to the base at skillValues[id][0]. Level 14 adds one
                // more, giving 14/5 + 1 = 3. Levels above 14 and negative ids give 0.
                idx = DataTable.skillValues[this.skillId][0] + this.level / 5;
            } else if (this.level == 14) {
                idx = DataTable.skillValues[this.skillId][0] + this.level / 5 + 1;
            }
        }
        return idx;
    }

    public final int getBadgeIndex() {
        int idx = 0;
        if (this.skillId >= 0) {
            if (this.level == 0) {
                // Unlike getIconIndex, level 0 maps to one below the base.
                idx = DataTable.skillValues[this.skillId][0] - 1;
            } else if (this.level < 14) {
                idx = DataTable.skillValues[this.skillId][0] + this.level / 5;
            } else if (this.level == 14) {
                idx = DataTable.skillValues[this.skillId][0] + this.level / 5 + 1;
            }
        }
        return idx;
    }

    public final void reset() {
        // When a step is pending, the level drops to 0 whatever it was, not one step back.
        if (this.pending) {
            this.level = 0;
            this.pending = false;
        }
    }

    public final void levelUp() {
        // Only one step can be pending until reset runs.
        if (!this.pending) {
            this.level++;
            this.pending = true;
        }
    }

    public final int upgrade() {
        int result = 0;
        // Returns 0 on success, 1 when short of gold, 2 when stats[0] is below the required level,
        // and 3 at level 14 or above. Gold is checked first, so a capped skill short of gold
        // reports 1.
        if (GameState.gold < getSkillCost()) {
            result = 1;
        } else if (GameState.player.stats[0] < getRequiredLevel()) {
            result = 2;
        } else if (this.level >= 14) {
            result = 3;
        } else {
            GameState.gold -= getSkillCost();
            this.level++;
        }
        return result;
    }

    public final int getRequiredLevel() {
        return ItemTable.requiredLevels[this.skillId][this.level];
    }

    public final String getTooltip() {
        StringBuffer buf = new StringBuffer();
        // The prefixes differ by whether stats[0] meets the required level for the current row.
        if (GameState.player.stats[0] >= ItemTable.requiredLevels[this.skillId][this.level]) {
            buf.append("#0\u6280\u80fd\uff1a" + getName() + "&");
            buf.append("#0\u9700\u7b49\u7ea7\uff1a" + ItemTable.requiredLevels[this.skillId][this.level]);
        } else {
            buf.append("#1\u6280\u80fd\uff1a" + getName() + "&");
            buf.append("#2\u9700\u7b49\u7ea7\uff1a" + ItemTable.requiredLevels[this.skillId][this.level]);
        }
        return buf.toString();
    }

    public static final String[] messages = {
            "\u52a0\u70b9\u6210\u529f!", "\u6280\u80fd\u70b9\u4e0d\u591f!", "\u7b49\u7ea7\u5df2\u6ee1!", "\u65e0\u6b64\u6280\u80fd"
    };
}
