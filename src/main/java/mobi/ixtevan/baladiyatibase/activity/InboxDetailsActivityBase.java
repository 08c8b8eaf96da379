/*
 * Shows one inbox message. initDebugTools copies the "title" and "created_at" extras into fields,
 * and initData reads those fields to put the title in the content view and the formatted time in
 * the date view. The page title stays the fixed inbox string.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.ui.FFTextView;

public class InboxDetailsActivityBase extends BaseActivity {

    private FFTextView dateView;
    private FFTextView contentView;
    private SimpleDateFormat dateFormat;
    private String title;
    private long createdAt;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            // A missing created_at reads as 0, which later leaves the date view unset.
            createdAt = getIntent().getLongExtra("created_at", 0);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        dateView = (FFTextView) findViewById(ResourceIds.id.notificationDate);
        contentView = (FFTextView) findViewById(ResourceIds.id.notificationContent);
        dateFormat = new SimpleDateFormat("dd - MM - yyyy ");
        backButton = findViewById(ResourceIds.id.back);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);

        pageTitle.setText(getResources().getString(ResourceIds.string.inbox));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        getIntent();
        // A missing or empty title leaves the content view as the layout set it.
        if (title != null && !title.isEmpty()) {
            contentView.setText(title);
        }

        // created_at is in seconds
        if (createdAt != 0) {
            // Times 1000 turns seconds into the milliseconds Date expects, so 1500 becomes
            // 1500000; the format then uses the default locale and time zone.
            Date date= new Date(createdAt*1000L);
            String dateString = dateFormat.format(date);
            dateView.setText(dateString);
        }
    }

    View backButton;
    FFTextView pageTitle;

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_inbox_details;
    }
}
