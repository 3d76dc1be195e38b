/*
 * Gson-mapped reply to joining a tournament, adding the user's elixir count under "user_status" to
 * the shared Response fields.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class JoinTournamentResponse extends Response {
    public static final int RESPONSE_JOIN_TOURNAMENT_NOT_ENOUGH = -113;
    /**
     * Shares the value -127 with the locked code of LeaveTournamentResponse.
     */
    public static final int RESPONSE_JOIN_TOURNAMENT_LOCKED = -127;

    @SerializedName("user_status")
    public UserStatusJoinTournamentResponse userStatus;

    class UserStatusJoinTournamentResponse {
        @SerializedName("elixirs")
        public int elixirs;

        public int getElixirs() {
            return elixirs;
        }

        public void setElixirs(int elixirs) {
            this.elixirs = elixirs;
        }
    }
}
