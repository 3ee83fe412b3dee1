/*
 * Robolectric tests drive the login screen against the harness server that AppHarness starts
 * before each test. They then read what followed: toasts, the loading fragment, the next started
 * screen and the "user" shared preferences. Each test builds a fresh LoginActivity through open(),
 * so type() and prefs() only work after it.
 */
package ir.velbelix.ticketsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.velbelix.ticketsupport.Activity.ForgetPasswordActivity;
import ir.velbelix.ticketsupport.Activity.LoginActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.Activity.RegisterActivity;
import ir.velbelix.ticketsupport.Utility.CustomPasswordTransformationMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, logging in, the saved login and the links to register and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by open(); it stays null until a test calls it.
     */
    private LoginActivity login;

    @Before
    public void start() {
        AppHarness.startServer();
    }

    private void open() {
        // setup() carries the activity through create, start, resume and visible, so the layout
        // and anything begun in onCreate exist when this returns.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String user, String password) {
        ((EditText) login.findViewById(R.id.editTextUserNameActivityLogin)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPasswordActivityLogin)).setText(password);
    }

    private SharedPreferences prefs() {
        return login.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void seededAccountLogsInAndOpensTicketList() throws Exception {
        open();
        EditText password = login.findViewById(R.id.editTextPasswordActivityLogin);
        assertTrue(password.getTransformationMethod() instanceof CustomPasswordTransformationMethod);
        // The character typed last shows as drawn; the one before it is masked.
        password.getText().append("a");
        password.getText().append("b");
        assertEquals("\u2022b", TextUtils.substring(password.getLayout().getText(), 0, 2));
        // The server's version equals the manifest's "1.0": no new-version toast.
        AppHarness.waitUntil("the version answer", 1500, () -> false, true);
        assertEquals(0, ShadowToast.shownToastCount());

        type("supporter", "Sup12345");
        // Remember-me is ticked before the login, which is why "checkbox" is expected true
        // afterwards.
        login.findViewById(R.id.checkBoxRememberActivityLogin).performClick();
        login.findViewById(R.id.buttonActivityLogin).performClick();
        AppHarness.waitUntil("the login answer", () -> login.isFinishing());
        MainMenuActivity main = AppHarness.next(login);
        assertTrue(prefs().getBoolean("logged-in", false));
        assertTrue(prefs().getBoolean("checkbox", false));
        assertEquals("supporter", prefs().getString("role", null));
        assertEquals("سارا کریمی", AppHarness.text(main, R.id.textViewFullNameActivityMainMenu));
    }

    @Test
    public void emptyFieldAndWrongPasswordShowToasts() throws Exception {
        open();
        // A user name of only spaces must count as empty, so the toast is checked at once, without
        // any wait.
        type("  ", "Sup12345");
        login.findViewById(R.id.buttonActivityLogin).performClick();
        assertEquals("لطفا نام کاربری و رمز عبور را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Idling the looper lets any posted fragment transaction commit, so an empty fragment list
        // really means no loading view was added.
        shadowOf(login.getMainLooper()).idle();
        assertTrue("no request (no loading view)", login.getSupportFragmentManager().getFragments().isEmpty());

        type("supporter", "wrong-password");
        login.findViewById(R.id.buttonActivityLogin).performClick();
        AppHarness.waitUntil("the wrong-password toast",
                () -> "نام کاربری یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No screen was started and nothing was stored as logged in, so the screen stays ready for
        // another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("logged-in", false));
    }

    @Test
    public void savedLoginGoesStraightOn() throws Exception {
        // The login is stored before open(), so it is already there when the activity is created
        // and the activity forwards straight away.
        AppHarness.signIn("logintest", "user");
        open();
        assertTrue(login.isFinishing());
        assertTrue(AppHarness.next(login) instanceof MainMenuActivity);
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() throws Exception {
        open();
        login.findViewById(R.id.textViewRegisterActivityLogin).performClick();
        assertTrue(AppHarness.next(login) instanceof RegisterActivity);
        login.findViewById(R.id.textViewForgetPasswordActivityLogin).performClick();
        assertTrue(AppHarness.next(login) instanceof ForgetPasswordActivity);
    }

    /** A network failure during login (the server answering 503) ends the wait with the connection error. */
    @Test
    public void networkFailureEndsTheWait() throws Exception {
        open();
        try {
            // This is a JVM-wide property, so the finally clears it even when the wait fails, and
            // later tests do not see a down server.
            System.setProperty("replacement.server.down", "true");
            type("supporter", "Sup12345");
            login.findViewById(R.id.buttonActivityLogin).performClick();
            AppHarness.waitUntil("the loading view to close", () -> login.getSupportFragmentManager().getFragments().isEmpty());
        } finally {
            System.clearProperty("replacement.server.down");
        }
        // The expected text comes from the app's own string resource, so the check follows any
        // change to that text.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.error_connection)));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("logged-in", false));
    }
}
