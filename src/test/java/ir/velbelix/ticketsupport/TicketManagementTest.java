/*
 * Drives a supporter's ManagementBottomSheet actions on a freshly created ticket: lock, unit
 * redirect, price, closing warning and close. It also checks that a customer sees only closing and
 * info. open() seeds a customer, site and ticket, signs in the viewer and starts TicketActivity.
 * It waits until no fragment is attached, which is taken to mean loading has ended. manage() opens
 * the sheet and taps an item. Results are checked on screen and on the server through detail().
 * dispatchers() counts Volley network threads to show that the actions reuse one request queue.
 */
package ir.velbelix.ticketsupport;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.velbelix.ticketsupport.Activity.ClosingWarningActivity;
import ir.velbelix.ticketsupport.Activity.TicketActivity;
import ir.velbelix.ticketsupport.Activity.TicketClosingActivity;
import ir.velbelix.ticketsupport.Activity.TicketPriceDeterminationActivity;
import ir.velbelix.ticketsupport.Activity.UnitChangeActivity;
import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.BottomSheet.ManagementBottomSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A supporter manages a ticket through ManagementBottomSheet. */
@RunWith(RobolectricTestRunner.class)
public class TicketManagementTest {

    /** A new ticket of {@code user} on unit 1, opened as its list does, signed in as {@code viewer}. */
    private static TicketActivity open(String user, String viewer, String role) throws Exception {
        AppHarness.customer(user);
        AppHarness.confirmedSite(user, user + ".example");
        String code = AppHarness.ticket(user, 1, 1);
        AppHarness.signIn(viewer, role);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class).putExtra("ticket_code", code);
        TicketActivity t = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The loading view is a fragment, so an empty fragment list marks the end of the first
        // load.
        AppHarness.waitUntil("the ticket", () -> t.getSupportFragmentManager().getFragments().isEmpty());
        return t;
    }

    /** Opens the management sheet and taps its item {@code id}. */
    private static View manage(TicketActivity t, int id) throws Exception {
        t.findViewById(R.id.rl_managementActivityTicket).performClick();
        // The sheet is added asynchronously, so it is awaited before its items are looked up.
        AppHarness.waitUntil("the sheet", () -> AppHarness.fragment(t, ManagementBottomSheet.class) != null);
        View item = AppHarness.fragment(t, ManagementBottomSheet.class).getView().findViewById(id);
        item.performClick();
        return item;
    }

    /** Opens the picker behind {@code opener} and taps its row {@code i}. */
    private static void pick(AppCompatActivity a, int opener, int i) throws Exception {
        // getChildAt counts laid-out children, so i is the row's place among the rows on screen.
        AppHarness.picker(a, opener).getChildAt(i).performClick();
        AppHarness.waitUntil("the picker to close", () -> AppHarness.fragment(a, ItemAllBottomSheet.class) == null);
    }

    /** The Volley network threads running now. */
    private static int dispatchers() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each started Volley queue runs its own NetworkDispatcher threads. An unchanged count
            // after several actions therefore means no new queue was created.
            n += thread instanceof NetworkDispatcher && thread.isAlive() ? 1 : 0;
        }
        return n;
    }

    private static JSONObject detail(TicketActivity t) throws Exception {
        // Details are always read as the supporter, whoever is signed in on screen.
        return AppHarness.detail("supporter", t.getIntent().getStringExtra("ticket_code"));
    }

    @Test
    public void lockThenRedirectToUnit() throws Exception {
        TicketActivity t = open("tman_redirect", "supporter", "supporter");
        String code = t.getIntent().getStringExtra("ticket_code");
        int dispatchers = dispatchers();
        // Locking restarts TicketActivity for the same ticket and sets status 9 on the server.
        manage(t, R.id.rl_supporterLockItemBottomSheetManagement);
        Intent reopened = AppHarness.started(t);
        assertEquals(TicketActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(code, reopened.getStringExtra("ticket_code"));
        assertEquals(9, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));

        manage(t, R.id.rl_unitChangeItemBottomSheetManagement);
        UnitChangeActivity change = AppHarness.next(t);
        change.findViewById(R.id.rl_unitRedirectActivityUnitChange).performClick();
        // Redirecting before a unit is chosen is refused with a toast.
        assertEquals("عنوان واحد را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        // The other units in code order: 2 (developer) is the first row.
        pick(change, R.id.rl_unitChangingSelectActivityUnitChange, 0);
        assertEquals(change.getString(R.string.unitDeveloper), AppHarness.text(change, R.id.tv_unitChangingtextActivityUnit));
        ((EditText) change.findViewById(R.id.editeTextDescriptionUnitChangeActivity)).setText("نیاز به برنامه نویس & طراح");
        change.findViewById(R.id.rl_unitRedirectActivityUnitChange).performClick();
        // The redirect starts the same ticket again and finishes the unit screen.
        assertEquals(code, AppHarness.started(change).getStringExtra("ticket_code"));
        assertTrue(change.isFinishing());
        JSONObject d = detail(t);
        assertEquals("برنامه نویسی", d.getJSONObject("TicketInfo").getString("UnitTitle"));
        assertEquals("نیاز به برنامه نویس & طراح", d.getJSONArray("CommandList").getJSONObject(0).getString("Description"));
        assertEquals("the lock and the redirect use the one request queue", dispatchers, dispatchers());
    }

    @Test
    public void priceThenClosingWarningThenClose() throws Exception {
        TicketActivity t = open("tman_close", "supporter", "supporter");
        manage(t, R.id.rl_priceDeterminationItemBottomSheetManagement);
        TicketPriceDeterminationActivity price = AppHarness.next(t);
        // Picking row 1 of the price picker and registering yields a reply of type 5 and a price
        // of 100000.
        pick(price, R.id.rl_spinnerActivityTicketPriceDetermination, 1);
        price.findViewById(R.id.rl_registerButtonActivityTicketPriceDetermination).performClick();
        AppHarness.waitUntil("the price", price::isFinishing);
        JSONObject d = detail(t);
        assertEquals(5, d.getJSONArray("ReplyList").getJSONObject(0).getInt("RespondType"));
        assertEquals("100000", d.getJSONObject("TicketInfo").getString("TicketPrice"));

        manage(t, R.id.rl_closingWarningBottomSheetActivityTicket);
        ClosingWarningActivity warning = AppHarness.next(t);
        warning.findViewById(R.id.buttonActivityClosingWarning).performClick();
        // Submitting with no day count is refused before any request.
        assertEquals("لطفا تعداد روز را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) warning.findViewById(R.id.editTextDaysActivityClosingWarning)).setText("3");
        warning.findViewById(R.id.buttonActivityClosingWarning).performClick();
        AppHarness.waitUntil("the warning", warning::isFinishing);
        assertEquals(6, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));

        manage(t, R.id.rl_ticketClosingItemBottomSheetManagement);
        // The close item finishes TicketActivity right away and opens the confirmation screen.
        assertTrue(t.isFinishing());
        TicketClosingActivity closing = AppHarness.next(t);
        closing.findViewById(R.id.rl_buttonTicketClosing).performClick();
        AppHarness.waitUntil("the close", closing::isFinishing);
        assertEquals("تیکت با موفقیت بسته شد", ShadowToast.getTextOfLatestToast());
        // After closing, the ticket's status is 5.
        assertEquals(5, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));
    }

    @Test
    public void customerSeesOnlyClosingAndInfo() throws Exception {
        // The ticket's owner views it with the user role.
        TicketActivity t = open("tman_customer", "tman_customer", "user");
        View info = manage(t, R.id.rl_infoItemBottomSheetManagement);
        // The root view reaches the sheet's other items through the info item that was tapped.
        View sheet = info.getRootView();
        int[] hidden = {R.id.rl_closingWarningBottomSheetActivityTicket, R.id.rl_unitChangeItemBottomSheetManagement,
                R.id.rl_priceDeterminationItemBottomSheetManagement, R.id.rl_supporterLockItemBottomSheetManagement};
        for (int id : hidden) {
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rl_ticketClosingItemBottomSheetManagement).getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
    }
}
