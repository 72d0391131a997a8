package dev.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date arithmetic helpers.
 */
public class CalendarUtil {

  public static final long MILLIS_PER_HOUR = 60L * 60 * 1000;
  /**
   * 86,400,000 ms, kept long so products of days do not overflow int.
   */
  public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

  /**
   * @return the number of calendar days from the second date to the first one
   *         (negative when the first date is earlier), the time of day being ignored.
   */
  public static int getDaysDifference(Date aFirst, Date aSecond) {
    // Both dates go to local midnight first, so 23:00 to 01:00 the next day counts as 1 day.
    return getDaysDifferenceInt(startOfDay(aFirst), startOfDay(aSecond));
  }

  /**
   * @return the number of whole days elapsed from the second date to the first one.
   */
  public static int getDaysDifferenceInt(Date aFirst, Date aSecond) {
    // Each time gets its own zone offset, so a daylight-saving change between them loses no day;
    // division truncates toward zero.
    return (int)((localTime(aFirst) - localTime(aSecond)) / MILLIS_PER_DAY);
  }

  /**
   * @return the number of whole hours elapsed from the second date to the first one.
   */
  public static int getHoursDifferenceInt(Date aFirst, Date aSecond) {
    // Raw UTC milliseconds: a daylight-saving change counts as an hour; truncates toward zero.
    return (int)((aFirst.getTime() - aSecond.getTime()) / MILLIS_PER_HOUR);
  }

  /**
   * Converts a date whose fields were given in GMT into the date that shows the same
   * fields in the default time zone.
   */
  public static Date fromGMT0(Date aDate) {
    long time = aDate.getTime();
    // The offset is the one at the input instant, which may differ from the result's own near a
    // daylight-saving change.
    return new Date(time - TimeZone.getDefault().getOffset(time));
  }

  private static Date startOfDay(Date aDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(aDate);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  private static long localTime(Date aDate) {
    return aDate.getTime() + TimeZone.getDefault().getOffset(aDate.getTime());
  }
}
