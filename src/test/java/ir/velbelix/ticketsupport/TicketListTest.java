/*
 * Exercises the ticket list (MainMenuActivity) for customers and the supporter. It covers paging
 * ten tickets at a time behind a more row, the reload after returning from a ticket, pull to
 * refresh and the double-back exit. It also covers status labels, colours and ordering, the
 * combined bottom-sheet filters, and what the supporter sees. Fixtures are built through
 * AppHarness. rows() reads the list as ticket numbers with MORE for the more row, loaded() reports
 * whether a CatLoadingView fragment is still attached, and pick() applies a filter and waits for
 * the reload.
 */
package ir.velbelix.ticketsupport;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.roger.catloadinglibrary.CatLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.velbelix.ticketsupport.Activity.AddTicketActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.Activity.TicketActivity;
import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.TicketMainMenu;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterMainMenu;

import static ir.velbelix.ticketsupport.AppHarness.act;
import static ir.velbelix.ticketsupport.AppHarness.lay;
import static ir.velbelix.ticketsupport.AppHarness.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ticket list (MainMenuActivity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {

    /**
     * MORE marks the more row in the lists compared by the tests, since that row has no ticket
     * number view.
     */
    static final String MORE = "more";

    @Test
    public void listPagesOpensATicketComesBackRefreshesAndExits() throws Exception {
        String u = "ticketlistpage";
        // The codes are newest first, so the first page is codes 0 to 9 followed by the more row.
        List<String> codes = customerWithTickets(u, 12);
        AppHarness.signIn(u, "user");
        ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.rvTicketMain);
        List<String> first = new ArrayList<>(codes.subList(0, 10));
        first.add(MORE);
        AppHarness.waitUntil("the first page", () -> rows(rv).equals(first));
        assertEquals("نام " + u + " خانواده", AppHarness.text(a, R.id.textViewFullNameActivityMainMenu));
        // A customer's list starts with the go-up button hidden, and the add button opens
        // AddTicketActivity.
        assertEquals(View.GONE, a.findViewById(R.id.fabForGoUp).getVisibility());
        a.findViewById(R.id.fab).performClick();
        assertEquals(AddTicketActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Clicking more at position 10 loads the last 2 tickets. The list then equals all 12
        // codes, with no more row because fewer than ten came back.
        row(rv, 10).performClick();
        AppHarness.waitUntil("the second page", () -> rows(rv).equals(codes));
        // Position 11 is the oldest ticket, and its code travels to TicketActivity as the
        // ticket_code extra.
        row(rv, 11).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(codes.get(11), open.getStringExtra("ticket_code"));
        // Back from the ticket: the first page again, not the page reached by "more".
        c.pause().stop().restart().start().resume();
        AppHarness.waitUntil("the first page after the ticket", () -> rows(rv).equals(first));

        // Expected after refresh: a new ticket first, then the older ones, still capped at ten
        // plus more. From c0..c9,MORE, inserting the new code gives 12 items, and removing index
        // 10 drops c9.
        List<String> refreshed = new ArrayList<>(first);
        refreshed.add(0, ticket(u, 1, 1));
        refreshed.remove(10);
        // The refresh is started by a touch drag on the swipe layout, not by calling its listener.
        drag(a.findViewById(R.id.swipe_refresh_layout));
        AppHarness.waitUntil("the refreshed list", () -> rows(rv).equals(refreshed));

        a.onBackPressed();
        // The first back press only shows the exit toast.
        assertEquals("برای خروج دوباره دکمه بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the exit window run out. The next press then counts as a first press
        // again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A press right after the previous one, inside the window, finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exactlyTenShowMoreAndAnEmptyNextPageKeepsThem() throws Exception {
        List<String> codes = customerWithTickets("ticketlistten", 10);
        AppHarness.signIn("ticketlistten", "user");
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvTicketMain);
        List<String> shown = new ArrayList<>(codes);
        shown.add(MORE);
        AppHarness.waitUntil("ten tickets and the more row", () -> rows(rv).equals(shown));
        // With exactly ten tickets the more row is shown. The next page comes back empty, so the
        // row is dropped and the ten tickets stay.
        row(rv, 10).performClick();
        AppHarness.waitUntil("the empty next page", () -> loaded(a));
        assertEquals(codes, rows(rv));
    }

    @Test
    public void statusLabelsColoursOrderAndFilters() throws Exception {
        String u = "ticketlistfilter";
        AppHarness.customer(u);
        AppHarness.confirmedSite(u, u + ".example");
        // ticket(user, unit, importance) is used here. Each variable is named after the status its
        // action below leads to, and t1 is left untouched.
        String t1 = ticket(u, 1, 1), t4 = ticket(u, 1, 4), t3 = ticket(u, 1, 2), t2 = ticket(u, 3, 4);
        String t9 = ticket(u, 3, 1), t6 = ticket(u, 1, 2), t5 = ticket(u, 1, 4);
        act("ticket_reply", u, t4, "&cnt=more");
        act("ticket_unit_redirect", "admin", t3, "&unit=3&desc=x");
        act("ticket_reply", "supporter", t2, "&cnt=answer");
        act("ticket_lock", "admin", t9, "");
        act("ticket_warning", "admin", t6, "&day=3");
        act("ticket_close", u, t5, "");
        AppHarness.signIn(u, "user");
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvTicketMain);
        // Sorted by status 1, 4, 3, 2, 9, 6, 5.
        AppHarness.waitUntil("the list", () -> rows(rv).equals(Arrays.asList(t1, t4, t3, t2, t9, t6, t5)));
        String[] labels = {"تیکت جدید", "پاسخ مشتری", "در حال بررسی", "پاسخ پشتیبانی", "قفل شده", "اخطار بسته شدن", "بسته شده"};
        int[] colours = {R.color.newTicket, R.color.customerReply, R.color.statusPending, R.color.supporterReply, R.color.lock, R.color.closeWarning, R.color.close};
        for (int i = 0; i < labels.length; i++) {
            TextView status = row(rv, i).findViewById(R.id.textViewValueStatusTicket);
            assertEquals(labels[i], status.getText().toString());
            assertEquals(a.getResources().getColor(colours[i]), status.getCurrentTextColor());
        }
        // Status 8 is not reached by any action here, so a row is built directly and its colour is
        // read from the adapter.
        TicketMainMenu deleted = new TicketMainMenu(a);
        deleted.setStatusTicketNumber(8);
        assertEquals(R.color.del, new RecyclerViewAdapterMainMenu(a, Collections.singletonList(deleted), "user", null, null).getStatusTicketColor(0));

        View care = a.findViewById(R.id.ll_careActivityFoundResult);
        pick(a, R.id.ll_careActivityFoundResult, 3); // low, sent as im=4
        // Only the importance-4 tickets remain, t4, t2 and t5, still in status order.
        assertEquals(Arrays.asList(t4, t2, t5), rows(rv));
        assertEquals(a.getResources().getColor(R.color.colorHighlightBackgroundFilter), ((ColorDrawable) care.getBackground()).getColor());
        // Filters combine: unit 3 among the importance-4 tickets leaves only t2.
        pick(a, R.id.ll_unitActivityFoundResult, 3); // all, then units 1, 2, 3: unit=3
        assertEquals(Collections.singletonList(t2), rows(rv));
        // Locked within unit 3 and importance 4 matches nothing, so the empty-list text is shown.
        pick(a, R.id.ll_statusActivityFoundResult, 8); // locked: status=9
        assertEquals(Collections.emptyList(), rows(rv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewEmptyTicketActivityMainMenu).getVisibility());
        // Resetting care to all leaves unit 3 and locked, which is t9, created as ticket(u, 3, 1).
        pick(a, R.id.ll_careActivityFoundResult, 0);
        assertEquals(Collections.singletonList(t9), rows(rv));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.textViewEmptyTicketActivityMainMenu).getVisibility());
        assertEquals(a.getResources().getColor(R.color.colorNoneHighlightBackgroundFilter), ((ColorDrawable) care.getBackground()).getColor());
    }

    @Test
    public void supporterGetsGoUpInsteadOfAddAndKeepsItsUnit() throws Exception {
        List<String> codes = customerWithTickets("ticketlistsup", 10);
        // The supporter opens ticket codes[1] once, which marks it as read for the supporter.
        AppHarness.call("ticket_detail", "supporter", codes.get(1), "");
        AppHarness.signIn("supporter", "supporter");
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvTicketMain);
        // 11 rows means ten tickets plus the more row.
        AppHarness.waitUntil("the supporter's list", () -> rows(rv).size() == 11);
        assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
        View marker = row(rv, 0).findViewById(R.id.imageViewTicketSeenMainMenuActivity);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The row's view recycled for the ticket the supporter has read hides the marker.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), rows(rv).indexOf(codes.get(1)));
        assertNotEquals(View.VISIBLE, marker.getVisibility());
        View up = a.findViewById(R.id.fabForGoUp);
        assertNotEquals(View.VISIBLE, up.getVisibility());
        // A 300-pixel viewport with a 400-pixel scroll moves the list off its top, which shows the
        // go-up button.
        lay(rv, 300);
        rv.scrollBy(0, 400);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertTrue(rv.canScrollVertically(-1));
        up.performClick();
        lay(rv, 300);
        assertFalse(rv.canScrollVertically(-1));
        // The unit sheet lists all and then the supporter's units 1, 2 and 8, so position 1 stores
        // unit 1 in the user preferences.
        pick(a, R.id.ll_unitActivityFoundResult, 1); // all, then the supporter's units 1, 2, 8
        assertEquals(1, a.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("unit", 0));
    }

    /** Registers a customer with a confirmed site and n tickets in unit 1; returns their codes, newest first. */
    static List<String> customerWithTickets(String user, int n) throws Exception {
        AppHarness.customer(user);
        AppHarness.confirmedSite(user, user + ".example");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Inserting each new code at index 0 keeps the list newest first.
            codes.add(0, ticket(user, 1, 1));
        }
        return codes;
    }

    /** The ticket numbers the list shows, "more" for the more row. */
    static List<String> rows(RecyclerView rv) {
        List<String> shown = new ArrayList<>();
        if (rv.getAdapter() != null) {
            // A 20000-pixel layout gives every item a view holder. Otherwise
            // findViewHolderForAdapterPosition returns null for rows off screen.
            lay(rv, 20000);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                TextView number = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewNumberTicket);
                shown.add(number == null ? MORE : number.getText().toString());
            }
        }
        return shown;
    }

    /** The clickable root of row {@code i}, a ticket or the more row. */
    static View row(RecyclerView rv, int i) {
        View v = AppHarness.row(rv, i);
        View more = v.findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem);
        // A more row has its own root, and a ticket row is reached through its main-menu root.
        return more != null ? more : v.findViewById(R.id.ll_rootItemRecyclerViewMainMenu);
    }

    /** True when no loading view is shown. */
    static boolean loaded(AppCompatActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CatLoadingView) {
                return false;
            }
        }
        return true;
    }

    /** Opens a filter sheet, taps its row and waits for the reloaded list. */
    static void pick(AppCompatActivity a, int filter, int position) throws Exception {
        AppHarness.picker(a, filter).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_RecyclerViewBottomSheet).performClick();
        // The wait ends only when the sheet is dismissed and the loading view from the reload is
        // gone.
        AppHarness.waitUntil("the filtered list", () -> AppHarness.fragment(a, ItemAllBottomSheet.class) == null && loaded(a));
    }

    /** A downward drag on the list's content, far enough to refresh. */
    private static void drag(View v) {
        // The first move passes the touch slop and the second goes 800 pixels further. All events
        // share one timestamp.
        float y = 20 + ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + 800, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + 800, 0));
    }
}
