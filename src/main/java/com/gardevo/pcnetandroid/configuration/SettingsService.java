package com.gardevo.pcnetandroid.configuration;

import android.content.Context;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings, read from settings.properties in the assets.
 */
@Singleton
public class SettingsService {
    static final String SETTINGS_FILE = "settings.properties";

    private final Properties _settings = new Properties();

    @Inject
    public SettingsService(Context context) {
        try (InputStream stream = context.getAssets().open(SETTINGS_FILE)) {
            _settings.load(stream);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.MODEL, e, "Cannot read %s", SETTINGS_FILE);
        }
    }

    public String getString(String key) {
        return _settings.getProperty(key);
    }

    /**
     * 0 when the setting is absent.
     */
    public int getInteger(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Null when the setting is absent.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /**
     * Whether the app runs as a content viewer: no sign-in banner, and sign-out removes the
     * folios that are not installed.
     */
    public boolean isAdobeContentViewer() {
        return Boolean.TRUE.equals(getBoolean("ContentViewer"));
    }

    /**
     * Changes a setting while the app runs.
     */
    public void setString(String key, String value) {
        _settings.setProperty(key, value);
    }
}
