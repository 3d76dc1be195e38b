/*
 * Models the reply to using a tavern item, with Gson filling userStatus from "user_status" to give
 * the updated tavern item list, armor, life and the achievements changed by the request. The inner
 * class only exposes these through plain getters and setters.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UseTavernItemResponse extends Response {

    @SerializedName("user_status")
    public UserStatusBuyTavernItemResponse userStatus;

    /**
     * Non-static inner class with a package-private constructor, so each instance belongs to an
     * enclosing UseTavernItemResponse.
     */
    public class UserStatusBuyTavernItemResponse {

        @SerializedName("tavern_items")
        public List<TavernItemPart> tavernItems; // Items de la taverna
        @SerializedName("armor")
        public int armor;
        @SerializedName("life")
        public int life; // Vida actual
        @SerializedName("achievements")
        public List<AchievementStatusPart> achievements; // Llistat d'achievements de l'usuari modificats/assolits al fer la petició

        UserStatusBuyTavernItemResponse() {}

        /**
         * Returns the stored list itself, so changes made through it alter this response; it is
         * null when "tavern_items" is missing.
         */
        public List<TavernItemPart> getTavernItems() {
            return tavernItems;
        }

        public void setTavernItems(List<TavernItemPart> tavernItems) {
            this.tavernItems = tavernItems;
        }

        public int getArmor() {
            return armor;
        }

        public void setArmor(int armor) {
            this.armor = armor;
        }

        public int getLife() {
            return life;
        }

        public void setLife(int life) {
            this.life = life;
        }

        public List<AchievementStatusPart> getAchievements() {
            return achievements;
        }

        public void setAchievements(List<AchievementStatusPart> achievements) {
            this.achievements = achievements;
        }
    }
}
