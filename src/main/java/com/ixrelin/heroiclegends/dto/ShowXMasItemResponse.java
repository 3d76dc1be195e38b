/*
 * Gson target for the ShowXMasItem reply: user_status holds one boxed show_xmas_items flag, which
 * is null when the key is absent.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * DTO Show XMas Item Response
 */
public class ShowXMasItemResponse extends Response {
    @SerializedName("user_status")
    public UserStatusShowXMasItemResponse userStatus;

    /**
     * Package-private inner class, so its getter and setter are reachable only from this package
     * even though they are declared public.
     */
    class UserStatusShowXMasItemResponse {
        @SerializedName("show_xmas_items")
        public Boolean show_xmas_items;

        public Boolean getShow_xmas_items() {
            return show_xmas_items;
        }

        public void setShow_xmas_items(Boolean show_xmas_items) {
            this.show_xmas_items = show_xmas_items;
        }
    }
}
