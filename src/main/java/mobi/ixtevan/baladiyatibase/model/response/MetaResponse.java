/*
 * Reads meta.action.message from a reply into actionMessage; handleSuccess is final, so subclasses
 * cannot change it, and it does not call the superclass version.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.SafeJsonObject;

public class MetaResponse extends ApiResponse {

    String actionMessage = "";


    @Override
    public final void handleSuccess(SafeJsonObject jsonObject) {
        SafeJsonObject meta = jsonObject.optSafeObject("meta");
        if (meta != null) {
            SafeJsonObject action = meta.optSafeObject("action");
            if (action != null) {
                // actionMessage stays "" when meta or action is missing.
                actionMessage = action.optString("message", "");
            }
        }

    }
}
