/*
 * Produces random identifiers and image storage paths. It builds a UUID with its dashes removed, a
 * six-digit year-month stamp from the current date, and paths of the form
 * /qimg/topic/<yyyyMM>/<uuid> or /qimg/subject/<yyyyMM>/<uuid>. A null or empty year falls back to
 * the current year-month.
 */
package com.lanvevan.tracker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class IDGenerator {

    /**
     * 获取默认的UUID
     */
    public static String getDefaultUUID() {
        return UUID
                .randomUUID()
                .toString()
                .replace("-", "");
    }

    public static String getDateYmd(){
       return new SimpleDateFormat("yyyyMM", Locale.CHINESE).format(new Date());
    }
    public static String getTopicImgName(String year) {
        if (ItStringUtil.isEmpty(year))
            year = getDateYmd();
        return "/qimg/topic/" + year + "/" + getDefaultUUID();
    }

    public static String getSubjectImgName(String year) {
        if (ItStringUtil.isEmpty(year))
            year = getDateYmd();
        return "/qimg/subject/" + year + "/" + getDefaultUUID();
    }
}
