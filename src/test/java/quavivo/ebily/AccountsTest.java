/*
 * Robolectric tests for the account screens, run against the backend server from WithBackend. Each
 * test drives the real views, then uses waitFor to wait for Volley's answer. It then checks
 * toasts, started activities, the saved preferences and the server's user records. Small helpers
 * find a LoginActivity page fragment by class, type into fields, wait for the next started
 * activity and check it, and wait for a fresh toast.
 */
package quavivo.ebily;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import backend.BackendServer;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.fragments.LoginFragment;
import quavivo.ebily.fragments.RegisterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends WithBackend {

    /**
     * Searches by type, so it finds the login or register page whatever its pager position; it
     * fails the test with the class name if no such fragment exists.
     */
    private static Fragment page(LoginActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static Intent started(Activity activity, Class<?> type) throws Exception {
        // peek leaves the intent queued, so getNextStartedActivity below can still take it after
        // the wait succeeds.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String toastAfterVolley() throws Exception {
        // Reset first so that a toast from an earlier step cannot satisfy the wait; only a toast
        // shown after the request answers counts.
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginSavesTokenAndUserAndOpensMain() throws Exception {
        BackendServer.User u = server.register("سالم", "salem@mail.test", "0501", "pw1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment login = page(activity, LoginFragment.class);

        login.getView().findViewById(R.id.loginButton).performClick();
        // The empty-fields check runs synchronously, so its toast is already there without
        // waiting.
        assertEquals("أدخل جميع الحقول", ShadowToast.getTextOfLatestToast());

        type(login, R.id.emailEditText, "salem@mail.test");
        type(login, R.id.passwordEditText, "wrong");
        login.getView().findViewById(R.id.loginButton).performClick();
        assertEquals("البريد الإلكتروني أو كلمة المرور غير صحيحة", toastAfterVolley());
        // A rejected login must not store a token.
        assertEquals("", PrefsUtils.getToken(activity));

        type(login, R.id.passwordEditText, "pw1");
        login.getView().findViewById(R.id.loginButton).performClick();
        Intent main = started(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK means the login screens are dropped from the back stack when
        // main opens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(PrefsUtils.getToken(activity).isEmpty());
        // The saved user JSON must carry the id the server assigned at registration.
        assertTrue(PrefsUtils.getUser(activity).contains("\"user_id\":\"" + u.id + "\""));
    }

    @Test
    public void registerNeedsTheTermsThenLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment register = page(activity, RegisterFragment.class);
        type(register, R.id.fullNameEditText, "نورة");
        type(register, R.id.emailEditText, "noura@mail.test");
        type(register, R.id.phoneEditText, "0502");
        type(register, R.id.passwordEditText, "pw2");
        // pw3 differs from pw2 so the mismatch check fires before the terms check.
        type(register, R.id.confirmPasswordEditText, "pw3");
        register.getView().findViewById(R.id.registerButton).performClick();
        assertEquals("عدم تطابق في كلمتي المرور", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirmPasswordEditText, "pw2");
        register.getView().findViewById(R.id.registerButton).performClick();
        assertEquals("يجب الموافقة على الشروط والأحكام", ShadowToast.getTextOfLatestToast());
        // Failed checks send nothing, so the server has no such user yet.
        assertNull(server.user("noura@mail.test"));

        CheckBox terms = (CheckBox) register.getView().findViewById(R.id.conditionsCheckBox);
        terms.performClick();
        // The click toggles the box, but the fragment sets it back to unaccepted and opens the
        // terms screen instead.
        assertFalse(terms.isChecked());
        Intent conditions = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConditionsActivity.class.getName(), conditions.getComponent().getClassName());
        // Feeding RESULT_OK back for that intent routes it to RegisterFragment.onActivityResult,
        // which ticks the box.
        shadowOf(activity).receiveResult(conditions, Activity.RESULT_OK, null);
        assertTrue(terms.isChecked());

        register.getView().findViewById(R.id.registerButton).performClick();
        started(activity, MainActivity.class);
        // A new account starts unverified, both on the server and in the saved user.
        assertFalse(server.user("noura@mail.test").verified);
        assertTrue(PrefsUtils.getUser(activity).contains("\"verified\":false"));
    }

    @Test
    public void termsAreShownAndAcceptGivesOk() throws Exception {
        ConditionsActivity activity = Robolectric.buildActivity(ConditionsActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.textView);
        // The terms text arrives over the network, so the test waits until it appears.
        waitFor(() -> text.getText().toString().contains("الشروط والأحكام"));
        // Calls the accept handler directly with a null view instead of clicking.
        activity.accept(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // closed while the terms still load (from a server that has not answered yet): the
        // loading dialog goes with the screen
        try (ServerSocket silent = new ServerSocket(0)) {
            // A socket that is bound but never answers keeps the terms request pending, so the
            // loading dialog is still showing when the activity is destroyed.
            AppZone.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<ConditionsActivity> closed = Robolectric.buildActivity(ConditionsActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            closed.destroy();
            assertFalse(loading.isShowing());
        } finally {
            // Restoring the base URL keeps later tests on the test server even when an assertion
            // above fails.
            AppZone.BASE_URL = server.baseUrl();
        }
    }

    @Test
    public void verifyWithTheSentCode() throws Exception {
        BackendServer.User u = loggedIn(false);
        VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.codeEditText);
        // Picks a code that differs from the user's, whichever of the two values u.code holds.
        code.setText(u.code.equals("1000") ? "1001" : "1000");
        activity.findViewById(R.id.verifyButton).performClick();
        assertEquals("رمز التفعيل غير صحيح", toastAfterVolley());

        code.setText(server.verificationCode(u.email));
        activity.findViewById(R.id.verifyButton).performClick();
        started(activity, MainActivity.class);
        // u is the server's own record, so its verified flag reflects the server's change.
        assertTrue(u.verified);
        assertTrue(PrefsUtils.getUser(activity).contains("\"verified\":true"));
    }

    @Test
    public void startPostsTheFcmToken() throws Exception {
        BackendServer.User u = loggedIn(true);
        StartTest.launch();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Passes once the server's record holds the same Firebase instance token that the app
        // obtained on start.
        waitFor(() -> token.equals(u.fcmToken));
    }

    @Test
    public void profileShowsTheUserAndOpensChangePassword() throws Exception {
        BackendServer.User u = loggedIn(true);
        MainActivity activity = StartTest.launch();
        withTag(activity.getWindow().getDecorView(), "PROFILE").performClick();
        // Runs the fragment transaction that the menu click queued, so the profile view exists
        // before it is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        String shown = screen(activity.findViewById(R.id.fragment_place));
        // The whole rendered text is the failure message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains(u.fullname) && shown.contains(u.email) && shown.contains(u.phone));
        activity.findViewById(R.id.changePasswordButton).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        BackendServer.User u = loggedIn(true);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.oldPwEditText)).setText("nope");
        ((EditText) activity.findViewById(R.id.newPwEditText)).setText("fresh");
        ((EditText) activity.findViewById(R.id.confirmPwEditText)).setText("fresh2");
        activity.findViewById(R.id.submitButton).performClick();
        // fresh2 does not match the new password, so this toast comes from the local check before
        // any request is sent.
        assertEquals("عدم تطابق في كلمتي المرور", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.confirmPwEditText)).setText("fresh");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("كلمة المرور الحالية غير صحيحة", toastAfterVolley());
        // A wrong old password leaves the server's password unchanged.
        assertEquals("secret", u.password);

        ((EditText) activity.findViewById(R.id.oldPwEditText)).setText("secret");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("تم تغيير كلمة المرور", toastAfterVolley());
        assertEquals("fresh", u.password);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        loggedIn(true);
        MainActivity activity = StartTest.launch();
        withTag(activity.getWindow().getDecorView(), "LOGOUT").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsUtils.getToken(activity));
        assertEquals("", PrefsUtils.getUser(activity));
        // Launching again after logout lands on a screen with the LOGIN tag, so the cleared
        // session is not restored.
        assertNotNull(withTag(StartTest.launch().getWindow().getDecorView(), "LOGIN"));
    }
}
