/*
 * Describes another player as sent in JSON: identity, combat stats, appearance asset ids, guild
 * data, lifetime statistics, the outcome of an attack, rare items and spell timing. Gson fills
 * each public field from the key in its @SerializedName, and there are no methods, so all access
 * goes through the fields. The attack result uses it for the opponent, and the attack news
 * response uses it for each entry.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EnemyPart {

    @SerializedName("pseudo")
    public String pseudo;

    @SerializedName("num")
    public int enemyId; // User Id

    /**
     * The JSON key "class" is a Java keyword, so it is mapped onto the field character. Gson turns
     * the string into a Characters constant, and a name that matches no constant leaves the field
     * null.
     */
    @SerializedName("class")
    public Characters character;

    @SerializedName("strength")
    public int strength;

    @SerializedName("bravery")
    public int bravery;

    @SerializedName("agility")
    public int agility;

    @SerializedName("life")
    public int life;

    @SerializedName("armor")
    public int armor;

    @SerializedName("level")
    public int level;

    @SerializedName("atk_time")
    public int atk_time;

    @SerializedName("pet_id")
    public String pet_id;

    @SerializedName("hair_color")
    public int hairColor;

    /**
     * The Boolean fields use the wrapper type, so an absent key gives null rather than false, and
     * unboxing one into a boolean then throws NullPointerException.
     */
    @SerializedName("is_girl")
    public Boolean isGirl;

    @SerializedName("shoes_asset_id")
    public String shoesAssetId;

    @SerializedName("pants_asset_id")
    public String pants_asset_id;

    @SerializedName("weapon1_asset_id")
    public String weapon1_asset_id;

    @SerializedName("weapon2_asset_id")
    public String weapon2_asset_id;

    @SerializedName("top_asset_id")
    public String top_asset_id;

    @SerializedName("shield_asset_id")
    public String shield_asset_id;

    @SerializedName("helmet_asset_id")
    public String helmet_asset_id;

    @SerializedName("xmas_hat")
    public Boolean xmas_hat;

    @SerializedName("xmas_boots")
    public Boolean xmas_boots;

    @SerializedName("hair")
    public int hair;

    @SerializedName("skin")
    public int skin;

    @SerializedName("eyes")
    public int eyes;

    @SerializedName("base_asset_id")
    public String base_asset_id;

    @SerializedName("guild")
    public int guild;

    @SerializedName("guild_name")
    public String guild_name;

    @SerializedName("guild_level")
    public int guild_level;

    @SerializedName("human_kind")
    public HumanKind humanKind;

    @SerializedName("stat_days_played")
    public int stat_days_played;

    @SerializedName("stat_tasks_done")
    public int stat_tasks_done;

    @SerializedName("stat_battles_won")
    public int stat_battles_won;

    @SerializedName("stat_battles_lost")
    public int stat_battles_lost;

    @SerializedName("stat_wars_won")
    public int stat_wars_won;

    @SerializedName("stat_guild_size")
    public int stat_guild_size;

    /**
     * Declared as ArrayList rather than List, so Gson creates an ArrayList for it.
     */
    @SerializedName("achievements")
    public ArrayList<AchievementStatusPart> achievements;

    @SerializedName("atk_won")
    public Boolean atk_won;

    @SerializedName("atk_armor")
    public int atk_armor;

    @SerializedName("atk_life")
    public int atk_life;

    /**
     * atk_money is a long, while atk_armor and atk_life are ints.
     */
    @SerializedName("atk_money")
    public long atk_money;

    @SerializedName("rare_items")
    public List<RareItem> rareItems;

    @SerializedName("can_attack")
    public Boolean can_attack;

    @SerializedName("atk_seen")
    public Boolean atk_seen;

    @SerializedName("online")
    public Boolean online;

    @SerializedName("can_kick")
    public Boolean can_kick;

    @SerializedName("spell_name")
    public String spell_name;

    /**
     * spell_start, spell_time and spell_seen are plain ints with no unit applied here, and each
     * reads 0 when absent.
     */
    @SerializedName("spell_start")
    public int spell_start;

    @SerializedName("spell_time")
    public int spell_time;

    @SerializedName("spell_seen")
    public int spell_seen;

    @SerializedName("invisible")
    public Boolean invisible;

    @SerializedName("show_xmas_items")
    public Boolean show_xmas_items;

}
