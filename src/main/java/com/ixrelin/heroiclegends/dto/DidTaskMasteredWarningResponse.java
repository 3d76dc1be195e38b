/*
 * Gson maps the reply's user_status into the nested class. That class holds bag_nb_slots, the
 * user_slots list and the list under the tasks_mastery key, and its accessors only read or replace
 * these fields.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response sent when a mastery level is reached; carries the updated bag
 * size, user slots and task masteries.
 */
public class DidTaskMasteredWarningResponse extends Response {

    @SerializedName("user_status")
    public UserStatusDidTaskMasteryResponse userStatus;

    public class UserStatusDidTaskMasteryResponse {
        @SerializedName("bag_nb_slots")
        public int bag_nb_slots;
        @SerializedName("user_slots")
        public List<UserSlotPart> userSlots;
        /**
         * tasks_mastery is renamed to taskMasteryParts. This list and userSlots are null when
         * their keys are absent, and the getters return the same list objects, so editing them
         * changes this response.
         */
        @SerializedName("tasks_mastery")
        public List<TaskMasteryPart> taskMasteryParts;

        UserStatusDidTaskMasteryResponse() {
        }

        public int getBag_nb_slots() {
            return bag_nb_slots;
        }

        public void setBag_nb_slots(int bag_nb_slots) {
            this.bag_nb_slots = bag_nb_slots;
        }

        public List<UserSlotPart> getUserSlots() {
            return userSlots;
        }

        public void setUserSlots(List<UserSlotPart> userSlots) {
            this.userSlots = userSlots;
        }

        public List<TaskMasteryPart> getTaskMasteryParts() {
            return taskMasteryParts;
        }

        public void setTaskMasteryParts(List<TaskMasteryPart> taskMasteryParts) {
            this.taskMasteryParts = taskMasteryParts;
        }
    }

}
