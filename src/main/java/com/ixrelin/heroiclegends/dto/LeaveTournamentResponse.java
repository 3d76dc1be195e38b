/*
 * Gson-mapped reply to leaving a tournament, adding an elixir count under "user_status". Its
 * layout matches JoinTournamentResponse.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class LeaveTournamentResponse extends Response {
    /**
     * Same -127 value as the locked code in JoinTournamentResponse.
     */
    public static final int RESPONSE_LEAVE_TOURNAMENT_LOCKED = -127;

    @SerializedName("user_status")
    public LeaveTournamentResponse.UserStatusLeaveTournamentResponse userStatus;

    class UserStatusLeaveTournamentResponse {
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
