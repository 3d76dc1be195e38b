/*
 * Describes one job task read from JSON with Gson and sorts tasks by required inergia.
 * masteryPercent is transient, so it is never read from JSON.
 */
package com.ixrelin.heroiclegends.vo;

import com.ixrelin.heroiclegends.enums.Job;
import com.google.gson.annotations.SerializedName;

public class TaskVO implements Comparable<TaskVO>
{
	@SerializedName("task_id")
	public String taskId;
	@SerializedName("family")
	public Job job;
	@SerializedName("req_inergia")
	public int requiredInergia;
	@SerializedName("req_level")
	public int requiredLevel;
	@SerializedName("pay_money_min")
	public long moneyMin;
	@SerializedName("pay_money_max")
	public long moneyMax;
	@SerializedName("pay_xp")
	public int xpSalary;
	@SerializedName("mastery_reward_money")
	public int masteryRewardMoney;
	@SerializedName("mastery_reward_elixirs")
	public int masteryRewardElixir;
	
	public transient int masteryPercent;

	@Override
	public int compareTo(TaskVO another)
	{
		// Orders ascending by requiredInergia. With this at 5 and another at 10 the result is -1,
		// so this task sorts first. Equal values give 0, with no tie-break on other fields.
		return (another.requiredInergia > requiredInergia ? -1 : (another.requiredInergia == requiredInergia ? 0 : 1));
	}
}
