/*
 * Reads payment assessments and a payment-enabled flag from the response object after BaseResponse
 * has set responseJson.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Assessment;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class PaymentListResponse extends BaseResponse {
    private ArrayList<Assessment> payments = new ArrayList<>();
    private boolean paymentEnabled;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        // With no response object, payments stays empty and paymentEnabled stays false.
        if (responseJson != null) {
            SafeJsonArray jsonArray = responseJson.optSafeArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    payments.add(new Assessment(jsonArray.getSafeObject(i)));
                }
            }
            // The key hasPayment is camel case, unlike the snake case keys elsewhere; the flag is
            // read even when the list is missing.
            this.paymentEnabled= responseJson.optBoolean("hasPayment");
        }
    }

    public ArrayList<Assessment> getPayments() {
        return payments;
    }

    public boolean isPaymentEnabled() {
        return paymentEnabled;
    }
}
