/*
 * Each constant holds one SimpleDateFormat built from its pattern when the enum loads, using the
 * default locale and time zone; format and parse return null for null input.
 */
package com.renrifen.smartlock.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public enum TimeUtil {
    /**
     * Patterns with hh are 12-hour without an AM/PM marker, so 13:05 formats as 01:05; the HH
     * patterns keep 24-hour time.
     */
    TIME_NOT_SECOND("hh:mm"),
    TIME_NOT_SECOND_OF_DAY("HH:mm"),
    TIME_NOT_HOUR("mm:ss"),
    TIME("hh:mm:ss"),
    TIME_OF_DAY("HH:mm:ss"),
    DATE_NOT_DAY("yyyy-MM"),
    DATE_NOT_YEAR("MM-dd"),
    DATE_NOT_YEAR_1("MM/dd"),
    DATE("yyyy-MM-dd"),
    ALL("yyyy-MM-dd hh:mm:ss"),
    ALL_OF_DAY("yyyy-MM-dd HH:mm:ss"),
    ALL_OF_DAY_NO_SEC("yyyy-MM-dd HH:mm"),
    ALL_NO_CONNECTOR("yyyyMMddHHmmss");

    DateFormat df;

    private TimeUtil(String pattern) {
        this.df = new SimpleDateFormat(pattern);
    }


    public String format(Date date) {
        return date != null ? df.format(date) : null;
    }

    public Date parse(String source) throws ParseException {
        return source != null ? df.parse(source) : null;
    }


}
