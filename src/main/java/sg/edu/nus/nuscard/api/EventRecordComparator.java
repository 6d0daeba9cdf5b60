/*
 * Orders ScanEntry items newest first by getTimestamp: a later time sorts earlier, and equal times
 * compare as 0. Both timestamps must be non-null.
 */
package sg.edu.nus.nuscard.api;

import java.util.Comparator;
import java.util.Date;

import sg.edu.nus.nuscard.model.ScanEntry;

class EventRecordComparator implements Comparator<ScanEntry> {
    @Override
    public int compare(ScanEntry er1, ScanEntry er2) {
        Date date1 = er1.getTimestamp();
        Date date2 = er2.getTimestamp();
        if (date1.getTime() < date2.getTime()) {
            return 1;
        }
        if (date1.getTime() == date2.getTime()) {
            return 0;
        }
        return -1;
    }
}
