// Stand-in for pax.bat.common.helper.DateTimeUtils (the maker's common library, not served).
package pax.bat.common.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

  public String getCurrentDate(String format) {
    return new SimpleDateFormat(format).format(new Date());
  }

  public long getCurrentTimeInMillis() {
    return System.currentTimeMillis();
  }

  /** The date that is the given number of days from now; negative is earlier. */
  public Date getDateBeforeCurrent(int days) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_YEAR, days);
    return calendar.getTime();
  }

  /** True when end is not after start; false too when either does not parse. */
  public boolean compareDates(String start, String end, String format) {
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format);
      return !dateFormat.parse(end).after(dateFormat.parse(start));
    } catch (ParseException e) {
      return false;
    }
  }

  /** Whole minutes from start to end; 0 when either does not parse. */
  public long dateDifferenceInTime(String start, String end, String format) {
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format);
      return (dateFormat.parse(end).getTime() - dateFormat.parse(start).getTime()) / 60000;
    } catch (ParseException e) {
      return 0;
    }
  }
}
