package quavivo.ebily.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved session: the bearer token, the user's JSON and the first-time flag.
 */
public class PrefsUtils {

    /**
     * Token, user and flag all live in this one private file.
     */
    private static final String PREFS = "ebily";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_FIRST_TIME = "first_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Gives "" when nothing is saved, so callers then send "Bearer " with no token.
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        // apply writes to disk in the background; later reads in this process see the new value at
        // once.
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * The user's JSON as saved at login, or "" when nobody is logged in.
     */
    public static String getUser(Context context) {
        return prefs(context).getString(KEY_USER, "");
    }

    public static void saveUser(Context context, String userJson) {
        prefs(context).edit().putString(KEY_USER, userJson).apply();
    }

    public static void saveIsFirstTime(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }
}
