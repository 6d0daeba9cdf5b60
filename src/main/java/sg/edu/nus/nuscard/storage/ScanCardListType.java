package sg.edu.nus.nuscard.storage;

import sg.edu.nus.nuscard.model.UserScanRecord;

/**
 * Gives Gson the UserScanRecord type through getType(), which ScanCardStore.getScanCards uses for
 * reading.
 */
class ScanCardListType extends com.google.gson.reflect.TypeToken<UserScanRecord> {

    final ScanCardStore owner;

    ScanCardListType(ScanCardStore owner)
    {
        this.owner = owner;
    }

}
