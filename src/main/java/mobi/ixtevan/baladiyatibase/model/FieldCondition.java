/*
 * Holds one condition attached to a form field, read from JSON, linking it to another field and
 * condition by id.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FieldCondition implements Serializable {

    private int id, fieldId, linkedFieldId, linkedConditionId;
    private String type, condition;
    private int active;
    private String idValue, description, hint, displayValues;

    public FieldCondition(){
    }

    public FieldCondition(JSONObject object){
        // Every value has an explicit default: missing numbers become -1 and missing strings
        // become empty, so -1 marks an absent id rather than 0. The no-arg constructor instead
        // leaves ints at 0 and strings null.
        id = object.optInt("id", -1);
        fieldId = object.optInt("field_id", -1);
        linkedFieldId = object.optInt("linked_field_id", -1);
        linkedConditionId = object.optInt("linked_condition_id", -1);


        type = object.optString("type", "");
        condition = object.optString("condition", "");

        active = object.optInt("active", -1);
        idValue = object.optString("id", "");

        description = object.optString("description", "");
        hint = object.optString("hint", "");
        displayValues = object.optString("display_values", "");
    }

    public String getCondition() {
        return condition;
    }
}
