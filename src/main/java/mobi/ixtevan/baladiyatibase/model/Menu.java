/*
 * Parses one node of a menu tree from JSON. Each node carries its look, a content type with
 * optional content and item api sources and parameter maps, texts, and a private flag. It may nest
 * submenus, form fields and actions, which are parsed through Menu.parseList (recursively),
 * FormField.parseList and Action.parseList. It also carries the municipality it belongs to, read
 * from a nested object.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class Menu extends BaseModel {

    private String textColor, backgroundColor;
    private String icon, displayType;

    private String contentType;
    private ApiSource contentApi;
    private HashMap<String, Object> contentApiParameters;

    private ApiSource itemApi;
    private HashMap<String, Object> itemApiParameters;

    private int active;
    private String title, subtitle, description, note;

    private int isPrivate;

    private ArrayList<Menu> submenu;
    private ArrayList<FormField> fields;
    private ArrayList<Action> actions;

    private MunicipalityInfo municipality;

    public Menu(SafeJsonObject json) {
        super(json);
        textColor = json.optString("text_color");
        backgroundColor = json.optString("background_color");
        icon = json.optString("icon");
        displayType = json.optString("display_type");
        contentType = json.optString("content_type");
        // Each api source and parameter map is optional and stays null when its object is absent.
        if (json.optSafeObject("content_api") != null) {
            contentApi = new ApiSource(json.optSafeObject("content_api"));
        }
        if (json.optSafeObject("content_api_parameters") != null) {
            contentApiParameters = AppUtils.jsonToMap(json.optSafeObject("content_api_parameters"));
        }

        if (json.optSafeObject("item_api") != null) {
            itemApi = new ApiSource(json.optSafeObject("item_api"));
        }

        if (json.optSafeObject("item_api_parameters") != null) {
            itemApiParameters = AppUtils.jsonToMap(json.optSafeObject("item_api_parameters"));
        }

        active = json.optInt("active");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        // Text shown under a form's fields.
        note = json.optString("note");
        isPrivate = json.optInt("is_private");

        // submenu, fields and actions stay null, not empty, when their arrays are missing; when
        // they are present, a failing element cuts that list short without failing the menu.
        if (json.optSafeArray("submenu") != null) {
            submenu = Menu.parseList(json.optSafeArray("submenu"));
        }
        if (json.optSafeArray("fields") != null) {
            fields = FormField.parseList(json.optSafeArray("fields"));
        }
        if (json.optSafeArray("actions") != null) {
            actions = Action.parseList(json.optSafeArray("actions"));
        }

        // municipality is always constructed, even when the menumunicipality object is absent: a
        // null input leaves its id at 0 and its strings null, so getMunicipality never returns
        // null.
        municipality = new MunicipalityInfo(json.optSafeObject("menumunicipality"));
    }

    public MunicipalityInfo getMunicipality() {
        return municipality;
    }

    /**
     * Returns the raw integer is_private value; callers compare it themselves.
     */
    public int isPrivate() {
        return isPrivate;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getIcon() {
        return icon;
    }

    public String getContentType() {
        return contentType;
    }

    public ApiSource getContentApi() {
        return contentApi;
    }

    public HashMap<String, Object> getContentApiParameters() {
        return contentApiParameters;
    }

    public ApiSource getItemApi() {
        return itemApi;
    }

    public HashMap<String, Object> getItemApiParameters() {
        return itemApiParameters;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<Menu> getSubmenu() {
        return submenu;
    }

    public ArrayList<FormField> getFields() {
        return fields;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }




    /**
     * Also used recursively for submenus. Any exception stops the loop and is printed, leaving
     * only the menus parsed before it.
     */
    public static ArrayList<Menu> parseList(SafeJsonArray jsonArray) {
        ArrayList<Menu> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Menu menu = new Menu(jsonArray.getSafeObject(i));
                if (menu != null) {
                    list.add(menu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


}
