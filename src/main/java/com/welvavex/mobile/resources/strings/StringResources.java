package com.welvavex.mobile.resources.strings;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up text by key for code that has no Context at hand. A key is first looked up as a string
 * resource of the application (set with init); month and day labels come from the locale's date
 * symbols; other keys come from the built-in English table. An unknown key is returned as is.
 */
public final class StringResources {

    private static Context appContext = null;

    private static final Map<String, String> defaults = new HashMap<String, String>();

    private static final String[] MONTH_KEYS = {"january", "february", "march", "april", "may", "june", "july",
            "august", "september", "october", "november", "december"};

    /** Index i is the java.util.Calendar day constant i + 1 (Sunday first). */
    private static final String[] DAY_KEYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday"};

    static {
        defaults.put("lbs", "lbs");
        defaults.put("kg", "kg");
        defaults.put("inches", "in");
        defaults.put("cm", "cm");
        defaults.put("won", "Won by");
        defaults.put("lost", "Lost by");
        defaults.put("ahead", "Ahead by");
        defaults.put("behind", "Behind by");
        defaults.put("networkUnexpectedError", "An unexpected network error occurred.");
        defaults.put("error_outOfMemory", "Out of memory.");
        defaults.put("serverConnectionError", "Could not connect to the server. ");
        defaults.put("httpCode", "HTTP code");
    }

    private StringResources() {
    }

    /**
     * Lets lookups find the application's string resources.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getString(String key) {
        if (key == null) {
            return null;
        }
        Context context = appContext;
        if (context != null) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        String dateLabel = getDateLabel(key);
        if (dateLabel != null) {
            return dateLabel;
        }
        String value = defaults.get(key);
        return value != null ? value : key;
    }

    public static String get(String key) {
        return getString(key);
    }

    /**
     * januaryLongLabel, januaryShortLabel, mondayLongLabel, mondayShortLabel,
     * mondayFirstCharacter and the like, in the default locale.
     */
    private static String getDateLabel(String key) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
        for (int i = 0; i < MONTH_KEYS.length; i++) {
            if (key.equals(MONTH_KEYS[i] + "LongLabel")) {
                return symbols.getMonths()[i];
            }
            if (key.equals(MONTH_KEYS[i] + "ShortLabel")) {
                return symbols.getShortMonths()[i];
            }
        }
        for (int i = 0; i < DAY_KEYS.length; i++) {
            // DateFormatSymbols day arrays are indexed by Calendar.SUNDAY (1) .. SATURDAY (7)
            if (key.equals(DAY_KEYS[i] + "LongLabel")) {
                return symbols.getWeekdays()[i + 1];
            }
            if (key.equals(DAY_KEYS[i] + "ShortLabel")) {
                return symbols.getShortWeekdays()[i + 1];
            }
            if (key.equals(DAY_KEYS[i] + "FirstCharacter")) {
                String name = symbols.getWeekdays()[i + 1];
                return name.length() > 0 ? name.substring(0, 1) : name;
            }
        }
        return null;
    }
}
