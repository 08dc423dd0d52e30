/*
 * Shows the terms text fetched from the server. onCreate starts a GET for it at once, and a
 * progress dialog covers the load. The HTML in the response's "result" is rendered into the
 * TextView only when "status" equals "success", ignoring case. accept returns RESULT_OK and
 * closes, so a caller that started this screen for a result can tell the user agreed, while back
 * just leaves.
 */
package quavivo.ebily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionsActivity extends AppCompatActivity {

    TextView tvText;
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);

        tvText=(TextView) findViewById(R.id.textView);

        createGetFragmentData();
    }
    /**
     * pd is a field rather than a local so that onDestroy can dismiss it as well.
     */
    public void createGetFragmentData() {
        pd = ProgressDialog.show(this, this.getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/Terms";

        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // Any other status leaves the text blank, and a missing key falls into the
                    // catch.
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        tvText.setText(Html.fromHtml(response.getString("result")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only close the dialog, so the text view stays empty.
                pd.dismiss();
            }
        });

        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * A screen closed or rotated while the terms still load takes its loading dialog with it.
     */
    @Override
    protected void onDestroy() {
        pd.dismiss();
        super.onDestroy();
    }

    public void back(View view) {
        onBackPressed();
    }

    public void accept(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
