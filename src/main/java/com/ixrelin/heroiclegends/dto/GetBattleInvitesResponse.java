/*
 * Lists the invites for one battle, each with a num, a replied flag and an avatar.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBattleInvitesResponse extends Response {

    /**
     * An Integer rather than an int, so a missing battle_id reads as null instead of 0.
     */
    @SerializedName("battle_id")
    public Integer battleId;

    @SerializedName("battle_invites")
    public List<BattleInviteItem> items;

    public class BattleInviteItem {

        @SerializedName("num")
        public int num;

        @SerializedName("replied")
        public Boolean replied;

        @SerializedName("avatar")
        public AvatarPart avatar;

    }

}
