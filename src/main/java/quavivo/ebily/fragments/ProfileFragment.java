/*
 * Shows the name, email and phone of AppZone.mCurrentUser in three text views, filled once when
 * the view is created, and opens ChangePasswordActivity from its button.
 */
package quavivo.ebily.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import quavivo.ebily.AppZone;
import quavivo.ebily.ChangePasswordActivity;
import quavivo.ebily.R;

/**
 * The logged-in user's details, as saved at login.
 */
public class ProfileFragment extends Fragment {

    TextView tvName, tvEmail, tvPhone;
    Button btnChangePassword;

    public static ProfileFragment newInstance(String param1, String param2) {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        tvName = (TextView) v.findViewById(R.id.nameTextView);
        tvEmail = (TextView) v.findViewById(R.id.emailTextView);
        tvPhone = (TextView) v.findViewById(R.id.phoneTextView);
        // mCurrentUser is read without a null check, so it must be set before this view is
        // created; the texts do not update if the user changes while the view lives.
        tvName.setText(AppZone.mCurrentUser.getUser_fullname());
        tvEmail.setText(AppZone.mCurrentUser.getEmail());
        tvPhone.setText(AppZone.mCurrentUser.getPhone());

        btnChangePassword = (Button) v.findViewById(R.id.changePasswordButton);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started as a plain activity with no result expected, so nothing here reacts to a
                // password change.
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });
        return v;
    }
}
