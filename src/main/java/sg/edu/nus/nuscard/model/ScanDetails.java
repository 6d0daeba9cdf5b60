/*
 * A Parcelable record of one scanned card's details: reference, serial number, card type, issuer,
 * expiry, holder and status, plus a scan time and location. writeToParcel and the Parcel
 * constructor carry the seven string fields in one shared order, and ScanDetailsCreator calls that
 * constructor when Android rebuilds the object.
 */
package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ScanDetails implements Parcelable {

    String reference;
    String serialNumber;
    String cardType;
    String issuer;
    String expiry;
    String holder;

    String status;
    Date scanTime;
    String location;

    public String getHolder() {
        return holder;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public String getCardType() {
        return cardType;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLocation() {
        return location;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads reference, serialNumber, cardType, issuer, expiry, holder, status in that order, which
     * must match writeToParcel position by position.
     */
    protected ScanDetails(Parcel in) {
        reference = in.readString();
        serialNumber = in.readString();
        cardType = in.readString();
        issuer = in.readString();
        expiry = in.readString();
        holder = in.readString();
        status = in.readString();
    }

    public ScanDetails(){

    }

    public String getExpiry() {
        return expiry;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * A field added to the parcel must be written here and read in the Parcel constructor at the
     * same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(serialNumber);
        dest.writeString(cardType);
        dest.writeString(issuer);
        dest.writeString(expiry);
        dest.writeString(holder);
        dest.writeString(status);
    }



    /**
     * ScanDetailsCreator is in the same package, so it can call the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ScanDetails> CREATOR = new ScanDetailsCreator();
}
