/*
 * Reply to a weapon craft: a top-level gain value beside a user_status block with runes, the
 * user's slots, achievements and tavern items. Gson fills each public field from the JSON key
 * named in its annotation. The getters and setters only read those references or replace them.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CraftWeaponResponse extends Response {

    /**
     * gain sits at the top level of the reply, outside user_status, and reads 0 when its key is
     * missing.
     */
    @SerializedName("gain")
    public int gain;
    @SerializedName("user_status")
    public UserStatusCraftWeaponResponse userStatus;

    public class UserStatusCraftWeaponResponse {
        @SerializedName("runes")
        public int runes;
        /**
         * Each of the three lists is null when its key is absent, and its getter returns the
         * stored list itself rather than a copy.
         */
        @SerializedName("user_slots")
        public List<UserSlotPart> userSlots;
        @SerializedName("achievements")
        public List<AchievementStatusPart> achievements;
        @SerializedName("tavern_items")
        public List<TavernItemPart> tavernItems;

        UserStatusCraftWeaponResponse() {
        }

        public int getRunes() {
            return runes;
        }

        public void setRunes(int runes) {
            this.runes = runes;
        }

        public List<UserSlotPart> getUserSlots() {
            return userSlots;
        }

        public void setUserSlots(List<UserSlotPart> userSlots) {
            this.userSlots = userSlots;
        }

        public List<AchievementStatusPart> getAchievements() {
            return achievements;
        }

        public void setAchievements(List<AchievementStatusPart> achievements) {
            this.achievements = achievements;
        }

        public List<TavernItemPart> getTavernItems() {
            return tavernItems;
        }

        public void setTavernItems(List<TavernItemPart> tavernItems) {
            this.tavernItems = tavernItems;
        }
    }
}
