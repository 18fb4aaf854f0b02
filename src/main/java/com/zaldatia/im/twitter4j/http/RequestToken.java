package com.zaldatia.im.twitter4j.http;

import com.zaldatia.im.twitter4j.TwitterException;

public class RequestToken extends OAuthToken {

    private static final long serialVersionUID = -8214365845469757952L;
    private HttpClient httpClient;

    /**
     * Only a token built from a response keeps an HttpClient. The token-and-secret constructor
     * leaves it null, so getAuthorizationURL and getAccessToken need this form.
     */
    RequestToken(Response res, HttpClient httpClient) throws TwitterException {
        super(res);
        this.httpClient = httpClient;
    }

    RequestToken(String token, String tokenSecret) {
        super(token, tokenSecret);
    }

    public String getAuthorizationURL() {
        return this.httpClient.getAuthorizationURL() + "?oauth_token=" + getToken() ;
    }

    public AccessToken getAccessToken() throws TwitterException {
        return this.httpClient.getOAuthAccessToken(this);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RequestToken that = (RequestToken) o;

        // Tokens are equal only if their clients are equal or both null, and hashCode mixes in the
        // client to match.
        if (httpClient != null ? !httpClient.equals(that.httpClient) : that.httpClient != null) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (httpClient != null ? httpClient.hashCode() : 0);
        return result;
    }

}
