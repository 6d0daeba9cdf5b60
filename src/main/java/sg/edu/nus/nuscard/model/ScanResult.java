/*
 * A Parcelable record of one scan: ids, name, card type, date, barcode, card number, nested
 * ScanDetails and the user id of the account it belongs to. Storage code keeps these as JSON and
 * filters or removes them by userId and scanId, while writeToParcel and the Parcel constructor
 * carry them between components in one fixed field order.
 */
package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ScanResult implements Parcelable {

    String scanId;
    String name;
    String cardType;
    Date scanDate;
    String barcode;
    ScanDetails details;
    String cardNo;
    String userId; //login card no of user in whose account this scan belongs to

    public String getBarcode() {
        return barcode;
    }

    public void setScanDate(Date scanDate) {
        this.scanDate = scanDate;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setDetails(ScanDetails details) {
        this.details = details;
    }

    public ScanDetails getDetails() {
        return details;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public Date getScanDate() {
        return scanDate;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getScanId() {
        return scanId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardType() {
        return cardType;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ScanResult(){

    }

    /**
     * Must read in writeToParcel's order: cardType, scanId, name, barcode, cardNo, the date as a
     * long, then details.
     */
    protected ScanResult(Parcel in) {
        cardType = in.readString();
        scanId = in.readString();
        name = in.readString();
        barcode = in.readString();
        cardNo = in.readString();
        long tmpScanDate = in.readLong();
        // -1 marks a missing date; any other value is milliseconds since the epoch, so 1000
        // becomes one second after it.
        scanDate = tmpScanDate == -1 ? null : new Date(tmpScanDate);
        // ScanDetails' class loader lets the nested CREATOR be found; a null written by
        // writeParcelable reads back as null.
        details = in.readParcelable(ScanDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(scanId);
        dest.writeString(name);
        dest.writeString(barcode);
        dest.writeString(cardNo);
        // A null date is written as -1L so the constructor can restore null.
        dest.writeLong(scanDate != null ? scanDate.getTime() : -1L);
        dest.writeParcelable(details, 0);
    }

    public static final Parcelable.Creator<ScanResult> CREATOR = new ScanResultCreator();
}
