/*
 * Rebuilds ScanDetails from a Parcel through its protected constructor and makes typed arrays of
 * it, as Parcelable.Creator requires.
 */
package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

class ScanDetailsCreator implements Parcelable.Creator<ScanDetails>{
    @Override
    public ScanDetails createFromParcel(Parcel parcel) {
        return new ScanDetails(parcel);
    }

    @Override
    public ScanDetails[] newArray(int size) {
        return new ScanDetails[size];
    }
}
