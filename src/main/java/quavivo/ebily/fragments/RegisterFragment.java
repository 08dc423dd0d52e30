/*
 * Collects the registration fields, requires the terms to be accepted through ConditionsActivity,
 * posts the new account and then passes the same email and password to
 * LoginFragment.createLoginRequest. The checkbox never turns on by itself: a click resets it to
 * mAccepted and starts ConditionsActivity for a result. Only an OK result sets mAccepted and the
 * check. checkFields gates the request, so no call is sent until all five fields are filled, the
 * passwords match and the terms are accepted.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import quavivo.ebily.AppZone;
import quavivo.ebily.ConditionsActivity;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.Utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register page of LoginActivity (page 0): the terms are accepted in ConditionsActivity, and the
 * new user is then logged in.
 */
public class RegisterFragment extends Fragment {
    /**
     * Request code checked in onActivityResult to tell the terms result apart from any other
     * result.
     */
    private static final int CONDITIONS_REQUEST = 1;

    EditText txtFullName, txtEmail, txtPhone, txtPassword, txtConfirmPassword;
    CheckBox cbConditions;
    Button btnRegister;
    /**
     * Holds whether the terms were accepted; the checkbox only mirrors it. It is not saved, so a
     * new fragment instance starts at false.
     */
    boolean mAccepted;

    public static RegisterFragment newInstance(String param1, String param2) {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        txtFullName = (EditText) v.findViewById(R.id.fullNameEditText);
        txtEmail = (EditText) v.findViewById(R.id.emailEditText);
        txtPhone = (EditText) v.findViewById(R.id.phoneEditText);
        txtPassword = (EditText) v.findViewById(R.id.passwordEditText);
        txtConfirmPassword = (EditText) v.findViewById(R.id.confirmPasswordEditText);

        cbConditions = (CheckBox) v.findViewById(R.id.conditionsCheckBox);
        cbConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is ticked only by accepting the terms.
                cbConditions.setChecked(mAccepted);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with CONDITIONS_REQUEST.
                startActivityForResult(new Intent(getActivity(), ConditionsActivity.class), CONDITIONS_REQUEST);
            }
        });

        btnRegister = (Button) v.findViewById(R.id.registerButton);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFields()) {
                    createRegisterRequest(txtFullName.getText().toString(), txtEmail.getText().toString(),
                            txtPhone.getText().toString(), txtPassword.getText().toString());
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the terms screen closed with back, leaves mAccepted and the
        // box unchanged.
        if (requestCode == CONDITIONS_REQUEST && resultCode == Activity.RESULT_OK) {
            mAccepted = true;
            cbConditions.setChecked(true);
        }
    }

    private boolean checkFields() {
        // The checks run in order and only the first failing one shows a toast; empty fields with
        // unaccepted terms show only the empty-fields toast.
        if (txtFullName.getText().toString().isEmpty() || txtEmail.getText().toString().isEmpty() || txtPhone.getText().toString().isEmpty()
                || txtPassword.getText().toString().isEmpty() || txtConfirmPassword.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
        } else if (!txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
            Toast.makeText(getActivity(), "عدم تطابق في كلمتي المرور", Toast.LENGTH_SHORT).show();
        } else if (!mAccepted) {
            Toast.makeText(getActivity(), "يجب الموافقة على الشروط والأحكام", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * email and password are final because the success callback reuses them to log in; fullName
     * and phone go only into the body.
     */
    public void createRegisterRequest(String fullName, final String email, String phone, final String password) {
        String url = AppZone.BASE_URL + "api/Account/Register";
        Log.d("REGISTER", "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "جاري التسجيل");

        JSONObject params = new JSONObject();
        try {
            params.put("user_fullname", fullName);
            params.put("email", email);
            params.put("phone", phone);
            params.put("password", password);
            // confirm_password repeats password, because checkFields has already required the two
            // typed values to be equal.
            params.put("confirm_password", password);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, so with these string values
            // this catch is not expected to run.
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("REGISTER", "Response : " + response.toString());
                // The body is not read: reaching this listener counts as success, and the login
                // with the same credentials decides which screen opens next.
                LoginFragment.createLoginRequest(getActivity(), email, password);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("REGISTER", "Error : " + error.toString());
                pd.dismiss();
                // An error body from the server is parsed as JSON and its result string, when
                // present, becomes the toast; timeouts and connection errors have no
                // networkResponse and show nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Toast.makeText(getActivity(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(request);
    }
}
