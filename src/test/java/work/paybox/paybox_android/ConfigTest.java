/*
 * Drives the config screen of MainActivity under Robolectric with native graphics, so bitmap
 * pixels hold real colours, and checks it against what the server returns through
 * call("/mobile/client/config/get"). Each test starts the activity and opens the fragment through
 * the drawer with openConfig, which waits until configJSonData is non-null. Each test then edits
 * views, clicks buttons and hands activity results back by hand through the activity's shadow.
 * Saving goes through save, which waits for the "Update success!" dialog and dismisses it before
 * the stored config is read back. Logo checks read pixel (5,5) of the bitmap in photoView and
 * compare it with solid bitmaps made by png.
 */
package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import work.paybox.paybox_android.api.Api;

/** The config screen (drawer "Config"): load, save, logo, tooltips and the cash forms. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTest extends ServerTest {

    @Test
    public void loadFillsFieldsAndShowsLogo() throws Exception {
        MainActivity main = startMain();
        ConfigFragmennt config = openConfig(main);
        assertEquals("Config", main.getSupportActionBar().getTitle().toString());
        // The expected values are the config the server holds when each test starts; the test
        // relies on them being these exact numbers.
        assertEquals("0105561234567", text(main, R.id.tax_id));
        assertEquals("500", text(main, R.id.max_change_cash));
        assertEquals("100", text(main, R.id.max_change_coin));
        assertEquals("20", text(main, R.id.min_change));
        // assertSame: with no logo stored, the view holds the very defBitmapPhoto object.
        assertSame(config.defBitmapPhoto, shown(main));

        storeLogo(png(Color.BLUE));
        reopenConfig(main);
        // The logo can appear after configJSonData is set, so the test waits on the pixel instead
        // of asserting at once.
        waitUntil(() -> shown(main).getPixel(5, 5) == Color.BLUE);
        // Width 40 is png's own width, so a loaded logo is shown at its stored size, unlike a
        // picked picture.
        assertEquals(40, shown(main).getWidth());
    }

    @Test
    public void saveSendsEditedValuesAndReloadShowsThem() throws Exception {
        MainActivity main = startMain();
        openConfig(main);
        ((EditText) main.findViewById(R.id.tax_id)).setText("1234567890123");
        ((EditText) main.findViewById(R.id.max_change_cash)).setText("800");
        ((EditText) main.findViewById(R.id.min_change)).setText("5");
        save(main);

        // Reading back from the server checks what the save sent; max_change_coin was not edited
        // and must still be 100.
        JSONObject stored = new JSONObject(call("/mobile/client/config/get", ""));
        assertEquals("1234567890123", stored.getString("tax_id"));
        assertEquals(800, stored.getJSONObject("cash").getInt("max_change_cash"));
        assertEquals(100, stored.getJSONObject("cash").getInt("max_change_coin"));
        assertEquals(5, stored.getJSONObject("cash").getInt("min_change"));

        // reopenConfig passes through the items screen, so these fields come from a fresh load and
        // not from the edited EditTexts.
        reopenConfig(main);
        assertEquals("1234567890123", text(main, R.id.tax_id));
        assertEquals("800", text(main, R.id.max_change_cash));
        assertEquals("5", text(main, R.id.min_change));
    }

    /** Saving without a new logo keeps the stored one (it once sent logo and logo_filtered as ""). */
    @Test
    public void saveWithoutNewLogoKeepsStoredLogo() throws Exception {
        signIn();
        // The logo is stored before the activity starts, so the config the screen loads already
        // names it.
        String logo = storeLogo(png(Color.BLUE));
        MainActivity main = startMain();
        openConfig(main);
        ((EditText) main.findViewById(R.id.tax_id)).setText("1234567890123");
        save(main);
        JSONObject stored = new JSONObject(call("/mobile/client/config/get", ""));
        assertEquals("1234567890123", stored.getString("tax_id"));
        // Both names must come back as storeLogo wrote them: the URL for logo and the URL plus
        // -gray for logo_filtered.
        assertEquals(logo, stored.getString("logo"));
        assertEquals(logo + "-gray", stored.getString("logo_filtered"));
    }

    @Test
    public void pickedLogoSwitchesToGrayAndUploadsBoth() throws Exception {
        // Both permissions are granted up front so that picking a source in the logo dialog leads
        // to a started intent that chooseSource can collect.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        ConfigFragmennt config = openConfig(main);

        // Gallery: the picked picture (a blank 100x100 from Robolectric's MediaStore) is shown,
        // resized to 120.
        Intent gallery = chooseSource(main, 1);
        // No gallery app runs, so the result is handed to the activity by hand with a content URI
        // into Robolectric's MediaStore.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNotEquals(config.defBitmapPhoto, shown(main));
        assertEquals(120, shown(main).getWidth());

        // Camera: the thumbnail in "data" replaces it.
        Intent camera = chooseSource(main, 0);
        // The camera result carries a Bitmap in the data extra, here a solid red 40x20 from png.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", png(Color.RED)));
        assertEquals(Color.RED, shown(main).getPixel(5, 5));

        ImageView switchBtn = main.findViewById(R.id.switchBtn);
        // Each click toggles between the picked picture and its gray version. Red (255,0,0) fails
        // assertGray, so the second click must bring the red back.
        switchBtn.performClick();
        assertGray(shown(main).getPixel(5, 5));
        switchBtn.performClick();
        assertEquals(Color.RED, shown(main).getPixel(5, 5));
        // Saved while the gray one is shown, each still goes under its own name.
        switchBtn.performClick();
        assertGray(shown(main).getPixel(5, 5));

        save(main);
        JSONObject stored = new JSONObject(call("/mobile/client/config/get", ""));
        // download fetches each stored URL. The plain logo decodes red even though the gray one
        // was on screen when Save was clicked.
        assertEquals(Color.RED, BitmapFactory.decodeStream(new ByteArrayInputStream(download(stored.getString("logo")))).getPixel(5, 5));
        assertGray(BitmapFactory.decodeStream(new ByteArrayInputStream(download(stored.getString("logo_filtered")))).getPixel(5, 5));
    }

    /** A failed logo upload sends no update, so the stored logo stays. */
    @Test
    public void failedLogoUploadKeepsStoredLogo() throws Exception {
        // Only CAMERA is granted, which is enough for the camera source used here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn();
        String logo = storeLogo(png(Color.BLUE));
        MainActivity main = startMain();
        openConfig(main);
        waitUntil(() -> shown(main).getPixel(5, 5) == Color.BLUE); // the stored logo has arrived
        // A red camera picture gives Save a new logo to upload before any config update.
        shadowOf(main).receiveResult(chooseSource(main, 0), Activity.RESULT_OK, new Intent().putExtra("data", png(Color.RED)));
        call("/auth/signout", "{}"); // the uploads carry this token and are refused
        // Clicked directly rather than through save, since no success dialog is expected.
        main.findViewById(R.id.submitBtn).performClick();
        // Signs in again only so the check below can read the config.
        signIn();
        settle();
        // The stored URL is still the blue one, so no config update went through after the refused
        // uploads.
        assertEquals(logo, new JSONObject(call("/mobile/client/config/get", "")).getString("logo"));
    }

    /** With no config loaded (its request failed), the cash cards and Save do nothing. */
    @Test
    public void cardsAndSaveWaitForTheConfig() throws Exception {
        MainActivity main = startMain();
        // Signing out before the screen opens makes its config request fail.
        call("/auth/signout", "{}");
        openDrawerItem(main, R.id.action_config);
        settle();
        // settle has let the failed request finish, and configJSonData is still null.
        assertNull(((ConfigFragmennt) content(main)).configJSonData);
        main.findViewById(R.id.changeBtn).performClick();
        main.findViewById(R.id.refillBtn).performClick();
        main.findViewById(R.id.submitBtn).performClick();
        settle();
        // Neither card started a CashFormActivity, and no click started any activity for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Leaving the screen before the save's answer arrives: the answer finds no screen and is dropped. */
    @Test
    public void leavingBeforeSaveAnswerIsHarmless() throws Exception {
        MainActivity main = startMain();
        openConfig(main);
        // The other screen replaces this one on the main thread's next turn, before any answer.
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_items, 0);
        // The click lands while the config screen is still attached, because the replacement only
        // happens on the looper's next turn.
        main.findViewById(R.id.submitBtn).performClick();
        settle();
        // After settle the items screen is the one shown, and the late answer threw nothing.
        assertTrue(content(main) instanceof ItemsFragment);
    }

    @Test
    public void infoButtonsShowTooltips() throws Exception {
        MainActivity main = startMain();
        openConfig(main);
        main.findViewById(R.id.changeAcceptedInfoBtn).performClick();
        // The first tooltip is checked only by how its Thai text starts, the second in full.
        assertTrue(tooltip().startsWith("ท่านต้องการปิดรับธนบัตรใดบ้าง"));
        main.findViewById(R.id.changeRefillInfoBtn).performClick();
        assertEquals("กำหนดมูลค่าเงินแต่ละถุงที่เตรียมไว้ทอน", tooltip());
    }

    @Test
    public void cashCardsEditCountsThatSaveSends() throws Exception {
        MainActivity main = startMain();
        openConfig(main);

        // The form opens holding the counts from the loaded config's cash_accepted_value.
        CashFormActivity accepted = openCashForm(main, R.id.changeBtn, "Accept cash");
        assertEquals("10", text(accepted, R.id.txtฺB500));
        assertEquals("40", text(accepted, R.id.txtฺB100));
        assertEquals("60", text(accepted, R.id.txtฺB20));
        assertEquals("100", text(accepted, R.id.txtฺC1));
        assertEquals("", text(accepted, R.id.txtฺB1000));
        ((EditText) accepted.findViewById(R.id.txtฺB1000)).setText("3");
        ((EditText) accepted.findViewById(R.id.txtฺB500)).setText("");
        confirm(main, accepted);

        CashFormActivity refill = openCashForm(main, R.id.refillBtn, "Refill cash");
        assertEquals("5", text(refill, R.id.txtฺB100));
        assertEquals("50", text(refill, R.id.txtฺC10));
        ((EditText) refill.findViewById(R.id.txtC050)).setText("12");
        confirm(main, refill);

        // The form opens again with the edited counts.
        CashFormActivity again = openCashForm(main, R.id.changeBtn, "Accept cash");
        assertEquals("3", text(again, R.id.txtฺB1000));
        assertEquals("", text(again, R.id.txtฺB500));

        save(main);
        JSONObject stored = new JSONObject(call("/mobile/client/config/get", ""));
        JSONObject acc = stored.getJSONObject("cash_accepted_value");
        assertEquals(3, acc.getInt("b1000"));
        assertEquals(0, acc.getInt("b500"));
        assertEquals(40, acc.getInt("b100"));
        // All 11 denominations are sent, including those never edited.
        assertEquals(11, acc.length());
        JSONObject ref = stored.getJSONObject("change_refill_value");
        assertEquals(12, ref.getInt("c050"));
        assertEquals(5, ref.getInt("b100"));
    }


    // ---- helpers

    private static ConfigFragmennt openConfig(MainActivity main) throws Exception {
        // Callers rely on configJSonData being set, because the fields and cards are filled only
        // after that request answers.
        openDrawerItem(main, R.id.action_config);
        ConfigFragmennt config = (ConfigFragmennt) content(main);
        waitUntil(() -> config.configJSonData != null);
        return config;
    }

    /** Goes to another screen and back, so the config is loaded again. */
    private static void reopenConfig(MainActivity main) throws Exception {
        openDrawerItem(main, R.id.action_items);
        openConfig(main);
    }

    private static Bitmap shown(MainActivity main) {
        // Assumes photoView holds a BitmapDrawable; any other drawable, or none, makes this throw.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.photoView)).getDrawable()).getBitmap();
    }

    private static void assertGray(int pixel) {
        // A gray pixel has equal channels. Red 255 is excluded because white would pass too. For
        // example, red (255,0,0) already fails the first check.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertNotEquals(Color.red(pixel), 255);
    }

    /** Clicks Save and waits for the update dialog. */
    private static void save(MainActivity main) throws Exception {
        // The dialog from before the click is kept, so the wait only accepts a dialog that this
        // click opened.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Update success!", title.getText().toString());
        // Pressing OK and idling lets the dialog's click handling run before the caller reads the
        // server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the logo and picks Camera (0) or Gallery (1); returns the intent started for its result. */
    private static Intent chooseSource(MainActivity main, int position) {
        main.findViewById(R.id.photoView).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Camera is expected to use request code 2 and Gallery code 1.
        assertEquals(position == 0 ? 2 : 1, started.requestCode);
        return started.intent;
    }

    private static String tooltip() {
        // Moves the main looper 300 ms of fake time so the popup appears, then reads the
        // application's latest popup window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView()).getText().toString();
    }

    private static CashFormActivity openCashForm(MainActivity main, int card, String title) {
        main.findViewById(card).performClick();
        // peek leaves the intent queued, so confirm can later take it and reply to that same
        // request.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CashFormActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric builds and starts the form from that intent, since nothing is launched for
        // real.
        CashFormActivity form = Robolectric.buildActivity(CashFormActivity.class, intent).setup().get();
        assertEquals(title, form.getSupportActionBar().getTitle().toString());
        return form;
    }

    private static void confirm(MainActivity main, CashFormActivity form) {
        // Takes off the queue the request that openCashForm only peeked at.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        form.findViewById(R.id.confirm_counting__form).performClick();
        assertTrue(form.isFinishing());
        // The form's own result code and intent are handed to main as the answer, as if the form
        // had returned normally.
        shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    private static Bitmap png(int color) {
        // A 40x20 ARGB_8888 bitmap filled with one colour, so any pixel such as (5,5) holds that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] pngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the colours survive the upload
        // unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Uploads a picture and a gray twin and stores them as the config's logo; returns the logo URL. */
    private static String storeLogo(Bitmap bitmap) throws Exception {
        // get() waits for the upload's result, the picture URL.
        String url = Api.INSTANCE.uploadPicture(pngBytes(bitmap), "logo").get();
        // The current config is read first and only logo and logo_filtered are replaced, so every
        // other field is sent back as it was.
        JSONObject config = new JSONObject(call("/mobile/client/config/get", ""));
        config.put("logo", url).put("logo_filtered", url + "-gray");
        call("/mobile/client/config/update", config.toString());
        return url;
    }
}
