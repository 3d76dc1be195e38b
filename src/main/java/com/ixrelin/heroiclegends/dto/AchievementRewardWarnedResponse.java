/*
 * Gson target for a reply whose "user_status" holds a list of achievement states, each an
 * AchievementStatusPart.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AchievementRewardWarnedResponse extends Response
{
	@SerializedName("user_status")
	public UserStatusAchievementRewardWarnedResponse userStatus;
	

	public class UserStatusAchievementRewardWarnedResponse
	{
		@SerializedName("achievements")
		public List<AchievementStatusPart> achievements;

		UserStatusAchievementRewardWarnedResponse()
		{
		}

		/**
		 * Returns the deserialized list itself, or null if the key was absent; there is no setter.
		 */
		public List<AchievementStatusPart> getAchievements()
		{
			return achievements;
		}
	}
}
