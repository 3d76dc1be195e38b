/*
 * Gson target for the reply to handing over guild mastership. user_status fills the inner class
 * with the caller's guild master flag and the same six rights named in GetUserRightsResponse, here
 * prefixed with can_. The getters and setters only read and write those fields and do no checking.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GiveGuildMasterResponse extends Response {

	/*
	 * Response attributes
	 */

	@SerializedName(value = "user_status")
	public UserStatusGiveGuildMasterResponse userStatus;

	public class UserStatusGiveGuildMasterResponse {

		/**
		 * All flags are Boolean objects, so absent keys give null and the getters return that null
		 * as is; unboxing one into a boolean then throws NullPointerException.
		 */
		@SerializedName(value = "is_guild_master")
        public Boolean is_guild_master;
		
		@SerializedName(value = "can_accept_members")
        public Boolean can_accept_members;
		
		@SerializedName(value = "can_kick_members")
		public Boolean can_kick_members;
		
		@SerializedName(value = "can_accept_wars")
		public Boolean can_accept_wars;
		
		@SerializedName(value = "can_engage_wars")
		public Boolean can_engage_wars;
		
		@SerializedName(value = "can_engage_quests")
		public Boolean can_engage_quests;
		
		@SerializedName(value = "can_manage_rights")
		public Boolean can_manage_rights;

		/**
		 * Package-private constructor; code outside this package cannot create the inner class
		 * directly.
		 */
		UserStatusGiveGuildMasterResponse() {
		}

		public Boolean getIs_guild_master() {
			return is_guild_master;
		}

		public void setIs_guild_master(Boolean is_guild_master) {
			this.is_guild_master = is_guild_master;
		}

		public Boolean getCan_accept_members() {
			return can_accept_members;
		}

		public void setCan_accept_members(Boolean can_accept_members) {
			this.can_accept_members = can_accept_members;
		}

		public Boolean getCan_kick_members() {
			return can_kick_members;
		}

		public void setCan_kick_members(Boolean can_kick_members) {
			this.can_kick_members = can_kick_members;
		}

		public Boolean getCan_accept_wars() {
			return can_accept_wars;
		}

		public void setCan_accept_wars(Boolean can_accept_wars) {
			this.can_accept_wars = can_accept_wars;
		}

		public Boolean getCan_engage_wars() {
			return can_engage_wars;
		}

		public void setCan_engage_wars(Boolean can_engage_wars) {
			this.can_engage_wars = can_engage_wars;
		}

		public Boolean getCan_engage_quests() {
			return can_engage_quests;
		}

		public void setCan_engage_quests(Boolean can_engage_quests) {
			this.can_engage_quests = can_engage_quests;
		}

		public Boolean getCan_manage_rights() {
			return can_manage_rights;
		}

		public void setCan_manage_rights(Boolean can_manage_rights) {
			this.can_manage_rights = can_manage_rights;
		}

	}

}
