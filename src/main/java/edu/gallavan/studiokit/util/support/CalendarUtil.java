/*
 * Reads and writes the device calendar through the calendar content provider, and turns dates into
 * display text. getUserCalendars lists the calendars of one fixed account type as a name-to-id
 * map. pushAppointmentToNativeCalender inserts an event and returns the new row id parsed from the
 * returned URI; removeAppointmentFromCalendar later deletes that row by the same id.
 * getTimeAgoString and createCalendarInfo build relative or range strings, and createCalendarInfo
 * uses formatDayOfMonth and amPm for ordinal suffixes and a.m./p.m. markers.
 */
package edu.gallavan.studiokit.util.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CalendarUtil {
   /**
    * Cursor column positions; they must match the order of the names in EVENT_PROJECTION.
    */
   private static final int PROJECTION_ID_INDEX         = 0;
   private static final int PROJECTION_DISPLAY_NAME_INDEX = 1;
   /**
    * Columns requested by getUserCalendars, in the order the index constants above expect.
    */
   public static final String[] EVENT_PROJECTION = new String[] {
      "_id",                                   // 0
      "calendar_displayName"                   // 1
};
    
   /**
    * Durations in milliseconds, e.g. HOUR = 1000 * 60 * 60 = 3,600,000 and DAY = 86,400,000;
    * getTimeAgoString divides elapsed time by these.
    */
   public final static Integer SECOND = 1000;
   public final static Integer MINUTE = SECOND * 60;
   public final static Integer HOUR = MINUTE * 60;
   public final static Integer DAY = HOUR * 24;

   /**
    * Keys the result by display name, so two calendars with the same name keep only the id of the
    * later cursor row.
    */
   public final static Map<String, Long> getUserCalendars(Context context) {
      Map<String, Long> calendars = new HashMap<String, Long>();
      ContentResolver cr = context.getContentResolver();
      Uri uri = Uri.parse("content://com.android.calendar/calendars");
      Cursor cursor = cr.query( uri, EVENT_PROJECTION, "("
            + "account_type" + " = ?)", new String[] { 
                  "com.google"
                  }, null);
      while(cursor.moveToNext()){
         Long id = cursor.getLong( PROJECTION_ID_INDEX );
         String displayName = cursor.getString( PROJECTION_DISPLAY_NAME_INDEX );
         // Rows with a null display name are left out of the map.
         if(id != null && displayName != null){
         calendars.put(displayName, id);
         }
      }
      cursor.close();
      return calendars;
   }

   public static Boolean removeAppointmentFromCalendar(Activity activity, Long appointmentId) {
      Uri calendarURI = Uri.parse("content://com.android.calendar/events");
      int i = activity.getApplicationContext().getContentResolver().delete(ContentUris.withAppendedId(calendarURI, appointmentId), null, null);
      return (i == 1);
   }

   /**
    * The marker is appended directly after an "h:mm" time, so text reads like "3:05p.m." with no
    * space.
    */
   private static String amPm(Calendar calendar) {
      if(calendar.get(Calendar.AM_PM) == Calendar.AM){
         return "a.m.";
      }
      return "p.m.";
   }

   /**
    * 11, 12 and 13 take "th" even though they end in 1 to 3, e.g. 12 gives "12th", 22 gives "22nd"
    * and 31 gives "31st"; values outside 1 to 31 give an empty string.
    */
   public static String formatDayOfMonth(int day){
      if (day < 1 || day > 31){
         return "";
      }

      if ((day >= 11) && (day <= 13)) {
         return day + "th";
      }

      switch (day % 10) {
      case 1: return day + "st";
      case 2: return day + "nd";
      case 3: return day + "rd";
      default: return day + "th";
      }
   }

   /**
    * The event is always written to calendar_id 1, not to an id taken from getUserCalendars;
    * returns the new event id, or null when the insert gives back no URI.
    */
   public static Long pushAppointmentToNativeCalender(Activity activity, String calendarTitle, String calendarDescription, String location, Long startTime, Long endTime) {
      ContentValues event = new ContentValues();
     event.put("calendar_id", 1); 
     event.put("title", calendarTitle);
     event.put("description", calendarDescription);
      event.put("eventLocation", location);
      event.put("dtstart", startTime);
      event.put("dtend", endTime);
      event.put("eventStatus", 1);
      // IS_ICS decides whether the access level goes into "accessLevel" or "visibility"; the time
      // zone below is written only on the IS_ICS path.
      event.put((StudioKit.IS_ICS ? "accessLevel" : "visibility"), 2);
      event.put("hasAlarm", 1);
      if(StudioKit.IS_ICS)
         event.put("eventTimezone", TimeZone.getDefault().getID());
      Uri eventsUri = Uri.parse("content://com.android.calendar/events");     
      Uri url = activity.getApplicationContext().getContentResolver().insert(eventsUri, event);
      // The inserted row's id is the last path segment of the returned URI, e.g. ".../events/57"
      // yields 57.
      if(url != null && url != Uri.EMPTY) {
         return Long.parseLong(url.getLastPathSegment());
      } 
      else {
         return null;
      }
   }

   /**
    * Picks the largest unit with a whole count of at least one: a day or more shows the date as
    * MM/dd/yyyy, otherwise truncated hours, minutes or seconds; e.g. 5,400,000 ms / HOUR = 1,
    * giving "1 " plus the hours plural string plus " ago".
    */
   public static String getTimeAgoString(Date then, Context context) {
      if(then == null)
         return "";
      Resources res = context.getResources();
      Calendar now = Calendar.getInstance();
      Calendar thenCal = Calendar.getInstance();
      thenCal.setTime(then);
      long msecsPast = now.getTimeInMillis() - thenCal.getTimeInMillis();

      if ((msecsPast / DAY) >= 1) {
         SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
         return dateFormatter.format(then);
      } else if ((msecsPast / HOUR) >= 1) {
         int numHours = (int) (msecsPast / HOUR);
         return numHours+" "+res.getQuantityString(R.plurals.hours, numHours) + " ago";
      } else if ((msecsPast / MINUTE) >= 1) {
         int numMinutes = (int) (msecsPast / MINUTE);
         return numMinutes + " "+ res.getQuantityString(R.plurals.minutes, numMinutes) + " ago";
      } else {
         // A future date makes msecsPast negative and lands here; -3000 ms gives -3 seconds, which
         // is shown as 1, while -500 ms truncates to 0.
         int numSeconds = (int) ((msecsPast / SECOND) < 0 ? 1 : (msecsPast / SECOND));
         return numSeconds +" " + res.getQuantityString(R.plurals.seconds, numSeconds) + " ago";
      }
   }

   /**
    * Leaves all four views untouched when either date is null.
    */
   public static void createCalendarInfo(Date startTime, Date endTime,TextView calendarMonth, TextView calendarDay, TextView timeFrom, TextView timeUntil){
      if (startTime == null || endTime == null)
         return;

      Calendar start = Calendar.getInstance();
      start.setTime(startTime);

      // month
      int monthNumber = start.get(Calendar.MONTH);
      // getMonths is indexed from 0 for January, the same base as Calendar.MONTH.
      DateFormatSymbols dfs = new DateFormatSymbols();
      String[] months = dfs.getMonths();
      calendarMonth.setText(months[monthNumber]);

      // day of the month
      calendarDay.setText(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));

      Calendar end = Calendar.getInstance();
      end.setTime(endTime);

      String timeFromText;
      String timeUntilText;

      // The pattern ends with a space so the ordinal day from formatDayOfMonth follows the month
      // name directly.
      SimpleDateFormat monthDayFormat = new SimpleDateFormat("EEEE, MMMM ", Locale.getDefault());
      SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.getDefault());

      // Same calendar day: the first line holds weekday, month, ordinal day and year, and the
      // second holds both times as "h:mma.m. - h:mmp.m.".
      if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
            && start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)){
         timeFromText = "";
         timeFromText += monthDayFormat.format(startTime);
         timeFromText += formatDayOfMonth(start.get(Calendar.DAY_OF_MONTH));
         timeFromText += ", " + start.get(Calendar.YEAR);
         timeUntilText = "";
         timeUntilText += timeFormat.format(startTime) + amPm(start) + " - ";
         timeUntilText += timeFormat.format(endTime) + amPm(end);
      } else {
         // Different days: each line carries its own full date and time, and the first line ends
         // with " -" to run into the second.
         timeFromText = "";
         timeFromText += monthDayFormat.format(startTime);
         timeFromText += formatDayOfMonth(start.get(Calendar.DAY_OF_MONTH));
         timeFromText += ", " + start.get(Calendar.YEAR) + " ";
         timeFromText += timeFormat.format(startTime) + amPm(start) + " -";
         timeUntilText = "";
         timeUntilText += monthDayFormat.format(endTime);
         timeUntilText += formatDayOfMonth(end.get(Calendar.DAY_OF_MONTH));
         timeUntilText += ", " + end.get(Calendar.YEAR) + " ";
         timeUntilText += timeFormat.format(endTime) + amPm(end);
      }
      timeFrom.setText(timeFromText);
      timeUntil.setText(timeUntilText);
   }
}
