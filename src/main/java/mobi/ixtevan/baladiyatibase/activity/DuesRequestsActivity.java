/*
 * Shows a municipality's list of payment dues and lets the user open one to pay it. The
 * municipality id comes from the launching intent's "municipality_id" extra, or else from the
 * stored selection; loadDues sends it with the request, so it must be set before loading. A
 * successful response fills two shared fields, dues and allowPayment, and showDues binds them to
 * the list. A tap on an item opens PaymentDetailsActivity with request code 1, and an OK result
 * from that screen reloads the list.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.DuesRequestsAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Assessment;
import mobi.ixtevan.baladiyatibase.model.response.PaymentListResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class DuesRequestsActivity extends BaseActivity {
    ListView duesListView;
    View backButton;
    DuesRequestsAdapter adapter;
    ArrayList<Assessment> dues;
    String municipalityId;
    private FFTextView titleView;

    /**
     * Stays false until a successful response sets it; while it is false, taps on payable items do
     * nothing.
     */
    boolean allowPayment = false;

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_dues_requests;
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // A missing intent and a missing extra both fall back to the stored municipality.
        if(getIntent() != null && getIntent().getStringExtra("municipality_id")!=null) {
            this.municipalityId = getIntent().getStringExtra("municipality_id");
        }else {
            this.municipalityId = LanguageHelper.PreferenceStore.getSelectedMunicipality(DuesRequestsActivity.this);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        trackScreen("Tax Dues List");

        backButton = findViewById(R.id.back);
        titleView = (FFTextView) findViewById(R.id.page_title);
        titleView.setText(getString(R.string.dues_request));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        duesListView = (ListView) findViewById(R.id.activity_dues_requests_lv);
        // While the adapter holds no items, the list shows the no-content layout in its place.
        duesListView.setEmptyView(findViewById(R.id.item_no_content_layout));

        loadDues();
    }

    private void loadDues(){
        // Each call sends a fresh request. It runs once on the first load and again after a
        // payment screen returns OK.
        ApiRequest dueRequest = ApiRequests.getTaxInfo(this,municipalityId);

        dueRequest.setListener(new ErrorHandler<PaymentListResponse>(this) {
            @Override
            public void onSuccess(PaymentListResponse result, boolean retrievedFromCache) {

                // The new list replaces dues, which the item-click listener indexes into; a failed
                // request leaves the previous list in place.
                dues = result.getPayments();
                allowPayment = result.isPaymentEnabled();
                showDues();
            }

            @Override
            public void onFailure() {
            }
        });
        dueRequest.send();
    }

    private void showDues(){
        // The adapter is created only on the first result; later loads hand it the new list, so
        // the list view keeps the same adapter and its divider is removed just once.
        if(adapter == null){
            adapter = new DuesRequestsAdapter(DuesRequestsActivity.this,getLayoutInflater(),dues);
            duesListView.setAdapter(adapter);
            duesListView.setDivider(null);
        }else{
            adapter.setItems(dues);
        }
        // The listener reads dues and allowPayment only at tap time, so it always sees the latest
        // response.
        duesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                // status "1" marks an item that cannot be paid
                if(dues.get(pos).getStatus().equals("1")){

                    return;
                }
                // Example: an item with status "0" opens the details screen only when the last
                // response enabled payment.
                if(allowPayment) {
                    Intent detailsIntent = new Intent(DuesRequestsActivity.this, PaymentDetailsActivity.class);
                    detailsIntent.putExtra("dues", dues.get(pos));
                    // Request code 1 is the value onActivityResult checks before reloading.
                    startActivityForResult(detailsIntent, 1);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or any other request code, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadDues();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When this activity is alone in its task, the main activity starts in a new, cleared
        // task, so the user lands on it instead of on an empty back stack.
        if (isTaskRoot()) {
            Intent backIntent = new Intent(this, ActivityRegistry.mainActivity);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(backIntent);
        } else {
            finish();

        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

}
