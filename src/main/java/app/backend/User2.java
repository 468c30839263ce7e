/*
 * Holds the signed-in user's profile, settings and chat state in memory, with a static instance
 * and account shared across the process. updateFromJson fills it from the sign-in JSON, then reads
 * settings from SharedPreferences named after userId and opens a database named after it. For that
 * reason userId must be set before the settings and database methods are used. Chat gender, blur,
 * filter and rate time are mirrored between fields and those preferences. Groups and read and seen
 * marks live only in maps, while history rows and photo files are kept on disk.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;

import app.ui.ChatMessage;
import app.ui.DatabaseHelper;
import app.ui.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoRendererGui;

public class User2 {
    /**
     * Account type from the last updateFromJson; it is static, so every User2 shares it, and it is
     * also saved to the "User" preferences.
     */
    public static String account;
    public static User2 instance;
    /**
     * Cached result of shouldRate(); null means not yet computed, and saveRateTime sets it to
     * false.
     */
    public static Boolean shouldRate;
    public Date birthday;
    /**
     * -1 means not loaded; loadChatGender accepts only 0, 1 and 2 and otherwise falls back to 2.
     */
    public int chatGender = -1;
    public int clover;
    public PhotoSet content;
    public String device;
    public String filesPath;
    public int gender = -1;
    /**
     * Chat groups keyed by peer id, as addGroup stores them.
     */
    public Map<String, ChatGroup> groups = new HashMap();
    public String historyPath;
    public String intro;
    public boolean notifyMatch;
    public boolean notifyMessage;
    public boolean notifyVideoCall;
    public boolean ready;
    public boolean restricted;
    public boolean useBlur = true;
    public String userId;
    public String loginId;
    public String email;
    public String extraInfo;
    public int unread;
    public String name;
    public int age;
    public Date lastLogin;
    public Date lastLoginTime;
    public int newCount;
    public double longitude;
    public double latitude;
    public int plus;
    public int matchGender;
    /**
     * Used as a set: markSeen always stores true, and isMarked checks only whether a key is
     * present.
     */
    public Map<String, Boolean> markedIds;
    /**
     * Paging cursors taken from the last addGroups call; both are null until then.
     */
    public Long nextCursor;
    public Long nextCursorEnd;
    public Boolean ownsPremium;
    public List<UserInfo> memberIds;
    public Map<String, Boolean> readIds;
    public boolean needsQueryGroups;
    public int filter;
    public Map<String, Boolean> flags;
    public boolean incorrectGender;
    public int extra;
    public Boolean invisible;
    /**
     * Keyed by message text in insertion order; addRecentMessage prunes and fills it.
     */
    public Map<String, ThrottleEntry> recentMessages = new LinkedHashMap();
    /** Facebook or Account Kit token, sent as the password of the backend sign-in. */
    public String sessionToken;
    /** The push token last registered with the backend. */
    public String fcmToken;
    public boolean profilePhotoReady;

    public User2() {
        this.ready = false;
        this.markedIds = new HashMap();
        this.readIds = new HashMap();
        this.flags = new HashMap();
        this.newCount = 0;
        this.memberIds = new ArrayList();
        this.nextCursor = null;
        this.nextCursorEnd = null;
        this.needsQueryGroups = false;
        this.filter = 10;
        this.unread = 0;
    }

    public static boolean isMbAccount() {
        // Returns false until updateFromJson has set account.
        return account != null && account.equals("mb");
    }

    /**
     * Required keys (account, uid, clover, noti, match, content, pub with ts_login, name, gender,
     * birthday and cc) throw JSONException when absent, leaving fields set before that point
     * already overwritten. Optional keys are read only when has() finds them, and dates are taken
     * as epoch milliseconds.
     */
    public void updateFromJson(JSONObject json) throws JSONException {
        account = json.getString("account");
        this.userId = json.getString("uid");
        this.clover = json.getInt("clover");
        if (json.has("plus")) {
            this.plus = json.getInt("plus");
        }
        if (json.has("device")) {
            this.device = json.getString("device");
        }
        JSONObject noti = json.getJSONObject("noti");
        this.notifyMessage = noti.getBoolean("message");
        this.notifyVideoCall = noti.getBoolean("video_call");
        this.notifyMatch = noti.getBoolean("match");
        this.matchGender = json.getJSONObject("match").getInt("gender");
        this.content = PhotoSet.fromJson(json.getJSONObject("content"));
        JSONObject pub = json.getJSONObject("pub");
        this.lastLogin = new Date(pub.getLong("ts_login"));
        this.name = pub.getString("name");
        this.gender = pub.getInt("gender");
        this.birthday = new Date(pub.getLong("birthday"));
        pub.getString("cc");
        if (pub.has("loc")) {
            JSONArray la = pub.getJSONArray("loc");
            this.latitude = la.getDouble(0);
            this.longitude = la.getDouble(1);
        }
        if (pub.has("intro")) {
            this.intro = pub.getString("intro");
        }
        // userId is already set above, so the lookup uses this user's preferences. A gender_chat
        // in the JSON then overrides the loaded value and is saved back.
        this.chatGender = loadChatGender();
        if (json.has("gender_chat")) {
            setChatGender(json.getInt("gender_chat"));
        }
        if (json.has("premium")) {
            updatePremium(json.getJSONObject("premium"));
        }
        if (json.has("ts_last_login")) {
            new Date(json.getLong("ts_last_login"));
        }
        // True whenever the key is present, whatever its value.
        this.incorrectGender = json.has("incorrect_gender");
        this.ready = false;
        Context prefsContext = App.context;
        if (prefsContext != null) {
            this.useBlur = prefsContext.getSharedPreferences(this.userId, Context.MODE_PRIVATE).getBoolean("use_blur", true);
        }
        boolean blur = this.useBlur;
        Context context = App.context;
        if (context != null) {
            context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("account", account).apply();
        }
        // Initializes DbManager with a helper whose file is named after the user id; for example,
        // uid 42 gives db_42.sql.
        DbManager.init(new DatabaseHelper(App.context, "db_" + this.userId + ".sql", null, 1));
    }

    /**
     * Stores the value as given, with no range check; loadChatGender later turns out-of-range
     * values into 2.
     */
    public void setChatGender(int gender) {
        Context context = App.context;
        if (context != null) {
            context.getSharedPreferences(this.userId, Context.MODE_PRIVATE).edit().putInt("gender_chat", gender).apply();
        }
        this.chatGender = gender;
    }

    /**
     * Age is computed from birthday and cached in age. With no birthday the result is 0, and a
     * cached 0 is recomputed on each call.
     */
    public int getAge() {
        if (this.age != 0 && this.birthday != null) {
            return this.age;
        }
        if (this.birthday != null) {
            this.age = ageFromBirthday(this.birthday);
            return this.age;
        }
        return 0;
    }

    public int getFilter() {
        Context context = App.context;
        if (context != null && VideoRendererGui.Filter.isValid(this.filter)) {
            this.filter = context.getSharedPreferences(this.userId, Context.MODE_PRIVATE).getInt("filter", 10);
        }
        // Whatever was read, an invalid value is replaced with 10 before returning.
        if (!VideoRendererGui.Filter.isValid(this.filter)) {
            this.filter = 10;
        }
        return this.filter;
    }

    public String getFirstContentId() {
        // Returns the first photo's url, or null when the set is empty; content must not be null.
        PhotoSet photoSet = this.content;
        if (photoSet.photos.size() > 0) {
            return photoSet.photos.get(0).url;
        }
        return null;
    }

    /**
     * A field already holding 0, 1 or 2 is kept. Otherwise the preference is read with 2 as
     * default, and a value still out of range becomes 2; for example, chatGender -1 with a stored
     * 5 gives 2.
     */
    public int loadChatGender() {
        Context context = App.context;
        if (context != null) {
            int i = this.chatGender;
            boolean z = true;
            if (!(i == 0 || i == 1 || i == 2)) {
                z = false;
            }
            if (!z) {
                this.chatGender = context.getSharedPreferences(this.userId, Context.MODE_PRIVATE).getInt("gender_chat", 2);
            }
        }
        int i2 = this.chatGender;
        boolean z2 = true;
        if (!(i2 == 0 || i2 == 1 || i2 == 2)) {
            z2 = false;
        }
        if (!z2) {
            this.chatGender = 2;
        }
        return this.chatGender;
    }

    public String getDisplayName() {
        // getAge fills age before it is appended; for example, name Sam and age 30 gives "Sam,
        // 30".
        if (getAge() != 0) {
            return this.name + ", " + this.age;
        }
        return this.name;
    }

    public JSONArray getMemberIdsArray() {
        JSONArray ids = new JSONArray();
        // Adds each member's uid to the array in list order.
        for (int i = 0; i < this.memberIds.size(); i++) {
            ids.put(Long.valueOf(this.memberIds.get(i).uid));
        }
        return ids;
    }

    public String getGenderLabel() {
        Context context = App.context;
        if (context != null) {
            int i = this.chatGender;
            if (i == 0) {
                return context.getString(R.string.male);
            }
            if (i == 1) {
                return context.getString(R.string.female);
            }
            // Any chat gender other than 0 or 1 gets the "both" label; without a Context, fixed
            // English strings are returned instead.
            return context.getString(R.string.both);
        } else if (this.chatGender == 0) {
            return "MALE";
        } else {
            if (this.chatGender == 1) {
                return "FEMALE";
            }
            return "BOTH";
        }
    }

    public boolean isPremium() {
        Boolean bool = this.ownsPremium;
        if (bool != null && bool.booleanValue()) {
            Boolean bool2 = this.invisible;
            if (bool2 != null && bool2.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        if (!this.restricted) {
            PhotoSet photoSet = this.content;
            if (photoSet != null && !photoSet.hasPhoto) {
                return true;
            }
        }
        return false;
    }

    public boolean ownsPremium() {
        return hasPremium();
    }

    public void markRated() {
        saveRateTime();
    }

    public String getHistoryDirectory(Context context) {
        return getHistoryPath(context);
    }

    public boolean hasPremium() {
        Boolean bool = this.ownsPremium;
        return bool != null && bool.booleanValue();
    }

    /**
     * The map entry is removed under the whole string, while the SQL delete covers each
     * comma-separated id. For example, "7, 9" builds IN (?, ?) with bound args 7 and 9. Errors are
     * printed and not rethrown.
     */
    public void deleteMessages(String fromIds) {
        try {
            this.groups.remove(fromIds);
            String[] ids = fromIds.split(",");
            StringBuilder placeholders = new StringBuilder();
            Object[] args = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    placeholders.append(", ");
                }
                placeholders.append("?");
                args[i] = ids[i].trim();
            }
            DbManager.getInstance().getDatabase().execSQL(String.format(Locale.US, "DELETE from messages where uid IN (%s)", placeholders), args);
            DbManager.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChatGroup getGroup(String uid) {
        return this.groups.get(uid);
    }

    /**
     * Mirrored to this user's preferences so updateFromJson can restore it on the next sign-in.
     */
    public void setUseBlur(boolean value) {
        Context context = App.context;
        if (context != null) {
            context.getSharedPreferences(this.userId, Context.MODE_PRIVATE).edit().putBoolean("use_blur", value).apply();
        }
        this.useBlur = value;
    }

    public boolean isMarked(String uid) {
        Map<String, Boolean> map = this.markedIds;
        return map != null && map.get(uid) != null;
    }

    public void updatePremium(@NonNull JSONObject json) {
        // owns and invisible are both required. If owns parses but store or invisible is missing,
        // ownsPremium is updated while invisible keeps its old value.
        Logger.d("User", "updatePremium " + json.toString());
        try {
            this.ownsPremium = Boolean.valueOf(json.getBoolean("owns"));
            json.getString("store");
            this.invisible = Boolean.valueOf(json.getBoolean("invisible"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value type of recentMessages. Its text field holds the id passed to addRecentMessage,
     * because the message text itself is the map key.
     */
    public static class ThrottleEntry {
        public String text;
        public long timestamp;

        public ThrottleEntry(String text2, long timestamp2) {
            this.text = text2;
            this.timestamp = timestamp2;
        }
    }

    /**
     * Stores lastLogin as the new rate time and sets the cached flag to false. It needs lastLogin
     * and App.context to be non-null, and does nothing without a userId.
     */
    public void saveRateTime() {
        if (this.userId != null) {
            App.context.getSharedPreferences(this.userId, Context.MODE_PRIVATE).edit().putLong("rate_time", this.lastLogin.getTime()).apply();
            shouldRate = Boolean.valueOf(false);
        }
    }

    public void markRead(String uid) {
        // A null id is ignored.
        if (uid != null) {
            this.readIds.put(uid, Boolean.valueOf(true));
        }
    }

    public void setInvisible(boolean value) {
        this.invisible = Boolean.valueOf(value);
    }

    // The rate prompt becomes due ten days after the stored rate time.
    public boolean shouldRate() {
        // Computed once per process and cached in the static field. The first run with no stored
        // rate time saves lastLogin and answers false; later runs compare lastLogin with it. For
        // example, a stored time T and a lastLogin of T plus eleven days gives true.
        if (shouldRate == null && this.userId != null) {
            Context context = App.context;
            Date lastLogin2 = this.lastLogin;
            SharedPreferences sp = context.getSharedPreferences(this.userId, Context.MODE_PRIVATE);
            if (lastLogin2 != null) {
                long rateTime = sp.getLong("rate_time", 0);
                if (rateTime <= 0) {
                    sp.edit().putLong("rate_time", this.lastLogin.getTime()).apply();
                    shouldRate = Boolean.valueOf(false);
                } else {
                    shouldRate = Boolean.valueOf(lastLogin2.getTime() - rateTime >= 864000000);
                    return shouldRate.booleanValue();
                }
            } else {
                shouldRate = Boolean.valueOf(false);
            }
        }
        return shouldRate != null && shouldRate.booleanValue();
    }

    /**
     * Reads year, month and day of month, then moves the calendar to the birth date. The age is
     * the year difference, reduced by one if today's month and day come before the birthday. For
     * example, a June birthday seen in March 24 years later gives 23; a future birthday is clamped
     * to 0.
     */
    public static int ageFromBirthday(Date birthday2) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(birthday2.getTime());
        int year = cal.get(1);
        int month = cal.get(2);
        int day = cal.get(5);
        GregorianCalendar today = new GregorianCalendar();
        int todayYear = today.get(1);
        int todayMonth = today.get(2);
        int todayDay = today.get(5);
        today.set(year, month, day);
        int age2 = todayYear - today.get(1);
        if (todayMonth < today.get(2) || (todayMonth == today.get(2) && todayDay < today.get(5))) {
            age2--;
        }
        if (age2 < 0) {
            return 0;
        }
        return age2;
    }

    public void markSeen(String uid) {
        if (uid != null) {
            this.markedIds.put(uid, Boolean.valueOf(true));
        }
    }

    // Drops entries older than five minutes; returns true only for a key not seen within that window.
    public boolean addRecentMessage(String text, String id, long timestamp, boolean updateBadge) {
        // Keys are copied to an array first so entries can be removed while iterating. For
        // example, an entry at 0 ms is dropped once a message at 300001 ms arrives, and newCount
        // rises only for accepted messages with updateBadge set.
        for (Object key : this.recentMessages.keySet().toArray()) {
            ThrottleEntry recentMessage = this.recentMessages.get(key);
            if (recentMessage == null || timestamp - recentMessage.timestamp > 300000) {
                this.recentMessages.remove(key);
            }
        }
        if (this.recentMessages == null || this.recentMessages.get(text) != null) {
            return false;
        }
        this.recentMessages.put(text, new ThrottleEntry(id, timestamp));
        if (updateBadge) {
            this.newCount++;
        }
        return true;
    }

    public void setNeedsQueryGroups(boolean needs, String reason) {
        this.needsQueryGroups = needs;
        Logger.d("User", "setNeedsQueryGroups " + reason);
    }

    public boolean addGroup(ChatGroup newGroup) {
        // loadProfile is called for every non-null group before the check. The group is stored
        // under its peer id when it is new or its updatedAt differs, and a replacing group is
        // flagged with setError. An equal timestamp keeps the stored group and returns false.
        if (newGroup != null) {
            String uid = newGroup.getPeerId();
            Backend.instance.loadProfile(newGroup, null);
            ChatGroup oldGroup = (ChatGroup) this.groups.get(uid);
            if (oldGroup == null || oldGroup.updatedAt.compareTo(newGroup.updatedAt) != 0) {
                if (oldGroup != null) {
                    newGroup.setError(true, "oldGroup's updateTimestamp differs from retrieved group's updateTimestamp");
                }
                this.groups.put(uid, newGroup);
                return true;
            }
        }
        return false;
    }

    public boolean addGroups(JSONArray groups2, Long currentCursor, Long cursorEnd) {
        boolean changed = false;
        // Cursors are replaced even if every group fails. A group that throws is logged and
        // skipped, and the result is true if any group was stored.
        this.nextCursor = currentCursor;
        this.nextCursorEnd = cursorEnd;
        for (int i = 0; i < groups2.length(); i++) {
            try {
                changed |= addGroup(ChatGroup.fromJson(groups2.getJSONObject(i)));
            } catch (Exception e) {
                Logger.d("User", "addGroups failed " + e);
            }
        }
        return changed;
    }

    public void reduceUnread(int count) {
        // Non-positive counts are ignored, and unread never drops below 0; for example, 3 minus 5
        // gives 0.
        if (count > 0) {
            this.unread = Math.max(this.unread - count, 0);
        }
    }

    // Creates the per-user folder and its history subfolder on first use.
    public final String getHistoryPath(Context context) {
        // The path is cached only once the folder exists. If mkdir fails, null is returned and the
        // next call tries again, and filesPath stays null when the user folder cannot be created.
        if (this.historyPath == null) {
            StringBuilder builder = new StringBuilder();
            if (this.filesPath == null) {
                String userPath = context.getFilesDir().getPath() + "/" + this.userId;
                File userFolder = new File(userPath);
                if (!userFolder.exists()) {
                    if (userFolder.mkdir()) {
                        this.filesPath = userPath;
                    }
                } else {
                    this.filesPath = userPath;
                }
            }
            builder.append(this.filesPath);
            builder.append("/history");
            String path = builder.toString();
            File folder = new File(path);
            if (!folder.exists()) {
                if (folder.mkdir()) {
                    this.historyPath = path;
                }
            } else {
                this.historyPath = path;
            }
        }
        return this.historyPath;
    }

    public String getPhotoPath(Context context, String sha1) {
        // Returns null when the history folder is unavailable; for example, sha1 abc gives the
        // history path followed by /abc.jpg.
        String path = getHistoryPath(context);
        if (path != null) {
            return path + "/" + sha1 + ".jpg";
        }
        return null;
    }

    public void saveHistory(ChatMessage chatMessage) {
        String sql;
        try {
            // The timestamp is formatted into the SQL as a number while name and title are bound.
            // INSERT OR REPLACE overwrites a conflicting row, and errors are printed and
            // swallowed.
            sql = String.format(Locale.US, "INSERT OR REPLACE into history values(?, ?, %d)",
                    Long.valueOf(chatMessage.timestamp));
            DbManager.getInstance().getDatabase().execSQL(sql, new Object[]{chatMessage.name, chatMessage.title});
            DbManager.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
