package com.obrara.smileyapplibrary;

/**
 * A messaging app over which the floating icon can be shown, with its on/off preference.
 */
public class MessagingApp {

    /** How the app's row is kept in the preferences. */
    public static class Preference {
        private final String packageName;
        private final String labelKey;

        Preference(String packageName, String labelKey) {
            this.packageName = packageName;
            this.labelKey = labelKey;
        }

        public String getPackageName() {
            return packageName;
        }

        /** Name of the label's string resource. */
        public String getPreferenceKeyString() {
            return labelKey;
        }

        /** The preference that keeps the app on or off. */
        public String getPreferenceKey() {
            return "floating_app_" + packageName;
        }
    }

    private final String label;
    private final Preference preference;
    private boolean enabled;

    public MessagingApp(String label, String packageName, String labelKey) {
        this.label = label;
        this.preference = new Preference(packageName, labelKey);
    }

    public String getLabel() {
        return label;
    }

    public Preference getPreference() {
        return preference;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
