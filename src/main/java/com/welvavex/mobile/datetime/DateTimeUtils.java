package com.welvavex.mobile.datetime;

import com.welvavex.mobile.log.Logger;
import com.welvavex.mobile.resources.strings.StringResources;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class to acquire various datetime formats based on a
 * {@link java.util.Calendar}.
 * 
 */
public class DateTimeUtils {

    /**
     * The number of milliseconds in a day.
     */
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000; // 86,400,000

    /**
     * The number of milliseconds in an hour.
     */
    public static final int MILLIS_PER_HOUR = 60 * 60 * 1000; // 3,600,000

    /**
     * The number of milliseconds in a minute.
     */
    public static final int MILLIS_PER_MINUTE = 60 * 1000; // 60,000

    /**
     * The number of days in a week.
     */
    public static final int DAYS_IN_WEEK = 7;

    // Build calendar for use by this class
    private Calendar calendar;

    /**
     * Defaults this utility to the {@link Calendar#getInstance()} which uses
     * the local devices default timezone, and the current time as the calendar
     * date.
     */
    public DateTimeUtils() {
        // The calendar holds the construction time and does not advance. Every getter reflects
        // this moment or the last setDate/setTimeMillis.
        calendar = Calendar.getInstance();
    }

    /**
     * Sets up this utility to operate on a Calendar of the given timezone and
     * the current time.
     * 
     * @param timeZone
     *            the TimeZone intended to be used for this calendar
     */
    public DateTimeUtils(TimeZone timeZone) {
        // As with the default constructor, the time is captured once here and is not refreshed.
        calendar = Calendar.getInstance(timeZone);
    }

    /**
     * Uses the GMT TimeZone and the given time as the calendars date.
     * 
     * @param timemillis
     *            time in milliseconds since January 1, 1970 UTC
     */
    public DateTimeUtils(final long timemillis) {
        // Reading in GMT leaves the fields of the given millis unshifted. The start and end
        // methods return values on the getAdjustedMillis scale, which already include the zone
        // offset. Passing such a value back in here therefore yields local wall-clock fields. For
        // example, 09:00 local in a UTC-5 zone is stored as 09:00 GMT and reads back as 09:00.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(timemillis));
    }

    /**
     * Returns the current time on a 12-hour clock.
     * 
     * @param showAMPM
     *            hour and minutes followed by AM or PM (true) or hour and
     *            minutes only (false)
     * 
     * @return the current time formatted as hour:minuteAM or hour:minutePM,
     *         or hour:minute
     */
    public static String formatCurrentTime(boolean showAMPM) {
        // A fresh calendar in the default zone is built on every call, unlike formatTime, which
        // reads the stored calendar.
        Calendar time = Calendar.getInstance();

        String minutesString;
        // Only the minutes are padded. 9:05 in the morning becomes "9:05AM", and the hour has no
        // leading zero.
        if (time.get(Calendar.MINUTE) < 10) {
            minutesString = "0" + time.get(Calendar.MINUTE);
        } else {
            minutesString = Integer.toString(time.get(Calendar.MINUTE));
        }

        // Calendar.HOUR runs 0 to 11, so both midnight and noon read 0 and are shown as 12. AM_PM
        // 0 means AM.
        int hour = time.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12; // fix for 0-hour for 12 midnight

        String fmtTime = hour + ":" + minutesString;
        if (showAMPM) {
            fmtTime = fmtTime + (time.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        }
        return fmtTime;
    }

    /**
     * Returns the time of this utility's calendar on a 12-hour clock.
     * 
     * @param showAMPM
     *            hour and minutes followed by AM or PM (true) or hour and
     *            minutes only (false)
     * @return the calendar time formatted as hour:minuteAM or hour:minutePM,
     *         or hour:minute
     */
    public String formatTime(boolean showAMPM) {
        String minutesString;
        if (calendar.get(Calendar.MINUTE) < 10) {
            minutesString = "0" + calendar.get(Calendar.MINUTE);
        } else {
            minutesString = Integer.toString(calendar.get(Calendar.MINUTE));
        }

        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12; // fix for 0-hour for 12 midnight
        String fmtTime = hour + ":" + minutesString;
        if (showAMPM) {
            fmtTime = fmtTime
                    + (calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        }
        return fmtTime;
    }

    /**
     * @param currentCalendar
     *            the calendar to base the returned time string on
     * @param showAMPM
     *            hour and minutes followed by AM or PM (true) or hour and
     *            minutes only (false)
     * @return the calendar time formatted as hour:minuteAM or hour:minutePM,
     *         or hour:minute
     */
    public static String formatTime(Calendar currentCalendar, boolean showAMPM) {
        String minutesString;
        if (currentCalendar.get(Calendar.MINUTE) < 10) {
            minutesString = "0" + currentCalendar.get(Calendar.MINUTE);
        } else {
            minutesString = Integer.toString(currentCalendar
                    .get(Calendar.MINUTE));
        }

        int hour = currentCalendar.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12; // fix for 0-hour for 12 midnight
        String fmtTime = hour + ":" + minutesString;
        if (showAMPM) {
            fmtTime = fmtTime
                    + (currentCalendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        }
        return fmtTime;
    }
    
    /**
     * @param durationsSeconds the number of seconds
     * @return the duration formatted in [H:]mm:ss format
     */
    public static String formatDuration(long durationsSeconds) {
        StringBuffer time = new StringBuffer(10);
        int minutes = (int) (durationsSeconds / 60);
        int seconds = (int) (durationsSeconds % 60);
        int hours = minutes % 60;
        minutes = minutes / 60;
        if (minutes > 0) {
            time.append(minutes + ":");
        }
        if (hours < 10) {
            time.append("0");
        }
        time.append(hours + ":");
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);
        return time.toString();
    }

    /**
     * @param days
     *            the number to use to be converted to number of milliseconds
     * @return the number of milliseconds from the given days
     */
    public static long daysToMillis(int days) {
        // The 24L forces long arithmetic. An all-int product would overflow past 24 days, since
        // 2,147,483,647 / 86,400,000 is about 24.8.
        return days * 24L * 60L * 60L * 1000L;
    }

    /**
     * @param millis
     *            the milliseconds to be converted
     * @return the number of days in the given milliseconds
     */
    public static int millisToDays(long millis) {
        // Integer division truncates toward zero: 1.5 days of millis gives 1, and -1.5 days gives
        // -1. Results beyond the int range wrap when cast.
        return (int) (millis / 1000 / 60 / 60 / 24);
    }

    /**
     * Gets the short form of the year of this utility's calendar.<br>
     * 
     * Produces <code>08</code> for <code>2008</code>.
     * 
     * @param abbreviatedYear
     *            whether or not to return a subset of the full year
     * @return the year based on the calendar field value
     */
    public String getShortYear(final boolean abbreviatedYear) {
        // Retrieve the year
        String year = "" + calendar.get(Calendar.YEAR);
        if (abbreviatedYear) {
            // Get the last 2 digits of the year
            year = year.substring(year.length() - 2, year.length());
        }
        return year;
    }

    /**
     * Gets the name of the month in either or number, short, or long format.<br>
     * 
     * Produces <code>2</code> for <code>February</code>.
     * 
     * @param numeric
     *            if true, the returned month will be displayed in numeric form
     *            rather than string form such as <code>12</code> instead of
     *            <code>December</Code>.
     * @param abbreviatedMonth
     *            whether or not to return the shortened string form of the
     *            month such as <code>Dec</code> rather than
     *            <code>December</code>.
     * @return the month based on the calendar field value
     */
    public String getMonthName(final boolean numeric,
        final boolean abbreviatedMonth) {
        String month = "";
        // Check the month of the year for ifs specific case
        switch (calendar.get(Calendar.MONTH)) {
        case Calendar.JANUARY:
            if (numeric) {
                month = "1";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("januaryShortLabel");
            } else {
                month = StringResources.getString("januaryLongLabel");
            }
            break;
        case Calendar.FEBRUARY:
            if (numeric) {
                month = "2";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("februaryShortLabel");
            } else {
                month = StringResources.getString("februaryLongLabel");
            }

            break;
        case Calendar.MARCH:
            if (numeric) {
                month = "3";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("marchShortLabel");
            } else {
                month = StringResources.getString("marchLongLabel");
            }

            break;
        case Calendar.APRIL:
            if (numeric) {
                month = "4";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("aprilShortLabel");
            } else {
                month = StringResources.getString("aprilLongLabel");
            }

            break;
        case Calendar.MAY:
            if (numeric) {
                month = "5";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("mayShortLabel");
            } else {
                month = StringResources.getString("mayLongLabel");
            }

            break;
        case Calendar.JUNE:
            if (numeric) {
                month = "6";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("juneShortLabel");
            } else {
                month = StringResources.getString("juneLongLabel");
            }

            break;
        case Calendar.JULY:
            if (numeric) {
                month = "7";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("julyShortLabel");
            } else {
                month = StringResources.getString("julyLongLabel");
            }

            break;
        case Calendar.AUGUST:
            if (numeric) {
                month = "8";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("augustShortLabel");
            } else {
                month = StringResources.getString("augustLongLabel");
            }

            break;
        case Calendar.SEPTEMBER:
            if (numeric) {
                month = "9";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("septemberShortLabel");
            } else {
                month = StringResources.getString("septemberLongLabel");
            }

            break;
        case Calendar.OCTOBER:
            if (numeric) {
                month = "10";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("octoberShortLabel");
            } else {
                month = StringResources.getString("octoberLongLabel");
            }

            break;
        case Calendar.NOVEMBER:
            if (numeric) {
                month = "11";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("novemberShortLabel");
            } else {
                month = StringResources.getString("novemberLongLabel");
            }

            break;
        case Calendar.DECEMBER:
            if (numeric) {
                month = "12";
            } else if (abbreviatedMonth) {
                month = StringResources.getString("decemberShortLabel");
            } else {
                month = StringResources.getString("decemberLongLabel");
            }

            break;
        default:
            break;
        }
        return month;
    }

    /**
     * Gets the day of the month based on the calendar provided
     * 
     * @return the integer day in the month starting with 1
     */
    public String getDayOfMonthString() {
        // The day has no leading zero, and getStartOfMonth and getEndOfMonth parse this string
        // back to an int.
        return "" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    
    /**
     * @return the time of the start of the month
     */
    public final long getStartOfMonth() {
        // This steps back (day - 1) whole days from the adjusted time, then strips the time of day
        // through a GMT instance. For example, the 15th at 10:30 goes back 14 days to the 1st at
        // 10:30, and getStartOfDay turns that into the 1st at 00:00. MILLIS_PER_DAY is a long, so
        // the product does not overflow int.
        long monthStart = getAdjustedMillis() - (Integer.parseInt(getDayOfMonthString().trim()) - 1) * MILLIS_PER_DAY;
        return new DateTimeUtils(monthStart).getStartOfDay();
    }
    
    /**
     * @return the time of the end of the month
     */
    public final long getEndOfMonth() {
        // This steps forward (days in month - day) whole days to the last day of the month. For
        // example, the 10th of a 30-day month moves forward 20 days to the 30th, and the GMT
        // instance then takes that day's end.
        long monthEnd = getAdjustedMillis() + (getDaysInCurrentMonth() - Integer.parseInt(getDayOfMonthString().trim())) * MILLIS_PER_DAY;
        return new DateTimeUtils(monthEnd).getEndOfDay();
    }
    
    /**
     * @param abbreviatedDay
     *            if true, the returned day will be displayed in short string
     *            form, otherwise in long string form
     * 
     * @return the day based on the calendar field value
     */
    public String getDayName(final boolean abbreviatedDay) {
        String day = "";
        // If DAY_OF_WEEK matches no constant, the empty string is returned.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("sundayShortLabel");
            } else {
                day = StringResources.getString("sundayLongLabel");
            }

            break;
        case Calendar.MONDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("mondayShortLabel");
            } else {
                day = StringResources.getString("mondayLongLabel");
            }

            break;
        case Calendar.TUESDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("tuesdayShortLabel");
            } else {
                day = StringResources.getString("tuesdayLongLabel");
            }

            break;
        case Calendar.WEDNESDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("wednesdayShortLabel");
            } else {
                day = StringResources.getString("wednesdayLongLabel");
            }

            break;
        case Calendar.THURSDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("thursdayShortLabel");
            } else {
                day = StringResources.getString("thursdayLongLabel");
            }

            break;
        case Calendar.FRIDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("fridayShortLabel");
            } else {
                day = StringResources.getString("fridayLongLabel");
            }

            break;
        case Calendar.SATURDAY:
            if (abbreviatedDay) {
                day = StringResources.getString("saturdayShortLabel");
            } else {
                day = StringResources.getString("saturdayLongLabel");
            }

            break;
        default:
            break;
        }
        return day;
    }

    /**
     * @return the day of the week based on the calendar provided
     */
    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * @return int from 1 to 7 where monday = 1 and sunday = 7
     * 
     */
    public int getWeekdayIndex() {
        // Indexing here is Monday = 1 to Sunday = 7, so subtracting 1 gives the index into
        // getDayNames and getDayFirstCharacters. The -1 result is reached only for a DAY_OF_WEEK
        // outside the Calendar constants.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            return 7;
        case Calendar.MONDAY:
            return 1;
        case Calendar.TUESDAY:
            return 2;
        case Calendar.WEDNESDAY:
            return 3;
        case Calendar.THURSDAY:
            return 4;
        case Calendar.FRIDAY:
            return 5;
        case Calendar.SATURDAY:
            return 6;
        }
        return -1; // should never get here.
    }

    /**
     * @return the time of the start of the week, based on the current time
     */
    public final long getStartOfWeek() {
        // the offset assumes START of week is Monday
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 2; // -1 for
                                                                // 0-indexing
                                                                // and -1
                                                                // for
                                                                // starting
                                                                // at
                                                                // Monday
        if (offset < 0) {
            // With Monday as the week start, Sunday (1) first gives -1 and wraps to 6. Sunday thus
            // stays in the week that began the previous Monday. Wednesday (4) gives 2.
            offset += 7; // to make Monday day 0 & Sunday day 6
        }
        long startOfDay = getStartOfDay();
        // MILLIS_PER_DAY is a long, so offset * MILLIS_PER_DAY is computed in long. The result is
        // local midnight of that Monday on the adjusted scale.
        return startOfDay - (offset * MILLIS_PER_DAY);

    }
    

    /**
     * @return the time of the end of the week, based on the current time
     */
    public final long getEndOfWeek() {
        // the offset assumes START of week is Monday
        int offset = 8;
        // 8 - DAY_OF_WEEK counts the days forward to Sunday. Monday (2) gives 6 and Saturday (7)
        // gives 1. Sunday itself is the last day, so its offset is 0.
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            offset = offset - calendar.get(Calendar.DAY_OF_WEEK);
        } else {
            offset = 0;
        }
        long endOfDay = getEndOfDay();
        return endOfDay + (offset * MILLIS_PER_DAY);
    }

    /**
     * 
     * @param startOfWeekDay
     *            The desired start day for week calculation (1 = Sunday, 2 =
     *            Monday ... 7 = Saturday)
     * @return the time of the start of the week, based on startOfWeekDay
     */
    public final long getStartOfWeek(int startOfWeekDay) {
        // A positive offsetDays steps back and a negative one steps forward. For example, with a
        // Monday (2) start on a Wednesday (4), offsetDays is 2. On a Sunday (1) with a Monday
        // start it is -1, which the next branch turns into 6.
        int offsetDays = calendar.get(Calendar.DAY_OF_WEEK) - startOfWeekDay;
        // Special conditions if the week is starting on sunday
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            && offsetDays != 0) {
            offsetDays += 7;
        } else if (offsetDays < 0) {
            offsetDays += 7;
        }

        long startOfDay = getStartOfDay();
        return startOfDay - (offsetDays * MILLIS_PER_DAY);

    }

    /**
     * 
     * @param startOfWeekDay
     *            The desired start day for week calculation (1 = Sunday, 2 =
     *            Monday ... 7 = Saturday)
     * @return the time of the end of the day on which the week starts, based
     *         on startOfWeekDay
     */
    public final long getEndOfWeek(int startOfWeekDay) {
        // This uses the same offset rule as getStartOfWeek(int), but from the end of the current
        // day. The result is the end of the start day, not the end of the week.
        int offsetDays = calendar.get(Calendar.DAY_OF_WEEK) - startOfWeekDay;
        // Special conditions if the week is starting on sunday
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            && offsetDays != 0) {
            offsetDays += 7;
        } else if (offsetDays < 0) {
            offsetDays += 7;
        }

        long endOfDay = getEndOfDay();
        return endOfDay - (offsetDays * MILLIS_PER_DAY);

    }

    /**
     * @return the time of the start of the given day, based on the current time
     */
    public final long getStartOfDay() {
        // This is the wall-clock time elapsed since local midnight. The int arithmetic fits: at
        // most 23*3,600,000 + 59*60,000 + 59*1000 + 999 = 86,399,999. For example, 10:30:15.250
        // gives 37,815,250.
        long timeToSubtract = getHour() * MILLIS_PER_HOUR + getMinute()
            * MILLIS_PER_MINUTE + getSecond() * 1000 + getMillisecond();

        // Subtracting from the adjusted millis lands on local midnight, still on the adjusted
        // scale.
        return getAdjustedMillis() - timeToSubtract;
    }

    /**
     * @return the time of the end of the given day, based on the current time
     */
    public final long getEndOfDay() {
        long timeDifference = getHour() * MILLIS_PER_HOUR + getMinute()
            * MILLIS_PER_MINUTE + getSecond() * 1000 + getMillisecond();

        return getAdjustedMillis() + (MILLIS_PER_DAY - 1000 - timeDifference);
    }

    /**
     * @param abbreviateWeek
     *            if true, the returned start of the week would appear in the
     *            form of: Mon, 17 Dec 07.
     * @return the day of the week, day of month, month, and the year of the
     *         beginning of the given week
     */
    public String formatStartOfWeek(final boolean abbreviateWeek) {
        // getStartOfWeek returns adjusted millis, so the GMT constructor reads them back as local
        // wall-clock fields for the name lookups.
        DateTimeUtils startOfWeek = new DateTimeUtils(getStartOfWeek());
        return startOfWeek.getDayName(abbreviateWeek) + ", "
            + startOfWeek.getDayOfMonthString() + " "
            + startOfWeek.getMonthName(false, abbreviateWeek) + " "
            + startOfWeek.getShortYear(abbreviateWeek);
    }

    /**
     * @param abbreviateWeek
     *            if true, the returned end of the week would appear in the form
     *            of: Sun, 23 Dec 07
     * @return the day of the week, day of month, month, and the year of the end
     *         of the given week
     */
    public String formatEndOfWeek(final boolean abbreviateWeek) {
        // The same adjusted-to-GMT round trip as formatStartOfWeek, applied to the week's end.
        DateTimeUtils endOfWeek = new DateTimeUtils(getEndOfWeek());
        return endOfWeek.getDayName(abbreviateWeek) + ", "
            + endOfWeek.getDayOfMonthString() + " "
            + endOfWeek.getMonthName(false, abbreviateWeek) + " "
            + endOfWeek.getShortYear(abbreviateWeek);
    }

    /**
     * @param abbreviateDateDetails
     *            returns date with abbreviate week day , month, and year if
     *            true; if false, returns date with long form week day, month,
     *            and year.
     * @return current date in the form: Mon, 1 Dec 08
     */
    public String formatDate(final boolean abbreviateDateDetails) {
        return getDayName(abbreviateDateDetails) + ", " + getDayOfMonthString()
            + " " + getMonthName(false, abbreviateDateDetails) + " "
            + getShortYear(abbreviateDateDetails);
    }

    /**
     * Gets the 24 hour field of the hour.
     * 
     * @return 24 hour field of the day
     */
    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the minutes field of a calendar minutes [0,60)
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * @return the seconds field of a calendar seconds [0,60]
     */
    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    /**
     * @return the milliseconds field of a calendar milliseconds [0,1000)
     */
    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * @return the first characters of the days of the week starting from monday
     */
    public char[] getDayFirstCharacters() {

        char[] dayFirstCharacter = new char[7];

        // Index 0 is Monday and index 6 is Sunday. Each resource string must be non-empty, or
        // charAt(0) throws StringIndexOutOfBoundsException.
        dayFirstCharacter[0] = StringResources.getString("mondayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[1] = StringResources.getString("tuesdayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[2] = StringResources.getString("wednesdayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[3] = StringResources.getString("thursdayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[4] = StringResources.getString("fridayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[5] = StringResources.getString("saturdayFirstCharacter")
            .charAt(0);
        dayFirstCharacter[6] = StringResources.getString("sundayFirstCharacter")
            .charAt(0);

        return dayFirstCharacter;
    }

    /**
     * @param abbreviated
     *            if true, return abbreviated form of the day, else large form.
     * @return the day of the week form of the week's seven days in a string
     *         array starting from monday to sunday
     */
    public String[] getDayNames(final boolean abbreviated) {
        // Index 0 is Monday and index 6 is Sunday, matching getWeekdayIndex() - 1 and
        // getFirstWeekdayOfMonth.
        String[] openDays = new String[7];
        openDays[0] = abbreviated ? StringResources.getString("mondayShortLabel")
            : StringResources.getString("mondayLongLabel");
        openDays[1] = abbreviated ? StringResources.getString("tuesdayShortLabel")
            : StringResources.getString("tuesdayLongLabel");
        openDays[2] = abbreviated ? StringResources.getString("wednesdayShortLabel")
            : StringResources.getString("wednesdayLongLabel");
        openDays[3] = abbreviated ? StringResources.getString("thursdayShortLabel")
            : StringResources.getString("thursdayLongLabel");
        openDays[4] = abbreviated ? StringResources.getString("fridayShortLabel")
            : StringResources.getString("fridayLongLabel");
        openDays[5] = abbreviated ? StringResources.getString("saturdayShortLabel")
            : StringResources.getString("saturdayLongLabel");
        openDays[6] = abbreviated ? StringResources.getString("sundayShortLabel")
            : StringResources.getString("sundayLongLabel");

        return openDays;
    }

    /**
     * @param abbreviated
     *            if true, return abbreviated form of the month, else large form.
     * @return the month form of the year's 12 months in a string array starting
     *         from January to December
     */
    public String[] getMonthNames(final boolean abbreviated) {

        // The index equals the Calendar.MONTH value, so January is 0 and December is 11.
        String[] openMonth = new String[12];
        openMonth[0] = abbreviated ? StringResources.getString("januaryShortLabel")
            : StringResources.getString("januaryLongLabel");
        openMonth[1] = abbreviated ? StringResources.getString("februaryShortLabel")
            : StringResources.getString("februaryLongLabel");
        openMonth[2] = abbreviated ? StringResources.getString("marchShortLabel")
            : StringResources.getString("marchLongLabel");
        openMonth[3] = abbreviated ? StringResources.getString("aprilShortLabel")
            : StringResources.getString("aprilLongLabel");
        openMonth[4] = abbreviated ? StringResources.getString("mayShortLabel")
            : StringResources.getString("mayLongLabel");
        openMonth[5] = abbreviated ? StringResources.getString("juneShortLabel")
            : StringResources.getString("juneLongLabel");
        openMonth[6] = abbreviated ? StringResources.getString("julyShortLabel")
            : StringResources.getString("julyLongLabel");
        openMonth[7] = abbreviated ? StringResources.getString("augustShortLabel")
            : StringResources.getString("augustLongLabel");
        openMonth[8] = abbreviated ? StringResources.getString("septemberShortLabel")
            : StringResources.getString("septemberLongLabel");
        openMonth[9] = abbreviated ? StringResources.getString("octoberShortLabel")
            : StringResources.getString("octoberLongLabel");
        openMonth[10] = abbreviated ? StringResources.getString("novemberShortLabel")
            : StringResources.getString("novemberLongLabel");
        openMonth[11] = abbreviated ? StringResources.getString("decemberShortLabel")
            : StringResources.getString("decemberLongLabel");
        return openMonth;

    }

    /**
     * 
     * @param month
     *            the month to be performed on, based on a 0-index of the year
     * @param year
     *            the 4-digit year
     * @return the first day of the month, starting from 0 for Monday 1 for
     *         Tuesday etc up to Sunday = 6
     */
    public int getFirstWeekdayOfMonth(final int month, final int year) {
        // This local calendar shadows the field and uses the device default zone and current time,
        // so the field calendar is left untouched. An out-of-range month is only logged, and the
        // result is then the weekday of today. The shift (DAY_OF_WEEK + 5) % 7 maps Monday (2) to
        // 0 and Sunday (1) to 6.
        Calendar calendar = Calendar.getInstance();

        try {
            if (month > 11 || month < 0)
                throw new IllegalArgumentException(
                    "DT::GST you've passed in incorrect parameters!");

            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } catch (final IllegalArgumentException e) {
            Logger.log("DT::GST IllegalArgumentException: " + e);
        }

        // Shift so that Monday = 0 and Sunday = 6
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
    
    /**
     * Get the total amount of days in the calendars current month
     * @return the total days in the current month of the calendar as an int
     */
    public int getDaysInCurrentMonth(){
       return getDaysInMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }
    /**
     * Retrieves the total number of days in the given month of a particular year.
     * @param month the month to retrieve the amount of days for (ZERO index, Jan=0)
     * @param year the year to retrieve total number of days
     * @return the total amount of days in a given month as an int, or 0 for an
     *         invalid month
     */
    public int getDaysInMonth(int month, int year){
        
        try {
            // An out-of-range month is logged and yields 0 rather than throwing.
            // getDaysInCurrentMonth never reaches this for a Gregorian calendar.
            if (month > 11 || month < 0)
                throw new IllegalArgumentException("DT::GNODFM you've passed in incorrect parameters!");

        } catch (final IllegalArgumentException e) {
            Logger.log("DT::GNODFM IllegalArgumentException: " + e);
            return 0;
        }
        
        //return the number of days in the given month and year   
        switch (month) {
        case Calendar.APRIL: 
            return 30;
        case Calendar.JUNE: 
            return 30;
        case Calendar.SEPTEMBER:
            return 30;
        case Calendar.NOVEMBER:
            return 30;
        // 2000 and 2024 give 29; 1900 and 2100 give 28.
        case Calendar.FEBRUARY:
            //leap year can only occur on a fully divisible by four year like 2000 and 2004 but NOT 2100.
            if(((year%4 == 0) && !(year%100 == 0)) || (year%400 == 0)) return 29;
            else return 28;
        // Month constants are 0-based. The months left here are January, March, May, July, August,
        // October and December.
        default: //return 31 for all other months
            return 31;
        }
    }
    /**
     * Sets the calendar of this utility to the specified value.
     * 
     * @param date
     *            date of this utilities calendar
     */
    public void setDate(Date date) {
        // This mutates the calendar that getCalendar hands out, so holders of that reference see
        // the change.
        calendar.setTime(date);
    }

    /**
     * Sets the calendar of this utility to the specified time value.
     * 
     * @param timeMillis
     *            the time in milliseconds since January 1, 1970 0:00 UTC
     */
    public void setTimeMillis(long timeMillis) {
        setDate(new Date(timeMillis));
    }

    /**
     * @return the calendar this utility operates in
     */
    public Calendar getCalendar() {
        // This returns the live field rather than a copy, so changes made through it alter this
        // utility's results.
        return calendar;
    }

    /**
     * Returns this calendar's time value, with the timezone offset added in.
     * 
     * @return the current calendar time with the timezone offset added in
     */
    public long getAdjustedMillis() {
        // This is the UTC instant plus the zone offset, so local wall-clock time is expressed as
        // if it were UTC. For example, 12:00 UTC in a +2h zone gives the millis of 14:00 UTC. All
        // start and end values in this class are on this scale, not true instants.
        return getCalendar().getTime().getTime() + getTimeZoneOffset();
    }

    /**
     * @return the id of the timezone of the current calendar
     */
    public String getTimeZoneId() {
        return calendar.getTimeZone().getID();
    }

    /**
     * @return the offset in milliseconds of the timezone of the current
     *         calendar
     */
    public long getTimeZoneOffset() {
        TimeZone tz = getCalendar().getTimeZone();
        return tz.getOffset(
            GregorianCalendar.AD,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.DAY_OF_WEEK),
            getHour() * MILLIS_PER_HOUR + getMinute() * MILLIS_PER_MINUTE
                + getSecond() * 1000 + getMillisecond());
    }

    /**
     * @return the amount of UTC milliseconds since the epoc plus the current
     *         device's local offset
     */
    public static long getLocalTimeMillis() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        long timeOffset = tz.getOffset(
            GregorianCalendar.AD,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.DAY_OF_WEEK),
            cal.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HOUR + cal.get(Calendar.MINUTE) * MILLIS_PER_MINUTE
                + cal.get(Calendar.SECOND) * 1000 + cal.get(Calendar.MILLISECOND));
        // For the default zone, this gives the same adjusted scale as getAdjustedMillis, but from
        // the system clock at call time.
        return System.currentTimeMillis() + timeOffset;

    }

    /**
     * Gets the timestamp in ISO 8601 format:
     * {Year}-{Month}-{Day}T{Hour}h{Minute}m{Second}s{millisecond}ms<br>
     * <br>
     * 
     * Example:
     * <code><br>2008-12-01T01h19m26s36ms</code><br>
     * ex. 1:19 AM and 36 ms on Dec 1st, 2008<br>
     * 
     * @return Timestamp in ISO 8601 format
     */
    public String getIsoTimestampWithMillis() {
        // Construct ISO 8601 date with millisec
        String timestamp = "" + calendar.get(Calendar.YEAR);
        timestamp += "-";
        // Calendar.MONTH is 0-based, so January (0) prints as "01".
        timestamp += padTwoDigits(calendar.get(Calendar.MONTH) + 1);
        timestamp += "-";
        timestamp += padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));

        timestamp += "T";
        timestamp += padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
        timestamp += "h";
        timestamp += padTwoDigits(calendar.get(Calendar.MINUTE));
        timestamp += "m";
        timestamp += padTwoDigits(calendar.get(Calendar.SECOND));
        timestamp += "s";
        // padTwoDigits pads only single digits: 5 gives "05", 36 gives "36" and 123 stays "123".
        timestamp += padTwoDigits(calendar.get(Calendar.MILLISECOND));
        timestamp += "ms";

        return timestamp;
    }

    /**
     * Gets the timestamp in ISO 8601 format:
     * {Year}-{Month}-{Day}T{Hour}:{Minute}:{Second}
     * 
     * @return Timestamp in ISO 8601 format
     */
    public String getIsoTimestamp() {
        return getIsoTimestamp(false);
    }

    /**
     * Gets the timestamp in ISO 8601 format:
     * {Year}-{Month}-{Day}T{Hour}:{Minute}:{Second}{Z},<br>
     * if specified Z is appended otherwise nothing appended.
     * 
     * <br>
     * <br>
     * Example: <code><br>2008-12-02T13:02:05Z
     * <br>
     * with another sample with out Z (example above) below: <code><br>
     * 2008-12-02T13:02:05
     * 
     * @param createTzGmtTimeStamp
     *            whether to append Z to the timestamp
     * @return Timestamp in ISO 8601 format, optionally with the Z
     */
    public String getIsoTimestamp(final boolean createTzGmtTimeStamp) {

        String timestamp = "";
        // The fields are printed in the calendar's own zone, and Z is appended as-is without
        // conversion. The text denotes UTC only when that zone is GMT, as it is with the
        // millisecond constructor.
        if (createTzGmtTimeStamp) {
            timestamp = "" + calendar.get(Calendar.YEAR);
            timestamp += "-";
            timestamp += padTwoDigits(calendar.get(Calendar.MONTH) + 1);
            timestamp += "-";
            timestamp += padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));

            timestamp += "T";
            timestamp += padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
            timestamp += ":";
            timestamp += padTwoDigits(calendar.get(Calendar.MINUTE));
            timestamp += ":";
            timestamp += padTwoDigits(calendar.get(Calendar.SECOND));
            timestamp += "Z";
            return timestamp;
        }

        // Construct ISO 8601 date
        timestamp = "" + calendar.get(Calendar.YEAR);
        timestamp += "-";
        timestamp += padTwoDigits(calendar.get(Calendar.MONTH) + 1);
        timestamp += "-";
        timestamp += padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));

        timestamp += "T";
        timestamp += padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
        timestamp += ":";
        timestamp += padTwoDigits(calendar.get(Calendar.MINUTE));
        timestamp += ":";
        timestamp += padTwoDigits(calendar.get(Calendar.SECOND));

        return timestamp;
    }

    /**
     * @param number
     *            the number that is supposed to be a two digit number
     * @return returns a two digit number, padding a leading zero ONLy if
     *         necessary
     */
    private String padTwoDigits(final int number) {
        String value = "" + number;
        // Only a one-character string is padded. Three-digit values and negative numbers are
        // returned unchanged.
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

    /**
     * Gets the date portion of the timestamp in US format:<br>
     * {month}/{day}/{year}
     * 
     * @return US format date stamp
     */
    public String getUsDate() {

        // Month and day are padded but the year is not, as in "12/01/2008".
        String timestamp = padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "/";
        timestamp += padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "/";
        timestamp += calendar.get(Calendar.YEAR);
        return timestamp;
    }
}
