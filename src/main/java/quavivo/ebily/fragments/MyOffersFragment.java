/*
 * Fetches and lists the current user's own offers of one type. onResume calls
 * createGetFragmentData, which shows a blocking progress dialog and sends an authenticated GET
 * through the shared Volley queue. On a success status it parses the result array into a new
 * MyOffersAdapter on the list view. The offer type comes from getOfferType, which a subclass
 * overrides to reuse the whole flow. The list view set in onCreateView is the state that the
 * response callback writes to.
 */
package quavivo.ebily.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.AppZone;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.adapters.MyOffersAdapter;
import quavivo.ebily.models.OfferClass;

/**
 * The logged-in user's own sale offers, hidden ones included, loaded again each time the page is
 * shown again (e.g. back from an edit).
 */
public class MyOffersFragment extends Fragment {

    /**
     * Set in onCreateView and written only by the response callback, which touches it only while
     * the fragment is added.
     */
    ListView lvOffers;

    public static MyOffersFragment newInstance(String param1, String param2) {
        return new MyOffersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offers_list, container, false);
        lvOffers = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        createGetFragmentData();
    }

    /**
     * The offer type this page lists; MyOrdersFragment lists the other one.
     */
    protected String getOfferType() {
        return "اعلان بيع";
    }

    public void createGetFragmentData() {
        // The activity is captured once, so the callbacks and the header builder keep the same
        // context even after getActivity() would return null.
        final Context context = getActivity();
        final ProgressDialog pd = ProgressDialog.show(context, getString(R.string.app_name), "جاري تحميل البيانات");
        // Uri.encode percent-encodes the Arabic type string so the query stays a valid URL.
        String url = AppZone.BASE_URL + "api/Offer/MyOffers?type=" + Uri.encode(getOfferType());
        Log.d(AppZone.TAG, "URL : " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(AppZone.TAG, "RESPONSE : " + response);
                try {
                    // The answer may come after the page was left.
                    if (isAdded() && response.getString("status").equalsIgnoreCase("success")) {
                        ArrayList<OfferClass> offers = new ArrayList<>();
                        // A new list and a new adapter replace the whole list on each load rather
                        // than appending to it, so resuming twice does not duplicate rows.
                        JsonUtils.jsonToOffersArray(offers, response.getJSONArray("result"));
                        lvOffers.setAdapter(new MyOffersAdapter(context, offers));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is closed and the list keeps whatever it
                // showed before.
                pd.dismiss();
                Log.d(AppZone.TAG, "Error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley asks for the headers when it sends the request, so the bearer token is
                // read from the preferences at that moment.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(context));
                return headers;
            }
        };
        MyRequestQueue.getInstance(context).addToRequestQueue(request);
    }
}
