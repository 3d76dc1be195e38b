/*
 * Carries the money, elixirs, chips and a result string from a user_status object, which Gson
 * fills through the @SerializedName keys. Unlike the attack status, the nested class also has
 * setters, so callers can adjust values after parsing.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class DoSlotMachineResponse extends Response {

    @SerializedName("user_status")
    public UserStatusDoSlotMachineResponse userStatus;

    public class UserStatusDoSlotMachineResponse {
        @SerializedName("money")
        public long money;

        @SerializedName("elixirs")
        public int elixirs;

        @SerializedName("chips")
        public int chips;

        /**
         * The short JSON key "sm" is read into slotMachineResult, and the string is kept exactly
         * as received.
         */
        @SerializedName("sm")
        public String slotMachineResult;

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

        public int getChips() {
            return chips;
        }

        public void setChips(int chips) {
            this.chips = chips;
        }

        public String getSlotMachineResult() {
            return slotMachineResult;
        }

        public void setSlotMachineResult(String slotMachineResult) {
            this.slotMachineResult = slotMachineResult;
        }
    }

}
