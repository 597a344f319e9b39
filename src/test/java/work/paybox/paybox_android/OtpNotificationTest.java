package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class OtpNotificationTest extends ServerTest {

    @Test
    public void otpShowsServerCodeCountsDownReloadsAndShowsError() throws Exception {
        signIn();
        // Starts well inside a period, so that the server's passcode stays the one the screen asked for.
        while (JsonParser.parseString(call("/mobile/otp", "{}")).getAsJsonObject().get("remain_sec").getAsInt() < 12) Thread.sleep(500);
        MainActivity main = startMain();
        TextView passCode = main.findViewById(R.id.passCode);
        TextView countDown = main.findViewById(R.id.countDown);
        ImageView qr = main.findViewById(R.id.qrcode_image);
        waitUntil(() -> passCode.getText().toString().startsWith("Passcode: "));
        JsonObject otp = JsonParser.parseString(call("/mobile/otp", "{}")).getAsJsonObject();
        String first = otp.get("passcode").getAsString();
        assertEquals("Passcode: " + first, passCode.getText().toString());
        assertEquals(240, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        int shown = Integer.parseInt(countDown.getText().toString());
        assertTrue(Math.abs(shown - otp.get("remain_sec").getAsInt()) <= 2);
        tick(1);
        assertEquals(String.valueOf(shown - 1), countDown.getText().toString());

        // Once the server's period has changed, the end of the countdown shows its new passcode.
        long end = System.currentTimeMillis() + 32000;
        while (JsonParser.parseString(call("/mobile/otp", "{}")).getAsJsonObject().get("passcode").getAsString().equals(first)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
        String second = JsonParser.parseString(call("/mobile/otp", "{}")).getAsJsonObject().get("passcode").getAsString();
        tick(shown);
        waitUntil(() -> passCode.getText().toString().equals("Passcode: " + second));

        // A swipe asks again: the countdown restarts from the server's remaining time.
        tick(3);
        int before = Integer.parseInt(countDown.getText().toString());
        swipe(main.findViewById(R.id.otpSwipeLayout));
        waitUntil(() -> Integer.parseInt(countDown.getText().toString()) > before);
        assertEquals("Passcode: " + second, passCode.getText().toString());

        // Two swipes before either answer arrives still leave one countdown: it drops one a second.
        swipe(main.findViewById(R.id.otpSwipeLayout));
        swipe(main.findViewById(R.id.otpSwipeLayout));
        settle();
        int now = Integer.parseInt(countDown.getText().toString());
        tick(1);
        assertEquals(String.valueOf(now - 1), countDown.getText().toString());

        // A failed answer (the token no longer valid) shows the error icon.
        call("/auth/signout", "{}");
        swipe(main.findViewById(R.id.otpSwipeLayout));
        waitUntil(() -> passCode.getText().toString().startsWith("Error"));
        assertEquals(R.drawable.ic_error_outline_black_24dp, shadowOf(qr.getDrawable()).getCreatedFromResId());

        // It asks again when a five-second countdown ends, not at once.
        signIn();
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(passCode.getText().toString().startsWith("Error"));
        tick(5);
        waitUntil(() -> passCode.getText().toString().equals("Passcode: " + second));
    }

    @Test
    @Config(qualifiers = "h1000dp") // all six rows on screen
    public void notificationsListMarkReadDeleteAndRefresh() throws Exception {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.action_notification);
        RecyclerView list = main.findViewById(R.id.notification_list);
        JsonArray server = JsonParser.parseString(call("/mobile/notifications", null)).getAsJsonArray();
        waitUntil(() -> list.getChildCount() == 6);
        String[] colors = {"error", "#D33233", "alert", "#DF7D47", "warning", "#F7CE1C", "info", "#3B8FEB",
            "event", "#3B8FEB", "status", "#00B526"};
        for (int i = 0; i < 6; i++) {
            JsonObject n = server.get(i).getAsJsonObject();
            View row = list.getChildAt(i);
            assertEquals(n.get("title").getAsString(), text(row, R.id.textTitle));
            assertEquals(n.get("message").getAsString(), text(row, R.id.textDescription));
            assertEquals(n.get("created").getAsString(), text(row, R.id.textDate));
            if (i > 0) assertTrue(text(row, R.id.textDate).compareTo(text(list.getChildAt(i - 1), R.id.textDate)) < 0);
            String type = n.get("type").getAsString();
            for (int c = 0; c < colors.length; c += 2) {
                if (colors[c].equals(type)) assertEquals(Color.parseColor(colors[c + 1]), color(row, R.id.tagStatus));
            }
            assertEquals(n.get("is_readed").getAsBoolean() ? Color.WHITE : Color.parseColor("#F0F0F0"), color(row, R.id.layoutMain));
        }

        // A tap marks the first (unread) one read; the badge counts one less when the drawer opens.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(2, JsonParser.parseString(call("/mobile/notification/count", "{}")).getAsJsonObject().get("unread").getAsInt());
        assertEquals(Color.WHITE, color(list.getChildAt(0), R.id.layoutMain));
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        View badge = ((NavigationView) main.findViewById(R.id.navView)).getMenu().findItem(R.id.action_notification).getActionView();
        waitUntil(() -> "2".equals(text(badge, R.id.vNumPen)));

        // A long press asks "Delete message"; Delete removes it on the server and from the list.
        int id = server.get(1).getAsJsonObject().get("id").getAsInt();
        list.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete message", text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getChildCount() == 5);
        JsonArray left = JsonParser.parseString(call("/mobile/notifications", null)).getAsJsonArray();
        assertEquals(5, left.size());
        for (JsonElement n : left) assertTrue(n.getAsJsonObject().get("id").getAsInt() != id);

        // A swipe reloads what the server now holds.
        call("/mobile/notification/delete", "{\"id\":" + left.get(0).getAsJsonObject().get("id") + "}");
        swipe(main.findViewById(R.id.swipeContainer));
        // The request runs off the main thread: the spinner turns until its answer arrives.
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals(left.get(1).getAsJsonObject().get("title").getAsString(), text(list.getChildAt(0), R.id.textTitle));

        // Leaving before an answer arrives (the other screen replaces this one on the main
        // thread's next turn): the answer finds no list and is dropped.
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_items, 0);
        swipe(main.findViewById(R.id.swipeContainer));
        settle();
    }

    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int color(View parent, int id) {
        return ((ColorDrawable) parent.findViewById(id).getBackground()).getColor();
    }
}
