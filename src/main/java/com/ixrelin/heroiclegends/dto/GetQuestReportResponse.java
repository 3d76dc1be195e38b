/*
 * Gson target for a quest report: quest_report fills QuestReport, whose qrep_actions array becomes
 * a list of QuestReportActionPart.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetQuestReportResponse extends Response {
	
	@SerializedName(value = "quest_report")
	public QuestReport questReport;

	public class QuestReport {
		
		@SerializedName(value = "name")
		public String name;
		
		/**
		 * Integer rather than int, so absent numbers read as null, not 0; check before unboxing.
		 */
		@SerializedName(value = "duration")
		public Integer duration;
		
		@SerializedName(value = "level")
		public Integer level;
		
		@SerializedName(value = "active_members")
		public Integer active_members;
		
		@SerializedName(value = "qrep_actions")
		public List<QuestReportActionPart> actions;

		public QuestReport() {}
		
	}
	
}
