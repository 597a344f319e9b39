/*
 * Drives the cash-up screens end to end under Robolectric against the seeded server that
 * ServerTest supplies: choosing a vending machine from the drawer, reading its shift cards per
 * status tab, and counting a pending shift's cash. Activities the app starts are taken from
 * Robolectric's shadow and built by hand, so each test replays the device's order of pause, result
 * and resume itself. SHIFT2 and SHIFT3 are the counts that match the seed and are entered through
 * enter; altering one slot makes a differing count. The private helpers tap rows with synthetic
 * touches and read a card's background colour.
 */
package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CashUpTest extends ServerTest {
    /** The seed's cash of shifts 2 and 3 (Central Station, both pending). */
    static final int[] SHIFT2 = {0, 2, 6, 3, 12, 15, 8, 4, 6, 2, 4};
    /**
     * Slots follow KEYS: the differing-count test relies on slot 0 being the b1000 field and slot
     * 8 the c1 field, so both arrays must keep that order.
     */
    static final int[] SHIFT3 = {0, 1, 4, 2, 9, 12, 6, 3, 5, 0, 0};

    @Test
    public void pickerListsMachinesOpensShiftsWithTitleAndSkipsASingleMachine() throws Exception {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.action_cash_up);
        RecyclerView list = main.findViewById(R.id.vendingView);
        // Three rows mean the asynchronous machine load has been laid out; rows are read only
        // after that.
        waitUntil(() -> list.getChildCount() == 3);
        View row = list.getChildAt(0);
        assertEquals("Central Station", text(row, R.id.vName));
        assertEquals("#1", text(row, R.id.vID));
        // vNumPen holds the machine's pending shift count, here 2, which matches the two pending
        // shifts opened later for this machine.
        assertEquals("2", text(row, R.id.vNumPen));
        // The machine picture arrives later than the row text, so the test waits for its drawable
        // separately.
        waitUntil(() -> ((ImageView) row.findViewById(R.id.vImg)).getDrawable() != null);

        tap(list, 1);
        // The title joins the machine id and name as #id/name; tapping row 1 picked machine 2.
        assertEquals("#2/University Library", main.getSupportActionBar().getTitle().toString());
        assertTrue(content(main) instanceof CashUpFragment_Java);

        // With one machine left, returning to the picker shows its shifts at once.
        List<?> vendings = (List<?>) field(field(field(null, ServerTest.class, "server"), null, "state"), null, "vendings");
        settle();
        // The server's machine list, reached by reflection, is cut to its first entry so that the
        // picker's next load finds a single machine.
        vendings.subList(1, vendings.size()).clear();
        main.onBackPressed();
        idle();
        // Back returns to the picker, titled Cash Up; with one machine it goes straight on to that
        // machine's two shifts.
        assertEquals("Cash Up", main.getSupportActionBar().getTitle().toString());
        waitUntil(() -> content(main) instanceof CashUpFragment_Java
                && ((RecyclerView) main.findViewById(R.id.cashupRecyclerView)).getChildCount() == 2);
        // An empty back stack shows that the picker replaced itself with the shifts instead of
        // pushing them.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // Leaving the picker before its one machine comes back: the late answer changes nothing.
        openDrawerItem(main, R.id.action_otp);
        // Server answers wait on this latch until countDown, so the picker's load is still
        // outstanding when the user switches away.
        CountDownLatch hold = holdServer();
        NavigationView nav = main.findViewById(R.id.navView);
        // Menu actions are fired directly, which selects drawer entries without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(R.id.action_cash_up, 0);
        idle();
        assertTrue(content(main) instanceof CashUpVendingFragment);
        nav.getMenu().performIdentifierAction(R.id.action_otp, 0);
        idle();
        hold.countDown();
        settle();
        // OTP stays shown: the picker's answer, arriving after the picker was left, did not swap
        // in a shift list.
        assertTrue(content(main) instanceof OTPFragment);
    }

    @Test
    public void shiftTabsShowCardsAndOnlyPendingShiftsOpenCounting() throws Exception {
        // Bangkok: shift 2 closes at 21:30 UTC, 04:30 the next day on the device.
        TimeZone zone = TimeZone.getDefault();
        // The device zone is changed to check that shift times are shown in local time; the
        // finally block restores it so later tests see the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        try {
            MainActivity main = startMain();
            // Machine row 0 is Central Station, with its two pending shifts.
            RecyclerView shifts = openShifts(main, 0, 2);
            View card = shifts.getChildAt(0);
            // Expected dates are built from today's UTC date because the seed places its shifts
            // relative to now; the close date is five days back.
            LocalDate today = LocalDate.now(ZoneOffset.UTC), close = today.minusDays(5);
            DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.getDefault());
            assertEquals("Central Station", text(card, R.id.cashupVendingName));
            assertEquals("#2", text(card, R.id.cashupShiftID));
            // Two spaces separate the time from the date; the open time 04:45 falls fourteen days
            // back on the device.
            assertEquals("04:45  " + today.minusDays(14).format(day), text(card, R.id.cashupOpenDate));
            assertEquals("04:30  " + close.format(day), text(card, R.id.cashupCloseDate));
            assertEquals(close.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), text(card, R.id.dayTxt));
            // dateTxt is the close day of the month padded to two digits, so 3 becomes 03.
            assertEquals(String.format("%02d", close.getDayOfMonth()), text(card, R.id.dateTxt));
            assertEquals("2196", text(card, R.id.totalAmountTxt));
            // Pending cards are drawn in #337ab7.
            assertEquals(Color.parseColor("#337ab7"), color(card));
            tap(shifts, 0);
            // A pending card starts counting; the confirmed and invalid cards below start nothing.
            assertEquals(CashUpCountingActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
            // The confirmed tab holds a single shift, #1, drawn in #5cb85c.
            tabs.setSelectedItemId(R.id.shift_confirm);
            waitUntil(() -> shifts.getChildCount() == 1);
            assertEquals("#1", text(shifts.getChildAt(0), R.id.cashupShiftID));
            assertEquals(Color.parseColor("#5cb85c"), color(shifts.getChildAt(0)));
            tap(shifts, 0);
            assertNull(shadowOf(main).getNextStartedActivity());

            tabs.setSelectedItemId(R.id.shift_invalid);
            // The invalid tab is awaited by adapter size, three, and idled once more so that its
            // first card is laid out before its colour is read.
            waitUntil(() -> shifts.getAdapter().getItemCount() == 3);
            idle();
            // Invalid cards use #d9534f and, like confirmed ones, open nothing.
            assertEquals(Color.parseColor("#d9534f"), color(shifts.getChildAt(0)));
            tap(shifts, 0);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rightCountIsASuccessAndCommits() throws Exception {
        MainActivity main = startMain();
        tap(openShifts(main, 0, 2), 0);
        // The intent that the shift card fired is used to build counting, as the system would.
        CashUpCountingActivity counting = Robolectric.buildActivity(CashUpCountingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // SHIFT2 matches the seed exactly, so confirming reports success without a differences
        // screen.
        enter(counting, SHIFT2);
        counting.findViewById(R.id.confirm_counting__form).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Counting Success", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Accepting the success dialog finishes counting and commits the shift.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(counting.isFinishing());
        // The commit shows on the server: machine 1's closed-confirm list comes to include shift
        // 2.
        waitUntil(() -> call("/mobile/shift/closed/confirm", "{\"vending_id\":1}").contains("\"shift_id\":2"));
    }

    @Test
    public void differingCountListsDifferencesRecountMarksRedAndConfirmCommits() throws Exception {
        MainActivity main = startMain();
        // Row 1 is shift 3, whose seeded counts are SHIFT3.
        tap(openShifts(main, 0, 2), 1);
        ActivityController<CashUpCountingActivity> ctl = Robolectric.buildActivity(CashUpCountingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CashUpCountingActivity counting = ctl.get();
        // One 1000 note too many and one 1-baht coin too few: the signed differences add up to 0.
        int[] wrong = SHIFT3.clone();
        wrong[0]++;
        wrong[8]--;
        enter(counting, wrong);
        counting.findViewById(R.id.confirm_counting__form).performClick();
        // A mismatch starts the differences screen instead of a success dialog.
        CashUpCountingDiffActivity diff = openDiff(ctl);
        for (int k = 0; k < KEYS.length; k++) {
            TextView value = diff.findViewById(countId(diff, KEYS[k]));
            // Only the rows of the two changed denominations are shown; each value sits inside a
            // row whose visibility is checked, and KEYS[k] names the key that fails.
            assertEquals(KEYS[k], k == 0 || k == 8, ((View) value.getParent()).getVisibility() == View.VISIBLE);
        }
        // Differences are counted minus expected, with a sign: one extra 1000 note gives 1, one
        // missing 1-baht coin gives -1.
        assertEquals("1", text(diff.getWindow().getDecorView(), countId(diff, "b1000")));
        assertEquals("-1", text(diff.getWindow().getDecorView(), countId(diff, "c1")));
        closeDiff(ctl, diff, R.id.recount);
        // Recount returns to counting with only the differing fields in red, and counting stays
        // open.
        assertEquals(Color.RED, ((TextView) counting.findViewById(R.id.txtvB1000)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) counting.findViewById(R.id.txtvC1)).getCurrentTextColor());
        assertTrue(Color.RED != ((TextView) counting.findViewById(R.id.txtvB500)).getCurrentTextColor());
        assertTrue(!counting.isFinishing());

        counting.findViewById(R.id.confirm_counting__form).performClick();
        // Counting again with the same figures reopens the differences screen, and confirming
        // there commits the count despite the mismatch.
        closeDiff(ctl, openDiff(ctl), R.id.confirm_counting__form);
        assertTrue(counting.isFinishing());
        // Shift 3 then shows up among machine 1's confirmed closed shifts.
        waitUntil(() -> call("/mobile/shift/closed/confirm", "{\"vending_id\":1}").contains("\"shift_id\":3"));
    }

    @Test
    public void kotlinGridListsMachinesAndOpensCashCount() throws Exception {
        MainActivity main = startMain();
        // CashUpFragment is swapped into the content area directly rather than through the drawer.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new CashUpFragment()).commit();
        idle();
        RecyclerView grid = content(main).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("Hospital Lobby", text(grid.getChildAt(2), R.id.name));
        grid.getChildAt(2).performClick();
        idle();
        assertTrue(content(main) instanceof CashCountFragment);
        // Tapping the third tile opens CashCountFragment with that machine's id, 3, as its
        // vending_id argument.
        assertEquals(3L, content(main).getArguments().getLong("vending_id"));
    }

    /** From the drawer, taps the machine at row and waits for its pending shifts. */
    private static RecyclerView openShifts(MainActivity main, int row, int count) throws Exception {
        openDrawerItem(main, R.id.action_cash_up);
        RecyclerView machines = main.findViewById(R.id.vendingView);
        waitUntil(() -> machines.getChildCount() == 3);
        tap(machines, row);
        // The shift list exists only once the shift fragment is shown, so it is null-checked
        // before its rows are counted.
        waitUntil(() -> main.findViewById(R.id.cashupRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.cashupRecyclerView)).getChildCount() == count);
        return main.findViewById(R.id.cashupRecyclerView);
    }

    /** Waits for the differences screen that counting starts, and covers counting with it as the device does. */
    private static CashUpCountingDiffActivity openDiff(ActivityController<CashUpCountingActivity> ctl) throws Exception {
        ShadowActivity counting = shadowOf(ctl.get());
        waitUntil(() -> counting.peekNextStartedActivity() != null);
        Intent intent = counting.getNextStartedActivity();
        assertEquals(CashUpCountingDiffActivity.class.getName(), intent.getComponent().getClassName());
        // Counting is paused, stopped and its state is saved, as when the device covers it with
        // another activity, so that closeDiff can restart it.
        ctl.pause().stop().saveInstanceState(new Bundle());
        // The differences screen is built from the same intent that counting sent.
        return Robolectric.buildActivity(CashUpCountingDiffActivity.class, intent).setup().get();
    }

    /** Presses a button of the differences screen and returns its result to counting. */
    private static void closeDiff(ActivityController<CashUpCountingActivity> ctl, CashUpCountingDiffActivity diff, int button) {
        diff.findViewById(button).performClick();
        assertTrue(diff.isFinishing());
        // Counting restarts, receives the result, then resumes, matching the device, which
        // delivers onActivityResult before onResume.
        ctl.restart();
        // The result is matched to its request by the intent that counting started the screen
        // with.
        shadowOf(ctl.get()).receiveResult(diff.getIntent(), shadowOf(diff).getResultCode(), shadowOf(diff).getResultIntent());
        ctl.resume();
        idle();
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        // The touch lands on the row's centre in the list's coordinates; getX and getY include any
        // translation.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 10 ms after the down is a tap, well inside the long-press timeout. Dispatching to
        // the list reaches whatever touch handling the list installs, which performClick on the
        // row would skip.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the click's posted work before the caller checks its effect.
        idle();
    }

    private static int color(View card) {
        // A CardView background is a colour list, and its default colour is the one shown.
        return ((CardView) card.findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor();
    }
}
