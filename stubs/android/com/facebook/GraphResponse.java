// Stand-in for com.facebook.GraphResponse (Facebook Android SDK, facebook-core).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }
}
