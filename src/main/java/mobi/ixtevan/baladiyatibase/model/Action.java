/*
 * Builds one screen action from its JSON description: colors, background image, icon, order, type,
 * active flag, title, an optional nested api source and an optional parameter map. parseList turns
 * a JSON array into a list of these actions, in array order.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class Action extends BaseModel {

    private String textColor, backgroundColor;
    private String backgroundImage, icon;
    private int order;
    private String type;
    private int active;
    private ApiSource api;
    private HashMap<String, Object> parameters;
    private String title;

    public Action(SafeJsonObject json) {
        super(json);
        textColor = json.optString("text_color");
        backgroundColor = json.optString("background_color");
        backgroundImage = json.optString("background_image");
        icon = json.optString("icon");
        order = json.optInt("order");
        type = json.optString("type");
        active = json.optInt("active");
        // api and parameters stay null when the JSON has no such object, so callers must check
        // getApi and getParameters for null before using them.
        if (json.optSafeObject("api") != null) {
            api = new ApiSource(json.optSafeObject("api"));
        }
        if (json.optSafeObject("parameters") != null) {
            parameters = AppUtils.jsonToMap(json.optSafeObject("parameters"));
        }
        title = json.optString("title");
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getIcon() {
        return icon;
    }


    public String getType() {
        return type;
    }

    public ApiSource getApi() {
        return api;
    }

    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parses each element in order. Any exception ends the loop early and is only printed, so the
     * returned list holds just the actions before the failing element; the list itself is never
     * null.
     */
    public static ArrayList<Action> parseList(SafeJsonArray jsonArray) {
        ArrayList<Action> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Action action = new Action(jsonArray.getSafeObject(i));
                if (action != null) {
                    list.add(action);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
