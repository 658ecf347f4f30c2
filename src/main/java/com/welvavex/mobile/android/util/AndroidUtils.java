package com.welvavex.mobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.TypedValue;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and the sync code: named worker threads, network state,
 * the UTC date format of the server, and locale aware number formatting.
 */
public final class AndroidUtils {

    /** The date-time format the server uses for every *UTC value. */
    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** Formats tried, in order, when parsing a server date. */
    private static final String[] PARSE_FORMATS = {
            UTC_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private AndroidUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Threads

    /**
     * @return the live thread with the given name, or null
     */
    public static Thread findThread(String name) {
        if (name == null) {
            return null;
        }
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        int count = root.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            Thread t = threads[i];
            if (t != null && t.isAlive() && name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }

    public static Thread getThread(String name) {
        return findThread(name);
    }

    /**
     * @return true while a thread with the given name is alive
     */
    public static boolean isThreadRunning(String name) {
        return findThread(name) != null;
    }

    public static boolean isThreadAlive(String name) {
        return isThreadRunning(name);
    }

    /**
     * Tasks of WorkerThread and BackgroundTaskManager run on threads named by their key.
     */
    public static boolean isTaskRunning(String key) {
        return isThreadRunning(key);
    }

    // ---------------------------------------------------------------------------------------
    // Network

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDeviceConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // ---------------------------------------------------------------------------------------
    // Files

    /**
     * Deletes everything inside the directory at path; the directory itself stays.
     */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteRecursive(child);
            }
        }
    }

    public static float scaleDimension(float pixels, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels,
                context.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------------------------------
    // Dates

    /**
     * Parses a server date (UTC unless the text names an offset).
     *
     * @return the date, or null when text is empty or not a date
     */
    public static Date parseDate(String text) {
        if (text == null || text.trim().length() == 0 || "null".equals(text)) {
            return null;
        }
        String value = text.trim();
        for (String format : PARSE_FORMATS) {
            Date d = parseDate(value, format);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Parses text with the given pattern in UTC.
     *
     * @return the date, or null when it does not match
     */
    public static Date parseDate(String text, String format) {
        if (text == null || format == null) {
            return null;
        }
        if (format.contains("SSSS")) {
            // a fraction of more than three digits (the server's ticks) is read to the millisecond
            format = format.replaceAll("S{4,}", "SSS");
            text = text.replaceAll("\\.(\\d{3})\\d+", ".$1");
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDateTime(String text) {
        return parseDate(text);
    }

    /**
     * @return date in the server's UTC format
     */
    public static String formatDate(Date date) {
        return formatDate(date, UTC_FORMAT);
    }

    public static String formatUtc(Date date) {
        return formatDate(date);
    }

    /**
     * Formats date in UTC with the given pattern.
     */
    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * @return the date in the device's short date format and time zone
     */
    public static String formatDate(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String formatDisplayDate(Date date, Context context) {
        return formatDate(date, context);
    }

    /**
     * @return the time of day in the device's format (12 or 24 hours)
     */
    public static String formatTime(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * @return the local date and time of a millisecond time, for logs
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String formatDateTime(Date date, Context context) {
        return formatDate(date, context) + " " + formatTime(date, context);
    }

    // ---------------------------------------------------------------------------------------
    // Numbers

    /**
     * @return the decimal separator of the current locale
     */
    public static String getDecimalSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }

    /**
     * Turns a number typed or shown in the current locale ("1.234,5") into the plain form
     * Double.parseDouble reads ("1234.5").
     */
    public static String toPlainNumber(String text) {
        if (text == null) {
            return null;
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char decimal = symbols.getDecimalSeparator();
        char grouping = symbols.getGroupingSeparator();
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.trim().toCharArray()) {
            if (c == decimal) {
                sb.append('.');
            } else if (c == grouping || c == '\u00a0' || c == ' ') {
                // dropped
            } else if (c == '\u2212') {
                sb.append('-');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String normalizeDecimal(String text) {
        return toPlainNumber(text);
    }

    public static String normalizeNumber(String text) {
        return toPlainNumber(text);
    }

    public static String toStandardNumber(String text) {
        return toPlainNumber(text);
    }

    public static String sanitizeNumber(String text) {
        return toPlainNumber(text);
    }

    public static String toPlainDecimal(String text) {
        return toPlainNumber(text);
    }

    /**
     * Formats value with at most decimals fraction digits in the current locale, without grouping.
     */
    public static String formatDecimal(int decimals, double value) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(Math.max(0, decimals));
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(value);
    }

    public static String round(int decimals, double value) {
        return formatDecimal(decimals, value);
    }

    public static String formatDouble(int decimals, double value) {
        return formatDecimal(decimals, value);
    }

    /**
     * Rounds value half up to the given number of decimals.
     */
    public static double roundToPrecision(int decimals, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(Math.max(0, decimals), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Formats value in the current locale with up to 10 fraction digits.
     *
     * @param grouping whether thousands are grouped
     */
    public static String formatNumber(double value, boolean grouping) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
        df.setGroupingUsed(grouping);
        df.setMaximumFractionDigits(10);
        df.setMinimumFractionDigits(0);
        return df.format(value);
    }
}
