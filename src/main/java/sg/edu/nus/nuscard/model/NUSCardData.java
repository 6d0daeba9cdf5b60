package sg.edu.nus.nuscard.model;

/**
 * Plain holder for a card's user id, domain, name, card id and department.
 */
public class NUSCardData {
    private String userId;
    private String domain;
    private String name;
    private String cardId;
    private String department;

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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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
     * department is left out of this string, and every other field is included.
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
