/*
 * Exercises the ticket conversation (TicketActivity). It covers a supporter reply with an attached
 * file, the redirect note dialog, the info screen, refused replies, and a customer accepting or
 * declining price requests with the credit checked. ticket() creates fixtures under the fixed
 * TITLE. open() waits until that title is shown, and row() waits for a reply row whose view has
 * the given visibility. Every server-side check reads the ticket detail or the credit over SOAP
 * after the screen acts.
 */
package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.velbelix.ticketsupport.Activity.AttachFileActivity;
import ir.velbelix.ticketsupport.Activity.TicketActivity;
import ir.velbelix.ticketsupport.Activity.TicketInfoActivity;
import ir.velbelix.ticketsupport.BottomSheet.ManagementBottomSheet;

import static ir.velbelix.ticketsupport.AppHarness.CREDIT;
import static ir.velbelix.ticketsupport.AppHarness.PROFILE;
import static ir.velbelix.ticketsupport.AppHarness.fragment;
import static ir.velbelix.ticketsupport.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A ticket's conversation, and the answer to a price request. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * open() uses this title to tell that the ticket has loaded.
     */
    private static final String TITLE = "ایمیل ارسال نمی شود";

    /** A ticket of {@code user} (registered here unless a site is given) on unit 1, importance 2. */
    private static String ticket(String user, String site) throws Exception {
        if (site == null) {
            AppHarness.customer(user);
            // The assignment inside the call sets site, so the ticket is filed on the newly
            // confirmed domain.
            AppHarness.confirmedSite(user, site = user + ".example");
        }
        return AppHarness.ticket(user, site, TITLE, 1, 2);
    }

    /** Opens the ticket as its list does and waits for it. */
    private static ActivityController<TicketActivity> open(String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class).putExtra("ticket_code", code);
        ActivityController<TicketActivity> c = Robolectric.buildActivity(TicketActivity.class, intent).setup();
        AppHarness.waitUntil("the ticket", () -> TITLE.equals(text(c.get(), R.id.textViewTitleTicket)));
        return c;
    }

    /** Waits until reply row {@code i} shows view {@code id} with the visibility given. */
    private static View row(TicketActivity t, int i, int id, int visibility) throws Exception {
        RecyclerView list = t.findViewById(R.id.rvTicketsActivityTicket);
        // The holder may still be null before the list loads, so both conditions are polled
        // together.
        AppHarness.waitUntil("reply " + i, () -> list.findViewHolderForAdapterPosition(i) != null
                && list.findViewHolderForAdapterPosition(i).itemView.findViewById(id).getVisibility() == visibility);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void send(TicketActivity t, String text) {
        ((EditText) t.findViewById(R.id.editTextActivityTicket)).setText(text);
        t.findViewById(R.id.rl_sendActivityTicket).performClick();
    }

    @Test
    public void supporterReplyWithFileLinksToTheFile() throws Exception {
        String code = ticket("tkt_reply", null);
        AppHarness.signIn("supporter", "supporter");
        ActivityController<TicketActivity> c = open(code);
        TicketActivity t = c.get();
        send(t, "فایل پیوست را ببینید");
        // A supporter's reply opens AttachFileActivity with replay set to "1" and the ticket code.
        Intent next = AppHarness.started(t);
        assertEquals(AttachFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("replay"));
        assertEquals(code, next.getStringExtra("ticket_code"));
        JSONObject reply = AppHarness.detail("supporter", code).getJSONArray("ReplyList").getJSONObject(0);
        // replay_code equals the server's Code for the first reply, which ties the file to that
        // reply.
        assertEquals(reply.getInt("Code"), next.getIntExtra("replay_code", 0));

        AttachFileActivity attach = Robolectric.buildActivity(AttachFileActivity.class, next).setup().get();
        // Choosing a file starts a picker. Its result is delivered as a file Uri for a three-byte
        // file written in the app's files directory.
        attach.findViewById(R.id.buttonChooseFileActivityAttachFile).performClick();
        File file = new File(attach.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHarness.waitUntil("the upload", attach::isFinishing);

        // Pausing and resuming reloads the conversation, so the reply now shows its file button.
        c.pause().resume();
        View row = row(t, 0, R.id.btnfilepathSupporterActivityTicket, View.VISIBLE);
        assertEquals("فایل پیوست را ببینید", text(row, R.id.textViewDescriptionSupporterRecyclerViewActivityTicket));
        row.findViewById(R.id.btnfilepathSupporterActivityTicket).performClick();
        Intent view = shadowOf(t).getNextStartedActivity();
        String path = AppHarness.detail("supporter", code).getJSONArray("ReplyList").getJSONObject(0).getString("FilePath");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewed link is the fixed attach base followed by the FilePath the server stored.
        assertEquals(Uri.parse("http://support.example/userfiles/ticketAttach/" + path), view.getData());
    }

    @Test
    public void redirectNoteAndTicketInfo() throws Exception {
        String code = ticket("tkt_info", null);
        // The note is sent with hyphens. The dialog is expected to show the redirecting user, a
        // colon, and the note with the hyphens shown as spaces.
        AppHarness.call("ticket_unit_redirect", "supporter", code, "&unit=2&desc=check-the-host");
        AppHarness.signIn("supporter", "supporter");
        TicketActivity t = open(code).get();
        row(t, 0, R.id.imageViewInformationChangeUnitTicketActivity, View.VISIBLE)
                .findViewById(R.id.imageViewInformationChangeUnitTicketActivity).performClick();
        assertEquals("supporter: check the host",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitleDialogBox)).getText().toString());

        t.findViewById(R.id.rl_managementActivityTicket).performClick();
        AppHarness.waitUntil("the sheet", () -> fragment(t, ManagementBottomSheet.class) != null);
        fragment(t, ManagementBottomSheet.class).getView().findViewById(R.id.rl_infoItemBottomSheetManagement).performClick();
        TicketInfoActivity info = AppHarness.next(t);
        assertEquals(code, text(info, R.id.tvTicketNumberActivityTicketInfo));
        assertEquals("برنامه نویسی", text(info, R.id.tvUnitActivityTicketInfo));
        // The priority label shown is the one for importance 2, given at creation.
        assertEquals("بالا", text(info, R.id.tvPriorityActivityTicketInfo));
        assertEquals("tkt_info.example", text(info, R.id.tvSiteNameActivityTicketInfo));
        assertEquals("tkt_info@mail.example", text(info, R.id.tvEmailActivityTicketInfo));
    }

    @Test
    public void replyRefusedWhenEmptyLockedOrClosed() throws Exception {
        String code = ticket("tkt_refuse", null);
        AppHarness.signIn("tkt_refuse", "user");
        ActivityController<TicketActivity> c = open(code);
        // An empty reply is refused before the ticket is locked.
        send(c.get(), "");
        assertEquals("لطفا پاسخ خود را درج فرمایید", ShadowToast.getTextOfLatestToast());
        AppHarness.call("ticket_lock", "supporter", code, "");
        c.pause().resume();
        // The lock is only seen after a reload, which ends once the loading fragment is gone.
        AppHarness.waitUntil("the reload", () -> c.get().getSupportFragmentManager().getFragments().isEmpty());
        send(c.get(), "سلام");
        assertEquals("تیکت شما قفل شده است", ShadowToast.getTextOfLatestToast());
        AppHarness.call("ticket_close", "supporter", code, "");
        c.pause().resume();
        // A closed ticket hides its input row as INVISIBLE, and a send still triggers the closed
        // toast.
        AppHarness.waitUntil("the closed ticket", () -> c.get().findViewById(R.id.ll_editTextActivityTicket).getVisibility() == View.INVISIBLE);
        send(c.get(), "سلام");
        assertEquals("تیکت بسته شده است", ShadowToast.getTextOfLatestToast());
        // None of the refused sends created a reply.
        assertEquals(0, AppHarness.detail("supporter", code).getJSONArray("ReplyList").length());
    }

    @Test
    public void priceRequestPaidThenDeclined() throws Exception {
        AppHarness.customer("tkt_pay");
        // A domain plus a temporary profile gives the customer credit that the price can be drawn
        // from.
        AppHarness.soap(PROFILE, "AppAddDomain", "<DomainName>shop.example</DomainName><UserName>tkt_pay</UserName><EDate></EDate><Code>123456</Code>");
        AppHarness.soap(PROFILE, "AddTemporaryAppProfile", "<DomainName>shop.example</DomainName><UserName>tkt_pay</UserName><Support>false</Support>");
        String code = ticket("tkt_pay", "shop.example");
        AppHarness.call("ticket_price_edit", "supporter", code, "&pcg=11");
        AppHarness.signIn("tkt_pay", "user");
        ActivityController<TicketActivity> c = open(code);
        // Accepting the first request hides the pay buttons and leaves 450000 of credit.
        row(c.get(), 0, R.id.linearLayoutTicketPrice, View.VISIBLE).findViewById(R.id.btnYesTicketPrice).performClick();
        row(c.get(), 0, R.id.linearLayoutTicketPrice, View.GONE);
        assertEquals(450000, credit());

        AppHarness.call("ticket_price_edit", "supporter", code, "&pcg=12");
        c.pause().resume();
        // The asking row's view, recycled for the paid reply, shows no pay buttons.
        RecyclerView list = c.get().findViewById(R.id.rvTicketsActivityTicket);
        // The second request appears at row 1. Binding its holder to row 0, the paid reply, must
        // hide the buttons, and binding it back to row 1 restores them.
        View asking = row(c.get(), 1, R.id.linearLayoutTicketPrice, View.VISIBLE);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(asking), 0);
        assertEquals(View.GONE, asking.findViewById(R.id.linearLayoutTicketPrice).getVisibility());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(asking), 1);
        row(c.get(), 1, R.id.linearLayoutTicketPrice, View.VISIBLE).findViewById(R.id.btnNoTicketPrice).performClick();
        row(c.get(), 1, R.id.linearLayoutTicketPrice, View.GONE);
        // Declining leaves the credit unchanged and gives reply 1 the respond type 7.
        assertEquals(450000, credit());
        assertEquals(7, AppHarness.detail("tkt_pay", code).getJSONArray("ReplyList").getJSONObject(1).getInt("RespondType"));
    }

    private static long credit() throws Exception {
        // The pattern takes the credit that is directly followed by the shop.example domain,
        // ignoring any other domains in the response.
        Matcher m = Pattern.compile("<Credit>(\\d+)</Credit><DomainName>shop.example<")
                .matcher(AppHarness.soap(CREDIT, "GetCreditSupportForAllDomainsInApp", "<UserName>tkt_pay</UserName>"));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }
}
