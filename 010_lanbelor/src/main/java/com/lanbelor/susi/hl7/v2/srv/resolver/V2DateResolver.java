/*
 * Converts between HL7 v2 timestamp strings of the form yyyyMMddHHmmss and epoch milliseconds,
 * using Calendar in the JVM default time zone. resolveValue takes the text from the inherited
 * lookup and replaces it with a millisecond count. toLong and toV2String are static helpers, and
 * V2DateValueValidator also calls toLong.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.Calendar;
import java.util.Date;

public class V2DateResolver extends V2ValueResolver {

    private static final long serialVersionUID = 1L;

    @Override
    public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
        String s = super.resolveValue(data, instanceMap, stl);
        // The result is the decimal text of the millisecond count, so callers get a number string
        // rather than the raw timestamp.
        return "" + toLong(s);
    }

    /**
     * Reads fixed positions (four digits for the year, two for each later field) and sets only the
     * fields the string is long enough to hold. A 6-character value sets year and month and leaves
     * the rest at their cleared defaults. Non-digit text in a position that is read throws
     * NumberFormatException.
     */
    protected static long toLong(String s) {
        Calendar cal = Calendar.getInstance();
        // Clearing drops the current time that getInstance fills in, so fields that are not set
        // start at the beginning of their period instead of taking values from "now".
        cal.clear();

        // Year
        if (s.length() >= 4)
            cal.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));

        // Month
        if (s.length() >= 6)
            cal.set(Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);

        // Day
        if (s.length() >= 8)
            cal.set(Calendar.DATE, Integer.parseInt(s.substring(6, 8)));

        // Hour
        if (s.length() >= 10)
            cal.set(Calendar.HOUR, Integer.parseInt(s.substring(8, 10)));

        // Minute
        if (s.length() >= 12)
            cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(10, 12)));

        // Second
        if (s.length() >= 14)
            cal.set(Calendar.SECOND, Integer.parseInt(s.substring(12, 14)));

        return cal.getTime().getTime();
    }

    /**
     * Writes the year unpadded and pads the other five fields to two digits, using the 24-hour
     * field. So Calendar month index 2 becomes "03" and hour 7 becomes "07".
     */
    public static String toV2String(Date d) {
        String s = "";
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // Year, month, day, hour, minute, second
        s += c.get(Calendar.YEAR) + checkDateLength(c.get(Calendar.MONTH) + 1) + checkDateLength(c.get(Calendar.DATE)) + checkDateLength(c.get(Calendar.HOUR_OF_DAY)) + checkDateLength(c.get(Calendar.MINUTE)) + checkDateLength(c.get(Calendar.SECOND));

        return s;
    }

    /**
     * Left-pads only single-digit values: 7 gives "07", and 12 stays "12".
     */
    private static String checkDateLength(int i) {
        String s = "" + i;
        if (s.length() == 1) {
            return "0" + s;
        }
        return s;
    }

}
