/*
 * Lists the offers returned by a search whose query string arrives ready-made in the intent.
 * onCreate wires the list and then starts the fetch. On a success status the JSON results are
 * appended into items, the same list the adapter shows and the click handler reads, so a tapped
 * position maps straight to an offer.
 */
package quavivo.ebily;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.adapters.OffersAdapter;
import quavivo.ebily.fragments.OffersFragment;
import quavivo.ebily.models.OfferClass;

/**
 * The offers matching the query that SearchActivity built (extra QUERY); a tap opens the details.
 */
public class SearchResultsActivity extends AppCompatActivity {

    ListView lvResults;
    TextView tvEmpty;
    /**
     * Shared by the adapter and the click listener, so list positions equal indexes here.
     */
    ArrayList<OfferClass> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        lvResults = (ListView) findViewById(R.id.listView);
        tvEmpty = (TextView) findViewById(R.id.emptyTextView);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes items directly, because the adapter was built
                // on this same list.
                OffersFragment.openDetails(SearchResultsActivity.this, items.get(position));
            }
        });

        createGetFragmentData();
    }

    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري تحميل البيانات");
        // The extra is appended as is after the question mark, so it must already be encoded
        // key=value pairs joined by ampersands.
        String url = AppZone.BASE_URL + "api/Offer/Search?" + getIntent().getStringExtra("QUERY");

        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first on every reply so the dialog never stays up, even when parsing
                // fails below.
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // Any other status leaves the list as it was; a missing status key or result
                    // array lands in the catch.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        JsonUtils.jsonToOffersArray(items, response.getJSONArray("result"));
                        lvResults.setAdapter(new OffersAdapter(SearchResultsActivity.this, items));
                        // The empty label shows only when the search found nothing.
                        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only close the dialog.
                pd.dismiss();
            }
        });

        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * Click handler named in the layout; acts like the back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
