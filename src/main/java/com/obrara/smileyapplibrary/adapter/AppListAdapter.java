/*
 * Backs a list of MessagingApp rows, each showing the app's label and a checkbox for its enabled
 * flag. Toggling goes through setAppEnabled, which updates the object and writes the flag under
 * the app's preference key, so the row and the stored preference stay in step. The adapter sets no
 * listener on the checkbox itself.
 */
package com.obrara.smileyapplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrara.smileyapplibrary.MessagingApp;
import com.obrara.smileyapplibrary.R;

import core.lib.utils.PreferenceStore;

import java.util.List;

/**
 * Rows of the floating icon's messaging apps: the app's name and its on/off state, kept in the
 * preferences.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessagingApp> apps;
    private final PreferenceStore preferences;

    public AppListAdapter(Context context, List<MessagingApp> apps) {
        this.context = context;
        // Held by reference, not copied: positions given to getView and setAppEnabledAt index this
        // list, so a change to it has to be followed by notifyDataSetChanged.
        this.apps = apps;
        this.preferences = new PreferenceStore(context);
    }

    public void setAppEnabled(MessagingApp app, boolean enabled) {
        app.setEnabled(enabled);
        preferences.putBoolean(app.getPreference().getPreferenceKey(), enabled);
    }

    public void setAppEnabledAt(int position, boolean enabled) {
        setAppEnabled(apps.get(position), enabled);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public MessagingApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both of its fields are set below on every call, so it
        // never keeps the previous app's text or check state.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_messaging_app, parent, false);
        MessagingApp app = apps.get(position);
        ((TextView) row.findViewById(R.id.text_app_name)).setText(app.getLabel());
        ((CheckBox) row.findViewById(R.id.checkbox_app_enabled)).setChecked(app.isEnabled());
        return row;
    }
}
