/*
 * Opens the platform date and time pickers, preset to now, and writes the user's pick into the
 * given EditText as formatted text.
 */
package com.torvirel.bbs.jobs.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogsHelper {

  /**
   * A date picker bounded by minDate and maxDate (ms) that writes the picked date as yyyy-MM-dd.
   */
  public void showDatePicker(Activity activity, final EditText editText, long minDate, long maxDate) {
    Calendar now = Calendar.getInstance();
    DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar picked = Calendar.getInstance();
        // DatePicker months run from 0 to 11, as Calendar.set expects, so month passes through
        // unchanged. The time of day left in picked is dropped by the yyyy-MM-dd format.
        picked.set(year, month, dayOfMonth);
        editText.setText(new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime()));
      }
    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    // The limits are epoch milliseconds and bound what the user can pick. The dialog still opens
    // on today's date.
    dialog.getDatePicker().setMinDate(minDate);
    dialog.getDatePicker().setMaxDate(maxDate);
    dialog.show();
  }

  /**
   * A time picker that writes the picked time as hh:mm aa.
   */
  public void showTimePicker(Activity activity, final EditText editText) {
    Calendar now = Calendar.getInstance();
    new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
      @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
        picked.set(Calendar.MINUTE, minute);
        // Uses the 12-hour clock with an AM/PM marker in the default locale, so 13:00 is written
        // as "01:00 PM". The date part of picked is not written.
        editText.setText(new SimpleDateFormat("hh:mm aa").format(picked.getTime()));
      }
    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
  }
}
