package com.obrara.smileyapplibrary.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.SmileyApplication;
import com.obrara.smileyapplibrary.ads.AdsManager;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import core.lib.utils.DownloadTask;
import core.lib.utils.DownloadTracker;
import core.lib.utils.LanguageHelper;

import java.io.File;

/**
 * Details of a downloadable package (extra "package_id"): its title, description and icon, and
 * the buttons that download and install its archive, or remove it. Without the full version a
 * native ad (the one AdsManager loaded last) shows below.
 */
public class DownloadablePackageActivity extends SmileyAppActivity {

    private DownloadablePackageDefinition definition;
    private Button downloadButton;
    private Button removeButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, !isFullScreen());
        setContentLayout(R.layout.activity_downloadable_package, R.string.package_details);
        definition = getPackageById(getIntent().getStringExtra("package_id"));
        if (definition == null) {
            finish();
            return;
        }
        String language = LanguageHelper.getLanguage();
        ((TextView) findViewById(R.id.text_package_title)).setText(definition.getTranslatedTitle(language));
        ((TextView) findViewById(R.id.text_package_desc)).setText(definition.getTranslatedDescription(language));
        ImageView icon = findViewById(R.id.image_package);
        if (definition.getIconRes() != 0) {
            icon.setImageResource(definition.getIconRes());
        } else if (definition.getIconURL("en".equals(language)) != null) {
            Glide.with(this).load(definition.getIconURL("en".equals(language))).placeholder(R.drawable.image_placeholder).into(icon);
        }
        downloadButton = findViewById(R.id.button_download);
        removeButton = findViewById(R.id.button_remove);
        progressBar = findViewById(R.id.progress_download);
        statusText = findViewById(R.id.text_package_status);
        downloadButton.setOnClickListener(v -> downloadPackage());
        removeButton.setOnClickListener(v -> {
            removePackage(this, definition);
            updateViews();
        });
        updateViews();
        AdsManager.loadNativeAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNativeAd();
    }

    /** Binds the loaded native ad, AdMob's or else Facebook's, into its layout. */
    void showNativeAd() {
        ViewGroup container = findViewById(R.id.native_ad_container);
        container.removeAllViews();
        if (SmileyApplication.isFullVersion) {
            return;
        }
        if (AdsManager.adMobNativeAd != null) {
            NativeAdView adView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.native_ad_admob, container, false);
            AdsManager.bindAdMobNativeAd(adView, AdsManager.adMobNativeAd);
            container.addView(adView);
        } else if (AdsManager.facebookNativeAd != null && AdsManager.facebookNativeAd.isAdLoaded()) {
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(this).inflate(R.layout.native_ad_facebook, container, false);
            AdsManager.bindFacebookNativeAd(adLayout, AdsManager.facebookNativeAd);
            container.addView(adLayout);
        }
    }

    private void updateViews() {
        boolean downloading = downloadTask != null;
        boolean installed = definition.isInstalled();
        boolean update = installed && definition.getActualVersion() < definition.version;
        downloadButton.setVisibility(!downloading && (!installed || update) ? View.VISIBLE : View.GONE);
        downloadButton.setText(update ? R.string.update_package : R.string.download_package);
        removeButton.setVisibility(!downloading && installed ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        statusText.setText(downloading ? R.string.downloading : installed ? R.string.package_installed : R.string.package_not_installed);
    }

    /** Downloads the archive, then installs it (unzip and info.json) through loadPackageContents. */
    private void downloadPackage() {
        final String key = "pack_download_" + definition.id;
        String url;
        try {
            url = getAppState().getPackageArchiveURL(definition);
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
            return;
        }
        DownloadTracker.setStatus(appPreferences, key, DownloadTracker.Status.IN_PROGRESS);
        trackEvent("package", "download", definition.id);
        downloadTask = new DownloadTask(new File(definition.getPackageArchiveFilePath(this)), (success, result) -> {
            downloadTask = null;
            DownloadTracker.setStatus(appPreferences, key, success ? DownloadTracker.Status.DONE : DownloadTracker.Status.FAILED);
            if (success) {
                loadPackageContents(definition);
            }
            if (definition.isInstalled()) {
                appPreferences.putBoolean("notnew_package_" + definition.id, true);
                setResult(Activity.RESULT_OK);
            } else {
                showErrorResId(R.string.package_install_failed);
            }
            updateViews();
        });
        downloadTask.execute(url);
        updateViews();
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            DownloadTracker.setStatus(appPreferences, "pack_download_" + definition.id, DownloadTracker.Status.FAILED);
        }
        super.onDestroy();
    }
}
