/*
 * Wraps the default SharedPreferences with typed getters and writers, plus helpers for three fixed
 * keys: the floating-widget switch, the rate-prompt count and the first-run flag. Every write goes
 * through its own editor and is applied at once.
 */
package com.solrovex.stickers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and counters, kept in the default SharedPreferences. initialize must run
 * before getInstance, which otherwise returns null.
 */
public class Preferences {
    private static final String FLOATING_WIDGET_ENABLED = "floating_widget_enabled";
    private static final String ASK_COUNT = "ask_count";
    private static final String FIRST_RUN = "first_run";

    /**
     * Set by initialize, which the Application's onCreate calls before anything else reads it.
     */
    private static Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        // The default file, so any other code that uses PreferenceManager's defaults sees the same
        // values.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initialize(Context context) {
        // A second call replaces the instance; both wrap the same file.
        instance = new Preferences(context);
    }

    public static Preferences getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void writeInt(String key, int value) {
        // apply updates the in-memory values at once, so a read right after sees them, and writes
        // to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Null when the key was never written.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void writeFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Off until the settings screen turns it on.
     */
    public boolean isFloatingWidgetEnabled() {
        return getBoolean(FLOATING_WIDGET_ENABLED, false);
    }

    public void setIsFloatingWidgetEnabled(boolean enabled) {
        writeBoolean(FLOATING_WIDGET_ENABLED, enabled);
    }

    /**
     * How many times the rate prompt was shown, from 0.
     */
    public int getAskCount() {
        return getInt(ASK_COUNT, 0);
    }

    public void increaseAskCount() {
        // Reads the count, then writes it plus one: a count of 2 becomes 3.
        writeInt(ASK_COUNT, getAskCount() + 1);
    }

    /**
     * True until setIsFirstrun(false) is called.
     */
    public boolean isFirstRun() {
        // A missing key reads true, so a fresh install counts as a first run.
        return getBoolean(FIRST_RUN, true);
    }

    public void setIsFirstrun(boolean isFirstRun) {
        writeBoolean(FIRST_RUN, isFirstRun);
    }
}
