package sg.edu.nus.nuscard.model;

/**
 * Plain holder for a login's token, user id, domain and signing key.
 */
public class LoginData {
    private String token;
    private String userId;
    private String domain;
    private String signingKey;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSigningKey() {
        return signingKey;
    }

    public void setSigningKey(String signingKey) {
        this.signingKey = signingKey;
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
     * signingKey is left out of this string. The token is included.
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
