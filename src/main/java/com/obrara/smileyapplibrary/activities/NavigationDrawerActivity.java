package com.obrara.smileyapplibrary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.Tracker;
import com.obrara.smileyapplibrary.billing.BillingPurchase;
import com.obrara.smileyapplibrary.game.GameScores;
import com.obrara.smileyapplibrary.game.GameSignInHelper;
import com.obrara.smileyapplibrary.premium.PremiumStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens reached from the navigation drawer. The drawer lists the items of R.menu.drawer_menu;
 * the item of the current screen (getNavigationId) is checked.
 */
public abstract class NavigationDrawerActivity extends SmileyAppActivity implements GameSignInHelper.Listener {

    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /** The screen's own layout, inside the drawer. */
    protected View contentView;

    /** The user owns the full version. */
    protected boolean premium;
    protected FirebaseRemoteConfig remoteConfig;
    protected PremiumStore.State premiumState;

    // Play Games session
    protected GameSignInHelper signInHelper;
    protected Tracker analytics;

    /** The drawer item of this screen. */
    protected abstract int getNavigationId();

    @Override
    protected void initActivity(Bundle bundle, boolean showToolbar) {
        super.initActivity(bundle, showToolbar);
        premium = SmileyApplication.isFullVersion;
        premiumState = new PremiumStore().load(this);
        analytics = getAppState().getTracker();
        signInHelper = new GameSignInHelper(this, this);
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (IllegalStateException e) {
            remoteConfig = null;
        }
    }

    @Override
    protected void setContentLayout(int layoutResId, int titleResId) {
        setContentView(R.layout.navigation_drawer_layout);
        setTitle(titleResId);
        applyToolbarVisibility();
        FrameLayout frame = findViewById(R.id.content_frame);
        contentView = LayoutInflater.from(this).inflate(layoutResId, frame, false);
        frame.addView(contentView);
        drawerLayout = findViewById(R.id.drawer_layout);
        setupDrawerList(findViewById(R.id.drawer_list));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();
    }

    private void setupDrawerList(ListView list) {
        Menu menu = new PopupMenu(this, list).getMenu();
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
            titles.add(menu.getItem(i).getTitle());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, titles));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == getNavigationId()) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            openNavigationItem(items.get(position).getItemId());
        });
    }

    /** Opens the screen of a drawer item; the current screen's item only closes the drawer. */
    public void openNavigationItem(int itemId) {
        if (itemId == getNavigationId()) {
            return;
        }
        Class<?> target = null;
        try {
            if (itemId == R.id.nav_home) {
                target = getAppState().getMainActivityClass();
            } else if (itemId == R.id.nav_premium) {
                target = PremiumScreenActivity.class;
            } else if (itemId == R.id.nav_settings) {
                target = getAppState().getSettingsActivityClass();
            } else if (itemId == R.id.nav_game) {
                target = GameActivity.class;
            }
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ================= Store =================

    /** Reads the premium state again from the application. */
    protected void restorePurchaseState() {
        premium = SmileyApplication.isFullVersion || premiumState.purchased;
    }

    /** The owned purchases changed. */
    protected void onRefreshPurchases() {
        restorePurchaseState();
    }

    /** Shows the prices once the store offered them. */
    protected void loadPrices() {
        if (SmileyApplication.billingReady) {
            onPricesUpdated();
        }
    }

    protected void onPricesUpdated() {
    }

    /** The purchases owned after a purchase flow, and whether their payload was refused. */
    public void onPurchaseResult(List<BillingPurchase> purchases, boolean payloadError) {
        onRefreshPurchases();
    }

    public void onPurchaseCancelled() {
    }

    public void onPurchaseFailed() {
    }

    // ================= Play Games =================

    protected void signIn() {
        signInHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        signInHelper.signOut();
    }

    protected boolean isSignedIn() {
        return signInHelper != null && signInHelper.isSignedIn();
    }

    protected GoogleApiClient getApiClient() {
        return signInHelper.getApiClient();
    }

    /** Signed in: the player's scores are read. */
    @Override
    public void onStartSession() {
        GameScores.load(this);
    }

    /** The sign-in state changed without a session (failure or sign-out). */
    @Override
    public void onRefreshSession() {
    }

    protected void sendScreenView() {
        analytics.sendScreenView(getClass().getSimpleName());
    }

    protected void fadeIn(View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }
}
