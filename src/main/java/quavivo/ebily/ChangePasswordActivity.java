/*
 * Lets a signed-in user change their password. onCreate wires the submit button, and checkFields
 * validates the three inputs locally. Only when they pass does createChangeRequest POST the old
 * and new passwords as JSON through the shared MyRequestQueue, with the stored token as a Bearer
 * header. A progress dialog covers the round trip. Whichever listener fires dismisses it and shows
 * the server's "result" text as a Toast, both on success and when an error body carries one.
 */
package quavivo.ebily;

import android.app.ProgressDialog;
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

public class ChangePasswordActivity extends AppCompatActivity {


    EditText txtOldPw, txtNewPw, txtConfirmPw;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);


        txtOldPw = (EditText) findViewById(R.id.oldPwEditText);
        txtNewPw = (EditText) findViewById(R.id.newPwEditText);
        txtConfirmPw = (EditText) findViewById(R.id.confirmPwEditText);
        btnSubmit = (Button) findViewById(R.id.submitButton);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation gates the network call; when it fails, checkFields has already shown
                // its own Toast, so nothing more happens here.
                if (checkFields()) {
                    createChangeRequest(txtOldPw.getText().toString(), txtNewPw.getText().toString());
                }
            }
        });

    }

    /**
     * Returns true only when all three fields are non-empty and the new password equals the
     * confirmation exactly, with no trimming: "abc"/"abc" passes, "abc"/"abd" fails. The empty
     * check comes first, so a blank form gets the fill-all-fields message rather than the mismatch
     * one.
     */
    private boolean checkFields() {
        boolean state = false;
        if (txtOldPw.getText().toString().isEmpty() || txtNewPw.getText().toString().isEmpty() || txtConfirmPw.getText().toString().isEmpty()) {
            Toast.makeText(ChangePasswordActivity.this, "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
        } else {
            if (!txtNewPw.getText().toString().equals(txtConfirmPw.getText().toString())) {
                Toast.makeText(ChangePasswordActivity.this, "عدم تطابق في كلمتي المرور", Toast.LENGTH_SHORT).show();
            } else {
                state = true;
            }
        }

        return state;
    }

    public void createChangeRequest(String oldPw, String newPw) {

        String url = AppZone.BASE_URL + "api/Account/ChangePassword";
        Log.d(this.getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, this.getString(R.string.app_name), "جاري تغيير كلمة المرور");

        JSONObject params = new JSONObject();
        try {

            params.put("OldPassword", oldPw);
            params.put("NewPassword", newPw);
            // ConfirmPassword is sent as newPw, since checkFields has already required the
            // confirmation field to equal it.
            params.put("ConfirmPassword", newPw);
            // Only the key names are logged, so the password values do not appear in the log.
            Log.d(this.getClass().getSimpleName(), "URL PARAMS : " + params.names());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(this.getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    // A success body without a "result" string lands in the catch, and the user
                    // sees only the dialog closing.
                    Toast.makeText(ChangePasswordActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(this.getClass().getSimpleName(), "Error : " + error.toString());
                pd.dismiss();
                String responseBody = null;
                // An error may have no networkResponse, for example a timeout or no connection;
                // then responseBody stays null and no message is shown.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        responseBody = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (responseBody != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseBody);
                        // Error bodies that parse as JSON and contain "result" are shown to the
                        // user; any other body is ignored apart from a printed stack trace.
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Log.d("TAG", "Result: " + jsonObject.getString("result"));
                            Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(ChangePasswordActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet());
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Takes a View so it can serve as a click handler, and simply delegates to onBackPressed.
     */
    public void back(View view) {
        onBackPressed();

    }
}
