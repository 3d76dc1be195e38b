/*
 * Holds one player's full game state as the server sends it. Gson fills the public fields from
 * JSON keys given by each SerializedName, and the Parcelable methods copy the same state between
 * Android components. The parcel constructor reads values in exactly the order writeToParcel
 * writes them, so the two must change together. calcAndFixUserStats derives the transient computed
 * stats from the base stats, equipped items looked up through ItemProvider, bag slot bonuses and
 * active tavern potions, and caps current life and armor. regenerate then grows the timed stats
 * using those computed maxima, so it gives correct life and armor only after calcAndFixUserStats
 * has run.
 */
package com.ixrelin.heroiclegends.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.enums.Job;
import com.ixrelin.heroiclegends.enums.PotionType;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.vo.MarketItemVO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public and also has a plain getter and setter, so callers can change state
 * directly. Apart from parceling, only regenerate and calcAndFixUserStats derive or adjust values,
 * and neither is called from inside this class.
 */
public class UserStatus implements Parcelable {

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * passes the parcel to the protected constructor, and newArray only allocates an empty array
     * of the requested size.
     */
    public final static Creator<UserStatus> CREATOR = new Creator<UserStatus>() {

        @Override
        public UserStatus createFromParcel(Parcel in) {
            return new UserStatus(in);
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }

    };

    /**
     * transient keeps Gson from reading or writing this field, and writeToParcel never writes it.
     * A freshly built or unparceled object therefore holds 0 here until calcAndFixUserStats runs.
     * regenerate caps life against this value, not against life_max.
     */
    public transient int computedLifeMax;
    /**
     * Like computedLifeMax, this is 0 until calcAndFixUserStats runs, and regenerate caps armor
     * against it.
     */
    public transient int computedArmorMax;
    /**
     * Agility after item deltas, slot bonuses and any active agility potion; computedStrength
     * below is built the same way with the strength potion. Nothing in this class reads either
     * value after computing it.
     */
    public transient int computedAgility;
    public transient int computedStrength;
    /**
     * This field has no SerializedName and is not transient, so Gson maps it under its own field
     * name. It is parceled last. Within this class only the parcel constructor assigns it;
     * otherwise it stays at 0 unless outside code sets it.
     */
    public long lastTimeSaved = 0;

    /**
     * Every read here must match a write in writeToParcel in both position and type: readInt for
     * writeInt, readLong for writeLong, and so on. If one read is moved or dropped, every later
     * field gets the wrong bytes. The writer replaces null strings with "" and null Booleans with
     * 0, so a round trip turns those nulls into "" and false.
     */
    protected UserStatus(Parcel in) {
        num_id = in.readInt();
        time = in.readLong();
        pseudo = in.readString();
        xmpp_pass = in.readString();
        xmpp_domain = in.readString();
        xmpp_max_guild_msg = in.readInt();
        xmpp_max_team_msg = in.readInt();
        xmpp_max_village_msg = in.readInt();

        // money is a long on both sides. Reading it with readInt would consume only part of the
        // value and shift everything after it.
        money = in.readLong();
        life = in.readInt();
        life_max = in.readInt();
        life_remaining_seconds = in.readInt();
        life_change_interval = in.readInt();
        armor = in.readInt();
        armor_max = in.readInt();
        armor_remaining_seconds = in.readInt();
        armor_change_interval = in.readInt();
        agility = in.readInt();
        strength = in.readInt();
        inergia = in.readInt();
        inergia_max = in.readInt();
        inergia_remaining_seconds = in.readInt();
        inergia_change_interval = in.readInt();
        bravery = in.readInt();
        bravery_max = in.readInt();
        bravery_remaining_seconds = in.readInt();
        bravery_change_interval = in.readInt();
        mana = in.readInt();
        mana_max = in.readInt();
        mana_remaining_seconds = in.readInt();
        mana_change_interval = in.readInt();
        xp = in.readInt();
        xp_max = in.readInt();
        skill_points = in.readInt();
        runes = in.readInt();
        // Booleans travel as one byte. Any nonzero byte reads as true, and the writer uses 1 for
        // true and 0 for both false and null.
        can_buy_runes_pack = in.readByte() != 0;
        battlePoints = in.readInt();
        forge_boost_pourc = in.readInt();
        elixirs = in.readInt();

        // Enums travel as their ordinal, with -1 standing for null. The constant is then picked by
        // position in Job.values(), so both sides need the same constant order. An ordinal past
        // the end of the array throws.
        int jobInt = in.readInt();
        job = jobInt < 0 ? null : Job.values()[jobInt];

        // The JobPart class loader lets the parcel rebuild the list's custom elements. Because the
        // writer substitutes an empty list for null, this list comes back empty rather than null
        // when the sender had none.
        jobToUnlock = in.readArrayList(JobPart.class.getClassLoader());
        level = in.readInt();

        // This uses the same ordinal-or--1 scheme as job; a negative value gives a null character.
        int characterInt = in.readInt();
        character = characterInt < 0 ? null : Characters.values()[characterInt];

        // This uses the same ordinal-or--1 scheme; a negative value gives a null humanKind.
        int humanKindInt = in.readInt();
        humanKind = humanKindInt < 0 ? null : HumanKind.values()[humanKindInt];

        kor_server = in.readString();
        kor_server_port = in.readInt();
        in_class_change = in.readByte() != 0;
        is_girl = in.readByte() != 0;
        no_anims = in.readInt();
        hair = in.readInt();
        hair_color = in.readInt();
        skin = in.readInt();
        eyes = in.readInt();
        bag_nb_slots = in.readInt();
        bag_slot_cost = in.readInt();
        guild = in.readInt();
        in_war_with = in.readInt();
        apprentice_timeout = in.readInt();
        is_guild_master = in.readByte() != 0;
        can_accept_members = in.readByte() != 0;
        can_kick_members = in.readByte() != 0;
        can_accept_wars = in.readByte() != 0;
        can_engage_wars = in.readByte() != 0;
        can_engage_quests = in.readByte() != 0;
        can_manage_rights = in.readByte() != 0;
        shoes_asset_id = in.readString();
        pants_asset_id = in.readString();
        top_asset_id = in.readString();
        weapon1_asset_id = in.readString();
        weapon2_asset_id = in.readString();
        base_asset_id = in.readString();
        shield_asset_id = in.readString();
        helmet_asset_id = in.readString();
        // This is rebuilt with the RareItem loader. It comes back empty, never null, because the
        // writer replaces null with an empty list.
        rareItems = in.readArrayList(RareItem.class.getClassLoader());
        pwd_saved = in.readInt();
        pet_id = in.readString();
        pet_timer = in.readInt();
        xmas_hat = in.readByte() != 0;
        xmas_boots = in.readByte() != 0;
        show_xmas_items = in.readByte() != 0;
        notif_inergia = in.readByte() != 0;
        notif_bravery = in.readByte() != 0;
        notif_mana = in.readByte() != 0;
        notif_life = in.readByte() != 0;
        notif_armor = in.readByte() != 0;
        notif_messages = in.readByte() != 0;
        notif_gifts = in.readByte() != 0;
        notif_wars = in.readByte() != 0;
        notif_guild_events = in.readByte() != 0;
        sound_notif = in.readByte() != 0;
        // calcAndFixUserStats iterates this list to add bonuses from bag slots. After unparceling
        // it is at least an empty list.
        userSlots = in.readArrayList(UserSlotPart.class.getClassLoader());
        // achievements is declared as ArrayList, not List, and readArrayList returns an ArrayList,
        // so the result can be assigned to it directly.
        achievements = in.readArrayList(AchievementStatusPart.class.getClassLoader());
        battleKeys = in.readArrayList(BattleKeyUserStatus.class.getClassLoader());
        maxEngagedBattles = in.readInt();
        // Plain strings need no custom class loader. The String loader is passed only to satisfy
        // readArrayList.
        engagedBattles = in.readArrayList(String.class.getClassLoader());
        warnLevelUps = in.readArrayList(WarnLevelUpPart.class.getClassLoader());
        warnBattleReward = in.readInt();
        taskMasteryParts = in.readArrayList(TaskMasteryPart.class.getClassLoader());
        // calcAndFixUserStats walks these items to apply potion boosts, so its result depends on
        // what is read here.
        tavernItems = in.readArrayList(TavernItemPart.class.getClassLoader());
        do_tuto = in.readByte() != 0;
        do_apsalar = in.readByte() != 0;
        do_fabstats = in.readByte() != 0;
        do_crittercism = in.readByte() != 0;
        do_selfstats = in.readByte() != 0;
        mod = in.readByte() != 0;
        no_sleep = in.readByte() != 0;
        modActions = in.readArrayList(ModActItemPart.class.getClassLoader());
        promoStatus = in.readString();
        chips = in.readInt();
        slotMachineResult = in.readString();
        currentLanguage = in.readString();
        delayCheckMailRefresh = in.readInt();
        nbUnreadMails = in.readInt();
        stat_battles_won = in.readInt();
        stat_battles_lost = in.readInt();
        stat_wars_won = in.readInt();
        stat_tasks_done = in.readInt();
        stat_days_played = in.readInt();
        stat_guild_size = in.readInt();
        market_coins_gain = in.readInt();
        sm_coins_gain = in.readInt();
        sm_dags_gain = in.readInt();
        sm_wolves_gain = in.readInt();
        sm_barrels_gain = in.readInt();
        sm_runes_gain = in.readInt();
        sm_elixirs_gain = in.readInt();
        armor_book = in.readByte() != 0;
        guild_rune = in.readByte() != 0;
        life_book = in.readByte() != 0;

        // season_potion uses the same -1-for-null ordinal scheme, keyed on PotionType's constant
        // order.
        int season_potionInt = in.readInt();
        season_potion = season_potionInt < 0 ? null : PotionType.values()[season_potionInt];

        chat_credits = in.readInt();
        chat_channel = in.readString();
        special_spells = in.readString();
        brknews = in.readString();
        brknews_mode = in.readString();
        hide_vikhorn = in.readByte() != 0;
        // These nested objects travel through writeParcelable and readParcelable. Each needs its
        // own class loader, and a null written there comes back as null.
        lastGiftReceived = in.readParcelable(LastGiftReceivedPart.class.getClassLoader());
        currentQuest = in.readParcelable(CurQuestPart.class.getClassLoader());
        warn_bonus = in.readByte() != 0;
        warn_kicked = in.readByte() != 0;
        cur_bonus = in.readInt();
        guildInfo = in.readParcelable(GuildInfoPart.class.getClassLoader());
        // lastTimeSaved is the final value in the stream. A new field should be appended at the
        // same place in both the constructor and writeToParcel.
        lastTimeSaved = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below defines the parcel layout that the protected constructor reads
        // back field by field. Any insertion, removal or type change must be mirrored there.
        dest.writeInt(num_id);
        dest.writeLong(time);
        // Null strings are written as "", so the receiving side never sees null for these fields.
        // Code that treats null and "" differently will see the difference after a round trip.
        // computeItem's TextUtils.isEmpty check treats both alike.
        dest.writeString(pseudo == null ? "" : pseudo);
        dest.writeString(xmpp_pass == null ? "" : xmpp_pass);
        dest.writeString(xmpp_domain == null ? "" : xmpp_domain);
        dest.writeInt(xmpp_max_guild_msg);
        dest.writeInt(xmpp_max_team_msg);
        dest.writeInt(xmpp_max_village_msg);

        dest.writeLong(money);
        dest.writeInt(life);
        dest.writeInt(life_max);
        dest.writeInt(life_remaining_seconds);
        dest.writeInt(life_change_interval);
        dest.writeInt(armor);
        dest.writeInt(armor_max);
        dest.writeInt(armor_remaining_seconds);
        dest.writeInt(armor_change_interval);
        dest.writeInt(agility);
        dest.writeInt(strength);
        dest.writeInt(inergia);
        dest.writeInt(inergia_max);
        dest.writeInt(inergia_remaining_seconds);
        dest.writeInt(inergia_change_interval);
        dest.writeInt(bravery);
        dest.writeInt(bravery_max);
        dest.writeInt(bravery_remaining_seconds);
        dest.writeInt(bravery_change_interval);
        dest.writeInt(mana);
        dest.writeInt(mana_max);
        dest.writeInt(mana_remaining_seconds);
        dest.writeInt(mana_change_interval);
        dest.writeInt(xp);
        dest.writeInt(xp_max);
        dest.writeInt(skill_points);
        dest.writeInt(runes);
        // The three-way expression maps null to 0, false to 0 and true to 1. A Boolean left null
        // by Gson therefore reads back as false.
        dest.writeByte((byte) (can_buy_runes_pack == null ? 0 : can_buy_runes_pack ? 1 : 0));
        dest.writeInt(battlePoints);
        dest.writeInt(forge_boost_pourc);
        dest.writeInt(elixirs);
        // A null job is written as -1, which the reader turns back into null.
        dest.writeInt(job == null ? -1 : job.ordinal());
        // A null list is written as an empty one, so readers always get a list here.
        dest.writeList((jobToUnlock == null) ? new ArrayList<JobPart>() : jobToUnlock);
        dest.writeInt(level);
        // These two enums follow the same -1-for-null ordinal rule as job.
        dest.writeInt(character == null ? -1 : character.ordinal());
        dest.writeInt(humanKind == null ? -1 : humanKind.ordinal());
        dest.writeString(kor_server == null ? "" : kor_server);
        dest.writeInt(kor_server_port);
        // These flags use the same null-as-false byte encoding.
        dest.writeByte((byte) (in_class_change == null ? 0 : in_class_change ? 1 : 0));
        dest.writeByte((byte) (is_girl == null ? 0 : is_girl ? 1 : 0));
        dest.writeInt(no_anims);
        dest.writeInt(hair);
        dest.writeInt(hair_color);
        dest.writeInt(skin);
        dest.writeInt(eyes);
        dest.writeInt(bag_nb_slots);
        dest.writeInt(bag_slot_cost);
        dest.writeInt(guild);
        dest.writeInt(in_war_with);
        dest.writeInt(apprentice_timeout);
        // The seven guild rights flags are written in this fixed order and must be read back in
        // the same order.
        dest.writeByte((byte) (is_guild_master == null ? 0 : is_guild_master ? 1 : 0));
        dest.writeByte((byte) (can_accept_members == null ? 0 : can_accept_members ? 1 : 0));
        dest.writeByte((byte) (can_kick_members == null ? 0 : can_kick_members ? 1 : 0));
        dest.writeByte((byte) (can_accept_wars == null ? 0 : can_accept_wars ? 1 : 0));
        dest.writeByte((byte) (can_engage_wars == null ? 0 : can_engage_wars ? 1 : 0));
        dest.writeByte((byte) (can_engage_quests == null ? 0 : can_engage_quests ? 1 : 0));
        dest.writeByte((byte) (can_manage_rights == null ? 0 : can_manage_rights ? 1 : 0));
        // The eight worn asset ids are written as "" when null. computeItem skips empty ids, so an
        // unequipped slot stays unequipped after a round trip.
        dest.writeString(shoes_asset_id == null ? "" : shoes_asset_id);
        dest.writeString(pants_asset_id == null ? "" : pants_asset_id);
        dest.writeString(top_asset_id == null ? "" : top_asset_id);
        dest.writeString(weapon1_asset_id == null ? "" : weapon1_asset_id);
        dest.writeString(weapon2_asset_id == null ? "" : weapon2_asset_id);
        dest.writeString(base_asset_id == null ? "" : base_asset_id);
        dest.writeString(shield_asset_id == null ? "" : shield_asset_id);
        dest.writeString(helmet_asset_id == null ? "" : helmet_asset_id);
        // Each list below with a null check follows the same rule: a null list is written as an
        // empty one.
        dest.writeList((rareItems == null) ? new ArrayList<RareItem>() : rareItems);
        dest.writeInt(pwd_saved);
        dest.writeString(pet_id == null ? "" : pet_id);
        dest.writeInt(pet_timer);
        dest.writeByte((byte) (xmas_hat == null ? 0 : xmas_hat ? 1 : 0));
        dest.writeByte((byte) (xmas_boots == null ? 0 : xmas_boots ? 1 : 0));
        dest.writeByte((byte) (show_xmas_items == null ? 0 : show_xmas_items ? 1 : 0));
        // The notification options are written in a fixed order, each with null written as false.
        dest.writeByte((byte) (notif_inergia == null ? 0 : notif_inergia ? 1 : 0));
        dest.writeByte((byte) (notif_bravery == null ? 0 : notif_bravery ? 1 : 0));
        dest.writeByte((byte) (notif_mana == null ? 0 : notif_mana ? 1 : 0));
        dest.writeByte((byte) (notif_life == null ? 0 : notif_life ? 1 : 0));
        dest.writeByte((byte) (notif_armor == null ? 0 : notif_armor ? 1 : 0));
        dest.writeByte((byte) (notif_messages == null ? 0 : notif_messages ? 1 : 0));
        dest.writeByte((byte) (notif_gifts == null ? 0 : notif_gifts ? 1 : 0));
        dest.writeByte((byte) (notif_wars == null ? 0 : notif_wars ? 1 : 0));
        dest.writeByte((byte) (notif_guild_events == null ? 0 : notif_guild_events ? 1 : 0));
        dest.writeByte((byte) (sound_notif == null ? 0 : sound_notif ? 1 : 0));
        dest.writeList((userSlots == null) ? new ArrayList<UserSlotPart>() : userSlots);
        dest.writeList((achievements == null) ? new ArrayList<AchievementStatusPart>() : achievements);
        dest.writeList((battleKeys == null) ? new ArrayList<BattleKeyUserStatus>() : battleKeys);
        dest.writeInt(maxEngagedBattles);
        // Engaged battle ids are written as plain strings, with null replaced by an empty list.
        dest.writeList((engagedBattles == null) ? new ArrayList<String>() : engagedBattles);
        dest.writeList((warnLevelUps == null) ? new ArrayList<WarnLevelUpPart>() : warnLevelUps);
        dest.writeInt(warnBattleReward);
        dest.writeList((taskMasteryParts == null) ? new ArrayList<TaskMasteryPart>() : taskMasteryParts);
        dest.writeList(tavernItems);
        dest.writeByte((byte) (do_tuto == null ? 0 : do_tuto ? 1 : 0));
        dest.writeByte((byte) (do_apsalar == null ? 0 : do_apsalar ? 1 : 0));
        dest.writeByte((byte) (do_fabstats == null ? 0 : do_fabstats ? 1 : 0));
        dest.writeByte((byte) (do_crittercism == null ? 0 : do_crittercism ? 1 : 0));
        dest.writeByte((byte) (do_selfstats == null ? 0 : do_selfstats ? 1 : 0));
        dest.writeByte((byte) (mod == null ? 0 : mod ? 1 : 0));
        dest.writeByte((byte) (no_sleep == null ? 0 : no_sleep ? 1 : 0));
        dest.writeList((modActions == null) ? new ArrayList<ModActItemPart>() : modActions);
        dest.writeString(promoStatus == null ? "" : promoStatus);
        dest.writeInt(chips);
        dest.writeString(slotMachineResult == null ? "" : slotMachineResult);
        dest.writeString(currentLanguage == null ? "" : currentLanguage);
        dest.writeInt(delayCheckMailRefresh);
        dest.writeInt(nbUnreadMails);
        dest.writeInt(stat_battles_won);
        dest.writeInt(stat_battles_lost);
        dest.writeInt(stat_wars_won);
        dest.writeInt(stat_tasks_done);
        dest.writeInt(stat_days_played);
        dest.writeInt(stat_guild_size);
        dest.writeInt(market_coins_gain);
        dest.writeInt(sm_coins_gain);
        dest.writeInt(sm_dags_gain);
        dest.writeInt(sm_wolves_gain);
        dest.writeInt(sm_barrels_gain);
        dest.writeInt(sm_runes_gain);
        dest.writeInt(sm_elixirs_gain);
        dest.writeByte((byte) (armor_book == null ? 0 : armor_book ? 1 : 0));
        dest.writeByte((byte) (guild_rune == null ? 0 : guild_rune ? 1 : 0));
        dest.writeByte((byte) (life_book == null ? 0 : life_book ? 1 : 0));
        // season_potion is written as its ordinal, or -1 when null.
        dest.writeInt(season_potion == null ? -1 : season_potion.ordinal());
        dest.writeInt(chat_credits);
        dest.writeString(chat_channel == null ? "" : chat_channel);
        dest.writeString(special_spells == null ? "" : special_spells);
        dest.writeString(brknews == null ? "" : brknews);
        dest.writeString(brknews_mode == null ? "" : brknews_mode);
        dest.writeByte((byte) (hide_vikhorn == null ? 0 : hide_vikhorn ? 1 : 0));
        // The caller's flags are passed on to the nested Parcelable writes.
        dest.writeParcelable(lastGiftReceived, flags);
        dest.writeParcelable(currentQuest, flags);
        dest.writeByte((byte) (warn_bonus == null ? 0 : warn_bonus ? 1 : 0));
        dest.writeByte((byte) (warn_kicked == null ? 0 : warn_kicked ? 1 : 0));
        dest.writeInt(cur_bonus);
        dest.writeParcelable(guildInfo, flags);
        // This must stay the last write, matching the last read in the constructor.
        dest.writeLong(lastTimeSaved);
    }

    //***********
    //* GETTERS *
    //***********

    public int getNum_id() {
        return num_id;
    }

    public long getTime() {
        return time;
    }

    /**
     * This may be null when the key is absent from the JSON, and "" after a parcel round trip.
     */
    public String getPseudo() {
        return pseudo;
    }

    public String getXmpp_pass() {
        return xmpp_pass;
    }

    public String getXmpp_domain() {
        return xmpp_domain;
    }

    public int getXmpp_max_guild_msg() {
        return xmpp_max_guild_msg;
    }

    public int getXmpp_max_team_msg() {
        return xmpp_max_team_msg;
    }

    public int getXmpp_max_village_msg() {
        return xmpp_max_village_msg;
    }

    public long getMoney() {
        return money;
    }

    /**
     * This is the current life. Only calcAndFixUserStats lowers it to the computed maximum, and
     * only regenerate raises it.
     */
    public int getLife() {
        return life;
    }

    /**
     * This is the base maximum before item effects. The effective cap used elsewhere is
     * computedLifeMax.
     */
    public int getLife_max() {
        return life_max;
    }

    public int getLife_remaining_seconds() {
        return life_remaining_seconds;
    }

    public int getLife_change_interval() {
        return life_change_interval;
    }

    public int getArmor() {
        return armor;
    }

    public int getArmor_max() {
        return armor_max;
    }

    public int getArmor_remaining_seconds() {
        return armor_remaining_seconds;
    }

    public int getArmor_change_interval() {
        return armor_change_interval;
    }

    public int getAgility() {
        return agility;
    }

    public int getStrength() {
        return strength;
    }

    public int getInergia() {
        return inergia;
    }

    public int getInergia_max() {
        return inergia_max;
    }

    public int getInergia_remaining_seconds() {
        return inergia_remaining_seconds;
    }

    public int getInergia_change_interval() {
        return inergia_change_interval;
    }

    public int getBravery() {
        return bravery;
    }

    public int getBravery_max() {
        return bravery_max;
    }

    public int getBravery_remaining_seconds() {
        return bravery_remaining_seconds;
    }

    public int getBravery_change_interval() {
        return bravery_change_interval;
    }

    public int getMana() {
        return mana;
    }

    public int getMana_max() {
        return mana_max;
    }

    public int getMana_remaining_seconds() {
        return mana_remaining_seconds;
    }

    public int getMana_change_interval() {
        return mana_change_interval;
    }

    public int getXp() {
        return xp;
    }

    public int getXp_max() {
        return xp_max;
    }

    public int getSkill_points() {
        return skill_points;
    }

    public int getRunes() {
        return runes;
    }

    /**
     * Boolean getters return the wrapper as stored. It can be null for a Gson-built object whose
     * JSON lacked the key, but after a parcel round trip it is never null.
     */
    public Boolean getCan_buy_runes_pack() {
        return can_buy_runes_pack;
    }

    public int getBattlePoints() {
        return battlePoints;
    }

    public int getForge_boost_pourc() {
        return forge_boost_pourc;
    }

    public int getElixirs() {
        return elixirs;
    }

    /**
     * This returns null when the JSON had no job_name or when the parceled ordinal was -1.
     */
    public Job getJob() {
        return job;
    }

    /**
     * The stored list itself is returned, not a copy, so changes by the caller alter this object's
     * state.
     */
    public List<JobPart> getJobToUnlock() {
        return jobToUnlock;
    }

    public int getLevel() {
        return level;
    }

    public Characters getCharacter() {
        return character;
    }

    public HumanKind getHumanKind() {
        return humanKind;
    }

    public String getKor_server() {
        return kor_server;
    }

    public int getKor_server_port() {
        return kor_server_port;
    }

    public Boolean getIn_class_change() {
        return in_class_change;
    }

    public Boolean getIs_girl() {
        return is_girl;
    }

    public int getNo_anims() {
        return no_anims;
    }

    public int getHair() {
        return hair;
    }

    public int getHair_color() {
        return hair_color;
    }

    public int getSkin() {
        return skin;
    }

    public int getEyes() {
        return eyes;
    }

    public int getBag_nb_slots() {
        return bag_nb_slots;
    }

    public int getBag_slot_cost() {
        return bag_slot_cost;
    }

    public int getGuild() {
        return guild;
    }

    public int getIn_war_with() {
        return in_war_with;
    }

    public int getApprentice_timeout() {
        return apprentice_timeout;
    }

    public Boolean getIs_guild_master() {
        return is_guild_master;
    }

    public Boolean getCan_accept_members() {
        return can_accept_members;
    }

    public Boolean getCan_kick_members() {
        return can_kick_members;
    }

    public Boolean getCan_accept_wars() {
        return can_accept_wars;
    }

    public Boolean getCan_engage_wars() {
        return can_engage_wars;
    }

    public Boolean getCan_engage_quests() {
        return can_engage_quests;
    }

    public Boolean getCan_manage_rights() {
        return can_manage_rights;
    }

    public String getShoes_asset_id() {
        return shoes_asset_id;
    }

    public String getPants_asset_id() {
        return pants_asset_id;
    }

    public String getTop_asset_id() {
        return top_asset_id;
    }

    public String getWeapon1_asset_id() {
        return weapon1_asset_id;
    }

    public String getWeapon2_asset_id() {
        return weapon2_asset_id;
    }

    public String getBase_asset_id() {
        return base_asset_id;
    }

    public String getShield_asset_id() {
        return shield_asset_id;
    }

    public String getHelmet_asset_id() {
        return helmet_asset_id;
    }

    public List<RareItem> getRareItems() {
        return rareItems;
    }

    public int getPwd_saved() {
        return pwd_saved;
    }

    public String getPet_id() {
        return pet_id;
    }

    public int getPet_timer() {
        return pet_timer;
    }

    public Boolean getXmas_hat() {
        return xmas_hat;
    }

    public Boolean getXmas_boots() {
        return xmas_boots;
    }

    public Boolean getShow_xmas_items() {
        return show_xmas_items;
    }

    public Boolean getNotif_inergia() {
        return notif_inergia;
    }

    public Boolean getNotif_bravery() {
        return notif_bravery;
    }

    public Boolean getNotif_mana() {
        return notif_mana;
    }

    public Boolean getNotif_life() {
        return notif_life;
    }

    public Boolean getNotif_armor() {
        return notif_armor;
    }

    public Boolean getNotif_messages() {
        return notif_messages;
    }

    public Boolean getNotif_gifts() {
        return notif_gifts;
    }

    public Boolean getNotif_wars() {
        return notif_wars;
    }

    public Boolean getNotif_guild_events() {
        return notif_guild_events;
    }

    public Boolean getSound_notif() {
        return sound_notif;
    }

    /**
     * This returns the same list that calcAndFixUserStats iterates. Adding or removing slots
     * changes computed stats only on the next call to that method.
     */
    public List<UserSlotPart> getUserSlots() {
        return userSlots;
    }

    /**
     * The return type is ArrayList rather than List, matching the field declaration.
     */
    public ArrayList<AchievementStatusPart> getAchievements() {
        return achievements;
    }

    public List<BattleKeyUserStatus> getBattleKeys() {
        return battleKeys;
    }

    public int getMaxEngagedBattles() {
        return maxEngagedBattles;
    }

    public List<String> getEngagedBattles() {
        return engagedBattles;
    }

    public int getWarnBattleReward() {
        return warnBattleReward;
    }

    public List<WarnLevelUpPart> getWarnLevelUps() {
        return warnLevelUps;
    }

    public List<TaskMasteryPart> getTaskMasteryParts() {
        return taskMasteryParts;
    }

    /**
     * This returns the live list whose active potions calcAndFixUserStats uses for agility and
     * strength boosts.
     */
    public List<TavernItemPart> getTavernItems() {
        return tavernItems;
    }

    public Boolean getDo_tuto() {
        return do_tuto;
    }

    public Boolean getDo_apsalar() {
        return do_apsalar;
    }

    public Boolean getDo_fabstats() {
        return do_fabstats;
    }

    public Boolean getDo_crittercism() {
        return do_crittercism;
    }

    public Boolean getDo_selfstats() {
        return do_selfstats;
    }

    public Boolean getMod() {
        return mod;
    }

    public Boolean getNo_sleep() {
        return no_sleep;
    }

    public List<ModActItemPart> getModActions() {
        return modActions;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public int getChips() {
        return chips;
    }

    public String getSlotMachineResult() {
        return slotMachineResult;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public int getDelayCheckMailRefresh() {
        return delayCheckMailRefresh;
    }

    public int getNbUnreadMails() {
        return nbUnreadMails;
    }

    public int getStat_battles_won() {
        return stat_battles_won;
    }

    public int getStat_battles_lost() {
        return stat_battles_lost;
    }

    public int getStat_wars_won() {
        return stat_wars_won;
    }

    public int getStat_tasks_done() {
        return stat_tasks_done;
    }

    public int getStat_days_played() {
        return stat_days_played;
    }

    public int getStat_guild_size() {
        return stat_guild_size;
    }

    public int getMarket_coins_gain() {
        return market_coins_gain;
    }

    public int getSm_coins_gain() {
        return sm_coins_gain;
    }

    public int getSm_dags_gain() {
        return sm_dags_gain;
    }

    public int getSm_wolves_gain() {
        return sm_wolves_gain;
    }

    public int getSm_barrels_gain() {
        return sm_barrels_gain;
    }

    public int getSm_runes_gain() {
        return sm_runes_gain;
    }

    public int getSm_elixirs_gain() {
        return sm_elixirs_gain;
    }

    public Boolean getArmor_book() {
        return armor_book;
    }

    public Boolean getGuild_rune() {
        return guild_rune;
    }

    public Boolean getLife_book() {
        return life_book;
    }

    /**
     * This may be null; the parcel encodes that case as -1.
     */
    public PotionType getSeason_potion() {
        return season_potion;
    }

    public int getChat_credits() {
        return chat_credits;
    }

    public String getChat_channel() {
        return chat_channel;
    }

    public String getSpecial_spells() {
        return special_spells;
    }

    public String getBrknews() {
        return brknews;
    }

    public String getBrknews_mode() {
        return brknews_mode;
    }

    public Boolean getHide_vikhorn() {
        return hide_vikhorn;
    }

    public LastGiftReceivedPart getLastGiftReceived() {
        return lastGiftReceived;
    }

    public CurQuestPart getCurrentQuest() {
        return currentQuest;
    }

    public Boolean getWarn_bonus() {
        return warn_bonus;
    }

    public Boolean getWarn_kicked() {
        return warn_kicked;
    }

    public int getCur_bonus() {
        return cur_bonus;
    }

    public GuildInfoPart getGuildInfo() {
        return guildInfo;
    }

    //***********
    //* SETTERS *
    //***********

    public void setNum_id(int num_id) {
        this.num_id = num_id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setXmpp_pass(String xmpp_pass) {
        this.xmpp_pass = xmpp_pass;
    }

    public void setXmpp_domain(String xmpp_domain) {
        this.xmpp_domain = xmpp_domain;
    }

    public void setXmpp_max_guild_msg(int xmpp_max_guild_msg) {
        this.xmpp_max_guild_msg = xmpp_max_guild_msg;
    }

    public void setXmpp_max_team_msg(int xmpp_max_team_msg) {
        this.xmpp_max_team_msg = xmpp_max_team_msg;
    }

    public void setXmpp_max_village_msg(int xmpp_max_village_msg) {
        this.xmpp_max_village_msg = xmpp_max_village_msg;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * No clamping happens here. A life above computedLifeMax stays until calcAndFixUserStats runs.
     */
    public void setLife(int life) {
        this.life = life;
    }

    /**
     * Changing the base maximum does not update computedLifeMax. Call calcAndFixUserStats
     * afterwards so that regenerate caps life at the new value.
     */
    public void setLife_max(int life_max) {
        this.life_max = life_max;
    }

    public void setLife_remaining_seconds(int life_remaining_seconds) {
        this.life_remaining_seconds = life_remaining_seconds;
    }

    public void setLife_change_interval(int life_change_interval) {
        this.life_change_interval = life_change_interval;
    }

    public void setArmor(int armor) {
        this.armor = armor;
    }

    /**
     * Like setLife_max, this takes effect on the armor cap only after calcAndFixUserStats
     * recomputes computedArmorMax.
     */
    public void setArmor_max(int armor_max) {
        this.armor_max = armor_max;
    }

    public void setArmor_remaining_seconds(int armor_remaining_seconds) {
        this.armor_remaining_seconds = armor_remaining_seconds;
    }

    public void setArmor_change_interval(int armor_change_interval) {
        this.armor_change_interval = armor_change_interval;
    }

    public void setAgility(int agility) {
        this.agility = agility;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setInergia(int inergia) {
        this.inergia = inergia;
    }

    /**
     * regenerate reads inergia_max directly, so a new value here applies on the next regenerate
     * call with no recalculation.
     */
    public void setInergia_max(int inergia_max) {
        this.inergia_max = inergia_max;
    }

    /**
     * regenerate counts from this value: the first point is added once the elapsed seconds reach
     * it.
     */
    public void setInergia_remaining_seconds(int inergia_remaining_seconds) {
        this.inergia_remaining_seconds = inergia_remaining_seconds;
    }

    /**
     * An interval of 0 or below is treated as 1 second by regenerate and countdownAfter.
     */
    public void setInergia_change_interval(int inergia_change_interval) {
        this.inergia_change_interval = inergia_change_interval;
    }

    public void setBravery(int bravery) {
        this.bravery = bravery;
    }

    public void setBravery_max(int bravery_max) {
        this.bravery_max = bravery_max;
    }

    public void setBravery_remaining_seconds(int bravery_remaining_seconds) {
        this.bravery_remaining_seconds = bravery_remaining_seconds;
    }

    public void setBravery_change_interval(int bravery_change_interval) {
        this.bravery_change_interval = bravery_change_interval;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public void setMana_max(int mana_max) {
        this.mana_max = mana_max;
    }

    public void setMana_remaining_seconds(int mana_remaining_seconds) {
        this.mana_remaining_seconds = mana_remaining_seconds;
    }

    public void setMana_change_interval(int mana_change_interval) {
        this.mana_change_interval = mana_change_interval;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public void setXp_max(int xp_max) {
        this.xp_max = xp_max;
    }

    public void setSkill_points(int skill_points) {
        this.skill_points = skill_points;
    }

    public void setRunes(int runes) {
        this.runes = runes;
    }

    public void setCan_buy_runes_pack(Boolean can_buy_runes_pack) {
        this.can_buy_runes_pack = can_buy_runes_pack;
    }

    public void setBattlePoints(int battlePoints) {
        this.battlePoints = battlePoints;
    }

    public void setForge_boost_pourc(int forge_boost_pourc) {
        this.forge_boost_pourc = forge_boost_pourc;
    }

    public void setElixirs(int elixirs) {
        this.elixirs = elixirs;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public void setJobToUnlock(List<JobPart> jobToUnlock) {
        this.jobToUnlock = jobToUnlock;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCharacter(Characters character) {
        this.character = character;
    }

    public void setHumanKind(HumanKind humanKind) {
        this.humanKind = humanKind;
    }

    public void setKor_server(String kor_server) {
        this.kor_server = kor_server;
    }

    public void setKor_server_port(int kor_server_port) {
        this.kor_server_port = kor_server_port;
    }

    public void setIn_class_change(Boolean in_class_change) {
        this.in_class_change = in_class_change;
    }

    public void setIs_girl(Boolean is_girl) {
        this.is_girl = is_girl;
    }

    public void setNo_anims(int no_anims) {
        this.no_anims = no_anims;
    }

    public void setHair(int hair) {
        this.hair = hair;
    }

    public void setHair_color(int hair_color) {
        this.hair_color = hair_color;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public void setEyes(int eyes) {
        this.eyes = eyes;
    }

    public void setBag_nb_slots(int bag_nb_slots) {
        this.bag_nb_slots = bag_nb_slots;
    }

    public void setBag_slot_cost(int bag_slot_cost) {
        this.bag_slot_cost = bag_slot_cost;
    }

    public void setGuild(int guild) {
        this.guild = guild;
    }

    public void setIn_war_with(int in_war_with) {
        this.in_war_with = in_war_with;
    }

    public void setApprentice_timeout(int apprentice_timeout) {
        this.apprentice_timeout = apprentice_timeout;
    }

    public void setIs_guild_master(Boolean is_guild_master) {
        this.is_guild_master = is_guild_master;
    }

    public void setCan_accept_members(Boolean can_accept_members) {
        this.can_accept_members = can_accept_members;
    }

    public void setCan_kick_members(Boolean can_kick_members) {
        this.can_kick_members = can_kick_members;
    }

    public void setCan_accept_wars(Boolean can_accept_wars) {
        this.can_accept_wars = can_accept_wars;
    }

    public void setCan_engage_wars(Boolean can_engage_wars) {
        this.can_engage_wars = can_engage_wars;
    }

    public void setCan_engage_quests(Boolean can_engage_quests) {
        this.can_engage_quests = can_engage_quests;
    }

    public void setCan_manage_rights(Boolean can_manage_rights) {
        this.can_manage_rights = can_manage_rights;
    }

    public void setShoes_asset_id(String shoes_asset_id) {
        this.shoes_asset_id = shoes_asset_id;
    }

    public void setPants_asset_id(String pants_asset_id) {
        this.pants_asset_id = pants_asset_id;
    }

    public void setTop_asset_id(String top_asset_id) {
        this.top_asset_id = top_asset_id;
    }

    public void setWeapon1_asset_id(String weapon1_asset_id) {
        this.weapon1_asset_id = weapon1_asset_id;
    }

    public void setWeapon2_asset_id(String weapon2_asset_id) {
        this.weapon2_asset_id = weapon2_asset_id;
    }

    public void setBase_asset_id(String base_asset_id) {
        this.base_asset_id = base_asset_id;
    }

    public void setShield_asset_id(String shield_asset_id) {
        this.shield_asset_id = shield_asset_id;
    }

    /**
     * The asset id setters change which items calcAndFixUserStats looks up and which bag slots it
     * matches. Computed stats stay stale until it runs again.
     */
    public void setHelmet_asset_id(String helmet_asset_id) {
        this.helmet_asset_id = helmet_asset_id;
    }

    public void setRareItems(List<RareItem> rareItems) {
        this.rareItems = rareItems;
    }

    public void setPwd_saved(int pwd_saved) {
        this.pwd_saved = pwd_saved;
    }

    public void setPet_id(String pet_id) {
        this.pet_id = pet_id;
    }

    public void setPet_timer(int pet_timer) {
        this.pet_timer = pet_timer;
    }

    public void setXmas_hat(Boolean xmas_hat) {
        this.xmas_hat = xmas_hat;
    }

    public void setXmas_boots(Boolean xmas_boots) {
        this.xmas_boots = xmas_boots;
    }

    public void setShow_xmas_items(Boolean show_xmas_items) {
        this.show_xmas_items = show_xmas_items;
    }

    public void setNotif_inergia(Boolean notif_inergia) {
        this.notif_inergia = notif_inergia;
    }

    public void setNotif_bravery(Boolean notif_bravery) {
        this.notif_bravery = notif_bravery;
    }

    public void setNotif_mana(Boolean notif_mana) {
        this.notif_mana = notif_mana;
    }

    public void setNotif_life(Boolean notif_life) {
        this.notif_life = notif_life;
    }

    public void setNotif_armor(Boolean notif_armor) {
        this.notif_armor = notif_armor;
    }

    public void setNotif_messages(Boolean notif_messages) {
        this.notif_messages = notif_messages;
    }

    public void setNotif_gifts(Boolean notif_gifts) {
        this.notif_gifts = notif_gifts;
    }

    public void setNotif_wars(Boolean notif_wars) {
        this.notif_wars = notif_wars;
    }

    public void setNotif_guild_events(Boolean notif_guild_events) {
        this.notif_guild_events = notif_guild_events;
    }

    public void setSound_notif(Boolean sound_notif) {
        this.sound_notif = sound_notif;
    }

    /**
     * The new list replaces the one calcAndFixUserStats iterates, so computed stats need a fresh
     * call.
     */
    public void setUserSlots(List<UserSlotPart> userSlots) {
        this.userSlots = userSlots;
    }

    public void setAchievements(ArrayList<AchievementStatusPart> achievements) {
        this.achievements = achievements;
    }

    public void setBattleKeys(List<BattleKeyUserStatus> battleKeys) {
        this.battleKeys = battleKeys;
    }

    public void setMaxEngagedBattles(int maxEngagedBattles) {
        this.maxEngagedBattles = maxEngagedBattles;
    }

    public void setEngagedBattles(List<String> engagedBattles) {
        this.engagedBattles = engagedBattles;
    }

    public void setWarnBattleReward(int warnBattleReward) {
        this.warnBattleReward = warnBattleReward;
    }

    public void setWarnLevelUps(List<WarnLevelUpPart> warnLevelUps) {
        this.warnLevelUps = warnLevelUps;
    }

    public void setTaskMasteryParts(List<TaskMasteryPart> taskMasteryParts) {
        this.taskMasteryParts = taskMasteryParts;
    }

    /**
     * Potion boosts on agility and strength follow this list only after calcAndFixUserStats runs
     * again.
     */
    public void setTavernItems(List<TavernItemPart> tavernItems) {
        this.tavernItems = tavernItems;
    }

    public void setDo_tuto(Boolean do_tuto) {
        this.do_tuto = do_tuto;
    }

    public void setDo_apsalar(Boolean do_apsalar) {
        this.do_apsalar = do_apsalar;
    }

    public void setDo_fabstats(Boolean do_fabstats) {
        this.do_fabstats = do_fabstats;
    }

    public void setDo_crittercism(Boolean do_crittercism) {
        this.do_crittercism = do_crittercism;
    }

    public void setDo_selfstats(Boolean do_selfstats) {
        this.do_selfstats = do_selfstats;
    }

    public void setMod(Boolean mod) {
        this.mod = mod;
    }

    public void setNo_sleep(Boolean no_sleep) {
        this.no_sleep = no_sleep;
    }

    public void setModActions(List<ModActItemPart> modActions) {
        this.modActions = modActions;
    }

    public void setPromoStatus(String promoStatus) {
        this.promoStatus = promoStatus;
    }

    public void setChips(int chips) {
        this.chips = chips;
    }

    public void setSlotMachineResult(String slotMachineResult) {
        this.slotMachineResult = slotMachineResult;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setDelayCheckMailRefresh(int delayCheckMailRefresh) {
        this.delayCheckMailRefresh = delayCheckMailRefresh;
    }

    public void setNbUnreadMails(int nbUnreadMails) {
        this.nbUnreadMails = nbUnreadMails;
    }

    public void setStat_battles_won(int stat_battles_won) {
        this.stat_battles_won = stat_battles_won;
    }

    public void setStat_battles_lost(int stat_battles_lost) {
        this.stat_battles_lost = stat_battles_lost;
    }

    public void setStat_wars_won(int stat_wars_won) {
        this.stat_wars_won = stat_wars_won;
    }

    public void setStat_tasks_done(int stat_tasks_done) {
        this.stat_tasks_done = stat_tasks_done;
    }

    public void setStat_days_played(int stat_days_played) {
        this.stat_days_played = stat_days_played;
    }

    public void setStat_guild_size(int stat_guild_size) {
        this.stat_guild_size = stat_guild_size;
    }

    public void setMarket_coins_gain(int market_coins_gain) {
        this.market_coins_gain = market_coins_gain;
    }

    public void setSm_coins_gain(int sm_coins_gain) {
        this.sm_coins_gain = sm_coins_gain;
    }

    public void setSm_dags_gain(int sm_dags_gain) {
        this.sm_dags_gain = sm_dags_gain;
    }

    public void setSm_wolves_gain(int sm_wolves_gain) {
        this.sm_wolves_gain = sm_wolves_gain;
    }

    public void setSm_barrels_gain(int sm_barrels_gain) {
        this.sm_barrels_gain = sm_barrels_gain;
    }

    public void setSm_runes_gain(int sm_runes_gain) {
        this.sm_runes_gain = sm_runes_gain;
    }

    public void setSm_elixirs_gain(int sm_elixirs_gain) {
        this.sm_elixirs_gain = sm_elixirs_gain;
    }

    public void setArmor_book(Boolean armor_book) {
        this.armor_book = armor_book;
    }

    public void setGuild_rune(Boolean guild_rune) {
        this.guild_rune = guild_rune;
    }

    public void setLife_book(Boolean life_book) {
        this.life_book = life_book;
    }

    public void setSeason_potion(PotionType season_potion) {
        this.season_potion = season_potion;
    }

    public void setChat_credits(int chat_credits) {
        this.chat_credits = chat_credits;
    }

    public void setChat_channel(String chat_channel) {
        this.chat_channel = chat_channel;
    }

    public void setSpecial_spells(String special_spells) {
        this.special_spells = special_spells;
    }

    public void setBrknews(String brknews) {
        this.brknews = brknews;
    }

    public void setBrknews_mode(String brknews_mode) {
        this.brknews_mode = brknews_mode;
    }

    public void setHide_vikhorn(Boolean hide_vikhorn) {
        this.hide_vikhorn = hide_vikhorn;
    }

    public void setLastGiftReceived(LastGiftReceivedPart lastGiftReceived) {
        this.lastGiftReceived = lastGiftReceived;
    }

    public void setCurrentQuest(CurQuestPart currentQuest) {
        this.currentQuest = currentQuest;
    }

    public void setWarn_bonus(Boolean warn_bonus) {
        this.warn_bonus = warn_bonus;
    }

    public void setWarn_kicked(Boolean warn_kicked) {
        this.warn_kicked = warn_kicked;
    }

    public void setCur_bonus(int cur_bonus) {
        this.cur_bonus = cur_bonus;
    }

    public void setGuildInfo(GuildInfoPart guildInfo) {
        this.guildInfo = guildInfo;
    }


    /******************
     * FIELDS
     *******************/

    @SerializedName("num_id")
    public int num_id;
    /**
     * Each SerializedName gives the JSON key Gson reads and writes for the field below it. Where
     * the key and the Java name differ, the key is the one the server format uses.
     */
    @SerializedName("time")
    public long time;
    @SerializedName("pseudo")
    public String pseudo;
    @SerializedName("xmpp_pass")
    public String xmpp_pass;
    @SerializedName("xmpp_domain")
    public String xmpp_domain;
    @SerializedName("xmpp_max_guild_msg")
    public int xmpp_max_guild_msg;
    @SerializedName("xmpp_max_team_msg")
    public int xmpp_max_team_msg;
    @SerializedName("xmpp_max_village_msg")
    public int xmpp_max_village_msg;

    /**
     * money is a long, and the parcel code reads and writes it with the long methods.
     */
    @SerializedName("money")
    public long money;
    @SerializedName("life")
    public int life;
    /**
     * This is the base life maximum. calcAndFixUserStats starts from it and adds item effects to
     * build computedLifeMax.
     */
    @SerializedName("life_max")
    public int life_max;
    /**
     * Seconds left until the next life point. regenerate counts this down and restarts it at
     * life_change_interval.
     */
    @SerializedName("life_remaining_seconds")
    public int life_remaining_seconds;
    /**
     * Seconds per regenerated point. A value below 1 counts as 1.
     */
    @SerializedName("life_change_interval")
    public int life_change_interval;

    @SerializedName("armor")
    public int armor;
    /**
     * This is the base armor maximum. computedArmorMax is derived from it the same way
     * computedLifeMax is derived from life_max.
     */
    @SerializedName("armor_max")
    public int armor_max;
    @SerializedName("armor_remaining_seconds")
    public int armor_remaining_seconds;
    @SerializedName("armor_change_interval")
    public int armor_change_interval;

    /**
     * Base agility and strength are read but never changed by calcAndFixUserStats; the results go
     * into the computed fields.
     */
    @SerializedName("agility")
    public int agility;
    @SerializedName("strength")
    public int strength;

    /**
     * Unlike life and armor, inergia, bravery and mana regenerate against their own stored maxima,
     * not a computed one.
     */
    @SerializedName("inergia")
    public int inergia;
    @SerializedName("inergia_max")
    public int inergia_max;
    @SerializedName("inergia_remaining_seconds")
    public int inergia_remaining_seconds;
    @SerializedName("inergia_change_interval")
    public int inergia_change_interval;

    @SerializedName("bravery")
    public int bravery;
    @SerializedName("bravery_max")
    public int bravery_max;
    @SerializedName("bravery_remaining_seconds")
    public int bravery_remaining_seconds;
    @SerializedName("bravery_change_interval")
    public int bravery_change_interval;

    @SerializedName("mana")
    public int mana;
    @SerializedName("mana_max")
    public int mana_max;
    @SerializedName("mana_remaining_seconds")
    public int mana_remaining_seconds;
    @SerializedName("mana_change_interval")
    public int mana_change_interval;

    @SerializedName("xp")
    public int xp;
    @SerializedName("xp_max")
    public int xp_max;
    @SerializedName("skill_points")
    public int skill_points;
    @SerializedName("runes")
    public int runes;
    /**
     * Boolean wrapper rather than boolean, so a missing JSON key leaves null instead of false. The
     * parcel writer turns that null into false.
     */
    @SerializedName("can_buy_runes_pack")
    public Boolean can_buy_runes_pack;
    /**
     * The JSON key is battle_points, not the Java field name.
     */
    @SerializedName("battle_points")
    public int battlePoints;
    @SerializedName("forge_boost_pourc")
    public int forge_boost_pourc;
    @SerializedName("elixirs")
    public int elixirs;
    /**
     * The JSON key job_name maps to the Job enum.
     */
    @SerializedName("job_name")
    public Job job;
    /**
     * The JSON key is unlock_jobs.
     */
    @SerializedName("unlock_jobs")
    public List<JobPart> jobToUnlock;
    @SerializedName("level")
    public int level;
    /**
     * The JSON key is class, which cannot be a Java field name, so the field is named character.
     */
    @SerializedName("class")
    public Characters character;
    @SerializedName("human_kind")
    public HumanKind humanKind;
    @SerializedName("kor_server")
    public String kor_server;
    @SerializedName("kor_server_port")
    public int kor_server_port;
    @SerializedName("in_class_change")
    public Boolean in_class_change;
    @SerializedName("is_girl")
    public Boolean is_girl;
    @SerializedName("no_anims")
    public int no_anims;
    @SerializedName("hair")
    public int hair;
    @SerializedName("hair_color")
    public int hair_color;
    @SerializedName("skin")
    public int skin;
    @SerializedName("eyes")
    public int eyes;
    @SerializedName("bag_nb_slots")
    public int bag_nb_slots;
    @SerializedName("bag_slot_cost")
    public int bag_slot_cost;
    @SerializedName("guild")
    public int guild;
    @SerializedName("in_war_with")
    public int in_war_with;
    @SerializedName("apprentice_timeout")
    public int apprentice_timeout;
    @SerializedName("is_guild_master")
    public Boolean is_guild_master;
    @SerializedName("can_accept_members")
    public Boolean can_accept_members;
    @SerializedName("can_kick_members")
    public Boolean can_kick_members;
    @SerializedName("can_accept_wars")
    public Boolean can_accept_wars;
    @SerializedName("can_engage_wars")
    public Boolean can_engage_wars;
    @SerializedName("can_engage_quests")
    public Boolean can_engage_quests;
    @SerializedName("can_manage_rights")
    public Boolean can_manage_rights;

    // Weared asset IDs
    @SerializedName("shoes_asset_id")
    public String shoes_asset_id;
    @SerializedName("pants_asset_id")
    public String pants_asset_id;
    @SerializedName("top_asset_id")
    public String top_asset_id;
    /**
     * The weapon, base, shield and helmet ids are compared against bag slot contents in
     * calcAndFixUserStats. The shoes, pants and top ids are not.
     */
    @SerializedName("weapon1_asset_id")
    public String weapon1_asset_id;
    @SerializedName("weapon2_asset_id")
    public String weapon2_asset_id;
    @SerializedName("base_asset_id")
    public String base_asset_id;
    @SerializedName("shield_asset_id")
    public String shield_asset_id;
    @SerializedName("helmet_asset_id")
    public String helmet_asset_id;

    // Rare items
    @SerializedName("rare_items")
    public List<RareItem> rareItems;

    @SerializedName("pwd_saved")
    public int pwd_saved;
    @SerializedName("pet_id")
    public String pet_id;
    @SerializedName("pet_timer")
    public int pet_timer;
    @SerializedName("xmas_hat")
    public Boolean xmas_hat;
    @SerializedName("xmas_boots")
    public Boolean xmas_boots;
    @SerializedName("show_xmas_items")
    public Boolean show_xmas_items;

    // Options
    @SerializedName("notif_inergia")
    public Boolean notif_inergia;
    @SerializedName("notif_bravery")
    public Boolean notif_bravery;
    @SerializedName("notif_mana")
    public Boolean notif_mana;
    @SerializedName("notif_life")
    public Boolean notif_life;
    @SerializedName("notif_armor")
    public Boolean notif_armor;
    @SerializedName("notif_messages")
    public Boolean notif_messages;
    @SerializedName("notif_gifts")
    public Boolean notif_gifts;
    @SerializedName("notif_wars")
    public Boolean notif_wars;
    @SerializedName("notif_guild_events")
    public Boolean notif_guild_events;
    @SerializedName("sound_notif")
    public Boolean sound_notif;

    /**
     * calcAndFixUserStats adds a slot's life, armor, agility and strength when its contents equal
     * one of five worn asset ids.
     */
    @SerializedName("user_slots")
    public List<UserSlotPart> userSlots;

    /**
     * This is declared as ArrayList, unlike the other list fields; the getter and setter keep that
     * type.
     */
    @SerializedName("achievements")
    public ArrayList<AchievementStatusPart> achievements;
    @SerializedName("battle_keys")
    public List<BattleKeyUserStatus> battleKeys;
    @SerializedName("max_engaged_battles")
    public int maxEngagedBattles;
    @SerializedName("engaged_battles")
    public List<String> engagedBattles;
    /**
     * The JSON key is warn_level_up.
     */
    @SerializedName("warn_level_up")
    public List<WarnLevelUpPart> warnLevelUps;
    @SerializedName("warn_battle_reward")
    public int warnBattleReward;
    /**
     * The JSON key is tasks_mastery.
     */
    @SerializedName("tasks_mastery")
    public List<TaskMasteryPart> taskMasteryParts;
    /**
     * Each entry's potionType and time decide whether calcAndFixUserStats applies an agility or
     * strength boost.
     */
    @SerializedName("tavern_items")
    public List<TavernItemPart> tavernItems;
    @SerializedName("do_tuto")
    public Boolean do_tuto;
    @SerializedName("do_apsalar")
    public Boolean do_apsalar;
    @SerializedName("do_fabstats")
    public Boolean do_fabstats;
    @SerializedName("do_crittercism")
    public Boolean do_crittercism;
    @SerializedName("do_selfstats")
    public Boolean do_selfstats;
    @SerializedName("mod")
    public Boolean mod;
    @SerializedName("no_sleep")
    public Boolean no_sleep;
    /**
     * The JSON key is mod_act.
     */
    @SerializedName("mod_act")
    public List<ModActItemPart> modActions;
    /**
     * The JSON key is prms.
     */
    @SerializedName("prms")
    public String promoStatus;
    @SerializedName("chips")
    public int chips;

    /**
     * The JSON key is sm.
     */
    @SerializedName("sm")
    public String slotMachineResult;

    /**
     * The JSON key is lg.
     */
    @SerializedName("lg")
    public String currentLanguage;

    /**
     * The JSON key is chk_mail.
     */
    @SerializedName("chk_mail")
    public int delayCheckMailRefresh;
    /**
     * The JSON key is mails.
     */
    @SerializedName("mails")
    public int nbUnreadMails;

    // Stats
    @SerializedName("stat_battles_won")
    public int stat_battles_won;
    @SerializedName("stat_battles_lost")
    public int stat_battles_lost;
    @SerializedName("stat_wars_won")
    public int stat_wars_won;
    @SerializedName("stat_tasks_done")
    public int stat_tasks_done;
    @SerializedName("stat_days_played")
    public int stat_days_played;
    @SerializedName("stat_guild_size")
    public int stat_guild_size;

    @SerializedName("market_coins_gain")
    public int market_coins_gain;
    @SerializedName("sm_coins_gain")
    public int sm_coins_gain;
    @SerializedName("sm_dags_gain")
    public int sm_dags_gain;
    @SerializedName("sm_wolves_gain")
    public int sm_wolves_gain;
    @SerializedName("sm_barrels_gain")
    public int sm_barrels_gain;
    @SerializedName("sm_runes_gain")
    public int sm_runes_gain;
    @SerializedName("sm_elixirs_gain")
    public int sm_elixirs_gain;
    @SerializedName("armor_book")
    public Boolean armor_book;
    @SerializedName("guild_rune")
    public Boolean guild_rune;
    @SerializedName("life_book")
    public Boolean life_book;
    /**
     * A PotionType enum, parceled by ordinal with -1 for null.
     */
    @SerializedName("season_potion")
    public PotionType season_potion;
    @SerializedName("chat_credits")
    public int chat_credits;
    @SerializedName("chat_channel")
    public String chat_channel;
    @SerializedName("special_spells")
    public String special_spells;

    @SerializedName("brknews")
    public String brknews;
    @SerializedName("brknews_mode")
    public String brknews_mode;
    @SerializedName("hide_vikhorn")
    public Boolean hide_vikhorn;

    /**
     * The JSON key is cur_gift. The parcel code writes this nested object with writeParcelable, so
     * null survives as null.
     */
    @SerializedName("cur_gift")
    public LastGiftReceivedPart lastGiftReceived;
    /**
     * The JSON key is cur_quest.
     */
    @SerializedName("cur_quest")
    public CurQuestPart currentQuest;

    //Bonus
    @SerializedName("warn_bonus")
    public Boolean warn_bonus;
    @SerializedName("warn_kicked")
    public Boolean warn_kicked;
    @SerializedName("cur_bonus")
    public int cur_bonus;

    /**
     * The JSON key is guild_info, and the field is parceled as a nested Parcelable.
     */
    @SerializedName("guild_info")
    public GuildInfoPart guildInfo;

    //END FIELDS

    /**
     * Applies seconds spent away to the regenerating stats, as the per-second tick would: each gains
     * one point per interval that ended, up to its maximum, and its countdown goes on from there.
     */
    public void regenerate(int seconds) {
        // All five values are updated before any countdown. Each value update reads the old
        // remaining seconds, so advancing a countdown first would count the elapsed time twice.
        inergia = regenerate(inergia, inergia_max, inergia_remaining_seconds, inergia_change_interval, seconds);
        bravery = regenerate(bravery, bravery_max, bravery_remaining_seconds, bravery_change_interval, seconds);
        // Life and armor use the transient computed maxima. If calcAndFixUserStats has not run,
        // those are 0, a non-negative value is already at or above them, and these two stats stay
        // unchanged.
        life = regenerate(life, computedLifeMax, life_remaining_seconds, life_change_interval, seconds);
        armor = regenerate(armor, computedArmorMax, armor_remaining_seconds, armor_change_interval, seconds);
        mana = regenerate(mana, mana_max, mana_remaining_seconds, mana_change_interval, seconds);
        // Countdowns advance even when the stat is already full, so the timer keeps its phase.
        // Example: remaining 30, interval 60, seconds 200 leaves 10.
        inergia_remaining_seconds = countdownAfter(inergia_remaining_seconds, inergia_change_interval, seconds);
        bravery_remaining_seconds = countdownAfter(bravery_remaining_seconds, bravery_change_interval, seconds);
        life_remaining_seconds = countdownAfter(life_remaining_seconds, life_change_interval, seconds);
        armor_remaining_seconds = countdownAfter(armor_remaining_seconds, armor_change_interval, seconds);
        mana_remaining_seconds = countdownAfter(mana_remaining_seconds, mana_change_interval, seconds);
    }

    /**
     * A regenerating stat after the given seconds away, as the per-second tick would leave it: one
     * point when its countdown reaches 0, then one per interval, up to max.
     */
    private static int regenerate(int value, int max, int remainingSeconds, int interval, int seconds) {
        // Nothing is added when the stat is already at or above max, or when the first countdown
        // has not finished. A value above max, for example after the cap dropped, is left as it is
        // rather than lowered.
        if (value >= max || seconds < remainingSeconds) {
            return value;
        }
        // One point comes when the countdown ends, then one per full interval after that. Example:
        // value 5, max 10, remaining 30, interval 60, seconds 200 gives 5 + 1 + 170/60 = 8. With
        // 1000 seconds the sum is 22, and min caps it at 10.
        return Math.min(max, value + 1 + (seconds - remainingSeconds) / Math.max(1, interval));
    }

    /** A countdown after the given seconds away: it restarts at its interval each time it reaches 0. */
    private static int countdownAfter(int remainingSeconds, int interval, int seconds) {
        // If time is short, the countdown just decreases. Otherwise it restarts from the interval
        // minus the time since the last tick. Example: remaining 30, interval 60, seconds 90 gives
        // 60 - 0 = 60, since a point landed exactly at 90. Seconds equal to remaining also yields
        // a full interval.
        return seconds < remainingSeconds ? remainingSeconds - seconds
                : Math.max(1, interval) - (seconds - remainingSeconds) % Math.max(1, interval);
    }

    /**
     * The method rebuilds the four computed fields from the base fields on every call, so repeated
     * calls do not stack bonuses. It iterates userSlots and tavernItems directly, so both lists
     * must be set before it runs. It reads item definitions through the given context.
     */
    public void calcAndFixUserStats(Context applicationContext) {
        // Index order is 0 life, 1 armor, 2 agility, 3 strength. compute and the final assignments
        // rely on the same positions.
        float[] baseValues = new float[]{life_max, armor_max, agility, strength};
        // Each slot whose contents match a worn id adds its stats once, even if it matches several
        // ids. Two slots holding the same id each add.
        for (UserSlotPart slotPart : userSlots) {
            String contents = slotPart.contents;
            // equals with a null asset id returns false, so a missing worn item never matches a
            // slot.
            if (contents.equals(weapon1_asset_id) || contents.equals(weapon2_asset_id) || contents.equals(base_asset_id) || contents.equals(helmet_asset_id) || contents.equals(shield_asset_id)) {
                baseValues[0] += slotPart.life;
                baseValues[1] += slotPart.armor;
                baseValues[2] += slotPart.agility;
                baseValues[3] += slotPart.strength;
            }
        }
        // Coefficients start at 1 and are only multiplied, so items without percentage deltas
        // leave each stat's scale at 1.
        float[] baseCoef = new float[]{1, 1, 1, 1};
        // Each of the eight worn ids is looked up separately. If the same id is stored in two
        // fields, for example both weapons, its effect is applied twice.
        computeItem(applicationContext, baseValues, baseCoef, shoes_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, pants_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, top_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, weapon1_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, weapon2_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, base_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, shield_asset_id);
        computeItem(applicationContext, baseValues, baseCoef, helmet_asset_id);
        // Flat additions and multipliers are collected separately and combined only here, so item
        // order does not matter. The cast truncates toward zero. Example: life_max 100, +20 flat,
        // coefficient 1.2 gives (int)(120 × 1.2) = 144.
        computedLifeMax = (int) (baseValues[0] * baseCoef[0]);
        computedArmorMax = (int) (baseValues[1] * baseCoef[1]);
        computedAgility = (int) (baseValues[2] * baseCoef[2]);
        computedStrength = (int) (baseValues[3] * baseCoef[3]);

        // The current life and armor may not exceed the values just computed. If the computed
        // value dropped, for example after an item change, the current value is cut down here.
        // Nothing here raises it. agility and strength are the base values read at the top of
        // this method, so they are left as they are.
        if (this.life > computedLifeMax) {
            this.life = computedLifeMax;
        }
        if (this.armor > computedArmorMax) {
            this.armor = computedArmorMax;
        }

        // Potion boosts run after the life and armor cap and touch only agility and strength. Each
        // active matching potion multiplies again, so two agility boosts compound, with truncation
        // after each.
        for (TavernItemPart tavernItem : this.tavernItems) {
            // A potion counts only while its time is above 0. At 0 or below it is ignored.
            if (tavernItem.potionType == PotionType.agility_boost && tavernItem.time > 0) {
                computedAgility = (int) (computedAgility * Constants.HL_TAVITEM_COEF_AGILITY_BOOST);
            } else if (tavernItem.potionType == PotionType.strength_boost && tavernItem.time > 0) {
                computedStrength = (int) (computedStrength * Constants.HL_TAVITEM_COEF_STRENGTH_BOOST);
            }
        }

    }

    private void computeItem(Context applicationContext, float[] baseValues, float[] baseCoef, String asset_id) {
        // TextUtils.isEmpty treats null and "" alike, so an unset worn slot adds nothing.
        if (!TextUtils.isEmpty(asset_id)) {
            // An id that ItemProvider does not resolve returns null here and adds nothing to any
            // stat.
            MarketItemVO itemVO = ItemProvider.getItemById(applicationContext, asset_id);
            if (itemVO != null) {
                // Each item delta is routed to its stat by the shared index, with the same 0 to 3
                // order as baseValues.
                compute(baseValues, baseCoef, 0, itemVO.deltaLife);
                compute(baseValues, baseCoef, 1, itemVO.deltaArmor);
                compute(baseValues, baseCoef, 2, itemVO.deltaAgility);
                compute(baseValues, baseCoef, 3, itemVO.deltaStrength);
            }
        }
    }

    // Deltas above 1000 act as a percentage multiplier, others are added as flat values
    private static void compute(float[] baseValues, float[] baseCoef, int i, int deltaLife) {
        // Example: 1020 multiplies the coefficient by 1 + 20/100 = 1.2. Exactly 1000 is added as a
        // flat +1000. Negative deltas are flat subtractions. Two percentage items multiply, so
        // 1020 and 1010 give 1.2 × 1.1 = 1.32, not 1.30.
        if (deltaLife > 1000) {
            // The cast to float keeps the fraction. Integer division would turn 1050 into a factor
            // of 1 instead of 1.5.
            baseCoef[i] *= 1 + ((float) (deltaLife - 1000)) / 100f;
        } else {
            // Flat deltas add to the running base, which is scaled by the final coefficient at the
            // end of calcAndFixUserStats.
            baseValues[i] += deltaLife;
        }
    }
}
