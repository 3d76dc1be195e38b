/*
 * Gson target for a member listing: the members_list object fills the inner MembersList, whose
 * members array becomes a list of EnemyPart entries.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMembersResponse extends Response {
	
	@SerializedName(value = "members_list")
	public MembersList list;

	public class MembersList {
		
		@SerializedName(value = "level")
		public int level;
		
		@SerializedName(value = "members")
		public List<EnemyPart> members;
		
		@SerializedName(value = "name")
		public String name;
		
		@SerializedName(value = "xp")
		public int xp;
		
		/**
		 * The JSON key xp_max lands in the field xpMax.
		 */
		@SerializedName(value = "xp_max")
		public int xpMax;
		
		public MembersList() {}
		
	}

}
