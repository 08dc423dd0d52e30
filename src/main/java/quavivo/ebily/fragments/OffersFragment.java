/*
 * Loads the public offers of one type once, when the view is created, and shows them in two
 * places: a list of all results and a featured pager above it. createGetFragmentData sends an
 * unauthenticated GET. On a success status it fills the list, makes each row open
 * OfferDetailsActivity with its offer, and builds the pager from the optional featured array.
 * getType and getFeaturedAdapter are the hooks a subclass overrides. openDetails is static so
 * other screens can open an offer the same way.
 */
package quavivo.ebily.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import quavivo.ebily.AppZone;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.OfferDetailsActivity;
import quavivo.ebily.R;
import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.adapters.FeaturedOffersAdapter;
import quavivo.ebily.adapters.OffersAdapter;
import quavivo.ebily.models.OfferClass;

/**
 * The sale offers: a featured pager above the list. OrdersFragment shows the purchase orders the same way.
 */
public class OffersFragment extends Fragment {

    /**
     * Both views are set in onCreateView before the request is queued, so the response callback
     * always finds them.
     */
    ViewPager vpFeatured;
    ListView lvOffers;

    public static OffersFragment newInstance(String param1, String param2) {
        return new OffersFragment();
    }

    protected String getType() {
        return "اعلان بيع";
    }

    protected PagerAdapter getFeaturedAdapter(ArrayList<OfferClass> featured) {
        return new FeaturedOffersAdapter(getChildFragmentManager(), featured);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers_list, container, false);
        vpFeatured = (ViewPager) v.findViewById(R.id.featuredViewPager);
        lvOffers = (ListView) v.findViewById(R.id.listView);
        // Unlike MyOffersFragment, this loads here and not in onResume, so the list reloads only
        // when the view is recreated.
        createGetFragmentData();
        return v;
    }

    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/Offers?type=" + Uri.encode(getType());

        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                // Returning before parsing avoids calling getActivity() and
                // getChildFragmentManager() on a detached fragment, because both need a host.
                if (!isAdded()) return;
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        final ArrayList<OfferClass> items = new ArrayList<>();
                        JsonUtils.jsonToOffersArray(items, response.getJSONArray("result"));
                        lvOffers.setAdapter(new OffersAdapter(getActivity(), items));
                        // The listener reads the same final list the adapter was given, so a row
                        // position maps to its offer; tapping position 2 opens items.get(2).
                        lvOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                openDetails(getActivity(), items.get(position));
                            }
                        });

                        ArrayList<OfferClass> featured = new ArrayList<>();
                        // If the featured key is missing, the list stays empty and the pager still
                        // gets an adapter, just with no pages.
                        if (JsonUtils.contains(response, "featured"))
                            JsonUtils.jsonToOffersArray(featured, response.getJSONArray("featured"));
                        vpFeatured.setAdapter(getFeaturedAdapter(featured));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });

        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(requet);
    }

    public static void openDetails(Context context, OfferClass offer) {
        Intent i = new Intent(context, OfferDetailsActivity.class);
        // OfferClass must be Serializable or Parcelable for this putExtra to compile; the details
        // screen receives it under the OFFER key.
        i.putExtra("OFFER", offer);
        context.startActivity(i);
    }
}
