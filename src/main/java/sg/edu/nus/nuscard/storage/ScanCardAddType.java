package sg.edu.nus.nuscard.storage;

import sg.edu.nus.nuscard.model.UserScanRecord;

/**
 * Gives Gson the UserScanRecord type through getType(), which ScanCardStore.addScanCard uses for
 * reading and writing.
 */
class ScanCardAddType extends com.google.gson.reflect.TypeToken<UserScanRecord> {

    final ScanCardStore owner;

    ScanCardAddType(ScanCardStore owner)
    {
        this.owner = owner;
    }
}
