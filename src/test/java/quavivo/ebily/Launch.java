package quavivo.ebily;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, under Robolectric, against the backend stand-in, and prints
 * what the screen shows: mvn test -Dtest=Launch
 */
public class Launch extends WithBackend {

    @Test
    public void start() throws Exception {
        // The same intent the launcher sends, so the manifest decides which activity starts.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("quavivo.ebily");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idle, give the backend's replies real time to arrive, then idle again to deliver them,
        // so the printout shows loaded data.
        waitFor(() -> true);
        Thread.sleep(500);
        waitFor(() -> true);
        System.out.println("===== " + launcher.getComponent().getShortClassName() + " (backend " + AppZone.BASE_URL + ") =====");
        System.out.print(screen(activity));
        System.out.println("===== menu (openDrawer) =====");
        activity.openDrawer(null);
        System.out.print(screen(StartTest.menu(activity)));
    }
}
