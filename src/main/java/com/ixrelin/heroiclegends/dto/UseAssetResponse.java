/*
 * Models the reply to using an asset: Gson fills the outer object's userStatus from the
 * "user_status" JSON object, and the inner class carries the hero's stat maxima and current values
 * together with the asset ID held in each equipment slot. Callers read the values through the
 * public fields or the matching getter and setter pairs, which only read and write the same fields
 * with no checks. Missing JSON keys leave ints at 0 and strings null, so a reply holding only
 * {"life": 40} yields life 40, life_max 0 and every asset ID null.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class UseAssetResponse extends Response {

    @SerializedName("user_status")
    public UserStatusUseAssetResponse userStatus;

    /**
     * Non-static inner class, so each instance is bound to an enclosing UseAssetResponse. Building
     * one outside deserialization needs an outer instance and, because the constructor is
     * package-private, code in this package.
     */
    public class UserStatusUseAssetResponse {

        /**
         * Stat values stay as the raw numbers received, and nothing here clamps life to life_max
         * or armor to armor_max.
         */
        @SerializedName("inergia_max")
        public int inergia_max; // Max inèrgia
        @SerializedName("bravery_max")
        public int bravery_max; // Max bravesa
        @SerializedName("life")
        public int life; // Vida actual
        @SerializedName("life_max")
        public int life_max; // Vida de l'heroi
        @SerializedName("armor")
        public int armor;
        @SerializedName("armor_max")
        public int armor_max;
        @SerializedName("agility")
        public int agility;
        @SerializedName("strength")
        public int strength;

        /**
         * Each *_asset_id string identifies the asset in one equipment slot and is null when its
         * key is absent. The two weapon fields are separate slots.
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

        /**
         * Takes no arguments and sets nothing, so every field keeps its default until
         * deserialization or a setter assigns it.
         */
        UserStatusUseAssetResponse() {}

        /**
         * The accessors mirror the public fields one to one, so writing through a field or through
         * a setter has the same effect.
         */
        public int getInergia_max() {
            return inergia_max;
        }

        public void setInergia_max(int inergia_max) {
            this.inergia_max = inergia_max;
        }

        public int getBravery_max() {
            return bravery_max;
        }

        public void setBravery_max(int bravery_max) {
            this.bravery_max = bravery_max;
        }

        public int getLife() {
            return life;
        }

        public void setLife(int life) {
            this.life = life;
        }

        public int getLife_max() {
            return life_max;
        }

        public void setLife_max(int life_max) {
            this.life_max = life_max;
        }

        public int getArmor() {
            return armor;
        }

        public void setArmor(int armor) {
            this.armor = armor;
        }

        public int getArmor_max() {
            return armor_max;
        }

        public void setArmor_max(int armor_max) {
            this.armor_max = armor_max;
        }

        public int getAgility() {
            return agility;
        }

        public void setAgility(int agility) {
            this.agility = agility;
        }

        public int getStrength() {
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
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
