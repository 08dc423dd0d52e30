/*
 * Exercises the seller's own screens under Robolectric against the test backend: adding an offer
 * with a photo, video and map location, listing the user's offers and orders with hide, show and
 * edit actions, and editing a loaded offer. Picker screens are answered in place with answer(),
 * which feeds a result Intent back to the activity that asked. The video picker's content Uri is
 * resolved by the Media provider, which reads the static video file that pickPhotoAndVideo writes
 * first. Results are checked on the backend's own records or by fetching its HTTP endpoints with
 * get().
 */
package quavivo.ebily;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import quavivo.ebily.fragments.MyOffersFragment;
import quavivo.ebily.fragments.MyOrdersFragment;
import quavivo.ebily.models.OfferClass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOffersTest extends WithBackend {

    /**
     * The two offer_type values; as the counts in the manage test show, MyOffersFragment lists
     * SALE offers and MyOrdersFragment lists ORDER ones.
     */
    static final String SALE = "اعلان بيع", ORDER = "طلب شراء";
    /**
     * Static because Robolectric creates the Media provider itself and it holds no reference to
     * the test; it must be set before a video pick is answered.
     */
    static File video;

    /**
     * A new folder per test, removed afterwards, for the picked photo and video files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The media provider answering the video chooser's Uri with the picked file; a document's Uri
     * has no file path column, and an unknown media id no row.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // A /document/ Uri gets only a display-name column, so the app finds no path; any
            // other Uri gets the DATA column, with one row holding video's path unless the id is
            // 0, which yields an empty cursor. Projection, selection and sort order are ignored.
            boolean document = u.getPath().startsWith("/document/");
            MatrixCursor c = new MatrixCursor(new String[]{document ? OpenableColumns.DISPLAY_NAME : MediaStore.Video.Media.DATA});
            if (document) c.addRow(new Object[]{"v.mp4"});
            else if (!u.getPath().endsWith("/0")) c.addRow(new Object[]{video.getPath()});
            return c;
        }
        /**
         * Only query is answered; the other operations return null or 0.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Each of the five other fields is set to its own name, so a screen showing, for example,
     * "offer_color" proves the value came from the backend.
     */
    static JsonObject offer(String type, String title) {
        JsonObject j = new JsonObject();
        j.addProperty("offer_type", type);
        j.addProperty("offer_title", title);
        for (String f : new String[]{"offer_age", "offer_color", "offer_strain", "offer_price", "offer_details"}) j.addProperty(f, f);
        return j;
    }

    static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks v, which starts an activity for a result, and answers it with data. */
    static void answer(Activity a, View v, Intent data) {
        v.performClick();
        // getNextStartedActivityForResult removes the recorded request, and passing its intent
        // lets receiveResult route RESULT_OK and data to the matching request code.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    void pickPhotoAndVideo(Activity a) throws Exception {
        // The read permission is granted up front so the app's permission check passes when the
        // picks are answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File jpeg = tmp.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo pick is answered with a file Uri to a 4x4 JPEG.
        answer(a, a.findViewById(R.id.pickImageButton), new Intent().setData(Uri.fromFile(jpeg)));
        video = tmp.newFile("v.mp4");
        Files.write(video.toPath(), "video".getBytes());
        // Media is registered under the media authority before the video pick is answered with id
        // 7, which the provider maps to the video file holding the five bytes "video".
        Robolectric.buildContentProvider(Media.class).create("media");
        answer(a, a.findViewById(R.id.pickVideoButton), new Intent().setData(Uri.parse("content://media/external/video/media/7")));
    }

    static String get(String path) throws Exception {
        // The \A delimiter makes next() return the whole body; an empty body makes next() throw
        // NoSuchElementException rather than return "".
        return new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static BackendServer.Offer last() {
        // Takes the last element of server.offers(), which the tests treat as the offer the screen
        // just added; an empty list throws.
        List<BackendServer.Offer> all = server.offers();
        return all.get(all.size() - 1);
    }

    @Test
    public void addOfferChecksFieldsAndLocation() throws Exception {
        loggedIn(true);
        AddOfferActivity a = Robolectric.buildActivity(AddOfferActivity.class).setup().get();
        // An empty form gets the fill-all-fields toast; once six fields hold text, the missing
        // location gets its own toast and no dialog opens yet.
        a.findViewById(R.id.addButton).performClick();
        assertEquals("أدخل جميع الحقول", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.titleEditText, R.id.ageEditText, R.id.colorEditText, R.id.strainEditText, R.id.priceEditText, R.id.infoEditText}) text(a, id, "x");
        a.findViewById(R.id.addButton).performClick();
        assertEquals("اختار الموقع", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a video from a document provider, which gives no file path, leaves the pick button
        Robolectric.buildContentProvider(Media.class).create("media");
        // The document Uri gives no file path, so the pick is dropped and the video button stays
        // visible.
        answer(a, a.findViewById(R.id.pickVideoButton), new Intent().setData(Uri.parse("content://media/document/video:7")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pickVideoButton).getVisibility());
    }

    @Test
    public void addOfferWithPhotoVideoAndPlace() throws Exception {
        BackendServer.User u = loggedIn(true);
        AddOfferActivity a = Robolectric.buildActivity(AddOfferActivity.class).setup().get();
        // Runs the main-looper tasks queued by setup before the fields are filled.
        shadowOf(getMainLooper()).idle();
        text(a, R.id.titleEditText, "ناقة للبيع");
        text(a, R.id.strainEditText, "مجاهيم");
        text(a, R.id.priceEditText, "9000");
        text(a, R.id.infoEditText, "بحالة ممتازة");
        // Colour and age are chosen from dialogs: item 1 gives the colour and item 2 gives the age
        // that appear in the JSON checked below.
        a.findViewById(R.id.colorEditText).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        a.findViewById(R.id.ageEditText).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        pickPhotoAndVideo(a);
        View map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // Clicking the map starts the place picker; answering it with 24.5 and 46.7 must place a
        // marker and set mLatLng.
        answer(a, map, new Intent().putExtra("latitude", 24.5).putExtra("longitude", 46.7));
        assertEquals(24.5, a.mMap.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(46.7, a.mLatLng.longitude, 0);

        a.findViewById(R.id.addButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("تمت إضافة الإعلان بنجاح", ShadowToast.getTextOfLatestToast());
        BackendServer.Offer o = last();
        assertEquals(u, o.owner);
        // The field JSON must match exactly, keys in order: the type was never touched yet is
        // SALE, and the unset dates type and quantity go as empty strings.
        assertEquals("{\"offer_title\":\"ناقة للبيع\",\"offer_type\":\"اعلان بيع\",\"offer_dates_type\":\"\",\"offer_age\":\"لقي\",\"offer_color\":\"أسود\","
                + "\"offer_strain\":\"مجاهيم\",\"offer_quantity\":\"\",\"offer_price\":\"9000\",\"offer_details\":\"بحالة ممتازة\",\"offer_ltitude\":\"24.5\",\"offer_longitude\":\"46.7\"}", o.fields.toString());
        assertEquals(1, o.photos.size());
        // The photo must be downloadable from the files endpoint, and the video file must hold the
        // bytes written in pickPhotoAndVideo.
        assertFalse(get("files/" + o.photos.get(0)).isEmpty());
        assertEquals("video", get("files/" + o.video));
    }

    @Test
    public void manageListsOwnOffersHidesShowsAndEdits() throws Exception {
        // Another user's offer is added first and must not show in this user's lists.
        server.addOffer(loggedIn(true), offer(SALE, "غيري"));
        // This second loggedIn replaces the current user with the owner of the offers below.
        BackendServer.User u = loggedIn(true);
        BackendServer.Offer shown = server.addOffer(u, offer(SALE, "ظاهر"));
        BackendServer.Offer hidden = server.addOffer(u, offer(SALE, "مخفي"));
        hidden.visible = false;
        server.addOffer(u, offer(ORDER, "طلب"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        withTag(m.getWindow().getDecorView(), "OFFERS").performClick();
        // One order and two sales are expected: the hidden sale is listed for its owner, while the
        // other user's sale is not.
        waitFor(() -> count(m, MyOrdersFragment.class) == 1 && count(m, MyOffersFragment.class) == 2);
        ListView lv = list(m, MyOffersFragment.class);
        // Row 0 is the hidden offer, added after the shown one, so the list is newest first; only
        // hidden rows show hideTextView.
        View hiddenRow = lv.getAdapter().getView(0, null, lv), shownRow = lv.getAdapter().getView(1, null, lv);
        assertEquals("مخفي", ((TextView) hiddenRow.findViewById(R.id.titleTextView)).getText());
        assertEquals(View.VISIBLE, hiddenRow.findViewById(R.id.hideTextView).getVisibility());
        assertEquals(View.GONE, shownRow.findViewById(R.id.hideTextView).getVisibility());

        // Item 0 of the edit dialog toggles visibility: the shown offer becomes hidden on the
        // server and drops out of the public SALE list, and the same item on the hidden row shows
        // that offer again.
        shownRow.findViewById(R.id.editImageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shownRow.findViewById(R.id.hideTextView).getVisibility() == View.VISIBLE);
        assertFalse(shown.visible);
        assertEquals("تم اخفاء الإعلان", ShadowToast.getTextOfLatestToast());
        assertFalse(get("api/Offer/Offers?type=" + Uri.encode(SALE)).contains("ظاهر"));
        hiddenRow.findViewById(R.id.editImageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> hiddenRow.findViewById(R.id.hideTextView).getVisibility() == View.GONE);
        assertTrue(hidden.visible);

        // Item 1 must start EditOfferActivity with an OFFER extra carrying the offer id.
        shownRow.findViewById(R.id.editImageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(EditOfferActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(shown.id, ((OfferClass) edit.getSerializableExtra("OFFER")).getOffer_id());
        m.findViewById(R.id.addOfferButton).performClick();
        assertEquals(AddOfferActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // A sale added on the server appears only after pause and resume, which raises the count
        // to 3.
        server.addOffer(u, offer(SALE, "جديد"));
        c.pause().resume();
        waitFor(() -> count(m, MyOffersFragment.class) == 3);
    }

    /**
     * Matches the exact class, not subclasses, among the child fragments of fragment_place and
     * skips any without a view yet; returns null when none matches.
     */
    static ListView list(MainActivity m, Class<?> type) {
        for (Fragment f : m.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getChildFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) return (ListView) f.getView().findViewById(R.id.listView);
        }
        return null;
    }

    /** The rows the page of that type lists, -1 before it has loaded. */
    static int count(MainActivity m, Class<?> type) {
        ListView lv = list(m, type);
        return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void editLoadsRemovesAddsAndSaves() throws Exception {
        // The offer has a latitude but no longitude, one photo with a short code, and a video name
        // set on the record afterwards.
        JsonObject j = offer(SALE, "ناقة");
        j.addProperty("offer_ltitude", "24.5");
        JsonArray photos = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("photo_code", "AAAA");
        photos.add(p);
        j.add("offer_photos", photos);
        BackendServer.Offer o = server.addOffer(loggedIn(true), j);
        o.video = "v.mp4";
        OfferClass extra = new OfferClass();
        extra.setOffer_id(o.id);
        EditOfferActivity a = Robolectric.buildActivity(EditOfferActivity.class, new Intent().putExtra("OFFER", extra)).setup().get();
        // Waiting on the title proves the form was filled from the backend; the colour field then
        // shows its own field name, as set by offer().
        waitFor(() -> text(a, R.id.titleEditText).equals("ناقة"));
        assertEquals("offer_color", text(a, R.id.colorEditText));
        assertTrue(a.rbSale.isChecked());
        assertEquals(24.5, a.mLatLng.latitude, 0);

        // Child 1 of lImages is the loaded photo: removing it deletes it on the server and leaves
        // one child. The same goes for the video, after which the pick button shows again.
        a.lImages.getChildAt(1).findViewById(R.id.removeImageButton).performClick();
        waitFor(() -> a.lImages.getChildCount() == 1);
        assertTrue(o.photos.isEmpty());
        a.lVideo.getChildAt(1).findViewById(R.id.removeImageButton).performClick();
        waitFor(() -> a.ibtnPickVideo.getVisibility() == View.VISIBLE);
        assertNull(o.video);
        // a video the media store has no row for leaves the pick button
        Robolectric.buildContentProvider(Media.class).create("media");
        // Media id 0 gives an empty cursor, so the pick is ignored and the button stays visible.
        answer(a, a.ibtnPickVideo, new Intent().setData(Uri.parse("content://media/external/video/media/0")));
        assertEquals(View.VISIBLE, a.ibtnPickVideo.getVisibility());

        // A new photo and video are picked and the title changed; saving sends them, so the server
        // then holds the new title, one photo and a video name.
        pickPhotoAndVideo(a);
        text(a, R.id.titleEditText, "ناقة معدلة");
        a.findViewById(R.id.saveButton).performClick();
        waitFor(a::isFinishing);
        assertEquals("تم حفظ التعديلات", ShadowToast.getTextOfLatestToast());
        assertEquals("ناقة معدلة", o.fields.get("offer_title").getAsString());
        assertEquals(1, o.photos.size());
        assertNotNull(o.video);
    }
}
