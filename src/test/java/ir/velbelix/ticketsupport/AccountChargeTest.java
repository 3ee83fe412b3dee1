/*
 * Robolectric tests that sign in through AppHarness, open the account charge, transactions and
 * credit-increase screens, and assert on what their lists and texts show. acct1() builds the data
 * shared by the first two tests and caches the resulting profile id in a static field, so its
 * setup calls run only on first use; the other tests use their own accounts. Each test waits with
 * AppHarness.waitUntil for background loading rather than assuming it is done.
 */
package ir.velbelix.ticketsupport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ir.velbelix.ticketsupport.Activity.AccountChargeActivity;
import ir.velbelix.ticketsupport.Activity.AuthorityIncreaseActivity;
import ir.velbelix.ticketsupport.Activity.MenuActivityCustomer;
import ir.velbelix.ticketsupport.Activity.TransactionsActivity;
import ir.velbelix.ticketsupport.BottomSheet.AccountChargeBottomSheet;
import ir.velbelix.ticketsupport.BottomSheet.ChooseBankBottomSheet;
import ir.velbelix.ticketsupport.Model.Transaction;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterTransactions;

import static ir.velbelix.ticketsupport.AppHarness.CREDIT;
import static ir.velbelix.ticketsupport.AppHarness.PROFILE;
import static ir.velbelix.ticketsupport.AppHarness.fragment;
import static ir.velbelix.ticketsupport.AppHarness.row;
import static ir.velbelix.ticketsupport.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Account charge and transactions, and credit increase. */
@RunWith(RobolectricTestRunner.class)
public class AccountChargeTest {
    /**
     * 0 means acct1's data has not been made yet.
     */
    private static int galleryProfileId;

    /**
     * "acct1": gallery.example from serial SN-1003 with exactly 10 transactions (its 500,000 credit,
     * one 50,000 price paid, eight prices declined), acct-plain.example confirmed, acct-wait.example not.
     */
    private static int acct1() throws Exception {
        if (galleryProfileId == 0) {
            AppHarness.customer("acct1");
            AppHarness.soap(PROFILE, "AddTemporaryAppProfile", "<DomainName>gallery.example</DomainName><UserName>acct1</UserName><Support>false</Support>");
            AppHarness.confirmedSite("acct1", "acct-plain.example");
            AppHarness.soap(PROFILE, "AppAddDomain", "<DomainName>acct-wait.example</DomainName><UserName>acct1</UserName><EDate></EDate><Code>123456</Code>");
            String tc = AppHarness.ticket("acct1", "gallery.example", "price", 1, 1);
            for (int i = 0; i < 9; i++) {
                AppHarness.call("ticket_price_edit", "supporter", tc, "&pcg=11");
            }
            // Picks the Code of the first reply object that also holds "RespondType":5 with no
            // closing brace between them; if nothing matches, replaceAll returns the whole reply
            // unchanged, and that would be sent as the ReplyCode.
            String reply = AppHarness.call("ticket_detail", "acct1", tc, "").replaceAll("(?s).*?\"Code\":\"(\\d+)\"[^}]*\"RespondType\":5.*", "$1");
            String site = "<DomainName>gallery.example</DomainName><UserName>acct1</UserName><TicketCode>" + tc + "</TicketCode>";
            AppHarness.soap(CREDIT, "AppPaySupportCredit", site + "<ReplyCode>" + reply + "</ReplyCode>");
            AppHarness.soap(CREDIT, "AppRefundCredit", site);
            // Stored last, so a failure above leaves the field at 0 and the next call repeats the
            // setup.
            galleryProfileId = AppHarness.profileId("acct1", "gallery.example");
        }
        return galleryProfileId;
    }

    @Test
    public void accountChargeListsConfirmedSitesAndTheTransactionsBetweenTwoDates() throws Exception {
        acct1();
        AppHarness.signIn("acct1", "user");
        MenuActivityCustomer menu = Robolectric.buildActivity(MenuActivityCustomer.class).setup().get();
        menu.findViewById(R.id.rl_accountChargeActivityMenu).performClick();
        AccountChargeActivity charge = AppHarness.next(menu);
        RecyclerView sites = charge.findViewById(R.id.rv_accountCharge);
        AppHarness.waitUntil("the confirmed sites", () -> sites.getAdapter() != null);
        // Two rows, gallery.example and acct-plain.example; acct-wait.example was never confirmed
        // and is not listed.
        assertEquals(2, sites.getAdapter().getItemCount());
        View galleryRow = row(sites, 0);
        assertEquals("gallery.example", text(galleryRow, R.id.textViewSiteNameActivityAccountCharge));
        // The 500,000 credit less the one 50,000 payment.
        assertEquals("450,000", text(galleryRow, R.id.textViewAccountAmountActivityAccountCharge));
        assertTrue(text(galleryRow, R.id.textViewDateRecyclerViewAccountCharge).matches("\\d{4}/\\d\\d/\\d\\d"));
        assertTrue(text(galleryRow, R.id.textViewTimeRecyclerViewAccountCharge).matches("\\d\\d:\\d\\d"));
        // acct-plain.example has no transaction in the setup, so its date shows " - ".
        assertEquals(" - ", text(row(sites, 1), R.id.textViewDateRecyclerViewAccountCharge));

        galleryRow.findViewById(R.id.ll_rootItemRecyclerViewAccountCharge).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(charge, AccountChargeBottomSheet.class) != null);
        fragment(charge, AccountChargeBottomSheet.class).getView().findViewById(R.id.rl_ItemTransactionListBottomSheetAccountCharge).performClick();
        TransactionsActivity tx = AppHarness.next(charge);
        RecyclerView rv = tx.findViewById(R.id.rv_activityTransactions);
        // 11 is the 10 transactions plus the trailing "more" row, whose view type is 1.
        AppHarness.waitUntil("the transactions", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        assertEquals(1, rv.getAdapter().getItemViewType(10));
        // Newest first: the opening 500,000 credit is the last transaction at row 9, and the
        // payment is just before it at row 8.
        View paid = row(rv, 8), first = row(rv, 9);
        assertEquals("-50,000", text(paid, R.id.textViewAuthorityActivityTransactions));
        assertEquals("500,000", text(first, R.id.textViewAuthorityActivityTransactions));
        // The credit has no follow-up number, so it shows "-".
        assertEquals("-", text(first, R.id.textViewFollowUpNumberActivityTransactions));
        assertTrue(text(first, R.id.textViewTimeRecyclerViewTransactions).matches("\\d\\d:\\d\\d"));
        // the default range runs from today to a month later
        String[] d = text(first, R.id.textViewDateRecyclerViewTransactions).split("/");
        // The first transaction was made on the day the test runs, so its date is the expected
        // start of the range.
        int y = Integer.parseInt(d[0]), m = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
        assertEquals(y + "/" + m + "/" + day, text(tx, R.id.textViewFromDateTransactionActivity));
        // The expected end is the same day one month on in the Persian calendar, with the day
        // capped by the next month's length (31 up to month 6, 30 up to 11, 29 for 12) and month
        // 12 wrapping to month 1 of the next year; for example y/6/31 gives y/7/30.
        assertEquals(m == 12 ? (y + 1) + "/1/" + day : y + "/" + (m + 1) + "/" + Math.min(day, m < 6 ? 31 : m < 11 ? 30 : 29), text(tx, R.id.textViewToDateTransactionActivity));

        // Moving the start a year forward leaves no transaction in the range.
        pickFromYear(tx, y + 1);
        AppHarness.waitUntil("an empty range", () -> tx.findViewById(R.id.textViewEmptyActivityTransaction).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        // Back to a range with transactions: the rows show and the empty text goes.
        pickFromYear(tx, y);
        AppHarness.waitUntil("the transactions again", () -> rv.getAdapter().getItemCount() == 11);
        assertNotEquals(View.VISIBLE, tx.findViewById(R.id.textViewEmptyActivityTransaction).getVisibility());
    }

    @Test
    public void transactionsKeepTheShownPageWhenTheNextOneIsEmpty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionsActivity.class).putExtra("profiledomainid", acct1());
        AppHarness.signIn("acct1", "user");
        TransactionsActivity tx = Robolectric.buildActivity(TransactionsActivity.class, intent).setup().get();
        RecyclerView rv = tx.findViewById(R.id.rv_activityTransactions);
        AppHarness.waitUntil("the first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        row(rv, 10).findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem).performClick();
        // Waits for any change from 11 and then checks for 10: the "more" row is gone, the ten
        // transaction rows stay because the second page has none, and the empty text stays hidden.
        AppHarness.waitUntil("the empty second page", () -> rv.getAdapter().getItemCount() != 11);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(0, rv.getAdapter().getItemViewType(9));
        assertEquals(View.GONE, tx.findViewById(R.id.textViewEmptyActivityTransaction).getVisibility());
        // A credit with more digits than a float holds shows exactly.
        Transaction big = new Transaction();
        big.setAct(1);
        big.setCredit(123456789);
        // 123,456,789 stored as a float would become 123,456,792, so the expected text fails if
        // the credit passes through a float.
        rv.setAdapter(new RecyclerViewAdapterTransactions(Collections.singletonList(big), tx, null, null));
        assertEquals("123,456,789", text(row(rv, 0), R.id.textViewAuthorityActivityTransactions));
    }

    /** Leaving the charge list while it loads does not crash; with the server down it shows the connection error, not "no sites". */
    @Test
    public void accountChargeMayBeLeftWhileLoadingAndShowsAFailedRequest() throws Exception {
        AppHarness.signIn("acct3", "user");
        // Queued background tasks wait in this executor until drain runs them, so the screens
        // below are closed while their loads are still pending.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<AccountChargeActivity> left = Robolectric.buildActivity(AccountChargeActivity.class).setup();
        left.get().findViewById(R.id.fl_deleteToolbarActivityAccountCharge).performClick();
        // The first screen is left through its toolbar button and destroyed, the second is only
        // paused, saved and stopped, and then both loads finish with no screen showing.
        left.pause().stop().destroy();
        Robolectric.buildActivity(AccountChargeActivity.class).setup().pause().saveInstanceState(new Bundle()).stop();
        AppHarness.drain(tasks);

        AccountChargeActivity charge;
        try {
            // Cleared in finally so the property cannot reach later tests even if the setup
            // throws.
            System.setProperty("replacement.server.down", "true");
            charge = Robolectric.buildActivity(AccountChargeActivity.class).setup().get();
            AppHarness.drain(tasks);
        } finally {
            System.clearProperty("replacement.server.down");
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        // The empty-list text, looked up by this id in the charge screen, must not show after a
        // failed request.
        assertNotEquals(View.VISIBLE, charge.findViewById(R.id.textViewEmptyActivityMainMenu).getVisibility());
    }

    @Test
    public void creditIncreaseSumsCheckedModulesAndTakesTheChosenBank() throws Exception {
        AppHarness.customer("acct2");
        AppHarness.confirmedSite("acct2", "acct-inc.example");
        AppHarness.signIn("acct2", "user");
        AccountChargeActivity charge = Robolectric.buildActivity(AccountChargeActivity.class).setup().get();
        RecyclerView sites = charge.findViewById(R.id.rv_accountCharge);
        AppHarness.waitUntil("the site", () -> sites.getAdapter() != null);
        row(sites, 0).findViewById(R.id.ll_rootItemRecyclerViewAccountCharge).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(charge, AccountChargeBottomSheet.class) != null);
        fragment(charge, AccountChargeBottomSheet.class).getView().findViewById(R.id.rl_ItemAccountIncreaseBottomSheetAccountCharge).performClick();
        AuthorityIncreaseActivity inc = AppHarness.next(charge);
        assertEquals("acct-inc.example", text(inc, R.id.textViewDomainNameActivityAuthorityIncrease));
        RecyclerView modules = inc.findViewById(R.id.rv_softwareChooseActivityAuthorityIncrease);
        AppHarness.waitUntil("the modules", () -> modules.getAdapter() != null && modules.getAdapter().getItemCount() == 5);
        row(modules, 0).findViewById(R.id.checkBoxMaduleChoose).performClick();
        row(modules, 1).findViewById(R.id.checkBoxMaduleChoose).performClick();
        assertEquals("5,000,000 تومان", text(inc, R.id.textViewTotalPriceActivityAuthorityIncrease));
        row(modules, 0).findViewById(R.id.checkBoxMaduleChoose).performClick();
        // Modules 0 and 1 together cost 5,000,000 and removing module 0 leaves 3,000,000, so
        // module 1 costs 3,000,000 and module 0 costs 2,000,000.
        assertEquals("3,000,000 تومان", text(inc, R.id.textViewTotalPriceActivityAuthorityIncrease));
        // Checked module 1's view, recycled for module 2, shows it unchecked, and checked again back on module 1.
        RecyclerView.ViewHolder held = modules.getChildViewHolder(row(modules, 1));
        modules.getAdapter().bindViewHolder(held, 2);
        assertFalse(((CheckBox) held.itemView.findViewById(R.id.checkBoxMaduleChoose)).isChecked());
        modules.getAdapter().bindViewHolder(held, 1);
        assertTrue(((CheckBox) held.itemView.findViewById(R.id.checkBoxMaduleChoose)).isChecked());
        // Rebinding left the total unchanged, so binding a row does not count as checking or
        // unchecking it.
        assertEquals("3,000,000 تومان", text(inc, R.id.textViewTotalPriceActivityAuthorityIncrease));

        inc.findViewById(R.id.rl_chooseBankActivityAuthorityIncrease).performClick();
        AppHarness.waitUntil("the banks", () -> fragment(inc, ChooseBankBottomSheet.class) != null);
        View banks = fragment(inc, ChooseBankBottomSheet.class).getView();
        // Chooses the second bank, whose name then shows on the screen.
        row(banks.findViewById(R.id.rv_bottomSheetAll), 1).findViewById(R.id.rl_ItemBank).performClick();
        assertEquals("سامان", inc.tv_ChooseBankAuthorityActivity.getText().toString());
    }

    /** Opens the "from" date picker, sets its year and confirms. */
    private static void pickFromYear(TransactionsActivity tx, int year) throws Exception {
        // Assumes the first NumberPicker in the dialog is the year; the dialog is found by its
        // fragment tag once it is showing.
        tx.findViewById(R.id.rl_FromDateActivityTransactions).performClick();
        DatePickerDialog[] picker = new DatePickerDialog[1];
        AppHarness.waitUntil("the date picker", () -> (picker[0] = (DatePickerDialog) tx.getFragmentManager().findFragmentByTag("Datepickerdialog")) != null
                && picker[0].getDialog() != null && picker[0].getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) picker[0].getDialog();
        firstPicker(dialog.getWindow().getDecorView()).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search for the first NumberPicker in the view tree, returning null if there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    private static NumberPicker firstPicker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = firstPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
