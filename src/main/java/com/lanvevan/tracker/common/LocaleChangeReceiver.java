/*
 * When the system language changes, reads the app's chosen language from the ShareData key
 * "AppLocale", defaulting to SystemDefault. LanguageUtil turns that value into a Locale, which is
 * then written into both the given context's resources and the application's resources.
 */
package com.lanvevan.tracker.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanvevan.tracker.utils.LanguageUtil;

import java.util.Locale;

/**
 * 系统语言改变时, 重新应用App中设置的语言(ShareData "AppLocale")
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other broadcast action is ignored.
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Locale locale = LanguageUtil.getCustomizedLocale(
                new ShareData(context).getInt("AppLocale", LanguageUtil.AppLocale.SystemDefault));
        applyLocale(context.getResources(), locale);
        // Both are updated because the receiving context and the application context can hold
        // separate Resources objects.
        applyLocale(context.getApplicationContext().getResources(), locale);
    }

    private void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
