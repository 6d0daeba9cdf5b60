package sg.edu.nus.nuscard.model;

/**
 * Plain holder for a login's token, user id, domain and session id.
 */
public class LoginData {
    private String token;
    private String userId;
    private String domain;
    private String sessionId;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * sessionId is left out of this string. The token is included.
     */
    @Override
    public String toString() {
        return "LoginData{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }
}
