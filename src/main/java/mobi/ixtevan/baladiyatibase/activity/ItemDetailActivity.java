/*
 * Displays a single ServiceItem passed in the intent. initDebugTools reads the item, and initData,
 * which needs it already read, fills the page title, body title, description and image from it. A
 * Form supplies its title and image through Form's own getters, and any other item uses its name
 * and image URL.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Shows one item of a list whose menu has no item api: its image, title and description. It is
 * driven by the "item_to_show" extra.
 */
public class ItemDetailActivity extends BaseActivity {

    /**
     * Null when the extra is missing; the views then keep their layout contents.
     */
    private ServiceItem item;

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_item_detail;
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        item = (ServiceItem) getIntent().getSerializableExtra("item_to_show");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Every item is tracked under this one fixed name, whatever its title.
        trackScreen("Item Details");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FFTextView pageTitle = (FFTextView) findViewById(R.id.page_title);
        FFTextView titleView = (FFTextView) findViewById(R.id.item_detail_title);
        FFTextView descriptionView = (FFTextView) findViewById(R.id.item_detail_description);
        FFImageView imageView = (FFImageView) findViewById(R.id.item_detail_image);

        if (item != null) {
            // Forms, the items of "list" menus, carry their own title and image.
            String title = item instanceof Form ? ((Form) item).getTitle() : item.getName();
            String image = item instanceof Form ? ((Form) item).getImage() : item.getImageUrl();
            // The same title goes to the header bar and to the body.
            pageTitle.setText(title);
            titleView.setText(title);
            // Unlike the title and image, the description comes from ServiceItem for both kinds.
            descriptionView.setText(item.getDescription());
            imageView.setImageUrl(image);
        }
    }
}
