/*
 * Holds one battle's log entries as an ArrayList of BattleLog.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetBattleLogsResponse extends Response {

    @SerializedName("battle_id")
    public Integer battleId;

    @SerializedName("battle_logs")
    public ArrayList<BattleLog> logs;

    public class BattleLog {
        public String pseudo;
        public Integer damages;
        public String special;
        public long datetime;
        public Integer num;

    }

}
