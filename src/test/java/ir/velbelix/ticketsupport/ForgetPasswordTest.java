/*
 * Tests the forgot-password screen opened from the login screen's link: a request by SMS or e-mail
 * for a registered customer, the refusals for an empty or unknown user name, and the lockout that
 * follows a sent password. The lockout is read from the "user" preferences, where "click" holds
 * the request count and "time" the time left as minutes:seconds. A reopened screen during a
 * lockout must show the countdown and refuse both channels. The countdown is advanced by idling
 * the main looper's clock.
 */
package ir.velbelix.ticketsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ir.velbelix.ticketsupport.Activity.ForgetPasswordActivity;
import ir.velbelix.ticketsupport.Activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password by SMS or e-mail, and the lockout counted down by CountdownChronometer. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /**
     * The toast both channels show while a lockout runs.
     */
    private static final String WAIT = "لطفا منتظر زمان فعال سازی بمانید";

    private LoginActivity login;
    private SharedPreferences prefs;

    @Before
    public void start() {
        AppHarness.startServer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private ForgetPasswordActivity open() throws Exception {
        login.findViewById(R.id.textViewForgetPasswordActivityLogin).performClick();
        return AppHarness.next(login);
    }

    /**
     * channel is the id of the row to tap, either the SMS row or the e-mail row.
     */
    private void ask(ForgetPasswordActivity screen, String user, int channel) {
        ((EditText) screen.findViewById(R.id.editeTextUserNameForgetActivity)).setText(user);
        screen.findViewById(channel).performClick();
    }

    /**
     * Server answers arrive asynchronously, so this waits up to 15 seconds for the latest toast to
     * match.
     */
    private static void untilToast(String text) throws Exception {
        AppHarness.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsRequestClosesAndLocksOutWithCountdown() throws Exception {
        AppHarness.customer("fpt_sms");
        ForgetPasswordActivity screen = open();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearTimeForgetPassActivity).getVisibility());
        ask(screen, "fpt_sms", R.id.rl_sms_forget_password);
        untilToast("رمز عبور به شماره تلفن شما ارسال شد");
        assertTrue(screen.isFinishing());
        // One sent password counts one request and starts a five-minute lockout.
        assertEquals(1, prefs.getInt("click", 0));
        assertEquals("5:0", prefs.getString("time", null));

        ForgetPasswordActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearTimeForgetPassActivity).getVisibility());
        // Running the pending ticks may or may not pass the first second, so either shown value is
        // accepted.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = AppHarness.text(again, R.id.timetext);
        assertTrue(shown, shown.equals("5:0") || shown.equals("4:59"));
        assertEquals("each tick saves the time left", shown, prefs.getString("time", null));
        ask(again, "fpt_sms", R.id.rl_email_forget_password);
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.rl_sms_forget_password).performClick();
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void emailRequestAndRefusals() throws Exception {
        AppHarness.customer("fpt_email");
        ForgetPasswordActivity screen = open();
        // The empty name is refused at once, without waiting, so this check runs before any
        // request.
        ask(screen, "", R.id.rl_email_forget_password);
        assertEquals("نام کاربری را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ask(screen, "fpt_nobody", R.id.rl_sms_forget_password);
        untilToast("شماره تلفن کاربر نامعتبر است");
        ask(screen, "fpt_nobody", R.id.rl_email_forget_password);
        untilToast("ایمیل کاربر نامعتبر است");
        assertFalse(screen.isFinishing());
        // Refused requests leave the count at zero, so no lockout starts.
        assertEquals(0, prefs.getInt("click", 0));

        ask(screen, "fpt_email", R.id.rl_email_forget_password);
        untilToast("رمز عبور به ایمیل شما ارسال شد");
        assertTrue(screen.isFinishing());
        assertEquals(1, prefs.getInt("click", 0));
    }

    @Test
    public void countdownEndsOnceAndReopensRequests() throws Exception {
        AppHarness.customer("fpt_clock");
        // Seeds a running lockout with two seconds left before the screen opens, so the screen
        // starts with the countdown showing.
        prefs.edit().putInt("click", 1).putString("time", "0:2").apply();
        ForgetPasswordActivity screen = open();
        View timeLayout = screen.findViewById(R.id.linearTimeForgetPassActivity);
        assertEquals(View.VISIBLE, timeLayout.getVisibility());
        long end = System.currentTimeMillis() + 15000;
        while (timeLayout.getVisibility() == View.VISIBLE) {
            assertTrue("the countdown ends", System.currentTimeMillis() < end);
            // Each pass advances the looper's clock by 250 ms; the real-time limit stops the loop
            // if the countdown never hides.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertEquals("0:0", prefs.getString("time", null));
        assertEquals("0:0", AppHarness.text(screen, R.id.timetext));
        // Three more seconds of clock give a second completion the chance to run; the count
        // checked below shows it did not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The complete listener ran once (count 1 -> 2), so this request saves an odd count: a new lockout.
        ask(screen, "fpt_clock", R.id.rl_sms_forget_password);
        untilToast("رمز عبور به شماره تلفن شما ارسال شد");
        // The seeded 1, plus 1 from the single completion, plus 1 for this request, makes 3.
        assertEquals(3, prefs.getInt("click", 0));
    }
}
