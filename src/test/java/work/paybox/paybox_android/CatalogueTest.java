/*
 * Exercises the three-level catalogue of categories, their items and the items' SKUs through
 * MainActivity's grids and the form and move activities they start, checking each change both on
 * screen and on the test server through the app's Api singleton. The shared state is main, the
 * activity under test, and started, the intent of the last screen launched for a result. form and
 * moveTo store started and formReturns replays its result, so a screen must be opened before it
 * can return. The navigation helpers build on one another, from the Items screen to Drinks to
 * Cola. Tiles are found by their shown name, so names must be unique within a grid.
 */
package work.paybox.paybox_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.github.kittinunf.fuel.gson.GsonDeserializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.DownloadImageTask;
import work.paybox.paybox_android.model.Category;
import work.paybox.paybox_android.model.CategoryCreateRequest;
import work.paybox.paybox_android.model.CategoryUpdateRequest;
import work.paybox.paybox_android.model.Item;
import work.paybox.paybox_android.model.ItemUpdateRequest;
import work.paybox.paybox_android.model.Sku;
import work.paybox.paybox_android.model.SkuUpdateRequest;

/** The catalogue from the drawer's Items entry: categories, a category's items, an item's SKUs. */
public class CatalogueTest extends ServerTest {
    /**
     * Image bytes that the gallery pick returns; uploads made from the gallery must match them
     * byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFkl"
        + "EQVR42mMwmXGbJMQwqmFUw/DVAAA5+acQywZKnQAAAABJRU5ErkJggg==");
    /**
     * The activity under test; it stays null until openItems starts it, and the navigation helpers
     * check it to decide whether to start from the top.
     */
    private MainActivity main;
    /**
     * Intent of the last activity launched for a result; form and moveTo set it, and formReturns
     * hands it back so that MainActivity matches the result to its request.
     */
    private Intent started;

    @Test
    public void itemsScreenListsRefreshesTogglesRemovesAndReorders() throws Exception {
        openItems();
        assertEquals("Items", main.getSupportActionBar().getTitle().toString());
        // The overlay marks inactive entries: Drinks is active in the seed, Instant Food inactive.
        assertEquals(View.INVISIBLE, tile("Drinks").findViewById(R.id.photo_overlay).getVisibility());
        assertEquals(View.VISIBLE, tile("Instant Food").findViewById(R.id.photo_overlay).getVisibility());
        // Drinks and Snacks load the server's pictures, Instant Food the placeholder.
        waitUntil(() -> names().stream().allMatch(n -> ((ImageView) tile(n).findViewById(R.id.photo)).getDrawable() != null));

        // Created through Api behind the screen's back, so the grid only learns of it by
        // reloading.
        Api.INSTANCE.createCategory(new CategoryCreateRequest("Fruit", "", 5));
        SwipeRefreshLayout swipe = main.findViewById(R.id.itemSwipeLayout);
        // Turning the spinner on by hand lets the later check show that the reload itself turns it
        // off.
        swipe.setRefreshing(true);
        swipe(swipe);
        waitNames("Drinks", "Snacks", "Instant Food", "Fruit");
        assertFalse(swipe.isRefreshing());

        choose("Drinks", "Inactive");
        waitUntil(() -> tile("Drinks").findViewById(R.id.photo_overlay).getVisibility() == View.VISIBLE);
        // Inactive stores status 1 on the server; Active, below, stores 0.
        assertEquals(1, Api.INSTANCE.getCategory(1).get().getStatus());
        choose("Instant Food", "Active");
        waitUntil(() -> tile("Instant Food").findViewById(R.id.photo_overlay).getVisibility() == View.INVISIBLE);
        assertEquals(0, Api.INSTANCE.getCategory(3).get().getStatus());

        choose("Snacks", "Remove");
        // Removal asks first and quotes the name; nothing is removed until the positive button is
        // pressed.
        confirm("Remove \"Snacks\" ?");
        waitNames("Drinks", "Instant Food", "Fruit");
        // After removal, the grid and the server list the same names in the same order.
        assertEquals(names(), serverCategories());

        // Dragging the first tile onto the second swaps them, and the new order is saved on the
        // server.
        drag(0, 1);
        waitUntil(() -> serverCategories().equals(Arrays.asList("Instant Food", "Drinks", "Fruit")));
        assertEquals(serverCategories(), names());
    }

    @Test
    public void loadsEndingAfterACategoryOpensLeaveTheItemsScreenAlone() throws Exception {
        openItems();
        // The status request ends once the category's screen has replaced the grid.
        tile("Drinks").findViewById(R.id.moreBtn).performClick();
        idle();
        // Item 1 of the more menu sends the status request whose answer arrives late.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Snacks is opened at once, before that answer lands.
        tile("Snacks").performClick();
        // Running the pending transaction puts the category screen in place before the status
        // reply can reach the grid.
        main.getSupportFragmentManager().executePendingTransactions();
        // Category 2's items show, so the late answer did not redraw the categories over them.
        waitNames(serverItems(2).toArray(new String[0]));
        main.onBackPressed();
        waitNames("Drinks", "Snacks", "Instant Food");
        // Back on the categories, the reload shows that the toggle did reach the server.
        waitUntil(() -> tile("Drinks").findViewById(R.id.photo_overlay).getVisibility() == View.VISIBLE);
        // So does the list's load after a pull-down.
        swipe(main.findViewById(R.id.itemSwipeLayout));
        tile("Snacks").performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        waitNames(serverItems(2).toArray(new String[0]));
        // Remaining work runs before the test ends, after the pulled-down load has fallen behind
        // the category screen.
        settle();
    }

    @Test
    public void picturesLoadFromTheAddressesTheServerGives() throws Exception {
        // Each grid loads an https picture from that address, not over plain http.
        String https = "https://127.0.0.1:9/files/cola.png";
        // The assertions read the address given to the image loader, not a picture, so nothing
        // needs to answer at that address.
        signIn();
        // All three levels point at the same address before any screen opens, so each grid reads
        // it on its first load.
        Api.INSTANCE.updateCategory(new CategoryUpdateRequest(1, "Drinks", https, 0));
        Api.INSTANCE.updateItem(new ItemUpdateRequest(11, "Cola", https, 0));
        Api.INSTANCE.updateSku(new SkuUpdateRequest(111, "Cola Can 325ml", https, 15, "8850000000111", 0));
        openItems();
        assertEquals(https, loaded("Drinks"));
        openCategory("Drinks");
        assertEquals(https, loaded("Cola"));
        // openCategory and openItem go no further back than needed, since main is already set.
        openItem("Cola");
        assertEquals(https, loaded("Cola Can 325ml"));
    }

    @Test
    public void uploadTaskPostsAndGsonDeserializerBuildsTheModel() throws Exception {
        signIn();
        // The task posts its field and returns the answer, here the upload's address.
        String answer = new DownloadImageTask(null).execute(Api.INSTANCE.getBaseMobileURL() + "/upload?type=logo").get();
        // Downloading the address the server returned gives back exactly what was posted.
        byte[] posted = download(new JSONObject(answer).getString("download_url"));
        // The body is the form field name=qrcode.png, so the task posts that field.
        assertEquals("name=qrcode.png", new String(posted, StandardCharsets.UTF_8));
        // The deserializer builds the model type it is given.
        CategoryCreateRequest read = new GsonDeserializer<CategoryCreateRequest>(CategoryCreateRequest.class)
            .deserialize(new StringReader("{\"name\":\"Fruit\",\"pictureUrl\":\"\",\"arrange\":5}"));
        // The fields named in the JSON end up in the matching constructor arguments.
        assertEquals(new CategoryCreateRequest("Fruit", "", 5), read);
    }

    @Test
    public void categoryFormAddsWithGalleryPictureAndEditsPrefilled() throws Exception {
        openItems();
        main.findViewById(R.id.addCategory).performClick();
        // form builds the activity that MainActivity asked for and checks that it is the Add
        // Category form.
        CategoryFormActivity form = form(CategoryFormActivity.class, "Add Category");
        type(form, R.id.name, "Fruit");
        type(form, R.id.arrange, "5");
        // The picture comes from the gallery path, and its bytes are uploaded with the category.
        pickFromGallery(form);
        submit(form);
        // The seed has three categories, so the new one is at index 3.
        Category added = Api.INSTANCE.items().get().getCategories().get(3);
        assertEquals("Fruit", added.getName());
        assertEquals(5, added.getArrange());
        // The stored picture is the gallery file, unchanged.
        assertArrayEquals(PNG, download(added.getPictureUrl()));
        // The form's finish must make the grid reload before the new tile can appear.
        formReturns();
        waitNames("Drinks", "Snacks", "Instant Food", "Fruit");

        choose("Snacks", "Edit");
        // Edit opens the same form, titled Edit Category and prefilled from Snacks.
        form = form(CategoryFormActivity.class, "Edit Category");
        assertEquals("Snacks", text(form, R.id.name));
        // Snacks is seeded with arrange 1.
        assertEquals("1", text(form, R.id.arrange));
        type(form, R.id.name, "Sweets");
        submit(form);
        Category edited = Api.INSTANCE.getCategory(2).get();
        assertEquals("Sweets", edited.getName());
        assertEquals(1, edited.getArrange());
        // Only the name was changed, so arrange and the seeded picture address are kept.
        assertTrue(edited.getPictureUrl().endsWith("/files/snacks.png"));
        formReturns();
        waitNames("Drinks", "Sweets", "Instant Food", "Fruit");
    }

    @Test
    public void categoryScreenListsTogglesRemovesAndReorders() throws Exception {
        openCategory("Drinks");
        // The category screen titles itself Category : name.
        assertEquals("Category : Drinks", main.getSupportActionBar().getTitle().toString());
        // Iced Coffee is inactive in the seed.
        assertEquals(View.VISIBLE, tile("Iced Coffee").findViewById(R.id.photo_overlay).getVisibility());

        choose("Cola", "Inactive");
        waitUntil(() -> tile("Cola").findViewById(R.id.photo_overlay).getVisibility() == View.VISIBLE);
        // Cola is item 11; Inactive stores status 1.
        assertEquals(1, Api.INSTANCE.getItem(11).get().getStatus());

        choose("Water", "Remove");
        confirm("Remove \"Water\" ?");
        waitNames("Cola", "Iced Coffee");
        assertEquals(names(), serverItems(1));

        // drag(0, 1) swaps Cola and Iced Coffee on the server.
        drag(0, 1);
        waitUntil(() -> serverItems(1).equals(Arrays.asList("Iced Coffee", "Cola")));
        assertEquals(serverItems(1), names());
    }

    @Test
    public void itemFormAddsWithCameraPictureAndEditsPrefilled() throws Exception {
        openCategory("Drinks");
        main.findViewById(R.id.addItem).performClick();
        ItemFormActivity form = form(ItemFormActivity.class, "Add Item");
        type(form, R.id.name, "Juice");
        type(form, R.id.arrange, "3");
        // takePhoto gives the PNG bytes of the bitmap that the camera returned, and the upload
        // must equal them.
        byte[] photo = takePhoto(form);
        submit(form);
        // Drinks is seeded with three items, so Juice lands at index 3.
        Item added = Api.INSTANCE.getCategory(1).get().getItems().get(3);
        assertEquals("Juice", added.getName());
        assertArrayEquals(photo, download(added.getPictureUrl()));
        formReturns();
        waitNames("Cola", "Water", "Iced Coffee", "Juice");

        choose("Iced Coffee", "Edit");
        form = form(ItemFormActivity.class, "Edit Item");
        // Iced Coffee is prefilled with arrange 2.
        assertEquals(Arrays.asList("Iced Coffee", "2"), Arrays.asList(text(form, R.id.name), text(form, R.id.arrange)));
        type(form, R.id.name, "Iced Latte");
        submit(form);
        // Iced Coffee is item 13 on the server.
        assertEquals("Iced Latte", Api.INSTANCE.getItem(13).get().getName());
        formReturns();
        waitNames("Cola", "Water", "Iced Latte", "Juice");
    }

    @Test
    public void moveItemToAnotherCategory() throws Exception {
        openCategory("Drinks");
        choose("Water", "Move");
        // The move screen lists categories; the confirmation names the item, its source and its
        // target.
        moveTo("Snacks", "Are you sure you want to move Water from Drinks to Snacks");
        waitNames("Cola", "Iced Coffee");
        // Water is appended after the items Snacks already had.
        assertEquals(Arrays.asList("Potato Chips", "Cookies", "Water"), serverItems(2));
    }

    @Test
    public void itemScreenListsTogglesRemovesAndReorders() throws Exception {
        openItem("Cola");
        // The item screen titles itself Item : name and lists that item's SKUs.
        assertEquals("Item : Cola", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, tile("Cola Zero Can 325ml").findViewById(R.id.photo_overlay).getVisibility());

        choose("Cola Zero Can 325ml", "Active");
        waitUntil(() -> tile("Cola Zero Can 325ml").findViewById(R.id.photo_overlay).getVisibility() == View.INVISIBLE);
        // SKU 113 belongs to item 11; Active stores status 0.
        assertEquals(0, sku(11, 113).getStatus());

        choose("Cola Bottle 500ml", "Remove");
        confirm("Remove \"Cola Bottle 500ml\" ?");
        waitNames("Cola Can 325ml", "Cola Zero Can 325ml");
        assertEquals(names(), serverSkus(11));

        // drag(1, 0) moves the second SKU before the first.
        drag(1, 0);
        waitUntil(() -> serverSkus(11).equals(Arrays.asList("Cola Zero Can 325ml", "Cola Can 325ml")));
        assertEquals(serverSkus(11), names());
    }

    @Test
    public void skuFormAddsWithPriceCodeAndPictureAndEditsPrefilled() throws Exception {
        openItem("Cola");
        main.findViewById(R.id.addSku).performClick();
        SkuFormActivity form = form(SkuFormActivity.class, "Add SKU");
        type(form, R.id.name, "Cola Can 250ml");
        // A missing price is refused before any save: the form shows an error and stays open.
        submitWithoutPrice(form);
        type(form, R.id.price, "12");
        type(form, R.id.code, "8850000000114");
        type(form, R.id.arrange, "3");
        pickFromGallery(form);
        submit(form);
        // Cola is seeded with three SKUs, so the new one is at index 3.
        Sku added = Api.INSTANCE.getItem(11).get().getSkus().get(3);
        // The price comes back as a Long, 12L, not as the typed text.
        assertEquals(Arrays.asList("Cola Can 250ml", 12L, "8850000000114"),
            Arrays.asList(added.getName(), added.getPrice(), added.getCode()));
        assertArrayEquals(PNG, download(added.getPictureUrl()));
        formReturns();
        waitNames("Cola Can 325ml", "Cola Bottle 500ml", "Cola Zero Can 325ml", "Cola Can 250ml");

        choose("Cola Zero Can 325ml", "Edit");
        form = form(SkuFormActivity.class, "Edit SKU");
        // Edit prefills the name, price, code and arrange as text.
        assertEquals(Arrays.asList("Cola Zero Can 325ml", "15", "8850000000113", "2"),
            Arrays.asList(text(form, R.id.name), text(form, R.id.price), text(form, R.id.code), text(form, R.id.arrange)));
        // Clearing the price on edit is refused the same way as on add.
        submitWithoutPrice(form);
        type(form, R.id.price, "16");
        submit(form);
        // Only the price changes; the prefilled code is sent back unchanged.
        assertEquals(Arrays.asList(16L, "8850000000113"), Arrays.asList(sku(11, 113).getPrice(), sku(11, 113).getCode()));
        formReturns();
        waitNames("Cola Can 325ml", "Cola Bottle 500ml", "Cola Zero Can 325ml", "Cola Can 250ml");
    }

    @Test
    public void moveSkuToAnotherItemOfTheCategory() throws Exception {
        openItem("Cola");
        choose("Cola Bottle 500ml", "Move");
        // Water, item 12, lies in the same category as Cola.
        moveTo("Water", "Are you sure you want to move Cola Bottle 500ml from Cola to Water");
        waitNames("Cola Can 325ml", "Cola Zero Can 325ml");
        // The moved SKU is appended after Water's own two.
        assertEquals(Arrays.asList("Water 600ml", "Water 1.5L", "Cola Bottle 500ml"), serverSkus(12));
    }

    @Test
    public void formsCloseWithoutSavingAndKeepTypedValuesOnFailedSave() throws Exception {
        openItems();
        main.findViewById(R.id.addCategory).performClick();
        AppCompatActivity form = form(CategoryFormActivity.class, "Add Category");
        type(form, R.id.name, "Fruit");
        // Home (up) closes each form without saving.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
        formReturns();
        openCategory("Drinks");
        main.findViewById(R.id.addItem).performClick();
        form = form(ItemFormActivity.class, "Add Item");
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
        formReturns();
        openItem("Cola");
        main.findViewById(R.id.addSku).performClick();
        form = form(SkuFormActivity.class, "Add SKU");
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
        // Nothing was added at any level: each level still holds its three seeded entries.
        assertEquals(3, Api.INSTANCE.items().get().getCategories().size());
        assertEquals(3, Api.INSTANCE.getCategory(1).get().getItems().size());
        assertEquals(3, Api.INSTANCE.getItem(11).get().getSkus().size());
        formReturns();

        // The session ends on the server, so the save fails.
        Api.INSTANCE.signOut();
        // The same add form now reaches a server with no session.
        main.findViewById(R.id.addSku).performClick();
        form = form(SkuFormActivity.class, "Add SKU");
        type(form, R.id.name, "Cola Can 250ml");
        type(form, R.id.price, "12");
        form.findViewById(R.id.submit).performClick();
        // ProgressDialog extends AlertDialog, so the progress dialog is excluded in order to wait
        // for the error itself.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Error"));
        // The form stays open with what was typed, so the user can retry.
        assertFalse(form.isFinishing());
        assertEquals("Cola Can 250ml", text(form, R.id.name));
        assertEquals("12", text(form, R.id.price));
    }

    // ---- acting as the user

    private void openItems() throws Exception {
        // Each call starts a fresh MainActivity and replaces main.
        main = startMain();
        openDrawerItem(main, R.id.action_items);
        waitNames("Drinks", "Snacks", "Instant Food");
    }

    private void openCategory(String name) throws Exception {
        // Starts from the Items screen only when no activity is running yet.
        if (main == null) openItems();
        settle();
        tile(name).performClick();
        // Waits for category 1's items whatever name was tapped, so this helper fits Drinks only;
        // other categories are opened by hand with their own id.
        waitNames(serverItems(1).toArray(new String[0]));
    }

    private void openItem(String name) throws Exception {
        if (main == null) openCategory("Drinks");
        settle();
        tile(name).performClick();
        // Likewise waits for item 11's SKUs, so this helper fits Cola only.
        waitNames(serverSkus(11).toArray(new String[0]));
    }

    /**
     * The categories, items and SKUs screens all use this grid id, so it finds whichever of them
     * is shown.
     */
    private RecyclerView grid() {
        return main.findViewById(R.id.recyclerView);
    }

    private static List<String> names(RecyclerView grid, int nameId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // A position without a laid-out holder gives null, so a list with gaps never equals an
            // expected one; the size follows the adapter, not the screen.
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            out.add(holder == null ? null : text(holder.itemView, nameId));
        }
        return out;
    }

    private List<String> names() {
        return names(grid(), R.id.name);
    }

    private void waitNames(String... expected) throws Exception {
        // Compares order as well as names, and a tile that is not laid out yields null, which
        // keeps the wait going.
        waitUntil(() -> names().equals(Arrays.asList(expected)));
    }

    private View tile(String name) {
        // The name must be present and laid out; otherwise indexOf returns -1 and no holder is
        // found.
        return grid().findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
    }

    /** Opens a tile's more menu and picks the action. */
    private void choose(String name, String action) {
        // idle lets the more menu's dialog show before its item is picked.
        tile(name).findViewById(R.id.moreBtn).performClick();
        idle();
        pick(action);
    }

    private static void pick(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items are matched by label, so the menu order can change without breaking callers; a
        // missing label gives index -1.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
        idle();
    }

    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is checked before the positive button is pressed, so a wrong confirmation
        // fails the test instead of removing anything.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags the tile at one position onto the tile at another and lets go. */
    private void drag(int from, int to) {
        RecyclerView grid = grid();
        View a = grid.findViewHolderForAdapterPosition(from).itemView;
        View b = grid.findViewHolderForAdapterPosition(to).itemView;
        // The press starts at the centre of tile a.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // The target is tile b's centre pushed 20 px further in the direction of travel; signum is
        // 0 on an axis with no travel. For example, a.left 0, b.left 300 and width 300 give tx =
        // 450 + 20 = 470.
        float tx = b.getLeft() + b.getWidth() / 2f + Math.signum(b.getLeft() - a.getLeft()) * 20;
        float ty = b.getTop() + b.getHeight() / 2f + Math.signum(b.getTop() - a.getTop()) * 20;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second before moving lets a long press register, so the drag can begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten steps, each a tenth of the way and 50 ms apart, end exactly on the target.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        // A second after release lets the drop and any reorder request begin before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the form the screen asked for, as the system does, and checks its title. */
    private <T extends AppCompatActivity> T form(Class<T> cls, String title) {
        // idle lets the click's startActivityForResult run; the intent is then taken from the
        // shadow and kept in started.
        idle();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T form = Robolectric.buildActivity(cls, started).setup().get();
        assertEquals(title, form.getSupportActionBar().getTitle().toString());
        return form;
    }

    /** The started screen has finished: its result reaches MainActivity, whose screen reloads. */
    private void formReturns() throws Exception {
        // A one-slot array lets the observer set a flag that the waiting lambda can read.
        boolean[] reloaded = {false};
        // The observer is registered before the result is delivered, so only a reload that follows
        // it counts. It hears onChanged, which a full data-set change signals, and not item-range
        // notices.
        grid().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                reloaded[0] = true;
            }
        });
        // The result is delivered as cancelled with no data, because the screen reloads whatever
        // the result.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitUntil(() -> reloaded[0]);
    }

    private static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Taps the photo, picks Gallery and returns a PNG file from the picker. */
    private static void pickFromGallery(Activity form) throws Exception {
        // Granting the permission up front keeps the form from asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.photoView).performClick();
        idle();
        pick("Gallery");
        // The picker goes through a chooser that is started for a result.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The content resolver answers the picked URI with the PNG bytes, as a gallery provider
        // would.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        // Returning OK with the URI as data completes the pick.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps the photo, picks Camera and returns the camera's small bitmap; gives the bytes the form should upload. */
    private static byte[] takePhoto(Activity form) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.photoView).performClick();
        idle();
        pick("Camera");
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A small bitmap in the data extra is what a camera returns when no output file is given.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so encoding the same bitmap as PNG again
        // yields these bytes.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return png.toByteArray();
    }

    private static void submit(Activity form) throws Exception {
        form.findViewById(R.id.submit).performClick();
        // A failed save leaves the form open, so its finishing marks the save as done.
        waitUntil(form::isFinishing);
    }

    /** Submits with the price cleared: the form shows an error and stays open. */
    private static void submitWithoutPrice(Activity form) throws Exception {
        type(form, R.id.price, "");
        form.findViewById(R.id.submit).performClick();
        // Waits until the progress dialog, if there is one, has given way to the error.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Error"));
        assertFalse(form.isFinishing());
        // Dismissing the error keeps it from being taken for a later dialog.
        error.dismiss();
    }

    /** The address that the tile's photo was asked to load. */
    private Object loaded(String name) throws Exception {
        // Reads by reflection the model field of the object kept as the photo view's tag, which is
        // the address it was asked to load.
        return field(tile(name).findViewById(R.id.photo).getTag(), null, "model");
    }

    /** In the move screen: taps the target's cell and submits the confirmation. */
    private void moveTo(String target, String message) throws Exception {
        idle();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The move screen is built from the intent kept in started, which formReturns later
        // answers.
        MovingListItemActivity moving = Robolectric.buildActivity(MovingListItemActivity.class, started).setup().get();
        RecyclerView list = moving.findViewById(R.id.movingList);
        // Waits until the targets have loaded and include the wanted one.
        waitUntil(() -> list.getChildCount() > 0 && names(list, R.id.movingName).contains(target));
        View cell = list.findViewHolderForAdapterPosition(names(list, R.id.movingName).indexOf(target)).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart make a tap through the list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // This confirmation is a support-library AlertDialog, unlike the platform dialogs above,
        // so its message is read from its TextView.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes the move screen, whose result then reloads the grid.
        assertTrue(moving.isFinishing());
        formReturns();
    }

    // ---- what the server holds, through the app's Api

    private static List<String> serverCategories() {
        // Category names in server order, read through the app's Api, for comparison with the
        // grid.
        return Api.INSTANCE.items().get().getCategories().stream().map(Category::getName).collect(Collectors.toList());
    }

    private static List<String> serverItems(long categoryId) {
        return Api.INSTANCE.getCategory(categoryId).get().getItems().stream().map(Item::getName).collect(Collectors.toList());
    }

    private static List<String> serverSkus(long itemId) {
        return Api.INSTANCE.getItem(itemId).get().getSkus().stream().map(Sku::getName).collect(Collectors.toList());
    }

    private static Sku sku(long itemId, long skuId) {
        // findFirst().get() throws if the SKU is not under that item.
        return Api.INSTANCE.getItem(itemId).get().getSkus().stream().filter(s -> s.getId() == skuId).findFirst().get();
    }
}
