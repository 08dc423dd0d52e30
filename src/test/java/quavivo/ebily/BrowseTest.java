/*
 * Drives the browsing screens under Robolectric against the test backend: the home orders list
 * with its featured pager, offer details with fields, comments, map, video and photo viewer, the
 * wrong-info report and search. Most tests seed the backend through offer(), which registers a new
 * seller on each call. They then build an activity, let Volley's answers arrive through waitFor,
 * and check either the views or the server's own records. Screens that open another activity are
 * checked through the intent Robolectric recorded, read with opened() or getNextStartedActivity().
 */
package quavivo.ebily;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;

import backend.BackendServer;
import quavivo.ebily.fragments.FeaturedOrderFragment;
import quavivo.ebily.fragments.OrdersFragment;
import quavivo.ebily.models.OfferClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends WithBackend {

    /**
     * Being static, this counts sellers registered by offer() over the whole run, so each
     * registration gets a distinct e-mail built from the count.
     */
    private static int sellers;

    /** A new offer of a new seller in the stand-in's store, with a 2x2 JPEG per photo. */
    static BackendServer.Offer offer(String seller, String type, String title, String color, int photos) throws Exception {
        JsonObject o = new JsonObject();
        // Every offer shares these fixed values; only title, type and colour vary, and those are
        // what the list, search and details tests check against.
        String[][] fields = {{"offer_title", title}, {"offer_type", type}, {"offer_dates_type", "مغاتير"}, {"offer_color", color}, {"offer_age", "حق"},
                {"offer_strain", "مجاهيم"}, {"offer_price", "5000"}, {"offer_details", "ناقة سليمة"}, {"offer_quantity", "12 رأس"},
                {"offer_ltitude", "24.5"}, {"offer_longitude", "46.7"}};
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        JsonArray list = new JsonArray();
        // Each photo is its own freshly compressed 2x2 bitmap, sent as Base64 in photo_code with
        // photo_id 0; zero photos leaves offer_photos an empty array.
        for (int i = 0; i < photos; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            JsonObject p = new JsonObject();
            p.addProperty("photo_id", 0);
            p.addProperty("photo_code", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            list.add(p);
        }
        o.add("offer_photos", list);
        // A new account is made on each call, so offers never share an owner even when the seller
        // name repeats; the pre-increment makes the first e-mail use 1.
        return server.addOffer(server.register(seller, "seller" + (++sellers) + "@mail.test", "0555", "secret"), o);
    }

    /** The intent a list row gives: an offer carrying only its id. */
    static Intent with(BackendServer.Offer o) {
        // Only the id is set, so the opened screen has to fetch every other field from the backend
        // itself.
        OfferClass offer = new OfferClass();
        offer.setOffer_id(o.id);
        return new Intent().putExtra("OFFER", offer);
    }

    /**
     * Builds the details screen for o and returns once the title has text, that is once the
     * backend's answer has been shown.
     */
    static OfferDetailsActivity details(BackendServer.Offer o) throws Exception {
        OfferDetailsActivity a = Robolectric.buildActivity(OfferDetailsActivity.class, with(o)).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.titleTextView)).length() > 0);
        return a;
    }

    /**
     * Robolectric's getNextStartedActivity removes the recorded start, so consecutive calls read
     * consecutive starts; with none pending it returns null and this throws NullPointerException.
     */
    static OfferClass opened(android.app.Activity a) {
        return (OfferClass) shadowOf(a).getNextStartedActivity().getSerializableExtra("OFFER");
    }

    @Test
    public void homeListsOrdersWithFeaturedAndOpensDetails() throws Exception {
        // Four visible orders are created in order 0 to 3, then a fifth hidden one, the newest of
        // all, which must not be listed.
        for (int i = 0; i < 4; i++) offer("بائع", "طلب شراء", "طلب " + i, "أسود", 1);
        offer("بائع", "طلب شراء", "طلب مخفي", "أسود", 1).visible = false;
        MainActivity a = StartTest.launch();
        // The home screen's fragment holds its tab pages as child fragments, and the first of them
        // is expected to be the orders page.
        Fragment orders = a.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getChildFragmentManager().getFragments().get(0);
        assertTrue(orders instanceof OrdersFragment);
        ListView lv = orders.getView().findViewById(R.id.listView);
        ViewPager featured = orders.getView().findViewById(R.id.featuredViewPager);
        // The wait covers both the featured adapter and its page fragments, because the first page
        // is read right after.
        waitFor(() -> featured.getAdapter() != null && !orders.getChildFragmentManager().getFragments().isEmpty());
        // newest first, the newer hidden one left out
        assertEquals("طلب 3", ((OfferClass) lv.getItemAtPosition(0)).getOffer_title());
        assertEquals("طلب 2", ((OfferClass) lv.getItemAtPosition(1)).getOffer_title());
        // The featured pager shows three pages, and its first page carries the newest visible
        // order.
        assertEquals(3, featured.getAdapter().getCount());
        Fragment page = orders.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof FeaturedOrderFragment);
        assertEquals("طلب 3", ((TextView) page.getView().findViewById(R.id.titleTextView)).getText().toString());

        // Clicking the featured page and then list row 1 must each start details with that row's
        // offer; opened() consumes each start in turn.
        page.getView().performClick();
        assertEquals("طلب 3", opened(a).getOffer_title());
        lv.performItemClick(null, 1, 0);
        assertEquals("طلب 2", opened(a).getOffer_title());

        // a row recycled while its photo still loads keeps the photo of the offer it shows now
        guest();
        // Two rows are built from scratch for positions 1 and 2; once both show photos, row is
        // reused for position 0 and at once for position 2, so the load started for position 0 is
        // still pending when the row changes hands.
        View row = lv.getAdapter().getView(1, null, lv), fresh = lv.getAdapter().getView(2, null, lv);
        waitFor(() -> photo(row) != null && photo(fresh) != null);
        lv.getAdapter().getView(0, row, lv);
        lv.getAdapter().getView(2, row, lv);
        // A separate view for position 0 lets the test wait until that late load has finished; row
        // must then still hold position 2's bitmap, the very object fresh shows.
        View first = lv.getAdapter().getView(0, null, lv);
        waitFor(() -> photo(first) != null);
        assertSame(photo(fresh), photo(row));
    }

    /**
     * Advances the paused main-looper clock by 100 ms so batched image deliveries run, then
     * returns the row's bitmap, or null while its ImageView has no drawable.
     */
    static Object photo(View row) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }

    @Test
    public void detailsShowFieldsCommentsPhotosMapAndVideo() throws Exception {
        // Two photos, a video file name and one comment go straight into the server's record, so
        // the details request returns them all.
        BackendServer.Offer o = offer("خالد", "اعلان بيع", "ناقة للبيع", "أشقر", 2);
        o.video = "video.mp4";
        o.comments.add(new String[]{"كم السعر؟", "أحمد"});
        OfferDetailsActivity a = details(o);
        // screen() gives one line per shown TextView, so contains(s + "\n") needs s to end a line,
        // not merely appear inside one.
        String screen = screen(a);
        for (String s : new String[]{"ناقة للبيع", "خالد", "اعلان بيع", "مغاتير", "أشقر", "مجاهيم", "حق", "12 رأس", "5000", "ناقة سليمة", "0555", "كم السعر؟", "أحمد", "مشاهدة الفيديو"}) {
            assertTrue(s, screen.contains(s + "\n"));
        }

        // A one-element array is used because the lambda can only capture an effectively final
        // local; the callback fills it once the map is ready.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The marker must sit at the offer_ltitude and offer_longitude values that offer() set.
        assertEquals(24.5, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(46.7, map[0].getMarkers().get(0).getPosition().longitude, 0);

        a.findViewById(R.id.videoButton).performClick();
        // The video button starts a chooser, and its EXTRA_INTENT wraps the real view intent,
        // whose data Uri must end with the server's files path and the video name.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().endsWith("/files/video.mp4"));

        // The slider wraps its adapter in an InfinitePagerAdapter, so the real count and the real
        // adapter are read through it.
        InfinitePagerAdapter slides = (InfinitePagerAdapter) ((ViewPagerEx) a.findViewById(R.id.daimajia_slider_viewpager)).getAdapter();
        assertEquals(2, slides.getRealCount());
        // Clicking slide 1 must start the viewer with one URL per photo and, as checked below,
        // open it at index 1.
        slides.getRealAdapter().getSliderView(1).getView().performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(o.photos.size(), viewer.getStringArrayListExtra("IMAGES_URLS").size());
        ImageViewerPagerActivity v = Robolectric.buildActivity(ImageViewerPagerActivity.class, viewer).setup().get();
        ViewPager pager = v.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Volley's ImageLoader hands bitmaps over after a 100 ms batching delay on the paused clock
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
    }

    @Test
    public void commentShowsAtTopAndIsKept() throws Exception {
        // A verified user is logged in, and the new comment must come back carrying this user's
        // full name.
        BackendServer.User me = loggedIn(true);
        BackendServer.Offer o = offer("خالد", "اعلان بيع", "ناقة", "أبيض", 0);
        o.comments.add(new String[]{"قديم", "أحمد"});
        OfferDetailsActivity a = details(o);
        LinearLayout comments = a.findViewById(R.id.commentsLayout);
        ((EditText) a.findViewById(R.id.commentEditText)).setText("تعليق جديد");
        a.findViewById(R.id.commentButton).performClick();
        // The new comment appears at index 0, above the older one, and the server stores it first
        // too, with the author in element 1.
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("تعليق جديد", ((TextView) comments.getChildAt(0).findViewById(R.id.commentTextView)).getText().toString());
        assertEquals(me.fullname, ((TextView) comments.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(me.fullname, o.comments.get(0)[1]);
        // A second, freshly loaded details screen must also show it first, which proves it was
        // saved and not only added to the view.
        assertTrue(screen(((LinearLayout) details(o).findViewById(R.id.commentsLayout)).getChildAt(0)).contains("تعليق جديد"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        loggedIn(true);
        BackendServer.Offer o = offer("خالد", "اعلان بيع", "ناقة", "أبيض", 0);
        OfferDetailsActivity a = details(o);
        // With a verified user logged in the coordinator layout is shown; sending with the box
        // empty must only toast and leave the server's comment list untouched.
        assertEquals(View.VISIBLE, a.findViewById(R.id.coordLayout).getVisibility());
        a.findViewById(R.id.commentButton).performClick();
        assertEquals("أكتب تعليق", ShadowToast.getTextOfLatestToast());
        assertTrue(o.comments.isEmpty());
    }

    @Test
    public void reportReachesServer() throws Exception {
        // No login is made here, so the report is sent as a guest.
        BackendServer.Offer o = offer("خالد", "اعلان بيع", "ناقة", "أبيض", 0);
        WrongInfoActivity a = Robolectric.buildActivity(WrongInfoActivity.class, with(o)).setup().get();
        // Boxes 0 and 3 are checked; the server must receive their labels joined with each
        // followed by a comma, as "السعر غير صحيح,الإعلان مكرر,", and the details text in the
        // second element.
        LinearLayout reasons = a.findViewById(R.id.reasonsLayout);
        ((CheckBox) reasons.getChildAt(0)).setChecked(true);
        ((CheckBox) reasons.getChildAt(3)).setChecked(true);
        ((EditText) a.findViewById(R.id.detailsEditText)).setText("الرقم خطأ");
        a.findViewById(R.id.sendButton).performClick();
        waitFor(() -> "تم إرسال البلاغ، شكرا لك".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("السعر غير صحيح,الإعلان مكرر,", o.reports.get(0)[0]);
        assertEquals("الرقم خطأ", o.reports.get(0)[1]);
    }

    @Test
    public void searchFiltersAndOpensDetails() throws Exception {
        // Only this offer matches both filters: the second has another colour, the third is
        // hidden, and the fourth belongs to a seller whose name lacks the searched text.
        BackendServer.Offer wanted = offer("سالم الباحث", "طلب شراء", "مطلوب", "أسود", 0);
        offer("سالم الباحث", "اعلان بيع", "أبيض", "أبيض", 0);
        offer("سالم الباحث", "اعلان بيع", "مخفي", "أسود", 0).visible = false;
        offer("غيره", "اعلان بيع", "غيره", "أسود", 0);
        // The user field is given only part of the seller's name, so the filter has to match on a
        // fragment of it.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.userEditText)).setText("سالم");
        ((EditText) s.findViewById(R.id.colorEditText)).setText("أسود");
        s.findViewById(R.id.searchButton).performClick();
        // The results screen is built from the intent that the search button started.
        SearchResultsActivity a = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals(wanted.id, opened(a).getOffer_id());
    }

    @Test
    public void searchWithNothingEnteredStaysPut() throws Exception {
        // With every field empty, search must toast and start nothing, so getNextStartedActivity
        // returns null.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        s.findViewById(R.id.searchButton).performClick();
        assertEquals("أدخل أحد الحقول للبحث", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
