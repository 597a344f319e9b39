package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import work.paybox.paybox_android.adapter.ReportListAdapter;
import work.paybox.paybox_android.adapter.SaleReportListAdapter;

public class SaleReportTest extends ServerTest {
    static final String TODAY = LocalDate.now(ZoneOffset.UTC).toString();
    static final String YESTERDAY = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();

    @Test
    public void reportPicksMachineAndDatesAndReloads() throws Exception {
        View v = openReport(startMain());
        assertEquals("Central Station", text(v, R.id.vending_text));
        assertEquals(TODAY, text(v, R.id.start_date_text));
        assertEquals(TODAY, text(v, R.id.end_date_text));
        assertReport(v, 1, TODAY, TODAY);
        RecyclerView list = v.findViewById(R.id.sale_list);
        SaleReportListAdapter a = (SaleReportListAdapter) list.getAdapter();
        assertEquals(NumberFormat.getInstance().format(a.getDataAt(0).sellAmount), text(row(list, 0), R.id.price_text));

        pickMachine(v, 2);
        assertEquals("University Library", text(v, R.id.vending_text));
        assertReport(v, 2, TODAY, TODAY);

        // An end before the start drags the start along; the picker is bound to the year.
        DatePickerDialog d = openPicker(v, R.id.end_date_text);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(d.getDatePicker().getMinDate());
        assertEquals(1, c.get(Calendar.DAY_OF_YEAR));
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(d.getDatePicker().getMaxDate());
        assertEquals(year + "-12-31", String.format("%tF", c));
        LocalDate y = LocalDate.parse(YESTERDAY);
        d.updateDate(y.getYear(), y.getMonthValue() - 1, y.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(YESTERDAY, text(v, R.id.start_date_text));
        assertEquals(YESTERDAY, text(v, R.id.end_date_text));
        assertReport(v, 2, YESTERDAY, YESTERDAY);
    }

    /** A cancelled pick leaves the report's dates alone (the picker once moved them to December 31). */
    @Test
    public void cancelledPickKeepsDates() throws Exception {
        View v = openReport(startMain());
        openPicker(v, R.id.start_date_text).cancel();
        idle();
        pickMachine(v, 3);
        assertReport(v, 3, TODAY, TODAY);
    }

    /** A failed load no longer blocks later loads. */
    @Test
    public void failedLoadDoesNotBlockLaterLoads() throws Exception {
        View v = openReport(startMain());
        call("/auth/signout", "{}");
        pickMachine(v, 2);
        settle();
        assertEquals(View.GONE, v.findViewById(R.id.progressBar).getVisibility());
        signIn();
        pickMachine(v, 3);
        assertReport(v, 3, TODAY, TODAY);
    }

    /**
     * The loads run in the background: the screen goes on while the server is slow, a tap on the
     * machine before the list came opens nothing, and an answer after the screen was left is dropped.
     */
    @Test
    public void loadsDoNotBlockTheScreen() throws Exception {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.action_report);
        View v = content(main).getView();
        v.findViewById(R.id.vending_text).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        CountDownLatch release = holdServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", text(v, R.id.vending_text));
        release.countDown();
        settle();
        assertReport(v, 1, TODAY, TODAY);

        release = holdServer();
        pickMachine(v, 2);
        assertEquals(View.VISIBLE, v.findViewById(R.id.progressBar).getVisibility());
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_otp, 0);
        idle();
        release.countDown();
        settle();
    }

    /** A shift's lines and their total of sell amounts (not of prices). */
    @Test
    public void shiftOpensItsLines() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = openReport(main).findViewById(R.id.sale_list);
        row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SaleReportLv2Activity.class.getName(), intent.getComponent().getClassName());
        SaleReportLv2Activity lv2 = Robolectric.buildActivity(SaleReportLv2Activity.class, intent).setup().get();

        String shift = ((SaleReportListAdapter) list.getAdapter()).getDataAt(0).shiftUuid;
        assertEquals(shift, ((Toolbar) lv2.findViewById(R.id.toolbar)).getTitle().toString());
        int n = 0;
        double sell = 0, price = 0;
        String first = null;
        JSONArray lines = lines(1, TODAY, TODAY);
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            if (l.getString("status").equals("cancel") || !l.getString("shift_uuid").equals(shift)) continue;
            if (n++ == 0) first = l.getString("sku_name");
            sell += l.getDouble("sell_amount");
            price += l.getDouble("price");
        }
        assertTrue("a line of two units", sell != price);
        RecyclerView lines2 = lv2.findViewById(R.id.sale_list);
        assertEquals(n, lines2.getAdapter().getItemCount());
        assertEquals(first, text(row(lines2, 0), R.id.product_text));
        assertEquals(NumberFormat.getInstance().format(sell), text(lv2.findViewById(android.R.id.content), R.id.total_sale_text));
    }

    /** Download asks, saves the CSV in Downloads and offers to open it; the machine popup still opens. */
    @Test
    public void csvExportSavesAndOffersToOpen() throws Exception {
        MainActivity main = startMain();
        View v = openReport(main);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.download, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != ask);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();

        String url = new JSONObject(call("/mobile/report/sale/detail/csv",
                "{\"vending_id\":1,\"start_date\":\"" + TODAY + "\",\"end_date\":\"" + TODAY + "\"}")).getString("download_url");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                url.substring(url.lastIndexOf('/') + 1));
        String csv = new String(download(url), StandardCharsets.UTF_8);
        assertTrue(csv.split("\r\n").length > 2);
        assertEquals(csv, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/csv", open.getType());
        assertEquals(file.getAbsolutePath(), open.getData().getPath());

        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        v.findViewById(R.id.vending_text).performClick();
        assertNotSame(before, ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(3, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    @Test
    public void salePerDayListsRows() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("startDate", YESTERDAY).putExtra("endDate", TODAY);
        CountDownLatch release = holdServer();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        RecyclerView list = report.findViewById(R.id.transactionTable);
        // onCreate returns before the server answers.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, report.findViewById(R.id.progressBar).getVisibility());
        release.countDown();
        waitUntil(() -> list.getAdapter() != null);
        JSONArray data = new JSONObject(call("/mobile/dashboard/sale/day",
                "{\"start_date\":\"" + YESTERDAY + "\",\"end_date\":\"" + TODAY + "\"}")).getJSONArray("Data");
        assertTrue(data.length() > 3);
        assertEquals(data.length(), list.getAdapter().getItemCount());
        assertEquals(YESTERDAY, ((ReportListAdapter) list.getAdapter()).getDataAt(0).date.substring(0, 10));
        View first = row(list, 0);
        String shift = data.getJSONObject(0).getString("shift_uuid");
        assertEquals(shift.substring(shift.length() - 12), text(first, R.id.shift));
        assertEquals(NumberFormat.getInstance().format(data.getJSONObject(0).getDouble("payment")), text(first, R.id.payment));
    }

    private static View openReport(MainActivity main) throws Exception {
        openDrawerItem(main, R.id.action_report);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        return content(main).getView();
    }

    private static void pickMachine(View v, int id) {
        v.findViewById(R.id.vending_text).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        popup.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static DatePickerDialog openPicker(View v, int dateView) {
        v.findViewById(dateView).performClick();
        idle();
        DialogFragment f = (DialogFragment) ((MainActivity) v.getContext()).getSupportFragmentManager().findFragmentByTag("DatePicker");
        return (DatePickerDialog) f.getDialog();
    }

    /** Checks the shown shifts, their totals and the grand total against the server's lines. */
    private static void assertReport(View v, int vending, String start, String end) throws Exception {
        settle();
        JSONArray lines = lines(vending, start, end);
        Map<String, Double> shifts = new LinkedHashMap<>();
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            if (l.getString("status").equals("cancel")) continue;
            shifts.merge(l.getString("shift_uuid"), l.getDouble("sell_amount"), Double::sum);
            total += l.getDouble("sell_amount");
        }
        assertTrue(total > 0);
        SaleReportListAdapter a = (SaleReportListAdapter) ((RecyclerView) v.findViewById(R.id.sale_list)).getAdapter();
        assertEquals(shifts.size(), a.getItemCount());
        int i = 0;
        for (Map.Entry<String, Double> s : shifts.entrySet()) {
            assertEquals(s.getKey(), a.getDataAt(i).shiftUuid);
            assertEquals(vending, a.getDataAt(i).vendingId);
            assertEquals(s.getValue(), a.getDataAt(i++).sellAmount, 0.001);
        }
        assertEquals(NumberFormat.getInstance().format(total), text(v, R.id.total_sale_text));
    }

    private static JSONArray lines(int vending, String start, String end) throws Exception {
        return new JSONArray(call("/mobile/report/sale/detail",
                "{\"vending_id\":" + vending + ",\"start_date\":\"" + start + "\",\"end_date\":\"" + end + "\"}"));
    }
}
