/*
 * Holds one enemy entry as Gson maps it from the JSON keys in the @SerializedName annotations, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share one fixed field sequence, led by pseudo. A null pseudo writes only that null string, and
 * the reader then stops, so all other fields keep their Java defaults. Enums travel as ordinals,
 * Booleans as single bytes and lists as Parcel lists. toEnemyPart copies the same data onto a new
 * EnemyPart and renames several fields on the way.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO SearchEnemiesItem
 */
public class SearchEnemiesItemPart implements Parcelable {
    @SerializedName("pseudo")
    public String pseudo;
    /**
     * Copied to EnemyPart.enemyId by toEnemyPart.
     */
    @SerializedName("num")
    public int num;
    /**
     * Boxed Booleans such as this one can be null after JSON parsing, but the Parcel form keeps
     * only 0 or 1, so a null comes back as false after a round trip.
     */
    @SerializedName("online")
    public Boolean online;
    @SerializedName("life")
    public int life;
    @SerializedName("bravery")
    public int bravery;
    @SerializedName("agility")
    public int agility;
    @SerializedName("strength")
    public int strength;
    @SerializedName("armor")
    public int armor;
    @SerializedName("level")
    public int level;
    @SerializedName("human_kind")
    public HumanKind humanKind;
    @SerializedName("is_girl")
    public Boolean is_girl;
    @SerializedName("hair")
    public int hair;
    @SerializedName("hair_color")
    public int hair_color;
    @SerializedName("skin")
    public int skin;
    @SerializedName("eyes")
    public int eyes;
    /**
     * Mapped from the JSON key class, which is a Java keyword and so can't be a field name;
     * toEnemyPart stores it as EnemyPart.character.
     */
    @SerializedName("class")
    public Characters enemyClass;
    @SerializedName("shoes_asset_id")
    public String shoes_asset_id;
    @SerializedName("pants_asset_id")
    public String pants_asset_id;
    @SerializedName("top_asset_id")
    public String top_asset_id;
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
    /**
     * A null list is parcelled as an empty one, so it returns as an empty list, never null;
     * toEnemyPart hands this same list object to EnemyPart.
     */
    @SerializedName("rare_items")
    public List<RareItem> rareItems;
    @SerializedName("xmas_hat")
    public Boolean xmas_hat;
    @SerializedName("xmas_boots")
    public Boolean xmas_boots;
    @SerializedName("show_xmas_items")
    public Boolean show_xmas_items;
    @SerializedName("pet_id")
    public String pet_id;
    @SerializedName("invisible")
    public Boolean invisible;
    @SerializedName("guild")
    public int guild;
    @SerializedName("guild_name")
    public String guild_name;
    @SerializedName("guild_level")
    public int guild_level;
    @SerializedName("can_attack")
    public Boolean can_attack;
    @SerializedName("can_kick")
    public Boolean can_kick;
    @SerializedName("stat_battles_won")
    public int stat_battles_won;
    @SerializedName("stat_battles_lost")
    public int stat_battles_lost;
    @SerializedName("stat_guild_size")
    public int stat_guild_size;
    @SerializedName("stat_wars_won")
    public int stat_wars_won;
    @SerializedName("stat_tasks_done")
    public int stat_tasks_done;
    @SerializedName("stat_days_played")
    public int stat_days_played;
    /**
     * Also parcelled as empty when null; toEnemyPart gives EnemyPart a fresh copy of this list
     * rather than the same object.
     */
    @SerializedName("achievements")
    public List<AchievementStatusPart> achievements;
    @SerializedName("atk_won")
    public Boolean atk_won;
    @SerializedName("atk_time")
    public int atk_time;
    @SerializedName("atk_armor")
    public int atk_armor;
    @SerializedName("atk_life")
    public int atk_life;
    /**
     * The only long in this class, so it travels with writeLong and readLong, and both ends must
     * keep that width.
     */
    @SerializedName("atk_money")
    public long atk_money;
    @SerializedName("atk_seen")
    public Boolean atk_seen;
    @SerializedName("spell_name")
    public String spell_name;
    @SerializedName("spell_start")
    public int spell_start;
    @SerializedName("spell_time")
    public int spell_time;
    @SerializedName("spell_seen")
    public int spell_seen;

    /**
     * Android unmarshals through this static field; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<SearchEnemiesItemPart> CREATOR = new Parcelable.Creator<SearchEnemiesItemPart>() {
        @Override
        public SearchEnemiesItemPart createFromParcel(Parcel in) {
            return new SearchEnemiesItemPart(in);
        }

        @Override
        public SearchEnemiesItemPart[] newArray(int size) {
            return new SearchEnemiesItemPart[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change in one method must be
     * made in the other, or every later field is read from the wrong position.
     */
    protected SearchEnemiesItemPart(Parcel in) {
        pseudo = in.readString();
        // A null pseudo marks an entry written with nothing after it, so reading stops here and
        // every other field stays 0 or null.
        if (pseudo != null) {
            num = in.readInt();
            online = in.readByte() != 0;
            life = in.readInt();
            bravery = in.readInt();
            // armor is read before agility and strength, matching writeToParcel rather than the
            // order of the field declarations.
            armor = in.readInt();
            agility = in.readInt();
            strength = in.readInt();
            level = in.readInt();
            // Index into Characters.values(); reordering the enum constants between write and read
            // yields a different class, and an index past the end throws
            // ArrayIndexOutOfBoundsException.
            enemyClass = Characters.values()[in.readInt()];
            int humanKindInt = in.readInt();
            // -1 is the null marker from writeToParcel: for example, a written 2 gives
            // HumanKind.values()[2], and a written -1 gives null.
            humanKind = humanKindInt == -1?null:HumanKind.values()[humanKindInt];
            is_girl = in.readByte() != 0;
            hair = in.readInt();
            hair_color = in.readInt();
            skin = in.readInt();
            eyes = in.readInt();
            shoes_asset_id = in.readString();
            pants_asset_id = in.readString();
            top_asset_id = in.readString();
            weapon1_asset_id = in.readString();
            weapon2_asset_id = in.readString();
            base_asset_id = in.readString();
            shield_asset_id = in.readString();
            helmet_asset_id = in.readString();
            // Always yields a list here, because writeToParcel writes an empty list in place of
            // null.
            rareItems = in.readArrayList(RareItem.class.getClassLoader());
            xmas_hat = in.readByte() != 0;
            xmas_boots = in.readByte() != 0;
            show_xmas_items = in.readByte() != 0;
            pet_id = in.readString();
            invisible = in.readByte() != 0;
            guild = in.readInt();
            guild_name = in.readString();
            guild_level = in.readInt();
            can_attack = in.readByte() != 0;
            can_kick = in.readByte() != 0;
            stat_battles_won = in.readInt();
            stat_battles_lost = in.readInt();
            stat_guild_size = in.readInt();
            stat_wars_won = in.readInt();
            stat_tasks_done = in.readInt();
            stat_days_played = in.readInt();
            achievements = in.readArrayList(AchievementStatusPart.class.getClassLoader());
            atk_won = in.readByte() != 0;
            atk_time = in.readInt();
            atk_armor = in.readInt();
            atk_life = in.readInt();
            atk_money = in.readLong();
            atk_seen = in.readByte() != 0;
            spell_name = in.readString();
            spell_start = in.readInt();
            spell_time = in.readInt();
            spell_seen = in.readInt();
        }
    }


    /**
     * Leaves every field at its Java default; the Parcel constructor is protected, so this is how
     * classes outside the package create an instance.
     */
    public SearchEnemiesItemPart() {

    }

    /**
     * 0 means the flattened form holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (pseudo != null) {
            dest.writeString(pseudo);
            dest.writeInt(num);
            // Null and false both write 0, so a null online reads back as false; every Boolean
            // byte below works the same way.
            dest.writeByte((byte) (online == null ? 0 : online ? 1 : 0));
            dest.writeInt(life);
            dest.writeInt(bravery);
            dest.writeInt(armor);
            dest.writeInt(agility);
            dest.writeInt(strength);
            dest.writeInt(level);
            // Calls ordinal() with no null check, so enemyClass must be set whenever pseudo is
            // non-null.
            dest.writeInt(enemyClass.ordinal());
            // Writes -1 for a null humanKind, a value no ordinal can take, so the reader can
            // restore null.
            dest.writeInt(humanKind == null?-1:humanKind.ordinal());
            dest.writeByte((byte) (is_girl == null ? 0 : is_girl ? 1 : 0));
            dest.writeInt(hair);
            dest.writeInt(hair_color);
            dest.writeInt(skin);
            dest.writeInt(eyes);
            dest.writeString(shoes_asset_id);
            dest.writeString(pants_asset_id);
            dest.writeString(top_asset_id);
            dest.writeString(weapon1_asset_id);
            dest.writeString(weapon2_asset_id);
            dest.writeString(base_asset_id);
            dest.writeString(shield_asset_id);
            dest.writeString(helmet_asset_id);
            // An empty ArrayList is written in place of null, so the reader always gets a list
            // back.
            dest.writeList(rareItems == null ? new ArrayList<RareItem>() : rareItems);
            dest.writeByte((byte) (xmas_hat == null ? 0 : xmas_hat ? 1 : 0));
            dest.writeByte((byte) (xmas_boots == null ? 0 : xmas_boots ? 1 : 0));
            dest.writeByte((byte) (show_xmas_items == null ? 0 : show_xmas_items ? 1 : 0));
            dest.writeString(pet_id);
            dest.writeByte((byte) (invisible == null ? 0 : invisible ? 1 : 0));
            dest.writeInt(guild);
            dest.writeString(guild_name);
            dest.writeInt(guild_level);
            dest.writeByte((byte) (can_attack == null ? 0 : can_attack ? 1 : 0));
            dest.writeByte((byte) (can_kick == null ? 0 : can_kick ? 1 : 0));
            dest.writeInt(stat_battles_won);
            dest.writeInt(stat_battles_lost);
            dest.writeInt(stat_guild_size);
            dest.writeInt(stat_wars_won);
            dest.writeInt(stat_tasks_done);
            dest.writeInt(stat_days_played);
            dest.writeList(achievements == null?new ArrayList<AchievementStatusPart>():achievements);
            dest.writeByte((byte) (atk_won == null ? 0 : atk_won ? 1 : 0));
            dest.writeInt(atk_time);
            dest.writeInt(atk_armor);
            dest.writeInt(atk_life);
            dest.writeLong(atk_money);
            dest.writeByte((byte) (atk_seen == null ? 0 : atk_seen ? 1 : 0));
            dest.writeString(spell_name);
            dest.writeInt(spell_start);
            dest.writeInt(spell_time);
            dest.writeInt(spell_seen);
        } else dest.writeString(pseudo);
    }

    /**
     * Builds a new EnemyPart field by field: num becomes enemyId, enemyClass becomes character,
     * is_girl becomes isGirl, hair_color becomes hairColor and shoes_asset_id becomes
     * shoesAssetId, while the other names stay unchanged.
     */
    public EnemyPart toEnemyPart() {
        EnemyPart enemyPart = new EnemyPart();
        enemyPart.pseudo = this.pseudo;
        enemyPart.enemyId = this.num;
        enemyPart.online = this.online;
        enemyPart.life = this.life;
        enemyPart.bravery = this.bravery;
        enemyPart.armor = this.armor;
        enemyPart.agility = this.agility;
        enemyPart.strength = this.strength;
        enemyPart.level = this.level;
        enemyPart.character = this.enemyClass;
        enemyPart.humanKind = this.humanKind;
        enemyPart.isGirl = this.is_girl;
        enemyPart.hair = this.hair;
        enemyPart.hairColor = this.hair_color;
        enemyPart.skin = this.skin;
        enemyPart.eyes = this.eyes;
        enemyPart.shoesAssetId = this.shoes_asset_id;
        enemyPart.pants_asset_id = this.pants_asset_id;
        enemyPart.top_asset_id = this.top_asset_id;
        enemyPart.weapon1_asset_id = this.weapon1_asset_id;
        enemyPart.weapon2_asset_id = this.weapon2_asset_id;
        enemyPart.base_asset_id = this.base_asset_id;
        enemyPart.shield_asset_id = this.shield_asset_id;
        enemyPart.helmet_asset_id = this.helmet_asset_id;
        enemyPart.xmas_hat = this.xmas_hat;
        enemyPart.xmas_boots = this.xmas_boots;
        enemyPart.show_xmas_items = this.show_xmas_items;
        enemyPart.pet_id = this.pet_id;
        enemyPart.invisible = this.invisible;
        enemyPart.guild = this.guild;
        enemyPart.guild_name = this.guild_name;
        enemyPart.guild_level = this.guild_level;
        enemyPart.can_attack = this.can_attack;
        enemyPart.can_kick = this.can_kick;
        enemyPart.stat_battles_won = this.stat_battles_won;
        enemyPart.stat_battles_lost = this.stat_battles_lost;
        enemyPart.stat_guild_size = this.stat_guild_size;
        enemyPart.stat_wars_won = this.stat_wars_won;
        enemyPart.stat_tasks_done = this.stat_tasks_done;
        enemyPart.stat_days_played = this.stat_days_played;
        // Achievements get their own ArrayList, empty for null, so adding to or removing from one
        // object's list leaves the other's alone; the entries themselves are shared.
        enemyPart.achievements = this.achievements == null ? new ArrayList<AchievementStatusPart>() : new ArrayList<>(this.achievements);
        enemyPart.atk_won = this.atk_won;
        enemyPart.atk_time = this.atk_time;
        enemyPart.atk_armor = this.atk_armor;
        enemyPart.atk_life = this.atk_life;
        enemyPart.atk_money = this.atk_money;
        enemyPart.atk_seen = this.atk_seen;
        // Unlike achievements, rareItems is assigned by reference, so both objects hold the same
        // list, and a null stays null.
        enemyPart.rareItems = this.rareItems;
        enemyPart.spell_name = this.spell_name;
        enemyPart.spell_start = this.spell_start;
        enemyPart.spell_time = this.spell_time;
        enemyPart.spell_seen = this.spell_seen;


        return enemyPart;
    }
}
