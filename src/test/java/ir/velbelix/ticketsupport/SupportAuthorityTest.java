/*
 * Drives the staff screens for support authority under Robolectric: looking up a site by domain,
 * renaming it, and turning a serial into a temporary profile for a picked user. Each test seeds
 * its own customers and sites through AppHarness under user names no other test uses, then signs
 * in as the supporter. It clicks through the activities, following each started one with
 * AppHarness.next. Replies arrive asynchronously, so results are awaited with AppHarness.waitUntil
 * on a condition such as a finishing activity or a new toast. Server state is then read back
 * through SOAP calls to the PROFILE service.
 */
package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import ir.velbelix.ticketsupport.Activity.ChangeSiteNameActivity;
import ir.velbelix.ticketsupport.Activity.DescriptionSeeingActivity;
import ir.velbelix.ticketsupport.Activity.MenuActivity;
import ir.velbelix.ticketsupport.Activity.RegisterSupportAuthorityActivity;
import ir.velbelix.ticketsupport.Activity.RegisterSupportAuthoritySecondActivity;
import ir.velbelix.ticketsupport.Activity.SupportAuthorityActivity;

import static ir.velbelix.ticketsupport.AppHarness.PROFILE;
import static ir.velbelix.ticketsupport.AppHarness.row;
import static ir.velbelix.ticketsupport.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Support authority lookup and rename, and registering a support authority. */
@RunWith(RobolectricTestRunner.class)
public class SupportAuthorityTest {

    @Test
    public void staffLooksUpASiteAndRenamesIt() throws Exception {
        AppHarness.customer("saut1");
        // The site is confirmed first, so the lookup below finds a record owned by saut1.
        AppHarness.confirmedSite("saut1", "saut-old.example");
        MenuActivity menu = staffMenu();
        menu.findViewById(R.id.rl_supportAuthorityActivityMenu).performClick();
        SupportAuthorityActivity lookup = AppHarness.next(menu);
        ((EditText) lookup.findViewById(R.id.editeTextActivitySupportAuthority)).setText("saut-old.example");
        lookup.findViewById(R.id.rl_descriptionSeeingActivitySupportAuthority).performClick();
        // The lookup activity finishes only after the server has answered. Waiting on isFinishing
        // therefore waits for the reply, and next(lookup) then picks up the activity it started.
        AppHarness.waitUntil("the site", lookup::isFinishing);
        DescriptionSeeingActivity seen = AppHarness.next(lookup);
        assertEquals("saut-old.example", text(seen, R.id.textViewValueSiteNameActivityDescriptionSeeing));
        assertEquals("saut1", text(seen, R.id.textViewValueUserNameActivityDescriptionSeeing));
        // A newly confirmed site is expected to show a zero balance and the dash placeholder in
        // place of a date.
        assertEquals("0 تومان", text(seen, R.id.textViewAccountAmountActivityDescriptionSeeing));
        assertEquals(" - ", text(seen, R.id.textViewDateRecyclerViewDescriptionSeeing));

        seen.findViewById(R.id.rl_changeSiteNameActivityDescriptionSeeing).performClick();
        ChangeSiteNameActivity change = AppHarness.next(seen);
        ((EditText) change.findViewById(R.id.editTextNewSiteNameActivityChangeSiteName)).setText("saut-new.example");
        change.findViewById(R.id.buttonActivityChangeSiteName).performClick();
        AppHarness.waitUntil("the rename", change::isFinishing);
        DescriptionSeeingActivity renamed = AppHarness.next(change);
        assertEquals("saut-new.example", text(renamed, R.id.textViewValueSiteNameActivityDescriptionSeeing));
        // The rename is checked on the server as well as on screen: searching the profile by the
        // new domain must still return saut1 as its owner.
        assertTrue(AppHarness.soap(PROFILE, "GetAppProfileIdForSearch", "<DomainName>saut-new.example</DomainName>").contains("<UserName>saut1<"));
    }

    @Test
    public void lookupRefusesAnEmptyNameAndAnUnknownSite() throws Exception {
        AppHarness.signIn("supporter", "supporter");
        SupportAuthorityActivity lookup = Robolectric.buildActivity(SupportAuthorityActivity.class).setup().get();
        lookup.findViewById(R.id.rl_descriptionSeeingActivitySupportAuthority).performClick();
        // An empty name is refused without a request, so the toast is read at once with no wait.
        assertEquals("لطفا نام سایت را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) lookup.findViewById(R.id.editeTextActivitySupportAuthority)).setText("saut-none.example");
        lookup.findViewById(R.id.rl_descriptionSeeingActivitySupportAuthority).performClick();
        // An unknown site is only known after the server replies, so this waits. The compared text
        // includes its leading space and must match exactly.
        AppHarness.waitUntil("not found", () -> " سایت موردنظر موجود نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        // A refused lookup leaves the activity open.
        assertFalse(lookup.isFinishing());
    }

    @Test
    public void staffPicksAUserAndTurnsASerialIntoATemporaryProfile() throws Exception {
        AppHarness.customer("sautreg");
        MenuActivity menu = staffMenu();
        menu.findViewById(R.id.rl_registerSupportAuthorityActivityMenu).performClick();
        RegisterSupportAuthorityActivity users = AppHarness.next(menu);
        // The new customer's name is unique, so the search must return exactly one row.
        RecyclerView rv = search(users, "sautreg", 1);
        row(rv, 0).findViewById(R.id.ll_rootItemRecyclerViewResiterSupportActivity).performClick();
        RegisterSupportAuthoritySecondActivity second = AppHarness.next(users);
        assertEquals("مشتری test", text(second, R.id.textViewUserNameFamilyRegisterSupportAuthoritySecondActivity));
        ((SwitchCompat) second.findViewById(R.id.switchActivityRegisterSupportAuthoritySecond)).setChecked(true);
        // The helper waits for this exact toast, and the activity is then expected to finish.
        submit(second, "SN-1002", " ساخت پروفایل موقت و اعتباردهی اولیه با موفقیت انجام شد");
        assertTrue(second.isFinishing());
        // The serial SN-1002 leads the server to blog.example. That profile must now carry the
        // credit, the active status and sautreg as owner.
        String site = AppHarness.soap(PROFILE, "GetAppProfileIdForSearch", "<DomainName>blog.example</DomainName>");
        assertTrue(site, site.contains("<Credit>1500000<") && site.contains("<Status>true<") && site.contains("<UserName>sautreg<"));

        // Submitting the same serial again is refused, and an unknown serial gets its own toast.
        submit(second, "SN-1002", " این سایت قبلا در پارس وب ثبت شده است");
        submit(second, "SN-0000", " چنین شماره سریالی وجود ندارد ");

        // A failed request at any step is told as a failure, not as the answer to an earlier submit.
        String failed = " اعتبار دهی با شکست مواجه شده است و باید دوباره تلاش کنید ";
        // Each pair names a server call and the toast expected when it fails. SN-1005 has not been
        // used before, so the submit gets past the earlier steps. Only the last step has a failure
        // toast of its own.
        String[][] steps = {{"AppSerialExists", failed}, {"AppGetDomainName", failed}, {"AppCheckDomainSerialExist", failed},
                {"AddTemporaryAppProfile", " ساخت پروفایل موقت و اعتباردهی اولیه با شکست همراه شد"}};
        try {
            for (String[] step : steps) {
                // The system property names the call to fail for the next submit, one step at a
                // time.
                System.setProperty("stub.failing", step[0]);
                submit(second, "SN-1005", step[1]);
            }
        } finally {
            // The property is cleared in finally, so a failed assertion does not leave later tests
            // with a failing call.
            System.clearProperty("stub.failing");
        }
    }

    @Test
    public void userSearchPagesTenAtATime() throws Exception {
        // This creates 21 users, sautpg10 to sautpg30. At ten per page they arrive as pages of 10,
        // 10 and 1.
        for (int i = 10; i <= 30; i++) {
            AppHarness.customer("sautpg" + i);
        }
        AppHarness.signIn("supporter", "supporter");
        RegisterSupportAuthorityActivity users = Robolectric.buildActivity(RegisterSupportAuthorityActivity.class).setup().get();
        // The first page is 10 users plus the more row, which gives 11 rows. The more row is view
        // type 1, at position 10.
        RecyclerView rv = search(users, "sautpg", 11);
        assertEquals(1, rv.getAdapter().getItemViewType(10));
        // The adapter is told of each row added or removed, inside the list, as it happens.
        int[] told = {11};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Every insertion must start inside the list or at its end, never past it.
                assertTrue(start + " > " + told[0], start <= told[0]);
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Page two replaces the more row at position 10 with ten users and a new more row. That is
        // 20 users + 1 = 21 items, and told must reach 21 too.
        row(rv, 10).findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem).performClick();
        AppHarness.waitUntil("the second page", () -> rv.getAdapter().getItemViewType(10) == 0);
        assertEquals(21, rv.getAdapter().getItemCount());
        assertEquals(21, told[0]);
        // sautpg20 is the eleventh user, so it lands at position 10.
        assertEquals("sautpg20", text(row(rv, 10), R.id.textViewUserNameActivityRegisterSupportAuthority));
        // Page three holds only sautpg30, fewer than ten, so no new more row is added. Removing
        // one row and inserting one leaves both the count and told at 21.
        row(rv, 20).findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem).performClick();
        AppHarness.waitUntil("the third page", () -> rv.getAdapter().getItemViewType(20) == 0);
        assertEquals(21, told[0]);
        assertEquals("sautpg30", text(row(rv, 20), R.id.textViewUserNameActivityRegisterSupportAuthority));
    }

    /** A user search word with spaces and an ampersand reaches the server whole. */
    @Test
    public void userSearchWordWithAmpersand() throws Exception {
        for (String[] u : new String[][]{{"sautamp1", "Nik & Co"}, {"sautamp2", "Nik Shop"}}) {
            // The last name is URL-encoded, so the space and ampersand in "Nik & Co" stay inside
            // the l parameter instead of splitting the query.
            AppHarness.request(AppHarness.SERVICES + "ticket_register.ashx?k=YOUR_API_KEY&a=andr&usr=" + u[0] + "&p=" + AppHarness.PASSWORD
                    + "&n=x&l=" + URLEncoder.encode(u[1], "UTF-8") + "&e=" + u[0] + "@mail.example&mo=09121234567&d=", null, null);
        }
        AppHarness.signIn("supporter", "supporter");
        RegisterSupportAuthorityActivity users = Robolectric.buildActivity(RegisterSupportAuthorityActivity.class).setup().get();
        RecyclerView rv = users.findViewById(R.id.rv_registerSupportAuthority);
        AppHarness.waitUntil("the user list", () -> rv.getAdapter() != null);
        ((EditText) users.findViewById(R.id.editeTextUserNameRegisterSupportActivity)).setText("Nik & Co");
        users.findViewById(R.id.buttonSearchUserTicketRegisterSupportActivity).performClick();
        // Only sautamp1 may match. A word cut at the ampersand, leaving "Nik ", would match both
        // users.
        AppHarness.waitUntil("only the user named so", () -> rv.getAdapter().getItemCount() == 1
                && text(row(rv, 0), R.id.textViewUserNameActivityRegisterSupportAuthority).equals("sautamp1"));
    }

    private static MenuActivity staffMenu() {
        // The supporter is signed in before the menu is built, so its setup runs under that
        // session.
        AppHarness.signIn("supporter", "supporter");
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Waits for the first load, then searches and waits for {@code rows} rows of matching users. */
    private static RecyclerView search(RegisterSupportAuthorityActivity users, String word, int rows) throws Exception {
        RecyclerView rv = users.findViewById(R.id.rv_registerSupportAuthority);
        // The first load is awaited before typing, and the startsWith check below tells search
        // results apart from that load.
        AppHarness.waitUntil("the user list", () -> rv.getAdapter() != null);
        ((EditText) users.findViewById(R.id.editeTextUserNameRegisterSupportActivity)).setText(word);
        users.findViewById(R.id.buttonSearchUserTicketRegisterSupportActivity).performClick();
        AppHarness.waitUntil("the users found", () -> rv.getAdapter().getItemCount() == rows
                && text(row(rv, 0), R.id.textViewUserNameActivityRegisterSupportAuthority).startsWith(word));
        return rv;
    }

    private static void submit(Activity second, String serial, String toast) throws Exception {
        ((EditText) second.findViewById(R.id.editeTextSerialNumberRegisteSupportSecondActivity)).setText(serial);
        // Counting toasts before the click means a toast with the same text from an earlier submit
        // cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        second.findViewById(R.id.rl_submitAuthorityRegisterSupportActivity).performClick();
        AppHarness.waitUntil(toast, () -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
