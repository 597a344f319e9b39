package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import work.paybox.paybox_android.api.Api;

public class StartTest extends ServerTest {

    @Test
    public void noTokenSignInReachesOtpAndTokenIsKept() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.signInButton);
        for (String[] wrong : new String[][] {{EMAIL, "wrong"}, {"", ""}}) {
            ((TextView) login.findViewById(R.id.emailEditText)).setText(wrong[0]);
            ((TextView) login.findViewById(R.id.passwordEditText)).setText(wrong[1]);
            button.performClick();
            waitUntil(button::isEnabled);
            assertEquals(View.VISIBLE, login.findViewById(R.id.loginError).getVisibility());
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        ((TextView) login.findViewById(R.id.emailEditText)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        button.performClick();
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> content(main) instanceof OTPFragment);
        String token = prefs().getString("token", "");
        assertEquals(Api.INSTANCE.getToken(), token);
        assertEquals(200, post("/account/profile", token));

        // A new process: the in-memory token is gone until App reads the stored one.
        Api.INSTANCE.setPref(RuntimeEnvironment.getApplication().getSharedPreferences("empty", Context.MODE_PRIVATE));
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> content(again) instanceof OTPFragment);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void drawerShowsScreensHeaderBadgeBackAndUp() throws Exception {
        MainActivity main = startMain();
        View header = header(main);
        View badge = ((NavigationView) main.findViewById(R.id.navView)).getMenu().findItem(R.id.action_notification).getActionView();
        waitUntil(() -> EMAIL.equals(text(header, R.id.name)) && badge.findViewById(R.id.vTag).getVisibility() == View.VISIBLE);
        assertEquals("Vending Owner", text(header, R.id.fullName));
        assertEquals("3", text(badge, R.id.vNumPen));

        Object[][] items = {
            {R.id.action_dashboard, Dashboard_Main.class, "Dashboard"},
            {R.id.action_cash_up, CashUpVendingFragment.class, "Cash Up"},
            {R.id.action_otp, OTPFragment.class, "OTP"},
            {R.id.action_report, SaleReportFragment.class, "Sale Report"},
            {R.id.action_notification, NotificationFragment.class, "Notifications"},
            {R.id.action_config, ConfigFragmennt.class, "Config"},
            {R.id.action_items, ItemsFragment.class, "Items"},
        };
        for (Object[] item : items) {
            openDrawerItem(main, (Integer) item[0]);
            assertEquals(item[1], content(main).getClass());
            assertEquals(item[2], main.getSupportActionBar().getTitle().toString());
        }
        Fragment shown = content(main);
        openDrawerItem(main, R.id.action_items);
        assertTrue(shown == content(main));

        // A category opened from Items goes on the back stack; the up arrow pops it.
        waitUntil(() -> grid(main).getChildCount() > 0);
        grid(main).getChildAt(0).performClick();
        waitUntil(() -> grid(main).getChildCount() > 0);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        settle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        waitUntil(() -> grid(main).getChildCount() > 0);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(content(main) instanceof ItemsFragment);

        for (int id : new int[] {R.id.name, R.id.fullName}) {
            openDrawerItem(main, R.id.action_otp);
            settle();
            header.findViewById(id).performClick();
            idle();
            assertTrue(content(main) instanceof ProfileFragment);
            assertEquals("Profile", main.getSupportActionBar().getTitle().toString());
        }

        // The badge follows the server's unread count each time the drawer opens, and hides at 0.
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        for (int id = 1; id <= 3; id++) Api.INSTANCE.setNotificationRead(id);
        drawer.openDrawer(Gravity.START, false);
        waitUntil(() -> badge.findViewById(R.id.vTag).getVisibility() == View.INVISIBLE);

        main.onBackPressed();
        for (int i = 0; i < 50; i++) { // frames: the closing slide runs in computeScroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        assertTrue(content(main) instanceof ProfileFragment);
    }

    @Test
    public void startCreatesChannelAndToastsSubscription() throws Exception {
        MainActivity main = startMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Paybox mobile", nm.getNotificationChannel("Paybox").getDescription());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsAccountAndBothSignOutsClearToken() throws Exception {
        MainActivity main = startMain();
        waitUntil(() -> EMAIL.equals(text(header(main), R.id.name)));
        header(main).findViewById(R.id.name).performClick();
        idle();
        View profile = content(main).getView();
        assertEquals("Vending Owner", text(profile, R.id.name));
        assertEquals(EMAIL, text(profile, R.id.email));
        assertEquals("Paybox Manager\nVersion 0.2.8", text(profile, R.id.version));
        assertEquals(R.drawable.ic_person_black_24dp,
                shadowOf(((ImageView) profile.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
        String token = Api.INSTANCE.getToken();
        profile.findViewById(R.id.signOut).performClick();
        waitUntil(main::isFinishing);
        assertSignedOut(main, token);

        MainActivity second = startMain();
        token = Api.INSTANCE.getToken();
        NavigationView nav = second.findViewById(R.id.navView);
        MenuBuilder menu = (MenuBuilder) nav.getMenu();
        menu.performItemAction(menu.getItem(menu.size() - 1), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to sign out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSignedOut(second, token);
    }

    /** With a profile picture, the header photo opens the profile too. */
    @Test
    public void headerPhotoWithPictureOpensProfile() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("account").addProperty("picture_url", "machine.png");
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.seed", file.getPath());
        try {
            startServer();
        } finally {
            System.clearProperty("stub.seed");
        }
        MainActivity main = startMain();
        waitUntil(() -> EMAIL.equals(text(header(main), R.id.name)));
        header(main).findViewById(R.id.photo).performClick();
        idle();
        assertTrue(content(main) instanceof ProfileFragment);
        ImageView photo = content(main).getView().findViewById(R.id.photo);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    private static void assertSignedOut(MainActivity main, String oldToken) throws Exception {
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("", Api.INSTANCE.getToken());
        assertEquals("", prefs().getString("token", "x"));
        assertEquals(401, post("/account/profile", oldToken));
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navView)).getHeaderView(0);
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.recyclerView);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("paybox", Context.MODE_PRIVATE);
    }

    /** A plain POST to the server with the given token; returns the HTTP status. */
    private static int post(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.baseUrl") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", token);
        return c.getResponseCode();
    }
}
