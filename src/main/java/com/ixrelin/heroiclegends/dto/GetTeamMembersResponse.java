/*
 * Gson target for a tournament team roster: team_members_list fills MembersList with tournament
 * and team ids, the members as EnemyPart and a TournamentState.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.TournamentState;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTeamMembersResponse extends Response {

	@SerializedName(value = "team_members_list")
	public MembersList list;

	public class MembersList {

		@SerializedName(value = "tourn_id")
		public int tournId;
		
		@SerializedName(value = "team_id")
		public int team_id;
		
		@SerializedName(value = "team_members")
		public List<EnemyPart> members;
		
		/**
		 * A state string matching no constant decodes to null.
		 */
		@SerializedName(value = "state")
		public TournamentState state;

		public MembersList() {}

	}

}
