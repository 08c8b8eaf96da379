/*
 * Reads a "notify" flag from the top level of the reply, not from its "response" object as other
 * replies here do.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonObject;

public class NotifyResponse extends BaseResponse {

    private boolean notify;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        notify = json.optBoolean("notify");
    }

    public boolean isNotify() {
        return notify;
    }
}
