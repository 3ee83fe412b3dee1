/*
 * Robolectric tests open the menu from the ticket list and check which screen each item starts.
 * The menu class depends on the signed-in role. Logging out must finish both the menu and the
 * ticket list and open a login form whose user name depends on remember-me. A swipe test sends
 * synthetic touches to the menu's root SwipeBackLayout and checks whether the menu finishes. Login
 * state is set through AppHarness.signIn and read back from the "user" preferences file.
 */
package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ir.velbelix.ticketsupport.Activity.Aboutus;
import ir.velbelix.ticketsupport.Activity.AccountChargeActivity;
import ir.velbelix.ticketsupport.Activity.LoginActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.Activity.MenuActivity;
import ir.velbelix.ticketsupport.Activity.MenuActivityCustomer;
import ir.velbelix.ticketsupport.Activity.MySitesActivity;
import ir.velbelix.ticketsupport.Activity.ProfileActivity;
import ir.velbelix.ticketsupport.Activity.RegisterSupportAuthorityActivity;
import ir.velbelix.ticketsupport.Activity.SupportAuthorityActivity;
import ir.velbelix.ticketsupport.Utility.SwipeBackLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menus opened from the ticket list's menu button, and the swipe that closes them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * This is the toast that the guiding item shows in both menus.
     */
    private static final String SOON = "این امکان به زودی فعال می شود";

    /** Role "user": the customer menu's items open their screens; log out without remember-me clears the login. */
    @Test
    public void customerMenu() throws Exception {
        AppHarness.customer("menutest_c");
        AppHarness.signIn("menutest_c", "user");
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Role "user" must bring up MenuActivityCustomer, because openMenu fails on any other
        // class.
        Activity menu = openMenu(main, MenuActivityCustomer.class);

        assertOpens(menu, R.id.rl_profileMenu, ProfileActivity.class);
        assertOpens(menu, R.id.rl_mySitesActivityMenu, MySitesActivity.class);
        assertOpens(menu, R.id.rl_accountChargeActivityMenu, AccountChargeActivity.class);
        menu.findViewById(R.id.rl_guidingMenuCustomerActivity).performClick();
        assertEquals(SOON, ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.rl_aboutUsMenuCustomer).performClick();
        // Unlike in assertOpens, this screen is really brought up, because its name and version
        // texts are read; the version matches the manifest's 1.0.
        Activity about = AppHarness.next(menu);
        assertEquals("پشتیبانی تیکت", AppHarness.text(about, R.id.textViewAppNameActivityAboutus));
        assertEquals("نسخه 1.0", AppHarness.text(about, R.id.textViewVersionActivityAboutus));

        menu.findViewById(R.id.rl_exitActivityMenu).performClick();
        assertTrue(menu.isFinishing() && main.isFinishing());
        // No user name may remain in the preferences, and the new login form must be exactly
        // empty, the reverse of staffMenu's check.
        assertNull(prefs().getString("user_name", null));
        Activity login = AppHarness.next(menu);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        assertEquals("", AppHarness.text(login, R.id.editTextUserNameActivityLogin));
    }

    /** Staff roles: the staff menu's items; log out with remember-me keeps the name for the login form. */
    @Test
    public void staffMenu() throws Exception {
        AppHarness.signIn("supporter", "supporter");
        // commit() writes synchronously, so the flag is stored before the ticket list and the menu
        // are built and logging out sees it.
        prefs().edit().putBoolean("checkbox", true).commit();
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Activity menu = openMenu(main, MenuActivity.class);

        assertOpens(menu, R.id.rl_profileMenu, ProfileActivity.class);
        assertOpens(menu, R.id.rl_supportAuthorityActivityMenu, SupportAuthorityActivity.class);
        assertOpens(menu, R.id.rl_registerSupportAuthorityActivityMenu, RegisterSupportAuthorityActivity.class);
        assertOpens(menu, R.id.rl_aboutUsActivityMenu, Aboutus.class);
        menu.findViewById(R.id.rl_guidingMenuActivity).performClick();
        assertEquals(SOON, ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.rl_exitActivityMenu).performClick();
        assertTrue(menu.isFinishing() && main.isFinishing());
        // The default is true, so this passes only if logged-in is stored as false, not merely
        // removed.
        assertFalse(prefs().getBoolean("logged-in", true));
        Activity login = AppHarness.next(menu);
        assertFalse(login.isFinishing());
        assertEquals("supporter", AppHarness.text(login, R.id.editTextUserNameActivityLogin));
    }

    /** SwipeBackLayout: a drag from the left edge past a third of the width closes the menu; a shorter one does not. */
    @Test
    public void swipeBack() throws Exception {
        AppHarness.signIn("menutest_s", "user");
        Activity menu = Robolectric.buildActivity(MenuActivityCustomer.class).setup().get();
        View layout = ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout instanceof SwipeBackLayout);

        // One fifth of the width stays under the one-third threshold: for a 480-pixel view that is
        // a drag to 96 against a limit of 160. The content must then settle back to left 0.
        drag(layout, layout.getWidth() / 5);
        assertFalse(menu.isFinishing());
        assertEquals(0, ((ViewGroup) layout).getChildAt(0).getLeft());
        // Three fifths is past the threshold (288 of 480 in the same example), so this drag closes
        // the menu.
        drag(layout, layout.getWidth() * 3 / 5);
        assertTrue(menu.isFinishing());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static Activity openMenu(MainMenuActivity main, Class<?> type) throws Exception {
        // This clicks the ticket list's menu button; the started screen is brought up through
        // AppHarness.next and must be exactly the given class.
        main.findViewById(R.id.fl_buttonMainMenu).performClick();
        Activity menu = AppHarness.next(main);
        assertEquals(type, menu.getClass());
        return menu;
    }

    private static void assertOpens(Activity menu, int item, Class<?> screen) {
        menu.findViewById(item).performClick();
        // Only the started intent is compared, so the target screen is never created.
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees the
        // click just made.
        assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drags from x=2 to {@code toX} across the middle of the view, lets go and lets the content settle. */
    private static void drag(View view, int toX) {
        // Every event shares the down time, and t grows by 10 ms per move so the events arrive in
        // order; the up comes 10 ms after the last move.
        long down = SystemClock.uptimeMillis(), t = down;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Moves go 10 px at a time, and Math.min stops the last one exactly at toX: for toX 25
        // they are 12, 22 and 25. If toX is 2 or less, no move is sent.
        for (int x = 2; x < toX; ) {
            x = Math.min(x + 10, toX);
            view.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, toX, y, 0));
        // Two seconds of looper time let the settle or close animation run to its end before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
