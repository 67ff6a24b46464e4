/*
 * Stateless formatting helpers for counts, durations and dates, all using the default locale and
 * time zone. formatRelativeDate and formatTime pick a pattern string from app resources:
 * formatTime decides by whether the minute is zero, and formatRelativeDate also checks whether the
 * time falls on the same calendar day as now. Each then formats with a SimpleDateFormat built for
 * that one call. The other methods either build strings by hand or return new SimpleDateFormat
 * instances.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.Context;

import com.lanbelor.acropolis.mobile.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DateFormats {
    public static final DateFormats INSTANCE = new DateFormats();

    private DateFormats() {}

    @NotNull
    public final String formatCount(int count) {
        String value;

        // Integer division truncates rather than rounds. 999 gives "999", 1500 gives "1k", 999999
        // gives "999k" and 2500000 gives "2M". Negative counts are below 1000, so they take the
        // first branch.
        if (count < 1000.0) {
            value = String.valueOf(count);
        } else if (count < 1000000.0) {
            value = "" + count / (int)1000.0 + 'k';
        } else {
            value = "" + count / (int)1000000.0 + 'M';
        }

        return value;
    }

    @NotNull
    public final String formatDuration(@Nullable Long duration) {
        if (duration == null) {
            return "";
        }

        // The input is in seconds. For 3725, hours is 1, minutes is 62 - 60 = 2, and seconds is
        // 3725 - 3600 - 120 = 5.
        long hours = TimeUnit.SECONDS.toHours(duration);
        long minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = duration - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        String value;
        // Hours are shown only when nonzero, and the leading field is not padded. 3725 becomes
        // "1:02:05" and 125 becomes "2:05".
        if (hours == 0L) {
            Object[] args = new Object[]{minutes, seconds};
            value = String.format("%d:%02d", Arrays.copyOf(args, args.length));
        } else {
            Object[] args = new Object[]{hours, minutes, seconds};
            value = String.format("%d:%02d:%02d", Arrays.copyOf(args, args.length));
        }

        return value;
    }

    @NotNull
    public final String formatRelativeDate(
            @NotNull Context context,
            long time,
            long now
    ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);

        // "Same day" is judged in the default time zone.
        boolean isSameDay = calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);

        // The pattern depends on two things: whether the time is on the same day as now, and
        // whether its minute is zero. For example, 14:00 today uses live_today_hour_format, and
        // 09:30 on another day uses live_day_hour_minute_format. now affects only the same-day
        // test.
        int pattern;
        int min = calendar.get(Calendar.MINUTE);
        if (isSameDay && min == 0) {
            pattern = R.string.live_today_hour_format;
        } else if (isSameDay && min != 0) {
            pattern = R.string.live_today_hour_minute_format;
        } else if (min == 0) {
            pattern = R.string.live_day_hour_format;
        } else {
            pattern = R.string.live_day_hour_minute_format;
        }

        return new SimpleDateFormat(context.getString(pattern), Locale.getDefault()).format(new Date(time));
    }

    @NotNull
    public final String formatTime(@NotNull Context context, long time) {
        // This works like formatRelativeDate without the day test. Minute 0 picks the hour-only
        // pattern, and any other minute picks the hour-and-minute pattern.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int pattern;
        int min = calendar.get(Calendar.MINUTE);
        switch (min) {
            case 0:
                pattern = R.string.live_hour_format;
                break;
            default:
                pattern = R.string.live_hour_minute_format;
        }

        return new SimpleDateFormat(context.getString(pattern), Locale.getDefault()).format(new Date(time));
    }

    /**
     * Each factory returns a new SimpleDateFormat, which is mutable and not thread-safe. As a
     * result, one caller's instance is never shared with other callers.
     */
    @NotNull
    public final SimpleDateFormat dotDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat spacedDateFormat() {
        return new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat weekdayDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd (E)", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    }
}
