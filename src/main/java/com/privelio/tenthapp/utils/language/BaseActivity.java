package com.privelio.tenthapp.utils.language;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privelio.tenthapp.utils.SharedHelperModel;

import java.util.Locale;

/**
 * Base of the screens: applies the stored language ("en"/"ta") when the screen is created.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String lang = new SharedHelperModel(this).getLang();
        if (!lang.isEmpty()) {
            LocaleUtils.setLocale(new Locale(lang));
            LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
        }
        super.onCreate(savedInstanceState);
    }
}
