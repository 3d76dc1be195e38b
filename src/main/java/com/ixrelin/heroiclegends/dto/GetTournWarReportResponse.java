/*
 * Gson target for a tournament war report: tourn_war_report fills TournWarReport with ids, round
 * data, a WarState and the fighting members as TournWarMemberPart.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.WarState;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTournWarReportResponse extends Response {

	@SerializedName(value = "tourn_war_report")
	public TournWarReport warReport;

	public class TournWarReport {

		/**
		 * These counters are typed as String; Gson keeps a JSON number here as its text, so
		 * callers must parse before doing arithmetic.
		 */
		@SerializedName(value = "tourn_id")
		public String tournId;
		
		@SerializedName(value = "num_team1")
		public String num_team1;
		
		@SerializedName(value = "num_team2")
		public String num_team2;
		
		@SerializedName(value = "round_num")
		public String round_num;
		
		@SerializedName(value = "line_num")
		public String line_num;
		
		@SerializedName(value = "nb_rounds")
		public String nb_rounds;

		@SerializedName(value = "state")
		public WarState state;
		
		@SerializedName(value = "tourn_war_members")
		public List<TournWarMemberPart> tournWarMembers;

		public TournWarReport() {}

	}

}
