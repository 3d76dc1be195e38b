/*
 * Holds the mana and achievement list from the user_status object, plus three negative code
 * constants.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoSpellResponse extends Response {

    /**
     * Three consecutive negative codes, -123 to -125, made public for callers to compare against.
     * Nothing in this class reads them.
     */
    public static final int RESPONSE_DO_SPELL_MISSING_MANA = -123;
    public static final int RESPONSE_DO_SPELL_MAX_SPELL = -124;
    public static final int RESPONSE_DO_SPELL_CAST_ON_NON_MEMBER = -125;

    @SerializedName("user_status")
    public UserStatusDoSpellResponse userStatus;

    public class UserStatusDoSpellResponse {

        /**
         * Stays 0 if the JSON has no mana key.
         */
        @SerializedName("mana")
        public int mana;

        @SerializedName("achievements")
        public List<AchievementStatusPart> achievements;

        UserStatusDoSpellResponse() {}

        public int getMana() {
            return mana;
        }

        public void setMana(int mana) {
            this.mana = mana;
        }

        public List<AchievementStatusPart> getAchievements() {
            return achievements;
        }

        public void setAchievements(List<AchievementStatusPart> achievements) {
            this.achievements = achievements;
        }

    }

}
