/*
 * Lists the polls of one municipality and sends a tap either to the poll form or to its results.
 * The Menu read from the "api" extra gives both the page title and the content endpoint with its
 * parameters. Each onResume reloads the list. The success callback then sets a new adapter and
 * restores the scroll position that onPause saved. The item listener reads the polls field when
 * the tap happens, so it matches the list behind the adapter that was set last.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.PollAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.baladiyatibase.model.response.CategoryListResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class PollsListActivity extends BaseActivity {

    ListView pollsList;
    PollAdapter adapter;
    FFTextView pageTitle;
    View backView;
    Menu apiData;
    /**
     * Replaced with the response items on each successful load; the click listener indexes into
     * this field by adapter position.
     */
    ArrayList<Poll> polls = new ArrayList<Poll>();
    Handler handler = new Handler();
    private Parcelable listState = null;
    /**
     * False until the first load succeeds, then true for the rest of the activity's life;
     * loadPolls passes it as the caching flag.
     */
    private boolean dataLoaded = false;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        trackScreen("Polls List");
        backView = findViewById(R.id.back);

        pageTitle = (FFTextView) findViewById(R.id.page_title);
        // Needs apiData, which initDebugTools fills from the "api" intent extra, so that call must
        // come before this one.
        pageTitle.setText(apiData.getMunicipality().getTitle());

        pollsList = (ListView) findViewById(R.id.polls_list);
        // Shows the no-content layout while the list has no adapter or an empty one, so the screen
        // is not blank before the first response.
        pollsList.setEmptyView(findViewById(R.id.item_no_content_layout));

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public int getLayoutResId(Bundle bundle) {
        return R.layout.activity_polls_list;
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        this.apiData = (Menu) getIntent().getSerializableExtra("api");
    }

    /**
     * Builds the content request from apiData, with the municipality placeholder in its parameters
     * replaced. On success it binds the items and the click routing.
     */
    public void loadPolls() {

        ApiRequest request = ApiRequests.loadContent(hostContext, apiData.getContentApi(), AppUtils.replaceMunicipalityPlaceholder(hostContext, apiData.getContentApiParameters()));

        request.setListener(new ErrorHandler(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o, boolean fromCache) {
                dataLoaded = true;
                CategoryListResponse response = (CategoryListResponse) o;
                polls = response.getItems();
                adapter = new PollAdapter(hostContext, getLayoutInflater(), polls);
                pollsList.setAdapter(adapter);
                // Null on the first display, because onPause has not yet saved a state.
                if (listState != null)
                    pollsList.onRestoreInstanceState(listState);
                pollsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Zero answers opens the poll form with the poll and the Menu. Any other
                        // count fetches and shows that poll's results instead.
                        if (polls.get(position).getAnswersCount() == 0) {
                            Intent i = new Intent(PollsListActivity.this, PollItemActivity.class);
                            i.putExtra("poll", polls.get(position));
                            i.putExtra("api", apiData);
                            startActivity(i);
                        } else {
                           showPollResults(polls.get(position).getId());
                        }
                    }
                });
            }

        });
        // Read when the request is built, so the first request goes out with caching off. Later
        // ones, sent from later resumes, have it on.
        request.setCachingEnabled(dataLoaded);
        request.send();

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPolls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the scroll state so that the reload started in onResume can restore it once its
        // adapter is set.
        listState = pollsList.onSaveInstanceState();
    }

    /**
     * Fetches results for the given poll id and opens the results screen with only the first
     * returned poll, under the "polls" extra.
     */
    public void showPollResults(int pollId) {
        ApiRequest request = ApiRequests.getPollResults(hostContext, pollId);
        request.setListener(new ErrorHandler(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o, boolean fromCache) {
                Poll poll = ((CategoryListResponse)o).getItems().get(0);
                Intent i = new Intent(PollsListActivity.this, PollResultsActivity.class);
                i.putExtra("polls", poll);
                startActivity(i);
            }
        });
        request.send();
    }
}
