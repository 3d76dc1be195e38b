/*
 * Gson target for a reply to a battle attack: it carries the updated battle logs and current
 * battle, the money and experience gained, a success flag, and a nested "user_status" snapshot of
 * the player's money, life, armor, bravery, experience, level, engaged battles and level-up
 * warnings.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BattleAttackResponse extends Response
{
	/**
	 * status codes
	 */
	public static int BATTLEATTACKRESPONSE_CAN_ATTACK=-111;
	
	//battle logs
	@SerializedName("battle_logs")
	public ArrayList<GetBattleLogsResponse.BattleLog> battleLogs;
	
	//cur battle
	@SerializedName("cur_battle")
	public GetActiveBattlesResponse.ActiveBattle curBattle;
	
	//gain money
	@SerializedName("gain_money")
	public int gainMoney;
	
	//gain xp
	@SerializedName("gain_xp")
	public int gainXP;
	 
	/**
	 * Boxed Boolean, so it is null rather than false when the JSON omits "success"; unboxing it
	 * directly would then throw.
	 */
	@SerializedName("success")
	public Boolean success;
	
	@SerializedName("user_status")
	public UserStatusBattleAttackResponse userStatus;
	
	/**
	 * Plain holder with public fields and matching getters and setters; Gson fills the fields
	 * directly, so the setters only matter to code that edits the snapshot afterward.
	 */
	public class UserStatusBattleAttackResponse
	{

		/**
		 * Held as a long, unlike the other counters here, which are int.
		 */
		@SerializedName("money")
		public long money;

		@SerializedName("life")
		public int life;

		@SerializedName("life_remaining_seconds")
		public int life_remaining_seconds;

		@SerializedName("armor")
		public int armor;

		@SerializedName("armor_remaining_seconds")
		public int armor_remaining_seconds;

		@SerializedName("bravery")
		public int bravery;

		@SerializedName("bravery_remaining_seconds")
		public int bravery_remaining_seconds;

		@SerializedName("xp")
		public int xp;

		@SerializedName("xp_max")
		public int xp_max;

		@SerializedName("level")
		public int level;

		/**
		 * Stays null, not empty, when the JSON omits the key; the getter returns this same list
		 * without copying it.
		 */
		@SerializedName("engaged_battles")
		public List<String> engagedBattles;

		/**
		 * Each entry is a WarnLevelUpPart; null when no "warn_level_up" key arrives.
		 */
		@SerializedName("warn_level_up")
		public List<WarnLevelUpPart> warnLevelUps;

		public long getMoney()
		{
			return money;
		}

		public void setMoney(long money)
		{
			this.money = money;
		}

		public int getLife()
		{
			return life;
		}

		public void setLife(int life)
		{
			this.life = life;
		}

		public int getLife_remaining_seconds()
		{
			return life_remaining_seconds;
		}

		public void setLife_remaining_seconds(int life_remaining_seconds)
		{
			this.life_remaining_seconds = life_remaining_seconds;
		}

		public int getArmor()
		{
			return armor;
		}

		public void setArmor(int armor)
		{
			this.armor = armor;
		}

		public int getArmor_remaining_seconds()
		{
			return armor_remaining_seconds;
		}

		public void setArmor_remaining_seconds(int armor_remaining_seconds)
		{
			this.armor_remaining_seconds = armor_remaining_seconds;
		}

		public int getBravery()
		{
			return bravery;
		}

		public void setBravery(int bravery)
		{
			this.bravery = bravery;
		}

		public int getBravery_remaining_seconds()
		{
			return bravery_remaining_seconds;
		}

		public void setBravery_remaining_seconds(int bravery_remaining_seconds)
		{
			this.bravery_remaining_seconds = bravery_remaining_seconds;
		}

		public int getXp()
		{
			return xp;
		}

		public void setXp(int xp)
		{
			this.xp = xp;
		}

		public int getXp_max()
		{
			return xp_max;
		}

		public void setXp_max(int xp_max)
		{
			this.xp_max = xp_max;
		}

		public int getLevel()
		{
			return level;
		}

		public void setLevel(int level)
		{
			this.level = level;
		}

		public List<String> getEngagedBattles()
		{
			return engagedBattles;
		}

		public void setEngagedBattles(List<String> engagedBattles)
		{
			this.engagedBattles = engagedBattles;
		}

		
		
		public List<WarnLevelUpPart> getWarnLevelUps()
		{
			return warnLevelUps;
		}

		public void setWarnLevelUps(List<WarnLevelUpPart> warnLevelUps)
		{
			this.warnLevelUps = warnLevelUps;
		}

	}
}
