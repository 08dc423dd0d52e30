/*
 * Checks the app's start under Robolectric: the launcher intent opens MainActivity, and what
 * follows depends on the saved login. A guest sees home and the guest side menu, can move to the
 * banks page and back, open search and reach login. A verified user gets the user menu, and an
 * unverified one is sent on to VerifyActivity. Menu entries are found by their view tags with
 * withTag.
 */
package quavivo.ebily;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quavivo.ebily.fragments.BanksFragment;
import quavivo.ebily.fragments.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends WithBackend {

    /**
     * Fails first if the package's launcher entry points to another activity, then builds and sets
     * up MainActivity with that intent.
     */
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("quavivo.ebily");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * The ResideMenu is reached by going two parents up from the HOME entry, so this depends on
     * that nesting in the menu layout.
     */
    static ResideMenu menu(MainActivity activity) {
        return (ResideMenu) withTag(activity.getWindow().getDecorView(), "HOME").getParent().getParent();
    }

    @Test
    public void guestStartShowsHomeAndGuestMenu() throws Exception {
        MainActivity activity = launch();
        assertEquals("الرئيسية", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof MainFragment);
        // A guest must get these four entries and no PROFILE.
        for (String tag : new String[]{"HOME", "BANKS", "ABOUT", "LOGIN"}) {
            assertNotNull(tag, withTag(activity.getWindow().getDecorView(), tag));
        }
        assertNull(withTag(activity.getWindow().getDecorView(), "PROFILE"));

        ResideMenu menu = menu(activity);
        activity.openDrawer(null);
        assertTrue(menu.isOpened());
        // Picking an entry closes the menu, and the test waits for that before checking the title
        // and page.
        withTag(activity.getWindow().getDecorView(), "BANKS").performClick();
        waitFor(() -> !menu.isOpened());
        assertEquals("الحسابات البنكية", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof BanksFragment);

        // back returns home first
        activity.onBackPressed();
        // Back leaves a pending fragment transaction; running it now lets the check below see home
        // again.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof MainFragment);

        activity.search(null);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        withTag(activity.getWindow().getDecorView(), "LOGIN").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Login must open on page 1 of its pager.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void verifiedUserGetsUserMenu() throws Exception {
        loggedIn(true);
        MainActivity activity = launch();
        for (String tag : new String[]{"HOME", "PROFILE", "OFFERS", "BANKS", "ABOUT", "LOGOUT"}) {
            assertNotNull(tag, withTag(activity.getWindow().getDecorView(), tag));
        }
        // A verified user stays on MainActivity, since no other activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unverifiedUserIsSentToVerify() throws Exception {
        loggedIn(false);
        MainActivity activity = launch();
        // An unverified user is sent to VerifyActivity, and MainActivity finishes.
        assertEquals(VerifyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
