/*
 * A Gson TypeToken whose getType() yields List<ScanResult>, used by removeResultById to parse and
 * rewrite the stored array.
 */
package sg.edu.nus.nuscard.storage;

import com.google.gson.reflect.TypeToken;

import sg.edu.nus.nuscard.model.ScanResult;

import java.util.List;

class FindScanResultType  extends TypeToken<List<ScanResult>> {
    final ScanResultStore store;

    FindScanResultType(ScanResultStore store) {
            this.store = store;
        }
}
