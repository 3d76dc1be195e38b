/*
 * Holds the parsed result of an attack: the opponent's details, four top-level delta values and a
 * nested snapshot of the player's status. Gson fills each field from the JSON key named in its
 * @SerializedName, so renaming a Java field is harmless but changing an annotation string breaks
 * the mapping. Keys missing from the JSON leave int and long fields at 0 and object or list fields
 * at null, so callers should check enemy, userStatus and the lists before use.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// Used for attack_won and attack_lost responses
public class DoAttackWonLostResponse extends Response {

    /**
     * Typed as EnemyPart, the same type GetAttackNewsResponse uses for its entries, so a change to
     * EnemyPart affects both parses.
     */
    @SerializedName("info_enemy")
    public EnemyPart enemy;

    @SerializedName("user_status")
    public DoAttackUserStatus userStatus;

    /**
     * The deltas are plain ints, so a missing key reads as 0 and looks the same as a real zero
     * change.
     */
    @SerializedName("delta_life")
    public int deltaLife;

    @SerializedName("delta_armor")
    public int deltaArmor;

    @SerializedName("delta_xp")
    public int deltaXP;

    @SerializedName("delta_money")
    public int deltaMoney;

    /**
     * Offers getters but no setters, unlike the status classes in the other responses, though its
     * public fields can still be assigned directly.
     */
    public class DoAttackUserStatus {

        /**
         * Money is a long while the other counters here are int, as in the slot machine and task
         * responses.
         */
        @SerializedName("money")
        public long money;

        @SerializedName("life")
        public int life;

        @SerializedName("life_max")
        public int life_max;

        @SerializedName("armor")
        public int armor;

        @SerializedName("armor_max")
        public int armor_max;

        @SerializedName("agility")
        public int agility;

        @SerializedName("strength")
        public int strength;

        @SerializedName("inergia")
        public int inergia;

        @SerializedName("bravery")
        public int bravery;

        @SerializedName("xp")
        public int xp;

        @SerializedName("xp_max")
        public int xp_max;

        @SerializedName("level")
        public int level;

        @SerializedName("skill_points")
        public int skill_points;

        @SerializedName("sm_coins_gain")
        public int sm_coins_gain;

        @SerializedName("sm_dags_gain")
        public int sm_dags_gain;

        @SerializedName("sm_wolves_gain")
        public int sm_wolves_gain;

        @SerializedName("sm_barrels_gain")
        public int sm_barrels_gain;

        @SerializedName("sm_elixirs_gain")
        public int sm_elixirs_gain;

        @SerializedName("bag_nb_slots")
        public int bag_nb_slots;

        @SerializedName("stat_battles_won")
        public int stat_battles_won;

        @SerializedName("stat_battles_lost")
        public int stat_battles_lost;

        @SerializedName("brknews")
        public String brknews;

        @SerializedName("brknews_mode")
        public String brknews_mode;

        /**
         * Null when the key is absent. The getter returns this same list object, so edits made
         * through it change the parsed response.
         */
        @SerializedName("warn_level_up")
        public List<WarnLevelUpPart> warnLevelUps;

        @SerializedName("achievements")
        public List<AchievementStatusPart> achievements;

        public long getMoney() {
            return money;
        }

        public int getLife() {
            return life;
        }

        public int getLife_max() {
            return life_max;
        }

        public int getArmor() {
            return armor;
        }

        public int getArmor_max() {
            return armor_max;
        }

        public int getAgility() {
            return agility;
        }

        public int getStrength() {
            return strength;
        }

        public int getInergia() {
            return inergia;
        }

        public int getBravery() {
            return bravery;
        }

        public int getXp() {
            return xp;
        }

        public int getXp_max() {
            return xp_max;
        }

        public int getLevel() {
            return level;
        }

        public List<WarnLevelUpPart> getWarnLevelUps() {
            return warnLevelUps;
        }

        public int getSkill_points() {
            return skill_points;
        }

        public int getSm_coins_gain() {
            return sm_coins_gain;
        }

        public int getSm_dags_gain() {
            return sm_dags_gain;
        }

        public int getSm_wolves_gain() {
            return sm_wolves_gain;
        }

        public int getSm_barrels_gain() {
            return sm_barrels_gain;
        }

        public int getSm_elixirs_gain() {
            return sm_elixirs_gain;
        }

        public int getBag_nb_slots() {
            return bag_nb_slots;
        }

        public int getStat_battles_won() {
            return stat_battles_won;
        }

        public int getStat_battles_lost() {
            return stat_battles_lost;
        }

        public String getBrknews() {
            return brknews;
        }

        public String getBrknews_mode() {
            return brknews_mode;
        }

        public List<AchievementStatusPart> getAchievements() {
            return achievements;
        }
    }
}
