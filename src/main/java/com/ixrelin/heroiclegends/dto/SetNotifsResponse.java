/*
 * Gson target for the reply to setting notification options. user_status carries seven boxed
 * Boolean flags, each mapped from its JSON key and exposed through a plain getter and setter that
 * neither check nor convert the value.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * DTO Set Notifs Response
 */
public class SetNotifsResponse extends Response {
    @SerializedName("user_status")
    public UserStatusSetNotifsResponse userStatus;

    /**
     * Non-static inner class with a package-private constructor, so code outside this package
     * can't create it directly, and code inside needs an enclosing SetNotifsResponse.
     */
    public class UserStatusSetNotifsResponse {
        /**
         * A boxed Boolean, like every flag here, so a key missing from the JSON leaves null rather
         * than false; unboxing a null into boolean throws NullPointerException.
         */
        @SerializedName("notif_inergia")
        public Boolean notif_inergia;
        @SerializedName("notif_bravery")
        public Boolean notif_bravery;
        @SerializedName("notif_messages")
        public Boolean notif_messages;
        @SerializedName("notif_gifts")
        public Boolean notif_gifts;
        @SerializedName("notif_wars")
        public Boolean notif_wars;
        @SerializedName("notif_guild_events")
        public Boolean notif_guild_events;
        @SerializedName("sound_notif")
        public Boolean sound_notif;

        UserStatusSetNotifsResponse() {

        }

        /**
         * Returns the stored Boolean as is, null included; the setters likewise accept null.
         */
        public Boolean getNotif_inergia() {
            return notif_inergia;
        }

        public void setNotif_inergia(Boolean notif_inergia) {
            this.notif_inergia = notif_inergia;
        }

        public Boolean getNotif_bravery() {
            return notif_bravery;
        }

        public void setNotif_bravery(Boolean notif_bravery) {
            this.notif_bravery = notif_bravery;
        }

        public Boolean getNotif_messages() {
            return notif_messages;
        }

        public void setNotif_messages(Boolean notif_messages) {
            this.notif_messages = notif_messages;
        }

        public Boolean getNotif_gifts() {
            return notif_gifts;
        }

        public void setNotif_gifts(Boolean notif_gifts) {
            this.notif_gifts = notif_gifts;
        }

        public Boolean getNotif_wars() {
            return notif_wars;
        }

        public void setNotif_wars(Boolean notif_wars) {
            this.notif_wars = notif_wars;
        }

        public Boolean getNotif_guild_events() {
            return notif_guild_events;
        }

        public void setNotif_guild_events(Boolean notif_guild_events) {
            this.notif_guild_events = notif_guild_events;
        }

        public Boolean getSound_notif() {
            return sound_notif;
        }

        public void setSound_notif(Boolean sound_notif) {
            this.sound_notif = sound_notif;
        }
    }
}
