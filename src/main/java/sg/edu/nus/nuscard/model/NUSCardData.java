package sg.edu.nus.nuscard.model;

/**
 * Plain holder for a card's user id, domain, name, card id and photo.
 */
public class NUSCardData {
    private String userId;
    private String domain;
    private String name;
    private String cardId;
    private String photo;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * photo is left out of this string, and every other field is included.
     */
    @Override
    public String toString() {
        return "NUSCardData{" +
                "userId='" + userId + '\'' +
                ", domain='" + domain + '\'' +
                ", name='" + name + '\'' +
                ", cardId='" + cardId + '\'' +
                '}';
    }
}
