/*
 * Unwraps three levels: the battles key holds Content, whose bat_plist holds a BattleList with a
 * version number, the battles and their keys.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBattlesResponse extends Response {

    @SerializedName("battles")
    public Content content;

    public class Content {

        @SerializedName("bat_plist")
        public BattleList battleList;

    }

    public class BattleList {

        @SerializedName("version")
        public int version;

        @SerializedName("battles")
        public List<Battle> battles;

        @SerializedName("keys")
        public List<BattleKey> keys;

    }

}
