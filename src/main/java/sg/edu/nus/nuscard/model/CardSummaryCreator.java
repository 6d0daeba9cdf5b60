package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CardSummary through its Parcel constructor and sizes the arrays Parcel asks for.
 */
class CardSummaryCreator implements Parcelable.Creator<CardSummary> {
    @Override
    public CardSummary createFromParcel(Parcel parcel) {
        return new CardSummary(parcel);
    }

    @Override
    public CardSummary[] newArray(int size) {
        return new CardSummary[size];
    }
}
