package sg.edu.nus.nuscard.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders "name;date" strings newest first by the text after the last ';'. The name
 * part is split off but never compared.
 */
class DateSuffixComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        String name1 = "";
        String date1 = "";
        int index1 = o1.lastIndexOf(';');
        if (index1 != -1) {
            name1 = o1.substring(0, index1);
            date1 = o1.substring(index1 + 1);
        }
        String name2 = "";
        String date2 = "";
        int index2 = o2.lastIndexOf(';');
        if (index2 != -1) {
            name2 = o2.substring(0, index2);
            date2 = o2.substring(index2 + 1);
        }
        // Each side is parsed on its own. A missing ';' or an unparsable date falls back to the
        // same current time, so that entry sorts as newest.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
        Date now = new Date();
        Date d_date1 = null;
        try {
            d_date1 = sdf.parse(date1);
        } catch (ParseException e) {
            d_date1 = now;
        }
        Date d_date2 = null;
        try {
            d_date2 = sdf.parse(date2);
        } catch (ParseException e2) {
            d_date2 = now;
        }
        if (d_date1.getTime() < d_date2.getTime()) {
            return 1;
        }
        if (d_date1.getTime() == d_date2.getTime()) {
            return 0;
        }
        return -1;
    }
}
