/*
 * Fragment that loads a list of bank accounts and shows each as a row with three text fields. The
 * JSON array from the server is copied into one map per account keyed by KEYS. A SimpleAdapter
 * then maps those keys, in order, onto three text views of the bank_item layout.
 */
package quavivo.ebily.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

import quavivo.ebily.AppZone;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bank accounts the server lists.
 */
public class BanksFragment extends Fragment {
    /**
     * Used twice: as the JSON field names read from each account and as the adapter's from keys.
     * Their order must match the id array given to SimpleAdapter.
     */
    private static final String[] KEYS = {"bank_name", "account_holder", "account_number"};

    ListView lvBanks;

    public static BanksFragment newInstance(String param1, String param2) {
        return new BanksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_banks, container, false);
        lvBanks = (ListView) v.findViewById(R.id.listView);
        createGetFragmentData();
        return v;
    }

    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/Banks";
        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // isAdded skips the update when the reply arrives after the fragment has left
                    // its activity, since getActivity is needed for the adapter.
                    if (response.getString("status").equalsIgnoreCase("success") && isAdded()) {
                        JSONArray arr = response.getJSONArray("result");
                        ArrayList<HashMap<String, String>> banks = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            HashMap<String, String> bank = new HashMap<>();
                            for (String key : KEYS) {
                                // getString throws if an account lacks any of the keys, and the
                                // catch then drops the whole list, not just that row. Example:
                                // three accounts where the second has no account_number show no
                                // list at all.
                                bank.put(key, arr.getJSONObject(i).getString(key));
                            }
                            banks.add(bank);
                        }
                        // Key i fills view i: bank_name goes to bankNameTextView, account_holder
                        // to holderTextView and account_number to accountTextView.
                        lvBanks.setAdapter(new SimpleAdapter(getActivity(), banks, R.layout.bank_item, KEYS,
                                new int[]{R.id.bankNameTextView, R.id.holderTextView, R.id.accountTextView}));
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
}
