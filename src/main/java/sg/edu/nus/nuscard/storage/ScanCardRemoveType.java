package sg.edu.nus.nuscard.storage;

import sg.edu.nus.nuscard.model.UserScanRecord;

/**
 * Gives Gson the UserScanRecord type through getType(), which ScanCardStore.removeMatchingScanCard
 * uses for reading and rewriting.
 */
class ScanCardRemoveType extends com.google.gson.reflect.TypeToken<UserScanRecord> {

    final ScanCardStore owner;

    ScanCardRemoveType(ScanCardStore owner)
    {
        this.owner = owner;
    }

}
