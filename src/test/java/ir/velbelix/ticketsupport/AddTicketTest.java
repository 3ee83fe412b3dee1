/*
 * Drives the add-ticket screen in Robolectric against the server that AppHarness starts. A helper
 * registers a customer, confirms a site named after the user and signs in, then opens the screen
 * from the main menu's button. A second helper chooses a row in each bottom-sheet picker by its
 * shown text. The tests check the ticket the server stores, the upload of an attached file, the
 * form and credit refusals, and the priority sheet's icons. Each test uses its own user name, so
 * the accounts one test makes on the shared server do not meet another's.
 */
package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ir.velbelix.ticketsupport.Activity.AddTicketActivity;
import ir.velbelix.ticketsupport.Activity.AttachFileActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a ticket through its four pickers, the credit check, and attaching a file. */
@RunWith(RobolectricTestRunner.class)
public class AddTicketTest {

    /** A customer with a confirmed site of no credit, on the add-ticket screen opened from the ticket list. */
    private AddTicketActivity open(String user) throws Exception {
        // The order matters: the account must exist on the server before a site can be added to
        // it, and the local login is saved last so the main menu starts signed in.
        AppHarness.customer(user);
        AppHarness.confirmedSite(user, user + ".example");
        AppHarness.signIn(user, "user");
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        AddTicketActivity add = AppHarness.next(main);
        // Waits until the fragment manager holds no fragments, which is taken here as the form's
        // data having loaded; it fails after the helper's default 15 seconds.
        AppHarness.waitUntil("the form data", () -> add.getSupportFragmentManager().getFragments().isEmpty());
        return add;
    }

    /**
     * Only laid-out children are scanned, so every row must fit the 5000-pixel height the picker
     * lays out; the first row whose text matches exactly is tapped.
     */
    private static void pick(AppCompatActivity a, int opener, String text) throws Exception {
        RecyclerView list = AppHarness.picker(a, opener);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.text(list.getChildAt(i), R.id.textViewRecyclerViewBottomSheet).equals(text)) {
                list.getChildAt(i).performClick();
                // The fragment helper returns null once the sheet is removing or has lost its
                // view, so this waits for the close to begin.
                AppHarness.waitUntil("the sheet to close", () -> AppHarness.fragment(a, ItemAllBottomSheet.class) == null);
                return;
            }
        }
        // No matching row fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    /**
     * Site and module are chosen by literal text, while the unit comes as a string resource so its
     * row text follows the app's strings; priority is always the low one.
     */
    private static void fill(AddTicketActivity a, String site, int unit, String module) throws Exception {
        pick(a, R.id.rl_siteNameAddTicket, site);
        pick(a, R.id.rl_unitAddTicket, a.getString(unit));
        pick(a, R.id.rl_PriorityAddTicket, a.getString(R.string.careLow));
        pick(a, R.id.rl_MaduleAddTicket, module);
        ((EditText) a.findViewById(R.id.editTextTitleActivityAddTicket)).setText("سایت باز نمی شود");
        ((EditText) a.findViewById(R.id.editTextContentActivityAddTicket)).setText("صفحه اول خطا می دهد");
    }

    @Test
    public void addTicketThenAttachFile() throws Exception {
        AddTicketActivity add = open("addt_job");
        fill(add, "addt_job.example", R.string.unitOfficial, "فروشگاه اینترنتی");
        add.findViewById(R.id.rl_sendAddTicket).performClick();
        Intent next = AppHarness.started(add);
        assertEquals(AttachFileActivity.class.getName(), next.getComponent().getClassName());
        // Sending finishes the add screen as it opens the attach screen.
        assertTrue(add.isFinishing());
        String code = next.getStringExtra("ticket_code");
        // The pickers' texts arrive as unit 7, importance 4 and module 3.
        JSONObject info = AppHarness.detail("addt_job", code).getJSONObject("TicketInfo");
        assertEquals("اداری", info.getString("UnitTitle"));
        assertEquals(4, info.getInt("ImportanceCode"));
        assertEquals(3, info.getInt("ModuleCode"));
        assertEquals("addt_job.example", info.getString("DomainName"));

        // The attach screen is built from the same Intent, so it receives the new ticket_code.
        AttachFileActivity attach = Robolectric.buildActivity(AttachFileActivity.class, next).setup().get();
        attach.findViewById(R.id.buttonChooseFileActivityAttachFile).performClick();
        // Robolectric records the file-picker Intent instead of launching it, so the test answers
        // it itself.
        Intent pickFile = shadowOf(attach).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile.getAction());
        File file = new File(attach.getFilesDir(), "log.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("error log".getBytes("UTF-8"));
        }
        // The result carries a file URI to the written file, as a picker would return it.
        shadowOf(attach).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHarness.waitUntil("the upload", attach::isFinishing);
        assertEquals("فایل شما با موفقیت آپلود شد", ShadowToast.getTextOfLatestToast());
        // FilePath is the name under which the server stored the upload; fetching it must return
        // the written bytes unchanged.
        String stored = AppHarness.detail("addt_job", code).getJSONObject("TicketInfo").getString("FilePath");
        assertEquals("error log", AppHarness.request("http://support.example/userfiles/ticketAttach/" + stored, null, null));
    }

    @Test
    public void sendChecksFormThenCredit() throws Exception {
        AddTicketActivity add = open("addt_credit");
        add.findViewById(R.id.rl_sendAddTicket).performClick();
        // With nothing chosen, the first check the send button makes is for the site.
        assertEquals("لطفا دامین مورد نظر را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        // A unit of 300,000 rial against a site with no credit: nothing is sent.
        fill(add, "addt_credit.example", R.string.unitDeveloper, "مطالب و مقالات");
        // The unit's base price shows as soon as the unit is picked.
        assertEquals("300,000 ریال", AppHarness.text(add, R.id.textViewValueBasePriceAddTicket));
        add.findViewById(R.id.rl_sendAddTicket).performClick();
        assertEquals("اعتبار موجود کافی نیست", ShadowToast.getTextOfLatestToast());
        // With the timeout allowed, this only runs the looper for one second, giving any request
        // time to start a screen.
        AppHarness.waitUntil("a request", 1000, () -> false, true);
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void priorityRowsShowTheirOwnIcons() throws Exception {
        AddTicketActivity add = open("addt_icons");
        RecyclerView list = AppHarness.picker(add, R.id.rl_PriorityAddTicket);
        int[][] pairs = {{R.string.careHigh, R.drawable.ic_care_high}, {R.string.careLow, R.drawable.ic_care_low},
                {R.string.careNormal, R.drawable.ic_care_normal}};
        // The sheet must hold exactly the three priorities, in the order high, low, normal.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(add.getString(pairs[i][0]), AppHarness.text(row, R.id.textViewRecyclerViewBottomSheet));
            ImageView icon = row.findViewById(R.id.imageViewRecyclerViewBottomSheet);
            // The label is passed as the failure message; the icon is matched by the resource it
            // was created from.
            assertEquals(add.getString(pairs[i][0]), pairs[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
