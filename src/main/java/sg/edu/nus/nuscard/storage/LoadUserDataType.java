/*
 * A Gson TypeToken for UserScanRecord, used by UserStore to parse each stored record.
 */
package sg.edu.nus.nuscard.storage;

import com.google.gson.reflect.TypeToken;

import sg.edu.nus.nuscard.model.UserScanRecord;

class LoadUserDataType extends TypeToken<UserScanRecord>{
    final UserStore store;
    LoadUserDataType(UserStore store){

        this.store = store;
    }
}
