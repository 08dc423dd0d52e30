/*
 * Screen that posts the verification code the user types, along with the saved bearer token. On a
 * successful reply it shows the server's message, marks the stored user JSON as verified and moves
 * on to MainActivity. On an error reply it shows the server's result message when the body carries
 * one.
 */
package quavivo.ebily;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import quavivo.ebily.Utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the code the server sent at registration; on success the saved user becomes verified.
 */
public class VerifyActivity extends AppCompatActivity {

    EditText txtCode;
    Button btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        txtCode = (EditText) findViewById(R.id.codeEditText);
        btnVerify = (Button) findViewById(R.id.verifyButton);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused here; any other text goes to the server, which
                // decides.
                if (txtCode.getText().toString().isEmpty()) {
                    Toast.makeText(VerifyActivity.this, "أدخل رمز التفعيل", Toast.LENGTH_SHORT).show();
                } else {
                    createVerifyRequest(txtCode.getText().toString());
                }
            }
        });
    }

    public void createVerifyRequest(String code) {
        // The code travels in the query string, appended exactly as typed.
        String url = AppZone.BASE_URL + "api/Account/Verify?code=" + code;
        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري التفعيل");

        // With a null request object the POST carries no body; the code is only in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    // Any successful JSON reply counts as verified, and its result text is shown
                    // as is.
                    Toast.makeText(VerifyActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                    // The stored user is edited in place rather than fetched again. If the saved
                    // text is not valid JSON, the catch swallows the error and the screen stays
                    // open without moving on.
                    JSONObject user = new JSONObject(PrefsUtils.getUser(VerifyActivity.this));
                    user.put("verified", true);
                    PrefsUtils.saveUser(VerifyActivity.this, user.toString());

                    // finish removes this screen so the back key does not return to it.
                    startActivity(new Intent(VerifyActivity.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                pd.dismiss();
                // Only replies with a body are read. Timeouts and connection errors have no
                // networkResponse, so they only close the dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                        // A message shows only when the body is JSON with a result key; other
                        // error bodies show nothing.
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Toast.makeText(VerifyActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(VerifyActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
