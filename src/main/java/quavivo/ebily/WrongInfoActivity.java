/*
 * Lets a user report wrong details of an offer passed in the launching Intent under "OFFER": the
 * checked reason boxes and a free-text note are posted to the server for that offer's id. onCreate
 * must run first, since it sets the offer and the views that the send button's handler and
 * createSendRequest read. A progress dialog covers the request, and each outcome ends in a toast
 * of the server's "result" text when there is one.
 */
package quavivo.ebily;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.models.OfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongInfoActivity extends AppCompatActivity {
    Typeface font;
    OfferClass mOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_info);

        // The caller must supply a serializable OfferClass under this key; without extras
        // getExtras() returns null and this line throws.
        mOffer = (OfferClass)getIntent().getExtras().getSerializable("OFFER");

        font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_name));

        lReasons = (LinearLayout)findViewById(R.id.reasonsLayout);
        // Every child of the reasons layout is cast to CheckBox, here and in the click handler, so
        // the layout must hold only check boxes.
        for (int i = 0; i < lReasons.getChildCount(); i++){
            ((CheckBox)lReasons.getChildAt(i)).setTypeface(font);
        }

        txtDetails = (EditText) findViewById(R.id.detailsEditText);
        btnSend = (Button)findViewById(R.id.sendButton);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked label is followed by a comma, so boxes "A" and "B" give "A,B,", and
                // no checked box gives an empty string.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lReasons.getChildCount(); i++){
                    if (((CheckBox)lReasons.getChildAt(i)).isChecked()) {
                        sb.append(((CheckBox)lReasons.getChildAt(i)).getText().toString());
                        sb.append(",");
                    }
                }
                createSendRequest(sb.toString(), txtDetails.getText().toString());
            }
        });
    }

    LinearLayout lReasons;
    EditText txtDetails;
    Button btnSend;

    public void createSendRequest(final String reasons, final String details){
        // The offer id goes in the query string, while the reasons travel in the JSON body.
        String url = AppZone.BASE_URL + "api/Offer/AddReportOffer?offer_id=" + mOffer.getOffer_id();
        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري الارسال");

        JSONObject params = new JSONObject();
        try {
            params.put("report_reason", reasons);
            params.put("report_other", details);
            Log.d(getClass().getSimpleName(), "URL PARAMS : " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley posts params as the body and calls both listeners on the main thread, so they can
        // dismiss the dialog and show toasts.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    // If the reply lacks "result", getString throws and no toast appears, though
                    // the dialog is already dismissed.
                    Toast.makeText(WrongInfoActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());

                pd.dismiss();
                String responseBody = null;
                try {
                    // no network response on timeouts or connection failures
                    if (error.networkResponse != null)
                        responseBody = new String( error.networkResponse.data, "utf-8" );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (responseBody != null) {
                    try {
                        // An error body that isn't JSON, or that lacks a non-null "result", ends
                        // with only a logged trace.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Log.d("TAG", "Result: " + jsonObject.getString("result"));
                            Toast.makeText(WrongInfoActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added, so this request goes without the Authorization header that
                // the hide request in MyOffersAdapter sends.
                Map<String, String> headers = new HashMap<>();
                Log.d("REGISTER ", " header: " + headers.toString());

                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Acts like the system back action; the View parameter is unused.
     */
    public void back(View view){
        onBackPressed();
    }
}
