/*
 * A Parcelable record of a card's id, holder name, domain, user id and token, so it can travel in
 * Bundles or Intents. writeToParcel and the Parcel constructor handle the same five strings in the
 * same order, and CREATOR rebuilds instances when unparcelling.
 */
package sg.edu.nus.nuscard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardSummary implements Parcelable {
    String cardId;
    String holderName;
    String domain;
    String userId;
    String token;

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the exact order writeToParcel writes: cardId, holderName, domain, userId, token;
     * changing one side alone shifts every later field.
     */
    protected CardSummary(Parcel in) {
        cardId = in.readString();
        holderName = in.readString();
        domain = in.readString();
        userId = in.readString();
        token = in.readString();
    }

    public CardSummary(){

    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(holderName);
        dest.writeString(domain);
        dest.writeString(userId);
        dest.writeString(token);
    }



    /**
     * Android looks up a public static field with this exact name to unparcel the class.
     */
    public static final Parcelable.Creator<CardSummary> CREATOR = new CardSummaryCreator();
}
