/*
 * Starts the app from its manifest as on a fresh install and checks the first screen. The
 * Application sets up its config and billing, and no purchase is found. SmileyActivity shows the
 * pack icon strip and the sticker grid of the current page. startMainScreen() sets up the launcher
 * activity and drains the main looper, so the work posted during setup has finished before the
 * asserts. The billing store owns nothing, because AppTest resets it after every test.
 */
package com.obrara.whatslov.app;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.activities.SmileyActivity;
import com.obrara.smileyapplibrary.stickerpreview.StickerItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    private SmileyActivity startMainScreen() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails early if the manifest's launcher is not SmileyActivity, since the next line builds
        // that class directly.
        assertEquals(SmileyActivity.class.getName(), launch.getComponent().getClassName());
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    @Test
    public void applicationStartsFromTheManifestUnpaid() {
        assertTrue(app().getAppConfig() instanceof LoveSmileyPack);
        assertNotNull(EventBus.getDefault());
        // billingReady can only turn true once the setup callback has run, and BillingClient posts
        // that callback to the main looper.
        idle();
        assertTrue(SmileyApplication.billingReady);
        assertFalse(SmileyApplication.isFullVersion);
        // The default shared preferences file is named <package>_preferences; the migration flag
        // is set even though no purchase was found.
        assertTrue(app().getSharedPreferences(app().getPackageName() + "_preferences", 0).getBoolean("migration_full_version_done", false));
    }

    @Test
    public void mainScreenShowsIconsAndTheFeaturedPage() {
        SmileyActivity activity = startMainScreen();
        RecyclerView icons = activity.findViewById(R.id.pack_icons);
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        assertEquals(LoveSmileyPack.packIconIds.length, icons.getAdapter().getItemCount());
        // Page 1, the featured page, is current at start, and its grid holds the config's drawable
        // ids one for one.
        assertEquals(1, activity.getCurrentPage());
        List<Integer> featured = activity.getAppConfig().getDrawableIds();
        assertEquals(featured.size(), grid.getAdapter().getItemCount());
        // A child count above 0 shows the grid laid out real rows, not only an adapter with items.
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void tappingAPackIconShowsThatPack() {
        SmileyActivity activity = startMainScreen();
        RecyclerView icons = activity.findViewById(R.id.pack_icons);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the strip must show at least four icons on this screen.
        icons.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, activity.getCurrentPage());
        // page 3 is the second pack of packNameIds: R.string.gif
        String[] names = app().getString(R.string.gif).split(",");
        List<StickerItem> items = activity.getPageItems(3);
        assertEquals(names.length, items.size());
        // The first item's drawable is looked up by the first name in the gif string, so the page
        // keeps the string's order.
        assertEquals(app().getResources().getIdentifier(names[0], "drawable", app().getPackageName()), items.get(0).resId);
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        assertEquals(names.length, grid.getAdapter().getItemCount());
    }

    @Test
    public void customTextStickersReplaceTheirDrawable() {
        SmileyActivity activity = startMainScreen();
        // The test passes as soon as couple_custom_0 is found with a generated bitmap, and fails
        // below if the featured page lacks it.
        for (StickerItem item : activity.getPageItems(1)) {
            if (item.resId == R.drawable.couple_custom_0) {
                assertNotNull(item.bitmap);
                return;
            }
        }
        throw new AssertionError("couple_custom_0 is a featured sticker");
    }

    @Test
    public void textPagesStartWithTheirGeneratedPicture() {
        SmileyActivity activity = startMainScreen();
        List<StickerItem> custos = activity.getPageItems(6);
        assertNotNull(custos.get(0).bitmap);
        // The text page opens with an item that has no drawable (resId 0) but a bitmap, while page
        // 2 starts with a plain drawable item whose bitmap is null.
        assertEquals(0, custos.get(0).resId);
        assertSame(null, activity.getPageItems(2).get(0).bitmap);
    }
}
