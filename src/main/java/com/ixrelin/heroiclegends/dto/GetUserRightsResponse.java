/*
 * Gson target for the caller's guild permissions: user_rights fills UserRights with one Boolean
 * per action, such as accepting members or engaging wars.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GetUserRightsResponse extends Response {

	/* Response attributes */

	@SerializedName(value = "user_rights")
	public UserRights user_rights;

	public class UserRights {
		
		/**
		 * Each flag is boxed, so a right missing from the JSON reads as null rather than false,
		 * and callers must handle null before unboxing.
		 */
		@SerializedName(value = "accept_members")
        public Boolean accept_members;
		
		@SerializedName(value = "kick_members")
		public Boolean kick_members;
		
		@SerializedName(value = "accept_wars")
		public Boolean accept_wars;
		
		@SerializedName(value = "engage_wars")
		public Boolean engage_wars;
		
		@SerializedName(value = "engage_quests")
		public Boolean engage_quests;
		
		@SerializedName(value = "manage_rights")
		public Boolean manage_rights;

		public UserRights() {}

	}

}
