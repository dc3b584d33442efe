/*
 * Writes the whole login record in one commit and reads each field back separately, with a fixed
 * default for each. The Context overload only looks up the default preferences and delegates, so
 * both overloads write the same keys. Apart from saveLoginInfo, the writes touch only loginFlag:
 * resetLoginRecord sets it to "0", and the logout and clear methods set it to "-1".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The saved login record in the default SharedPreferences, which the home screens read.
 * loginType: 0 account login (sys.login), 1 school unified auth, 2 code-less login.
 * loginFlag: "-1" when no one is logged in, "0" after a login.
 */
public class UserPrefs {
    /**
     * These are the key names in the preferences file; renaming one leaves records already saved
     * under the old name unreadable, and the getters return their defaults instead.
     */
    private static final String LOGIN_TYPE = "loginType";
    private static final String LOGIN_NO = "loginNo";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "userId";
    private static final String ALIAS_NAME = "aliasName";
    private static final String AVATAR_URL = "avatarUrl";
    private static final String IN_SCHOOL = "inSchool";
    private static final String LOGIN_FLAG = "loginFlag";
    private static final String SCHOOL_CODE = "schoolCode";
    private static final String LOGIN_URL = "loginUrl";
    private static final String SPOC = "spoc";
    private static final String ORG_ID = "orgId";

    public static void saveLoginInfo(Context context, int loginType, String loginNo, String password, long userId,
                                     String aliasName, String avatarUrl, long inSchool, String loginFlag,
                                     String schoolCode, String loginUrl, int spoc, String orgId) {
        saveLoginInfo(PreferenceManager.getDefaultSharedPreferences(context), loginType, loginNo, password, userId,
                aliasName, avatarUrl, inSchool, loginFlag, schoolCode, loginUrl, spoc, orgId);
    }

    public static void saveLoginInfo(SharedPreferences prefs, int loginType, String loginNo, String password, long userId,
                                     String aliasName, String avatarUrl, long inSchool, String loginFlag,
                                     String schoolCode, String loginUrl, int spoc, String orgId) {
        // Every field is rewritten together, and commit returns only after the write is done, so a
        // read straight afterwards sees the new record.
        prefs.edit()
                .putInt(LOGIN_TYPE, loginType)
                .putString(LOGIN_NO, loginNo)
                .putString(PASSWORD, password)
                .putLong(USER_ID, userId)
                .putString(ALIAS_NAME, aliasName)
                .putString(AVATAR_URL, avatarUrl)
                .putLong(IN_SCHOOL, inSchool)
                .putString(LOGIN_FLAG, loginFlag)
                .putString(SCHOOL_CODE, schoolCode)
                .putString(LOGIN_URL, loginUrl)
                .putInt(SPOC, spoc)
                .putString(ORG_ID, orgId)
                .commit();
    }

    /**
     * When a key is missing the defaults are: login type 0, empty strings for the text fields,
     * user id 0 and flag "-1".
     */
    public static int getLoginType(SharedPreferences prefs) {
        return prefs.getInt(LOGIN_TYPE, 0);
    }

    public static String getLoginNo(SharedPreferences prefs) {
        return prefs.getString(LOGIN_NO, "");
    }

    public static String getPassword(SharedPreferences prefs) {
        return prefs.getString(PASSWORD, "");
    }

    public static long getUserId(SharedPreferences prefs) {
        return prefs.getLong(USER_ID, 0L);
    }

    /**
     * getUserName reads the aliasName key and getHeadUrl reads the avatarUrl key; the getter names
     * differ from the keys.
     */
    public static String getUserName(SharedPreferences prefs) {
        return prefs.getString(ALIAS_NAME, "");
    }

    public static String getHeadUrl(SharedPreferences prefs) {
        return prefs.getString(AVATAR_URL, "");
    }

    /**
     * This is also "-1" when nothing was ever saved, so a fresh install reads as logged out.
     */
    public static String getLoginFlag(SharedPreferences prefs) {
        return prefs.getString(LOGIN_FLAG, "-1");
    }

    public static String getSchoolCode(SharedPreferences prefs) {
        return prefs.getString(SCHOOL_CODE, "");
    }

    public static String getLoginUrl(SharedPreferences prefs) {
        return prefs.getString(LOGIN_URL, "");
    }

    public static String getOrgId(SharedPreferences prefs) {
        return prefs.getString(ORG_ID, "");
    }

    /**
     * A login made offline against the saved account and password: the record counts as logged
     * in again.
     */
    public static void resetLoginRecord(SharedPreferences prefs) {
        prefs.edit().putString(LOGIN_FLAG, "0").commit();
    }

    /**
     * Has the same effect as resetLoginRecord.
     */
    public static void resetLoginCache(SharedPreferences prefs) {
        resetLoginRecord(prefs);
    }

    /**
     * Logged out: the flag goes back to "-1"; the account and the user id stay for the login form
     * and for the offline login.
     */
    public static void clearLoginUser(SharedPreferences prefs) {
        // Only the flag is written; the password, the school fields and every other key stay as
        // well.
        prefs.edit().putString(LOGIN_FLAG, "-1").commit();
    }

    /**
     * clear, clearSettings and clearUserInfo each do exactly what clearLoginUser does; none of
     * them removes a key.
     */
    public static void clear(SharedPreferences prefs) {
        clearLoginUser(prefs);
    }

    public static void clearSettings(SharedPreferences prefs) {
        clearLoginUser(prefs);
    }

    public static void clearUserInfo(SharedPreferences prefs) {
        clearLoginUser(prefs);
    }
}
