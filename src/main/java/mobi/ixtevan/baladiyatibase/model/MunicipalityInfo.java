/*
 * Holds the municipality a menu belongs to: id, menu id, title, color, and whether it is coming
 * soon with a message to show.
 */
package mobi.ixtevan.baladiyatibase.model;

import mobi.ixtevan.http.json.SafeJsonObject;

public class MunicipalityInfo  extends BaseModel {
    /**
     * Declares its own id, read from the same key as the inherited one; getId returns this field.
     */
    private int id ;
    private String menuId;
    private String title;
    private String color;
    private int isComingSoon;
    private String comingSoonMessage;

    public MunicipalityInfo(SafeJsonObject json){

        super(json);
        // Null input, which Menu can pass, leaves every field at its default; otherwise a missing
        // coming_soon_message becomes an empty string.
        if (json != null) {
            id = json.optInt("id");
            menuId = json.optString("menu_id");
            title = json.optString("title");
            isComingSoon = json.optInt("is_coming_soon");
            color = json.optString("color");
            comingSoonMessage = json.optString("coming_soon_message", "");

        }
    }


    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getComingSoonMessage() {
        return comingSoonMessage;
    }

    public int isComingSoon() {
        return isComingSoon;
    }
}
