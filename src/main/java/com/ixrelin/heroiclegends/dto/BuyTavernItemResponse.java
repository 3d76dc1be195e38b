/*
 * Reply to a tavern purchase, carrying the new money balance and the player's tavern item list
 * under user_status.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyTavernItemResponse extends Response {

    @SerializedName("user_status")
    public UserStatusBuyTavernItemResponse userStatus;

    public class UserStatusBuyTavernItemResponse {
        @SerializedName("money")
        public long money;
        /**
         * The JSON key tavern_items is renamed to tavernItems. The list is null when the key is
         * absent, and its getter hands back that same list.
         */
        @SerializedName("tavern_items")
        public List<TavernItemPart> tavernItems;

        UserStatusBuyTavernItemResponse() {
        }

        public long getMoney() {
            return money;
        }

        public void setMoney(long money) {
            this.money = money;
        }

        public List<TavernItemPart> getTavernItems() {
            return tavernItems;
        }

        public void setTavernItems(List<TavernItemPart> tavernItems) {
            this.tavernItems = tavernItems;
        }
    }


}
