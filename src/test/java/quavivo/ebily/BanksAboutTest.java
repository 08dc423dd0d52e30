/*
 * Checks two menu screens against the test backend. The banks screen must list the server's two
 * accounts, with the first row rendered to an exact three-line text. The about screen must show
 * the server's text and a fixed title, and open a web link from the vendor label.
 */
package quavivo.ebily;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BanksAboutTest extends WithBackend {

    @Test
    public void banksListsTheServersAccounts() throws Exception {
        MainActivity activity = StartTest.launch();
        withTag(activity.getWindow().getDecorView(), "BANKS").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is set only when the response arrives, so its presence shows that loading
        // finished.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        String row = screen(list.getAdapter().getView(0, null, list));
        assertEquals("مصرف الراجحي\nمؤسسة إبلي للتسويق\nSA0380000000608010167519\n", row);
    }

    @Test
    public void aboutShowsTheServersTextAndTheVendorLink() throws Exception {
        MainActivity activity = StartTest.launch();
        withTag(activity.getWindow().getDecorView(), "ABOUT").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        TextView text = (TextView) activity.findViewById(R.id.textView);
        waitFor(() -> text.getText().toString().startsWith("عن التطبيق"));
        assertEquals("نبذة عن التطبيق", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());

        activity.findViewById(R.id.vendorTextView).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, so the exact link can change without breaking the test.
        assertTrue(browser.getData().toString().startsWith("http"));
    }
}
