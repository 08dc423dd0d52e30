/*
 * Login page that checks both fields are filled and then runs a password-grant token request. The
 * static createLoginRequest can be called from any activity. On success it stores the access token
 * and the user object from the reply, then starts MainActivity as a fresh task and closes the
 * caller. On failure it shows the server's error_description when the body has one.
 */
package quavivo.ebily.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.AppZone;
import quavivo.ebily.MainActivity;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page of LoginActivity (page 1).
 */
public class LoginFragment extends Fragment {

    EditText txtEmail, txtPassword;
    Button btnLogin;

    /**
     * The parameters are not used; each call returns a plain new fragment.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        txtEmail = (EditText) v.findViewById(R.id.emailEditText);
        txtPassword = (EditText) v.findViewById(R.id.passwordEditText);
        btnLogin = (Button) v.findViewById(R.id.loginButton);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either field is empty, a toast shows and no request is sent.
                if (txtEmail.getText().toString().isEmpty() || txtPassword.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
                } else {
                    // The hosting activity is passed in as the caller that is finished on success.
                    createLoginRequest(getActivity(), txtEmail.getText().toString(), txtPassword.getText().toString());
                }
            }
        });
        return v;
    }

    /**
     * OAuth password grant: saves the token and the user's JSON, then opens MainActivity in a new
     * task. The register page logs the new user in through here too.
     */
    public static void createLoginRequest(final Activity activity, final String email, final String password) {
        String url = AppZone.BASE_URL + "token";
        Log.d("LOGIN", "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(activity, activity.getString(R.string.app_name), "جاري تسجيل الدخول");

        // With getParams overridden, Volley sends the fields form-encoded, which a password-grant
        // token endpoint expects.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The token is saved before the user object is read. A reply with a token but
                    // no user therefore keeps the token, throws, and stays on this screen.
                    PrefsUtils.saveToken(activity, jsonObject.getString("access_token"));
                    PrefsUtils.saveUser(activity, jsonObject.getJSONObject("user").toString());

                    Intent i = new Intent(activity, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so the back key in
                    // MainActivity does not return to login.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LOGIN", "Error : " + error.toString());
                pd.dismiss();
                // Only error replies with a body are read; a timeout or a lost connection leaves
                // just the log line.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                        // OAuth error replies carry their text in error_description; bodies
                        // without it show nothing.
                        if (JsonUtils.contains(jsonObject, "error_description")) {
                            Toast.makeText(activity, jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", email);
                params.put("password", password);
                return params;
            }
        };
        MyRequestQueue.getInstance(activity).addToRequestQueue(request);
    }
}
