package ir.velbelix.ticketsupport;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a supporter manages a ticket through ManagementBottomSheet. */
@RunWith(RobolectricTestRunner.class)
public class TicketManagementTest {

    private static final String TITLE = "درگاه پرداخت قطع است";

    /** A new ticket of {@code user} on unit 1, opened as its list does, signed in as {@code viewer}. */
    private static TicketActivity open(String user, String viewer, String role) throws Exception {
        AppHarness.customer(user);
        AppHarness.confirmedSite(user, user + ".example");
        String code = new JSONObject(AppHarness.request(AppHarness.SERVICES + "ticket_add.ashx?k=YOUR_API_KEY&a=andr&usr=" + user
                + "&t=x&unit=1&um=5&imp=1&domain=" + user + ".example&cnt=body", null, null)).getString("TicketCode");
        AppHarness.signIn(viewer, role);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class).putExtra("ticket_code", code);
        TicketActivity t = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        AppHarness.waitUntil("the ticket", () -> t.getSupportFragmentManager().getFragments().isEmpty());
        return t;
    }

    /** Opens the management sheet and taps its item {@code id}. */
    private static View manage(TicketActivity t, int id) throws Exception {
        t.findViewById(R.id.rl_managementActivityTicket).performClick();
        AppHarness.waitUntil("the sheet", () -> sheet(t, ManagementBottomSheet.class) != null);
        View item = sheet(t, ManagementBottomSheet.class).getView().findViewById(id);
        item.performClick();
        return item;
    }

    private static Fragment sheet(AppCompatActivity a, Class<?> type) {
        Fragment found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(f) && f.getView() != null ? f : found;
        }
        return found;
    }

    /** Opens the picker behind {@code opener} and taps its row {@code i}. */
    private static void pick(AppCompatActivity a, int opener, int i) throws Exception {
        a.findViewById(opener).performClick();
        AppHarness.waitUntil("the picker", () -> sheet(a, ItemAllBottomSheet.class) != null);
        RecyclerView list = sheet(a, ItemAllBottomSheet.class).getView().findViewById(R.id.rv_bottomSheetAll);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.getChildAt(i).performClick();
        AppHarness.waitUntil("the picker to close", () -> sheet(a, ItemAllBottomSheet.class) == null);
    }

    private static JSONObject detail(TicketActivity t) throws Exception {
        return new JSONObject(AppHarness.request(AppHarness.SERVICES + "ticket_detail.ashx?k=YOUR_API_KEY&a=andr&tc="
                + t.getIntent().getStringExtra("ticket_code") + "&usr=supporter", null, null));
    }

    private static Intent started(AppCompatActivity a) throws Exception {
        Intent[] next = new Intent[1];
        AppHarness.waitUntil("a started screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void lockThenRedirectToUnit() throws Exception {
        TicketActivity t = open("tman_redirect", "supporter", "supporter");
        String code = t.getIntent().getStringExtra("ticket_code");
        manage(t, R.id.rl_supporterLockItemBottomSheetManagement);
        Intent reopened = started(t);
        assertEquals(TicketActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(code, reopened.getStringExtra("ticket_code"));
        assertEquals(9, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));

        manage(t, R.id.rl_unitChangeItemBottomSheetManagement);
        UnitChangeActivity change = AppHarness.next(t);
        change.findViewById(R.id.rl_unitRedirectActivityUnitChange).performClick();
        assertEquals("عنوان واحد را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        // The other units in code order: 2 (developer) is the first row.
        pick(change, R.id.rl_unitChangingSelectActivityUnitChange, 0);
        assertEquals(change.getString(R.string.unitDeveloper), ((TextView) change.findViewById(R.id.tv_unitChangingtextActivityUnit)).getText().toString());
        ((EditText) change.findViewById(R.id.editeTextDescriptionUnitChangeActivity)).setText("نیاز به برنامه نویس");
        change.findViewById(R.id.rl_unitRedirectActivityUnitChange).performClick();
        assertEquals(code, started(change).getStringExtra("ticket_code"));
        assertTrue(change.isFinishing());
        JSONObject d = detail(t);
        assertEquals("برنامه نویسی", d.getJSONObject("TicketInfo").getString("UnitTitle"));
        assertEquals("نیاز به برنامه نویس", d.getJSONArray("CommandList").getJSONObject(0).getString("Description"));
    }

    @Test
    public void priceThenClosingWarningThenClose() throws Exception {
        TicketActivity t = open("tman_close", "supporter", "supporter");
        manage(t, R.id.rl_priceDeterminationItemBottomSheetManagement);
        TicketPriceDeterminationActivity price = AppHarness.next(t);
        pick(price, R.id.rl_spinnerActivityTicketPriceDetermination, 1);
        price.findViewById(R.id.rl_registerButtonActivityTicketPriceDetermination).performClick();
        AppHarness.waitUntil("the price", price::isFinishing);
        JSONObject d = detail(t);
        assertEquals(5, d.getJSONArray("ReplyList").getJSONObject(0).getInt("RespondType"));
        assertEquals("100000", d.getJSONObject("TicketInfo").getString("TicketPrice"));

        manage(t, R.id.rl_closingWarningBottomSheetActivityTicket);
        ClosingWarningActivity warning = AppHarness.next(t);
        warning.findViewById(R.id.buttonActivityClosingWarning).performClick();
        assertEquals("لطفا تعداد روز را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) warning.findViewById(R.id.editTextDaysActivityClosingWarning)).setText("3");
        warning.findViewById(R.id.buttonActivityClosingWarning).performClick();
        AppHarness.waitUntil("the warning", warning::isFinishing);
        assertEquals(6, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));

        manage(t, R.id.rl_ticketClosingItemBottomSheetManagement);
        assertTrue(t.isFinishing());
        TicketClosingActivity closing = AppHarness.next(t);
        closing.findViewById(R.id.rl_buttonTicketClosing).performClick();
        AppHarness.waitUntil("the close", closing::isFinishing);
        assertEquals("تیکت با موفقیت بسته شد", ShadowToast.getTextOfLatestToast());
        assertEquals(5, detail(t).getJSONObject("TicketInfo").getInt("StatusCode"));
    }

    @Test
    public void customerSeesOnlyClosingAndInfo() throws Exception {
        TicketActivity t = open("tman_customer", "tman_customer", "user");
        View info = manage(t, R.id.rl_infoItemBottomSheetManagement);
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
