/*
 * Drives the register screen as a user would. Each test starts the harness server, opens
 * LoginActivity, taps its register link and takes the RegisterActivity it started, then types into
 * the seven form fields and taps the register button. Results are read from toasts, from the next
 * started activity, from the "user" preferences and from a second request to the login service.
 */
package ir.velbelix.ticketsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.velbelix.ticketsupport.Activity.LoginActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.Activity.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering through the form reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Form fields in the order fill() writes them and in the order the screen is expected to check
     * them; eachInputCheckShowsItsMessage depends on both orders matching.
     */
    private static final int[] FIELDS = {R.id.editTextUserNameActivityRegister, R.id.editTextEmailActivityRegister,
            R.id.editTextPhoneNumberActivityRegister, R.id.editTextFirstNameActivityRegister,
            R.id.editTextLastNameActivityRegister, R.id.editTextPasswordActivityRegister,
            R.id.editTextRepeatPasswordActivityRegister};

    private RegisterActivity register;

    @Before
    public void start() throws Exception {
        AppHarness.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewRegisterActivityLogin).performClick();
        register = AppHarness.next(login);
    }

    /**
     * Writes values[i] into FIELDS[i]; with fewer values the remaining fields keep their text, and
     * with more than seven the loop runs past FIELDS.
     */
    private void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private void send() {
        register.findViewById(R.id.buttonActivityRegister).performClick();
    }

    @Test
    public void newUserRegistersAndReachesTicketList() throws Exception {
        fill("regtest_new", "regtest_new@mail.example", "09127654321", "مینا", "احمدی", "Reg12345", "Reg12345");
        send();
        // The answer comes back asynchronously, so the test waits for a started activity before
        // taking MainMenuActivity from it; the visible empty-ticket text then shows that a new
        // user's list has loaded.
        AppHarness.waitUntil("the register answer", () -> shadowOf(register).peekNextStartedActivity() != null);
        MainMenuActivity main = AppHarness.next(register);
        View empty = main.findViewById(R.id.textViewEmptyTicketActivityMainMenu);
        AppHarness.waitUntil("the (empty) ticket list", () -> empty.getVisibility() == View.VISIBLE);

        SharedPreferences prefs = register.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("logged-in", false));
        assertEquals("regtest_new", prefs.getString("user_name", null));
        assertEquals("user", prefs.getString("role", null));
        // The server stored each field under its own name.
        String answer = AppHarness.request(AppHarness.SERVICES + "ticket_login.ashx?k=YOUR_API_KEY&a=andr&usr=regtest_new&p=Reg12345", null, null);
        assertTrue(answer, answer.contains("\"State\":0") && answer.contains("regtest_new@mail.example")
                && answer.contains("09127654321") && answer.contains("\"UserRole\":\"user\""));
    }

    @Test
    public void eachInputCheckShowsItsMessage() throws Exception {
        String[] messages = {"Username is required", "Email is required", "PhoneNumber is required",
                "FirstName is required", "LastName is required", "Password is required", "RepeatPassword is required"};
        String[] values = {"regtest_check", "a@mail.example", "0912", "نام", "خانواده", "Reg12345", "Reg1234"};
        // Each pass blanks one field with spaces while every later field is still empty, so the
        // expected toast shows the checks run in FIELDS order and treat whitespace as missing; the
        // field then gets a valid value before the next pass.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText("   ");
            send();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
        // Every field is filled now, but the repeat password Reg1234 differs from Reg12345, which
        // must bring the same RepeatPassword message again.
        send();
        assertEquals("a repeat that differs", messages[6], ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this call only waits, giving any request the last tap
        // might have sent time to answer before the toasts are counted.
        AppHarness.waitUntil("any answer", 1000, () -> false, true);
        // Eight toasts: seven from the blank fields and one from the mismatched repeat; a ninth
        // would mean the form reached the server.
        assertEquals("no request was sent", 8, ShadowToast.shownToastCount());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void takenUserNameIsRefused() throws Exception {
        // The name supporter counts as taken, so registering it must bring the refusal toast and
        // start no activity.
        fill("supporter", "x@mail.example", "09120000009", "نام", "خانواده", "Reg12345", "Reg12345");
        send();
        AppHarness.waitUntil("the taken-name toast", () -> "نام کاربری یا پسورد اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
