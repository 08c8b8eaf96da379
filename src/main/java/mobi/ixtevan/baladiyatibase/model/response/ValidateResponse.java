/*
 * Reads the should_validate integer from the response object into a public field, which stays 0
 * when the response object is absent.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonObject;

public class ValidateResponse extends BaseResponse {
    public int shouldValidate;


    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        if (responseJson != null) {
            this.shouldValidate = responseJson.optInt("should_validate");
        }
    }
}
