/*
 * Static helpers for scan records. They format epoch-second strings for display, join string
 * arrays with the second-to-last item formatted that way, check for ten-digit numeric timestamps,
 * split "name;date" strings, and sort lists in place newest first using EventRecordComparator and
 * DateSuffixComparator.
 */
package sg.edu.nus.nuscard.api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sg.edu.nus.nuscard.model.ScanEntry;
import sg.edu.nus.nuscard.security.Marker;

public class DateUtil implements Marker {
    private static final String logTag = "sg.edu.nus.nuscard.g.x";

    /**
     * Only input that passes isTimestamp is converted, and the seconds are multiplied by 1000 to
     * give the milliseconds Date expects. Any other input, or a failure while formatting, comes
     * back unchanged.
     */
    public static String formatTimestamp(String timestamp) {
        String result = timestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
        if (isTimestamp(timestamp)) {
            try {
                result = sdf.format(new Date(1000 * Long.parseLong(timestamp)));
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Only the item at index length-2 is formatted: {"a","1234567890","b"} with "," gives
     * "a,<formatted time>,b". A single-item array formats nothing, and a null array gives an empty
     * string.
     */
    public static String joinWithDelimiter(String[] items, String delimiter) {
        String joinedString = "";
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                if (i == items.length - 2) {
                    item = formatTimestamp(item);
                }
                joinedString = joinedString + item;
                if (i < items.length - 1) {
                    joinedString = joinedString + delimiter;
                }
            }
        }
        return joinedString;
    }

    public static void sortEventRecords(List<ScanEntry> eventRecordList) {
        Collections.sort(eventRecordList, new EventRecordComparator());
    }

    public static void sortDateSuffixList(List<String> list) {
        Collections.sort(list, new DateSuffixComparator());
    }

    public static boolean isTimestamp(String s) {
        // The length is checked on the trimmed text but parsing is not, so padded input fails. A
        // sign counts as a character, so "-123456789" passes.
        if (s.trim().length() != 10 || !isNumeric(s)) {
            return false;
        }
        return true;
    }

    public static boolean isNumeric(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String[] splitDateSuffix(String input) {
        String name = input;
        String date = "";
        int index = input.lastIndexOf(';');
        if (index != -1) {
            name = input.substring(0, index);
            date = input.substring(index + 1);
        }
        return new String[]{name, date};
    }
}
