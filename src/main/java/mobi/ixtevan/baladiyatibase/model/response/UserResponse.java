/*
 * Reads the user and the should_validate number from the reply's response object and, as a side
 * effect, stores the user's id in SessionStore. Unlike every other reply here, it does not call
 * the base handleSuccess.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import mobi.ixtevan.baladiyatibase.model.User;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.SafeJsonObject;

public class UserResponse extends ApiResponse {

    User user;
    public int shouldValidate;

    @Override
    public void handleSuccess(SafeJsonObject json) {
        SafeJsonObject response = json.optSafeObject("response");
        if (response != null) {
            user = new User(response.optSafeObject("user"));
            // The id is stored in its string form, e.g. 42 as "42".
            SessionStore.setUserId(user.getId() + "");
            shouldValidate = response.optInt("should_validate");
        }
    }

    public User getUser() {
        return user;
    }
}
