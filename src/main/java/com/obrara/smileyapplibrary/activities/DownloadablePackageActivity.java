package com.obrara.smileyapplibrary.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrara.smileyapplibrary.R;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import core.lib.utils.DownloadTask;
import core.lib.utils.DownloadTracker;
import core.lib.utils.LanguageHelper;

import java.io.File;

/**
 * Details of a downloadable package (extra "package_id"): its title, description and icon, and
 * the buttons that download and install its archive, or remove it.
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
