/*
 * Describes one input of a dynamic form as sent by the server: how it looks, its key and linked
 * key, allowed values with display values, an optional api source with parameters, a default
 * value, active and mandatory flags, and conditions. After parsing, callers store the user's
 * answer, the text shown for it, and objects loaded from the api on the same instance. parseList
 * builds a list of fields from a JSON array, and toString prints every member, including that
 * answer state.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class FormField extends BaseModel{

    private String textColor, hintColor;
    private String icon;
    private int order;
    private String type, key, linkedKey;
    /**
     * values and displayValues stay null when the JSON has no such arrays.
     */
    private String[] values, displayValues;
    private String valueType;
    private ApiSource api;
    private HashMap<String, Object> apiParameters;
    private String defaultValue;
    /**
     * active and mandatory are integer flags as sent; getMandatory returns the raw int, so callers
     * compare it themselves.
     */
    private int active, mandatory;
    private String name, description, hint;

    private ArrayList<FieldCondition> conditions;

    //Not from Server response
    private String answer, answerToShow;
    /**
     * Filled by callers, keyed by an integer; the constructor sets none of these four members, so
     * they start null.
     */
    private HashMap<Integer, BaseModel> apiBaseObjects;
    private String apiObjectType;
    /**
     * Can throw JSONException while reading condition elements, which parseList catches.
     * conditions is created first, so it is an empty list, never null, when there are none.
     */
    public FormField(SafeJsonObject json) throws JSONException{
        super(json);
        conditions = new ArrayList<>();
        textColor = json.optString("text_color");
        hintColor = json.optString("hint_color");
        icon = json.optString("icon");
        order = json.optInt("order");
        type = json.optString("type");
        key = json.optString("key");
        linkedKey = json.optString("linked_key");
        if(json.optSafeArray("values") != null){
            values = toStringArray(json.optSafeArray("values"));
        }
        if(json.optSafeArray("display_values") != null){
            displayValues = toStringArray(json.optSafeArray("display_values"));
        }
        valueType = json.optString("value_type");
        // api and apiParameters are only set when their objects are present, so both can be null.
        if(json.optSafeObject("api") != null){
            api = new ApiSource(json.optSafeObject("api"));
        }
        if(json.optSafeObject("api_parameters") != null){
            apiParameters = AppUtils.jsonToMap(json.optSafeObject("api_parameters"));
        }

        defaultValue = json.optString("default_value");
        active = json.optInt("active");
        mandatory = json.optInt("mandatory");
        name = json.optString("name");
        description = json.optString("description");
        hint = json.optString("hint");

        // Each condition object is passed straight to FieldCondition, which reads it as an
        // org.json JSONObject.
        if (json.optSafeArray("conditions") != null){
            SafeJsonArray conds = json.optSafeArray("conditions");
            for (int i = 0; i < conds.length(); ++i ){
                conditions.add(new FieldCondition(conds.getSafeObject(i)));
            }
        }
    }

    public int getOrder() {
        return order;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getLinkedKey() {
        return linkedKey;
    }

    public String[] getValues() {
        return values;
    }

    public String[] getDisplayValues() {
        return displayValues;
    }

    public String getValueType() {
        return valueType;
    }

    public ApiSource getApi() {
        return api;
    }

    public HashMap<String, Object> getApiParameters() {
        return apiParameters;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getMandatory() {
        return mandatory;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHint() {
        return hint;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerToShow() {
        return answerToShow;
    }

    public void setAnswerToShow(String answerToShow) {
        this.answerToShow = answerToShow;
    }

    public HashMap<Integer, BaseModel> getApiBaseObjects() {
        return apiBaseObjects;
    }

    public void setApiBaseObjects(HashMap<Integer, BaseModel> apiBaseObjects) {
        this.apiBaseObjects = apiBaseObjects;
    }

    public String getApiObjectType() {
        return apiObjectType;
    }

    public void setApiObjectType(String apiObjectType) {
        this.apiObjectType = apiObjectType;
    }

    public ArrayList<FieldCondition> getConditions() {
        return conditions;
    }

    /**
     * An exception from any field ends the loop and is printed; the returned list keeps the fields
     * parsed before it, in array order.
     */
    public static ArrayList<FormField> parseList(SafeJsonArray jsonArray) {
        ArrayList<FormField> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                FormField field = new FormField(jsonArray.getSafeObject(i));
                if (field != null) {
                    list.add(field);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Creates an array the size of the JSON array and fills it with each element's toString, so a
     * number such as 5 becomes "5". If reading an element throws, the loop stops and the remaining
     * slots stay null.
     */
    private String[] toStringArray(SafeJsonArray jsonArray) {
        String[] strings = new String[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                String toAdd = value.toString();
                if(toAdd != null){
                    strings[i] = toAdd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Lists every member, including the caller-set answer fields; arrays go through
     * Arrays.toString so their contents show instead of an identity hash.
     */
    @Override
    public String toString() {
        return "Field{" +
                "textColor='" + textColor + '\'' +
                ", hintColor='" + hintColor + '\'' +
                ", icon='" + icon + '\'' +
                ", order=" + order +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", linkedKey='" + linkedKey + '\'' +
                ", values=" + Arrays.toString(values) +
                ", displayValues=" + Arrays.toString(displayValues) +
                ", valueType='" + valueType + '\'' +
                ", api=" + api +
                ", apiParameters=" + apiParameters +
                ", defaultValue='" + defaultValue + '\'' +
                ", active=" + active +
                ", mandatory=" + mandatory +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", hint='" + hint + '\'' +
                ", answer='" + answer + '\'' +
                ", answerToShow='" + answerToShow + '\'' +
                ", apiBaseObjects=" + apiBaseObjects +
                ", apiObjectType='" + apiObjectType + '\'' +
                ", conditions=" + conditions +
                '}';
    }
}
