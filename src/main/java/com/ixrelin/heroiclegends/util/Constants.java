/*
 * Holds the fixed strings and numbers that the rest of the app refers to by name. These include
 * server script names, each followed by the parameter keys sent with it, plus preference keys,
 * refresh and intent keys, numeric response codes, a few game tuning factors and a small
 * network-type enum. Every field is public and static, and all of them are final except BASE_URL,
 * the only field whose value can change at run time. Nothing here runs logic, so the class can be
 * read in any order without setup.
 */
package com.ixrelin.heroiclegends.util;

/**
 * Every member is static, so callers use the class name directly. No constructor is declared, so
 * Java supplies a public no-argument one, but an instance would carry no state of its own.
 */
public class Constants {

    /**
     * Application Version
     */
    public static final String APP_VERSION = "1.8.9903";

    /**
     * Debug mode
     */
    public static final boolean debug = false;

    /**
     * Gcm Registration ID
     */
    public static final String GCM_REGISTRATION_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Device Type
     */
    public static final String DEVICE_TYPE = "android";

    /**
     * Master URL
     */
    public static String BASE_URL;
    /**
     * These two pieces bracket a host name: LOGIN_URL below has exactly the shape HTTP + host +
     * MMO, ending in a slash so a script name can be appended directly.
     */
    public static final String HTTP = "http://";
    public static final String MMO = "/mmo/";

    /**
     * Fixed page size for slot lists. If slots are paged by this count, 20 slots need 3 pages (20
     * / 8 rounded up), and zero-based slot 17 falls on page 2 because integer division 17 / 8
     * gives 2.
     */
    public static final int NUM_SLOTS_PER_PAGE = 8;

    public static final long CHAT_PREVIEW_DURATION = 2000;

    public static final String PREF_HOLD = "";
    /**
     * Fraction of about one third. For example, 300 × 0.33f gives 99. The float 0.33f is stored
     * marginally above 0.33, so truncating that product to an int still yields 99 rather than 98.
     */
    public static final float ITEM_SELL_RATE = 0.33f;

    /**
     * A multiplier of 1.2 raises a value by a fifth, so 50 becomes 60. The strength and agility
     * factors are separate constants that happen to be equal, so either can be tuned without
     * touching the other.
     */
    public static final float HL_TAVITEM_COEF_STRENGTH_BOOST = 1.2f;
    public static final float HL_TAVITEM_COEF_AGILITY_BOOST = 1.2f;

    /**
     * The different intent used for the messaging system
     */
    public static final String CHAT_INTENT = "com.heroiclegends.ixrelin.chatreceive";

    /* URLS */
    public static final String HELP_URL = "http://mmo1.game.example/guide/";
    /**
     * Both URLs are hard-coded with the http scheme. Script names such as LOGIN_REQUEST have no
     * leading slash, so appending one to LOGIN_URL gives a path like ".../mmo/login.php" with
     * exactly one separator.
     */
    public static final String LOGIN_URL = "http://mmo1.game.example/mmo/";

    /* INTENT ACTIONS & EXTRAS */
    public static final String EXTRA_SEARCH_TYPE = "extra_search_type";

    /* COMMON */
    public static final String PREF_PROMO = "PREF_PROMO";
    /**
     * In this group each key's string value equals its constant name. Code that stores or looks up
     * entries goes by the string, so renaming the constant is harmless but changing the value
     * would stop old entries from being found.
     */
    public static final String PREF_WAR = "PREF_WAR";
    public static final String PREF_BRAVERY = "PREF_BRAVERY";
    public static final String PREF_INERGIA = "PREF_INERGIA";
    public static final String PREF_GIFT = "PREF_GIFT";
    public static final String PREF_MESSAGE = "PREF_MESSAGE";
    public static final String PREF_SOUNDNOTIF = "PREF_SOUNDNOTIF";

    /**
     * Zero marks success, and the failure and outcome codes elsewhere in this class are all
     * non-zero, so a single equality test against this value separates success from everything
     * else.
     */
    public static final int RESPONSE_CODE_OK = 0;

    /**
     * Lies far outside every other code defined here (which span -126 to 114), so it cannot be
     * mistaken for a real server answer. That makes it usable as the value when no code could be
     * read.
     */
    public static final int RESPONSE_CODE_UNKNOWN = -9999;

    /* Shared request parameters */
    public static final String PARAM_ANDROID = "and";
    /**
     * These keys are short and generic ("id", "key", "ver"). Unlike the request-specific keys
     * below, they are not tied to one script, so the same key may appear with every request.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_LG = "lg";
    public static final String PARAM_NET = "net";
    public static final String PARAM_VER = "ver";

    /**
     * From here on, each *_REQUEST constant names a server script. The constants that follow it
     * name the parameter keys for that script, and the string value, not the constant name, is
     * what is sent.
     */
    public static final String LOGIN_REQUEST = "login.php";
    public static final String LOGIN_PARAM_APP_VERSION = "app_version";
    public static final String LOGIN_PARAM_DEVICE_TYPE = "device_type";
    public static final String LOGIN_PARAM_OS_VERSION = "os_version";
    public static final String LOGIN_PARAM_MAT_ID = "mat_id";

    /**
     * PREFS is a store name, while the PREF_* constants nearby are keys inside a store. Changing
     * either value makes data saved under the old string unreachable to code using the new one.
     */
    public static final String PREFS = "prefs";
    public static final String PREF_BATTLE_VERSION = "pref_battle_version";
    public static final String PREF_FAB_VERSION = "pref_fab_version";

    public static final String REFRESH_CHAT = "refresh_chat";

    public static final String BATTLE_FILE = "battle";
    public static final String FAB_FILE = "fab";

    public static final String BUY_MARKET_ITEM_REQUEST = "buy_market_item.php";
    public static final String BUY_MARKET_ITEM_PARAM_TYPE = "type";

    public static final String DID_TUTO_REQUEST = "did_tuto.php";
    public static final String DID_KICKED_WARNING_REQUEST = "did_kicked_warning.php";

    /**
     * These refresh keys are matched by exact string between the code that signals a refresh and
     * the code that reacts. Both sides must use the same constant, not a retyped literal.
     */
    public static final String REFRESH_TOPBAR = "refresh_topbar";
    public static final String REFRESH_PET_TIMER = "refresh_pet_timer";
    public static final String REFRESH_LIFE_ARMOR = "refresh_life_armor";
    /**
     * The values in this block do not follow one pattern: some start with "TOPBAR_", others with
     * "REFRESH_TOPBAR_", and a few are lower case. Matching goes by value, so a value cannot be
     * "tidied" without updating every reader and writer.
     */
    public static final String REFRESH_TOPBAR_CURRENTLEVEL = "TOPBAR_CURRENTLEVEL";
    public static final String REFRESH_TOPBAR_LEVELPROGRESS = "TOPBAR_LEVELPROGRESS";
    public static final String REFRESH_TOPBAR_LEVELCOUNT = "TOPBAR_LEVELCOUNT";
    public static final String REFRESH_TOPBAR_BRAVERYTITLE = "TOPBAR_BRAVERYTITLE";
    public static final String REFRESH_TOPBAR_BRAVERY = "TOPBAR_BRAVERY";
    public static final String REFRESH_TOPBAR_INERGIATITLE = "REFRESH_TOPBAR_INERGIATITLE";
    public static final String REFRESH_TOPBAR_INERGIA = "REFRESH_TOPBAR_INERGIA";
    public static final String REFRESH_INERGIA = "refresh_inergia";
    public static final String REFRESH_TOPBAR_MONEY = "TOPBAR_MONEY";
    public static final String REFRESH_TOPBAR_ELIXIRS = "TOPBAR_ELIXIRS";
    public static final String REFRESH_TAVERN_POTION_TIME = "REFRESH_TAVERN_POTION_TIME";

    public static final String AMAZON_PENDING_PURCHASES = "AMAZON_PENDING_PURCHASES";
    /**
     * Used as a delimiter between entries held together under the pending-purchases key. Any entry
     * containing this exact sequence would be split at the wrong place, so values joined with it
     * must never contain it.
     */
    public static final String AMAZON_PENDING_PURCHASES_SEPARATOR = "--tzhjds--";

    /**
     * Registration and app-version keys live side by side. Code that stores a registration id
     * alongside the version it was obtained under can compare the stored version with APP_VERSION
     * to tell when the id was saved by an older build.
     */
    public static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
    public static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";

    public static final String IAP_BUY_DONE = "iap_buy_done";

    public static final String PREF_APP_RUN = "pref_app_run";
    public static final String PREF_APP_INSTALLED = "pref_app_installed";
    public static final String PREF_MUSIC = "pref_music";
    public static final String PREF_SOUND = "pref_sound";

    public static final String PREFS_SHOWATTACKLONGPRESSTOOLTIP = "showattacklongpresstooltip";
    public static final String PREFS_SHOWATTACKLONGPRESSTOOLTIP_CURRENTCOUNT = "prefs_showattacklongpresstooltip_currentcount";

    public static final String INTENT_RESUME_GUILD = "INTENT_RESUME_GUILD";

    public static final String PREFS_LAST_SLOT_ITEM = "pref_slotitem";
    public static final String CHOOSE_SPELL_SPECIAL_ITEMS = "special_items";

    public static final String EXTRA_CHANGE_PERSO = "EXTRA_CHANGE_PERSO";

    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_NAME = "contact_name";

    public static final String NEW_JOB = "newjob";
    public static final String CHANGE_JOB_REQUEST = "change_job.php";
    public static final String CHANGE_JOB_PARAM_JOB = "job";
    public static final String CHANGE_JOB_UNLOCK = "change_job_unlock";
    public static final String CHANGE_JOB_LEVEL = "change_job_level";
    public static final String ACHIEVEMENTS = "achievements";

    public static final String GETUSERSTATUS_REQUEST = "get_user_status.php";
    public static final String GETUSERSTATUS_PARAM_DENSITY = "density";
    /**
     * Each CREATE_USER_PARAM_* value is the key the creation script receives for one character
     * choice. "os_version" is the same string as LOGIN_PARAM_OS_VERSION, which is allowed because
     * keys only need to be unique within one request.
     */
    public static final String CREATE_USER_REQUEST = "create_user.php";
    public static final String CREATE_USER_PARAM_PSEUDO = "pseudo";
    public static final String CREATE_USER_PARAM_GIRL = "girl";
    public static final String CREATE_USER_PARAM_CLASS = "class";
    public static final String CREATE_USER_PARAM_HAIR = "hair";
    public static final String CREATE_USER_PARAM_HAIRCOLOR = "haircolor";
    public static final String CREATE_USER_PARAM_SKIN = "skin";
    public static final String CREATE_USER_PARAM_EYES = "eyes";
    public static final String CREATE_USER_PARAM_HUMAN_KIND = "human_kind";
    public static final String CREATE_USER_PARAM_OS_VERSION = "os_version";

    /**
     * These keys repeat the character-creation keys with identical values but leave out "pseudo"
     * and "os_version". Code that reuses one builder for both scripts therefore needs to skip
     * those two fields when changing a user.
     */
    public static final String CHANGE_USER_REQUEST = "change_user.php";
    public static final String CHANGE_USER_PARAM_GIRL = "girl";
    public static final String CHANGE_USER_PARAM_CLASS = "class";
    public static final String CHANGE_USER_PARAM_HAIR = "hair";
    public static final String CHANGE_USER_PARAM_HAIRCOLOR = "haircolor";
    public static final String CHANGE_USER_PARAM_SKIN = "skin";
    public static final String CHANGE_USER_PARAM_EYES = "eyes";
    public static final String CHANGE_USER_PARAM_HUMAN_KIND = "human_kind";

    public static final String ENGAGE_QUEST_REQUEST = "engage_quest.php";
    public static final String ENGAGE_QUEST_PARAM_LEVEL = "level";
    public static final String ENGAGE_QUEST_PARAM_LOC = "loc";

    public static final String GIFT_RETRIEVED_REQUEST = "gift_retrieved.php";
    public static final String GIFT_RETRIEVED_PARAM_GIFT_ID = "gift_id";

    public static final String CHANGE_SKILL_REQUEST = "change_skills.php";
    public static final String CHANGE_SKILL_PARAM_STRENGTH = "strength";
    public static final String CHANGE_SKILL_PARAM_AGILITY = "agility";
    public static final String CHANGE_SKILL_PARAM_ARMOR = "armor";
    public static final String CHANGE_SKILL_PARAM_BRAVERY = "bravery";
    public static final String CHANGE_SKILL_PARAM_INERGIA = "inergia";

    public static final String GET_ATTACK_NEWS_REQUEST = "get_attack_news.php";
    public static final String GET_SPELL_NEWS_REQUEST = "get_spell_news.php";

    /**
     * The buy, sell and use asset scripts all take the same "asset_id" key, yet each has its own
     * constant. One can be changed for its script without affecting the other two.
     */
    public static final String BUY_ASSET_REQUEST = "buy_asset.php";
    public static final String BUY_ASSET_PARAM_ID = "asset_id";
    public static final String SELL_ASSET_REQUEST = "sell_asset.php";
    public static final String SELL_ASSET_PARAM_ID = "asset_id";
    public static final String USE_ASSET_REQUEST = "use_asset.php";
    public static final String USE_ASSET_PARAM_ID = "asset_id";

    public static final String BUY_SPELL_REQUEST = "buy_spell.php";
    public static final String BUY_SPELL_PARAM_SPELL_ID = "spell_id";

    public static final String DO_SPELL_REQUEST = "do_spell.php";
    public static final String DO_SPELL_PARAM_TARGET_ID = "target_id";
    public static final String DO_SPELL_PARAM_SPELL_ID = "spell_id";

    public static final String BUY_TAVERN_ITEM_REQUEST = "buy_tavern_item.php";
    public static final String BUY_TAVERN_ITEM_PARAM_TYPE = "type";

    public static final String USE_TAVERN_ITEM_REQUEST = "use_tavern_item.php";
    public static final String USE_TAVERN_ITEM_PARAM_TYPE = "type";

    public static final String GIFT_ITEM_REQUEST = "gift_item.php";
    public static final String GIFT_ITEM_PARAM_PLAYER_ID = "player_id";
    public static final String GIFT_ITEM_PARAM_GIFT_ID = "gift_id";

    public static final String KICK_MEMBER_REQUEST = "kick_member.php";
    public static final String KICK_MEMBER_MEMBER_ID = "member_id";
    public static final String GIVE_GUILD_MASTER_REQUEST = "give_guild_master.php";
    public static final String GIVE_GUILD_MASTER_PARAM_USER_ID = "user_id";

    /**
     * The constant is named USERID but its value is "attack_id". The server sees only the value,
     * so the value must stay in step with the script regardless of the name.
     */
    public static final String DO_ATTACK_REQUEST = "do_attack.php";
    public static final String DO_ATTACK_PARAM_USERID = "attack_id";
    public static final String DO_ATTACK_PARAM_ACT = "act";

    public static final String BATTLE_ATTACK_REQUEST = "battle_attack.php";
    public static final String BATTLE_ATTACK_PARAM_TYPE = "type";
    public static final String BATTLE_ATTACK_PARAM_BATTLEID = "battle_id";
    public static final String BATTLE_ATTACK_PARAM_LASTLOGID = "last_log_id";

    public static final String CRAFT_WEAPONS_REQUEST = "craft_weapon.php";
    public static final String CRAFT_WEAPONS_PARAM_ITEM = "item";
    public static final String CRAFT_WEAPONS_PARAM_BOOST = "boost";
    public static final String CRAFT_WEAPONS_PARAM_TYPE = "type";

    public static final String DO_SLOT_MACHINE_REQUEST = "do_slots_machine.php";
    public static final String DO_SLOT_MACHINE_PARAM_ITEM = "item";

    public static final String ACHIEVEMENT_REWARD_WARNED_REQUEST = "achievement_reward_warned.php";
    public static final String ACHIEVEMENT_REWARD_WARNED_PARAM_ACH_TYPE = "ach_type";

    public static final String DIDTASKMASTERED_WARNING_REQUEST = "did_task_mastered_warning.php";
    public static final String DIDTASKMASTERED_WARNING_PARAM_TASK_ID = "task_id";

    /**
     * Win and loss are positive codes, while refusals (no life, missing life, invisible,
     * incompatible) are negative. A check like code < 0 can group the refusals, with
     * RESPONSE_CODE_OK and RESPONSE_CODE_UNKNOWN handled before it.
     */
    public static final int DO_ATTACK_RESPONSE_LOST = 103;
    public static final int DO_ATTACK_RESPONSE_WON = 102;
    public static final int DO_ATTACK_RESPONSE_NO_MORE_LIFE = -111;
    public static final int DO_ATTACK_RESPONSE_MISSING_LIFE = -112;
    public static final int DO_ATTACK_RESPONSE_INVISIBLE = -118;
    public static final int DO_ATTACK_RESPONSE_INCOMPATIBLE = -126;

    /**
     * Shares the negative range with the attack refusals but comes from a different script. It
     * should only be compared against answers to BUY_TAVERN_ITEM_REQUEST.
     */
    public static final int BUY_TAVERN_ITEM_RESPONSE_NOT_ENOUGH_MONEY = -106;

    public static final String SHOW_XMAS_ITEMS_REQUEST = "show_xmas_items.php";
    public static final String SHOW_XMAS_ITEMS_PARAM_ON = "on";

    /**
     * The purchase keys here send a signature and receipt pair. The Amazon variant below uses a
     * purchase token and store user id instead, and both variants share the "from_top" and "fail"
     * keys.
     */
    public static final String BUY_MARKET_IAP_REQUEST = "buy_market_iap_gplay.php";
    public static final String BUY_MARKET_IAP_PARAM_SIGNATURE = "signature";
    public static final String BUY_MARKET_IAP_PARAM_RECEIPT = "receipt";
    public static final String BUY_MARKET_IAP_PARAM_FROM_TOP = "from_top";
    public static final String BUY_MARKET_IAP_PARAM_DEBUG_FAIL = "fail";
    
    public static final String BUY_MARKET_IAP_AMAZON_REQUEST = "buy_market_iap_amazon.php";
    public static final String BUY_MARKET_IAP_AMAZON_PARAM_PURCHASE_TOKEN = "purchase_token";
    public static final String BUY_MARKET_IAP_AMAZON_PARAM_USER_ID = "amazon_user_id";
    public static final String BUY_MARKET_IAP_AMAZON_PARAM_FROM_TOP = "from_top";
    public static final String BUY_MARKET_IAP_AMAZON_PARAM_DEBUG_FAIL = "fail";
    public static final String BUY_MARKET_IAP_AMAZON_PARAM_IAP = "iap";
    /**
     * The value 114 is also CHECK_NEW_MB_MESSAGE_RESPONSE_NONEW. The same number means different
     * things per script, so each code must be tested only against the response of its own request.
     */
    public static final int BUY_MARKET_IAP_DUPLICATE = 114;

    public static final String CHECK_NEW_MB_MESSAGE_REQUEST = "check_new_mb_messages.php";
    public static final String CHECK_NEW_MB_MESSAGE_CUR_MAX_ID = "cur_max_id";
    public static final String CHECK_NEW_MB_MESSAGE_PARAM_USER_ID = "user_id";
    /**
     * Shares the value 114 with BUY_MARKET_IAP_DUPLICATE. A switch that mixed both constants in
     * one statement would not compile, because case labels must be distinct.
     */
    public static final int CHECK_NEW_MB_MESSAGE_RESPONSE_NONEW = 114;

    public static final String CREATE_GUILD_REQUEST = "create_guild.php";
    public static final String CREATE_GUILD_PARAM_NAME = "name";
    public static final String CREATE_GUILD_PARAM_HEADLINE = "headline";

    public static final String SEARCH_GUILDS_REQUEST = "search_guilds.php";
    public static final String SEARCH_GUILDS_PARAM_SEARCH = "search";
    /**
     * "pg" is the page key shared by the guild search, enemy search, message list and message
     * delete scripts, so paging for all of them goes through the same parameter name.
     */
    public static final String SEARCH_GUILDS_PARAM_PG = "pg";

    public static final String SEARCH_ENEMIES_REQUEST = "search_enemies.php";
    public static final String SEARCH_ENEMIES_PARAM_SEARCH = "search";
    public static final String SEARCH_ENEMIES_PARAM_TYPE = "type";
    public static final String SEARCH_ENEMIES_PARAM_PG = "pg";

    public static final String JOIN_GUILD_REQUEST = "join_guild.php";
    public static final String JOIN_GUILD_PARAM_GUILD_ID = "guild_id";

    public static final String DECLARE_WAR_REQUEST = "declare_war.php";
    public static final String DECLARE_WAR_PARAM_GUILD_ID = "guild_id";
    public static final String DECLARE_WAR_PARAM_TYPE = "type";
    public static final String DECLARE_WAR_PARAM_MERCENARIES = "mercenaries";
    public static final String DECLARE_WAR_PARAM_INVISIBILITY = "invisibility";

    public static final String QUIT_GUILD_REQUEST = "quit_guild.php";

    public static final String GET_WAR_REPORT_REQUEST = "get_new_war_report.php";
    public static final String GET_WAR_REPORT_PARAM_WAR_ID = "id_war";


    public static final String GET_MEMBERS_REQUEST = "get_members.php";
    public static final String GET_MEMBERS_PARAM_GUILD_ID = "guild_id";

    public static final String GET_LEADERBOARD_ENTRIES_REQUEST = "get_leaderboard_entries.php";
    public static final String GET_LEADERBOARD_ENTRIES_PARAM_TYPE = "type";
    public static final String GET_LEADERBOARD_ENTRIES_PARAM_TARGET = "target";

    public static final String GET_GUILD_EVENTS_REQUEST = "get_guild_events.php";
    public static final String GET_GUILD_EVENTS_PARAM_FILTER = "filter";

    public static final String GUILD_EVENT_READ_REQUEST = "guild_event_read.php";
    /**
     * Guild event reads carry both a purge key and an event id key, so a single call can target
     * one event or act on the purge key instead.
     */
    public static final String GUILD_EVENT_READ_PARAM_PURGE = "purge";
    public static final String GUILD_EVENT_READ_PARAM_EVENT_ID = "event_id";

    public static final String GET_USER_RIGHTS_REQUEST = "get_user_rights.php";
    public static final String GET_USER_RIGHTS_PARAM_USER_ID = "user_id";

    /**
     * Each right is sent as its own key next to the user id. Adding a new right means adding a key
     * here and sending it with the others, since the script receives one key per right.
     */
    public static final String SET_USER_RIGHTS_REQUEST = "set_user_rights.php";
    public static final String SET_USER_RIGHTS_PARAM_USER_ID = "user_id";
    public static final String SET_USER_RIGHTS_PARAM_MANAGE_RIGHTS = "manage_rights";
    public static final String SET_USER_RIGHTS_PARAM_ENGAGE_QUESTS = "engage_quests";
    public static final String SET_USER_RIGHTS_PARAM_ENGAGE_WARS = "engage_wars";
    public static final String SET_USER_RIGHTS_PARAM_KICK_MEMBERS = "kick_members";
    public static final String SET_USER_RIGHTS_PARAM_ACCEPT_MEMBERS = "accept_members";
    public static final String SET_USER_RIGHTS_PARAM_ACCEPT_WARS = "accept_wars";

    /**
     * The push token is posted to its own script, separate from login, so it can be re-sent
     * whenever a new token is obtained without logging in again.
     */
    public static final String SET_PUSH_TOKEN_ANDROID_REQUEST = "set_push_token_android.php";
    public static final String SET_PUSH_TOKEN_ANDROID_PARAM_TOKEN = "token";

    public static final String DECLINE_WAR_REQUEST = "decline_war.php";
    public static final String DECLINE_WAR_PARAM_EVENT_ID = "event_id";

    public static final String ACCEPT_WAR_REQUEST = "accept_war.php";
    public static final String ACCEPT_WAR_PARAM_EVENT_ID = "event_id";

    public static final String DECLINE_MEMBER_REQUEST = "decline_member.php";
    public static final String DECLINE_MEMBER_PARAM_EVENT_ID = "event_id";

    public static final String ACCEPT_MEMBER_REQUEST = "accept_member.php";
    public static final String ACCEPT_MEMBER_PARAM_EVENT_ID = "event_id";

    public static final String GET_WAR_STATUS_REQUEST = "get_war_status.php";
    public static final String GET_WAR_STATUS_PARAM_ID = "id_war";

    public static final String GET_QUEST_STATUS_REQUEST = "get_quest_status.php";

    public static final String GET_QUESTS_REQUEST = "get_quests.php";
    public static final String GET_QUESTS_PARAM_LEVEL = "level";
    public static final String GET_QUESTS_PARAM_LOC = "loc";

    /**
     * All seven notification switches are keys of one request, so the script receives every switch
     * in a single call rather than one call per switch.
     */
    public static final String SET_NOTIFS_REQUEST = "set_notifs.php";
    public static final String SET_NOTIFS_PARAM_NOTIF_WARS = "notif_wars";
    public static final String SET_NOTIFS_PARAM_NOTIF_BRAVERY = "notif_bravery";
    public static final String SET_NOTIFS_PARAM_NOTIF_INERGIA = "notif_inergia";
    public static final String SET_NOTIFS_PARAM_NOTIF_GIFTS = "notif_gifts";
    public static final String SET_NOTIFS_PARAM_NOTIF_MESSAGES = "notif_messages";
    public static final String SET_NOTIFS_PARAM_NOTIF_GUILD_EVENTS = "notif_guild_events";
    public static final String SET_NOTIFS_PARAM_SOUND_NOTIF = "sound_notif";

    /**
     * Performing a task sends a money key alongside the task id.
     */
    public static final String DOTASK_REQUEST = "do_task.php";
    public static final String DOTASK_PARAM_TASKID = "task_id";
    public static final String DOTASK_PARAM_MONEY = "money";

    public static final String GET_QUEST_REPORT_REQUEST = "get_quest_report.php";
    public static final String GET_QUEST_REPORT_PARAM_ID_QUEST = "id_quest";

    public static final String SUMMON_MONSTER_REQUEST = "summon_monster.php";
    public static final String SUMMON_MONSTER_PARAM_ISGUILD = "is_guild";
    public static final String SUMMON_MONSTER_PARAM_ISPUBLIC = "is_public";
    public static final String SUMMON_MONSTER_PARAM_BATTLENAME = "battle_name";

    public static final String GET_BATTLES_REQUEST = "get_battles.php";
    public static final String GET_BATTLES_PARAM_VERSION = "version";

    /**
     * Battle scripts use "battle_id" throughout. The log and attack scripts also take
     * "last_log_id", which lets a caller ask only for entries after the newest one it already
     * holds.
     */
    public static final String JOIN_BATTLE_REQUEST = "join_battle.php";
    public static final String JOIN_BATTLE_PARAM_BATTLEID = "battle_id";

    public static final String BATTLE_INVITE_REQUEST = "invite_to_battle.php";
    public static final String BATTLE_INVITE_PARAM_USERID = "user_id";
    public static final String BATTLE_INVITE_PARAM_BATTLEID = "battle_id";

    public static final String GET_BATTLE_LEADERBOARD_REQUEST = "get_battle_leaderboard.php";
    public static final String GET_BATTLE_LEADERBOARD_PARAM_BATTLEID = "battle_id";

    public static final String GET_ACTIVE_BATTLES_REQUEST = "get_active_battles.php";

    public static final String GET_BATTLE_INVITES_REQUEST = "get_battle_invites.php";
    public static final String GET_BATTLE_INVITES_PARAM_BATTLEID = "battle_id";

    public static final String GET_BATTLE_LOGS_REQUEST = "get_battle_logs.php";
    public static final String GET_BATTLE_LOGS_PARAM_BATTLEID = "battle_id";
    /**
     * Same string as BATTLE_ATTACK_PARAM_LASTLOGID, so both scripts read the last seen log id
     * under the same key.
     */
    public static final String GET_BATTLE_LOGS_PARAM_LAST_LOGID = "last_log_id";

    public static final String GET_GIFTS_LIST_REQUEST = "get_gifts_list.php";

    public static final String GET_FABNETWORK_REQUEST = "get_fabnetwork.php";
    public static final String GET_FABNETWORK_PARAM_VERSION = "version";

    public static final String GET_MB_CONTACTS_REQUEST = "get_mb_contacts.php";

    public static final String SEND_MB_MESSAGE_REQUEST = "send_mb_message.php";
    public static final String SEND_MB_MESSAGE_PARAM_USERID = "user_id";
    public static final String SEND_MB_MESSAGE_PARAM_REPLY = "reply";
    public static final String SEND_MB_MESSAGE_PARAM_MSG = "msg";

    public static final String GET_MB_MESSAGES_REQUEST = "get_mb_messages.php";
    public static final String GET_MB_MESSAGES_PARAM_USERID = "user_id";
    public static final String GET_MB_MESSAGES_PARAM_PAGE = "pg";

    public static final String BLOCK_MB_CONTACT_REQUEST = "block_mb_contact.php";
    public static final String BLOCK_MB_CONTACT_PARAM_USERID = "user_id";

    public static final String UNBLOCK_MB_CONTACT_REQUEST = "unblock_mb_contact.php";
    public static final String UNBLOCK_MB_CONTACT_PARAM_USERID = "user_id";

    public static final String DELETE_MB_CONTACT_REQUEST = "delete_mb_contact.php";
    public static final String DELETE_MB_CONTACT_PARAM_USERID = "user_id";

    public static final String DELETE_MB_MESSAGE_REQUEST = "delete_mb_message.php";
    /**
     * Deleting a message also sends the page key, alongside the message id.
     */
    public static final String DELETE_MB_MESSAGE_PARAM_PG = "pg";
    public static final String DELETE_MB_MESSAGE_PARAM_MSG_ID = "msg_id";
    
    public static final String JOIN_TOURNAMENT_REQUEST = "join_tournament.php";
    public static final String JOIN_TOURNAMENT_PARAM_TOURN_ID = "tourn_id";

    public static final String GET_TOURNAMENTS_REQUEST = "get_tournaments.php";
	
	/**
	 * Joining, leaving and reading a tournament's team or war report all key the tournament as
	 * "tourn_id".
	 */
	public static final String LEAVE_TOURNAMENT_REQUEST = "leave_tournament.php";
	public static final String LEAVE_TOURNAMENT_PARAM_TOURN_ID = "tourn_id";
	
	public static final String RESTORE_ACCOUNT_REQUEST = "restore_account.php";
	public static final String RESTORE_ACCOUNT_PARAM_USER_ID = "user_id";
	
	public static final String SAVE_RESTORE_PASSWORD_REQUEST = "save_restore_password.php";
	public static final String SAVE_RESTORE_PASSWORD_PARAM_PWD = "pwd";
	
	public static final String GET_TEAM_MEMBERS_REQUEST = "get_team_members.php";
	public static final String GET_TEAM_MEMBERS_PARAM_TOURN_ID = "tourn_id";
	public static final String GET_TEAM_MEMBERS_PARAM_TEAM_ID = "team_id";

	public static final String GET_TOURN_WAR_REPORT_REQUEST = "get_tourn_war_report.php";
	public static final String GET_TOURN_WAR_REPORT_PARAM_TOURN_ID = "tourn_id";
	/**
	 * A tournament war report is addressed by three keys together: tournament, round number and
	 * line number.
	 */
	public static final String GET_TOURN_WAR_REPORT_PARAM_ROUND_NUM = "round_num";
	public static final String GET_TOURN_WAR_REPORT_PARAM_LINE_NUM = "line_num";
	
	public static final String RESET_ACCOUNT_REQUEST = "reset_account.php";
	
	/**
	 * name() on these constants returns the identifiers exactly as written ("telco", "wifi",
	 * "unkn"), and ordinal() follows declaration order: telco is 0, wifi is 1, unkn is 2. Renaming
	 * or reordering them changes any value derived that way.
	 */
	public enum Net {
		telco,
		wifi,
		unkn
	}
}
