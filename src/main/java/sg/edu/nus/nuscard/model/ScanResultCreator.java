/*
 * Rebuilds ScanResult from a Parcel through its protected constructor and makes typed arrays of
 * it, as Parcelable.Creator requires.
 */
package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

class ScanResultCreator implements Parcelable.Creator<ScanResult> {
    @Override
    public ScanResult createFromParcel(Parcel source) {
        return new ScanResult(source);
    }

    @Override
    public ScanResult[] newArray(int size) {
        return new ScanResult[size];
    }
}
