/*
 * Robolectric tests for the sticker grid of SmileyActivity. They cover sharing a tapped sticker
 * through a chooser or straight to an installed package, returning a sticker to an
 * ACTION_GET_CONTENT caller, the recent page, multiple selection and saving to the gallery (each
 * locked behind a free try or the full version), stickers of downloadable packages, and the grid
 * span and seasonal event index. start() builds the activity from an intent and tap() makes sure a
 * grid cell exists before clicking it. Assertions read static state such as
 * SmileyActivity.shareMode, intentInfo and SmileyApplication.isFullVersion straight after the
 * action under test.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.enums.ClickType;
import com.obrara.smileyapplibrary.share.ShareMode;
import com.obrara.smileyapplibrary.stickerpreview.StickerItem;
import com.obrara.whatslov.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * The launch intent decides the share mode, as the pick-image test shows. The activity is
     * returned only after the inherited idle() call.
     */
    private SmileyActivity start(Intent intent) {
        SmileyActivity activity = Robolectric.buildActivity(SmileyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The default launch is a plain ACTION_MAIN intent, which gives the ordinary share mode.
     */
    private SmileyActivity start() {
        return start(new Intent(app(), SmileyActivity.class).setAction(Intent.ACTION_MAIN));
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions the RecyclerView has not laid
     * out. So the grid scrolls first and is idled before the lookup. The second idle lets work
     * posted by the click run before the caller asserts.
     */
    private void tap(SmileyActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Opens the URI through the app's content resolver and closes the stream with
     * try-with-resources. decodeStream returns null for data that is not an image, which the
     * callers' width and non-null checks catch.
     */
    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Records a purchase of "full" with token "GPA.1" on the test BillingClient, passes the app to
     * handleActivityResult with a null second argument, and idles. The assertion confirms the
     * static full-version flag flipped, which the unlocked tests rely on.
     */
    private void ownFullVersion() {
        BillingClient.ownPurchaseForTest("full", "GPA.1");
        app().handleActivityResult(app(), null);
        idle();
        assertTrue(SmileyApplication.isFullVersion);
    }

    @Test
    public void tappingAStickerSendsItsPngThroughAChooser() throws Exception {
        SmileyActivity activity = start();
        tap(activity, 0);
        // Without a preferred package installed, the tap starts a chooser that wraps an
        // ACTION_SEND of a PNG. The PNG is served through the app's file provider authority and
        // decodes to a bitmap 48 pixels wide.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obrara.whatslov.app.fileprovider", uri.getAuthority());
        assertEquals(48, read(uri).getWidth());
        assertEquals(ShareMode.SHARE_IMAGE, SmileyActivity.shareMode);
    }

    @Test
    public void withWhatsAppInstalledTheStickerGoesStraightToIt() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing that package name in the shadow package manager makes the tap start
        // ACTION_SEND aimed at it directly. The first started intent is the send itself, not a
        // chooser.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        SmileyActivity activity = start();
        tap(activity, 1);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void anAppPickingAnImageGetsTheStickerBack() throws Exception {
        SmileyActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app(), SmileyActivity.class));
        assertEquals(ShareMode.PICK_IMAGE, SmileyActivity.shareMode);
        assertTrue(SmileyActivity.intentInfo.startsWith(Intent.ACTION_GET_CONTENT));
        tap(activity, 0);
        assertTrue(activity.isFinishing());
        assertEquals(SmileyActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(read(shadowOf(activity).getResultIntent().getData()));
    }

    @Test
    public void sentStickersAreRecentNewestFirstAfterARestart() {
        SmileyActivity activity = start();
        // Grid positions 0 and 2 are taken as page 1's items. Taps 0, 2, 0 touch two distinct
        // stickers, and the last tap moves item 0 to the front without a duplicate. After a
        // restart, recent page 0 holds [item 0, item 2].
        StickerItem first = activity.getPageItems(1).get(0);
        StickerItem second = activity.getPageItems(1).get(2);
        tap(activity, 0);
        tap(activity, 2);
        tap(activity, 0);
        activity.finish();
        SmileyActivity again = start();
        again.selectPage(0);
        assertEquals(2, again.getPageItems(0).size());
        assertEquals(first.key, again.getPageItems(0).get(0).key);
        assertEquals(second.key, again.getPageItems(0).get(1).key);
    }

    @Test
    public void multipleSelectionIsLockedUntilAFreeTry() {
        SmileyActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        // Without the full version, a long press starts no selection and shows the
        // "fragment_notification" lock dialog.
        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        idle();
        assertNull(activity.getSelection());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_notification"));

        // The free-try click raises "free_tries_multiple_selection_count" to 1 and starts a
        // selection holding the long-pressed sticker. Taps then toggle: +3, +4, then 3 again
        // removes it, leaving {2, 4}. That is why the multiple send carries 2 URIs. Sending clears
        // the selection.
        activity.onDialogClick(DialogType.SHOW_LOCK_MULTIPLE_SELECTION, ClickType.FREE_TRY_CLICK, null);
        assertEquals(1, activity.appPreferences.getInt("free_tries_multiple_selection_count", 0));
        assertEquals(1, activity.getSelection().size());
        tap(activity, 3);
        tap(activity, 4);
        tap(activity, 3);
        activity.sendSelection();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertNull(activity.getSelection());

        // the free try let one selection through
        idle();
        // The free try covered one selection only, so the next long press is locked again.
        grid.findViewHolderForAdapterPosition(5).itemView.performLongClick();
        assertNull(activity.getSelection());
    }

    @Test
    public void theFullVersionSelectsUpToTwelveStickers() {
        SmileyActivity activity = start();
        ownFullVersion();
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        // The long press selects position 0 and the loop taps 1 to 13, offering 14 stickers in
        // all. The selection stops at 12 and the selection_limit toast is shown.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        for (int position = 1; position < 14; position++) {
            tap(activity, position);
        }
        assertEquals(12, activity.getSelection().size());
        assertEquals(activity.getString(R.string.selection_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToGalleryIsLockedThenAFreeTrySavesOnePng() {
        SmileyActivity activity = start();
        // While locked, toggling leaves COPY_SHARE in place and shows the lock dialog. Only the
        // free-try click switches to COPY_GALLERY.
        activity.toggleGalleryMode();
        idle();
        assertEquals(SmileyActivity.CopyMode.COPY_SHARE, activity.copyMode);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_notification"));

        activity.onDialogClick(DialogType.SHOW_LOCK_SAVE_GALLERY, ClickType.FREE_TRY_CLICK, null);
        assertEquals(SmileyActivity.CopyMode.COPY_GALLERY, activity.copyMode);
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Registers an output stream on the shadow resolver for image row "1" under
        // EXTERNAL_CONTENT_URI, so the PNG bytes written for the inserted row land in png.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png);
        tap(activity, 0);

        // The first insert carries an image/png MIME type and the Pictures/WhatsLov relative path.
        // The captured bytes decode to a 48-pixel-high image. One free save then returns the mode
        // to COPY_SHARE and starts no activity.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/WhatsLov", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(48, BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).getHeight());
        assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(SmileyActivity.CopyMode.COPY_SHARE, activity.copyMode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFullVersionSavesWithoutLock() {
        SmileyActivity activity = start();
        ownFullVersion();
        // With the full version, toggling goes straight to COPY_GALLERY. The mode stays there
        // across saves, so two taps insert two rows.
        activity.toggleGalleryMode();
        assertEquals(SmileyActivity.CopyMode.COPY_GALLERY, activity.copyMode);
        tap(activity, 0);
        tap(activity, 1);
        assertEquals(2, shadowOf(app().getContentResolver()).getInsertStatements().size());
        assertEquals(SmileyActivity.CopyMode.COPY_GALLERY, activity.copyMode);
    }

    @Test
    public void aStickerOfAMissingDownloadablePackageOpensThatPackage() {
        SmileyActivity activity = start();
        activity.selectPage(11);
        idle();
        // Searches page 11 for the morelov_6 drawable; the last match wins. If it is missing,
        // position stays -1 and the tap fails on the null view holder.
        int position = -1;
        for (int i = 0; i < activity.getPageItems(11).size(); i++) {
            if (activity.getPageItems(11).get(i).resId == R.drawable.morelov_6) {
                position = i;
            }
        }
        // The sticker belongs to a package that is not installed, so tapping it opens
        // DownloadablePackageActivity with "package_morelov" as package_id.
        tap(activity, position);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadablePackageActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("package_morelov", details.getStringExtra("package_id"));
    }

    @Test
    public void aGroupEndsItsRowAndEventsScrollToTheSeason() {
        SmileyActivity activity = start();
        activity.selectPage(2);
        int last = activity.getPageItems(2).size() - 1;
        // The expected span fills the rest of a four-column row after a group's last item. For
        // example, a last index of 9 gives 9 % 4 = 1 and a span of 3. An index divisible by 4
        // takes the whole row.
        assertEquals(4 - last % 4, activity.getStickerSpan(last));
        assertEquals(1, activity.getStickerSpan(0));

        Calendar valentine = Calendar.getInstance();
        valentine.set(2027, Calendar.FEBRUARY, 10);
        // A February day maps to the valentine event, one past indexOfValentine(). A July day maps
        // to -1, meaning no seasonal event.
        assertEquals(activity.getAppConfig().indexOfValentine() + 1, activity.getSeasonalEventIndex(valentine));
        Calendar summer = Calendar.getInstance();
        summer.set(2027, Calendar.JULY, 10);
        assertEquals(-1, activity.getSeasonalEventIndex(summer));
    }
}
