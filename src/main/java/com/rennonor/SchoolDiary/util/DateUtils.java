/*
 * Every public method goes through parse, which tries READ_FORMATS in order, and format, which
 * builds an English-locale SimpleDateFormat in UTC or the device zone. display combines the two
 * and returns the input unchanged when nothing parses. The gmt flag decides whether 'Z' forms are
 * read as UTC. Output is in the device zone except in getDateInServerFormat, which writes UTC. The
 * comparator classes sort through the same parse, and each call makes its own SimpleDateFormat
 * instead of sharing one.
 */
package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the app. The server writes ISO times ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, or without the zone in
 * local time); the screens show "dd MMM yyyy" days and "hh:mm a" times; daycare entries are keyed by "yyyy-MM-dd".
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String LOCAL_SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_DATE = "dd MMM yyyy";
    private static final String DISPLAY_TIME = "hh:mm a";
    /** Forms read back, tried in turn; those ending in 'Z' are UTC. */
    private static final String[] READ_FORMATS = {SERVER_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", LOCAL_SERVER_FORMAT, "yyyy-MM-dd'T'HH:mm", DAY_FORMAT,
            "EEE MMM dd HH:mm:ss zzz yyyy", DISPLAY_DATE, "dd-MM-yyyy"};

    public static class TimeDifference {
        /**
         * Whole hours and the remaining minutes; both carry the sign of a negative difference.
         */
        public int hours;
        public int min;

        public TimeDifference(int hours, int min) {
            this.hours = hours;
            this.min = min;
        }
    }

    /** Newest message first. */
    public static class DateComparatorForChannelMessage implements Comparator<ChannelMessage> {
        @Override
        public int compare(ChannelMessage m1, ChannelMessage m2) {
            return compareNewestFirst(m1.getCreatedOn(), m2.getCreatedOn());
        }
    }

    /** Newest wall item first. */
    public static class DateComparatorWall implements Comparator<Wall> {
        @Override
        public int compare(Wall w1, Wall w2) {
            return compareNewestFirst(w1.getTimestamp(), w2.getTimestamp());
        }
    }

    /** Newest media first. */
    public static class DateComparatorForMedia implements Comparator<MediaDetails> {
        @Override
        public int compare(MediaDetails m1, MediaDetails m2) {
            return compareNewestFirst(m1.getTimestamp(), m2.getTimestamp());
        }
    }

    /** Newest incident first. */
    public static class DateComparatorForIncident implements Comparator<IncidentReportResponse> {
        @Override
        public int compare(IncidentReportResponse i1, IncidentReportResponse i2) {
            return compareNewestFirst(i1.getDateOfIncident(), i2.getDateOfIncident());
        }
    }

    private static int compareNewestFirst(String first, String second) {
        Date d1 = parse(first, true);
        Date d2 = parse(second, true);
        long t1 = d1 == null ? 0 : d1.getTime();
        long t2 = d2 == null ? 0 : d2.getTime();
        // Arguments are swapped so later times sort first; null or unreadable dates count as 0 and
        // sort last.
        return Long.compare(t2, t1);
    }

    private static SimpleDateFormat format(String pattern, boolean utc) {
        // Locale.ENGLISH keeps month names and AM/PM markers in English for both parsing and
        // display, whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return format;
    }

    /** Reads a date in any of READ_FORMATS; with gmt false a 'Z' time is taken as local wall time. */
    private static Date parse(String value, boolean gmt) {
        if (value == null) return null;
        String text = value.trim();
        // Six or more digits, with an optional minus sign, are read as epoch milliseconds, e.g.
        // "1700000000000".
        if (text.matches("-?\\d{6,}")) return new Date(Long.parseLong(text));
        // Order matters, because parse(String) may stop before the end of the text: DAY_FORMAT
        // alone would accept "2024-03-05T10:20:30" and drop the time. Longer forms therefore come
        // first, and the first one that succeeds wins.
        for (String pattern : READ_FORMATS) {
            try {
                // Only 'Z' forms use UTC, and only when gmt is true; every other form is read in
                // the device zone.
                SimpleDateFormat format = format(pattern, gmt && pattern.endsWith("'Z'"));
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String display(String value, boolean gmt, String pattern) {
        Date date = parse(value, gmt);
        // Unreadable input comes back exactly as it was.
        return date == null ? value : format(pattern, false).format(date);
    }

    public static String getDaycareDate(Calendar calendar) {
        SimpleDateFormat format = format(DAY_FORMAT, false);
        // Uses the calendar's own zone, so the key matches that calendar's day fields.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String getDateInServerFormat(Date date) {
        // Always UTC with a literal Z, e.g. "2024-03-05T10:20:30.000Z".
        return format(SERVER_FORMAT, true).format(date);
    }

    public static String localToGMT(Date date) {
        return getDateInServerFormat(date);
    }

    public static Date GMTtoLocal(String date) {
        return parse(date, true);
    }

    /** The same time written as SERVER_FORMAT, the form the screens parse. */
    public static String getValidDate(String date) {
        Date parsed = parse(date, true);
        // For example, "2024-03-05T10:20:30Z" becomes "2024-03-05T10:20:30.000Z"; unreadable text
        // is returned unchanged.
        return parsed == null ? date : getDateInServerFormat(parsed);
    }

    public static String getDateOfBirthFormat(long timeInMillis) {
        // Local time with no zone, e.g. "2010-06-15T00:00:00" for local midnight.
        return format(LOCAL_SERVER_FORMAT, false).format(new Date(timeInMillis));
    }

    public static String getLongToString(String timeInMillis) {
        // Surrounding spaces are trimmed; text that is not a number throws NumberFormatException.
        return getDateInServerFormat(new Date(Long.parseLong(timeInMillis.trim())));
    }

    public static Date getDateFromString(String date) {
        return parse(date, true);
    }

    public static Date getDetailDateFromString(String date) {
        return parse(date, true);
    }

    public static Date getMediaDate(String date) {
        // With gmt false, a 'Z' time is read as device-zone wall time, so "10:00Z" still shows as
        // 10:00.
        return parse(date, false);
    }

    public static Date getBirthdayDate(String date) {
        return parse(date, false);
    }

    public static Date getDateFromLong(long timeInMillis) {
        return new Date(timeInMillis);
    }

    public static String getCommentDate(String date) {
        return display(date, true, DISPLAY_DATE);
    }

    public static String getCommentDate(Date date) {
        return format(DISPLAY_DATE, false).format(date);
    }

    public static String getCommentDateWithoutGMT(String date) {
        return display(date, false, DISPLAY_DATE);
    }

    public static String getSeenCommentDate(String date) {
        return display(date, true, DISPLAY_DATE);
    }

    public static String getMediaFormatedDate(String date) {
        return display(date, false, DISPLAY_DATE);
    }

    public static String getCommentTime(String date) {
        return display(date, true, DISPLAY_TIME);
    }

    public static String getFeesDate(String date) {
        return display(date, true, "dd-MM-yyyy");
    }

    public static String getBirthday(String date) {
        // Day and full month name, e.g. "05 March".
        return display(date, false, "dd MMMM");
    }

    public static String getFormatedDate(long timeInMillis) {
        return format(DAY_FORMAT, false).format(new Date(timeInMillis));
    }

    /** Today's items show their time, older ones their day. */
    public static String getWallDisplayTime(Context context, String date) {
        Date parsed = parse(date, true);
        if (parsed == null) return date;
        // Both dates are compared in the device zone: same day of year and same year.
        if (isSameDay(parsed, new Date(), true)) {
            // Today's items follow the device's 12- or 24-hour setting.
            return format(DateFormat.is24HourFormat(context) ? "HH:mm" : DISPLAY_TIME, false).format(parsed);
        }
        return format(DISPLAY_DATE, false).format(parsed);
    }

    public static String getOrderDisplayDate(Context context, String date) {
        Date parsed = parse(date, true);
        if (parsed == null) return date;
        String time = DateFormat.is24HourFormat(context) ? "HH:mm" : DISPLAY_TIME;
        return format(DISPLAY_DATE + ", " + time, false).format(parsed);
    }

    /** "5 minutes ago" and the like. */
    public static String getDuration(String date) {
        Date parsed = parse(date, true);
        if (parsed == null) return date;
        return android.text.format.DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Minutes since the epoch. */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 60000L);
    }

    public static String getMonthForInt(int month) {
        String[] months = new DateFormatSymbols().getMonths();
        // month is zero-based like Calendar.MONTH, so 0 gives January and 11 gives December, in
        // the device locale; any other value gives "".
        return month >= 0 && month < 12 ? months[month] : "";
    }

    public static boolean isSameDay(Date first, Date second, boolean sameYear) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(first);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(second);
        // With sameYear false, only the day number is compared, so 10 January 2023 and 10 January
        // 2024, both day 10, match.
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
                && (!sameYear || c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR));
    }

    public static Date setTimeToMidnight(Date date) {
        return truncateTime(date);
    }

    public static Date truncateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clears the time fields in the device zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDateWith_30Days(Calendar calendar) {
        // Cloned so the caller's calendar is left unchanged.
        Calendar later = (Calendar) calendar.clone();
        // Adding to DAY_OF_MONTH rolls into later months: 15 January plus 30 days is 14 February.
        later.add(Calendar.DAY_OF_MONTH, 30);
        return later.getTime();
    }

    public static String formatInTwoChar(int value) {
        // Zero-pads to two digits: 5 becomes "05", while 123 stays "123".
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    /** "hh:mm a" → "HH:mm"; other text is returned as it is. */
    public static String format12TO24(String time) {
        try {
            // For example, "02:30 PM" becomes "14:30"; the marker must be the English AM or PM.
            return format("HH:mm", false).format(format(DISPLAY_TIME, false).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String format24TO12(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are set; the date and seconds are the current ones.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return format(DISPLAY_TIME, false).format(calendar.getTime());
    }

    /** The Calendar field (HOUR_OF_DAY or MINUTE) of an "HH:mm" time; now's when the text is no time. */
    public static int getHoursORMinutes(String time, int field) {
        Calendar calendar = Calendar.getInstance();
        try {
            // For example, "14:05" with HOUR_OF_DAY gives 14.
            calendar.setTime(format("HH:mm", false).parse(time));
        } catch (ParseException ignored) {
        }
        return calendar.get(field);
    }

    public static String currentSystemTimeForDayCare(Context context) {
        // Now in the device zone as "hh:mm a", e.g. "09:05 AM".
        return format(DISPLAY_TIME, false).format(new Date());
    }

    /** The check-in/out time to show, or the "-- Select --" text (none set) that the daycare screens read as unset. */
    public static String generateDefaultTimeForDayCare(Context context, String time) {
        Date parsed = parse(time, true);
        // Accepts any READ_FORMATS form and shows the time in the device zone.
        return parsed == null ? context.getString(R.string.day_care_selete) : format(DISPLAY_TIME, false).format(parsed);
    }

    /** From one "hh:mm a" time to another; negative when the second is earlier. */
    public static TimeDifference getTimeDiffrence(String from, String to) {
        try {
            SimpleDateFormat format = format(DISPLAY_TIME, false);
            // Both parsed times fall on the same day, so "09:30 AM" to "11:15 AM" is 105 minutes,
            // giving 1 h 45 min. The reverse gives -105, which Java's truncating division splits
            // into -1 h and -45 min.
            long minutes = (format.parse(to).getTime() - format.parse(from).getTime()) / 60000L;
            return new TimeDifference((int) (minutes / 60), (int) (minutes % 60));
        } catch (ParseException e) {
            // Text that can't be read gives a zero difference.
            return new TimeDifference(0, 0);
        }
    }
}
