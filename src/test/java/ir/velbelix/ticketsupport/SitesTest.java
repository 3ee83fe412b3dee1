/*
 * Covers the customer's site screens against the harness server. MySitesActivity lists the user's
 * sites and opens a MySitesBottomSheet for a tapped row; that sheet leads to EmailVerifyActivity
 * for a site waiting for its code, or to AccountChargeActivity for a confirmed one.
 * AddSiteActivity checks a name before adding it. Server data is created through AppHarness SOAP
 * calls on the PROFILE and CREDIT services and read back the same way to prove what the app
 * changed. The last test holds every AsyncTask on a PausedExecutorService, so it can leave screens
 * mid-request and make requests fail at chosen steps.
 */
package ir.velbelix.ticketsupport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ir.velbelix.ticketsupport.Activity.AccountChargeActivity;
import ir.velbelix.ticketsupport.Activity.AddSiteActivity;
import ir.velbelix.ticketsupport.Activity.EmailVerifyActivity;
import ir.velbelix.ticketsupport.Activity.MenuActivityCustomer;
import ir.velbelix.ticketsupport.Activity.MySitesActivity;
import ir.velbelix.ticketsupport.BottomSheet.MySitesBottomSheet;

import static ir.velbelix.ticketsupport.AppHarness.CREDIT;
import static ir.velbelix.ticketsupport.AppHarness.PROFILE;
import static ir.velbelix.ticketsupport.AppHarness.drain;
import static ir.velbelix.ticketsupport.AppHarness.fragment;
import static ir.velbelix.ticketsupport.AppHarness.row;
import static ir.velbelix.ticketsupport.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My sites and adding a site. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    /**
     * Set once sites1() has created its data, so later calls skip the SOAP setup for as long as
     * this static value stays true.
     */
    private static boolean sites1;

    /** "sites1": sites-a confirmed, sites-b waiting for code 123456, news.example from serial SN-1004 (expires). */
    private static void sites1() throws Exception {
        if (!sites1) {
            AppHarness.customer("sites1");
            AppHarness.confirmedSite("sites1", "sites-a.example");
            // sites-b is added with code 123456, which EmailVerifyActivity must accept later;
            // news.example is created through a different call, AddTemporaryAppProfile.
            AppHarness.soap(PROFILE, "AppAddDomain", "<DomainName>sites-b.example</DomainName><UserName>sites1</UserName><EDate></EDate><Code>123456</Code>");
            AppHarness.soap(PROFILE, "AddTemporaryAppProfile", "<DomainName>news.example</DomainName><UserName>sites1</UserName><Support>false</Support>");
            sites1 = true;
        }
    }

    @Test
    public void mySitesListsSitesVerifiesTheWaitingOneAndOpensTheCharge() throws Exception {
        sites1();
        AppHarness.signIn("sites1", "user");
        MenuActivityCustomer menu = Robolectric.buildActivity(MenuActivityCustomer.class).setup().get();
        menu.findViewById(R.id.rl_mySitesActivityMenu).performClick();
        MySitesActivity sites = AppHarness.next(menu);
        RecyclerView rv = sites.findViewById(R.id.rv_mySites);
        // Rows are expected in this order: sites-a with the confirmed status and a dash for its
        // date, sites-b with the waiting status, then news.example with an amount, a date and a
        // time.
        AppHarness.waitUntil("my sites", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        assertEquals("تایید شده", text(row(rv, 0), R.id.textViewValueStatusActivityMySites));
        assertEquals(" - ", text(row(rv, 0), R.id.textViewDateRecyclerViewMySites));
        assertEquals("در حال بررسی", text(row(rv, 1), R.id.textViewValueStatusActivityMySites));
        View news = row(rv, 2);
        assertEquals("news.example", text(news, R.id.textViewValueSiteNameActivityMySites));
        assertEquals("500,000 تومان", text(news, R.id.textViewAccountAmountActivityMySites));
        // Only the shape is checked, a yyyy/MM/dd date and an HH:mm time, because the setup does
        // not fix the values themselves.
        assertTrue(text(news, R.id.textViewDateRecyclerViewMySites).matches("\\d{4}/\\d\\d/\\d\\d"));
        assertTrue(text(news, R.id.textViewTimeRecyclerViewMySites).matches("\\d\\d:\\d\\d"));

        // For the waiting site the sheet hides the charge item and offers email verification.
        row(rv, 1).findViewById(R.id.ll_rootItemRecyclerViewMySites).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(sites, MySitesBottomSheet.class) != null);
        View sheet = fragment(sites, MySitesBottomSheet.class).getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_ItemIncreaseAccountChargeBottomSheetMySites).getVisibility());
        sheet.findViewById(R.id.rl_ItemVerifyEmailBottomSheetMySites).performClick();
        EmailVerifyActivity verify = AppHarness.next(sites);
        EditText code = verify.findViewById(R.id.editeTextVerifyEmailCode);
        // 654321 is not the stored 123456, so the first tap must give the wrong-code toast and
        // leave the screen open; the second tap, with 123456, must finish it.
        code.setText("654321");
        verify.findViewById(R.id.rl_registerActivityEmailVerify).performClick();
        AppHarness.waitUntil("wrong code", () -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("123456");
        verify.findViewById(R.id.rl_registerActivityEmailVerify).performClick();
        AppHarness.waitUntil("right code", verify::isFinishing);
        assertEquals("کد وارد شده صحیح است", ShadowToast.getTextOfLatestToast());
        // The verification is confirmed on the server: sites-b now appears in the confirmed-credit
        // answer for sites1.
        assertTrue(AppHarness.soap(CREDIT, "GetConfirmedCreditForDomainsInApp", "<UserName>sites1</UserName>").contains("sites-b.example"));

        row(rv, 0).findViewById(R.id.ll_rootItemRecyclerViewMySites).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(sites, MySitesBottomSheet.class) != null);
        // For the confirmed sites-a the sheet's charge item opens AccountChargeActivity, which
        // lists a single row, sites-a.example.
        fragment(sites, MySitesBottomSheet.class).getView().findViewById(R.id.rl_ItemIncreaseAccountChargeBottomSheetMySites).performClick();
        AccountChargeActivity charge = AppHarness.next(sites);
        RecyclerView list = charge.findViewById(R.id.rv_accountCharge);
        AppHarness.waitUntil("the charge list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("sites-a.example", text(row(list, 0), R.id.textViewSiteNameActivityAccountCharge));
    }

    @Test
    public void mySitesSheetComesBackWhenTheScreenIsRecreated() throws Exception {
        sites1();
        AppHarness.signIn("sites1", "user");
        // The controller is kept so the screen can be recreated; after recreate, c.get() gives the
        // new instance, so every later lookup goes through c.
        ActivityController<MySitesActivity> c = Robolectric.buildActivity(MySitesActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_mySites);
        AppHarness.waitUntil("my sites", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        row(rv, 0).findViewById(R.id.ll_rootItemRecyclerViewMySites).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(c.get(), MySitesBottomSheet.class) != null);
        // After recreation the sheet must still belong to row 0: its verify item stays hidden, and
        // its charge item starts an activity whose domain extra is sites-a.example.
        c.recreate();
        AppHarness.waitUntil("the sheet again", () -> fragment(c.get(), MySitesBottomSheet.class) != null);
        View sheet = fragment(c.get(), MySitesBottomSheet.class).getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_ItemVerifyEmailBottomSheetMySites).getVisibility());
        sheet.findViewById(R.id.rl_ItemIncreaseAccountChargeBottomSheetMySites).performClick();
        assertEquals("sites-a.example", shadowOf(c.get()).getNextStartedActivity().getStringExtra("domain"));
    }

    @Test
    public void addSitePassesTheThreeChecksAndReturnsToMySites() throws Exception {
        AppHarness.customer("sites2");
        AppHarness.signIn("sites2", "user");
        MySitesActivity sites = Robolectric.buildActivity(MySitesActivity.class).setup().get();
        sites.findViewById(R.id.fabMySites).performClick();
        AddSiteActivity add = AppHarness.next(sites);
        ((EditText) add.findViewById(R.id.editeTextSiteNameActivityAddSite)).setText("school.example");
        // A single tap runs the whole add flow. The screen finishing, the success toast and the
        // start of MySitesActivity mark its end, and the CREDIT query then shows school.example
        // stored.
        add.findViewById(R.id.rl_registerActivityAddSite).performClick();
        AppHarness.waitUntil("the site added", add::isFinishing);
        assertEquals("موفقیت آمیز", ShadowToast.getTextOfLatestToast());
        assertEquals(MySitesActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHarness.soap(CREDIT, "GetCreditSupportForAllDomainsInApp", "<UserName>sites2</UserName>").contains("school.example"));
    }

    @Test
    public void addSiteRefusesEmptyUnregisteredRequestedAndConfirmedNames() throws Exception {
        // sites1() is needed because news.example, created for that user, is the name that must
        // bring the already-confirmed refusal; school.example is requested by sites3 itself just
        // below.
        sites1();
        AppHarness.customer("sites3");
        AppHarness.soap(PROFILE, "AppAddDomain", "<DomainName>school.example</DomainName><UserName>sites3</UserName><EDate></EDate><Code>111111</Code>");
        AppHarness.signIn("sites3", "user");
        AddSiteActivity add = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
        // The four names are refused in the order the test name gives: empty, unregistered,
        // already requested, already confirmed; none of them finishes the screen.
        refused(add, "", "لطفا نام سایت را وارد نمایید");
        refused(add, "nowhere.example", "این دامنه ثبت نشده است");
        refused(add, "school.example", "شما قبلا  این نام را برای افزودن به تیکت ساپورت درخواست داده اید");
        refused(add, "news.example", "این دامنه قبلا تایید شده است");
        assertFalse(add.isFinishing());
    }

    /**
     * Leaving my sites or add site while a request runs does not crash. With the server down, my sites, the
     * code check and each add step show the connection error, not "no sites", "wrong code" or an earlier answer.
     */
    @Test
    public void failedRequestsShowTheConnectionErrorAndLeavingWhileLoadingDoesNotCrash() throws Exception {
        sites1();
        AppHarness.customer("sites4");
        AppHarness.soap(PROFILE, "AppAddDomain", "<DomainName>school.example</DomainName><UserName>sites4</UserName><EDate></EDate><Code>111111</Code>");
        // The verify screen is built for sites1's waiting sites-b through its profile id, even
        // though sites4 signs in; it is used only to send a wrong code and then to fail.
        Intent code = new Intent(RuntimeEnvironment.getApplication(), EmailVerifyActivity.class)
                .putExtra("profileid", AppHarness.profileId("sites1", "sites-b.example")).putExtra("domainname", "sites-b.example");
        AppHarness.signIn("sites4", "user");
        // From here every AsyncTask waits on tasks until that executor is run, so requests started
        // by setup() or by a tap do not finish on their own.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // One my-sites screen is left by back and destroyed, and another is only stopped after
        // saving its state, both while their loading request is still queued.
        ActivityController<MySitesActivity> left = Robolectric.buildActivity(MySitesActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Robolectric.buildActivity(MySitesActivity.class).setup().pause().saveInstanceState(new Bundle()).stop();
        // The add screen is left with its add request still queued, twice: once only stopped, and
        // once also destroyed.
        for (boolean destroyed : new boolean[]{false, true}) {
            ActivityController<AddSiteActivity> addLeft = Robolectric.buildActivity(AddSiteActivity.class).setup();
            ((EditText) addLeft.get().findViewById(R.id.editeTextSiteNameActivityAddSite)).setText("news.example");
            addLeft.get().findViewById(R.id.rl_registerActivityAddSite).performClick();
            addLeft.pause().saveInstanceState(new Bundle()).stop();
            if (destroyed) {
                addLeft.destroy();
            }
        }
        // Running the queued work now delivers answers to screens that have already been left; the
        // test fails if that throws.
        drain(tasks);

        // The server is still up, so these screens answer normally first: wrong code, already
        // requested, then unregistered.
        EmailVerifyActivity verify = Robolectric.buildActivity(EmailVerifyActivity.class, code).setup().get();
        ((EditText) verify.findViewById(R.id.editeTextVerifyEmailCode)).setText("654321");
        verify.findViewById(R.id.rl_registerActivityEmailVerify).performClick();
        drain(tasks);
        assertEquals("کد وارد شده اشتباه است", ShadowToast.getTextOfLatestToast());
        AddSiteActivity add = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
        EditText name = add.findViewById(R.id.editeTextSiteNameActivityAddSite);
        name.setText("school.example");
        add.findViewById(R.id.rl_registerActivityAddSite).performClick();
        drain(tasks);
        assertEquals("شما قبلا  این نام را برای افزودن به تیکت ساپورت درخواست داده اید", ShadowToast.getTextOfLatestToast());
        name.setText("nowhere.example");
        add.findViewById(R.id.rl_registerActivityAddSite).performClick();
        drain(tasks);
        assertEquals("این دامنه ثبت نشده است", ShadowToast.getTextOfLatestToast());

        String error = RuntimeEnvironment.getApplication().getString(R.string.error_connection);
        // System properties are global to the JVM, so the finally block clears the flag even when
        // an assertion fails, which keeps later tests off the down server.
        try {
            System.setProperty("replacement.server.down", "true");
            // Each reset makes the latest-toast check see only a toast shown by the step that
            // follows.
            ShadowToast.reset();
            // Loading my sites with the server down must show the connection error and keep the
            // empty-list text hidden, rather than report that there are no sites.
            MySitesActivity sites = Robolectric.buildActivity(MySitesActivity.class).setup().get();
            drain(tasks);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertNotEquals(View.VISIBLE, sites.findViewById(R.id.textViewEmptyActivityMainMenu).getVisibility());
            ShadowToast.reset();
            // The code field still holds 654321 and the name field still holds nowhere.example, so
            // a stale answer would repeat the wrong-code or unregistered toast instead of the
            // error.
            verify.findViewById(R.id.rl_registerActivityEmailVerify).performClick();
            drain(tasks);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            add.findViewById(R.id.rl_registerActivityAddSite).performClick();
            drain(tasks);
            assertEquals(error, ShadowToast.getTextOfLatestToast());

            // only the last step, adding the site, fails
            System.clearProperty("replacement.server.down");
            ShadowToast.reset();
            name.setText("school.example");
            add.findViewById(R.id.rl_registerActivityAddSite).performClick();
            // Each pass runs the queued background work and then the main-thread callbacks it
            // posted. Two passes let the add flow advance with the server up, and setting the flag
            // afterwards makes only the step still queued fail.
            for (int i = 0; i < 2; i++) {
                tasks.runAll();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.setProperty("replacement.server.down", "true");
            drain(tasks);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("replacement.server.down");
        }
    }

    /** Types the site name, taps add and waits for the refusal toast. */
    private static void refused(AddSiteActivity add, String name, String toast) throws Exception {
        ((EditText) add.findViewById(R.id.editeTextSiteNameActivityAddSite)).setText(name);
        // The refusal can depend on a server answer, so the helper waits for that exact toast
        // instead of reading the latest toast right after the tap.
        add.findViewById(R.id.rl_registerActivityAddSite).performClick();
        AppHarness.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
