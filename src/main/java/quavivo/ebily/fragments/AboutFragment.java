/*
 * Fragment that fetches an HTML text from the server and shows it in a TextView. The request
 * starts as soon as the view is built. A success status fills the text, while any other status, a
 * parse failure or a network error only dismisses the progress dialog.
 */
package quavivo.ebily.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import quavivo.ebily.AppZone;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about text the server gives (HTML), above the vendor link (MainActivity.gotoQuaviVo).
 */
public class AboutFragment extends Fragment {

    TextView tvText;

    /**
     * The parameters are not used; each call returns a plain new fragment.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        tvText = (TextView) v.findViewById(R.id.textView);
        // Started only after tvText is bound, because the reply callback writes into it.
        createGetFragmentData();
        return v;
    }

    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/About";
        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // Html.fromHtml turns the markup into styled text, so tags show as
                        // formatting instead of as literal characters.
                        tvText.setText(Html.fromHtml(response.getString("result")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is shown, and the text view keeps whatever the layout gave
                // it.
                pd.dismiss();
            }
        });
        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(requet);
    }
}
