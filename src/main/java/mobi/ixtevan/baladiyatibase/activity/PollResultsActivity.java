/*
 * Shows the results of the Poll passed in the "polls" extra: its title, a grid of options through
 * PollResultsAdapter, and a pie chart built by PieChartHelper. The done button ends with RESULT_OK
 * and Back ends with RESULT_CANCELED, so a caller waiting for a result can tell the two apart.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.PollResultsAdapter;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.baladiyatibase.model.PollOption;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.PieChartHelper;
import mobi.ixtevan.baladiyatibase.widget.ExpandableHeightGridView;
import mobi.ixtevan.ui.FFTextView;

public class PollResultsActivity extends BaseActivity {

    View backButton;
    FFTextView pollTitle, pageTitle;
    PieChart chart;
    View doneButton;
    ArrayList<PollOption> options = new ArrayList<>();
    Poll poll;
    PollResultsAdapter resultsAdapter;
    ExpandableHeightGridView resultsGrid;


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Poll Result");
        backButton = findViewById(ResourceIds.id.back);
        pollTitle = (FFTextView) findViewById(ResourceIds.id.poll_title);
        chart = (PieChart) findViewById(ResourceIds.id.chart1);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);
        pageTitle.setText(getString(ResourceIds.string.polls));
        doneButton = findViewById(ResourceIds.id.done);

        resultsGrid = (ExpandableHeightGridView) findViewById(ResourceIds.id.activity_poll_result_gridview);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadResults();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; a result set
        // after that would not reach the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_poll_results;
    }

    public void loadResults() {

        poll = (Poll) getIntent().getSerializableExtra("polls");
        options = poll.getOptions();
        // The option count is logged only when the app language is "ar".
        if(LanguageHelper.getLanguage().equals("ar"))
            LanguageHelper.AppUtils.logDebug(options.size()+"-->size");
        resultsAdapter = new PollResultsAdapter(hostContext,getLayoutInflater(),options);
        resultsGrid.setExpanded(true);
        // Making the grid unfocusable keeps it from taking focus inside the page.
        resultsGrid.setFocusable(false);
        resultsGrid.setAdapter(resultsAdapter);
        pollTitle.setText(poll.getTitle());
        // The Y animation runs for 1400 ms with EaseInOutQuad easing. It is started before
        // PieChartHelper.setupChart supplies the options.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        PieChartHelper.setupChart(chart,options);

    }
}
