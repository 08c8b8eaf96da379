/*
 * Checks the polls list, voting and results screens of section 103, with StandInApp as the
 * application. A tap on the list starts either voting or results, depending on whether the poll
 * has been answered. Voting sends the pick to the server and starts results with the counted poll.
 * Results draw one coloured legend cell and one pie slice per option, then finish with a result
 * code. row and tap lay a list out by hand because Robolectric does not, and every server round
 * trip is followed by StandInApp.settle.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.http.json.SafeJsonObject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The polls section (menu 103 of municipality 19: polls 31 and 32) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PollsTest {

    static View row(AbsListView list, int position) {
        // A fixed 480×4000 pass lays out every row from the top, so the child index equals the
        // adapter position here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    static void tap(AbsListView list, int position) {
        // The row view and its position go to the item click listener with id 0. settle lets
        // whatever the click loads finish.
        list.performItemClick(row(list, position), position, 0);
        StandInApp.settle();
    }

    @Test
    public void unansweredPollOpensItsOptionsAnsweredOneItsResults() {
        PollsListActivity polls = Sections.open(103);
        AbsListView list = polls.findViewById(R.id.polls_list);
        assertEquals(2, list.getAdapter().getCount());
        // Poll 31 has no answer yet, so a tap opens the voting screen with the poll under the key
        // poll.
        tap(list, 0);
        Intent options = StandInApp.nextStarted();
        assertEquals(PollItemActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(31, ((Poll) options.getSerializableExtra("poll")).getId());

        PollItemActivity vote = StandInApp.open(options);
        // Picks option 1 and votes. The results screen this starts is taken off the started queue,
        // so the next check sees only the list's own intent.
        row(vote.findViewById(R.id.activity_polls_item_listview), 1).findViewById(R.id.item_polls_toplayout).performClick();
        vote.findViewById(R.id.vote).performClick();
        StandInApp.settle();
        StandInApp.nextStarted();
        // The list is reopened from its own intent, so it reloads the polls and sees the new
        // answer.
        polls = StandInApp.open(polls.getIntent());
        tap(polls.<AbsListView>findViewById(R.id.polls_list), 0);
        Intent results = StandInApp.nextStarted();
        assertEquals(PollResultsActivity.class.getName(), results.getComponent().getClassName());
        // Now that it is answered, poll 31 opens results, under the key polls, with one answer
        // counted.
        assertEquals(1, ((Poll) results.getSerializableExtra("polls")).getAnswersCount());
    }

    @Test
    public void voteIsCountedAndResultsOpenElseAskForAPick() {
        PollsListActivity polls = Sections.open(103);
        tap(polls.<AbsListView>findViewById(R.id.polls_list), 1);
        PollItemActivity vote = StandInApp.open(StandInApp.nextStarted());
        assertEquals("أي مشروع يجب أن يبدأ أولاً؟", ((TextView) vote.findViewById(R.id.poll_title)).getText().toString());
        // Voting before picking an option only shows a toast.
        vote.findViewById(R.id.vote).performClick();
        assertEquals(vote.getString(R.string.polls_pick_choose_answer), ShadowToast.getTextOfLatestToast());

        row(vote.findViewById(R.id.activity_polls_item_listview), 3).findViewById(R.id.item_polls_toplayout).performClick();
        vote.findViewById(R.id.vote).performClick();
        StandInApp.settle();
        // A counted vote closes the voting screen and starts results with the updated poll.
        assertEquals(true, vote.isFinishing());
        Intent results = StandInApp.nextStarted();
        Poll counted = (Poll) results.getSerializableExtra("polls");
        // The picked option 3 shows 5 answers and option 0 shows 20, read from the poll handed to
        // results.
        assertEquals(5, counted.getOptions().get(3).getAnswersCount());
        assertEquals(20, counted.getOptions().get(0).getAnswersCount());
    }

    @Test
    public void optionWithoutImageClearsTheRowItReuses() throws Exception {
        PollsListActivity polls = Sections.open(103);
        tap(polls.<AbsListView>findViewById(R.id.polls_list), 1);
        PollItemActivity withImages = StandInApp.open(StandInApp.nextStarted());
        AbsListView list = withImages.findViewById(R.id.activity_polls_item_listview);
        // A row built with no view to reuse; its image loads in the background.
        View recycled = list.getAdapter().getView(0, null, list);
        View image = recycled.findViewById(R.id.item_polls_imageview);
        // Checks up to 100 times, 50 ms apart, for the image to appear.
        for (int i = 0; i < 100 && image.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            StandInApp.settle();
        }
        assertEquals(View.VISIBLE, image.getVisibility());

        // Jounieh's poll 41: options without images
        SafeJsonObject feed = new SafeJsonObject(StandInApp.get("api/v1/content/polls?municipality_id=7"));
        // The Poll is built straight from the first entry of response.list in the feed JSON.
        Poll plain = new Poll(feed.getSafeObject("response").optSafeArray("list").getSafeObject(0));
        PollItemActivity withoutImages = StandInApp.open(new Intent(withImages, PollItemActivity.class).putExtra("poll", plain));
        AbsListView options = withoutImages.findViewById(R.id.activity_polls_item_listview);
        // The row from the first screen is passed in as the view to reuse, as a ListView does when
        // it recycles rows.
        options.getAdapter().getView(0, recycled, options);
        StandInApp.settle();
        // The adapter must hide the image for an option that has none. Leaving the view as it was
        // found would keep the old picture showing.
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void resultsShowColoursAndOneSlicePerOption() {
        PollsListActivity polls = Sections.open(103);
        // Called directly instead of through a tap; the results screen has been started once
        // settle returns.
        polls.showPollResults(31);
        StandInApp.settle();
        PollResultsActivity results = StandInApp.open(StandInApp.nextStarted());
        AbsListView grid = results.findViewById(R.id.activity_poll_result_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("نعم", ((TextView) first.findViewById(R.id.item_pollresults_icon_title)).getText().toString());
        // The legend swatch is a GradientDrawable, and its fill colour is what gets compared.
        assertEquals(Color.parseColor("#43a047"), ((GradientDrawable) first.findViewById(R.id.item_pollresults_icon).getBackground()).getColor().getDefaultColor());
        PieDataSet slices = ((PieChart) results.findViewById(R.id.chart1)).getData().getDataSet();
        assertEquals(3, slices.getEntryCount());
        // Slice values follow option order: 12 for the first option and 3 for the third. Slice 1
        // has its own colour.
        assertEquals(12f, slices.getYVals().get(0).getVal(), 0);
        assertEquals(3f, slices.getYVals().get(2).getVal(), 0);
        assertEquals(Color.parseColor("#e53935"), slices.getColor(1));

        // Done finishes with RESULT_OK. A new screen opened from a copy of the intent shows that
        // back finishes with RESULT_CANCELED.
        results.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
        PollResultsActivity again = StandInApp.open(new Intent(results.getIntent()));
        again.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(true, again.isFinishing());
    }
}
