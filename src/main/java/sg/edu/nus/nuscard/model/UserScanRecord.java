/*
 * A Gson-serialised record of a list id in userId, a card number in domain, and the list's
 * ScanEntry items; UserStore saves one per list id and matches domain against a card number.
 */
package sg.edu.nus.nuscard.model;

import java.util.List;

public class UserScanRecord {
    String userId;
    String domain;
    List<ScanEntry> entries;

    public List<ScanEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ScanEntry> entries) {
        this.entries = entries;
    }

    public UserScanRecord(){

    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
