/*
 * Fills a list from the dropdown objects passed in the intent and returns the chosen one to the
 * caller. initDebugTools reads the field and the id-to-object map. initData sorts the map by id
 * into two parallel lists, ids and labels, and a row click reads both at the same position.
 * Nothing goes back to the caller until a row is tapped.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.model.FormField;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.ui.FFTextView;

/**
 * Lets the user pick one of the objects an api-backed dropdown field loaded. The pick goes back
 * as RESULT_OK with "field_key_to_answer", "selected_answer" (the object's id) and
 * "selected_answer_to_show"; back leaves the field unanswered.
 */
public class DropDownActivity extends BaseActivity {

    /**
     * The form field being answered: its key goes back with the pick, and its name or hint becomes
     * the page title.
     */
    private FormField field;
    /**
     * Object id to object, as sent by the caller; it may be null, which gives an empty list.
     */
    private HashMap<Integer, BaseModel> objects;
    /**
     * ids and labels are filled together, so index i in both lists describes the same row i.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_drop_down;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // initData reads field and objects, so they must already be set here when it runs.
        field = (FormField) getIntent().getSerializableExtra("field_to_answer");
        objects = (HashMap<Integer, BaseModel>) getIntent().getSerializableExtra("menu_objects_to_display");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FFTextView pageTitle = (FFTextView) findViewById(R.id.page_title);
        // With no field the title keeps its layout text. An empty name falls back to the hint,
        // e.g. name "" and hint "Area" shows "Area".
        if (field != null) {
            pageTitle.setText(field.getName().isEmpty() ? field.getHint() : field.getName());
        }

        // The objects are listed in the order of their ids.
        if (objects != null) {
            // The TreeMap copy sorts the keys ascending and leaves objects unchanged; ids 7, 2 and
            // 5 give rows 2, 5 and 7.
            for (Integer id : new TreeMap<>(objects).keySet()) {
                ids.add(id);
                labels.add(labelOf(objects.get(id)));
            }
        }

        ListView list = (ListView) findViewById(R.id.drop_down_list);
        // When labels is empty, as with a null or empty map, the list shows the no-content view
        // instead.
        list.setEmptyView(findViewById(R.id.item_no_content_layout));
        // An ArrayAdapter given only a layout id needs item_drop_down_option to be a TextView,
        // which it fills with each label.
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_drop_down_option, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent result = new Intent();
                result.putExtra("field_key_to_answer", field.getKey());
                // The Integer is unboxed so the extra is stored as an int, to be read with
                // getIntExtra.
                result.putExtra("selected_answer", (int) ids.get(position));
                result.putExtra("selected_answer_to_show", labels.get(position));
                // RESULT_OK is set only here, so backing out gives the caller RESULT_CANCELED with
                // no data.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Forms show their title and other service items their name.
     */
    private String labelOf(BaseModel object) {
        // Form is tested first, so an object that is both a Form and a ServiceItem shows its
        // title. Any other object shows its id, e.g. 12 becomes "12".
        if (object instanceof Form) {
            return ((Form) object).getTitle();
        } else if (object instanceof ServiceItem) {
            return ((ServiceItem) object).getName();
        }
        return String.valueOf(object.getId());
    }
}
