package quavivo.ebily;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;
import quavivo.ebily.Utils.PrefsUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Base of the screen tests: one backend stand-in for the whole run, AppZone.BASE_URL pointed at
 * it, and helpers to wait for Volley's answers and to find views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

    protected static BackendServer server;
    private static int accounts;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started only once; port 0 lets the system pick a free port.
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set for every class, since BASE_URL is static app state.
        AppZone.BASE_URL = server.baseUrl();
    }

    /**
     * Each test starts as a guest with a new request queue: Robolectric drops pending main-looper
     * tasks between tests, which can leave the app-wide ImageLoader waiting for a batch that never
     * runs.
     */
    @Before
    public void guest() throws Exception {
        AppZone.mCurrentUser = null;
        // Nulling the singleton makes the next MyRequestQueue use build a new queue. This depends
        // on the field name mInstance.
        java.lang.reflect.Field queue = MyRequestQueue.class.getDeclaredField("mInstance");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** Idles the main looper until the condition holds (Volley delivers there), 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit, because the backend answers on its own threads while the main looper
        // idles; the 20 ms sleeps give them time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * A new account on the backend, logged in through the password grant, saved as the app does
     * and read into AppZone.mCurrentUser as MainActivity does at start.
     */
    protected static BackendServer.User loggedIn(boolean verified) throws Exception {
        // The counter makes name, email and phone unique per account, for example "05000000" + 1
        // gives "050000001".
        BackendServer.User u = server.register("مستخدم " + (++accounts), "user" + accounts + "@mail.test", "05000000" + accounts, "secret");
        u.verified = verified;
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "token").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("grant_type=password&username=" + u.email + "&password=secret").getBytes("UTF-8"));
        org.json.JSONObject answer = new org.json.JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        PrefsUtils.saveToken(RuntimeEnvironment.getApplication(), answer.getString("access_token"));
        PrefsUtils.saveUser(RuntimeEnvironment.getApplication(), answer.getJSONObject("user").toString());
        // Read back from the saved prefs, the same way the app reads the user.
        AppZone.mCurrentUser = new com.google.gson.Gson().fromJson(PrefsUtils.getUser(RuntimeEnvironment.getApplication()), quavivo.ebily.models.UserClass.class);
        return u;
    }

    public static View withTag(View root, Object tag) {
        // Depth-first, returning the first match or null; tag must not be null.
        if (tag.equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withTag(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews below root, one a line, as a person reads the screen. */
    public static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden views and everything below them are skipped; INVISIBLE counts as hidden too.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
