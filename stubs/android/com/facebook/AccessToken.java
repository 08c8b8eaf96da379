// Stand-in for com.facebook.AccessToken (Facebook Android SDK, facebook-core).
// Plain stand-in: the token string and the user id it was issued for.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only kept in memory here; the SDK also persists the token and broadcasts the change.
        currentAccessToken = accessToken;
    }
}
