/*
 * Gson target for the reply to selling an asset. user_status carries money, elixirs, bag_nb_slots,
 * the user's UserSlotPart list and the eight equipped asset ids. The nested class exposes each
 * public field again through a plain getter and setter, with no checks or copying.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO Sell Asset Response
 */
public class SellAssetResponse extends Response {
    @SerializedName("user_status")
    public UserStatusSellAssetResponse userStatus;

    /**
     * Non-static inner class with a package-private constructor, so only code in this package can
     * create one, and it needs an enclosing SellAssetResponse to do so.
     */
    public class UserStatusSellAssetResponse {
        /**
         * Held as a long, so code that reads it through getMoney must not narrow it to int.
         */
        @SerializedName("money")
        public long money;
        @SerializedName("elixirs")
        public int elixirs;
        @SerializedName("bag_nb_slots")
        public int bag_nb_slots;
        /**
         * Stays null when the JSON has no user_slots key; getUserSlots returns this list object
         * itself, so changes made through it alter this response.
         */
        @SerializedName("user_slots")
        public List<UserSlotPart> userSlots;
        /**
         * Each of the eight asset ids is a plain string and stays null when its key is missing
         * from the JSON.
         */
        @SerializedName("shoes_asset_id")
        public String shoes_asset_id;
        @SerializedName("pants_asset_id")
        public String pants_asset_id;
        @SerializedName("top_asset_id")
        public String top_asset_id;
        @SerializedName("weapon1_asset_id")
        public String weapon1_asset_id;
        @SerializedName("weapon2_asset_id")
        public String weapon2_asset_id;
        @SerializedName("base_asset_id")
        public String base_asset_id;
        @SerializedName("shield_asset_id")
        public String shield_asset_id;
        @SerializedName("helmet_asset_id")
        public String helmet_asset_id;

        UserStatusSellAssetResponse() {

        }

        public long getMoney() {
            return money;
        }

        public void setMoney(long money) {
            this.money = money;
        }

        public int getElixirs() {
            return elixirs;
        }

        public void setElixirs(int elixirs) {
            this.elixirs = elixirs;
        }

        /**
         * Getter and setter names mirror the underscored field names, and every pair below only
         * reads or assigns the field.
         */
        public int getBag_nb_slots() {
            return bag_nb_slots;
        }

        public void setBag_nb_slots(int bag_nb_slots) {
            this.bag_nb_slots = bag_nb_slots;
        }

        public List<UserSlotPart> getUserSlots() {
            return userSlots;
        }

        public void setUserSlots(List<UserSlotPart> userSlots) {
            this.userSlots = userSlots;
        }

        public String getShoes_asset_id() {
            return shoes_asset_id;
        }

        public void setShoes_asset_id(String shoes_asset_id) {
            this.shoes_asset_id = shoes_asset_id;
        }

        public String getPants_asset_id() {
            return pants_asset_id;
        }

        public void setPants_asset_id(String pants_asset_id) {
            this.pants_asset_id = pants_asset_id;
        }

        public String getTop_asset_id() {
            return top_asset_id;
        }

        public void setTop_asset_id(String top_asset_id) {
            this.top_asset_id = top_asset_id;
        }

        public String getWeapon1_asset_id() {
            return weapon1_asset_id;
        }

        public void setWeapon1_asset_id(String weapon1_asset_id) {
            this.weapon1_asset_id = weapon1_asset_id;
        }

        public String getWeapon2_asset_id() {
            return weapon2_asset_id;
        }

        public void setWeapon2_asset_id(String weapon2_asset_id) {
            this.weapon2_asset_id = weapon2_asset_id;
        }

        public String getBase_asset_id() {
            return base_asset_id;
        }

        public void setBase_asset_id(String base_asset_id) {
            this.base_asset_id = base_asset_id;
        }

        public String getShield_asset_id() {
            return shield_asset_id;
        }

        public void setShield_asset_id(String shield_asset_id) {
            this.shield_asset_id = shield_asset_id;
        }

        public String getHelmet_asset_id() {
            return helmet_asset_id;
        }

        public void setHelmet_asset_id(String helmet_asset_id) {
            this.helmet_asset_id = helmet_asset_id;
        }
    }
}
