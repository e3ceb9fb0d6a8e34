/*
 * Drives StoreActivity under Robolectric against the server its ApiClient talks to. Each test logs
 * in through that client, opens the store, and then exercises one area: tabs, item dialogs,
 * purchases or image loading. It checks both the views and, where it matters, the coins the server
 * reports. The helpers address rows by item id rather than by position, tap them through the
 * ListView and drain the main looper so that dialogs and toasts exist before they are read.
 * waitFor is used wherever a result lands from another thread.
 */
package com.alvivel.ekoloko.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvivel.ekoloko.AppTest;
import com.alvivel.ekoloko.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import R.ApiClient;
import R.ImageCache;
import R.PlayerProfile;

public class StoreActivityTest extends AppTest {

    /** Logs noa in through the app's client, then opens the store and waits for its list. */
    private static StoreActivity open() throws Exception {
        // The activity is only built here, not created, so the login below finishes before any of
        // its lifecycle runs.
        ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class);
        ApiClient api = ApiClient.getInstance(c.get());
        PlayerProfile p = PlayerProfile.from(api.request("POST", "/mobile/login",
                new JSONObject().put("name", "noa").put("password", "noa123"), null));
        // Token and user are set before setup(), so they are already in place when the activity is
        // created and starts loading the store.
        api.token = p.token;
        api.user = p;
        StoreActivity s = c.setup().get();
        waitFor(() -> s.adapter.getCount() > 0);
        return s;
    }

    private static String ids(StoreActivity s) {
        StringBuilder out = new StringBuilder();
        // Joins the ids of the current list in adapter order, such as "201 202"; trim drops the
        // trailing space, and an empty list gives "".
        for (int i = 0; i < s.adapter.getCount(); i++) out.append(s.adapter.getItemId(i)).append(' ');
        return out.toString().trim();
    }

    private static int position(StoreActivity s, long id) {
        for (int i = 0; i < s.adapter.getCount(); i++) if (s.adapter.getItemId(i) == id) return i;
        // A missing id fails the test here rather than tapping position -1.
        throw new AssertionError("no item " + id);
    }

    private static void click(StoreActivity s, long id) {
        ListView list = s.findViewById(R.id.storeList);
        // No row view is passed, so only the list's item-click path runs; idling the looper then
        // lets anything the tap posted, such as showing a dialog, happen before the caller looks.
        list.performItemClick(null, position(s, id), id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item id's row and returns the dialog it opened. */
    private static AlertDialog dialog(StoreActivity s, long id) {
        click(s, id);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static PlayerProfile user(StoreActivity s) {
        return (PlayerProfile) s.api.user;
    }

    private static int serverCoins(StoreActivity s) throws Exception {
        // Asks the server for the profile with the current token; key "12" is the coin count in
        // the profile reply, which may differ from the cached PlayerProfile.
        return s.api.request("GET", "/mobile/profile", null, (String) s.api.token).getInt("12");
    }

    private static Bitmap shown(View row) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.storeItemImage)).getDrawable();
        // Null while the row has no drawable yet, which is what the image waits below poll on.
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void tabsFilterItemsAndBackCloses() throws Exception {
        StoreActivity s = open();
        assertEquals("101 102 103 104 105", ids(s));
        assertTrue(s.tabRow.getChildAt(0).isSelected());
        s.tabRow.getChildAt(1).performClick();
        assertEquals("201 202", ids(s));
        assertFalse(s.tabRow.getChildAt(0).isSelected());
        assertTrue(s.tabRow.getChildAt(1).isSelected());
        s.tabRow.getChildAt(2).performClick();
        assertEquals("301", ids(s));
        // Item 301 is in the third tab, and tapping it must open no dialog at all.
        click(s, 301); // browse-only
        assertNull(ShadowDialog.getLatestDialog());
        s.findViewById(R.id.storeBack).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void dialogTellsWhyInOrderOrOffersBuy() throws Exception {
        StoreActivity s = open();
        user(s).coins = 0; // every check below also fails on coins: the order decides
        AlertDialog d = dialog(s, 104);
        // 104 is refused for level, 105 for premium and 101 for coins, so the message shows which
        // check comes first. A refusal hides the buy button.
        assertEquals(s.getString(R.string.needs_level, 5), message(d));
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(s.getString(R.string.premium_only), message(dialog(s, 105)));
        assertEquals(s.getString(R.string.not_enough_coins), message(dialog(s, 101)));
        user(s).coins = 100;
        d = dialog(s, 101);
        Button buy = d.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // With 100 coins the check passes, and the button label carries the price, here 100.
        assertEquals(s.getString(R.string.buy_for_coins, 100), buy.getText().toString());
    }

    @Test
    public void purchaseTakesCoinsAndRefusalChangesNothing() throws Exception {
        StoreActivity s = open();
        AlertDialog d = dialog(s, 101);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener only
        assertTrue(s.purchasing);
        click(s, 102); // ignored while buying
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> !s.purchasing);
        // The server's coins dropped by 101's price of 100, to 400, and the cached profile was
        // updated to match.
        assertEquals(400, serverCoins(s));
        assertEquals(400, user(s).coins);
        assertEquals(s.getString(R.string.purchased, "כובע אדום"), ShadowToast.getTextOfLatestToast());

        user(s).coins = 10_000; // the cached profile thinks it can pay; the server knows better
        dialog(s, 103).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !s.purchasing);
        assertEquals(400, serverCoins(s));
        // The refusal leaves both sides untouched: the server still has 400 and the cached profile
        // still has 10,000. The toast shows the client's text for status 4, which is the server's
        // refusal code.
        assertEquals(10_000, user(s).coins);
        assertEquals(ApiClient.errorMessage(4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesAreCachedAndStayOnTheirOwnView() throws Exception {
        StoreActivity s = open();
        ListView list = s.findViewById(R.id.storeList);
        View a = s.adapter.getView(0, null, list);
        View b = s.adapter.getView(1, null, list);
        waitFor(() -> shown(a) != null && shown(b) != null);
        assertTrue(ImageCache.getImageFile(s, "101").isFile());
        // The bitmap on the row is the same object as the memory-cache entry, so a later
        // assertSame can tell which item a view shows.
        assertSame(ImageCache.memoryCache.get("101"), shown(a));

        // From here a download would fail: 101 can only come from the disk, 102 from memory.
        s.api.baseUrl = server.url() + "/gone";
        ImageCache.memoryCache.remove("101");
        // A fresh view for 101 starts a load that can succeed only from the disk file.
        View v = s.adapter.getView(0, null, list);
        s.adapter.getView(1, v, list); // rebound before 101's image lands
        Bitmap b102 = ImageCache.memoryCache.get("102");
        // 102 is still in memory, so the rebound view gets it at once, without waiting.
        assertSame(b102, shown(v));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ImageCache.downloadExecutor;
        // The cast assumes downloadExecutor is a ThreadPoolExecutor. The wait lasts until 101 has
        // been reloaded into memory and no download is running or queued, so its result has been
        // produced.
        waitFor(() -> ImageCache.memoryCache.get("101") != null && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs whatever the finished load posted to the main thread, so the last assertion sees
        // the final state: the late 101 image must not replace 102 on the reused view.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(b102, shown(v));
    }
}
