package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import work.paybox.paybox_android.adapter.DashboardSliderAdapter;
import work.paybox.paybox_android.adapter.SummaryPagerAdapter;
import work.paybox.paybox_android.model.DashboardOuterData_Java;

public class HostedDashboardTest extends ServerTest {

    /** Opens on today; the arrows move a day and rebind the rows; next hides on the last page. */
    @Test
    public void summaryPagerShowsServerDays() throws Exception {
        MainActivity main = startMain();
        DashboardFragment f = new DashboardFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commitNow();
        ViewPager pager = f.getView().findViewById(R.id.summaryPager);
        assertEquals(SummaryPagerAdapter.Companion.getDefaultPosition(), pager.getCurrentItem());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertDay(f, pager, today.toString());
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.nextView).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.prevView).getVisibility());

        f.getView().findViewById(R.id.prevView).performClick();
        idle();
        assertEquals(SummaryPagerAdapter.Companion.getDefaultPosition() - 1, pager.getCurrentItem());
        assertDay(f, pager, today.minusDays(1).toString());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.nextView).getVisibility());

        f.getView().findViewById(R.id.nextView).performClick();
        idle();
        assertDay(f, pager, today.toString());
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.nextView).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.prevView).getVisibility());
    }

    private static void assertDay(DashboardFragment f, ViewPager pager, String day) throws Exception {
        Fragment page = ((SummaryPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
        waitUntil(() -> page.getView() != null && day.equals(text(page.getView(), R.id.currentTextView)));
        JSONObject s = new JSONObject(call("/vending/summary/" + day, null));
        assertEquals(String.format("฿ %,d", s.getLong("total")), text(page.getView(), R.id.priceTextView));
        RecyclerView rows = f.getView().findViewById(R.id.summaryItems);
        assertSame(((SummaryFragment) page).getItemAdapter(), rows.getAdapter());
        JSONArray items = s.getJSONArray("items");
        assertTrue(items.length() > 1);
        assertEquals(items.length(), rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        JSONObject item = items.getJSONObject(0);
        assertEquals(item.getString("item_name"), text(first, R.id.summaryItemName));
        assertEquals(String.format("x %,d", item.getLong("quantity")), text(first, R.id.summaryItemQuantity));
        assertEquals(String.format("฿ %,d", item.getLong("total")), text(first, R.id.summaryItemTotal));
    }

    /**
     * Mock pages with their header; previous/next and the date search move pages; the menu opens
     * DashboardTimeGranularity, and coming back keeps the header on the current page.
     */
    @Test
    public void pagerDashboardMovesPagesAndOpensGranularity() throws Exception {
        signIn();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = ctl.get();
        DashboardFragment_Java f = new DashboardFragment_Java();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commitNow();
        View v = f.getView();
        ViewPager pager = v.findViewById(R.id.dashboardPager);
        DashboardSliderAdapter a = (DashboardSliderAdapter) pager.getAdapter();
        waitUntil(() -> a.getCount() == 3);
        assertPage(f, v, a, 0);
        assertEquals(View.GONE, v.findViewById(R.id.prevButton).getVisibility());

        v.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertPage(f, v, a, 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.prevButton).getVisibility());

        v.findViewById(R.id.searchBtn).performClick();
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DatePicker");
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("d MMMM yyyy").parse(a.getOuterData(2).getDate()));
        ((DatePickerDialog) picker.getDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertPage(f, v, a, 2);
        assertEquals(View.GONE, v.findViewById(R.id.nextButton).getVisibility());

        v.findViewById(R.id.prevButton).performClick();
        idle();
        for (int id : new int[] {R.id.last_12_weeks, R.id.last_7_days}) {
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(DashboardTimeGranularity.class.getName(), intent.getComponent().getClassName());
        }
        DashboardTimeGranularity g = Robolectric.buildActivity(DashboardTimeGranularity.class).setup().get();
        g.findViewById(R.id.group_by).performClick();
        AlertDialog groupBy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, groupBy.getListView().getAdapter().getCount());
        assertEquals("Category", groupBy.getListView().getAdapter().getItem(0).toString());
        assertEquals("Item", groupBy.getListView().getAdapter().getItem(1).toString());
        assertEquals("SKU", groupBy.getListView().getAdapter().getItem(2).toString());

        // Back from that screen the pages reload; the header stays on the current page.
        DashboardOuterData_Java old = a.getOuterData(0);
        ctl.pause().stop().restart().start().resume();
        waitUntil(() -> a.getOuterData(0) != old);
        assertEquals(1, pager.getCurrentItem());
        assertPage(f, v, a, 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.prevButton).getVisibility());
    }

    /** Leaving to another screen and back makes the view anew; its pages come back in its pager. */
    @Test
    public void pagerDashboardKeepsPagesWhenViewIsMadeAgain() throws Exception {
        MainActivity main = startMain();
        DashboardFragment_Java f = new DashboardFragment_Java();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commitNow();
        waitUntil(() -> ((DashboardSliderAdapter) ((ViewPager) f.getView().findViewById(R.id.dashboardPager)).getAdapter()).getCount() == 3);
        settle();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new Fragment()).addToBackStack(null).commit();
        idle();
        main.getSupportFragmentManager().popBackStackImmediate();
        View v = f.getView();
        ViewPager pager = v.findViewById(R.id.dashboardPager);
        DashboardSliderAdapter a = (DashboardSliderAdapter) pager.getAdapter();
        waitUntil(() -> a.getCount() == 3);
        assertEquals(2, pager.getChildCount());
        assertPage(f, v, a, 0);

        // The new adapter's first page of its own is page 2; page 0, made again later, shows page 0.
        for (int id : new int[] {R.id.nextButton, R.id.nextButton, R.id.prevButton, R.id.prevButton}) {
            v.findViewById(id).performClick();
            idle();
        }
        assertEquals(0, pager.getCurrentItem());
        assertPage(f, v, a, 0);
    }

    private static void assertPage(DashboardFragment_Java f, View v, DashboardSliderAdapter a, int position) throws Exception {
        DashboardOuterData_Java d = a.getOuterData(position);
        assertEquals(d.getDate() + " (THB " + d.getAmount() + ")", text(v, R.id.headerText));
        assertEquals(position < 2 ? View.VISIBLE : View.GONE, v.findViewById(R.id.nextButton).getVisibility());
        RecyclerView[] rows = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment x : f.getChildFragmentManager().getFragments()) {
                if (x instanceof DashboardViewFragment_Java && x.getView() != null
                        && x.getView().getParent() == v.findViewById(R.id.dashboardPager)
                        && d.getId().equals(((DashboardOuterData_Java) x.getArguments().getSerializable("dashboardData")).getId())) {
                    rows[0] = x.getView().findViewById(R.id.pagerRecycler);
                }
            }
            return rows[0] != null && rows[0].getAdapter().getItemCount() >= 5;
        });
        assertEquals("1", text(row(rows[0], 0), R.id.no));
        assertEquals(10, text(row(rows[0], 0), R.id.username_db).length());
    }
}
