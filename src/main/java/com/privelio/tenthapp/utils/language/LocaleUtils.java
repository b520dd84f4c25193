/*
 * Remembers one locale in a static field and pushes it into the Application's resources; setLocale
 * must run before updateConfig, which does nothing while no locale is set.
 */
package com.privelio.tenthapp.utils.language;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the chosen locale and applies it to the application's resources.
 */
public class LocaleUtils {

    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        Locale.setDefault(locale);
    }

    public static void updateConfig(Application app, Configuration configuration) {
        if (sLocale == null) return;
        // A copy is changed so the Configuration passed in stays as it was.
        Configuration config = new Configuration(configuration);
        config.setLocale(sLocale);
        Resources res = app.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
