/*
 * Holds the guild id and current quest from user_status, each with a getter and a setter that read
 * or replace the field directly.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class EngageQuestResponse extends Response {

    @SerializedName("user_status")
    public UserStatusEngageQuestResponse userStatus;

    public class UserStatusEngageQuestResponse {

        /**
         * Stays 0 if the key is absent.
         */
        @SerializedName("guild")
        public int guild;

        /**
         * Null when the reply has no cur_quest key.
         */
        @SerializedName("cur_quest")
        public CurQuestPart currentQuest;

        UserStatusEngageQuestResponse() {}

        public int getGuild() {
            return guild;
        }

        public void setGuild(int guild) {
            this.guild = guild;
        }

        public CurQuestPart getCurrentQuest() {
            return currentQuest;
        }

        public void setCurrentQuest(CurQuestPart currentQuest) {
            this.currentQuest = currentQuest;
        }
    }

}
