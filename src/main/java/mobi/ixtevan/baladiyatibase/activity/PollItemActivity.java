/*
 * Shows the options of the Poll passed in the "poll" extra, with a vote button as a non-selectable
 * list footer. The adapter reports the chosen answer through setSelectedOption. Voting sends the
 * poll id and that value, opens PollResultsActivity with the first poll in the response under
 * "polls", and finishes.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.PollItemsAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.baladiyatibase.model.PollOption;
import mobi.ixtevan.baladiyatibase.model.response.CategoryListResponse;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class PollItemActivity extends BaseActivity  {

    FFTextView pollTitle,pageTitle, voteButton;
    View backButton;
    ListView optionsList;
    PollItemsAdapter optionsAdapter;
    ArrayList<PollOption> options = new ArrayList<>();
    private Poll poll;
    int pendingIndex = -1;
    /**
     * -1 means no answer has been chosen; the vote button then shows a toast instead of
     * submitting.
     */
    int selectedOption = -1;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Poll Option");
        backButton = findViewById(ResourceIds.id.back);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);
        pageTitle.setText(getString(ResourceIds.string.polls));
        pollTitle = (FFTextView) findViewById(ResourceIds.id.poll_title);
        optionsList = (ListView) findViewById(ResourceIds.id.activity_polls_item_listview);
        View view = getLayoutInflater().inflate(ResourceIds.layout.item_vote_button, null);
        voteButton = (FFTextView) view.findViewById(ResourceIds.id.vote);

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOption == -1){
                    LanguageHelper.AppUtils.showToast(hostContext, getString(ResourceIds.string.polls_pick_choose_answer));
                }else {
                    submitVote();
                }
            }
        });
        // The footer is added before loadPoll sets the adapter. The false argument makes the
        // footer row itself unselectable.
        optionsList.addFooterView(view, null, false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadPoll();


    }

    private void loadPoll(){
        poll = (Poll) getIntent().getSerializableExtra("poll");
        pollTitle.setText(poll.getTitle());
        options = poll.getOptions();
        optionsAdapter = new PollItemsAdapter(this, getLayoutInflater(), options);
        optionsList.setAdapter(optionsAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 231 and RESULT_OK closes this screen as well.
        if (requestCode == 231 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_poll_item;
    }

   public void submitVote() {

       // selectedOption is sent exactly as the adapter last passed it to setSelectedOption.
       ApiRequest req = ApiRequests.submitPollAnswer(hostContext, poll.getId(), selectedOption);
       req.setListener(new ErrorHandler(this) {
           @Override
           public void onFailure() {
           }

           @Override
           public void onSuccess(Object response, boolean isCachedResponse) {
               final CategoryListResponse resp = (CategoryListResponse) response;
               // The response's first item is taken as the updated poll, so an empty list throws
               // here.
               poll = resp.getItems().get(0);

               Intent intent = new Intent(PollItemActivity.this, PollResultsActivity.class);
               intent.putExtra("polls",poll);
               startActivity(intent);
               finish();

           }

       });

       req.send();

   }

    public void setSelectedOption(int index){
        selectedOption = index;
    }

}
