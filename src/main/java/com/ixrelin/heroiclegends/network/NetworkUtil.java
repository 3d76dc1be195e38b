/*
 * Client for a game's HTTP API, plus the on-disk caching of battle and fab data. Most public
 * methods follow one pattern. They start a new Thread, build a GET URL from their arguments, and
 * send it through executeRequest, which adds the device id, platform, version, network type,
 * language and, by default, a derived key. Gson then parses the body into a response class, and
 * the object, or null on failure, goes to the caller's ResultHandler from that worker thread. The
 * hashed device id and the key are computed on first use and kept in two static fields shared by
 * every thread. getBattles and getFabNetwork store images, JSON and a version number in the app's
 * files directory and "prefs" preferences, and loadBattles and loadFabNetwork read that JSON back
 * later.
 */
package com.ixrelin.heroiclegends.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.AcceptMemberResponse;
import com.ixrelin.heroiclegends.dto.AcceptWarResponse;
import com.ixrelin.heroiclegends.dto.AchievementRewardWarnedResponse;
import com.ixrelin.heroiclegends.dto.Base64Image;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.BattleAttackResponse;
import com.ixrelin.heroiclegends.dto.BattleKey;
import com.ixrelin.heroiclegends.dto.BuyAssetResponse;
import com.ixrelin.heroiclegends.dto.BuyMarketIapAmazonResponse;
import com.ixrelin.heroiclegends.dto.BuyMarketIapResponse;
import com.ixrelin.heroiclegends.dto.BuyMarketItemResponse;
import com.ixrelin.heroiclegends.dto.BuySpellResponse;
import com.ixrelin.heroiclegends.dto.BuyTavernItemResponse;
import com.ixrelin.heroiclegends.dto.ChangeJobResponse;
import com.ixrelin.heroiclegends.dto.ChangeSkillResponse;
import com.ixrelin.heroiclegends.dto.CheckNewMBMessageNewResponse;
import com.ixrelin.heroiclegends.dto.CraftWeaponResponse;
import com.ixrelin.heroiclegends.dto.CreateGuildResponse;
import com.ixrelin.heroiclegends.dto.CreateUserResponse;
import com.ixrelin.heroiclegends.dto.DeclareWarResponse;
import com.ixrelin.heroiclegends.dto.DeclineMemberResponse;
import com.ixrelin.heroiclegends.dto.DeclineWarResponse;
import com.ixrelin.heroiclegends.dto.DidTaskMasteredWarningResponse;
import com.ixrelin.heroiclegends.dto.DoAttackIncompatibleResponse;
import com.ixrelin.heroiclegends.dto.DoAttackInvisibleEnemyResponse;
import com.ixrelin.heroiclegends.dto.DoAttackMissingLifeResponse;
import com.ixrelin.heroiclegends.dto.DoAttackNoMoreLifeResponse;
import com.ixrelin.heroiclegends.dto.DoAttackWonLostResponse;
import com.ixrelin.heroiclegends.dto.DoSlotMachineResponse;
import com.ixrelin.heroiclegends.dto.DoSpellResponse;
import com.ixrelin.heroiclegends.dto.DoTaskResponse;
import com.ixrelin.heroiclegends.dto.EngageQuestResponse;
import com.ixrelin.heroiclegends.dto.GetActiveBattlesResponse;
import com.ixrelin.heroiclegends.dto.GetAttackNewsResponse;
import com.ixrelin.heroiclegends.dto.GetBattleInvitesResponse;
import com.ixrelin.heroiclegends.dto.GetBattleLeaderboardResponse;
import com.ixrelin.heroiclegends.dto.GetBattleLogsResponse;
import com.ixrelin.heroiclegends.dto.GetBattlesResponse;
import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.ixrelin.heroiclegends.dto.GetGiftsListResponse;
import com.ixrelin.heroiclegends.dto.GetGuildEventsResponse;
import com.ixrelin.heroiclegends.dto.GetLeaderboardEntriesResponse;
import com.ixrelin.heroiclegends.dto.GetMBContactResponse;
import com.ixrelin.heroiclegends.dto.GetMBMessageResponse;
import com.ixrelin.heroiclegends.dto.GetMembersResponse;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse;
import com.ixrelin.heroiclegends.dto.GetQuestReportResponse;
import com.ixrelin.heroiclegends.dto.GetQuestStatusResponse;
import com.ixrelin.heroiclegends.dto.GetQuestsResponse;
import com.ixrelin.heroiclegends.dto.GetSpellNewsResponse;
import com.ixrelin.heroiclegends.dto.GetTeamMembersResponse;
import com.ixrelin.heroiclegends.dto.GetTournWarReportResponse;
import com.ixrelin.heroiclegends.dto.GetTournamentsResponse;
import com.ixrelin.heroiclegends.dto.GetUserRightsResponse;
import com.ixrelin.heroiclegends.dto.GetUserStatusResponse;
import com.ixrelin.heroiclegends.dto.GetWarStatusResponse;
import com.ixrelin.heroiclegends.dto.GiftItemResponse;
import com.ixrelin.heroiclegends.dto.GiftRetrievedResponse;
import com.ixrelin.heroiclegends.dto.GiveGuildMasterResponse;
import com.ixrelin.heroiclegends.dto.GuildEventReadResponse;
import com.ixrelin.heroiclegends.dto.JoinBattleResponse;
import com.ixrelin.heroiclegends.dto.JoinTournamentResponse;
import com.ixrelin.heroiclegends.dto.KickMemberResponse;
import com.ixrelin.heroiclegends.dto.LeaveTournamentResponse;
import com.ixrelin.heroiclegends.dto.LoginResponse;
import com.ixrelin.heroiclegends.dto.QuitGuildResponse;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SearchEnemiesResponse;
import com.ixrelin.heroiclegends.dto.SearchGuildsResponse;
import com.ixrelin.heroiclegends.dto.SellAssetResponse;
import com.ixrelin.heroiclegends.dto.SendMBMessageNoReplyResponse;
import com.ixrelin.heroiclegends.dto.SendMBMessageReplyResponse;
import com.ixrelin.heroiclegends.dto.SetNotifsResponse;
import com.ixrelin.heroiclegends.dto.ShowXMasItemResponse;
import com.ixrelin.heroiclegends.dto.SummonMonsterResponse;
import com.ixrelin.heroiclegends.dto.UseAssetResponse;
import com.ixrelin.heroiclegends.dto.UseTavernItemResponse;
import com.ixrelin.heroiclegends.enums.AchievementCode;
import com.ixrelin.heroiclegends.enums.AttackType;
import com.ixrelin.heroiclegends.enums.BattleAttackType;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.enums.Job;
import com.ixrelin.heroiclegends.enums.LeaderBoardInfoType;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.enums.PotionType;
import com.ixrelin.heroiclegends.enums.QuestLocation;
import com.ixrelin.heroiclegends.enums.WarType;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.GsonUtil;
import com.ixrelin.heroiclegends.views.init.SoundManager;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static and no instance state exists. The only shared mutable state is the two
 * cache fields below, which request threads read and fill on demand.
 */
public class NetworkUtil {

    /**
     * Lowercase 32-digit MD5 hex of the telephony device id, or of ANDROID_ID when that fails.
     * Null or empty means not yet computed. Nothing in this class clears it once set, so it lives
     * as long as the process.
     */
    private static String cacheIMEIAddress;
    /**
     * The hashed request key built by getKey from the stored "key" preference and
     * cacheIMEIAddress. Once set it is reused for the life of the process, so a later change to
     * that preference has no effect until restart.
     */
    private static String cacheKey;

    /**
     * Encodes string as an URL
     *
     * @param str
     * @return encoded string
     */
    private static String encodeUrl(String str) {
        // UTF-8 is a charset every Java platform must provide, so the catch is not expected to
        // run. If it ever did, the input string would be returned unencoded. For example, "a b&c"
        // becomes "a+b%26c", so spaces and ampersands cannot break the query string.
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should not happen
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Get the IMEI address of the current device, encoded as md5
     *
     * @param context
     * @return
     */
    public static String getCryptedIMEI(Context context) {
        // An empty value counts as "not cached". A previous attempt that produced "" (md5's
        // failure value) is therefore retried on the next call instead of being reused.
        if (!TextUtils.isEmpty(cacheIMEIAddress)) {
            return cacheIMEIAddress;
        }
        // getDeviceId can throw, for example SecurityException when the phone-state permission is
        // absent, or it can return null. encode(null) then fails on s.getBytes(). Every such
        // exception is swallowed here and leaves the cache empty, which triggers the ANDROID_ID
        // fallback below.
        try {
            TelephonyManager tm;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            cacheIMEIAddress = encode(imei);
        } catch (Exception e) {
        }
        // If imei encoding failed, fallback on the ANDROID_ID
        if (TextUtils.isEmpty(cacheIMEIAddress)) {
            // The fallback id is hashed the same way as the device id. The server therefore
            // receives the same 32-hex-digit shape whichever source succeeded, and the value is
            // cached just like the device-id hash.
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            cacheIMEIAddress = encode(android_id);
        }
        return cacheIMEIAddress;
    }

    /**
     * Compute md5 of string
     *
     * @param s
     * @return
     */
    private static String encode(String s) {
        // md5 already yields lowercase hex because Integer.toHexString uses lowercase digits, so
        // the toLowerCase call keeps the output stable rather than changing it. A null argument
        // throws from md5.
        return md5(s).toLowerCase();
    }

    /**
     * Hashes the string's bytes in the platform default charset (String.getBytes() with no
     * argument) and returns the 16-byte digest as 32 lowercase hex characters. It returns "" when
     * the MD5 algorithm is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask turns the signed byte into 0..255 before formatting. Without it,
                // byte -1 would format as "ffffffff" instead of "ff", and the digest string would
                // have the wrong length.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Single-digit values are left-padded so every byte gives exactly two characters.
                // For example, byte 10 formats as "a" and becomes "0a". Without padding, the
                // 32-character length and alignment would be lost.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after NoSuchAlgorithmException. The empty string flows into callers such as
        // getCryptedIMEI, which treat it as a missing value.
        return "";
    }

    /**
     * Get the current system language
     *
     * @return
     */
    private static String getLanguage() {
        // Only two values are possible. A device whose default language is French sends "fr", and
        // every other language, e.g. German or Spanish, sends "en". The comparison uses just the
        // language part, so "fr_CA" and "fr_FR" both map to "fr".
        return Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage()) ? Locale.FRENCH.toString() :
                Locale.ENGLISH.toString();
    }

    /**
     * Get network connection status
     *
     * @param context
     * @return
     */
    private static Constants.Net getNetwork(Context context) {
        // The result becomes the "net" request parameter: telco, wifi or unkn.
        Constants.Net net;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        try {
            // Mobile is examined first and wins. A device with both mobile data and Wi-Fi
            // connected reports telco. CONNECTING counts the same as CONNECTED for both types.
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            net = (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) ?
                    Constants.Net.telco :((wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo
                            .State.
                            CONNECTING) ? Constants.Net.wifi : Constants.Net.unkn);
        } catch (Exception e) {
            // Any exception lands here, including a null NetworkInfo for a type the device lacks,
            // which makes getState() throw. The network is then reported as unkn rather than
            // failing the request.
            net = Constants.Net.unkn;
        }
        return net;
    }

    /**
     * Execute GET HTTP request from an URL composed of a StringBuilder. Mandatory parameters are
     * automatically appended.
     *
     * @param url
     * @return
     */
    private static String executeRequest(Context context, StringBuilder url) {
        // Default form used by almost every request: the derived key parameter is always appended.
        // Only the login overload can pass false.
        return executeRequest(context, url, true);
    }

    /**
     * Execute GET HTTP request from an URL composed of a StringBuilder. Mandatory parameters are
     * automatically appended.
     *
     * @param joinAppKey
     *            indicating if the app key is appended to the request.
     * @param url
     * @return
     */
    private static String executeRequest(Context context, StringBuilder url,
                                         Boolean joinAppKey) {
        // A fresh DefaultHttpClient is created for each request, so no connection or cookie state
        // carries over between calls.
        HttpClient client = new DefaultHttpClient();
        // Computing the id first also fills cacheIMEIAddress, and getKey, called below, relies on
        // that same cached value.
        String cryptedIMEI = NetworkUtil.getCryptedIMEI(context);

        // Mandatory parameters
        url.append("&").append("id=" + cryptedIMEI)
                .append("&").append("and=1")
                .append("&").append("ver=1.0")
                .append("&").append("net=" + getNetwork(context).toString())
                .append("&").append("lg=" + getLanguage());

        // Appended last, after the mandatory parameters. When joinAppKey is false the "key"
        // parameter is simply absent.
        if (joinAppKey) {
            String key = getKey(context);
            url.append("&").append("key=" + key);
        }

        // The whole request is a GET, so every argument, including passwords, message text and
        // purchase receipts, travels in the query string built by the caller.
        HttpGet get = new HttpGet(url.toString());
        try {
            // The response body is returned as a string whatever the HTTP status, so an error page
            // reaches the caller's Gson parse and usually fails there.
            HttpResponse response = client.execute(get);
            // And return the content
            return EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after ClientProtocolException or IOException. Callers hand null to Gson,
        // whose fromJson(String) returns null for a null input, so most request methods then
        // report a null result without throwing.
        return null;
    }

    /**
     * Get the network key related to the device.
     *
     * @param context
     * @return
     */
    private static String getKey(Context context) {
        // Computed once as md5 of the stored "key" preference concatenated with the hashed device
        // id, falling back to a built-in default string when the preference is missing. With
        // stored key K and id hash H, the value is md5(K + H) in lowercase hex.
        if (TextUtils.isEmpty(cacheKey)) {
            // Compute key
            cacheKey = md5(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString
                    ("key", "android_fakeappkey") + getCryptedIMEI(context)).toLowerCase();
        }
        return cacheKey;
    }

    /**
     * Login with provided mat id.
     *
     * @param context
     * @param matId
     * @param resultHandler
     */

    public static void login(final Context context, final String matId,
                             final ResultHandler<LoginResponse> resultHandler) {
        // Convenience overload that always sends the key parameter.
        login(context,matId,resultHandler,true);
    }
    /**
     * Runs the login request on its own thread and delivers a LoginResponse, or null, to
     * resultHandler. The joinAppKey flag decides whether executeRequest appends the derived key.
     */
    public static void login(final Context context, final String matId,
        final ResultHandler<LoginResponse> resultHandler,final Boolean joinAppKey) {
    new Thread() {
        public void run() {
            // Uses its own absolute URL rather than Constants.BASE_URL. matId and the OS version
            // are appended without URL encoding, so they must not contain characters such as "&"
            // or spaces.
            StringBuilder url = new StringBuilder("http://api.game-backend.example/mmo/login.php")
                    .append("?")
                    .append("os_version=" + Build.VERSION.RELEASE)
                    .append("&")
                    .append("app_version=1.8.9903")
                    .append("&")
                    .append("mat_id=" + matId)
                    .append("&")
                    .append("device_type=android");

            // After executeRequest the URL also carries id, and, ver, net, lg and, when joinAppKey
            // is true, key.
            String response = executeRequest(context, url, joinAppKey);
            try {
                // A null body from a failed request parses to null and is passed on as null.
                // Malformed JSON throws and is reported as null by the catch below.
                LoginResponse loginResponse = GsonUtil.getGson().fromJson(response,
                        LoginResponse.class);
                resultHandler.setResult(loginResponse);
            } catch (Exception e) {
                // Any parse failure is flattened to null, so the handler cannot tell a network
                // error from a bad response.
                resultHandler.setResult(null);
            }
                }
        }.start();
    }

    /**
     * Create a user
     */
    public static void createUser(final Context context,
                                  final ResultHandler<Integer> resultHandler, final Characters characters,
                                  final Boolean isGirl, final HumanKind humankind, final int hairType, final int hairColor,
                                  final int skinColor, final int eyesType, final String pseudo) {

        // Unlike most methods, the result here is only the integer code from the server, not the
        // response object.
        new Thread() {
            public void run() {
                String username = pseudo;
                try {
                    // Only the pseudonym is URL-encoded, as UTF-8. If encoding failed, the raw
                    // pseudonym would be sent unchanged.
                    username = URLEncoder.encode(username, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The class is sent as the enum ordinal, so reordering or inserting constants in
                // Characters changes what the server receives. isGirl is sent as "y" or "n".
                // human_kind is always present and empty when humankind is null, unlike
                // changeUser, which omits it.
                StringBuilder url = new StringBuilder("http://api.game-backend.example/mmo/create_user.php")
                        .append("?")
                        .append("os_version=" + Build.VERSION.RELEASE)
                        .append("&")
                        .append("class=" + characters.ordinal())
                        .append("&")
                        .append("girl=" + (isGirl ? "y" : "n"))
                        .append("&")
                        .append("hair=" + hairType)
                        .append("&")
                        .append("haircolor=" + hairColor)
                        .append("&")
                        .append("skin=" + skinColor)
                        .append("&")
                        .append("eyes=" + eyesType)
                        .append("&")
                        .append("pseudo=" + username)
                        .append("&")
                        .append("human_kind=" + (humankind != null ? humankind.toString() : ""));

                // Execute request
                String response = executeRequest(context, url);
                // A null or unparseable body makes createUserResponse null, and reading .code then
                // throws into the catch. Every failure therefore becomes
                // Constants.RESPONSE_CODE_UNKNOWN instead of null.
                try {
                    CreateUserResponse createUserResponse =
                            GsonUtil.getGson().fromJson(response, CreateUserResponse.class);
                    resultHandler.setResult(createUserResponse.code);
                } catch (Exception e) {
                    resultHandler.setResult(Constants.RESPONSE_CODE_UNKNOWN);
                }
            }
        }.start();
    }

    /**
     * Get user status
     */
    public static void getUserStatus(final Context context,
                                     final ResultHandler<GetUserStatusResponse> resultHandler) {

        // Sends only the mandatory parameters and returns the parsed GetUserStatusResponse, or
        // null when the request or parse fails.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append(
                        "get_user_status.php").append(
                        "?");

                // Execute request
                String response = executeRequest(context, url);
                try {
                    GetUserStatusResponse statusResponse =
                            GsonUtil.getGson().fromJson(response, GetUserStatusResponse.class);

                    resultHandler.setResult(statusResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Notify server that the user has passed tuto
     *
     * @param context
     * @param resultHandler
     */
    public static void didTuto(final Context context, final ResultHandler<Response> resultHandler) {
        // No request-specific parameters. The server's generic Response, or null, is handed back.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("did_tuto.php")
                        .append(
                                "?");
                String response = executeRequest(context, url);
                try {
                    Response responseStatus = GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(responseStatus);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Execute a task
     *
     * @param context
     * @param resultHandler
     */
    public static void doTask(final Context context, final String taskId, final int money,
                              final ResultHandler<DoTaskResponse> resultHandler) {
        // Plays the completion sound on this worker thread before the request is sent, so it plays
        // even when the server then rejects the task. taskId is appended without encoding.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.task_complete);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("do_task.php")
                        .append(
                                "?")
                        .append("task_id=" + taskId)
                        .append("&")
                        .append("money=" + money);
                String response = executeRequest(context, url);
                try {
                    DoTaskResponse statusResponse =
                            GsonUtil.getGson().fromJson(response, DoTaskResponse.class);
                    resultHandler.setResult(statusResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Set if the warning about task mastery has been seen or not
     */
    public static void didTaskMasteryWarning(final Context context, final String taskId,
                                             final ResultHandler<DidTaskMasteredWarningResponse> resultHandler) {
        // Reports that the mastery warning for taskId has been shown. The id is appended raw and
        // the result is a DidTaskMasteredWarningResponse or null.
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("did_task_mastered_warning" +
                                ".php")
                                .append("?")
                                .append("task_id=" + taskId);
                String response = executeRequest(context, url);
                try {
                    DidTaskMasteredWarningResponse didTaskMasteredWarningResponse =
                            GsonUtil.getGson().fromJson(response, DidTaskMasteredWarningResponse
                                    .class);
                    resultHandler.setResult(didTaskMasteredWarningResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Buy an item
     *
     * @param context
     * @param resultHandler
     */
    public static void buyAsset(final Context context, final String assetId,
                                final ResultHandler<BuyAssetResponse> resultHandler) {
        // Sends asset_id unencoded and returns BuyAssetResponse or null. Unlike buyMarketItem and
        // sellAsset, it plays no sound.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("buy_asset.php")
                        .append(
                                "?")
                        .append("asset_id=" + assetId);
                String response = executeRequest(context, url);
                try {
                    BuyAssetResponse buyAssetResponse =
                            GsonUtil.getGson().fromJson(response, BuyAssetResponse.class);
                    resultHandler.setResult(buyAssetResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The market item type goes out as its enum toString() name, so renaming a MarketItemType
     * constant changes the wire value. The buy sound plays before the request regardless of
     * outcome.
     */
    public static void buyMarketItem(final Context context, final MarketItemType marketItemType,
                                     final ResultHandler<BuyMarketItemResponse> resultHandler) {
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.buy_item);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("buy_market_item" +
                        ".php")
                        .append(
                                "?")
                        .append("type=" + marketItemType.toString());
                String response = executeRequest(context, url);
                try {
                    BuyMarketItemResponse buyMarketItemResponse =
                            GsonUtil.getGson().fromJson(response, BuyMarketItemResponse.class);
                    resultHandler.setResult(buyMarketItemResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Buy an IAP (in-app purchase) item from the Amazon Android in-app API
     *
     * @param context
     */
    public static void buyMarketIapAmazon(final Context context, final String sku,
                                          final String purchaseToken, final String userId,
                                          final ResultHandler<BuyMarketIapAmazonResponse> resultHandler) {
        // Forwards a store purchase token, the store's user id and the product sku, all unencoded.
        // from_top and fail are fixed at 0 for every call from this method.
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("buy_market_iap_amazon.php")
                                .append(
                                        "?")
                                .append("purchase_token=" + purchaseToken)
                                .append("&")
                                .append("amazon_user_id=" + userId)
                                .append("&")
                                .append("iap=" + sku)
                                .append("&")
                                .append("from_top=" + 0)
                                .append("&")
                                .append("fail=" + 0);

                String response = executeRequest(context, url);
                try {
                    BuyMarketIapAmazonResponse buyMarketIapResponse =
                            GsonUtil.getGson().fromJson(response, BuyMarketIapAmazonResponse
                                    .class);
                    resultHandler.setResult(buyMarketIapResponse);
                } catch (Exception e) {
                    // Unlike most handlers here, this one prints the stack trace before reporting
                    // null, so purchase parse failures show up in the log.
                    e.printStackTrace();
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Buy an IAP (in-app purchase) item from the Google Play in-app API
     */
    public static void buyMarketIap(final Context context, final String receipt,
                                    final String signature, final ResultHandler<BuyMarketIapResponse> resultHandler) {
        // Sends the receipt and its signature as raw query values for server-side checking, with
        // from_top and fail fixed at 0. Characters such as "+" or "&" in them are not escaped
        // here.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("buy_market_iap_gplay.php")
                        .append(
                                "?")
                        .append("receipt=" + receipt)
                        .append("&")
                        .append("signature=" + signature)
                        .append("&")
                        .append("from_top=" + 0)
                        .append("&")
                        .append("fail=" + 0);

                String response = executeRequest(context, url);
                try {
                    BuyMarketIapResponse buyMarketIapResponse =
                            GsonUtil.getGson().fromJson(response, BuyMarketIapResponse.class);
                    resultHandler.setResult(buyMarketIapResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Sell an item
     *
     * @param context
     * @param resultHandler
     */
    public static void sellAsset(final Context context, final String assetId,
                                 final ResultHandler<SellAssetResponse> resultHandler) {
        // Reuses the same buy_item sound as the purchase methods, played before the request. The
        // result is SellAssetResponse or null.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.buy_item);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("sell_asset.php")
                        .append(
                                "?")
                        .append("asset_id=" + assetId);
                String response = executeRequest(context, url);
                try {
                    SellAssetResponse sellAssetResponse =
                            GsonUtil.getGson().fromJson(response, SellAssetResponse.class);
                    resultHandler.setResult(sellAssetResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Use an item
     *
     * @param context
     * @param resultHandler
     */
    public static void useAsset(final Context context, final String assetId,
                                final ResultHandler<UseAssetResponse> resultHandler) {
        // Plays the equip sound, then asks the server to use or equip asset_id. The result is
        // UseAssetResponse or null.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.equip);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("use_asset.php")
                        .append(
                                "?")
                        .append("asset_id=" + assetId);
                String response = executeRequest(context, url);
                try {
                    UseAssetResponse useAssetResponse =
                            GsonUtil.getGson().fromJson(response, UseAssetResponse.class);
                    resultHandler.setResult(useAssetResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Enable or disable push notifications
     *
     * @param context
     * @param resultHandler
     */
    public static void setNotifs(final Context context, final Boolean notifInergia,
                                 final Boolean notifBravery, final Boolean notifMessage, final Boolean notifGift,
                                 final Boolean notifWars, final Boolean notifGuild, final Boolean soundNotif,
                                 final ResultHandler<SetNotifsResponse> resultHandler) {
        // Each flag becomes "1" or "0" under its own parameter name. The Boolean arguments are
        // unboxed, so each must be non-null.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("set_notifs.php")
                        .append(
                                "?")
                        .append("notif_inergia=" + (notifInergia ? "1" : "0"))
                        .append("&")
                        .append("notif_bravery=" + (notifBravery ? "1" : "0"))
                        .append("&")
                        .append("notif_messages=" + (notifMessage ? "1" : "0"))
                        .append("&")
                        .append("notif_gifts=" + (notifGift ? "1" : "0"))
                        .append("&")
                        .append("notif_wars=" + (notifWars ? "1" : "0"))
                        .append("&")
                        .append("notif_guild_events=" + (notifGuild ? "1" : "0"))
                        .append("&")
                        .append("sound_notif=" + (soundNotif ? "1" : "0"));

                String response = executeRequest(context, url);
                try {
                    SetNotifsResponse setNotifsResponse =
                            GsonUtil.getGson().fromJson(response, SetNotifsResponse.class);
                    // The only request method here that accepts a null handler. Callers that do
                    // not care about the outcome can pass null and the request is still sent.
                    if (resultHandler != null) {
                        resultHandler.setResult(setNotifsResponse);
                    }
                } catch (Exception e) {
                    if (resultHandler != null) {
                        resultHandler.setResult(null);
                    }
                }
            }
        }.start();
    }

    /**
     * Search enemies
     *
     * @param context
     * @param search
     * @param page
     * @param resultHandler
     */
    public static void searchEnemies(final Context context, final String search, final int page,
                                     final ResultHandler<SearchEnemiesResponse> resultHandler) {
        // This single-argument URLEncoder.encode uses the platform default charset, unlike
        // encodeUrl, which forces UTF-8. pg carries the page number unchanged.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("search_enemies" +
                        ".php")
                        .append(
                                "?")
                        .append("search=" + URLEncoder.encode(search))
                        .append("&")
                        .append("pg=" + page);

                String response = executeRequest(context, url);
                try {
                    SearchEnemiesResponse searchEnemiesResponse =
                            GsonUtil.getGson().fromJson(response, SearchEnemiesResponse.class);
                    resultHandler.setResult(searchEnemiesResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Search enemies
     *
     * @param context
     * @param search
     * @param type
     * @param resultHandler
     */
    public static void searchEnemies(final Context context, final String search, final String type,
                                     final ResultHandler<SearchEnemiesResponse> resultHandler) {
        // Same endpoint as the paged overload, but sends a type string instead of a page number.
        // The type is appended without encoding.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("search_enemies" +
                        ".php")
                        .append(
                                "?")
                        .append("search=" + URLEncoder.encode(search))
                        .append("&")
                        .append("type=" + type);

                String response = executeRequest(context, url);
                try {
                    SearchEnemiesResponse searchEnemiesResponse =
                            GsonUtil.getGson().fromJson(response, SearchEnemiesResponse.class);
                    resultHandler.setResult(searchEnemiesResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Attack
     *
     * @param context
     * @param action
     * @param targetId
     * @param resultHandler
     */
    public static void doAttack(final Context context, final AttackType action, final int targetId,
                                final ResultHandler<Response> resultHandler) {
        // Sends one attack and returns a subclass of Response chosen from the server's code, or
        // null. The attack sound plays before the request is sent.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.attack);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("do_attack.php")
                        .append(
                                "?")
                        .append("attack_id=" + targetId);
                // act is optional and sent as the AttackType ordinal, so constant order in that
                // enum is part of the protocol. With a null action the server gets only attack_id.
                if (action != null) {
                    url.append("&").append("act=" + action.ordinal());
                }

                String response = executeRequest(context, url);
                try {
                    // Parse a first time to get the code; the response is parsed again below
                    // with the class matching that code
                    Response simpleResp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    Class<?> parseClass = null;
                    // Maps the code to the class used for the second parse. For example, -112
                    // selects DoAttackMissingLifeResponse, and 102 or 103 both select
                    // DoAttackWonLostResponse. Any other code leaves parseClass null.
                    switch (simpleResp.code) {
                        case -111:
                            parseClass = DoAttackNoMoreLifeResponse.class;
                            break;
                        case -112:
                            parseClass = DoAttackMissingLifeResponse.class;
                            break;
                        case -118:
                            parseClass = DoAttackInvisibleEnemyResponse.class;
                            break;
                        case -126:
                            parseClass = DoAttackIncompatibleResponse.class;
                            break;
                        case 102:
                        case 103:
                            parseClass = DoAttackWonLostResponse.class;
                            break;
                        default:
                            break;
                    }
                    // Play victory sound or mission complete?
                    if (simpleResp.code == 102) {
                        SoundManager.playSound(context, R.raw.victory);
                    } else if (simpleResp.code == 103) {
                        SoundManager.playSound(context, R.raw.task_complete);
                    }
                    // Parse response based on type
                    if (parseClass != null) {
                        resultHandler.setResult((Response) GsonUtil.getGson().fromJson(response,
                                parseClass));
                    } else {
                        resultHandler.setResult(null);
                    }
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Change job
     *
     * @param context
     * @param job
     * @param resultHandler
     */
    public static void changeJob(final Context context, final Job job,
                                 final ResultHandler<ChangeJobResponse> resultHandler) {
        // String.valueOf turns the Job into its toString() name, or into the text "null" when job
        // is null, instead of throwing.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("change_job.php")
                        .append(
                                "?")
                        .append("job=" + String.valueOf(job));

                String response = executeRequest(context, url);
                try {
                    ChangeJobResponse changeJobResponse =
                            GsonUtil.getGson().fromJson(response, ChangeJobResponse.class);
                    resultHandler.setResult(changeJobResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Change skills
     *
     * @param context
     * @param inergia
     * @param bravery
     * @param armor
     * @param agility
     * @param strength
     * @param resultHandler
     */
    public static void changeSkill(final Context context, final int inergia, final int bravery,
                                   final int armor, final int agility, final int strength,
                                   final ResultHandler<ChangeSkillResponse> resultHandler) {
        // The five skill values are sent as plain integers in a fixed order. No range check is
        // done on the client, so the server decides whether the distribution is valid.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("change_skills" +
                        ".php")
                        .append(
                                "?")
                        .append("inergia=" + inergia)
                        .append("&")
                        .append("bravery=" + bravery)
                        .append("&")
                        .append("armor=" + armor)
                        .append("&")
                        .append("agility=" + agility)
                        .append("&")
                        .append("strength=" + strength);

                String response = executeRequest(context, url);
                try {
                    ChangeSkillResponse changeSkillResponse =
                            GsonUtil.getGson().fromJson(response, ChangeSkillResponse.class);
                    resultHandler.setResult(changeSkillResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Craft weapon
     *
     * @param context
     * @param skill
     * @param itemName
     * @param boost
     * @param resultHandler
     */
    public static void craftWeapon(final Context context, final String skill,
                                   final String itemName, final Boolean boost,
                                   final ResultHandler<CraftWeaponResponse> resultHandler) {
        // Sends the item name and skill type raw and boost as "1" or "0", after playing the craft
        // sound. The result is CraftWeaponResponse or null.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.craft_weapon);

                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("craft_weapon" +
                        ".php")
                        .append(
                                "?")
                        .append("item=" + itemName)
                        .append("&")
                        .append("boost=" + (boost ? "1" : "0"))
                        .append("&")
                        .append("type=" + skill);

                String response = executeRequest(context, url);
                try {
                    CraftWeaponResponse craftWeaponResponse =
                            GsonUtil.getGson().fromJson(response, CraftWeaponResponse.class);
                    resultHandler.setResult(craftWeaponResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Buy a potion in the tavern
     *
     * @param context
     * @param type
     * @param resultHandler
     */
    public static void buyTavernItem(final Context context, final PotionType type,
                                     final ResultHandler<BuyTavernItemResponse> resultHandler) {
        // The potion type goes out as its enum toString() name. The buy sound plays first,
        // whatever the outcome.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.buy_item);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("buy_tavern_item" +
                        ".php")
                        .append(
                                "?")
                        .append("type=" + type.toString());

                String response = executeRequest(context, url);
                try {
                    BuyTavernItemResponse buyTavernItemResponse =
                            GsonUtil.getGson().fromJson(response, BuyTavernItemResponse.class);
                    resultHandler.setResult(buyTavernItemResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Use a potion in the tavern
     *
     * @param context
     * @param type
     * @param resultHandler
     */
    public static void useTavernItem(final Context context, final PotionType type,
                                     final ResultHandler<UseTavernItemResponse> resultHandler) {
        // Same request shape as buyTavernItem but a different endpoint and the bubbles sound. The
        // result is UseTavernItemResponse or null.
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.tavern_bubbles);
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("use_tavern_item" +
                        ".php")
                        .append(
                                "?")
                        .append("type=" + type.toString());

                String response = executeRequest(context, url);
                try {
                    UseTavernItemResponse useTavernItemResponse =
                            GsonUtil.getGson().fromJson(response, UseTavernItemResponse.class);
                    resultHandler.setResult(useTavernItemResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the message contacts with only the mandatory parameters. The result is
     * GetMBContactResponse or null.
     */
    public static void getMBContacts(final Context context,
                                     final ResultHandler<GetMBContactResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("get_mb_contacts" +
                        ".php")
                        .append("?");
                String response = executeRequest(context, url);
                try {
                    GetMBContactResponse getMBContactResponse =
                            GsonUtil.getGson().fromJson(response, GetMBContactResponse.class);
                    resultHandler.setResult(getMBContactResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Requests one page of messages exchanged with userID, where page goes out as pg.
     */
    public static void getMBMessages(final Context context, final int userID, final int page,
                                     final ResultHandler<GetMBMessageResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_mb_messages.php")
                                .append(
                                        "?")
                                .append("user_id=" + userID)
                                .append("&")
                                .append("pg=" + page);
                String response = executeRequest(context, url);
                try {
                    GetMBMessageResponse getMBMessageResponse =
                            GsonUtil.getGson().fromJson(response, GetMBMessageResponse.class);
                    resultHandler.setResult(getMBMessageResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Blocks userID and returns the generic Response, whose code carries the outcome, or null.
     */
    public static void blockMBContact(final Context context, final int userID,
                                      final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("block_mb_contact.php")
                                .append(
                                        "?")
                                .append("user_id=" + userID);
                String response = executeRequest(context, url);
                try {
                    Response blockResponse =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(blockResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Mirror of blockMBContact against the unblock endpoint, with the same parameter and result
     * type.
     */
    public static void unblockMBContact(final Context context, final int userID,
                                        final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("unblock_mb_contact.php")
                                .append(
                                        "?")
                                .append("user_id=" + userID);
                String response = executeRequest(context, url);
                try {
                    Response blockResponse =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(blockResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Returns a GetMBContactResponse rather than a plain Response, so the handler receives the
     * contact list after deletion.
     */
    public static void deleteMBContact(final Context context, final int userID,
                                       final ResultHandler<GetMBContactResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("delete_mb_contact.php")
                                .append(
                                        "?")
                                .append("user_id=" + userID);
                String response = executeRequest(context, url);
                try {
                    GetMBContactResponse deleteMBContactResponse =
                            GsonUtil.getGson().fromJson(response, GetMBContactResponse.class);
                    resultHandler.setResult(deleteMBContactResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The message text is encoded as UTF-8 via encodeUrl, so "&" or spaces in a message cannot
     * split the query. reply goes out as "1" or "0".
     */
    public static void sendMBMessage(final Context context, final int userID, final String msg,
                                     final boolean reply, final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("send_mb_message.php")
                                .append(
                                        "?")
                                .append("user_id=" + userID)
                                .append("&")
                                .append("msg=" + encodeUrl(msg))
                                .append("&")
                                .append("reply=" + (reply ? "1" : "0"));
                String response = executeRequest(context, url);
                try {
                    // The same reply flag that was sent selects the parse class, so the caller
                    // gets SendMBMessageReplyResponse when reply is true and
                    // SendMBMessageNoReplyResponse otherwise.
                    if (reply) {
                        SendMBMessageReplyResponse respReply =
                                GsonUtil.getGson().fromJson(response, SendMBMessageReplyResponse
                                        .class);
                        resultHandler.setResult(respReply);
                    } else {
                        SendMBMessageNoReplyResponse respNoReply =
                                GsonUtil.getGson().fromJson(response,
                                        SendMBMessageNoReplyResponse.class);
                        resultHandler.setResult(respNoReply);
                    }
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Deletes msg_id and returns the message list for page pg, so the caller can redraw that page
     * straight from the result.
     */
    public static void deleteMBMessage(final Context context, final int msg_id, final int pg,
                                       final ResultHandler<GetMBMessageResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("delete_mb_message.php")
                                .append(
                                        "?")
                                .append("msg_id=" + msg_id)
                                .append("&")
                                .append("pg=" + pg);
                String response = executeRequest(context, url);
                try {
                    GetMBMessageResponse resp =
                            GsonUtil.getGson().fromJson(response, GetMBMessageResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Check if any new mail can be retrieved
     *
     * @param context
     * @param user_id
     * @param cur_max_id
     * @param resultHandler
     */
    public static void checkNewMBMessages(final Context context, final int user_id,
                                          final int cur_max_id, final ResultHandler<Response> resultHandler) {
        // cur_max_id tells the server the highest message id already held, so only newer messages
        // count as new.
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append(
                        "check_new_mb_messages.php")
                        .append(
                                "?")
                        .append("user_id=" + user_id)
                        .append("&")
                        .append("cur_max_id=" + cur_max_id);

                String response = executeRequest(context, url);
                try {
                    // Parse a first time to get the code; other codes are parsed again
                    // as a full response
                    Response simpleResp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    // A code equal to CHECK_NEW_MB_MESSAGE_RESPONSE_NONEW is returned as the bare
                    // Response from the first parse. Every other code, including error codes, is
                    // parsed a second time as CheckNewMBMessageNewResponse.
                    switch (simpleResp.code) {
                        case Constants.CHECK_NEW_MB_MESSAGE_RESPONSE_NONEW:
                            resultHandler.setResult(simpleResp);
                            break;
                        default:
                            resultHandler.setResult(GsonUtil.getGson().fromJson(
                                    response, CheckNewMBMessageNewResponse.class));
                            break;
                    }
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Get various leaderboard entries
     *
     * @param context
     * @param target
     * @param type
     * @param resultHandler
     */
    public static void getLeaderboardEntries(final Context context, final String target,
                                             final LeaderBoardInfoType type,
                                             final ResultHandler<GetLeaderboardEntriesResponse> resultHandler) {
        // target is appended raw and type as its enum toString() name. The result is
        // GetLeaderboardEntriesResponse or null.
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_leaderboard_entries" +
                                ".php")
                                .append(
                                        "?")
                                .append("target=" + target)
                                .append("&")
                                .append("type=" + type.toString());

                String response = executeRequest(context, url);
                try {
                    GetLeaderboardEntriesResponse resp =
                            GsonUtil.getGson().fromJson(response,
                                    GetLeaderboardEntriesResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Sends the staked item name unencoded to the slot-machine endpoint and returns
     * DoSlotMachineResponse or null.
     */
    public static void doSlotMachine(final Context context, final String item,
                                     final ResultHandler<DoSlotMachineResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url = new StringBuilder(Constants.BASE_URL).append("do_slots_machine" +
                        ".php")
                        .append(
                                "?")
                        .append("item=" + item);

                String response = executeRequest(context, url);
                try {
                    DoSlotMachineResponse resp =
                            GsonUtil.getGson().fromJson(response, DoSlotMachineResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The password is UTF-8 URL-encoded so any character survives the query string. It is still
     * sent as a query parameter of a GET request.
     */
    public static void saveRestorePassword(final Context context, final String pwd,
                                           final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("save_restore_password.php")
                                .append(
                                        "?")
                                .append("pwd=" + encodeUrl(pwd));

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Both name and headline pass through encodeUrl, so spaces and symbols in guild text are
     * escaped.
     */
    public static void createGuild(final Context context, final String name, final String headline,
                                   final ResultHandler<CreateGuildResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("create_guild.php")
                                .append(
                                        "?")
                                .append("name=" + encodeUrl(name))
                                .append("&")
                                .append("headline=" + encodeUrl(headline));

                String response = executeRequest(context, url);
                try {
                    CreateGuildResponse resp =
                            GsonUtil.getGson().fromJson(response, CreateGuildResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The filter string is appended without encoding. The result is GetGuildEventsResponse or
     * null.
     */
    public static void getGuildEvents(final Context context, final String filter,
                                      final ResultHandler<GetGuildEventsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_guild_events.php")
                                .append(
                                        "?")
                                .append("filter=" + filter);

                String response = executeRequest(context, url);
                try {
                    GetGuildEventsResponse resp =
                            GsonUtil.getGson().fromJson(response, GetGuildEventsResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * purge is sent as 1 or 0, so marking an event read and purging it share one endpoint.
     */
    public static void guildEventRead(final Context context, final int event_id,
                                      final Boolean purge,
                                      final ResultHandler<GuildEventReadResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("guild_event_read.php")
                                .append(
                                        "?")
                                .append("event_id=" + event_id)
                                .append("&")
                                .append("purge=" + (purge ? 1 : 0));

                String response = executeRequest(context, url);
                try {
                    GuildEventReadResponse resp =
                            GsonUtil.getGson().fromJson(response, GuildEventReadResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the status of war id_war. The result is GetWarStatusResponse or null.
     */
    public static void getWarStatus(final Context context, final int id_war,
                                    final ResultHandler<GetWarStatusResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_war_status.php")
                                .append(
                                        "?")
                                .append("id_war=" + id_war);

                String response = executeRequest(context, url);
                try {
                    GetWarStatusResponse resp =
                            GsonUtil.getGson().fromJson(response, GetWarStatusResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Lists the members of guild_id. The result is GetMembersResponse or null.
     */
    public static void getMembers(final Context context, final int guild_id,
                                  final ResultHandler<GetMembersResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_members.php")
                                .append(
                                        "?")
                                .append("guild_id=" + guild_id);

                String response = executeRequest(context, url);
                try {
                    GetMembersResponse resp =
                            GsonUtil.getGson().fromJson(response, GetMembersResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Both the tournament id and the team id are required, and both are sent as plain integers.
     */
    public static void getTeamMembers(final Context context, final int tourn_id,
                                      final int team_id, final ResultHandler<GetTeamMembersResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_team_members.php")
                                .append(
                                        "?")
                                .append("tourn_id=" + tourn_id)
                                .append("&")
                                .append("team_id=" + team_id);

                String response = executeRequest(context, url);
                try {
                    GetTeamMembersResponse resp =
                            GsonUtil.getGson().fromJson(response, GetTeamMembersResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Paged guild search. Like searchEnemies, it uses the platform-default URLEncoder.encode for
     * the search text.
     */
    public static void searchGuilds(final Context context, final String search, final int page,
                                    final ResultHandler<SearchGuildsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("search_guilds.php")
                                .append(
                                        "?")
                                .append("search=" + URLEncoder.encode(search))
                                .append("&")
                                .append("pg=" + page);

                String response = executeRequest(context, url);
                try {
                    SearchGuildsResponse searchGuildsResponse =
                            GsonUtil.getGson().fromJson(response, SearchGuildsResponse.class);
                    resultHandler.setResult(searchGuildsResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The two flags go out as "true" or "false" through String.valueOf, not 1 or 0 as elsewhere.
     * The WarType becomes its toString() name, and a null type or flag becomes the text "null".
     */
    public static void declareWar(final Context context, final int guild_id,
                                  final Boolean invisibility, final Boolean mercenaries, final WarType type,
                                  final ResultHandler<DeclareWarResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("declare_war.php")
                                .append(
                                        "?")
                                .append("guild_id=" + guild_id)
                                .append("&")
                                .append("invisibility=" + String.valueOf(invisibility))
                                .append("&")
                                .append("mercenaries=" + String.valueOf(mercenaries))
                                .append("&")
                                .append("type=" + String.valueOf(type));

                String response = executeRequest(context, url);
                try {
                    DeclareWarResponse resp =
                            GsonUtil.getGson().fromJson(response, DeclareWarResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Accepts the war offered in event event_id. The result is AcceptWarResponse or null.
     */
    public static void acceptWar(final Context context, final int event_id,
                                 final ResultHandler<AcceptWarResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("accept_war.php")
                                .append(
                                        "?")
                                .append("event_id=" + event_id);

                String response = executeRequest(context, url);
                try {
                    AcceptWarResponse resp =
                            GsonUtil.getGson().fromJson(response, AcceptWarResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Declines the war in event event_id. The result is DeclineWarResponse or null.
     */
    public static void declineWar(final Context context, final int event_id,
                                  final ResultHandler<DeclineWarResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("decline_war.php")
                                .append(
                                        "?")
                                .append("event_id=" + event_id);

                String response = executeRequest(context, url);
                try {
                    DeclineWarResponse resp =
                            GsonUtil.getGson().fromJson(response, DeclineWarResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Requests membership in guild_id and returns the generic Response or null.
     */
    public static void joinGuild(final Context context, final int guild_id,
                                 final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("join_guild.php")
                                .append(
                                        "?")
                                .append("guild_id=" + guild_id);

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Accepts the join request held in event event_id. The result is AcceptMemberResponse or null.
     */
    public static void acceptMember(final Context context, final int event_id,
                                    final ResultHandler<AcceptMemberResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("accept_member.php")
                                .append(
                                        "?")
                                .append("event_id=" + event_id);

                String response = executeRequest(context, url);
                try {
                    AcceptMemberResponse resp =
                            GsonUtil.getGson().fromJson(response, AcceptMemberResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Rejects the join request in event event_id. The result is DeclineMemberResponse or null.
     */
    public static void declineMember(final Context context, final int event_id,
                                     final ResultHandler<DeclineMemberResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("decline_member.php")
                                .append(
                                        "?")
                                .append("event_id=" + event_id);

                String response = executeRequest(context, url);
                try {
                    DeclineMemberResponse resp =
                            GsonUtil.getGson().fromJson(response, DeclineMemberResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The Java argument war_id is sent under the query name id_war, the same name getWarStatus
     * uses.
     */
    public static void getNewWarReport(final Context context, final int war_id,
                                       final ResultHandler<GetNewWarReportResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_new_war_report.php")
                                .append(
                                        "?")
                                .append("id_war=" + war_id);

                String response = executeRequest(context, url);
                try {
                    GetNewWarReportResponse resp =
                            GsonUtil.getGson().fromJson(response, GetNewWarReportResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * A tournament war report is addressed by tournament, round and line number, all sent as
     * integers.
     */
    public static void getTournWarReport(final Context context, final int tourn_id,
                                         final int round_num, final int line_num, final ResultHandler<GetTournWarReportResponse>
            resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_tourn_war_report.php")
                                .append(
                                        "?")
                                .append("tourn_id=" + tourn_id)
                                .append("&")
                                .append("round_num=" + round_num)
                                .append("&")
                                .append("line_num=" + line_num);

                String response = executeRequest(context, url);
                try {
                    GetTournWarReportResponse resp =
                            GsonUtil.getGson().fromJson(response, GetTournWarReportResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Leaves the current guild, with no parameters beyond the mandatory ones.
     */
    public static void quitGuild(final Context context,
                                 final ResultHandler<QuitGuildResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("quit_guild.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    QuitGuildResponse quitGuildResponse =
                            GsonUtil.getGson().fromJson(response, QuitGuildResponse.class);
                    resultHandler.setResult(quitGuildResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches attack news with only the mandatory parameters. The result is GetAttackNewsResponse
     * or null.
     */
    public static void getAttackNews(final Context context,
                                     final ResultHandler<GetAttackNewsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_attack_news.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetAttackNewsResponse getAttackNewsResponse =
                            GsonUtil.getGson().fromJson(response, GetAttackNewsResponse.class);
                    resultHandler.setResult(getAttackNewsResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The location is sent as its enum toString() name together with level. The result is
     * GetQuestsResponse or null.
     */
    public static void getQuests(final Context context, final QuestLocation loc, final int level,
                                 final ResultHandler<GetQuestsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_quests.php")
                                .append(
                                        "?")
                                .append("loc=" + loc.toString())
                                .append("&")
                                .append("level=" + level);

                String response = executeRequest(context, url);
                try {
                    GetQuestsResponse getQuestsResponse =
                            GsonUtil.getGson().fromJson(response, GetQuestsResponse.class);
                    resultHandler.setResult(getQuestsResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the current quest status with only the mandatory parameters.
     */
    public static void getQuestStatus(final Context context,
                                      final ResultHandler<GetQuestStatusResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_quest_status.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetQuestStatusResponse getQuestStatusResponse =
                            GsonUtil.getGson().fromJson(response, GetQuestStatusResponse.class);
                    resultHandler.setResult(getQuestStatusResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Takes the same loc and level pair as getQuests, so a value read from that list can be sent
     * back here to start the quest.
     */
    public static void engageQuest(final Context context, final QuestLocation loc,
                                   final int level, final ResultHandler<EngageQuestResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("engage_quest.php")
                                .append(
                                        "?")
                                .append("loc=" + loc.toString())
                                .append("&")
                                .append("level=" + level);

                String response = executeRequest(context, url);
                try {
                    EngageQuestResponse engageQuestResponse =
                            GsonUtil.getGson().fromJson(response, EngageQuestResponse.class);
                    resultHandler.setResult(engageQuestResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the report for id_quest. The result is GetQuestReportResponse or null.
     */
    public static void getQuestReport(final Context context, final int id_quest,
                                      final ResultHandler<GetQuestReportResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_quest_report.php")
                                .append(
                                        "?")
                                .append("id_quest=" + id_quest);

                String response = executeRequest(context, url);
                try {
                    GetQuestReportResponse getQuestReportResponse =
                            GsonUtil.getGson().fromJson(response, GetQuestReportResponse.class);
                    resultHandler.setResult(getQuestReportResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Tells the server that the "you were kicked" notice has been shown. There are no extra
     * parameters, and the result is a generic Response.
     */
    public static void didKickedWarningRequest(final Context context,
                                               final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("did_kicked_warning.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Removes member_id from the guild. The result is KickMemberResponse or null.
     */
    public static void kickMemberRequest(final Context context, final int member_id,
                                         final ResultHandler<KickMemberResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("kick_member.php")
                                .append(
                                        "?")
                                .append("member_id=" + member_id);

                String response = executeRequest(context, url);
                try {
                    KickMemberResponse resp =
                            GsonUtil.getGson().fromJson(response, KickMemberResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the gift list with only the mandatory parameters.
     */
    public static void getGiftsList(final Context context,
                                    final ResultHandler<GetGiftsListResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_gifts_list.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetGiftsListResponse resp =
                            GsonUtil.getGson().fromJson(response, GetGiftsListResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Sends gift gift_id to player player_id. The result is GiftItemResponse or null.
     */
    public static void giftItem(final Context context, final int gift_id, final int player_id,
                                final ResultHandler<GiftItemResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("gift_item.php")
                                .append(
                                        "?")
                                .append("gift_id=" + gift_id)
                                .append("&")
                                .append("player_id=" + player_id);

                String response = executeRequest(context, url);
                try {
                    GiftItemResponse giftItemResponse =
                            GsonUtil.getGson().fromJson(response, GiftItemResponse.class);
                    resultHandler.setResult(giftItemResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * on is sent as 1 or 0 to switch the holiday items on or off.
     */
    public static void showXMasItem(final Context context, final Boolean on,
                                    final ResultHandler<ShowXMasItemResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("show_xmas_items.php")
                                .append(
                                        "?")
                                .append("on=" + (on ? 1 : 0));

                String response = executeRequest(context, url);
                try {
                    ShowXMasItemResponse showXMasItemResponse =
                            GsonUtil.getGson().fromJson(response, ShowXMasItemResponse.class);
                    resultHandler.setResult(showXMasItemResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Marks gift gift_id as retrieved. The result is GiftRetrievedResponse or null.
     */
    public static void giftRetrieved(final Context context, final int gift_id,
                                     final ResultHandler<GiftRetrievedResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("gift_retrieved.php")
                                .append(
                                        "?")
                                .append("gift_id=" + gift_id);

                String response = executeRequest(context, url);
                try {
                    GiftRetrievedResponse giftRetrievedResponse =
                            GsonUtil.getGson().fromJson(response, GiftRetrievedResponse.class);
                    resultHandler.setResult(giftRetrievedResponse);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Resets the account tied to the device id with no further parameters and returns the generic
     * Response or null.
     */
    public static void resetAccount(final Context context,
                                    final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("reset_account.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Asks the server to restore account user_id onto this device's id. The result is the generic
     * Response or null.
     */
    public static void restoreAccount(final Context context, final int user_id,
                                      final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("restore_account.php")
                                .append(
                                        "?")
                                .append("user_id=" + user_id);

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Each of the six rights goes out as 1 or 0 under its own name, all for the single member
     * user_id. Every Boolean is unboxed and must be non-null.
     */
    public static void setUserRights(final Context context, final int user_id,
                                     final Boolean accept_members, final Boolean kick_members, final Boolean accept_wars,
                                     final Boolean engage_wars, final Boolean engage_quests, final Boolean manage_rights,
                                     final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("set_user_rights.php")
                                .append(
                                        "?")
                                .append("user_id=" + user_id)
                                .append("&")
                                .append("accept_members=" + (accept_members ? 1 : 0))
                                .append("&")
                                .append("kick_members=" + (kick_members ? 1 : 0))
                                .append("&")
                                .append("accept_wars=" + (accept_wars ? 1 : 0))
                                .append("&")
                                .append("engage_wars=" + (engage_wars ? 1 : 0))
                                .append("&")
                                .append("engage_quests=" + (engage_quests ? 1 : 0))
                                .append("&")
                                .append("manage_rights=" + (manage_rights ? 1 : 0));

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Reads the rights of user_id. The result is GetUserRightsResponse or null.
     */
    public static void getUserRights(final Context context, final int user_id,
                                     final ResultHandler<GetUserRightsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_user_rights.php")
                                .append(
                                        "?")
                                .append("user_id=" + user_id);

                String response = executeRequest(context, url);
                try {
                    GetUserRightsResponse resp =
                            GsonUtil.getGson().fromJson(response, GetUserRightsResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Hands the guild-master role to user_id. The result is GiveGuildMasterResponse or null.
     */
    public static void giveGuildMaster(final Context context, final int user_id,
                                       final ResultHandler<GiveGuildMasterResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("give_guild_master.php")
                                .append(
                                        "?")
                                .append("user_id=" + user_id);

                String response = executeRequest(context, url);
                try {
                    GiveGuildMasterResponse resp =
                            GsonUtil.getGson().fromJson(response, GiveGuildMasterResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The achievement code is sent via String.valueOf, so a null code is sent as the text "null"
     * rather than throwing.
     */
    public static void achievementRewardWarned(final Context context,
                                               final AchievementCode ach_type,
                                               final ResultHandler<AchievementRewardWarnedResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("achievement_reward_warned" +
                                ".php")
                                .append(
                                        "?")
                                .append("ach_type=" + String.valueOf(ach_type));

                String response = executeRequest(context, url);
                try {
                    AchievementRewardWarnedResponse resp =
                            GsonUtil.getGson().fromJson(response,
                                    AchievementRewardWarnedResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Plays the spell sound, then casts spell_id on target_id. The spell id is appended without
     * encoding.
     */
    public static void doSpell(final Context context, final int target_id, final String spell_id,
                               final ResultHandler<DoSpellResponse> resultHandler) {
        new Thread() {
            public void run() {
                SoundManager.playSound(context, R.raw.spell);
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("do_spell.php")
                                .append(
                                        "?")
                                .append("target_id=" + target_id)
                                .append("&")
                                .append("spell_id=" + spell_id);

                String response = executeRequest(context, url);
                try {
                    DoSpellResponse resp =
                            GsonUtil.getGson().fromJson(response, DoSpellResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Buys spell_id. The result is BuySpellResponse or null, and no sound is played.
     */
    public static void buySpell(final Context context, final String spell_id,
                                final ResultHandler<BuySpellResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("buy_spell.php")
                                .append(
                                        "?")
                                .append("spell_id=" + spell_id);

                String response = executeRequest(context, url);
                try {
                    BuySpellResponse resp =
                            GsonUtil.getGson().fromJson(response, BuySpellResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches spell news with only the mandatory parameters.
     */
    public static void getSpellNews(final Context context,
                                    final ResultHandler<GetSpellNewsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_spell_news.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetSpellNewsResponse resp =
                            GsonUtil.getGson().fromJson(response, GetSpellNewsResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Lists tournaments with only the mandatory parameters.
     */
    public static void getTournaments(final Context context,
                                      final ResultHandler<GetTournamentsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_tournaments.php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetTournamentsResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, GetTournamentsResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Joins tournament tourn_id. The result is JoinTournamentResponse or null.
     */
    public static void joinTournament(final Context context, final int tourn_id,
                                      final ResultHandler<JoinTournamentResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("join_tournament.php")
                                .append(
                                        "?")
                                .append("tourn_id=" + tourn_id);

                String response = executeRequest(context, url);
                try {
                    JoinTournamentResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, JoinTournamentResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fire-and-forget push-token registration. The body is ignored and there is no handler, so the
     * caller gets no success or failure signal. The token is appended raw.
     */
    public static void setPushTokenAndroid(final Context context, final String token) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("set_push_token_android" +
                                ".php")
                                .append(
                                        "?")
                                .append("token=" + token);

                executeRequest(context, url);
            }
        }.start();
    }

    /**
     * Leaves tournament tourn_id. The result is LeaveTournamentResponse or null.
     */
    public static void leaveTournament(final Context context, final int tourn_id,
                                       final ResultHandler<LeaveTournamentResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("leave_tournament.php")
                                .append(
                                        "?")
                                .append("tourn_id=" + tourn_id);

                String response = executeRequest(context, url);
                try {
                    LeaveTournamentResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, LeaveTournamentResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Takes the same appearance parameters as createUser except the pseudonym. class is again the
     * Characters ordinal and girl is "y" or "n".
     */
    public static void changeUser(final Context context, final ResultHandler<Response> resultHandler,
                                  final Characters characters,
                                  final Boolean isGirl, final HumanKind humankind, final int hairType, final int hairColor,
                                  final int skinColor, final int eyesType) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("change_user.php")
                                .append(
                                        "?")
                                .append("class=" + characters.ordinal())
                                .append("&")
                                .append("girl=" + (isGirl ? "y" : "n"))
                                .append("&")
                                .append("hair=" + hairType)
                                .append("&")
                                .append("haircolor=" + hairColor)
                                .append("&")
                                .append("skin=" + skinColor)
                                .append("&")
                                .append("eyes=" + eyesType);
                // Here a null humankind omits the human_kind parameter entirely, whereas
                // createUser sends it empty.
                if (humankind != null) {
                    url.append("&")
                            .append("human_kind=" + humankind.toString());
                }

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson().fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Loads the battle list that getBattles saved under "battle" in the files directory. It makes
     * no network call and delivers null when the file is absent or cannot be parsed.
     */
    public static void loadBattles(final Context context,
        final ResultHandler<GetBattlesResponse.BattleList> resultHandler) {
        new Thread() {
            public void run() {
                try {
                    String content;
                    GetBattlesResponse.BattleList battleList;
                    JsonReader reader;
                    // The file name matches the one getBattles writes, so the two must change
                    // together.
                    File file = new File(context.getFilesDir(), "battle");

                    if (file.exists()) {
                        content = readFromFile(file);
                        reader = new JsonReader(new StringReader(content));
                        // A lenient reader accepts slightly malformed JSON, such as unquoted
                        // names, so minor irregularities in the cached file do not discard it.
                        reader.setLenient(true);
                        battleList = (GetBattlesResponse.BattleList) GsonUtil.getGson()
                                        .fromJson(reader, GetBattlesResponse.BattleList.class);
                        resultHandler.setResult(battleList);
                    } else {
                        resultHandler.setResult(null);
                    }
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Syncs battle data with the server. It writes images and the battle list JSON to the files
     * directory and records the version, and it reports true on success and on failure alike, so
     * the Boolean only marks completion.
     */
    public static void getBattles(final Context context,
                                  final ResultHandler<Boolean> resultHandler) {
        new Thread() {
            public void run() {
                int version;
                StringBuilder url;
                GetBattlesResponse resp;
                String baseFileName;
                File fileDir;
                File file;

                // The stored version tells the server what the device already has. The default 0
                // applies when nothing has been saved yet.
                version = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getInt("pref_battle_version", 0);
                // density is "high" only when the hires string resource is exactly "true", and
                // "lo" otherwise, so the server can pick image sizes.
                url = new StringBuilder(Constants.BASE_URL)
                        .append("get_battles.php")
                        .append("?")
                        .append("version=" + version)
                        .append("&")
                        .append("density=" + ("true".equals(context.getString(R.string.hires)) ? "high" : "lo"));
                String response = executeRequest(context, url);

                try {
                    // Uses a dedicated Gson instance from GsonUtil.getBattlesGson for the
                    // download, while the cached copy is written and read with the ordinary
                    // getGson.
                    resp = GsonUtil.getBattlesGson().fromJson(response, GetBattlesResponse.class);
                    fileDir = context.getFilesDir();
                    file = new File(fileDir, "battle");

                    // A null battleList means no new list arrived for the sent version. Only a
                    // non-null list replaces the cache and advances the version.
                    if (resp.content.battleList != null) {
                        for (Battle battle : resp.content.battleList.battles) {
                            // Non-alphanumeric characters are stripped to form file names. For
                            // example, a battle named "Dark Lord!" is written as
                            // "battle_DarkLordpng.png" and "battle_DarkLordpngmini.png", and two
                            // names that differ only in punctuation share files.
                            baseFileName = "battle_" + battle.name.replaceAll("[^a-zA-Z0-9]", "");

                            // Each image is written only when its content is non-null, so an image
                            // the server omitted leaves any older file of that name in place.
                            if (battle.png.getBinaryContent() != null) {
                                writeToFile(new File(fileDir, baseFileName + "png.png"),
                                    battle.png.getBinaryContent());
                            }

                            if (battle.pngMini.getBinaryContent() != null) {
                                writeToFile(new File(fileDir, baseFileName + "pngmini.png"),
                                    battle.pngMini.getBinaryContent());
                            }
                        }

                        // Keys use the "battlekey_" prefix and the same stripping, and each key
                        // can have up to three images.
                        for (BattleKey battleKey : resp.content.battleList.keys) {
                            baseFileName = "battlekey_" + battleKey.name.replaceAll("[^a-zA-Z0-9]", "");

                            if (battleKey.png.getBinaryContent() != null) {
                                writeToFile(new File(fileDir, baseFileName + "png.png"),
                                    battleKey.png.getBinaryContent());
                            }

                            if (battleKey.pngMini.getBinaryContent() != null) {
                                writeToFile(new File(fileDir, baseFileName + "pngmini.png"),
                                    battleKey.pngMini.getBinaryContent());
                            }

                            // The quest reward image goes to a third file, e.g.
                            // "battlekey_Silverpngreward.png" for a key named "Silver".
                            if (battleKey.pngQuestReward.getBinaryContent() != null) {
                                writeToFile(new File(fileDir, baseFileName + "pngreward.png"),
                                    battleKey.pngQuestReward.getBinaryContent());
                            }
                        }

                        // The list JSON is written only after every image. An exception while
                        // writing images therefore skips both this write and the version update,
                        // and the next call asks again with the old version.
                        writeToFile(file, GsonUtil.getGson().toJson(resp.content.battleList));
                        // commit() writes the preference synchronously, so the new version is
                        // stored before the result is reported below.
                        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                            .edit().putInt("pref_battle_version", resp.content.battleList.version)
                            .commit();
                    } else {
                        // No battle info exists; re-fetch with battle version 0.
                        // The resultHandler will be called again.
                        if (!file.exists() && version != 0) {
                            // With no cached file and a non-zero version, the version is reset to
                            // 0 and a fresh getBattles thread is started. That thread reports
                            // through the same handler, so it can receive true twice.
                            context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                                .putInt("pref_battle_version", 0).commit();
                            // The retry runs on its own thread. This thread continues at once and
                            // reports true before the retry finishes.
                            NetworkUtil.getBattles(context, resultHandler);
                        }
                    }

                    // Reached after both the update path and the no-update path.
                    resultHandler.setResult(true);
                } catch (Exception e) {
                    // Failures are also reported as true, so callers must check the cache, for
                    // example through loadBattles, to know whether data exists.
                    resultHandler.setResult(true);
                }
            }
        }.start();
    }

    /**
     * Reads the fab list that getFabNetwork saved under "fab", then reattaches each item's icon
     * from its cached image file. It delivers null when the file is missing or any step throws.
     */
    public static void loadFabNetwork(final Context context,
        final ResultHandler<GetFabNetworkResponse.FNETList> resultHandler) {
        new Thread() {
            public void run() {
                try {
                    String content;
                    GetFabNetworkResponse.FNETList fabNetworkList;
                    JsonReader reader;
                    File file = new File(context.getFilesDir(), "fab");

                    if (file.exists()) {
                        content = readFromFile(file);
                        reader = new JsonReader(new StringReader(content));
                        reader.setLenient(true);
                        fabNetworkList = (GetFabNetworkResponse.FNETList) GsonUtil.getGson()
                                        .fromJson(reader, GetFabNetworkResponse.FNETList.class);

                        // The icons are not taken from the JSON. Each item's icon is rebuilt from
                        // the "<icon_name>png.png" file written by getFabNetwork.
                        for (GetFabNetworkResponse.FabItems fabItems : fabNetworkList.items) {
                            for (GetFabNetworkResponse.FabItem fabItem : fabItems.items) {

                                // fileInDir rejects an icon_name that resolves outside the files
                                // directory, e.g. "../x". The IOException ends the whole load with
                                // a null result.
                                fabItem.icon = new Base64Image(fileInDir(context.getFilesDir(),
                                        fabItem.icon_name + "png.png"));
                            }
                        }

                        resultHandler.setResult(fabNetworkList);
                    } else {
                        resultHandler.setResult(null);
                    }
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fab counterpart of getBattles, with the same version preference scheme, density parameter,
     * retry and always-true result, but for the "fab" file and "pref_fab_version" key.
     */
    public static void getFabNetwork(final Context context,
        final ResultHandler<Boolean> resultHandler) {
        new Thread() {
            public void run() {
                int version;
                StringBuilder url;
                GetFabNetworkResponse resp;
                File fileDir;
                File file;

                version = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getInt("pref_fab_version", 0);
                url = new StringBuilder(Constants.BASE_URL)
                        .append("get_fabnetwork.php")
                        .append("?")
                        .append("version=" + version)
                        .append("&")
                        .append("density=" + ("true".equals(context.getString(R.string.hires)) ? "high" : "lo"));
                String response = executeRequest(context, url);

                try {
                    // Parsed with the fab-specific Gson from GsonUtil, while the cached list is
                    // written with getGson and read back the same way in loadFabNetwork.
                    resp = GsonUtil.getFabNetworkGson().fromJson(response,
                        GetFabNetworkResponse.class);
                    fileDir = context.getFilesDir();
                    file = new File(fileDir, "fab");

                    // A null list means nothing new arrived for the sent version. Only a non-null
                    // list rewrites icons, the "fab" file and the stored version.
                    if (resp.content.list != null) {
                        for (GetFabNetworkResponse.FabItems fabCat : resp.content.list.items) {
                            for (GetFabNetworkResponse.FabItem fabItem : fabCat.items) {
                                // Icon names are used as given, not stripped as in getBattles, so
                                // fileInDir guards the path. There is no null check here, so every
                                // item needs both icon contents for the list to be saved.
                                writeToFile(fileInDir(fileDir, fabItem.icon_name + "png.png"),
                                    fabItem.icon.getBinaryContent());
                                writeToFile(fileInDir(fileDir, fabItem.icon_name + "pngmini.png"),
                                    fabItem.iconMini.getBinaryContent());
                            }
                        }

                        // Written only after all icons. A failure on any icon leaves the previous
                        // "fab" file and version unchanged.
                        writeToFile(file, GsonUtil.getGson().toJson(resp.content.list));
                        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                            .edit().putInt("pref_fab_version", resp.content.list.version)
                            .commit();
                    } else {
                        // No fab info exists; re-fetch with the fab version 0.
                        // The resultHandler will be called again.
                        if (!file.exists() && version != 0) {
                            // Same recovery as getBattles: the version is reset to 0 and a new
                            // request starts on its own thread, which calls the same handler
                            // again.
                            context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                                .putInt("pref_fab_version", 0).commit();
                            NetworkUtil.getFabNetwork(context, resultHandler);
                        }
                    }

                    // true is reported on success and, below, on failure, so it only signals that
                    // the sync attempt finished.
                    resultHandler.setResult(true);
                } catch (Exception e) {
                    resultHandler.setResult(true);
                }
            }
        }.start();
    }

    /**
     * Both flags go out as "1" or "0". battle_name is appended without encoding, so names
     * containing "&" or spaces would alter the query.
     */
    public static void summonMonster(final Context context, final String battleName,
        final boolean isPublic, final boolean isGuild,
        final ResultHandler<SummonMonsterResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("summon_monster.php")
                                .append(
                                        "?")
                                .append("battle_name=" + battleName)
                                .append("&")
                                .append("is_public=" + (isPublic ? "1" : "0"))
                                .append("&")
                                .append("is_guild=" + (isGuild ? "1" : "0"));

                String response = executeRequest(context, url);
                try {
                    SummonMonsterResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, SummonMonsterResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the log of battleId. The result is GetBattleLogsResponse or null.
     */
    public static void getBattleLogs(final Context context, final int battleId,
        final ResultHandler<GetBattleLogsResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_battle_logs.php")
                                .append(
                                        "?")
                                .append("battle_id=" + battleId);

                String response = executeRequest(context, url);
                try {
                    GetBattleLogsResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, GetBattleLogsResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * The contact id is sent as user_id and the battle id as battle_id. The result is the generic
     * Response or null.
     */
    public static void battleInvite(final Context context, final int mContactId,
        final int mBattleId,
        final ResultHandler<Response> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("invite_to_battle.php")
                                .append(
                                        "?")
                                .append("battle_id=" + mBattleId)
                                .append("&")
                                .append("user_id=" + mContactId);

                String response = executeRequest(context, url);
                try {
                    Response resp =
                            GsonUtil.getGson()
                                    .fromJson(response, Response.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Lists the invites for battleId. The result is GetBattleInvitesResponse or null.
     */
    public static void getBattleInvites(final Context context, final int battleId,
        final ResultHandler<GetBattleInvitesResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_battle_invites.php")
                                .append(
                                        "?")
                                .append("battle_id=" + battleId);

                String response = executeRequest(context, url);
                try {
                    GetBattleInvitesResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, GetBattleInvitesResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Fetches the leaderboard of battleId. The result is GetBattleLeaderboardResponse or null.
     */
    public static void getBattleLeaderboard(final Context context, final int battleId,
        final ResultHandler<GetBattleLeaderboardResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_battle_leaderboard"
                                + ".php")
                                .append(
                                        "?")
                                .append("battle_id=" + battleId);

                String response = executeRequest(context, url);
                try {
                    GetBattleLeaderboardResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, GetBattleLeaderboardResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Joins battleId. The result is JoinBattleResponse or null.
     */
    public static void joinBattle(final Context context, final int battleId,
        final ResultHandler<JoinBattleResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("join_battle.php")
                                .append(
                                        "?")
                                .append("battle_id=" + battleId);

                String response = executeRequest(context, url);
                try {
                    JoinBattleResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, JoinBattleResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Sends one battle attack with its type as the enum toString() name, after playing a stab
     * sound. Parse failures are printed before null is reported.
     */
    public static void battleAttack(final Context context, final int battleId,
        final BattleAttackType type,
        final ResultHandler<BattleAttackResponse> resultHandler) {
        new Thread() {
            public void run() {
                int rawId;
                // Math.random() returns a value in [0, 1), so each of the two stab sounds plays
                // about half the time, e.g. 0.73 picks stab and 0.21 picks stab2.
                if (Math.random() > 0.5) {
                    rawId = R.raw.stab;
                } else {
                    rawId = R.raw.stab2;
                }

                SoundManager.playSound(context, rawId);

                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("battle_attack.php")
                                .append(
                                        "?")
                                .append("battle_id=" + battleId)
                                .append("&")
                                .append("type=" + type.toString());

                String response = executeRequest(context, url);
                try {
                    BattleAttackResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, BattleAttackResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Lists the active battles with only the mandatory parameters.
     */
    public static void getActiveBattles(final Context context,
        final ResultHandler<GetActiveBattlesResponse> resultHandler) {
        new Thread() {
            public void run() {
                StringBuilder url =
                        new StringBuilder(Constants.BASE_URL).append("get_active_battles" +
                                ".php")
                                .append(
                                        "?");

                String response = executeRequest(context, url);
                try {
                    GetActiveBattlesResponse resp =
                            GsonUtil.getGson()
                                    .fromJson(response, GetActiveBattlesResponse.class);
                    resultHandler.setResult(resp);
                } catch (Exception e) {
                    resultHandler.setResult(null);
                }
            }
        }.start();
    }

    /**
     * Resolves name inside dir and throws IOException unless the canonical result stays inside
     * that directory. This keeps server-supplied names from writing or reading elsewhere.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // The trailing separator makes the prefix test exact. With dir "/data/files", a name
        // resolving to "/data/files2/a" fails because it does not start with "/data/files/".
        String base = dir.getCanonicalPath() + File.separator;
        // For example, "a" passes as "/data/files/a", while "../b" canonicalizes to "/data/b" and
        // is rejected. An empty name resolves to the directory itself, which lacks the trailing
        // separator and is rejected too.
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Reads the whole file into memory and decodes it with the platform default charset, the same
     * charset the String overload of writeToFile uses to encode. Text written by that method
     * therefore round-trips.
     */
    public static String readFromFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        StringBuffer fileContent = new StringBuffer("");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int read;

        // read returns -1 only at end of file. Each chunk of up to 1024 bytes is copied using the
        // count actually read, so a short last chunk adds no stray bytes.
        while ((read = fis.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        // Decoding happens once on the complete byte array, after the loop, so a multi-byte
        // character split across two 1024-byte chunks is still decoded correctly.
        fileContent.append(bytes.toString());

        fis.close();

        return fileContent.toString();
    }

    /**
     * Replaces the file's contents with the string encoded in the platform default charset. The
     * stream is closed in finally even when the write throws.
     */
    public static void writeToFile(File file, String content) throws IOException {
        // Opening a FileOutputStream without append creates the file or truncates it to empty
        // straight away, so a write that fails afterwards leaves an empty or partial file rather
        // than the old contents.
        FileOutputStream fos = new FileOutputStream(file);

        try {
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Byte overload used for images. The content must be non-null: write(null) throws after the
     * file has already been created or truncated, and getFabNetwork passes image content here
     * without checking it.
     */
    public static void writeToFile(File file, byte[] content) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);

        try {
            fos.write(content);
        } finally {
            fos.close();
        }
    }
}
