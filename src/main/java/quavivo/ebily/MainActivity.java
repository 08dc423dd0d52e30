/*
 * Acts as the app's main shell. It restores the saved user from preferences, stored as JSON, into
 * AppZone.mCurrentUser, then builds a right-side ResideMenu whose items depend on whether a user
 * was found. Tapping an item swaps a fragment into R.id.fragment_place and updates the title bar.
 * For a signed-in user it also sends the device's FCM token to the server, and an unverified user
 * is moved on to VerifyActivity. Logging out clears the stored token and user and restarts the
 * task at LoginActivity.
 */
package quavivo.ebily;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.fragments.AboutFragment;
import quavivo.ebily.fragments.BanksFragment;
import quavivo.ebily.fragments.MainFragment;
import quavivo.ebily.fragments.MyOffersOrdersFragment;
import quavivo.ebily.fragments.ProfileFragment;
import quavivo.ebily.models.UserClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ResideMenu resideMenu;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemBanks;
    private ResideMenuItem itemOffers;
    private ResideMenuItem itemLogout;
    private ResideMenuItem itemProfile;
    private Typeface font;

    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        font = Typeface.createFromAsset(getAssets(), "fonts/" + this.getString(R.string.font_name));

        tvTitle = (TextView) findViewById(R.id.titleTextView);

        Gson gson = new Gson();
        // Gson returns null when the stored JSON is empty, which is how a guest, or a user who
        // logged out and had "" saved, ends up with a null mCurrentUser.
        AppZone.mCurrentUser = gson.fromJson(PrefsUtils.getUser(this), UserClass.class);

        // Must run after mCurrentUser is set, because the items built depend on whether a user
        // exists.
        initResideMenu();

        setFragment(MainFragment.newInstance("", ""));
        setTitle("الرئيسية");

        if (AppZone.mCurrentUser != null) {

            // The token arrives asynchronously; the listener is registered with this activity, so
            // the Tasks API drops it if the activity stops before the result arrives.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String mFcmToken = instanceIdResult.getToken();
                            Log.e("Token", mFcmToken);
                            addFcmRequest(mFcmToken);
                        }

                    });

            //Not verified
            if (!AppZone.mCurrentUser.getVerified()) {

                // finish does not cut onCreate short, so the home fragment and the token request
                // above have already been started by this point.
                Intent i = new Intent(this, VerifyActivity.class);
                startActivity(i);
                finish();


            }
        }

    }

    private void initResideMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menu_bg);
        resideMenu.attachToActivity(MainActivity.this);
        resideMenu.setScaleValue(0.6f);


        // disable swipe gesture
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

        // create menu items;
        String titles[] = {"الرئيسية", "الملف الشخصي", "ادارة العروض", "حسابات بنكية", "عن التطبيق", "تسجيل الخروج"};
        // Two parallel sets of titles, tags and icons follow, the first for a signed-in user and
        // the second for a guest. Within a set the arrays must keep the same length and order,
        // since index i of each builds one item, and the tags are the strings onClick switches on.
        String tags[] = {"HOME", "PROFILE", "OFFERS", "BANKS", "ABOUT", "LOGOUT"};
        int icon[] = {
                R.drawable.ic_menu_home, R.drawable.ic_menu_profile, R.drawable.ic_menu_offers,
                R.drawable.ic_menu_banks, R.drawable.ic_info_outline_brown_18dp, R.drawable.ic_menu_logout};


        String titles2[] = {"الرئيسية", "حسابات بنكية", "عن التطبيق", "تسجيل الدخول"};
        String tags2[] = {"HOME", "BANKS", "ABOUT", "LOGIN"};
        int icon2[] = {
                R.drawable.ic_menu_home, R.drawable.ic_menu_banks, R.drawable.ic_info_outline_brown_18dp, R.drawable.ic_menu_logout};

        // The menu is built once per activity instance, from the user state at creation time.
        if (AppZone.mCurrentUser != null) {
            for (int i = 0; i < titles.length; i++) {
                ResideMenuItem item = new ResideMenuItem(this, icon[i], titles[i]);
                item.setTag(tags[i]);
                TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.menuTextColor));
                tvTitle.setTextSize(12);
                tvTitle.setTypeface(font);

                ImageView ic = (ImageView) item.findViewById(R.id.iv_icon);
                ic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                item.setOnClickListener(this);
                // The selector background and RTL layout direction are applied only from API 17
                // upward; older devices keep the item's default look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    item.setBackground(ContextCompat.getDrawable(this, R.drawable.menu_selector));
                    item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                // Every item goes on the right side, the same side openDrawer opens.
                resideMenu.addMenuItem(item, ResideMenu.DIRECTION_RIGHT);
            }
        } else {
            for (int i = 0; i < titles2.length; i++) {
                ResideMenuItem item = new ResideMenuItem(this, icon2[i], titles2[i]);
                item.setTag(tags2[i]);
                TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.menuTextColor));
                tvTitle.setTextSize(12);
                tvTitle.setTypeface(font);

                ImageView ic = (ImageView) item.findViewById(R.id.iv_icon);
                ic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                item.setOnClickListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    item.setBackground(ContextCompat.getDrawable(this, R.drawable.menu_selector));
                    item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                resideMenu.addMenuItem(item, ResideMenu.DIRECTION_RIGHT);
            }
        }

    }

    public void setTitle(String title) {

        tvTitle.setText(title);
    }

    /**
     * Replaces the shown fragment without adding it to the back stack, so back navigation is
     * handled by onBackPressed below rather than by the fragment manager.
     */
    public void setFragment(Fragment fragment) {
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).commit();
        if (resideMenu.isOpened())
            resideMenu.closeMenu();
    }

    public void search(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void hideFragment() {
    }

    public void openDrawer(View v) {

        resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
    }

    @Override
    public void onClick(View v) {
        // Only the menu items tagged in initResideMenu are registered with this listener; the tag
        // string selects the action, and a tag with no case does nothing.
        switch (v.getTag().toString()) {
            case "HOME":
                setFragment(MainFragment.newInstance("", ""));
                setTitle("الرئيسية");
                break;
            case "PROFILE":
                setFragment(ProfileFragment.newInstance("", ""));
                setTitle("الملف الشخصي");
                break;
            case "OFFERS":
                setFragment(MyOffersOrdersFragment.newInstance("", ""));
                setTitle("إدارة العروض");
                break;
            case "BANKS":
                setFragment(BanksFragment.newInstance("", ""));
                setTitle("الحسابات البنكية");
                break;
            case "ABOUT":
                setFragment(AboutFragment.newInstance("", ""));
                setTitle("نبذة عن التطبيق");
                break;
            case "LOGOUT":
                // The stored token and user are overwritten with empty strings and the in-memory
                // user is cleared before leaving, so the next MainActivity starts as a guest.
                PrefsUtils.saveToken(this, "");
                PrefsUtils.saveUser(this, "");
                AppZone.mCurrentUser = null;
                gotoLoginActivity();
                break;
            case "LOGIN":
                gotoLoginActivity();
                break;
        }

    }

    /**
     * Registers this device's messaging token with the server for the current user. It reads
     * AppZone.mCurrentUser when called, so it depends on a signed-in user, which onCreate checks
     * before fetching the token. The body goes out as a JSON string through BooleanRequest, and
     * the outcome is only logged, with no retry.
     */
    private void addFcmRequest(final String token) {

        String url = AppZone.BASE_URL + "api/Account/addFcm";
        Log.d(this.getClass().getSimpleName(), "URL : " + url);

        JSONObject params = new JSONObject();
        try {

            params.put("user_id", AppZone.mCurrentUser.getUser_id());
            params.put("fcm_token", token);
            params.put("device_type", "android");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(this.getClass().getSimpleName(), "Params : " + params);
        BooleanRequest request = new BooleanRequest(Request.Method.POST, url, params.toString(), new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                Log.d("FCM", "Response : " + (response ? "true" : "false"));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("FCM", "Error : " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(MainActivity.this));
                Log.d(this.getClass().getSimpleName(), "Header : " + headers.keySet());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }


    public void gotoLoginActivity(){
        Intent i = new Intent(MainActivity.this, LoginActivity.class);
        // With NEW_TASK, the CLEAR_TASK flag empties the existing task, so LoginActivity becomes
        // its root and back from there cannot return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    public void gotoQuaviVo(View v) {

        // Opens a fixed web address with ACTION_VIEW, leaving it to whichever installed app
        // handles that intent.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Closing the menu does not consume the press; the fragment check below still runs.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        }

        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        // Any fragment other than home returns to home first. Only from home does back go to the
        // default handling, which finishes the activity.
        if (!(fragment instanceof MainFragment)) {
            setFragment(MainFragment.newInstance("", ""));
            setTitle("الرئيسية");
        } else {
            super.onBackPressed();
        }
    }
}
