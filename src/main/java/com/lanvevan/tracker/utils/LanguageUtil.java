/*
 * Translates the app's stored language choice, an int from AppLocale, into a java.util.Locale or a
 * LanguageMetaEntry. getAppLocale reads that choice from ShareData under the key "AppLocale" and
 * asks getCustomizedLocaleMeta for the matching entry. When the choice is the system default or
 * unmapped, it builds the entry from the current resource configuration instead. The two mapping
 * switches list the same codes in the same order.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.LanguageMetaEntry;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Integer codes stored as the user's language choice; 0 means follow the device.
     */
    public static class AppLocale {
        public static final int SystemDefault = 0;
        public static final int en = 1;
        public static final int pt = 2;
        public static final int pt_BR = 3;
        public static final int vi = 4;
        public static final int es = 5;
        public static final int zh = 6;
        public static final int fa = 7;
        public static final int ar = 8;
        public static final int nl = 9;
        public static final int de = 10;
        public static final int bn = 11;
        public static final int it = 12;
        public static final int in = 13;
        public static final int fr = 14;
        public static final int no = 15;
        public static final int th = 16;
        public static final int km = 17;
    }

    /**
     * 获取自定义的locale信息
     */
    public static Locale getCustomizedLocale(int type) {
        // Each listed code maps to a fixed Locale, and pt_BR is the only one that carries a
        // country.
        switch (type) {
            case AppLocale.en:
                return Locale.ENGLISH;
            case AppLocale.pt:
                return new Locale("pt");
            case AppLocale.vi:
                return new Locale("vi");
            case AppLocale.es:
                return new Locale("es");
            case AppLocale.zh:
                return Locale.SIMPLIFIED_CHINESE;
            case AppLocale.ar:
                return new Locale("ar");
            case AppLocale.nl:
                return new Locale("nl");
            case AppLocale.de:
                return Locale.GERMAN;
            case AppLocale.fr:
                return new Locale("fr");
            case AppLocale.it:
                return Locale.ITALIAN;

            case AppLocale.bn:
                return new Locale("bn");
            case AppLocale.in:
                return new Locale("in");
            case AppLocale.fa:
                return new Locale("fa");
            case AppLocale.no:
                return new Locale("no");
            case AppLocale.th:
                return new Locale("th");
            case AppLocale.km:
                return new Locale("km");
            case AppLocale.pt_BR:
                return new Locale("pt", "BR");
            // A device language of "nb" is mapped to Norwegian ("no", "NO") so it matches the no
            // entry. Any other system default, and any unlisted code, falls through to
            // Locale.getDefault().
            case AppLocale.SystemDefault:
                if ("nb".equals(Locale.getDefault().getLanguage()))
                    return new Locale("no", "NO");
                break;
        }
        return Locale.getDefault();
    }

    /**
     * 获取自定义的locale信息的描述
     */
    public static LanguageMetaEntry getCustomizedLocaleMeta(int type) {
        // Returns null for SystemDefault and for unlisted codes, and getAppLocale treats null as a
        // signal to use the device configuration.
        switch (type) {
            case AppLocale.en:
                return new LanguageMetaEntry("en");
            case AppLocale.pt:
                return new LanguageMetaEntry("pt");
            case AppLocale.vi:
                return new LanguageMetaEntry("vi");
            case AppLocale.es:
                return new LanguageMetaEntry("es");
            case AppLocale.zh:
                return new LanguageMetaEntry("zh");
            case AppLocale.ar:
                return new LanguageMetaEntry("ar");
            case AppLocale.nl:
                return new LanguageMetaEntry("nl");
            case AppLocale.de:
                return new LanguageMetaEntry("de");
            case AppLocale.fr:
                return new LanguageMetaEntry("fr");
            case AppLocale.it:
                return new LanguageMetaEntry("it");

            case AppLocale.bn:
                return new LanguageMetaEntry("bn");
            case AppLocale.in:
                return new LanguageMetaEntry("in");
            case AppLocale.fa:
                return new LanguageMetaEntry("fa");
            case AppLocale.no:
                return new LanguageMetaEntry("no");
            case AppLocale.th:
                return new LanguageMetaEntry("th");
            case AppLocale.km:
                return new LanguageMetaEntry("km");
            case AppLocale.pt_BR:
                return new LanguageMetaEntry("pt", "BR");
            case AppLocale.SystemDefault:
                break;
        }
        return null;
    }


    /**
     * Creates a ShareData on each call and reads the stored code, defaulting to SystemDefault.
     */
    public static LanguageMetaEntry getAppLocale(Context context) {
        ShareData sd = new ShareData(context);
        int type = sd.getInt("AppLocale", AppLocale.SystemDefault);
        LanguageMetaEntry meta = getCustomizedLocaleMeta(type);
        if (meta == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            // An empty device language is replaced with the literal "NULL".
            String language = ItStringUtil.safeToString(locale.getLanguage(), "NULL");
            String country = locale.getCountry();
            meta = new LanguageMetaEntry(language, country);
        } else {
            // A chosen language with no country borrows the device's country, so choosing en on a
            // device set to pt_BR yields language en with country BR.
            if (TextUtils.isEmpty(meta.getCountry()))
                meta.setCountry(context.getResources().getConfiguration().locale.getCountry());
        }
        return meta;
    }
}
