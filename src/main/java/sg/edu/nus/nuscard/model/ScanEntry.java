/*
 * A plain holder for one dated entry with string items and a note; UserScanRecord holds a list of
 * these, which Gson turns into JSON.
 */
package sg.edu.nus.nuscard.model;

import java.util.Date;

public class ScanEntry {
    Date timestamp;
    String[] items;
    String note;

    public void setNote(String note) {
        this.note = note;
    }



    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public String[] getItems() {
        return items;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
