// Stand-in for com.facebook.GraphRequest (Facebook Android SDK, facebook-core).
// Plain stand-in: a "/me" request answers, on the main thread, with the /me fields of the user a
// test signed in through LoginManager.setSignedInUser, limited to the requested "fields"; any
// other token gets an OAuthException error, as the Graph API gives for an invalid token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final Bundle getParameters() {
        return parameters;
    }

    /**
     * Returns nothing here, where the SDK returns the GraphRequestAsyncTask it starts; the answer
     * arrives only when the main looper runs.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null)
                    callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        JSONObject me = LoginManager.getSignedInUserFields();
        String token = LoginManager.getSignedInUserToken();
        if (me == null || accessToken == null || token == null || !token.equals(accessToken.getToken()))
            return new GraphResponse(null, new FacebookRequestError(190, "OAuthException",
                    "Invalid OAuth access token."));
        String fields = parameters.getString("fields");
        if (fields == null)
            return new GraphResponse(me, null);
        JSONObject result = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (me.has(name))
                    result.put(name, me.get(name));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, "JSONException", e.getMessage()));
        }
        return new GraphResponse(result, null);
    }
}
