/*
 * A user's name, e-mail, credentials and the OAuth and Facebook values. Only some of them can be
 * read back: the id, the Facebook session secret and key, and the Facebook uid are set-only here.
 */
package com.selvibex.core.entities;


public class UserItem {
    private String id;
    private String name;
    /**
     * Kept as an opaque String, and nothing in this class checks or parses it.
     */
    private String userCredentials;
    private String oauthToken;
    private String oauthSecret;
    /**
     * Together with the session key below, it has a setter only, so no code can get it back from
     * this class.
     */
    private String facebookSessionSecret;
    private String facebookSessionKey;
    private String facebookOauthToken;
    private String facebookUId;
    private String email;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthSecret() {
        return oauthSecret;
    }

    public void setOauthSecret(String oauthSecret) {
        this.oauthSecret = oauthSecret;
    }

    public void setFacebookSessionSecret(String facebookSessionSecret) {
        this.facebookSessionSecret = facebookSessionSecret;
    }

    public void setFacebookSessionKey(String facebookSessionKey) {
        this.facebookSessionKey = facebookSessionKey;
    }

    public String getFacebookOauthToken() {
        return facebookOauthToken;
    }

    public void setFacebookOauthToken(String facebookOauthToken) {
        this.facebookOauthToken = facebookOauthToken;
    }

    public void setFacebookUId(String facebookUId) {
        this.facebookUId = facebookUId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
