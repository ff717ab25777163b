/*
 * Robolectric tests of the premium purchase flow. Helpers put billing into a known state through
 * BillingClient's test hooks. Each test then builds PremiumScreenActivity or StoreActivity, drains
 * the main looper with idle(), and checks the views, the latest dialog, the static
 * SmileyApplication flags and the "key_w_f" preference. The screens read billing readiness and
 * prices when they are set up, so a helper such as offerProducts or loseBilling must run before
 * the screen it affects is built.
 */
package com.obrara.smileyapplibrary.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.migration.MigrationHelper;
import com.obrara.whatslov.app.AppTest;

import core.lib.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTest {

    /** The store offers the products now: the billing client connects again and reads them. */
    private void offerProducts() {
        // Three SKUs get distinct prices so the assertions can tell which one a screen chose: 5,99
        // € means "full_full", 2,99 € means "full", and "full_promo" is never shown as a price
        // here.
        BillingClient.setProductForTest("full", "2,99 €");
        BillingClient.setProductForTest("full_full", "5,99 €");
        BillingClient.setProductForTest("full_promo", "1,99 €");
        // Disconnecting makes the client reconnect and read the products just registered, because
        // registering them alone does not refresh what the app already holds.
        BillingClient.disconnectForTest();
        idle();
        // Two seconds of looper time covers the reconnection, which is delayed by one second, so
        // billingReady is true before any screen is built.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(SmileyApplication.billingReady);
    }

    /** The billing service is lost (it connects again a second later). */
    private void loseBilling() {
        // Draining first lets any pending connection work finish, so the disconnect that follows
        // is the last billing event.
        idle();
        BillingClient.disconnectForTest();
        idle();
        // There is no idleFor after the disconnect, so the delayed reconnection has not run yet
        // and the next screen built still sees billing as lost.
        assertTrue(SmileyApplication.billingDisconnected);
    }

    /**
     * Builds a new, fully set-up screen each time, then drains posted UI work so its price and
     * visibility checks see the final state.
     */
    private PremiumScreenActivity premiumScreen() {
        PremiumScreenActivity activity = Robolectric.buildActivity(PremiumScreenActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown yet. Otherwise it reads the appcompat title view,
     * so a dialog that is not an appcompat AlertDialog fails the cast.
     */
    private static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void onlyAnOwnedPremiumSkuMakesTheFullVersion() {
        idle();
        assertFalse(SmileyApplication.isFullVersion);
        BillingClient.ownPurchaseForTest("sexy", "GPA.0");
        // The null data makes the app re-read the owned purchases, which is how each newly owned
        // SKU is picked up.
        app().handleActivityResult(app(), null);
        idle();
        assertFalse(SmileyApplication.isFullVersion);
        assertFalse(new PreferenceStore(app()).getBoolean("key_w_f"));

        BillingClient.ownPurchaseForTest("full_promo", "GPA.2");
        app().handleActivityResult(app(), null);
        idle();
        assertTrue(SmileyApplication.isFullVersion);
        // A promo purchase is kept in promoPurchase, so its order id can be read back.
        assertEquals("GPA.2", app().promoPurchase.getOrderId());
        assertTrue(new PreferenceStore(app()).getBoolean("key_w_f"));

        // A freshly built screen is passed as the context for the debug consume. That clears the
        // flag, the kept purchase and the stored preference together.
        app().debugConsumePremium(Robolectric.buildActivity(PremiumScreenActivity.class).setup().get());
        idle();
        assertFalse(SmileyApplication.isFullVersion);
        assertNull(app().promoPurchase);
        assertFalse(new PreferenceStore(app()).getBoolean("key_w_f"));
    }

    @Test
    public void theFlagOfAnEarlierVersionIsMigratedOnce() {
        PreferenceStore preferences = new PreferenceStore(app());
        // With "key_w_f" unset, migration reports no full version.
        assertFalse(new MigrationHelper().migrate(app()).fullVersion);
        preferences.putBoolean("key_w_f", true);
        // Once the old flag is set, migration reports the full version and records
        // "migration_full_version_done", which marks it as done.
        assertTrue(new MigrationHelper().migrate(app()).fullVersion);
        assertTrue(preferences.getBoolean("migration_full_version_done"));
    }

    @Test
    public void thePremiumScreenShowsThePriceAndThePromo() {
        offerProducts();
        PremiumScreenActivity activity = premiumScreen();
        // Without a promo, the screen prices the "full_full" SKU and hides the promo tag.
        assertEquals("5,99 €", text(activity.contentView, R.id.price_tag_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.promo_tag_layout).getVisibility());
        // The flag is written through the first screen's preference store; the second screen reads
        // it at setup and switches to the "full" price with the promo tag visible.
        activity.appPreferences.putBoolean("premium_promo_activated", true);
        PremiumScreenActivity promo = premiumScreen();
        assertEquals("2,99 €", text(promo.contentView, R.id.price_tag_txt));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.promo_tag_layout).getVisibility());
    }

    @Test
    public void withoutBillingThePremiumScreenWarns() {
        loseBilling();
        PremiumScreenActivity activity = premiumScreen();
        // Without billing, the unlock text is replaced by the not-available warning and the whole
        // price block is hidden.
        assertEquals(activity.getString(R.string.iab_not_available), text(activity.contentView, R.id.unlock_premium_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.price_tag_layout).getVisibility());
    }

    @Test
    public void aCancelledPurchaseOnlyStopsTheLoading() {
        offerProducts();
        PremiumScreenActivity activity = premiumScreen();
        // No flow result is preset, so the launch ends as a cancel. The loader shows at once and
        // hides only after the looper drains, with no dialog and no full version.
        activity.clickUnlock(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avloading).getVisibility());
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.avloading).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SmileyApplication.isFullVersion);
    }

    @Test
    public void aFailedPurchaseShowsTheErrorDialog() {
        offerProducts();
        // The preset result applies to the next purchase flow launched, which is the one
        // clickUnlock starts.
        BillingClient.setNextFlowResultForTest(BillingClient.BillingResponseCode.ERROR);
        PremiumScreenActivity activity = premiumScreen();
        activity.clickUnlock(null);
        idle();
        assertEquals(activity.getString(R.string.error), latestDialogTitle());
        assertFalse(SmileyApplication.isFullVersion);
    }

    @Test
    public void aPurchaseThanksTheUserWithItsOrderId() {
        offerProducts();
        // An OK result completes a "full_full" purchase, whose order id is then read from
        // fullFullPurchase.
        BillingClient.setNextFlowResultForTest(BillingClient.BillingResponseCode.OK);
        PremiumScreenActivity activity = premiumScreen();
        activity.clickUnlock(null);
        idle();
        assertTrue(SmileyApplication.isFullVersion);
        assertEquals(activity.getString(R.string.thanks), latestDialogTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanks_full_version_layout).getVisibility());
        String orderId = app().fullFullPurchase.getOrderId();
        assertEquals(orderId, text(activity.contentView, R.id.text_transaction_id));
        // Tapping the thanks layout copies the order id to the system clipboard, where the test
        // reads it back.
        activity.clickThanks(null);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theStoreScreenBuysThroughTheSameBilling() {
        offerProducts();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        // The store screen shares the billing state and also prices the "full_full" SKU.
        assertEquals("5,99 €", text(store.contentView, R.id.text_price));
        store.findViewById(R.id.image_buy).performClick();
        idle();
        // The first click has no preset result, so it cancels silently, as on the premium screen.
        assertNull("a cancel shows no dialog", ShadowDialog.getLatestDialog());

        BillingClient.setNextFlowResultForTest(BillingClient.BillingResponseCode.ERROR);
        store.findViewById(R.id.image_buy).performClick();
        idle();
        assertEquals(store.getString(R.string.error), latestDialogTitle());

        BillingClient.setNextFlowResultForTest(BillingClient.BillingResponseCode.OK);
        store.findViewById(R.id.image_buy).performClick();
        idle();
        assertEquals(store.getString(R.string.thanks), latestDialogTitle());
        // After the purchase, the price text becomes the thanks string and
        // "store_premium_purchased" is stored.
        assertEquals(store.getString(R.string.thanks), text(store.contentView, R.id.text_price));
        assertTrue(new PreferenceStore(app()).getBoolean("store_premium_purchased"));
    }

    @Test
    public void theStoreWarnsWithoutBilling() {
        offerProducts();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        // With billing ready and products offered, the separate full price text stays hidden.
        assertEquals(View.GONE, store.findViewById(R.id.text_price_full).getVisibility());
        loseBilling();
        // A store built after billing is lost shows the not-available warning in place of the
        // price.
        StoreActivity unavailable = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        assertEquals(store.getString(R.string.iab_not_available), text(unavailable.contentView, R.id.text_price));
    }
}
