/*
 * Models a reply whose single user_status object Gson fills from the named JSON keys. That object
 * mixes progression values such as money, xp, xp_max, level and skill points with counters such as
 * elixirs, bag_nb_slots and stat_tasks_done, the five sm_*_gain values, the brknews pair and three
 * lists. Each field has a getter and a setter that read or replace it directly, with no checks, so
 * nothing keeps the values consistent with each other; for example, xp may be set above xp_max.
 * Absent keys give 0 for numbers and null for strings and lists.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoTaskResponse extends Response {

    /**
     * Null if the JSON has no user_status key, so callers must check it before reading any status
     * field.
     */
    @SerializedName("user_status")
    public UserStatusDoTaskResponse userStatus;

    public class UserStatusDoTaskResponse {

        /**
         * A long, so values above 2147483647 still fit. Every other counter here is an int.
         */
        @SerializedName("money")
        public long money;

        @SerializedName("xp")
        public int xp;

        /**
         * Stored as received; nothing here relates it to xp or level.
         */
        @SerializedName("xp_max")
        public int xp_max;

        @SerializedName("inergia")
        public int inergia;

        @SerializedName("bravery")
        public int bravery;

        @SerializedName("level")
        public int level;

        /**
         * Null rather than empty when the key is missing.
         */
        @SerializedName("warn_level_up")
        public List<WarnLevelUpPart> warnLevelUps;

        /**
         * The JSON key tasks_mastery is read into taskMasteryParts, so the Java name and the key
         * differ.
         */
        @SerializedName("tasks_mastery")
        public List<TaskMasteryPart> taskMasteryParts;

        @SerializedName("elixirs")
        public int elixirs;

        @SerializedName("skill_points")
        public int skill_points;

        /**
         * All five sm_*_gain fields follow one pattern: int, 0 when absent, stored as sent.
         */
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

        @SerializedName("stat_tasks_done")
        public int stat_tasks_done;

        /**
         * brknews and brknews_mode are kept as raw strings; this class interprets neither.
         */
        @SerializedName("brknews")
        public String brknews;

        @SerializedName("brknews_mode")
        public String brknews_mode;

        @SerializedName("achievements")
        public List<AchievementStatusPart> achievements;

        /**
         * Package-private, so only code in this package can construct the status object directly.
         */
        UserStatusDoTaskResponse() {}

        public long getMoney() {
            return money;
        }

        public void setMoney(long money) {
            this.money = money;
        }

        public int getXp() {
            return xp;
        }

        public void setXp(int xp) {
            this.xp = xp;
        }

        public int getXp_max() {
            return xp_max;
        }

        public void setXp_max(int xp_max) {
            this.xp_max = xp_max;
        }

        public int getInergia() {
            return inergia;
        }

        public void setInergia(int inergia) {
            this.inergia = inergia;
        }

        public int getBravery() {
            return bravery;
        }

        public void setBravery(int bravery) {
            this.bravery = bravery;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public List<WarnLevelUpPart> getWarnLevelUps() {
            return warnLevelUps;
        }

        /**
         * Setters store the passed reference as it is, with no copy and no null check, so later
         * changes to the caller's list show up here.
         */
        public void setWarnLevelUps(List<WarnLevelUpPart> warnLevelUps) {
            this.warnLevelUps = warnLevelUps;
        }

        public List<TaskMasteryPart> getTaskMasteryParts() {
            return taskMasteryParts;
        }

        public void setTaskMasteryParts(List<TaskMasteryPart> taskMasteryParts) {
            this.taskMasteryParts = taskMasteryParts;
        }

        public int getElixirs() {
            return elixirs;
        }

        public void setElixirs(int elixirs) {
            this.elixirs = elixirs;
        }

        public int getSkill_points() {
            return skill_points;
        }

        public void setSkill_points(int skill_points) {
            this.skill_points = skill_points;
        }

        public int getSm_coins_gain() {
            return sm_coins_gain;
        }

        public void setSm_coins_gain(int sm_coins_gain) {
            this.sm_coins_gain = sm_coins_gain;
        }

        public int getSm_dags_gain() {
            return sm_dags_gain;
        }

        public void setSm_dags_gain(int sm_dags_gain) {
            this.sm_dags_gain = sm_dags_gain;
        }

        public int getSm_wolves_gain() {
            return sm_wolves_gain;
        }

        public void setSm_wolves_gain(int sm_wolves_gain) {
            this.sm_wolves_gain = sm_wolves_gain;
        }

        public int getSm_barrels_gain() {
            return sm_barrels_gain;
        }

        public void setSm_barrels_gain(int sm_barrels_gain) {
            this.sm_barrels_gain = sm_barrels_gain;
        }

        public int getSm_elixirs_gain() {
            return sm_elixirs_gain;
        }

        public void setSm_elixirs_gain(int sm_elixirs_gain) {
            this.sm_elixirs_gain = sm_elixirs_gain;
        }

        public int getBag_nb_slots() {
            return bag_nb_slots;
        }

        public void setBag_nb_slots(int bag_nb_slots) {
            this.bag_nb_slots = bag_nb_slots;
        }

        public int getStat_tasks_done() {
            return stat_tasks_done;
        }

        public void setStat_tasks_done(int stat_tasks_done) {
            this.stat_tasks_done = stat_tasks_done;
        }

        public String getBrknews() {
            return brknews;
        }

        public void setBrknews(String brknews) {
            this.brknews = brknews;
        }

        public String getBrknews_mode() {
            return brknews_mode;
        }

        public void setBrknews_mode(String brknews_mode) {
            this.brknews_mode = brknews_mode;
        }

        public List<AchievementStatusPart> getAchievements() {
            return achievements;
        }

        public void setAchievements(List<AchievementStatusPart> achievements) {
            this.achievements = achievements;
        }

    }

}
