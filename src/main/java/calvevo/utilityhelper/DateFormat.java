package calvevo.utilityhelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormat {
    public static String dateToString(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static Date stringToDate(String value, String pattern) {
        if (value == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
