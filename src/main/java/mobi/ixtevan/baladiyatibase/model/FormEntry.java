/*
 * Builds a form record from an org.json object; of its five text fields only the title has a
 * getter.
 */
package mobi.ixtevan.baladiyatibase.model;

import org.json.JSONObject;

public class FormEntry {
    private String id;
    private String image;
    private String formType;
    private String title;
    private String description;

    public FormEntry(JSONObject obj) {
        // Each field turns a missing key, and a JSON null that optString renders as the text
        // "null", into an empty string.
        this.id = obj.optString("id").equals("null") ? "" : obj.optString("id");
        this.image = obj.optString("image").equals("null") ? "" : obj.optString("image");
        this.formType = obj.optString("formtype").equals("null") ? "" : obj.optString("formtype");
        this.title = obj.optString("title").equals("null") ? "" : obj.optString("title");
        this.description = obj.optString("description").equals("null") ? "" : obj.optString("description");
    }

    public String getTitle() {
        return title;
    }
}
