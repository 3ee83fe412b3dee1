/*
 * Exercises ticket search against the harness server. SearchActivity takes a ticket code or a word
 * and starts FoundResultActivity, whose list shows matches ten at a time followed by a MORE row.
 * That screen also has a result-count label and status, importance and unit filters. Tickets are
 * created through AppHarness for a customer, then the test signs in and drives the screens; the
 * row-reading helpers come from TicketListTest.
 */
package ir.velbelix.ticketsupport;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ir.velbelix.ticketsupport.Activity.FoundResultActivity;
import ir.velbelix.ticketsupport.Activity.MainMenuActivity;
import ir.velbelix.ticketsupport.Activity.SearchActivity;
import ir.velbelix.ticketsupport.Activity.TicketActivity;

import static ir.velbelix.ticketsupport.TicketListTest.MORE;
import static ir.velbelix.ticketsupport.TicketListTest.pick;
import static ir.velbelix.ticketsupport.TicketListTest.row;
import static ir.velbelix.ticketsupport.TicketListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity and FoundResultActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchByCodeAndByWordWithPagingAndFilters() throws Exception {
        String u = "searchtest";
        AppHarness.customer(u);
        AppHarness.confirmedSite(u, u + ".example");
        // Tickets 0-3 in unit 3, the rest in unit 1; importance 1, 2, 4 in turn; 0, 2 and 5 locked.
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            codes.add(AppHarness.ticket(u, i < 4 ? 3 : 1, new int[]{1, 2, 4}[i % 3]));
        }
        for (int i : new int[]{0, 2, 5}) {
            AppHarness.act("ticket_lock", "admin", codes.get(i), "");
        }
        AppHarness.signIn(u, "user");
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        main.findViewById(R.id.fl_buttonSearch).performClick();
        SearchActivity search = AppHarness.next(main);
        EditText text = search.findViewById(R.id.editTextTicketNumberActivitySearch);
        // With the field empty the search is refused by a toast and nothing is started.
        search.findViewById(R.id.buttonSearchActivitySearch).performClick();
        assertEquals("لطفا شماره تیکت مورد جستجو را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A full ticket code finds exactly that ticket; tapping its row opens TicketActivity with
        // the code in the ticket_code extra.
        text.setText(codes.get(7));
        search.findViewById(R.id.buttonSearchActivitySearch).performClick();
        FoundResultActivity found = AppHarness.next(search);
        RecyclerView rv = found.findViewById(R.id.rv_foundResult);
        AppHarness.waitUntil("the ticket found by its code", () -> rows(rv).equals(Collections.singletonList(codes.get(7))));
        assertEquals("نتایج یافت شده: 1", count(found));
        row(rv, 0).performClick();
        Intent open = shadowOf(found).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(codes.get(7), open.getStringExtra("ticket_code"));

        // The word title matches all twelve tickets, so the first page holds ten of them plus MORE
        // at index 10, while the count label already shows 12.
        text.setText("title");
        search.findViewById(R.id.buttonSearchActivitySearch).performClick();
        FoundResultActivity all = AppHarness.next(search);
        RecyclerView list = all.findViewById(R.id.rv_foundResult);
        AppHarness.waitUntil("a full first page", () -> rows(list).size() == 11 && rows(list).get(10).equals(MORE));
        assertEquals("نتایج یافت شده: 12", count(all));
        row(list, 10).performClick();
        // Tapping MORE loads the remaining two; comparing as sets and checking size 12 shows every
        // code exactly once and no MORE row left.
        AppHarness.waitUntil("the second page", () -> new HashSet<>(rows(list)).equals(new HashSet<>(codes)) && rows(list).size() == 12);

        // The filters narrow the loaded rows in turn: locked leaves tickets 0, 2 and 5, so 3; low
        // importance keeps those with i % 3 == 2, tickets 2 and 5, so 2; unit 3 covers tickets 0
        // to 3, leaving only ticket 2.
        pick(all, R.id.ll_statusActivityFoundResult, 8); // locked: status=9
        assertEquals("نتایج یافت شده: 3", count(all));
        pick(all, R.id.ll_careActivityFoundResult, 3); // low: im=4
        assertEquals("نتایج یافت شده: 2", count(all));
        pick(all, R.id.ll_unitActivityFoundResult, 3); // all, then units 1, 2, 3: unit=3
        assertEquals("نتایج یافت شده: 1", count(all));
        assertEquals(Collections.singletonList(codes.get(2)), rows(list));
    }

    @Test
    public void moreInsertsTheNextPageAfterTheShownRows() throws Exception {
        // With 21 tickets the first page is ten rows plus MORE, and one tap cannot bring in every
        // remaining ticket.
        TicketListTest.customerWithTickets("searchmore", 21);
        AppHarness.signIn("searchmore", "user");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextTicketNumberActivitySearch)).setText("title");
        search.findViewById(R.id.buttonSearchActivitySearch).performClick();
        RecyclerView list = AppHarness.next(search).findViewById(R.id.rv_foundResult);
        AppHarness.waitUntil("a full first page", () -> rows(list).size() == 11);
        List<String> inserted = new ArrayList<>();
        // The observer is attached only after the first page has loaded, so it records just what
        // the MORE tap inserts.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        row(list, 10).performClick();
        AppHarness.waitUntil("the second page", () -> rows(list).size() == 21);
        // Two insertions are expected: ten rows at position 10, right after the ten shown rows,
        // then one row at 20; only insertions are recorded, so removals and changes do not show up
        // in this list.
        assertEquals(Arrays.asList("10+10", "20+1"), inserted);
    }

    /** A search word with spaces and an ampersand reaches the server whole. */
    @Test
    public void searchWordWithAmpersand() throws Exception {
        String u = "searchtest_amp";
        AppHarness.customer(u);
        AppHarness.confirmedSite(u, u + ".example");
        String code = AppHarness.ticket(u, u + ".example", "SMS & Email", 1, 1);
        // The second ticket shares the word SMS, so a query cut at the ampersand would match both
        // tickets and break the single-row check.
        AppHarness.ticket(u, u + ".example", "SMS only", 1, 1);
        AppHarness.signIn(u, "user");
        // The result screen is started directly with the textsearch extra, without going through
        // SearchActivity.
        FoundResultActivity found = Robolectric.buildActivity(FoundResultActivity.class,
                new Intent().putExtra("textsearch", "SMS & Email")).setup().get();
        RecyclerView rv = found.findViewById(R.id.rv_foundResult);
        AppHarness.waitUntil("the tickets found", () -> !rows(rv).isEmpty());
        assertEquals(Collections.singletonList(code), rows(rv));
    }

    private static String count(FoundResultActivity a) {
        return AppHarness.text(a, R.id.textViewTicketCountActivityFoundResult);
    }
}
